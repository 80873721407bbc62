/*
 * Popup for typing a new group name and creating a group from the books currently selected. On
 * confirm it rejects empty and duplicate names with toasts and collects the selected books from
 * the grid or group adapter, depending on the fragment's page index. It then hands them to
 * GroupMod and gives the returned data to the grid adapter. Afterwards it hides the keyboard,
 * closes the fragment's group popup, hides the name bar or messages the fragment's handler, and
 * dismisses itself. A text watcher caps names at ten characters, and a release above the content
 * area closes the popup.
 */
package com.alretec.reader.views.spring;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.adapter.shelf2.ShelfAdapter;
import com.alretec.reader.adapter.shelf2.ShelfGridAdapter;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.entities.BookGroup;
import com.alretec.reader.entities.ShelfInfo;
import com.alretec.reader.frgt.user.BookShelfGridFragment;
import com.alretec.reader.models.GroupMod;
import com.alretec.reader.slidingmenu.app.SlidingMenuState;
import com.alretec.reader.util.AppConstants;
import com.alretec.reader.util.KeyboardUtil;
import com.alretec.reader.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

//输入分组名称
public class ShelfNewGroupPop extends BasePopup {

    private Button confirmButton;
    private Button cancelButton;
    /**
     * Holds the group name; dismiss clears it, so the next opening starts empty.
     */
    private EditText groupNameEdit;

    public ShelfNewGroupPop(Context context) {
        super(context);
    }

    public ShelfNewGroupPop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShelfNewGroupPop(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
    	//生成RootView实例
        View newGroupPopView = LayoutInflater.from(getContext()).inflate(R.layout.new_group_pop_layout, this);
        rootLayout = (RelativeLayout) newGroupPopView.findViewById(R.id.new_group_pop_layout);
        contentLayout = (LinearLayout) newGroupPopView.findViewById(R.id.new_group_frame);
        groupNameEdit = (EditText) newGroupPopView.findViewById(R.id.new_group_edit);
        maskView = newGroupPopView.findViewById(R.id.grid_mask);
        outsideView = (TextView) newGroupPopView.findViewById(R.id.new_group_outside_view);
        confirmButton = (Button) newGroupPopView.findViewById(R.id.btn_confirm);
        cancelButton = (Button) newGroupPopView.findViewById(R.id.btn_cancel);
    }

