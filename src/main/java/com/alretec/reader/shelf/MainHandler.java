/*
 * Handles MainActivity's main-thread messages: toggling the menu, coded broadcasts to the center
 * sliding-menu receiver, opening a book, resetting the two-press exit, and shutdown. Callers post
 * through the send helpers, which wrap one Handler bound to the main looper, so messages sent from
 * background threads are handled on the UI thread. The constructor also adds the menu-key window
 * flag. refreshShelf reloads books in the background before notifying the shelf grid by broadcast.
 */
package com.alretec.reader.shelf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;

import com.alretec.reader.MainActivity;
import com.alretec.reader.app.AppManager;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.service.ShelfService;
import com.alretec.reader.util.AppUtils;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.NetworkUtils;
import com.alretec.reader.util.StringUtils;
import com.alretec.reader.util.ThreadUtil;
import com.alretec.reader.util.ToastUtil;

public class MainHandler {
    /**
     * Message codes for the handler below; any other what value is ignored.
     */
    public static final int MSG_TOGGLE_MENU=2;

    public static final int MSG_SEND_CENTER_BROADCAST = 3;

    public static final int MSG_OPEN_BOOK=4;
    public static final int MSG_RESET_PENDING = 5;

    public static final int MSG_EXIT = 6;

    private final Handler handler;
    private final MainActivity activity;

    /**
     * Static, so all instances share it. It is true between the first back press and
     * MSG_RESET_PENDING 2000 ms later.
     */
    public static boolean clickPending = false;

    public MainHandler(MainActivity activity) {
        this.activity = activity;
        addMenuKeyFlag();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_TOGGLE_MENU:
                        activity.getLeftRightSlidingMenu().toggle();
                        break;
                    case MSG_SEND_CENTER_BROADCAST:
                        // arg1 picks one of four broadcast codes for the values 0 to 3; any other
                        // value gets the same code as 0.
                        int action = msg.arg1;
                        Intent intent = new Intent("com.alretec.reader.frgt.shelf.CenterSlidingMenuFragment.RECEIVER");
                        switch (action) {
                            case 0:
                                intent.putExtra("what", 200001);
                                break;
                            case 1:
                                intent.putExtra("what", 200002);
                                break;
                            case 2:
                                intent.putExtra("what", 200003);
                                break;
                            case 3:
                                intent.putExtra("what", 200004);
                                break;
                            default:
                                intent.putExtra("what", 200001);
                                break;

                        }
                        activity.sendBroadcast(intent);
                        break;
                    case MSG_OPEN_BOOK:
                        // obj must be a String book id. A null or empty id does nothing; otherwise
                        // the center menu is notified before the book is opened.
                        String bookId=(String)msg.obj;
                        if(!StringUtils.isEmpty(bookId)) {
                            Intent intent3 = new Intent("com.alretec.reader.frgt.shelf.CenterSlidingMenuFragment.RECEIVER");
                            intent3.putExtra("what", 200003);
                            activity.sendBroadcast(intent3);
                            CommonMethod.openBook(activity,bookId,true,false);
                        }
                        break;
                    case MSG_RESET_PENDING:
                        clickPending = false;
                        break;
                    case MSG_EXIT:
                        // The activity finishes before the app-wide exit runs.
                        activity.finish();
                        AppManager.getInstance().exitApp((Context) activity);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    // The flag is looked up by reflection
    private void addMenuKeyFlag() {
        // Any failure of the lookup, such as the field being absent on the running platform, is
        // printed and ignored, so construction continues.
        try {
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(
                            null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In the background, syncs user info only when connected, loads local books, and then, after
     * the load returns, broadcasts code 2014015 to the shelf grid receiver.
     */
    public void refreshShelf(){
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtils.isConnected()) {
                    AppUtils.syncUserInfo(activity);
                }
                CommonMethod.loadLocalBooks(activity);
                CommonMethod.sendBroadcast(MainApplication.getContext(),
                        "com.alretec.reader.frgt.shelf.user.BookShelfGridFrgt.RECEIVER",
                        2014015);
            }
        });
    }

    /**
     * Back-press handling: the first call shows a toast and opens a 2000 ms window, and a second
     * call inside that window starts ShelfService with task type 2014011 and exits 100 ms later.
     * For example, presses at 0 and 1.5 s exit, while presses at 0 and 2.5 s show the toast twice.
     */
    public void handleExit(){
        if (!clickPending) {
            clickPending = true;
            ToastUtil.show(activity.getResources().getString(2131165365));
            this.sendEmptyDelayed(MSG_RESET_PENDING,2000);
        } else {
            ToastUtil.cancel();
            Intent service = new Intent(activity, ShelfService.class);
            service.putExtra("task_type", 2014011);
            activity.startService(service);
            this.sendEmptyDelayed(MSG_EXIT,100);
        }

    }

    public void sendEmpty(int what){
        this.handler.sendEmptyMessage(what);
    }

    public void sendEmptyDelayed(int what,long delay){
        this.handler.sendEmptyMessageDelayed(what,delay);
    }

    public void sendObject(int what,Object obj){
        // obtainMessage takes a message from the pool with this handler already set as its target.
        Message message = this.handler.obtainMessage(what,obj);
        this.handler.sendMessage(message);
    }

    public void sendObjectDelayed(int what,Object obj,long delay){
        Message message = this.handler.obtainMessage(what,obj);
        this.handler.sendMessageDelayed(message, delay);
    }

    public void sendArgs(int what,int arg1,int arg2,Object obj){
        // arg1 carries the broadcast choice for MSG_SEND_CENTER_BROADCAST; arg2 is not read by any
        // case above.
        Message message = this.handler.obtainMessage(what,arg1,arg2,obj);
        this.handler.sendMessage(message);
    }

    public void sendArgsDelayed(int what,int arg1,int arg2,Object obj,long delay){
        Message message = this.handler.obtainMessage(what,arg1,arg2,obj);
        this.handler.sendMessageDelayed(message,delay);
    }

}
