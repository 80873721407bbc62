/*
 * Holder for one page of the comic channel's banner. createView builds a single image view that
 * crops to fill, and updateUI loads each banner's image link into that same view.
 */
package com.alretec.reader.comic.view;

import android.content.Context;
import android.view.View;

import com.alretec.reader.comic.entity.ComicChannelEntity;
import com.alretec.reader.views.Base2345ImageView;
import com.alretec.reader.views.banner.holder.BannerHolder;
import com.facebook.drawee.drawable.ScalingUtils;

/**
 * 漫画频道轮播图的一页：整页显示图片
 */
public class ComicBannerHolder implements BannerHolder<ComicChannelEntity.Banner> {

    private Base2345ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new Base2345ImageView(context);
        imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void updateUI(Context context, int position, ComicChannelEntity.Banner data) {
        if (data != null) {
            // A null banner leaves the previous image shown. createView must have run first,
            // because imageView is set only there.
            imageView.setImageURI(data.getImage_link());
        }
    }
}
