package com.alretec.reader.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.alretec.reader.adapter.shelf2.ShelfGridAdapter;
import com.alretec.reader.callback2.BitmapDrawListener;
import com.alretec.reader.callback2.ReaderPageListener;
import com.alretec.reader.util.DensityUtil;

/**
 * The book grid of the open group panel. A long press starts a drag (startDrag), whose image the
 * shelf's drag layer shows; the rest of the gesture moves it. Moving over another book reorders
 * the group; lifting the finger outside the grid hands the book to the drag-out listener (what 2).
 */
public class ShelfGroupGridView extends GridView {

    /**
     * Passed as the "what" argument of onDragOut.
     */
    public static final int DRAG_OUT = 2;

    /**
     * True from measure until layout: the adapter skips binding meanwhile.
     */
    public boolean suppressBinding = false;

    private ReaderPageListener shelfEditor;
    private BitmapDrawListener dragListener;
    private OnDragImgOutListener dragOutListener;
    private OnDropListener dropListener;
    private ShelfGridAdapter adapter;
    /**
     * -1 means no group is set.
     */
    private int groupPosition = -1;
    /**
     * -1 means no drag is running.
     */
    private int dragPosition = -1;
    private boolean dragging = false;
    /**
     * Set once the cells have received their cancel; reset by each startDrag.
     */
    private boolean cellTouchCancelled = false;
    private float downRawX;
    private float downRawY;
    private int dragViewVisibility = View.VISIBLE;

    public interface OnDragImgOutListener {
        void onDragOut(int what, int groupPosition, int currPosition, MotionEvent ev);
    }

    public interface OnDropListener {
        void onDrop();
    }

    public ShelfGroupGridView(Context context) {
        super(context);
    }

    public ShelfGroupGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShelfGroupGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setShelfEditorListener(ReaderPageListener listener) {
        this.shelfEditor = listener;
    }

    public void setOnDragListener(BitmapDrawListener listener) {
        this.dragListener = listener;
    }

    public void setOnDragImgOutListener(OnDragImgOutListener listener) {
        this.dragOutListener = listener;
    }

    public void setOnDropListener(OnDropListener listener) {
        this.dropListener = listener;
    }

