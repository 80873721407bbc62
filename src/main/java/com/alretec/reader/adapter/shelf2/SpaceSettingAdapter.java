package com.alretec.reader.adapter.shelf2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.entities.SpaceSetting;

import java.util.ArrayList;

/**
 * Shows SpaceSetting rows, each a description text and a checkbox that mirrors the setting's
 * isCheckbox flag, reusing a SpaceViewHolder for recycled rows.
 */
public class SpaceSettingAdapter extends BaseAdapter {

    private ArrayList<SpaceSetting> settings;
    private Context context;

    public SpaceSettingAdapter(Context context, ArrayList<SpaceSetting> list) {
        // The list is kept by reference, so later changes to it show after notifyDataSetChanged.
        this.settings = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, which keeps getView from reaching settings.get on a
        // null list.
        return settings != null ? settings.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return (settings != null ? settings.get(i) : null);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are the positions themselves.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SpaceViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.settings_item, null);
            holder = new SpaceViewHolder();
            holder.desc = (TextView) view.findViewById(R.id.space_setting_desc);
            holder.checkbox = (CheckBox) view.findViewById(R.id.space_setting_checkbox);
            view.setTag(holder);
        } else {
            holder = (SpaceViewHolder) view.getTag();
        }
        bindSetting(holder, settings.get(i));
        return view;
    }

    private void bindSetting(SpaceViewHolder holder, SpaceSetting setting) {
        holder.desc.setText(setting.getDesc());
        // Both branches set the state because a recycled checkbox keeps the checked state of the
        // row it showed before.
        if (setting.isCheckbox()) {
            holder.checkbox.setChecked(true);
        } else {
            holder.checkbox.setChecked(false);
        }
    }

    class SpaceViewHolder {
        public TextView desc;
        public CheckBox checkbox;
    }

}
