package com.alretec.reader.activity.shelf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.alretec.reader.R;
import com.alretec.reader.views.spring.ShelfNewGroupPop;

/**
 * Hosts the new-group pop (name input) over the shelf; the pop creates the group from the selected
 * books and this screen closes once the pop has gone.
 */
public class ShelfNewGroupActivity extends FragmentActivity {

    private static final int MSG_POP_CLOSED = 20160001;

    private ShelfNewGroupPop newGroupPop;

    /**
     * Created on the main thread, so finish runs on the UI thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The only message this screen acts on; others are ignored.
            if (msg.what == MSG_POP_CLOSED) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shelf_new_group);
        newGroupPop = (ShelfNewGroupPop) findViewById(R.id.shelf_new_group_pop);
        newGroupPop.setHandler(handler);
        newGroupPop.bindListeners();
        newGroupPop.show();
    }

    @Override
    public void onBackPressed() {
        // Back only closes the pop; the screen itself finishes when MSG_POP_CLOSED arrives.
        newGroupPop.hideKeyboard();
        newGroupPop.dismiss();
    }

    public ShelfNewGroupPop getNewGroupPop() {
        return newGroupPop;
    }
}
