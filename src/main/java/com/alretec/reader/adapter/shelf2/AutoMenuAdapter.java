/*
 * Backs a dropdown menu that can hide entries without removing them from the backing list. When
 * CommonMethod.hasPhoneReward() is false, type-1 items with link "5" are skipped. Hidden raw
 * indices are rebuilt on every notifyDataSetChanged, and each position-based method maps a visible
 * position to a raw index through toRawPosition. Type-1 items with link "3" use a VIP layout
 * showing a stored expiry date or a promo label. All other items use a plain icon, title and
 * reminder-dot layout.
 */
package com.alretec.reader.adapter.shelf2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.entities.AutoMenuEntity;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.DateUtils2;
import com.alretec.reader.views.Base2345ImageView;

import java.util.ArrayList;

/**
 * 下拉菜单列表适配器
 */
public class AutoMenuAdapter extends BaseAdapter
{

    private Context context;

    private ArrayList<AutoMenuEntity> menuItems;

    /**
     * Raw indices of hidden items, in ascending order. They are refreshed only by
     * notifyDataSetChanged, so changing the list without calling it leaves counts and mapping
     * stale.
     */
    private ArrayList<Integer> hiddenPositions=new ArrayList<>();

    public AutoMenuAdapter(Context cx)
    {
        this.context = cx;
    }

    public void setMenuItems(ArrayList<AutoMenuEntity> menuItems)
    {
        // Kept by reference. The notify call also recomputes the hidden indices.
        this.menuItems = menuItems;
        notifyDataSetChanged();
    }

    /**
     * Empties the caller's list in place, and refreshes only if it had items.
     */
    public void clear(){
        if(menuItems!=null&&menuItems.size()>0){
            menuItems.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged()
    {
        // Hidden positions must be rebuilt before super notifies, because the list then calls
        // getCount and getView.
        updateHiddenPositions();
        super.notifyDataSetChanged();
    }

    private void updateHiddenPositions(){
        hiddenPositions.clear();
        if(!CommonMethod.hasPhoneReward()&&menuItems!=null){
            for(int i=0;i<menuItems.size();i++){
                AutoMenuEntity entity=menuItems.get(i);
                // A type-1 item must have a non-null link, or equals throws here.
                if(entity.getType()==1&&entity.getLink().equals("5")){
                    hiddenPositions.add(new Integer(i));
                }
            }
        }
    }

    /**
     * Shifts the position past each hidden index at or before it, which relies on the ascending
     * order. For example, with hidden [1,3], visible 2 becomes 3 after index 1 and then 4 after
     * index 3.
     */
    public int toRawPosition(int position){
        ArrayList<Integer> list=hiddenPositions;
        for(Integer p:list){
            if(p<=position){
                position++;
            }
        }
        return position;
    }

    @Override
    public int getItemViewType(int position)
    {
        if (menuItems == null)
            return 0;
        // This must match the type rule in getView so recycled views get the right holder class.
        AutoMenuEntity entity = menuItems.get(toRawPosition(position));
        if (entity != null && entity.getType() == 1 && entity.getLink().equals("3"))
        {//vip带文字
            return 1;
        }
        else
        {//普通类型
            return 0;
        }
    }

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public int getCount()
    {
        // The visible count is the total minus the hidden items.
        return (menuItems != null) ? menuItems.size()-hiddenPositions.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return (menuItems != null) ? menuItems.get(toRawPosition(position)) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // From here on, position is the raw index.
        position=toRawPosition(position);
        if (menuItems != null && menuItems.get(position) != null)
        {
            AutoMenuEntity entity = menuItems.get(position);
            int type = (entity != null && entity.getType() == 1
                    && entity.getLink().equals("3")) ? 1 : 0;
            // New views are bound right after inflation. Recycled ones are rebound through their
            // cached holder.
            if (convertView == null)
            {
                switch (type)
                {
                    case 0:
                        convertView = LayoutInflater.from(context).inflate(R.layout.item_auto_menu_layout, null);
                        MenuItemViewHolder holder = new MenuItemViewHolder();
                        holder.icon = (Base2345ImageView) convertView.findViewById(R.id.image_icon);
                        holder.title = (TextView) convertView.findViewById(R.id.txt_title);
                        holder.remindDot = (ImageView) convertView.findViewById(R.id.view_remind);
                        convertView.setTag(holder);
                        bindMenuItem(holder, menuItems.get(position));
                        break;
                    case 1:
                        convertView = LayoutInflater.from(context).inflate(R.layout.item_auto_menu_vip_layout, null);
                        VipItemViewHolder vipHolder = new VipItemViewHolder();
                        vipHolder.icon = (Base2345ImageView) convertView.findViewById(R.id.image_icon);
                        vipHolder.title = (TextView) convertView.findViewById(R.id.txt_title);
                        vipHolder.vipText = (TextView) convertView.findViewById(R.id.txt_vip);
                        vipHolder.remindDot = (ImageView) convertView.findViewById(R.id.view_remind);
                        convertView.setTag(vipHolder);
                        bindVipItem(vipHolder, menuItems.get(position));
                        break;
                    default:
                        convertView=null;
                        break;
                }
            }
            else
            {
                switch (type)
                {
                    case 0:
                        bindMenuItem((MenuItemViewHolder) convertView.getTag(), entity);
                        break;
                    case 1:
                        bindVipItem((VipItemViewHolder) convertView.getTag(), entity);
                        break;
                    default:
                        convertView=null;
                        break;
                }
            }
        }
        else
        {
            convertView = null;
        }
        return convertView;
    }

    private void bindMenuItem(MenuItemViewHolder holder, AutoMenuEntity entity)
    {
        //图标
        holder.icon.setImageURI(entity.getImage());
        //标题
        holder.title.setText(entity.getTitle());
        //红点提示
        if (entity.getRemind().equals("1"))
        {
            holder.remindDot.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.remindDot.setVisibility(View.GONE);
        }
    }

    private void bindVipItem(VipItemViewHolder holder, AutoMenuEntity entity)
    {
        //图标
        holder.icon.setImageURI(entity.getImage());
        //标题
        holder.title.setText(entity.getTitle());
        //vip文字
        if (MainApplication.getSharePrefer().getInt("vip_status",0) == 1)
        {//已开通VIP
            long timestamp = MainApplication.getSharePrefer().getLong("vip_expire_time",0l);
            holder.vipText.setText(DateUtils2.format("yyyy-MM-dd", timestamp*1000l) + "到期");
        }
        else
        {
            holder.vipText.setText("全场优惠");
        }
        //红点提示
        if (entity.getRemind().equals("1"))
        {
            holder.remindDot.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.remindDot.setVisibility(View.GONE);
        }
    }

    /**
     * Cached views for a plain menu row.
     */
    public static class MenuItemViewHolder
    {
        Base2345ImageView icon;
        TextView title;
        ImageView remindDot;
    }

    public static class VipItemViewHolder
    {
        Base2345ImageView icon;
        TextView title;
        TextView vipText;
        ImageView remindDot;
    }

}
