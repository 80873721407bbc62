/*
 * Banner page for a discovery item: createView makes one Fresco image view cropped to fill the
 * page, and updateUI then loads the item's image address into it.
 */
package com.alretec.reader.views.banner.holder;

import android.content.Context;
import android.view.View;

import com.alretec.reader.entities.DiscoveryItemEntity;
import com.alretec.reader.views.Base2345ImageView;
import com.facebook.drawee.drawable.ScalingUtils;

/**
 * Banner page showing the image of a discovery item across the whole page.
 */
public class BannerItemHolder implements BannerHolder<DiscoveryItemEntity> {
    private Base2345ImageView imageView;

    public BannerItemHolder() {
    }

    @Override
    public View createView(Context context) {
        imageView = new Base2345ImageView(context);
        imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void updateUI(Context context, int position, DiscoveryItemEntity data) {
        // A null item leaves the page blank; updateUI relies on createView having run first to set
        // imageView.
        if (data != null) {
            imageView.setImageURI(data.getImage());
        }
    }
}
