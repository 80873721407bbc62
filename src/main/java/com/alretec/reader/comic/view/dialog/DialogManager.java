/*
 * Creates in-window dialogs lazily by name and keeps two lists. allDialogs caches every dialog
 * created, and visibleDialogs records show order, with its last entry being the most recently
 * shown. openDialog first runs ensureDialog, which builds a dialog only when no cached one reports
 * the same name. It then runs showDialog, which moves that dialog to the end of visibleDialogs and
 * shows it. The dismiss methods hide dialogs and drop them from visibleDialogs, but the cache
 * keeps them for reuse.
 */
package com.alretec.reader.comic.view.dialog;

import android.app.Activity;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * dialog管理者
 */

public class DialogManager extends DialogBase {
    public static final String DIALOG_BUY_SINGLE_CHAPTER = "BuySingleChapterDialog";//漫画购买弹窗
    public static final String DIALOG_RECHARGE = "RechargeDialog";//漫画充值弹窗
    public static final String DIALOG_COMIC_LOADING = "ComicLoadingDialog";//加载中弹窗
    public static final String DIALOG_ADD_TO_SHELF = "AddToShelfDialog";
    public static final String DIALOG_COMIC_NETWORK_TIPS = "ComicNetWorkTipsDialog";//漫画流量提示弹窗

    private Activity activity;
    private LinkedList<BaseDialog> allDialogs = new LinkedList<>();
    private LinkedList<BaseDialog> visibleDialogs = new LinkedList<>();

    public DialogManager(Activity activity) {
        this.activity = activity;
    }

    //按名称创建弹窗
    private void createDialog(String dialogName) {
        // Unknown names add nothing, so a later showDialog for them returns false. A created
        // dialog is found again only if its getName equals the constant matched here.
        if (DIALOG_BUY_SINGLE_CHAPTER.equals(dialogName)) {//单章购买弹窗
            allDialogs.add(new BuySingleChapterDialog(activity));
        }else if (DIALOG_RECHARGE.equals(dialogName)){//充值弹窗
            allDialogs.add(new RechargeDialog(activity));
        } else if(DIALOG_COMIC_LOADING.equals(dialogName)){//数据请求中弹窗
            allDialogs.add(new ComicLoadingDialog(activity));
        } else if(DIALOG_ADD_TO_SHELF.equals(dialogName)) {//添加至书架弹窗
            allDialogs.add(new AddToShelfDialog(activity));
        } else if (DIALOG_COMIC_NETWORK_TIPS.equals(dialogName)){//流量文字提示弹窗
            allDialogs.add(new ComicNetWorkTipsDialog(activity, 3));
        }
    }

    public void ensureDialog(String dialogName) {
        if (activity == null) {
            return;
        }

        if (allDialogs == null) {
            allDialogs = new LinkedList<>();
        }

        //确保Dialog总是被创建
        for (BaseDialog dialog : allDialogs) {
            // dialogName must be non-null once any dialog is cached, because equals is called on
            // it.
            if (dialogName.equals(dialog.getName())) {
                return;
            }
        }

        createDialog(dialogName);
    }

    public boolean showDialog(String dialogName) {
        if (TextUtils.isEmpty(dialogName) || allDialogs == null || allDialogs.size() == 0) {
            return false;
        }

        if (visibleDialogs == null) {
            visibleDialogs = new LinkedList<>();
        }

        //将先前的弹窗串行化管理
        for (BaseDialog dialog : allDialogs) {
            if (dialogName.equals(dialog.getName())) {
                // A dialog already in visibleDialogs is hidden and taken out, so it is re-added at
                // the end: with visible [A, B], showing A gives [B, A]. The removal inside the
                // for-each is followed at once by break, so the iterator is never advanced after
                // the change.
                for (BaseDialog item : visibleDialogs) {
                    if (dialogName.equals(item.getName())) {
                        item.hide();
                        visibleDialogs.remove(item);
                        break;
                    }
                }
                visibleDialogs.add(dialog);
                //最后显示放入队列中的dialog
                visibleDialogs.getLast().show();
                // true means the dialog was queued and its show called; RechargeDialog.show
                // returns early when it has no data, yet the dialog is still queued.
                return true;
            }
        }

        return false;
    }

    public boolean openDialog(String dialogName) {
        ensureDialog(dialogName);
        return showDialog(dialogName);
    }

    public void dismissAll() {
        //dismiss visible dialogs.
        if (visibleDialogs != null) {
            for (BaseDialog dialog : visibleDialogs) {
                dialog.hide();
            }
            visibleDialogs.clear();
        }

        // Also hides every cached dialog, including ones not in visibleDialogs; the cache itself
        // is kept.
        if (allDialogs != null && allDialogs.size() != 0) {
            for (BaseDialog item : allDialogs) {
                item.hide();
            }
        }
    }

    private void dismissTop() {
        if (allDialogs == null || allDialogs.size() == 0) {
            return;
        }

        // Takes the dialog created last, not the one shown last, then drops the entry with the
        // same name from visibleDialogs.
        BaseDialog top = allDialogs.getLast();
        //隐藏最后放入队列中的dialog
        top.hide();

        int size = visibleDialogs.size();
        if (visibleDialogs == null || size == 0) {
            return;
        }

        //将该dialog从串行队列中移除
        for (BaseDialog dialog : visibleDialogs) {
            if (top.getName().equals(dialog.getName())) {
                dialog.hide();
                visibleDialogs.remove(dialog);
                return;
            }
        }

    }

    public BaseDialog popVisibleDialog() {
        BaseDialog top = null;

        if (visibleDialogs != null && visibleDialogs.size() != 0) {
            // Hides and removes only the most recently shown dialog and returns it, or returns
            // null when none is queued; dialogs shown earlier keep their current visibility.
            visibleDialogs.getLast().hide();
            top = visibleDialogs.removeLast();
        }

        return top;
    }

    public void dismissDialog(String dialogName) {
        if (TextUtils.isEmpty(dialogName) || visibleDialogs == null || visibleDialogs.size() == 0) {
            return;
        }

        // Acts only on queued dialogs. A dialog that hid itself, such as RechargeDialog through
        // its close button, stays queued until it is dismissed or popped.
        for (BaseDialog dialog : visibleDialogs) {
            if (dialogName.equals(dialog.getName())) {
                dialog.hide();
                visibleDialogs.remove(dialog);
                return;
            }
        }
    }

    public boolean hasVisibleDialogs() {
        return visibleDialogs != null && visibleDialogs.size() != 0;
    }

    public boolean isDialogShowing(String dialogName) {
        if (TextUtils.isEmpty(dialogName) || visibleDialogs == null || visibleDialogs.size() == 0) {
            return false;
        }
        boolean result = false;
        for (BaseDialog dialog : visibleDialogs) {
            if (dialogName.equals(dialog.getName())) {
                // Being queued is not enough, because the dialog may have hidden itself without
                // telling the manager, so its own isShowing decides.
                if (dialog.isShowing()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public BaseDialog findDialog (String name){
        if (allDialogs == null || allDialogs.size() == 0) {
            return null;
        }
        for (BaseDialog dialog : allDialogs){
            // name must be non-null whenever any dialog is cached.
            if (name.equals(dialog.getName())) {
                return dialog;
            }
        }
        return null;
    }
}
