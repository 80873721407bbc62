/*
 * Keeps a floating drag image above two shelf grids and sends touch events to whichever grid has
 * drag enabled. Both grids get this layer as their BitmapDrawListener in the setters. drawPage
 * creates a DragImageView, and isDragging2 reports only whether that view exists. Once it exists,
 * onInterceptTouchEvent returns true, so later events come to onTouchEvent, which forwards moves
 * to the grid and moves the image with the tracked pointer. clearDragView removes the image on the
 * next down or before a new one is drawn, but not while it is animating or marked dropped.
 */
package com.alretec.reader.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.alretec.reader.callback2.BitmapDrawListener;
import com.alretec.reader.callback2.ReaderPageListener;
import com.alretec.reader.util.DensityUtil;
import com.alretec.reader.util.Logger;

public class DragLayer extends RelativeLayout implements BitmapDrawListener {
    Context context;
    private org.lannodor.drag.ShelfGridView dynamicGridView;
    private ShelfGroupGridView shelfGroupGridView;
    private boolean inTouch = false;
    /**
     * Origin for the move threshold in onTouchEvent. -1 means no origin yet, and ACTION_DOWN
     * records one only in that case.
     */
    private float downX = -1;
    private float downY = -1;
    /**
     * Id of the pointer whose position drives the drag image. -1 means none, and moves are then
     * ignored.
     */
    private int pointerId = -1;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Non-null exactly while a drag image is shown; the interception decision rests on whether
     * this is set.
     */
    DragImageView dragView;