    @Override
    public void bindListeners() {
    	//这两个Button点击事件
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	//获取书架和分类的Adapter
                    ShelfAdapter shelfAdapter = BookShelfGridFragment.getInstance().getGridAdapter();
                    ShelfGridAdapter shelfGroupAdapter = BookShelfGridFragment.getInstance().getGroupAdapter();
                    List<Integer> selectedPositions;
                    // In case 1 this sort-mode value is used as the index into the grid adapter's
                    // data, and that entry's getGroup() supplies the group id.
                    int position = BookShelfGridFragment.getInstance().getShelfSortMode();
                    //获取当前选择的页面
                    int index = BookShelfGridFragment.getInstance().getSelectedIndex();
                    // A zero-length name skips all work and shows only the long toast;
                    // TextUtils.isEmpty does not treat whitespace as empty, so a name of spaces
                    // passes.
                    if (!TextUtils.isEmpty(groupNameEdit.getText().toString())) {
                        switch (index) {
                            case 0: //若是书架
                            	//若已经有了存在同名分组
                                if (GroupMod.getInstance().checkGroupExists(groupNameEdit.getText().toString())) {
                                    ToastUtil.showToast("分组名已经存在");  //同名分组无法创建
                                    return;
                                }
                                selectedPositions = new ArrayList<>();
                                //统计书架中被选中的书籍位置
                                if (shelfAdapter != null && shelfAdapter.getData() != null) {
                                	//循环item
                                    for (int i = 0; i < shelfAdapter.getData().size(); i++) {
                                        ShelfInfo shelfInfo = shelfAdapter.getData().get(i);
                                        // As in the other shelf handlers, only type-0 entries are
                                        // checked, and getBook() is reached only for them.
                                        if (shelfInfo.getType() == 0 && shelfInfo.getBook().isSelect()) {
                                            selectedPositions.add(i);
                                        }
                                    }
                                    //用选中的书籍创建分组
                                    shelfAdapter.updateData(GroupMod.getInstance().createGroup(selectedPositions, groupNameEdit.getText().toString()));
                                }
                                break;
                            case 1: //若是分组
                                if (GroupMod.getInstance().checkGroupExists(groupNameEdit.getText().toString())) {
                                    ToastUtil.showToast("分组名已经存在");
                                    return;
                                }
                                ArrayList<BaseBook> books = new ArrayList<>();
                                if (shelfAdapter != null && shelfGroupAdapter != null && shelfGroupAdapter.getData() != null) {
                                    for (int i = 0; i < shelfGroupAdapter.getData().size(); i++) {
                                        if (shelfGroupAdapter.getData().get(i).isSelect()) {
                                            books.add(shelfGroupAdapter.getData().get(i));
                                        }
                                    }
                                    //获取当前所在的分组
                                    BookGroup group = shelfAdapter.getData().get(position).getGroup();
                                    shelfAdapter.updateData(GroupMod.getInstance().createGroup(books, groupNameEdit.getText().toString(), group.getId()));
                                }
                                break;
                        }

                        // Every non-empty, non-duplicate name reaches this point, including when
                        // an adapter was null or the index matched no case, so the popup closes
                        // even if no group was created.
                        hideKeyboard();  //隐藏虚拟键盘
                        //取消编辑状态
                        BookShelfGridFragment gridFragment = BookShelfGridFragment.getInstance();
                        // The group popup is closed first, then the name bar is hidden or handler
                        // message 2015030617 is sent, the same as after a delete in
                        // ShelfDelBookPop.
                        if (gridFragment != null && gridFragment.getGroupPop() != null && gridFragment.getGroupPop().isShowing()) {
                            gridFragment.getGroupPop().dismiss();
                        }
                        if (gridFragment != null && gridFragment.getGroupNameBar() != null && gridFragment.getGroupNameBar().getVisibility() == View.VISIBLE) {
                            gridFragment.hideSearchBar();
                        } else if (gridFragment != null) {
                        	Handler handler = gridFragment.getHandler();
                        	if (handler != null) {
                        		Message hideMsg = handler.obtainMessage();
                        		hideMsg.what = 2015030617;
                        		handler.sendMessage(hideMsg);
                        	}
                        }
                        dismiss();  //隐藏消失
                    } else {
                        ToastUtil.showToastLong("分组名称不能为空");
                    }

                }
            });
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    dismiss();
                }
            });
        }

        // Only ACTION_UP counts, and only when its y is less than contentLayout's top. For
        // example, with a top of 900, a release at y 400 closes the popup and one at y 950 does
        // not. Once contentLayout exists, every event returns true, so touches on the outside view
        // are consumed.
        OnTouchListener outsideListener = new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (null == contentLayout) {
                    return false;
                }
                int height = contentLayout.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        hideKeyboard();
                        dismiss();
                    }
                }
                return true;
            }
        };
        if (groupNameEdit != null) {
            groupNameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Example: pasting a 13-character name keeps the first 10, moves the cursor to
                    // the end and shows the toast. setText fires onTextChanged again, but the
                    // length is then 10, so it does not trim twice.
                    if (groupNameEdit.getText().length() > 10) {
                        String text = groupNameEdit.getText().toString().substring(0, 10);
                        groupNameEdit.setText(text);
                        groupNameEdit.setSelection(text.length());
                        ToastUtil.showToastLong("最多输入10个字哦~");
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        if (outsideView != null) {
            outsideView.setOnTouchListener(outsideListener);
        }
    }

    /**
     * Every close path in this popup's own listeners calls this before dismiss, so the soft
     * keyboard does not stay open over the shelf.
     */
    public void hideKeyboard() {  //隐藏虚拟键盘
        KeyboardUtil.getInstance().hideSoftInput(getContext(), groupNameEdit);
    }

    @Override
    public void show() {
        // Adds nothing to the base show.
        super.show();
    }

    @Override
    public void dismiss() {
        // Clearing the text also goes through the text watcher; the length is 0 there, so nothing
        // is trimmed.
        if (groupNameEdit != null) {
            groupNameEdit.setText("");  //清空输入内容
        }

        if (getContext() != null) {
            // The outside view fades out with alpha_out on every platform level. The content uses
            // spring end value 1.0 on API 11 and up, or down_out below that.
            Animation outsideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_out);
            if (outsideView != null) {  //外部区域
                outsideView.clearAnimation();
                outsideAnimation.setFillAfter(false);
                outsideView.startAnimation(outsideAnimation);
            }

            if (Build.VERSION.SDK_INT >= 11) {
                if (springAnimation != null) {
                	//弹簧动画
                    springAnimation.setEndValue(1.0);
                }
            } else {
                if (contentLayout != null) {
                    Animation outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.down_out);
                    contentLayout.clearAnimation();
                    outAnimation.setFillAfter(false);
                    contentLayout.startAnimation(outAnimation);
                }
            }
        }
        // The delayed Runnable needs a looper on the calling thread, because it is posted through
        // new Handler(), and it hides the root only after DISMISS_DELAY.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (rootLayout != null && rootLayout.getVisibility() == VISIBLE) {
                    rootLayout.setVisibility(GONE);
                    // After the delayed hide, the handler set by the host gets message 20160001; the
                    // post only happens if the root was still visible.
                    if (handler != null) {
                        handler.sendEmptyMessage(20160001);
                    }
                }
            }
        }, AppConstants.DISMISS_DELAY);
        // canScroll is cleared right away, not after the delay.
        SlidingMenuState.canScroll = false;
    }
}
