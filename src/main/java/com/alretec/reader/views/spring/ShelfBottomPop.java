/*
 * Bottom action bar shown while the bookshelf is in edit mode, with delete, move-to-group and
 * select-all buttons. initView inflates the layout and picks up the root, content, mask and button
 * views. bindListeners then wires each button to BookShelfGridFragment's singleton, using the grid
 * adapter when getSelectedIndex() is 0 and the group adapter when it is 1. Delete and move count
 * the selected books and either show a reminder toast or bind and show the fragment's delete or
 * group popup. show and dismiss animate the bar, and show also clears SlidingMenuState.canScroll.
 */
package com.alretec.reader.views.spring;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.adapter.shelf2.ShelfAdapter;
import com.alretec.reader.adapter.shelf2.ShelfGridAdapter;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.entities.ShelfInfo;
import com.alretec.reader.frgt.user.BookShelfGridFragment;
import com.alretec.reader.slidingmenu.app.SlidingMenuState;
import com.alretec.reader.util.AppConstants;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.ToastUtil;

//书架编辑模式下的底部操作栏
public class ShelfBottomPop extends BasePopup {

    //删除/移动/全选按钮
    private TextView shelfEditorDel;
    private TextView shelfEditorMobileToGroup;
    private TextView shelfEditorSelectAll;

    /**
     * Each constructor only delegates to BasePopup; no view lookup happens here, so the button
     * fields stay null until initView runs.
     */
    public ShelfBottomPop(Context context) {
        super(context);
    }

    public ShelfBottomPop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShelfBottomPop(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        //获取外围视图
        View bottomPopView = LayoutInflater.from(getContext()).inflate(R.layout.bottom_pop_layout, this);
        // rootLayout, contentLayout and maskView are inherited fields: show animates rootLayout
        // and toggles the mask, while dismiss animates contentLayout on older platforms.
        rootLayout = (RelativeLayout) bottomPopView.findViewById(R.id.bottom_pop_layout);
        contentLayout = (LinearLayout) bottomPopView.findViewById(R.id.bottom_pop_content_layout);
        //删除/移动/全选三个按钮
        shelfEditorDel = (TextView) bottomPopView.findViewById(R.id.shelf_editor_del);
        shelfEditorMobileToGroup = (TextView) bottomPopView.findViewById(R.id.shelf_editor_mobile_to_group);
        shelfEditorSelectAll = (TextView) bottomPopView.findViewById(R.id.shelf_editor_select_all);
        maskView = bottomPopView.findViewById(R.id.grid_mask);
    }