    /**
     * Routes an event to whichever grid isDragEnabled() selects, otherwise to the shelf group grid; both grids
     * must be set before any touch arrives.
     */
    private void dispatchTouch(final MotionEvent event) {
        // While the image animates, downs, moves and every action other than up are not forwarded
        // to either grid at all.
        if (dragView != null && dragView.isAnimating()) {
            // 拖动视图动画中，抬起事件延迟分发
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // A copy is taken because the delayed run outlives this dispatch; the copy is
                // recycled once the grid has handled it.
                final MotionEvent upEvent = MotionEvent.obtain(event);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The target grid is chosen when the delayed run executes, 100 ms later,
                        // not when the up arrived.
                        if (dynamicGridView.isDragEnabled()) {
                            dynamicGridView.handleTouch(upEvent);
                        } else {
                            shelfGroupGridView.handleTouchEvent(upEvent);
                        }
                        upEvent.recycle();
                    }
                }, 100);
            }
        } else {
            if (dynamicGridView.isDragEnabled()) {
                dynamicGridView.handleTouch(event);
            } else {
                shelfGroupGridView.handleTouchEvent(event);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                Logger.infoAuto("ACTION_DOWN");
                // On a down, index 0 is the only pointer, so its id becomes the tracked one.
                pointerId = ev.getPointerId(0);
                setInTouch(true);
                // Drops any image left from the previous gesture before the grid sees the down.
                clearDragView();
                if (downX < 0) {
                    downX = ev.getX();
                    downY = ev.getY();
                }
                dispatchTouch(ev);

                break;
            // Moves are not forwarded here; a grid receives them only through onTouchEvent, after
            // interception has begun.
            case MotionEvent.ACTION_MOVE:
                Logger.infoAuto("ACTION_MOVE");
                break;

            case MotionEvent.ACTION_UP:
                setInTouch(false);
                Logger.infoAuto("ACTION_UP");
                dispatchTouch(ev);
                break;
        }
        Logger.infoAuto("onInterceptTouchEvent isDragging():" + isDragging2());
        //拖动时拦截事件，由自己处理
        return isDragging2();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();
        // Without a drag image the event is still consumed, since true is returned either way.
        if(isDragging2()) {
            switch (action ) {
                case MotionEvent.ACTION_DOWN:
                    setInTouch(true);
                    Logger.infoAuto("ACTION_DOWN");
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The squared distance from the last forwarded point must reach 2. From
                    // (100,100), a move to (101,100) gives 1 and is ignored, while (101,101) gives
                    // 2 and is handled.
                    if (pointerId != -1) {
                        //单点移动
                        if ((Math.pow(x - downX, 2) + Math.pow(y - downY, 2)) < 2) {
                            //移动位移太短，不处理
                            Logger.infoAuto("移动范围过小，不处理");
                        } else {
                            Logger.infoAuto("移动范围处理");
                            // The origin moves to each forwarded point, so the threshold applies
                            // between successive moves, not from the down.
                            downX = x;
                            downY = y;
                            dispatchTouch(event);
                            // findPointerIndex gives -1 when the tracked pointer is absent from
                            // this event, and the range check then skips the move.
                            int f = event.findPointerIndex(pointerId);
                            if (f >= 0 && f < event.getPointerCount()) {
                                float moveX = event.getX(event
                                        .findPointerIndex(pointerId));
                                float moveY = event.getY(event
                                        .findPointerIndex(pointerId));
                                moveDragView((int) moveX, (int) moveY);
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setInTouch(false);
                    Logger.infoAuto("ACTION_UP");
                    // Ancestors may intercept this layer's touches again once the gesture ends.
                    requestDisallowInterceptTouchEvent(false);
                    dispatchTouch(event);
                    pointerId = -1;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    int pointerFinish = event.getPointerId(event.getActionIndex());
                    // Lifting any finger other than the tracked one leaves the drag as it is.
                    if (pointerFinish == pointerId) {
                        dispatchTouch(event);
                        pointerId = -1;
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    public void setDynamicGridView(org.lannodor.drag.ShelfGridView dynamicGridView) {
        this.dynamicGridView = dynamicGridView;
        // This layer becomes the grid's BitmapDrawListener, which is how drawPage and onItemMoved
        // are reached.
        dynamicGridView.setOnDragListener(this);
    }

    public org.lannodor.drag.ShelfGridView getDynamicGridView() {
        return dynamicGridView;
    }

    public void setShelfGroupGridView(ShelfGroupGridView sgGridView) {
        this.shelfGroupGridView = sgGridView;
        shelfGroupGridView.setOnDragListener(this);
    }

    public ShelfGroupGridView getShelfGroupGridView() {
        return shelfGroupGridView;
    }

    @Override
    public void drawPage(Bitmap viewBitmap, int orgX, int orgY, int startLeft, int startTop, int width, int height, ReaderPageListener pageListener) {
        clearDragView();
        dragView = new DragImageView(context, this);
        // The item's on-screen top is reduced by this layer's on-screen top offset, converting it
        // into this layer's coordinates.
        dragView.showAt(viewBitmap, orgX, orgY, startLeft, startTop - DensityUtil.getViewLocation(this)[1], pageListener);
    }

    @Override
    public void onSizeChanged(int width, int height) {
    }

    /**
     * A reorder under the drag leaves the drag image where it is: it follows the finger, not the
     * cells.
     */
    @Override
    public void onItemMoved(int from, int to) {
    }

    public DragImageView getDragView() {
        return dragView;
    }

    public void setDragView(DragImageView dragView) {
        this.dragView = dragView;
    }

    public void clearDragView() {
        if (isDragging2()) {
            // The image is removed only when it is idle and not marked dropped; otherwise it stays
            // and dragView keeps referring to it.
            if (dragView == null || !dragView.isAnimating()) {
                if (!dragView.dropped) {
                    removeView(dragView);
                    dragView = null;
                    invalidate();
                }
            }
        }
    }

    private void moveDragView(int x, int y) {
        if (isDragging2()) {
            dragView.placeAt(x, y);
            invalidate();
        }else{
            Logger.infoAuto("dragView == null");
        }
    }

    public boolean isDragging2() {
        return dragView != null;
    }

    public boolean isInTouch() {
        return inTouch;
    }

    public void setInTouch(boolean inTouch) {
        this.inTouch = inTouch;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public boolean canInterceptDrag() {
        // While a drag image is animating, the drag is always interceptable; otherwise the grid's
        // isShiftAnimating() decides.
        return isDragging2() && dragView.isAnimating() ? true : dynamicGridView.isShiftAnimating();
    }

}
