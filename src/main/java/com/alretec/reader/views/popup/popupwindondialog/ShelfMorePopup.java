/*
 * Small dropdown menu for the bookshelf with four fixed entries. Taps are not handled here; they
 * are forwarded to the caller's Handler as messages. The constructor calls initView and then
 * initData, which needs the listView found by initView and also performs all window setup. Each
 * item click sends message what 100004 with arg1 set to the entity id, updates the click timestamp
 * kept by CommonMethod, and dismisses.
 */
package com.alretec.reader.views.popup.popupwindondialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.entities.ShelfMoreEntity;
import com.alretec.reader.util.AppConstants;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.DensityUtil;

import java.util.ArrayList;

/**
 * 书架更多弹窗
 */
public class ShelfMorePopup extends PopupWindow implements AdapterView.OnItemClickListener {

    /**
     * Context
     */
    private Context context;

    /**
     * content view
     */
    private View contentView;

    /**
     * listView
     */
    private ListView listView;

    /**
     * entities
     */
    private ArrayList<ShelfMoreEntity> entities;

    /**
     * receives the id of the clicked item
     */
    private Handler handler;

    /**
     * handler must not be null, because onItemClick calls obtainMessage on it.
     */
    public ShelfMorePopup(Context context, Handler handler){
        super(context);
        this.context = context;
        this.handler = handler;
        initView();
        initData();
    }

    /**
     * Inflates the layout and finds the list; initData depends on listView being set here.
     */
    public void initView(){
        contentView = LayoutInflater.from(context).inflate(R.layout.item_shelf_more_layout,null);
        listView = (ListView)contentView.findViewById(R.id.shelf_more_list);
    }

    private void initData(){
        entities = new ArrayList<ShelfMoreEntity>();
        entities.clear();
        // Ids 0 to 3 are assigned in list order, so each entity's id equals its row position.
        ShelfMoreEntity shelfMoreEntity = new ShelfMoreEntity();
        shelfMoreEntity.setId(0);
        shelfMoreEntity.setTitle("书架管理");
        entities.add(shelfMoreEntity);
        ShelfMoreEntity shelfMoreEntity1 = new ShelfMoreEntity();
        shelfMoreEntity1.setId(1);
        shelfMoreEntity1.setTitle("阅读记录");
        entities.add(shelfMoreEntity1);
        ShelfMoreEntity shelfMoreEntity2 = new ShelfMoreEntity();
        shelfMoreEntity2.setId(2);
        shelfMoreEntity2.setTitle("导入图书");
        entities.add(shelfMoreEntity2);
        ShelfMoreEntity shelfMoreEntity3 = new ShelfMoreEntity();
        shelfMoreEntity3.setId(3);
        shelfMoreEntity3.setTitle("护眼模式");
        entities.add(shelfMoreEntity3);
        ShelfMoreAdapter shelfMoreAdapter = new ShelfMoreAdapter();
        listView.setAdapter(shelfMoreAdapter);
        listView.setOnItemClickListener(this);
        this.setContentView(contentView);
        this.setOutsideTouchable(true);
        // The menu size is fixed at 120 by 182 dp, converted to pixels by DensityUtil before the
        // window size is set.
        int width = DensityUtil.dpToPx(context,120.0F);
        int height = DensityUtil.dpToPx(context,182.0F);
        this.setWidth(width);
        this.setHeight(height);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.ShelfEditPopupWindowAnimationStyle);
        // The background drawable is a solid fill of the popup_mask color.
        this.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.popup_mask)));
    }

    @Override
    public void showAsDropDown(View anchorView) {
        // A null anchor is ignored; otherwise the menu opens below the anchor with zero offsets.
        if(anchorView != null)
            showAsDropDown(anchorView,0,0);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // For example, tapping the third row (i = 2) sends what 100004 with arg1 2, the id of the
        // third entity.
        Message message = handler.obtainMessage();
        message.what = 100004;
        message.arg1 = entities.get(i).getId();
        handler.sendMessage(message);
        CommonMethod.checkThrottle((long) AppConstants.CLICK_THROTTLE_INTERVAL);
        CommonMethod.setLastCallTime(System.currentTimeMillis());//更新本次点击时间戳
        // Dismissal comes after the message is queued, so the Handler still receives the choice.
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Adapter reading the popup's entities list. getItemId returns the position, not the entity
     * id, though the two are equal for this list.
     */
    class ShelfMoreAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return entities.size();
        }

        @Override
        public Object getItem(int i) {
            return entities.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Only a null view triggers inflation. The title is set on every call, so a reused row
            // always shows its own entry.
            if(view == null){
                view = LayoutInflater.from(context).inflate(R.layout.item_more_layout,null);
            }
            ((TextView)view.findViewById(R.id.item_more_text)).setText(entities.get(i).getTitle());
            return view;
        }
    }

}
