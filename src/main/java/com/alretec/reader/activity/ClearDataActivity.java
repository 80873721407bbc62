/*
 * Screen for clearing stored data. It lists SpaceSetting options in a ListView and lets taps
 * toggle each option's checkbox; on confirm it runs the action for every checked option and then
 * closes, while cancel just closes. initData builds the list with a single Clear_Shelf option,
 * which empties every table in MainApplication.DataProvider's SQLite database and blanks the
 * shelfinfo preference.
 */
package com.alretec.reader.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.alretec.reader.R;
import com.alretec.reader.adapter.shelf2.SpaceSettingAdapter;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.entities.SpaceSetting;

import java.util.ArrayList;

public class ClearDataActivity extends Activity {

    private ListView listView;
    private ArrayList<SpaceSetting> spaceSettings;
    private SpaceSettingAdapter adapter;

    /**
     * Clear_Setting has no branch in the confirm handler, so a checked entry of that type is
     * passed over.
     */
    public enum ClearOption {
        Clear_Shelf, Clear_Setting
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_space_setting);
        bindViews();
        initData();
    }

    private void bindViews() {
        listView = (ListView) findViewById(R.id.rvSpaceSetting);
        Button btnSure = (Button) findViewById(R.id.btnSure);
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i,
                                    long l) {
                // Toggles the model object at the tapped position and refreshes the adapter so its
                // checkbox redraws; positions line up because the adapter is built on this same
                // spaceSettings list.
                spaceSettings.get(i).setCheckbox(
                        !spaceSettings.get(i).isCheckbox());
                adapter.notifyDataSetChanged();
            }
        });
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (spaceSettings != null) {
                    for (int i = 0; i < spaceSettings.size(); i++) {
                        if (spaceSettings.get(i) != null && spaceSettings.get(i).isCheckbox()) {
                            switch (spaceSettings.get(i).getType()) {
                                case Clear_Shelf:
                                    // Lists every table name from sqlite_master, then deletes all
                                    // rows from each one. The tables themselves are kept, so
                                    // sqlite_master does not change while the cursor walks it.
                                    Cursor cursor = MainApplication.DataProvider.rawQuery("select name from sqlite_master where type='table' order by name");
                                    while (cursor.moveToNext()) {
                                        // 遍历出表名
                                        String name = cursor.getString(cursor
                                                .getColumnIndexOrThrow("name"));
                                        System.out.println("name:" + name);
                                        MainApplication.DataProvider.execSQL("delete from " + name);
                                    }
                                    cursor.close();
                                    // commit writes the emptied shelf info synchronously, before
                                    // the activity finishes.
                                    MainApplication.getSharePrefer().edit().putString("shelfinfo", "").commit();
                                    break;
                            }
                        }
                    }

                }
                // Closes whether or not anything was checked.
                finish();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initData() {
        spaceSettings = new ArrayList<>();
        spaceSettings.add(new SpaceSetting("清除书架数据", ClearOption.Clear_Shelf));
        adapter = new SpaceSettingAdapter(this, spaceSettings);
        listView.setAdapter(adapter);
    }
}
