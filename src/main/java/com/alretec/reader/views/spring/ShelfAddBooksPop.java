/*
 * Offers two choices in a popup built on BasePopup. One sends a broadcast with the action
 * com.alretec.reader.MainActivity.RECEIVER and an integer extra. The other opens
 * ImportLocalFileActivity, or shows a toast when there is no SD card. Each click reports an
 * analytics event, dismisses the popup and then defers the real action by
 * AppConstants.DISMISS_DELAY through a Handler, so the follow-up starts after the close has begun.
 * bindCommonListeners runs after both item listeners are set.
 */
package com.alretec.reader.views.spring;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.activity.localfile.ImportLocalFileActivity;
import com.alretec.reader.util.AppConstants;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.DeviceUtil;
import com.alretec.reader.util.ToastUtil;

public class ShelfAddBooksPop extends BasePopup {

    private LinearLayout bookstoreLayout;//书城
    private LinearLayout importLocalLayout;//导入本地图书

    public ShelfAddBooksPop(Context context) {
        super(context);
    }

    public ShelfAddBooksPop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShelfAddBooksPop(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        // Inflates into this view and assigns the inherited rootLayout, contentLayout, titleView
        // and maskView along with the two option rows.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.shelf_add_books_pop, this);
        rootLayout = (RelativeLayout) contentView.findViewById(R.id.shelf_add_book_root);
        contentLayout = (LinearLayout) contentView.findViewById(R.id.shelf_add_book_content);
        titleView = (TextView) contentView.findViewById(R.id.shelf_add_book_title);
        bookstoreLayout = (LinearLayout) contentView.findViewById(R.id.shelf_listview_bookstore_llayout);
        importLocalLayout = (LinearLayout) contentView.findViewById(R.id.shelf_listview_import_llayout);
        maskView = contentView.findViewById(R.id.mask);

        // Must run after the lookups, because it dereferences bookstoreLayout and
        // importLocalLayout.
        bindListeners();
    }

    @Override
    protected void bindListeners() {
        //书城
        bookstoreLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonMethod.reportEvent(getContext(), "\u52a0\u53f7_\u53bb\u4e66\u57ce\u770b\u770b");
                dismiss();
                //延迟跳转到书城
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The callback fires after the popup was dismissed, so the context is
                        // checked again before it is used.
                        if (getContext() != null) {
                            // Nothing else is attached to the request besides the action string
                            // and the integer under the key what.
                            Intent intent = new Intent("com.alretec.reader.MainActivity.RECEIVER");
                            intent.putExtra("what", 1011);
                            getContext().sendBroadcast(intent);
                        }
                    }
                }, AppConstants.DISMISS_DELAY);
            }
        });
        //导入本地图书
        importLocalLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonMethod.reportEvent(getContext(), "\u52a0\u53f7_\u5bfc\u5165\u672c\u5730\u56fe\u4e66");
                dismiss();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getContext() != null) {
                            // The SD card is checked inside the delayed callback, at run time and
                            // not at click time.
                            boolean hasSDCard = DeviceUtil.hasSDCard();
                            if (hasSDCard) {
                                Intent importBookIntent = new Intent(getContext(), ImportLocalFileActivity.class);
                                getContext().startActivity(importBookIntent);
                            } else {
                                ToastUtil.showToast(getContext().getResources().getString(R.string.import_book_no_sdcard_tips));
                            }
                        }
                    }
                }, AppConstants.DISMISS_DELAY);
            }
        });
        bindCommonListeners();
    }
}