    public void setAdapter(ShelfGridAdapter adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof ShelfGridAdapter) {
            this.adapter = (ShelfGridAdapter) adapter;
        }
        super.setAdapter(adapter);
    }

    public void setCurretGroupPosition(int position) {
        this.groupPosition = position;
    }

    public int getCurrentGroupPosition() {
        return groupPosition;
    }

    public boolean isDragging() {
        return dragging;
    }

    public int getDragPosition() {
        return dragPosition;
    }

    /**
     * Visibility of the cell being dragged; a long press hides it before the drag image shows.
     */
    public void setDragViewVisibility(int visibility) {
        this.dragViewVisibility = visibility;
    }

    /**
     * A hidden cell keeps its place in the grid (invisible, never gone).
     */
    private int draggedCellVisibility() {
        return dragViewVisibility == View.VISIBLE ? View.VISIBLE : View.INVISIBLE;
    }

    /**
     * Lifts the book at this position: its picture goes to the drag layer and its cell stays empty
     * until the drag ends. The drag then follows the finger through the rest of the gesture.
     */
    public void startDrag(int position) {
        // position is an adapter position. Cells scrolled out of view have no child, so no drag
        // starts.
        View child = getChildAt(position - getFirstVisiblePosition());
        // Bitmap.createBitmap rejects a zero width or height.
        if (child == null || child.getWidth() == 0 || child.getHeight() == 0) {
            return;
        }
        dragPosition = position;
        dragging = true;
        cellTouchCancelled = false;
        Bitmap bitmap = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
        // The snapshot is taken before the cell is hidden on the next line.
        child.draw(new Canvas(bitmap));
        child.setVisibility(draggedCellVisibility());
        if (getParent() != null) {
            // Keeps the parent from taking the move events that carry the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (dragListener != null) {
            int[] location = new int[2];
            child.getLocationOnScreen(location);
            int[] layer = getLayerLocation();
            // The first pair is the press point relative to the drag layer, from the last
            // ACTION_DOWN. The second pair is the cell's screen position.
            dragListener.drawPage(bitmap, (int) downRawX - layer[0], (int) downRawY - layer[1], location[0], location[1],
                    child.getWidth(), child.getHeight(), shelfEditor);
        }
    }

    /**
     * The drag image flies back to the book's cell and the cell shows again.
     */
    public void stopDrag() {
        if (!dragging) {
            return;
        }
        dragging = false;
        // The drag state is cleared before the fly-back, so a new drag can start during the
        // animation.
        final int position = dragPosition;
        dragPosition = -1;
        dragViewVisibility = View.VISIBLE;
        final View child = getChildAt(position - getFirstVisiblePosition());
        DragImageView dragImageView = getDragLayer() != null ? getDragLayer().getDragView() : null;
        if (dragImageView != null && child != null) {
            int[] location = new int[2];
            child.getLocationOnScreen(location);
            dragImageView.returnToOrigin(location[0], location[1], new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The cells reappear only once the image has landed, so the book is never
                    // shown twice.
                    showAllCells();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            }, shelfEditor);
        } else {
            // Without a drag image, or with the cell off screen, the cells reappear at once and
            // nothing animates.
            if (getDragLayer() != null) {
                getDragLayer().clearDragView();
            }
            showAllCells();
        }
    }

    private void showAllCells() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(View.VISIBLE);
        }
    }

    private DragLayer getDragLayer() {
        // Image placement and the fly-back happen only when the drag listener is a DragLayer.
        return dragListener instanceof DragLayer ? (DragLayer) dragListener : null;
    }

    private int[] getLayerLocation() {
        int[] location = new int[2];
        // Without a drag layer the offset stays 0,0, so raw screen coordinates are passed on.
        if (getDragLayer() != null) {
            getDragLayer().getLocationOnScreen(location);
        }
        return location;
    }

    /**
     * While a drag runs, the gesture is the drag's and the cells get none of it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The press point is recorded on every gesture because a long press may later start a drag
        // from it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downRawX = ev.getRawX();
            downRawY = ev.getRawY();
        }
        if (dragging) {
            // The cancel is sent once per drag.
            if (!cellTouchCancelled) {
                // The cell that took the press hears no more of this gesture.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                cellTouchCancelled = true;
            }
            onDragTouch(ev);
            // Returning true keeps this view the target for the rest of the gesture.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The same gesture handling for events that reach the drag layer first.
     */
    public void handleTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downRawX = ev.getRawX();
            downRawY = ev.getRawY();
        }
        // Unlike dispatchTouchEvent, this sends no cancel to the cells.
        if (dragging) {
            onDragTouch(ev);
        }
    }

    private void onDragTouch(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                DragImageView dragImageView = getDragLayer() != null ? getDragLayer().getDragView() : null;
                if (dragImageView != null) {
                    int[] layer = getLayerLocation();
                    dragImageView.placeAt((int) ev.getRawX() - layer[0], (int) ev.getRawY() - layer[1]);
                }
                int position = positionAtRaw(ev.getRawX(), ev.getRawY());
                // Reorders as soon as the finger is over another book. dragPosition then follows
                // the book, so the next move compares against its new place.
                if (position != INVALID_POSITION && position != dragPosition && adapter != null
                        && position < adapter.getCount()) {
                    adapter.moveItem(dragPosition, position);
                    dragPosition = position;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                // A drop outside the grid counts as a drag-out only if a drag-out listener is set.
                if (!isInsideRaw(ev.getRawX(), ev.getRawY()) && dragOutListener != null) {
                    int position = dragPosition;
                    // The drag is ended and the cells are shown before the listener is called, so
                    // it sees no running drag.
                    dragging = false;
                    dragPosition = -1;
                    dragViewVisibility = View.VISIBLE;
                    if (getDragLayer() != null) {
                        getDragLayer().clearDragView();
                    }
                    showAllCells();
                    // The drop point goes on in the coordinates of the screen below the status bar.
                    MotionEvent dropEvent = MotionEvent.obtain(ev);
                    // Example: raw y 500 with a 72px status bar gives y 428.
                    dropEvent.setLocation(ev.getRawX(), ev.getRawY() - DensityUtil.getStatusBarHeight(getContext()));
                    dragOutListener.onDragOut(DRAG_OUT, groupPosition, position, dropEvent);
                    // The event is recycled right after the call, so the listener must not keep
                    // it.
                    dropEvent.recycle();
                } else if (dropListener != null) {
                    // Here the drag stays running. The drop listener decides how it ends, for
                    // example by calling stopDrag.
                    dropListener.onDrop();
                } else {
                    stopDrag();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
        }
    }

    private boolean isInsideRaw(float rawX, float rawY) {
        Rect rect = new Rect();
        // A grid with no visible part counts as outside.
        if (!getGlobalVisibleRect(rect)) {
            return false;
        }
        return rect.contains((int) rawX, (int) rawY);
    }

    private int positionAtRaw(float rawX, float rawY) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        // pointToPosition takes coordinates local to the grid.
        return pointToPosition((int) rawX - location[0], (int) rawY - location[1]);
    }

    /**
     * While dragging, the cell of the dragged book stays empty after every layout.
     */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (dragging) {
            for (int i = 0; i < getChildCount(); i++) {
                // Recycled cells can land anywhere, so every child's visibility is set again after
                // each layout.
                getChildAt(i).setVisibility(getFirstVisiblePosition() + i == dragPosition ? draggedCellVisibility() : View.VISIBLE);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Cleared again in onLayout.
        suppressBinding = true;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        suppressBinding = false;
        super.onLayout(changed, l, t, r, b);
    }
}