    @Override
    public void bindListeners() {
        //获取BookShelfGridFragment实例,用于绑定事件的时候使用
        final BookShelfGridFragment fragment = BookShelfGridFragment.getInstance();
        // A listener is attached only if initView found that view, so a layout without one of
        // these buttons leaves it inert instead of throwing.
        if (shelfEditorDel != null) {
            shelfEditorDel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShelfAdapter shelfAdapter = BookShelfGridFragment.getInstance().getGridAdapter();
                    ShelfGridAdapter shelfGroupAdapter = BookShelfGridFragment.getInstance().getGroupAdapter();
                    // Index 0 works on the grid adapter's ShelfInfo entries and index 1 on the
                    // group adapter's BaseBook list; any other value matches no case and the tap
                    // does nothing.
                    switch (BookShelfGridFragment.getInstance().getSelectedIndex()) {
                        case 0:
                        //统计已经选择了的书本
                            CommonMethod.reportEvent(getContext(), "书架_删除");
                            int shelfBookCount = 0;
                            if (shelfAdapter != null) {
                                if (shelfAdapter.getData() != null && shelfAdapter.getData().size() > 0) {
                                    // Only entries of type 0 are counted, and the && short-circuit
                                    // keeps getBook() from being called on entries of any other
                                    // type. Example: a selected type-0 book, a non-zero-type entry
                                    // and an unselected type-0 book give a count of 1.
                                    for (int i = 0; i < shelfAdapter.getData().size(); i++) {
                                        ShelfInfo shelfInfo = shelfAdapter.getData().get(i);
                                        if (shelfInfo.getType() == 0 && shelfInfo.getBook().isSelect()) {
                                            shelfBookCount++;
                                        }
                                    }
                                }
                            }
                        //若没有选择书本
                            if (shelfBookCount <= 0) {
                                // A null adapter or an empty data list also leaves the count at 0
                                // and ends here, with only the toast.
                                ToastUtil.showToast(R.string.toast_text_select_at_least_one_book);
                            } else {
                            //选择了书籍
                            //显示删除书籍弹窗
                                if (fragment != null && fragment.getDelBookPop() != null && !fragment.getDelBookPop().isShowing()) {
                                    // The delete popup is skipped when the fragment or popup is
                                    // null or the popup is already showing, so repeated taps do
                                    // not re-bind or re-show it. bindListeners runs before show,
                                    // so its buttons are wired each time it opens.
                                    fragment.getDelBookPop().bindListeners();
                                    fragment.getDelBookPop().show();
                                }
                            }
                            break;
                        case 1:
                        //监听小说每一个类型目录的删除
                            CommonMethod.reportEvent(getContext(), "分类_删除");
                            int groupBookCount = 0;
                            if (shelfGroupAdapter != null) {
                                if (shelfGroupAdapter.getData() != null && shelfGroupAdapter.getData().size() > 0) {
                                    // Every item in the group adapter is a BaseBook, so there is
                                    // no type filter here, unlike the shelf case.
                                    for (int i = 0; i < shelfGroupAdapter.getData().size(); i++) {
                                        BaseBook baseBook = shelfGroupAdapter.getData().get(i);
                                        if (baseBook.isSelect()) {
                                            groupBookCount++;
                                        }
                                    }
                                }
                            }
                            if (groupBookCount <= 0) {
                                ToastUtil.showToast(R.string.toast_text_select_at_least_one_book);
                            } else {
                                // This is the same guard as the shelf case; on confirm, the delete
                                // popup reads getSelectedIndex() itself to decide which list to
                                // delete from.
                                if (fragment != null && fragment.getDelBookPop() != null && !fragment.getDelBookPop().isShowing()) {
                                    fragment.getDelBookPop().bindListeners(); //事件绑定
                                    fragment.getDelBookPop().show();  //显示删除书籍弹窗
                                }
                            }
                            break;
                    }
                }
            });
        }
        if (shelfEditorMobileToGroup != null) {
        //将书籍移动至分类中
            shelfEditorMobileToGroup.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShelfAdapter shelfAdapter = BookShelfGridFragment.getInstance().getGridAdapter();
                    ShelfGridAdapter shelfGroupAdapter = BookShelfGridFragment.getInstance().getGroupAdapter();
                    switch (BookShelfGridFragment.getInstance().getSelectedIndex()) {
                        case 0:
                            CommonMethod.reportEvent(getContext(), "书架_移动至分类");
                            // Group position -1 is set before counting, so it is reset even when
                            // nothing is selected and only the toast follows.
                            fragment.setGroupPosition(-1);
                            //获取被选中的书
                            int shelfBookCount = 0;
                            if (shelfAdapter != null) {
                                if (shelfAdapter.getData() != null && shelfAdapter.getData().size() > 0) {
                                //循环判断选择了的item
                                    for (int i = 0; i < shelfAdapter.getData().size(); i++) {
                                        ShelfInfo shelfInfo = shelfAdapter.getData().get(i);
                                        if (shelfInfo.getType() == 0 && shelfInfo.getBook().isSelect()) {
                                            shelfBookCount++;  //累计计算
                                        }
                                    }
                                }
                            }
                            if (shelfBookCount <= 0) {
                            //若没有选中书籍，给出提示
                                ToastUtil.showToast(R.string.toast_text_select_at_least_one_book);
                            } else {
                            //若存在，允许移动
                                if (fragment != null && fragment.getGroupPop() != null) {
                                    // Unlike the delete handler, this one does not check isShowing
                                    // on the group popup, so a second tap binds and shows it
                                    // again.
                                    fragment.getGroupPop().bindListeners();
                                    fragment.getGroupPop().show();
                                }
                            }
                            break;
                        case 1:
                        //监听分组中的书籍是否存在
                            CommonMethod.reportEvent(getContext(), "分类_移动至分类");
                            int groupBookCount = 0;
                            if (shelfGroupAdapter != null) {
                                if (shelfGroupAdapter.getData() != null && shelfGroupAdapter.getData().size() > 0) {
                                    //统计被选中的书籍
                                    for (int i = 0; i < shelfGroupAdapter.getData().size(); i++) {
                                        BaseBook baseBook = shelfGroupAdapter.getData().get(i);
                                        // Each selected BaseBook adds one, just as in the delete
                                        // handler's group case.
                                        if (baseBook.isSelect()) {
                                            groupBookCount++;
                                        }
                                    }
                                }
                            }
                            if (groupBookCount <= 0) {
                                ToastUtil.showToast(R.string.toast_text_select_at_least_one_book);  //选择最少一本书
                            } else {
                                if (fragment != null && fragment.getGroupPop() != null) {
                                //事件绑定
                                    fragment.getGroupPop().bindListeners();
                                    fragment.getGroupPop().show();
                                }
                            }
                            break;
                    }
                }
            });
        }
        if (shelfEditorSelectAll != null) {  //全选
            shelfEditorSelectAll.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShelfAdapter shelfAdapter = BookShelfGridFragment.getInstance().getGridAdapter();
                    ShelfGridAdapter shelfGroupAdapter = BookShelfGridFragment.getInstance().getGroupAdapter();
                    switch (BookShelfGridFragment.getInstance().getSelectedIndex()) {
                        case 0:
                            // Case 0 has three paths. In edit mode with books, a tap toggles
                            // between all selected and none, depending on getAllSelected(). In
                            // edit mode with no books, nothing happens. Outside edit mode, the tap
                            // turns edit mode on and selects everything.
                            if (shelfAdapter != null) {
                                if (shelfAdapter.getEditMode()) {
                                    if (shelfAdapter.hasBooks()) {
                                        // The label flips to match the new state. Example: with
                                        // allSelected true, the flag becomes false, the label
                                        // becomes select-all and deselectAll runs; with it false,
                                        // the reverse happens and the label reads deselect-all.
                                        if (shelfAdapter.getAllSelected()) {
                                            CommonMethod.reportEvent(getContext(), "书架_全选");
                                            shelfAdapter.setAllSelected(false);
                                            getShelfEditorSelectAll().setText(R.string.bookshelf_editor_selectall);
                                            shelfAdapter.deselectAll(); //取消选择
                                        } else {
                                            CommonMethod.reportEvent(getContext(), "书架_取消");
                                            shelfAdapter.setAllSelected(true);
                                            getShelfEditorSelectAll().setText(R.string.bookshelf_editor_deselectall);
                                            shelfAdapter.selectAll();
                                        }
                                    }
                                } else {
                                    CommonMethod.reportEvent(getContext(), "书架_取消");
                                    // Entering edit mode here ends with allSelected true, the
                                    // deselect-all label and every item selected, the same end
                                    // state as the toggle's select branch.
                                    shelfAdapter.setEditMode(true);
                                    shelfAdapter.setAllSelected(false);
                                    getShelfEditorSelectAll().setText(R.string.bookshelf_editor_deselectall);
                                    shelfAdapter.setAllSelected(true);
                                    getShelfEditorSelectAll().setText(R.string.bookshelf_editor_deselectall);
                                    shelfAdapter.selectAll();
                                }
                            }
                            break;
                        case 1:
                            if (shelfGroupAdapter != null) {
                                // The group adapter keeps this state in two flags: getSelectMode()
                                // plays the part of edit mode, and getEditMode() tracks whether
                                // everything is selected. So setEditMode here switches
                                // all-selected, not edit mode.
                                if (shelfGroupAdapter.getSelectMode()) {
                                    if (shelfGroupAdapter.getEditMode()) {
                                        CommonMethod.reportEvent(getContext(), "分类_全选");
                                        shelfGroupAdapter.setEditMode(false);
                                        getShelfEditorSelectAll().setText(R.string.bookshelf_editor_selectall);
                                        shelfGroupAdapter.deselectAll();
                                    } else {
                                        CommonMethod.reportEvent(getContext(), "分类_取消");
                                        shelfGroupAdapter.setEditMode(true);
                                        getShelfEditorSelectAll().setText(R.string.bookshelf_editor_deselectall);
                                        shelfGroupAdapter.selectAll();
                                    }
                                } else {
                                    CommonMethod.reportEvent(getContext(), "分类_取消");
                                    // Outside select mode, the tap turns select mode on, selects
                                    // every group book and shows the deselect-all label.
                                    shelfGroupAdapter.setSelectMode(true);
                                    shelfGroupAdapter.setEditMode(false);
                                    getShelfEditorSelectAll().setText(R.string.bookshelf_editor_deselectall);
                                    shelfGroupAdapter.selectAll();
                                }
                            }
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void show() {
        // Nothing happens without a root layout or a context; when the bar does show, the sliding
        // menu is locked by clearing SlidingMenuState.canScroll.
        if (rootLayout != null && getContext() != null) {
            SlidingMenuState.canScroll = false;
            // On API 11 and up, springAnimation is driven to end value 0.0 and the mask is shown.
            // Older platforms instead play the down_in XML animation on the root, with fillAfter
            // so it holds its last frame, and hide the mask.
            if (Build.VERSION.SDK_INT >= 11) {
            //通过弹簧动画显示效果
                if (springAnimation != null) {
                    springAnimation.setEndValue(0.0);
                    if (maskView != null) {
                        maskView.setVisibility(VISIBLE);
                    }
                }
            } else {
            //加载动画XML资源
                if (rootLayout != null) {
                    Animation inAnim = AnimationUtils.loadAnimation(getContext(), R.anim.down_in);
                    // clearAnimation stops any running animation first, so calling show again
                    // quickly restarts the entry animation.
                    rootLayout.clearAnimation();
                    inAnim.setFillAfter(true);
                    rootLayout.startAnimation(inAnim);
                    if (maskView != null) {
                        maskView.setVisibility(GONE);
                    }
                }
            }
            // The root is made visible on both paths, after the animation has been set up.
            rootLayout.setVisibility(VISIBLE);
        }
    }

    @Override
    public void dismiss() {
        if (getContext() != null) {
            // This mirrors show: the spring end value is 1.0 on API 11 and up, otherwise down_out
            // plays on contentLayout without fillAfter. The delayed hide below runs even when
            // there is no context.
            if (Build.VERSION.SDK_INT >= 11) {
                if (springAnimation != null) {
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
        // The root is hidden only after AppConstants.DISMISS_DELAY, so the exit animation can play
        // first. new Handler() binds to the calling thread's looper, so dismiss must run on a
        // thread that has one, such as the UI thread. The visibility check skips the hide if the
        // root is already gone.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (rootLayout != null && rootLayout.getVisibility() == VISIBLE) {
                    rootLayout.setVisibility(GONE);
                }
            }
        }, AppConstants.DISMISS_DELAY);
    }


    public TextView getShelfEditorDel() {
        return shelfEditorDel;
    }

    public TextView getShelfEditorMobileToGroup() {
        return shelfEditorMobileToGroup;
    }

    /**
     * The select-all listener above uses this getter to change the button's label.
     */
    public TextView getShelfEditorSelectAll() {
        return shelfEditorSelectAll;
    }
}
