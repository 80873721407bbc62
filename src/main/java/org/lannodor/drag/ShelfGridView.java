/*
 * Grid view that lets a user drag books and groups of books on a shelf, either to reorder them or
 * to merge a book into a target. A drag begins in enterEditModeAt or startDrag. These snapshot the
 * cell into dragDrawable, hide the cell and collect the ids of the visible shiftable items.
 * handleTouch, fed by the host, then moves the snapshot and, on slow moves, calls updateDropTarget
 * to choose a target, dropType and moveType. Reorders go through moveItemsWithListener, which
 * changes the adapter, records undo steps and animates the neighbouring cells. On release,
 * settleDrag returns the snapshot to its cell and finishDrag runs any merge animation and reports
 * the result to shelfEditor.
 */
package org.lannodor.drag;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.alretec.reader.R;
import com.alretec.reader.adapter.shelf2.ShelfAdapter;
import com.alretec.reader.entities.ShelfInfo;
import com.alretec.reader.callback2.AnimationListenerAdapter;
import com.alretec.reader.callback2.ReaderPageListener;
import com.alretec.reader.callback2.BitmapDrawListener;
import com.alretec.reader.skin.manager.SkinManager;
import com.alretec.reader.slidingmenu.app.SlidingMenuState;
import com.alretec.reader.util.BitmapLoader;
import com.alretec.reader.util.DensityUtil;
import com.alretec.reader.util.StringUtils;
import com.alretec.reader.util.Logger;
import com.alretec.reader.views.LayerImageView;
import com.alretec.reader.views.DragImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

/**
 * setContainerFragment must be called before any touch reaches the view, because onTouchEvent,
 * enterEditModeAt and the drag helpers dereference getContainerFragment().getDragLayer(). The
 * adapter must be both a ShelfAdapter and a DragAdapter, since both casts are made
 * unconditionally.
 */
public class ShelfGridView extends GridView {
	
    /**
     * Shared -1 sentinel for positions, pointer ids and item ids. dragItemId is reset to it,
     * findItemIdAt returns it when nothing is hit, and getPositionForId returns it for ids with no
     * visible cell.
     */
    private static final int INVALID_POSITION = -1;
    /**
     * Running offsets added to the drag rectangle after reorders. Each reorder step adds the
     * movement consumed so far, while moveItemsWithListener moves the anchor to the touch point,
     * so the snapshot does not jump. For example, after 120 px of rightward drag, xOffset gains
     * 120 and the new deltaX is 0, leaving the rectangle where it was. Both restart at 0 when a
     * drag begins.
     */
    private int yOffset = 0;
    private int xOffset = 0;
    /**
     * Anchor of the current drag in this view's coordinates. createDragDrawable centres the
     * snapshot on it. Reorders move it to the latest touch point, and animateHoverBounds shifts it
     * by the scale step so the resized snapshot stays in place.
     */
    private int downX = -1;
    private int downY = -1;
    /**
     * Latest pointer position. Deltas are always touch minus down, so both pairs must be in the
     * same coordinates.
     */
    private int touchY = -1;
    private int touchX = -1;
    /**
     * Ids of the visible items, other than the dragged one, that the adapter reports as shiftable.
     * They are the only candidates findItemIdAt and updateScrollDropTarget consider, so the
     * dragged item can never be its own target. The list is rebuilt after every reorder and every
     * scroll that reveals cells.
     */
    private List<Long> shiftableItemIds = new ArrayList<Long>();
    /**
     * Adapter id of the dragged item. The id is kept instead of a position because the position
     * changes with each reorder; the current cell is looked up from the id on every move.
     */
    private long dragItemId = -1;
    private boolean dragging = false;
    private int activePointerId = -1;
    /**
     * Distance of one auto-scroll step, 8 dp rounded to pixels in init.
     */
    private int scrollStepPx = 0;
    /**
     * Set by settleDrag when the drag ends while the grid is still scrolling; the idle scroll
     * callback then calls settleDrag again.
     */
    private boolean deferredScroll = false;
    /**
     * Mirror of the grid's scroll state, kept by internalScrollListener. handleTouch only looks
     * for drop targets while it is idle (0), and onTouchEvent forces it back to 0 when the drag
     * layer takes over.
     */
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * True while the shelf is in edit mode; the internal click listener swallows item clicks while
     * it is set.
     */
    private boolean editMode = false;
    /**
     * When false, enterEditModeAt returns without entering edit mode, even while a touch is
     * active.
     */
    private boolean editModeEnabled = true;
    public static final int MODE_BOOK = 1;
    public static final int MODE_GROUP = 2;
    public static final int MODE_OTHER = 3;
    public static final int TYPE_BOOK = 1;
    public static final int TYPE_GROUP = 2;
    public static final int TYPE_OTHER = 3;
    // moveType: 1 book onto book, 2 book onto group, 3 a group is dragged
    private int moveType = 0;
    // dropType: 1 shift the items aside, 2 leave them in place, 3 merge into a group
    private int dropType = 0;
    /**
     * Posts delayed shiftForDrop calls. updateDropTarget removes every pending callback before
     * posting, so only the latest target is ever shifted to.
     */
    private Handler handler = new Handler();
    /**
     * Set when a target's scale-back animation begins and cleared when one ends. While it is set,
     * updateDropTarget delays its shift by 300 ms, the length of those animations.
     */
    private boolean animating = false;
    private com.alretec.reader.frgt.user.BookShelfGridFragment containerFragment = null;

    /**
     * Listener supplied through setOnScrollListener. The internal listener stays registered with
     * the base class and forwards each callback here after its own work.
     */
    private AbsListView.OnScrollListener externalScrollListener;
    
    private DropListener dropListener;
    private BitmapDrawListener dragListener;
    private EditModeListener editModeListener;
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Always the listener registered with the base class. It drops clicks while edit mode is on or
     * the view is disabled, and otherwise passes them to the listener given to
     * setOnItemClickListener.
     */
    private AdapterView.OnItemClickListener internalClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            if (isEditModeActive() || !isEnabled()) {
            } else if (itemClickListener != null) {
                itemClickListener.onItemClick(parent, view, position, id);
            }
        }
    };
    /**
     * Speed class of the previous move event. The fast-drag branch of handleTouch runs only when
     * this is true, so a merge is undone on the first fast move after slow ones, not on every fast
     * move.
     */
    private boolean wasSlowDragging = false;
    /**
     * True while the dragged item is shown merging into a target, with the target scaled up and
     * the snapshot shrunk. startGroupingAnimation sets it and acts only when it is false;
     * endGrouping, settleDrag and the hover animator clear it.
     */
    private boolean grouped = false;

    private static final int ANIMATION_DURATION = 300;
    private static final int HIDE_OVERLAY_VALUE = 8;
    
    /**
     * Obtained on the first handled event and fed every event after it, so velocities reflect the
     * whole gesture.
     */
    private VelocityTracker velocityTracker;
    /**
     * Snapshot of the dragged cell whose bounds follow the pointer. Whether it is present on
     * release or cancel decides whether dropListener is told of a drop.
     */
    private BitmapDrawable dragDrawable;
    /**
     * Last rectangle produced by the hover-bounds evaluator; it is copied into dragBounds when
     * that animation ends.
     */
    private Rect hoverRect;
    /**
     * Snapshot rectangle at drag start, centred on the down point. Moves are applied as offsets
     * from this fixed rectangle, never from the current bounds.
     */
    private Rect dragOrigin;
    /**
     * Current snapshot rectangle: dragOrigin moved by the pointer delta and the running offsets.
     * Auto-scroll tests its edges against the grid's height.
     */
    private Rect dragBounds;

    private BitmapListener bitmapListener;

    /**
     * Receives the shelf-level outcomes: onDismiss when a drag cannot start, onRefresh when the
     * dragged cell is lost, and onPageSelected or onViewClick after a merge.
     */
    private ReaderPageListener shelfEditor;
    /**
     * Distance the drag centre must travel past a straight neighbour's near edge before
     * updateScrollDropTarget treats that neighbour as passed; diagonal neighbours only need the
     * edge itself.
     */
    private int edgeInset;

    /**
     * Undo history with one batch per gesture that moved something, newest on top. It exists only
     * while undo support is on.
     */
    private Stack<MoveBatch> undoStack;
    private boolean undoEnabled;

    /**
     * Moves made during the gesture in progress. ACTION_UP pushes the batch onto undoStack only if
     * it holds moves and then starts a fresh one, so taps add nothing to the history.
     */
    private MoveBatch pendingMoves;

    /**
     * Cell that held the dragged item at the previous lookup. When the current lookup fails, this
     * cell is made visible again before the drag is settled.
     */
    private View previousMobileView = null;
    /**
     * Lets the snapshot shrink once per merge. startGroupingAnimation clears it when shrinking;
     * the grow-back animation and ACTION_UP set it again.
     */
    private boolean canScaleDown = true;
    /**
     * True once the snapshot has been shrunk for a merge. The code that undoes a merge checks it
     * to grow the snapshot back by the same step.
     */
    private boolean bookScaledSmall = false;
    /**
     * Cell that currently holds the dragged item. After each move, the reorder steps show the
     * previous cell and hide this one, so the gap follows the item.
     */
    private View mobileView = null;
    /**
     * Adapter positions of the dragged item and the chosen target. They stay set only for a merge
     * (dropType TYPE_OTHER), where finishDrag reads them on release; a plain shift clears them
     * right after moving.
     */
    private int sourcePosition = -1;
    private int targetPosition = -1;
    /**
     * Last target cell chosen by updateDropTarget. The merge and un-merge animations scale its
     * content layout.
     */
    private View targetView;
    /**
     * Tag strings compared with each cell's tag to tell a book cell from a group cell. A cell
     * matching neither gets no book or group handling.
     */
    private String bookTag;
    private String groupTag;

    /**
     * True while the neighbour-shift animation runs. Together with boundsAnimating it drives
     * updateEnabled, which disables the grid while either animation is in progress.
     */
    private boolean shiftAnimating;

    /**
     * True while the snapshot flies back to its cell after a drop.
     */
    private boolean boundsAnimating;
    /**
     * Whether the last move triggered a scroll step. The idle scroll callback repeats auto-scroll
     * while this flag and dragging are both set, which keeps the grid scrolling while the pointer
     * rests at an edge.
     */
    private boolean autoScrolling;
    /**
     * Tiled shelf-board images drawn behind the cells in dispatchDraw. The bottom image is drawn
     * only when a top image is also set.
     */
    private Bitmap boardBottomBitmap = null;
    private Bitmap boardTopBitmap = null;

    public boolean isDragging() {
        return dragging;
    }

    /**
     * Keeps the caller's listener aside instead of replacing internalScrollListener, which init
     * registered with the base class and which forwards every callback.
     */
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        this.externalScrollListener = l;
    }

    public void setOnDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    public void setOnDragListener(BitmapDrawListener dragListener) {
        this.dragListener = dragListener;
    }

    public interface EditModeListener {
        public void onEditModeChanged(boolean inEditMode);
    }

    public void enterEditMode() {
        this.enterEditModeAt(-1);
    }

    /**
     * Acts only while the drag layer reports a touch in progress and is not already dragging;
     * otherwise it asks shelfEditor to dismiss. A position of -1 enters edit mode without starting
     * a drag. When edit mode is disabled, nothing changes and the listener is not called.
     */
    public void enterEditModeAt(final int position) {
        if (getContainerFragment().getDragLayer().isInTouch() && !getContainerFragment().getDragLayer().isDragging2()) {
            if (!editModeEnabled) {
                return;
            }
            if (position != INVALID_POSITION) {
                beginDragAt(position);
            }

            this.editMode = true;

            if (editModeListener != null) {
                editModeListener.onEditModeChanged(true);
            }
        } else if (shelfEditor != null) {
            shelfEditor.onDismiss();
        }
    }

    /**
     * Only clears the flag and notifies the listener; a drag already under way is not ended here.
     */
    public void exitEditMode() {
        this.editMode = false;

        if (editModeListener != null) {
            editModeListener.onEditModeChanged(false);
        }
    }

    public boolean isEditModeEnabled() {
        return editModeEnabled;
    }

    public void setEditModeEnabled(boolean enabled) {
        this.editModeEnabled = enabled;
    }

    public void setOnEditModeChangeListener(EditModeListener l) {
        this.editModeListener = l;
    }

    public boolean isEditModeActive() {
        return editMode;
    }

    /**
     * Stores the caller's listener and installs the internal one in its place, so edit mode can
     * veto clicks.
     */
    @Override
    public void setOnItemClickListener(final AdapterView.OnItemClickListener l) {
        this.itemClickListener = l;
        super.setOnItemClickListener(internalClickListener);
    }

    public boolean isUndoEnabled() {
        return undoEnabled;
    }

    /**
     * Turning support on creates an empty history and a new batch, discarding any earlier history.
     * Turning it off drops the history but keeps pendingMoves, which is only recorded into while
     * undo is on.
     */
    public void setUndoSupportEnabled(boolean enabled) {
    	
        if (undoEnabled != enabled) {
            if (enabled) {
                undoStack = new Stack<MoveBatch>();
                pendingMoves = new MoveBatch();
            } else {
                undoStack = null;
            }
        }
        this.undoEnabled = enabled;
    }

    /**
     * Undoes the most recent gesture by replaying its moves backwards. Does nothing when support
     * is off or the history is empty.
     */
    public void undoLast() {
        if (!undoEnabled) {
        } else if (undoStack == null || undoStack.isEmpty()) {
        } else {
            MoveBatch lastMove = undoStack.pop();
            replayMoves(lastMove);
        }
    }

    /**
     * Pops batches newest first, so each replay starts from the order that later gestures left.
     * The grid ends in its order from before the oldest recorded gesture.
     */
    public void undoAll() {
        if (!undoEnabled) {
        } else if (undoStack == null || undoStack.isEmpty()) {
        } else {
            while (!undoStack.isEmpty()) {
                MoveBatch lastMove = undoStack.pop();
                replayMoves(lastMove);
            }
        }
    }

    public boolean canUndo() {
        return undoEnabled && undoStack != null && !undoStack.isEmpty();
    }

    /**
     * Needs undo support on, because undoStack is null otherwise.
     */
    public void clearUndo() {
        undoStack.clear();
    }

    /**
     * Called just before and just after a cell is drawn into the snapshot, so a listener can
     * change the cell for the capture and restore it afterwards.
     */
    public interface BitmapListener {
        void onPreBitmapCreate(View view, int position, long itemId);
        void onPostBitmapCreate(View view, int position, long itemId);
    }

    /**
     * Told when a drag that has a snapshot ends, by release or by cancel.
     */
    public interface DropListener {
        void onDrop();
    }

    public void setOnSelectedItemBitmapCreationListener(BitmapListener l) {
        bitmapListener = l;
    }

    /**
     * Moves of one gesture as (from, to) position pairs, in the order they were applied.
     */
    private static class MoveBatch {

        private List<Pair<Integer, Integer>> moves;

        MoveBatch() {
            this.moves = new Stack<Pair<Integer, Integer>>();

        }

        public boolean hasMoves() {
            return !moves.isEmpty();
        }

        public void addMove(final int from, final int to) {
            moves.add(new Pair<Integer, Integer>(from, to));
        }

        /**
         * Reverses the stored list itself rather than a copy, so a second call returns the list to
         * its original order.
         */
        public List<Pair<Integer, Integer>> getMovesReversed() {
            Collections.reverse(moves);
            return moves;
        }
    }

    public ShelfGridView(final Context context) {
        super(context);
        init(context);
    }

    public ShelfGridView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShelfGridView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Runs from every constructor. The internal scroll listener goes straight to the base class,
     * bypassing this class's override. For example, a density of 2.0 gives a scroll step of
     * (int)(16 + 0.5) = 16 px.
     */
    public void init(final Context context) {
        super.setOnScrollListener(internalScrollListener);
        scrollStepPx = (int) ((context.getResources().getDisplayMetrics().density * 8) + 0.5f);
        edgeInset = getResources().getDimensionPixelSize(R.dimen.drag_zone_edge_inset);
        bookTag = getContext().getString(R.string.shelf_book_tag_str);
        groupTag = getContext().getString(R.string.shelf_group_tag_str);
    }

    /**
     * Tells dragListener before the adapter changes, so the listener sees the positions as they
     * were.
     */
    private void moveItem(final int from, final int to) {
        if (dragListener != null) {
            dragListener.onItemMoved(from, to);
        }
        getAdapterInterface().moveItem(from, to);
    }

    private void removeItemAt(int to) {
        getAdapterInterface().removeItemAt(to);
    }

    /**
     * Undoes a batch by moving each step from its destination back to its origin, last step first.
     * For example, the batch [(2,5), (5,7)] replays as 7 to 5 and then 5 to 2, putting the item
     * back at 2.
     */
    private void replayMoves(final MoveBatch lastMove) {
        for (final Pair<Integer, Integer> moveStep : lastMove.getMovesReversed()) {
            moveItem(moveStep.second, moveStep.first);
        }
    }

    /**
     * The column count comes from the adapter, not from the GridView, so both must agree for the
     * grid math in getGridCoordinates and animateMoveWithListener.
     */
    private int getColumnCount() {
        return getAdapterInterface().getColumnCount();
    }

    /**
     * The adapter must implement DragAdapter; the cast throws ClassCastException otherwise.
     */
    private DragAdapter getAdapterInterface() {
        return (DragAdapter) getAdapter();
    }

    /**
     * Sizes the snapshot to the cell but centres it on the down point rather than placing it over
     * the cell. For example, a 200 x 300 cell pressed at (350, 400) gives the rectangle (250, 250,
     * 450, 550). The fixed dragOrigin and the moving dragBounds both start from this rectangle.
     */
    private BitmapDrawable createDragDrawable(final View itemView) {
        final int w = itemView.getWidth();
        final int h = itemView.getHeight();
        final int top = itemView.getTop();
        final int left = itemView.getLeft();
        final Bitmap b = captureView(itemView);
        
        
        final BitmapDrawable bd = new BitmapDrawable(getResources(), b);
        int newStartX;
        int newStopX;
        int newStartY;
        int newStopY;
        newStartX = downX - (w / 2);
        newStopX = newStartX + w;
        newStartY = downY - (h / 2);
        newStopY = newStartY + h;
        dragOrigin = new Rect(newStartX, newStartY, newStopX, newStopY);

        dragBounds = new Rect(dragOrigin);
        bd.setBounds(dragBounds);
        return bd;
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size. The view must already be
     * laid out, because Bitmap.createBitmap throws for a zero width or height.
     */
    private Bitmap captureView(View itemView) {
        final Bitmap drawingCache = Bitmap.createBitmap(itemView.getWidth(), itemView.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(drawingCache);
        itemView.draw(canvas);
        return drawingCache;
    }

    /**
     * Scans positions from the first visible one up to, but not including, the last visible one.
     * It skips the dragged item's own position and anything the adapter marks as not shiftable.
     */
    private void collectShiftIds(final long draggedItemId) {
        shiftableItemIds.clear();
        final int desiredPos = getPositionForId(draggedItemId);
        final int first = getFirstVisiblePosition();
        final int last = getLastVisiblePosition();
        for (int pos = first; pos < last; pos++) {
            if (desiredPos != pos && getAdapterInterface().isShiftable(pos)) {
                final long itemId = getItemIdAt(pos);
                shiftableItemIds.add(itemId);
            }
        }
    }

    /**
     * Only visible items can be found; an id with no on-screen cell gives INVALID_POSITION.
     */
    public int getPositionForId(final long itemId) {
        final View v = getViewForId(itemId);
        if (v == null) {
            return INVALID_POSITION;
        } else {
            return getPositionForView(v);
        }
    }

    /**
     * Returns the child after the item's cell, or null when there is none, since getChildAt
     * returns null for an index out of range.
     */
    public View getNextViewForId(final long itemId) {
        final int position = getPositionForId(itemId);
        final int next = position - getFirstVisiblePosition() + 1;
        return getChildAt(next);
    }

    /**
     * Returns null when the item sits in the first child or is not visible.
     */
    public View getPreviousViewForId(final long itemId) {
        final int position = getPositionForId(itemId);
        final int last = position - getFirstVisiblePosition() - 1;
        return last < 0 ? null : getChildAt(last);
    }

    /**
     * Maps each child index to its adapter position and compares ids. Positions at or beyond the
     * shelf count are skipped, so cells past the shelf items never match an id. The adapter must
     * be a ShelfAdapter.
     */
    public View getViewForId(final long itemId) {
        final int firstVisiblePosition = getFirstVisiblePosition();
        final ListAdapter adapter = getAdapter();
        for (int i = 0; i < getChildCount(); i++) {
            final View v = getChildAt(i);
            final int position = firstVisiblePosition + i;
            if (position < 0 || position >= ((ShelfAdapter) adapter).getShelfCount()) {
                continue;
            }
            final long id = adapter.getItemId(position);
            if (id == itemId) {
                return v;
            }
        }
        return null;
    }

    /**
     * Picks the part of a cell used to locate it: the compressed image layout for a book cell, the
     * mask image for a group cell, and null for any other tag. A non-null view must carry a tag,
     * since toString is called on it.
     */
    public View getLocationView(View view) {
        View locationView = null;
        if (view != null) {
            String tag = view.getTag().toString();
            Logger.error("shelfDrag", "viewTag-----------------:" + tag);
            if (!StringUtils.isEmpty(tag)) {
                if (tag.equals(bookTag)) {
                    locationView = view.findViewById(R.id.compress_image_layout);
                } else if (tag.equals(groupTag)) {
                    locationView = view.findViewById(R.id.mask_image);
                }
            }
        }
        return locationView;
    }

    /**
     * Lets the base class handle the event first. If the drag layer has taken over a drag, the
     * scroll state is forced to idle and the drag layer may intercept again. A release always
     * hides the cell overlays; 8 is View.GONE.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        final boolean value = super.onTouchEvent(ev);
        if (getContainerFragment().getDragLayer().isDragging2()) {
            Logger.infoAuto("启用拦截");
            scrollState = 0;
            getContainerFragment().getDragLayer().requestDisallowInterceptTouchEvent(false);
        }

        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
                setItemOverlayVisibility(8);
                break;
        }
        return value;
    }

    /**
     * Receives the gesture from the host and runs the drag. Events arrive in the parent's
     * coordinates, and adding -getTop() converts y into this view's coordinates. Down records the
     * anchor, moves drag the snapshot and pick targets, up settles and finishes the drop, and
     * lifting the tracked pointer settles early.
     */
    public void handleTouch(final MotionEvent ev) {
        final int currentTop = -getTop();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                downX = (int) ev.getX();
                downY = currentTop + (int) ev.getY();
                touchX = (int) ev.getX();
                touchY = currentTop + (int) ev.getY();
                activePointerId = ev.getPointerId(0);
                // In edit mode the children are laid out again before the press is shown. A
                // disabled grid in edit mode skips showing the pressed overlay.
                if (editMode && isEnabled()) {
                    layoutChildren();
                } else if (editMode && !isEnabled()) {
                    break;
                }
                setItemOverlayVisibility(0);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Ignores moves once the drag has been settled, because settling resets the
                // pointer id.
                if (activePointerId == INVALID_POSITION) {
                    break;
                }
                int pointerIndex = ev.findPointerIndex(activePointerId);
                if (pointerIndex >= 0 && pointerIndex < ev.getPointerCount()) {
                    // On moves, y also has the bookshelf layout margin subtracted. An invalid
                    // pointer index keeps the previous touch point.
                    touchY = currentTop + (int) ev.getY(pointerIndex) - (int) getContext().getResources().getDimension(R.dimen.bookshelf_layout_margin);
                    touchX = (int) ev.getX(pointerIndex);
                }
                int deltaY = touchY - downY;
                int deltaX = touchX - downX;
                if (dragging) {
                    if (dragBounds != null) {
                        // The snapshot is placed from the total delta since the anchor plus the
                        // offsets, not step by step, so its position does not depend on how many
                        // move events arrived.
                        dragBounds.offsetTo(deltaX + dragOrigin.left + xOffset, deltaY + dragOrigin.top + yOffset);
                    }
                    if (dragDrawable != null) {
                        dragDrawable.setBounds(dragBounds);
                    }
                    invalidate();
                    velocityTracker.computeCurrentVelocity(1000);
                    // Velocities are in pixels per second after computeCurrentVelocity(1000). A
                    // move counts as slow only when both axes stay under 200: (150, -180) is slow,
                    // (250, 0) is fast. Target search runs only on slow moves while the grid is
                    // idle, so sweeping quickly across cells does not reorder them.
                    boolean dragEnabledForScroll = Math.abs(velocityTracker.getXVelocity()) < 200 && Math.abs(velocityTracker.getYVelocity()) < 200;
                    if (dragEnabledForScroll && scrollState == 0) {
                        Logger.debug("dragSpeed", "慢速拖动");
                        Logger.debug("dragSpeed", "mVelocityTracker.getXVelocity():" + velocityTracker.getXVelocity());
                        Logger.debug("dragSpeed", "mVelocityTracker.getYVelocity():" + velocityTracker.getYVelocity());
                        // Cleared before trying a scroll step, so it ends up true only if this
                        // move actually scrolled.
                        autoScrolling = false;
                        updateAutoScroll();
                        // While merged, leaving the target's cover area cancels the merge. The
                        // target is scaled back, the drag image restored and grown by 20 if it was
                        // shrunk, and all merge state is cleared.
                        if (grouped) {
                            long itemId = findItemIdAt(touchX, touchY);
                            View slideView = getViewForId(itemId);
                            boolean isFinish = false;
                            if (slideView != null && slideView == targetView) {
                                View coverView = slideView.findViewById(R.id.slideCoverLayout);
                                int[] location = DensityUtil.getLocationOnScreen(this);
                                int offsetViewBounds = -location[1];
                                isFinish = DragZoneChecker.isInBounds(touchX, touchY, coverView, offsetViewBounds);
                            }
                            if (!isFinish) {
                                if (moveType == MODE_BOOK) {
                                    shrinkItemScale(targetView, null);
                                    setDragViewScale(true);
                                } else if (moveType == MODE_GROUP) {
                                    Logger.infoAuto("对" + getPositionForView(targetView) + "位置的书籍背景进行缩放");
                                    restoreItemScale(targetView, null);
                                    setDragViewScale(true);
                                }
                                targetPosition = -1;
                                moveType = 0;
                                dropType = 0;
                                grouped = false;
                                // Marks an animation in progress, so the shift that
                                // updateDropTarget may pick next waits 300 ms for the scale-back.
                                animating = true;
                                if (bookScaledSmall) {
                                    bookScaledSmall = false;
                                    animateHoverBounds(-20);
                                }
                            }
                        }
                        updateDropTarget();
                    } else if (wasSlowDragging && scrollState == 0) {
                        Logger.debug("dragSpeed", "快速拖动");
                        if (bookScaledSmall) {
                            Logger.debug("dragSpeed", "放大2222");
                            if (targetView == null) {
                            } else {
                                View coverView = targetView.findViewById(R.id.slideCoverLayout);
                                int[] location = DensityUtil.getLocationOnScreen(this);
                                int offsetViewBounds = -location[1];
                                boolean isFinish = DragZoneChecker.isInBounds(touchX, touchY, coverView, offsetViewBounds);
                                if (isFinish) {
                                    break;
                                }
                            }
                            if (moveType == MODE_BOOK) {
                                shrinkItemScale(targetView, null);
                                setDragViewScale(true);
                            } else if (moveType == MODE_GROUP) {
                                restoreItemScale(targetView, null);
                                setDragViewScale(true);
                            }
                            targetPosition = -1;
                            moveType = 0;
                            dropType = 0;
                            grouped = false;
                            bookScaledSmall = false;
                            animateHoverBounds(-20);
                        }
                    }
                    // Stored for the next move; the fast branch above depends on it.
                    wasSlowDragging = dragEnabledForScroll;
                }
                break;
            }
            // A cancel only reports the drop; it does not settle the drag or reset the merge
            // state.
            case MotionEvent.ACTION_CANCEL:
                if (dragDrawable != null && dropListener != null) {
                    dropListener.onDrop();
                }
            	break;
            case MotionEvent.ACTION_UP: {
                Logger.infoAuto("ACTION_UP");
                setItemOverlayVisibility(8);
                // The final touch point is read straight from the event, without the top and
                // margin conversion used on moves. An invalid pointer keeps the last move
                // position.
                int pointerIndex = ev.findPointerIndex(activePointerId);
                if (pointerIndex >= 0) {
                    try {
                        if (pointerIndex < ev.getPointerCount()) {
                            touchY = (int) ev.getY(pointerIndex);
                            touchX = (int) ev.getX(pointerIndex);
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                // Total movement since the anchor. finishDrag passes it on to
                // moveItemsWithListener after a merge animation.
                int totalDeltaY = touchY - downY;
                int totalDeltaX = touchX - downX;
                if (dragDrawable != null && dropListener != null) {
                    dropListener.onDrop();
                }
                canScaleDown = true;
                bookScaledSmall = false;

                // Order matters: settleDrag and finishDrag both read dropType, moveType and the
                // positions, which are only reset after these calls.
                settleDrag();
                finishDrag(totalDeltaX, totalDeltaY);
                sourcePosition = -1;
                targetPosition = -1;
                moveType = 0;
                dropType = 0;
                // Commits the gesture's moves as one undo step, but only when there were any.
                if (undoEnabled && pendingMoves != null) {
                    if (pendingMoves.hasMoves()) {
                        undoStack.push(pendingMoves);
                        pendingMoves = new MoveBatch();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                break;
            }
            // Extracts the index of the lifted pointer from the action bits. The drag settles only
            // when that pointer is the one being tracked.
            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    settleDrag();
                }
                break;
            }
        }
    }

    /**
     * A value of 0 shows the overlay of only the cell under the down point, found through
     * findViewAtPoint. Any other value is applied to every cell, with the last child treated as
     * the add cell, whose add drawable is switched instead of an overlay.
     */
    public void setItemOverlayVisibility(int visibility) {
        if (visibility == 0) {
            View hoverView = findViewAtPoint(downX, downY);
            if (hoverView != null) {
                View addDrawableV = hoverView.findViewById(R.id.liv_shelf_add);
                // An add view that is invisible gets its drawable switched off, even when showing.
                if (addDrawableV != null && addDrawableV.getVisibility() == View.INVISIBLE) {
                    if (addDrawableV instanceof LayerImageView) {
                        ((LayerImageView) addDrawableV).setBookShelfAddViewDrawable(false);
                    }
                } else {
                    if (addDrawableV != null && addDrawableV instanceof LayerImageView) {
                        ((LayerImageView) addDrawableV).setBookShelfAddViewDrawable(visibility == 0);
                    }
                }
                final View overlay = hoverView.findViewById(R.id.overlay);
                if (overlay != null) {
                    overlay.setVisibility(visibility);
                }
            }
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            final View itemView = getChildAt(i);
            if (itemView == null) {
                continue;
            }
            if (i == getChildCount() - 1) {
                View addDrawableV = itemView.findViewById(R.id.liv_shelf_add);
                if (addDrawableV != null && addDrawableV instanceof LayerImageView) {
                    ((LayerImageView) addDrawableV).setBookShelfAddViewDrawable(visibility == 0);
                }
            } else {
                final View overlay = itemView.findViewById(R.id.overlay);
                if (overlay != null) {
                    overlay.setVisibility(visibility);
                }
            }
        }
    }

    /**
     * Turns a point into an adapter position in the first visible row. A point on a cell keeps
     * only its column, position % 3. A point off the cells picks a column from thirds of the given
     * width: width 1080 and x 500 give column 1, as does pointToPosition 7. The first visible
     * position is then added. With a single shelf item, any x past the first third gives column 1.
     */
    public int getDropPosition(int x, int y, int width) {
        int localPosition = this.pointToPosition(x, y);

        ShelfAdapter shelfAdapter = (ShelfAdapter) this.getAdapter();
        if (localPosition < 0) {
            if (shelfAdapter.getShelfCount() == 1) {
                if (x < (width / 3)) {
                    localPosition = 0;
                } else {
                    localPosition = 1;
                }
            } else if (shelfAdapter.getShelfCount() == 2) {
                if (x < (width / 3)) {
                    localPosition = 0;
                } else if (x < (width * 2 / 3)) {
                    localPosition = 1;
                } else {
                    localPosition = 2;
                }
            } else {
                if (x < (width / 3)) {
                    localPosition = 0;
                } else if (x < (width * 2 / 3)) {
                    localPosition = 1;
                } else {
                    localPosition = 2;
                }
            }
        } else {
            localPosition = localPosition % 3;
        }
        localPosition = localPosition + this.getFirstVisiblePosition();
        return localPosition;
    }

    /**
     * Starts a drag at an adapter position without the checks in enterEditModeAt. Edit mode is
     * forced on, the anchor's y is converted by -getTop(), and the cell is hidden only from API
     * 11. Unlike beginDragAt, it does not swap backgrounds, block parent interception or hand the
     * bitmap to dragListener. It returns early when the position has no cover view.
     */
    public void startDrag(MotionEvent motionEvent, int dragPosition) {
        Logger.infoAuto("getLastVisiblePosition" + dragPosition + "getchildcount " + getChildCount());

        downX = (int) motionEvent.getX();
        downY = (int) motionEvent.getY() - getTop();
        activePointerId = motionEvent.getPointerId(0);

        Logger.infoAuto("mIsEditMode" + editMode);
        editMode = true;
        if (editMode) {
            Logger.infoAuto("编辑模式中");
            layoutChildren();
            yOffset = 0;
            xOffset = 0;
            int item = dragPosition - getFirstVisiblePosition();
            View itemContentAt = getItemContentAt(item);
            if (itemContentAt == null) {
                return;
            }
            dragItemId = getAdapter().getItemId(dragPosition);
            if (getViewForId(dragItemId) == null) {
                Logger.infoAuto("获取不到对应id的view");
            } else {
                Logger.infoAuto("获取到对应id的view");
            }
            if (bitmapListener != null) {
                bitmapListener.onPreBitmapCreate(itemContentAt, dragPosition, dragItemId);
            }
            dragDrawable = createDragDrawable(itemContentAt);
            if (bitmapListener != null) {
                bitmapListener.onPostBitmapCreate(itemContentAt, dragPosition, dragItemId);
            }
            if (isHoneycomb()) {
                getChildAt(item).setVisibility(View.INVISIBLE);
            }
            dragging = true;
            SlidingMenuState.canScroll = false;
            collectShiftIds(dragItemId);
        }
    }

    // Picks the shiftable item farthest from the dragged one that the drag centre has passed
    private void updateScrollDropTarget() {
        float maxDeltaY = 0.0F;
        final int deltaY = touchY - downY;
        final int deltaX = touchX - downX;
        // The drag centre uses the same formula as the snapshot placement in handleTouch: origin
        // centre plus offsets plus the delta since the anchor.
        final int centerY = dragOrigin.centerY() + yOffset + deltaY;
        final int centerX = dragOrigin.centerX() + xOffset + deltaX;
        previousMobileView = mobileView;
        mobileView = getViewForId(dragItemId);
        View candidateView = null;
        // The dragged item's cell has scrolled out of view: the editor is asked to refresh, the
        // previous cell is shown again and the drag is settled.
        if (mobileView == null) {
            Logger.debug("mMobileView", "mobileViewId:" + mobileView);
            if (shelfEditor != null) {
                shelfEditor.onRefresh();
            }
            if (previousMobileView != null) {
                previousMobileView.setVisibility(View.VISIBLE);
            }
            settleDrag();
        } else {
            final Point dragPoint = getGridCoordinates(mobileView);
            float maxDeltaX = 0.0F;
            for (Long itemId : shiftableItemIds) {
                final View view = getViewForId(itemId.longValue());
                if (view == null) {
                    continue;
                }
                final Point viewPoint = getGridCoordinates(view);
                // A diagonal neighbour counts as passed once the centre is beyond both of its near
                // edges. A straight neighbour needs the centre edgeInset past its near edge; for
                // the cell directly below, the centre's y must exceed that cell's top plus
                // edgeInset.
                if (isTopRightOf(viewPoint, dragPoint) && centerY < view.getBottom() && centerX > view.getLeft()
                        || isTopLeftOf(viewPoint, dragPoint) && centerY < view.getBottom() && centerX < view.getRight()
                        || isBottomRightOf(viewPoint, dragPoint) && centerY > view.getTop() && centerX > view.getLeft()
                        || isBottomLeftOf(viewPoint, dragPoint) && centerY > view.getTop() && centerX < view.getRight()
                        || isAbove(viewPoint, dragPoint) && centerY < view.getBottom() - edgeInset
                        || isBelow(viewPoint, dragPoint) && centerY > view.getTop() + edgeInset
                        || isRightOf(viewPoint, dragPoint) && centerX > view.getLeft() + edgeInset
                        || isLeftOf(viewPoint, dragPoint) && centerX < view.getRight() - edgeInset) {
                    float distanceX = Math.abs(ViewPositionHelper.getX(view) - ViewPositionHelper.getX(mobileView));
                    float distanceY = Math.abs(ViewPositionHelper.getY(view) - ViewPositionHelper.getY(mobileView));
                    // A candidate is kept only when it is at least as far in both x and y as the
                    // best so far, which favours the cell farthest along the drag.
                    if (distanceX >= maxDeltaX && distanceY >= maxDeltaY) {
                        candidateView = view;
                        maxDeltaX = distanceX;
                        maxDeltaY = distanceY;
                    }
                }
            }
            if (candidateView != null && mobileView != null) {
                moveType = MODE_OTHER;
                sourcePosition = getPositionForView(mobileView);
                targetPosition = getPositionForView(candidateView);
                // The candidate becomes a reorder: the dragged item moves to the candidate's
                // position and the cells in between shift.
                moveItemsAnimated(deltaX, deltaY, targetPosition, sourcePosition);
            } else {
                Logger.debug("block", "targetView:" + candidateView + "\nmMobileView:" + mobileView);
            }
        }
    }

    /**
     * Tests only the shiftable ids. Each cell's visible screen rectangle is moved up by this
     * view's screen top, so the point must be in this view's coordinates. Returns INVALID_POSITION
     * when nothing is hit.
     */
    private long findItemIdAt(final int x, final int y) {
        for (final long itemId : shiftableItemIds) {
            final View v = getViewForId(itemId);
            if (v == null) {
                continue;
            }
            final Rect rect = new Rect();
            v.getGlobalVisibleRect(rect);
            int[] location = DensityUtil.getLocationOnScreen(this);
            rect.offset(0, -location[1]);
            if (rect.contains(x, y)) {
                return itemId;
            }
        }
        return INVALID_POSITION;
    }

    /**
     * Returns the cover view, or the add container in the last child, whose adjusted rectangle
     * contains the point, and null when none does. Screen rectangles are shifted by the status bar
     * height from API 19, by this view's screen top and by the shelf layout margin. The local
     * shelf margin is added while the container fragment is editing.
     */
    private View findViewAtPoint(final int x, final int y) {
        for (int i = 0; i < getChildCount(); i++) {
            final View itemView = getChildAt(i);
            if (itemView == null) {
                continue;
            }
            View overlay;
            if (i == getChildCount() - 1) {
                overlay = itemView.findViewById(R.id.addCenterContainer);
            } else {
                overlay = itemView.findViewById(R.id.slideCoverLayout);
            }
            if (overlay == null) {
                continue;
            }
            final Rect rect = new Rect();
            overlay.getGlobalVisibleRect(rect);
            int statusBarNum = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                statusBarNum = DensityUtil.getStatusBarHeight(getContext());
            }
            if (containerFragment != null && containerFragment.isEditing()) {
                rect.offset(0, (statusBarNum +
                        (-DensityUtil.getLocationOnScreen(this)[1] + (int) getContext().getResources().getDimension(R.dimen.bookshelf_layout_margin)) +
                        (int) getContext().getResources().getDimension(R.dimen.local_bookshelf_margin)));
            } else {
                rect.offset(0, (statusBarNum + (-DensityUtil.getLocationOnScreen(this)[1] + (int) getContext().getResources().getDimension(R.dimen.bookshelf_layout_margin))));
            }
            if (rect.contains(x, y)) {
                return overlay;
            }
        }
        return null;
    }

    // Zone 1 of DragZoneChecker.isInZone is the area that groups the dragged item with the target
    private void updateDropTarget() {
        final int deltaY = touchY - downY;
        final int deltaX = touchX - downX;
        final int aroundY = touchY;
        final int aroundX = touchX;
        previousMobileView = mobileView;
        mobileView = getViewForId(dragItemId);
        // The dragged cell is no longer visible: the drag is settled, the editor refreshed and the
        // previous cell shown again.
        if (mobileView == null) {
            Logger.debug("mMobileView", "mobileViewId:" + previousMobileView);
            settleDrag();
            if (shelfEditor != null) {
                shelfEditor.onRefresh();
            }
            if (previousMobileView != null) {
                previousMobileView.setVisibility(View.VISIBLE);
            }
            settleDrag();
            return;
        } else {
            final Point dragPoint = getGridCoordinates(mobileView);
            final long itemId = findItemIdAt(aroundX, aroundY);
            View targetV = getViewForId(itemId);
            if (targetV != null) {
                final Point mobilePoint = getGridCoordinates(targetV);
                if (isTopRightOf(mobilePoint, dragPoint)) {
                    if (DragZoneChecker.isInZone(aroundX, aroundY, targetV, 4)) {
                        Logger.error("shelfDrag", " 右上不移动aaaaaaaaaaaaaaaaaaaaaaaaaaaa" + getPositionForId(itemId));
                        endGrouping(targetV);
                        // Some shift cases aim at a neighbouring cell instead of the item hit.
                        // With three columns and the item above and to the right, the drag stays
                        // when the dragged item comes right after it or the item is in the last
                        // column. Otherwise the cell after the item becomes the target: dragging
                        // from 6 over the item at 4 gives 6 - 4 = 2 and 4 % 3 = 1, so the cell at
                        // 5 is targeted.
                        if (getPositionForId(dragItemId) - getPositionForId(itemId) == 1) {
                            dropType = TYPE_GROUP;
                        } else if (getPositionForId(itemId) % 3 == 2) {
                            dropType = TYPE_GROUP;
                        } else {
                            dropType = TYPE_BOOK;
                            targetV = getNextViewForId(itemId);
                        }
                        targetView = targetV;
                    } else if (DragZoneChecker.isInZone(aroundX, aroundY, targetV, 2)) {
                        Logger.error("shelfDrag", " 右上移动aaaaaaaaaaaaaaaaaaaaaaaaaaaa");
                        targetView = targetV;
                        dropType = TYPE_BOOK;
                        endGrouping(targetV);
                    } else if (DragZoneChecker.isInZone(aroundX, aroundY, targetV, 1)) {
                        Logger.error("shelfDrag", " 右上分组aaaaaaaaaaaaaaaaaaaaaaaaaaaa");
                        targetView = targetV;
                        dropType = TYPE_OTHER;
                        startGroupingAnimation(targetV);
                    } else if (DragZoneChecker.isInZone(aroundX, aroundY, targetV, 3)) {
                        Logger.error("shelfDrag", "右上分组后不在指定区域aaaaaaaaaaaaaaaaaaaaaaaaaaaa");
                        targetView = targetV;
                        dropType = TYPE_GROUP;
                        endGrouping(targetV);
                    } else if (DragZoneChecker.isInZone(aroundX, aroundY, targetV, 5)) {
                        Logger.error("shelfDrag", "右上分组前不在指定区域aaaaaaaaaaaaaaaaaaaaaaaaaaaa");
                        targetView = targetV;
                        dropType = TYPE_GROUP;
                        endGrouping(targetV);
                    } else {
                        targetV = null;
                    }
                } else if (isTopLeftOf(mobilePoint, dragPoint)) {
                    if (DragZoneChecker.isInZone(aroundX, aroundY, targetV, 2)) {
                        Logger.error("shelfDrag", "左上不移动bbbbbbbbbbbbbbbbbbbbbb");
                        targetView = targetV;
                        dropType = TYPE_BOOK;
                        endGrouping(targetV);
                    } else if (DragZoneChecker.isInZone(aroundX, aroundY, targetV, 4)) {
                        Logger.error("shelfDrag", "左上移动bbbbbbbbbbbbbbbbbbbbbb");
                        endGrouping(targetV);
                        targetV = getNextViewForId(itemId);
                        targetView = targetV;
                        dropType = TYPE_BOOK;
                    } else if (DragZoneChecker.isInZone(aroundX, aroundY, targetV, 1)) {
                        Logger.error("shelfDrag", "左上分组bbbbbbbbbbbbbbbbbbbbbb");
                        targetView = targetV;
                        dropType = TYPE_OTHER;
                        startGroupingAnimation(targetV);
                    } else if (DragZoneChecker.isInZone(aroundX, aroundY, targetV, 3)) {
                        Logger.error("shelfDrag", "左上分组后不在指定区域bbbbbbbbbbbbbbbbbbbbbb");
                        targetView = targetV;
                        dropType = TYPE_GROUP;
                        endGrouping(targetV);
                    } else if (DragZoneChecker.isInZone(aroundX, aroundY, targetV, 5)) {
                        Logger.error("shelfDrag", "左上分组前不在指定区域bbbbbbbbbbbbbbbbbbbbbb");
                        targetView = targetV;
                        dropType = TYPE_GROUP;
                        endGrouping(targetV);
                    } else {
                        targetV = null;
                    }
                } else if (isBottomRightOf(mobilePoint, dragPoint)) {
                    if (DragZoneChecker.isInZone(aroundX, aroundY, targetV, 4)) {
                        Logger.error("shelfDrag", " 右下不移动ccccccccccccccccccccc");
                        targetView = targetV;
                        dropType = TYPE_BOOK;
                        endGrouping(targetV);
                    } else if (DragZoneChecker.isInZone(aroundX, aroundY, targetV, 2)) {
                        Logger.error("shelfDrag", " 右下移动ccccccccccccccccccccc");
                        endGrouping(targetV);
                        targetV = getPreviousViewForId(itemId);
                        targetView = targetV;
                        dropType = TYPE_BOOK;
                    } else if (DragZoneChecker.isInZone(aroundX, aroundY, targetV, 1)) {
                        Logger.error("shelfDrag", " 右下分组ccccccccccccccccccccc");
                        targetView = targetV;
                        dropType = TYPE_OTHER;
                        startGroupingAnimation(targetV);
                    } else if (DragZoneChecker.isInZone(aroundX, aroundY, targetV, 3)) {
                        Logger.error("shelfDrag", "右下分组前不在指定区域ccccccccccccccccccccc");
                        targetView = targetV;
                        dropType = TYPE_GROUP;
                        endGrouping(targetV);
                    } else if (DragZoneChecker.isInZone(aroundX, aroundY, targetV, 5)) {
                        Logger.error("shelfDrag", "右下分组后不在指定区域ccccccccccccccccccccc");
                        targetView = targetV;
                        dropType = TYPE_GROUP;
                        endGrouping(targetV);
                    } else {
                        targetV = null;
                    }
                } else if (isBottomLeftOf(mobilePoint, dragPoint)) {
                    if (DragZoneChecker.isInZone(aroundX, aroundY, targetV, 2)) {
                        Logger.error("shelfDrag", "左下不移动ddddddddddddddddddddddd");
                        endGrouping(targetV);
                        // Mirror of the above-right case for an item below and to the left. The
                        // drag stays when the item comes right after the dragged one or is in the
                        // first column; otherwise the cell before the item is targeted.
                        if (getPositionForId(itemId) - getPositionForId(dragItemId) == 1) {
                            dropType = TYPE_GROUP;
                        } else if (getPositionForId(itemId) % 3 == 0) {
                            dropType = TYPE_GROUP;
                        } else {
                            dropType = TYPE_BOOK;
                            targetV = getPreviousViewForId(itemId);
                        }
                        targetView = targetV;
                    } else if (DragZoneChecker.isInZone(aroundX, aroundY, targetV, 4)) {
                        Logger.error("shelfDrag", "左下移动ddddddddddddddddddddddd");
                        targetView = targetV;
                        dropType = TYPE_BOOK;
                        endGrouping(targetV);
                    } else if (DragZoneChecker.isInZone(aroundX, aroundY, targetV, 1)) {
                        Logger.error("shelfDrag", "左下分组ddddddddddddddddddddddd");
                        targetView = targetV;
                        dropType = TYPE_OTHER;
                        startGroupingAnimation(targetV);
                    } else if (DragZoneChecker.isInZone(aroundX, aroundY, targetV, 3)) {
                        Logger.error("shelfDrag", "左下分组前不在指定区域ddddddddddddddddddddddd");
                        targetView = targetV;
                        dropType = TYPE_GROUP;
                        endGrouping(targetV);
                    } else if (DragZoneChecker.isInZone(aroundX, aroundY, targetV, 5)) {
                        Logger.error("shelfDrag", "左下分组后不在指定区域ddddddddddddddddddddddd");
                        targetView = targetV;
                        dropType = TYPE_GROUP;
                        endGrouping(targetV);
                    } else {
                        targetV = null;
                    }
                } else if (isLeftOf(mobilePoint, dragPoint)) {
                    if (DragZoneChecker.isInZone(aroundX, aroundY, targetV, 4)) {
                        Logger.error("shelfDrag", "左不移动eeeeeeeeeeeeeeeeee");
                        targetView = targetV;
                        dropType = TYPE_GROUP;
                        endGrouping(targetV);
                    } else if (DragZoneChecker.isInZone(aroundX, aroundY, targetV, 2)) {
                        Logger.error("shelfDrag", "左移动eeeeeeeeeeeeeeeeee");
                        targetView = targetV;
                        dropType = TYPE_BOOK;
                        endGrouping(targetV);
                    } else if (DragZoneChecker.isInZone(aroundX, aroundY, targetV, 1)) {
                        Logger.error("shelfDrag", "左分组eeeeeeeeeeeeeeeeee");
                        targetView = targetV;
                        dropType = TYPE_OTHER;
                        startGroupingAnimation(targetV);
                    } else if (DragZoneChecker.isInZone(aroundX, aroundY, targetV, 5)) {
                        Logger.error("shelfDrag", "左不移动eeeeeeeeeeeeeeeeee");
                        targetView = targetV;
                        dropType = TYPE_GROUP;
                        endGrouping(targetV);
                    } else {
                        targetV = null;
                    }
                } else if (isRightOf(mobilePoint, dragPoint)) {
                    if (DragZoneChecker.isInZone(aroundX, aroundY, targetV, 2)) {
                        Logger.error("shelfDrag", "右不移动ffffffffffffffffff");
                        targetView = targetV;
                        dropType = TYPE_GROUP;
                        endGrouping(targetV);
                    } else if (DragZoneChecker.isInZone(aroundX, aroundY, targetV, 4)) {
                        Logger.error("shelfDrag", "右移动ffffffffffffffffff");
                        targetView = targetV;
                        dropType = TYPE_BOOK;
                        endGrouping(targetV);
                    } else if (DragZoneChecker.isInZone(aroundX, aroundY, targetV, 1)) {
                        Logger.error("shelfDrag", "右分组ffffffffffffffffff");
                        targetView = targetV;
                        dropType = TYPE_OTHER;
                        startGroupingAnimation(targetV);
                    } else {
                        targetV = null;
                    }
                } else if (isAbove(mobilePoint, dragPoint)) {
                    if (DragZoneChecker.isInZone(aroundX, aroundY, targetV, 4)) {
                        Logger.error("shelfDrag", "上不移动gggggggggggggg");
                        endGrouping(targetV);
                        // For the item straight above, the last of three columns stays and any
                        // other column targets the next cell.
                        if (getPositionForId(itemId) % 3 == 2) {
                            dropType = TYPE_GROUP;
                        } else {
                            dropType = TYPE_BOOK;
                            targetV = getNextViewForId(itemId);
                        }
                        targetView = targetV;
                    } else if (DragZoneChecker.isInZone(aroundX, aroundY, targetV, 2)) {
                        Logger.error("shelfDrag", "上移动gggggggggggggg");
                        targetView = targetV;
                        dropType = TYPE_BOOK;
                        endGrouping(targetV);
                    } else if (DragZoneChecker.isInZone(aroundX, aroundY, targetV, 1)) {
                        Logger.error("shelfDrag", "上分组gggggggggggggg");
                        targetView = targetV;
                        dropType = TYPE_OTHER;
                        startGroupingAnimation(targetV);
                    } else if (DragZoneChecker.isInZone(aroundX, aroundY, targetV, 3)) {
                        Logger.error("shelfDrag", "上分组后不在指定区域gggggggggggggg");
                        targetView = targetV;
                        dropType = TYPE_GROUP;
                        endGrouping(targetV);
                    } else if (DragZoneChecker.isInZone(aroundX, aroundY, targetV, 5)) {
                        Logger.error("shelfDrag", "上分组前不在指定区域gggggggggggggg");
                        targetView = targetV;
                        dropType = TYPE_GROUP;
                        endGrouping(targetV);
                    } else {
                        targetV = null;
                    }
                } else if (isBelow(mobilePoint, dragPoint)) {
                    if (DragZoneChecker.isInZone(aroundX, aroundY, targetV, 2)) {
                        Logger.error("shelfDrag", "下不移动hhhhhhhhhhhhhhhhhhhhh");
                        endGrouping(targetV);
                        // For the item straight below, the first of three columns stays and any
                        // other column targets the previous cell.
                        if (getPositionForId(itemId) % 3 == 0) {
                            dropType = TYPE_GROUP;
                        } else {
                            dropType = TYPE_BOOK;
                            targetV = getPreviousViewForId(itemId);
                        }
                        targetView = targetV;
                    } else if (DragZoneChecker.isInZone(aroundX, aroundY, targetV, 4)) {
                        Logger.error("shelfDrag", "下移动hhhhhhhhhhhhhhhhhhhhh");
                        targetView = targetV;
                        dropType = TYPE_BOOK;
                        endGrouping(targetV);
                    } else if (DragZoneChecker.isInZone(aroundX, aroundY, targetV, 1)) {
                        Logger.error("shelfDrag", "下分组hhhhhhhhhhhhhhhhhhhhh");
                        targetView = targetV;
                        dropType = TYPE_OTHER;
                        startGroupingAnimation(targetV);
                    } else if (DragZoneChecker.isInZone(aroundX, aroundY, targetV, 3)) {
                        Logger.error("shelfDrag", "下分组前不在指定区域hhhhhhhhhhhhhhhhhhhhh");
                        targetView = targetV;
                        dropType = TYPE_GROUP;
                        endGrouping(targetV);
                    } else if (DragZoneChecker.isInZone(aroundX, aroundY, targetV, 5)) {
                        Logger.error("shelfDrag", "下分组后不在指定区域hhhhhhhhhhhhhhhhhhhhh");
                        targetView = targetV;
                        dropType = TYPE_GROUP;
                        endGrouping(targetV);
                    } else {
                        targetV = null;
                    }
                } else {
                    targetV = null;
                }
            }
            // When no item is under the pointer and the pointer is above the grid, a column is
            // chosen from thirds of the screen width. The cell of that column in the first visible
            // row becomes a shift target. With one shelf item, anything past the first third picks
            // column 1.
            if (itemId == -1 && aroundY < 0) {
                int width = DensityUtil.getScreenWidth(getContext());
                ShelfAdapter shelfAdapter = (ShelfAdapter) this.getAdapter();
                int localPosition;
                if (shelfAdapter.getShelfCount() == 1) {
                    if (aroundX < (width / 3)) {
                        localPosition = 0;
                    } else {
                        localPosition = 1;
                    }
                } else if (shelfAdapter.getShelfCount() == 2) {
                    if (aroundX < (width / 3)) {
                        localPosition = 0;
                    } else if (aroundX < (width * 2 / 3)) {
                        localPosition = 1;
                    } else {
                        localPosition = 2;
                    }
                } else {
                    if (aroundX < (width / 3)) {
                        localPosition = 0;
                    } else if (aroundX < (width * 2 / 3)) {
                        localPosition = 1;
                    } else {
                        localPosition = 2;
                    }
                }
                localPosition = localPosition + this.getFirstVisiblePosition();
                targetV = getViewForId(getItemIdAt(localPosition));
                targetView = targetV;
                dropType = TYPE_BOOK;
            }
            // A chosen target fixes both positions and, from the two cells' tags, the move type:
            // book onto book, book onto group, or a dragged group whatever the target.
            if (targetV != null && mobileView != null) {
                sourcePosition = getPositionForView(mobileView);
                targetPosition = getPositionForView(targetV);
                String mobileViewTag = mobileView.getTag().toString();
                String targetViewTag = targetV.getTag().toString();
                if (mobileViewTag.equals(bookTag) && targetViewTag.equals(bookTag)) {
                    moveType = MODE_BOOK;
                } else if (mobileViewTag.equals(bookTag) && targetViewTag.equals(groupTag)) {
                    moveType = MODE_GROUP;
                } else if (mobileViewTag.equals(groupTag)) {
                    moveType = MODE_OTHER;
                }
                Logger.infoAuto("isItemSharked " + grouped + " bookIsScaleSmall " + bookScaledSmall);
                // Pending delayed shifts are dropped first. While a scale-back is running, the
                // shift is posted 300 ms later with this move's deltas; otherwise it runs at once.
                handler.removeCallbacksAndMessages(null);
                if (animating) {
                    Logger.infoAuto("动画正在执行");
                    final View targetFin = targetV;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            shiftForDrop(targetFin, deltaX, deltaY);
                        }
                    }, 300);
                } else {
                    Logger.infoAuto("动画已执行");
                    shiftForDrop(targetV, deltaX, deltaY);
                }
            }
        }
    }

    /**
     * Runs the merge feedback once per merge, guarded by grouped. For a book dropped on a book or
     * a group, the snapshot shrinks by one step unless it already has. The target's content layout
     * then scales to 110% about its centre and holds there through fillAfter, and the drag image
     * zooms out. A dragged group only records its move type.
     */
    private void startGroupingAnimation(View targetViewFin) {
        Logger.error("shelfDrag", "isItemSharked：" + grouped);
        if (grouped) {

        } else {
            Logger.error("shelfDrag", "分组成功----------------------");
            grouped = true;
            String mobileViewTag = mobileView.getTag().toString();
            String targetViewTag = targetViewFin.getTag().toString();
            Logger.debug("shelfDrag", "mobileViewTag: " + mobileViewTag + ", targetViewTag: " + targetViewTag + ", shelf_book_tag_str: "
                    + bookTag);
            if (mobileViewTag.equals(bookTag) && targetViewTag.equals(bookTag)) {
                moveType = MODE_BOOK;
                Logger.error("shelfDrag", "view  展示覆盖动画======================BOOK_TO_BOOK");
                if (canScaleDown) {
                    canScaleDown = false;
                    animateHoverBounds(20);

                    Logger.debug("dragSpeed", "缩小11111");
                }
                RelativeLayout layout = (RelativeLayout) targetViewFin.findViewById(R.id.slideContentLayout);
                final ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.1f, 1, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(300);
                scaleAnimation.setFillAfter(true);
                layout.setAnimation(scaleAnimation);
                targetViewFin.invalidate();
                setDragViewScale(false);
            } else if (mobileViewTag.equals(bookTag) && targetViewTag.equals(groupTag)) {
                moveType = MODE_GROUP;
                Logger.error("shelfDrag", "view  展示覆盖动画======================BOOK_TO_GROUP");

                if (canScaleDown) {
                    Logger.debug("dragSpeed", "缩小222");

                    canScaleDown = false;
                    animateHoverBounds(20);
                }

                RelativeLayout layout = (RelativeLayout) targetViewFin.findViewById(R.id.slideContentLayout);
                final ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.1f, 1, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(300);
                scaleAnimation.setFillAfter(true);
                layout.setAnimation(scaleAnimation);
                targetViewFin.invalidate();
                setDragViewScale(false);
            } else if (mobileViewTag.equals(groupTag)) {
                moveType = MODE_OTHER;
                Logger.error("shelfDrag", "view  展示覆盖动画======================GROUP_TO_OTHER");
            }
        }
    }

    /**
     * Scales the target's content back from 110% to 100% over 300 ms, with animating set for the
     * duration so updateDropTarget delays its shifts.
     */
    private void shrinkItemScale(View targetViewFin, final AnimationListenerAdapter animationListenerAdapter) {
        if (targetViewFin != null) {
            final RelativeLayout layout = (RelativeLayout) targetViewFin.findViewById(R.id.slideContentLayout);
            if (layout != null) {
                layout.clearAnimation();
                final ScaleAnimation scaleAnimation = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(300);
                scaleAnimation.setFillAfter(false);
                scaleAnimation.setAnimationListener(new AnimationListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        super.onAnimationStart(animation);
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        super.onAnimationEnd(animation);
                        animating = false;
                    }
                });
                layout.setAnimation(scaleAnimation);
                targetViewFin.invalidate();
                targetViewFin.clearAnimation();
            }
        }
    }
    /**
     * Same scale-back as shrinkItemScale, used when the target is a group cell.
     */
    private void restoreItemScale(View targetViewFin, final AnimationListenerAdapter animationListenerAdapter) {
        if (targetViewFin != null) {
            RelativeLayout layout = (RelativeLayout) targetViewFin.findViewById(R.id.slideContentLayout);
            if (layout != null) {
                layout.clearAnimation();
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(300);
                scaleAnimation.setFillAfter(false);
                scaleAnimation.setAnimationListener(new AnimationListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        animating = true;
                        super.onAnimationStart(animation);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        super.onAnimationEnd(animation);
                        animating = false;
                    }
                });
                layout.setAnimation(scaleAnimation);
                targetViewFin.invalidate();
                targetViewFin.clearAnimation();
            }
        }
    }

    /**
     * Clears running scale animations on visible content layouts. With clearAll false, the cell
     * under the pointer keeps its animation, so the hovered target keeps its highlight.
     */
    private void clearAnimations(boolean clearAll) {
        for (int i = 0; i < getChildCount(); i++) {
            final View itemView = getChildAt(i);
            if (itemView == null) {
                continue;
            }
            View slideContentLayout = itemView.findViewById(R.id.slideContentLayout);

            if (slideContentLayout != null && slideContentLayout.getVisibility() == View.VISIBLE) {

                if (clearAll) {
                    slideContentLayout.clearAnimation();
                } else {
                    if (itemView != getViewForId(findItemIdAt(touchX, touchY))) {
                        slideContentLayout.clearAnimation();
                    }
                }
            }
        }
    }

    /**
     * Clears every other cell's highlight. If a merge is shown, it also undoes it: the snapshot
     * grows back if it was shrunk, the target scales back and the drag image zooms in. Setting
     * animating makes the next shift wait for the scale-back.
     */
    private void endGrouping(View targetViewFin) {
        clearAnimations(false);
        if (grouped) {
            grouped = false;
            animating = true;
            String mobileViewTag = mobileView.getTag().toString();
            String targetViewTag = targetViewFin.getTag().toString();
            if (mobileViewTag.equals(bookTag) && targetViewTag.equals(bookTag)) {
                moveType = MODE_BOOK;
                if (bookScaledSmall) {
                    bookScaledSmall = false;
                    animateHoverBounds(-20);
                    Logger.debug("dragSpeed", "放大1111");
                }
                shrinkItemScale(targetViewFin, null);
                setDragViewScale(true);
                Logger.error("shelfDrag", "view  去掉覆盖动画======================11111");
            } else if (mobileViewTag.equals(bookTag) && targetViewTag.equals(groupTag)) {
                Logger.infoAuto("对" + getPositionForView(targetViewFin) + "位置的书籍背景进行缩放");
                moveType = MODE_GROUP;
                if (bookScaledSmall) {
                    bookScaledSmall = false;
                    animateHoverBounds(-20);
                    Logger.debug("dragSpeed", "放大33333");
                }

                restoreItemScale(targetViewFin, null);
                setDragViewScale(true);
            } else if (mobileViewTag.equals(groupTag)) {
                moveType = MODE_OTHER;
            }
        }
    }

    /**
     * Drives the drag layer's image rather than dragDrawable. true zooms in when a merge ends and
     * false zooms out when one starts; the call is skipped when there is no drag image.
     */
    private void setDragViewScale(boolean zoomIn) {
        DragImageView dragImageView = getContainerFragment().getDragLayer().getDragView();
        if (dragImageView == null) {
            Logger.infoAuto("dragView == null 无法进行缩放动画");
            return;
        }
        if (zoomIn) {
            dragImageView.zoomIn();
        } else {
            dragImageView.zoomOut();
        }
    }
    /**
     * Shrinks the snapshot for a positive step and grows it back for a negative one, over 100 ms.
     * Returns early below API 11. Screens narrower than 720 px use 60% of the step, so 20 becomes
     * 12.
     */
    @TargetApi(11)
    private void animateHoverBounds(int scale) {
        if (!isHoneycomb() && isPreLollipop()) {
            return;
        }
        boolean narrowScreen = DensityUtil.getScreenWidth(getContext()) < 720;
        final int newScale;
        if (narrowScreen) {
            newScale = (int) (scale * 0.6);
        } else {
            newScale = scale;
        }
        // The evaluator ignores the start rectangle. It insets the end rectangle, dragBounds, by
        // step times fraction horizontally and 1.34 times that vertically. With step 20, full
        // fraction and a top of 100, the top becomes (int)(100 + 26.8) = 126, while left and right
        // each move inward by 20.
        final TypeEvaluator<Rect> rectEvaluator = new TypeEvaluator<Rect>() {
            @Override
            public Rect evaluate(float fraction, Rect startValue, Rect endValue) {
                return interpolate(fraction, startValue, endValue);
            }

            public Rect interpolate(float fraction, Rect from, Rect to) {
                int leftBound = lerpLeft(from.left, to.left, fraction);
                int rightBound = lerpRight(from.right, to.right, fraction);
                int topBound = lerpTop(from.top, to.top, fraction);
                int bottomBound = lerpBottom(from.bottom, to.bottom, fraction);
                hoverRect = new Rect(leftBound, topBound, rightBound, bottomBound);
                return hoverRect;
            }

            public int lerpLeft(int fromLeft, int toLeft, float fraction) {
                return (int) (toLeft + newScale * fraction);
            }

            public int lerpRight(int fromRight, int toRight, float fraction) {
                return (int) (toRight - newScale * fraction);
            }

            public int lerpTop(int fromTop, int toTop, float fraction) {
                return (int) (toTop + newScale * 1.34 * fraction);
            }

            public int lerpBottom(int fromBottom, int toBottom, float fraction) {
                return (int) (toBottom - newScale * 1.34 * fraction);
            }
        };
        final ObjectAnimator hoverViewAnimator = ObjectAnimator.ofObject(dragDrawable, "bounds", rectEvaluator, dragBounds);
        // Each frame redraws the grid so the snapshot's new bounds appear.
        hoverViewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });
        // Start and end both set the flags, so a merge counts as shown, or ended, from the first
        // frame.
        hoverViewAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(final android.animation.Animator animation) {
                Logger.debug("shelfDrag", "hoverViewAnimator onAnimationStart");
                if (newScale > 0) {
                    bookScaledSmall = true;
                    grouped = true;
                } else {
                    canScaleDown = true;
                    grouped = false;
                }
            }

            @Override
            public void onAnimationEnd(final android.animation.Animator animation) {
                Logger.debug("shelfDrag", "hoverViewAnimator onAnimationEnd");
                if (newScale > 0) {
                    bookScaledSmall = true;
                    grouped = true;
                } else {
                    canScaleDown = true;
                    grouped = false;
                }
                // Moving the anchor back by the step makes the next delta grow by the same amount.
                // When handleTouch places the resized dragBounds, its left and top stay inset by
                // the step instead of snapping back to the unshrunk corner. A negative step moves
                // them the other way.
                downX = downX - newScale;
                downY = (int) (downY - newScale * 1.34);

                // dragBounds takes the final animated rectangle, which the evaluator stored in
                // hoverRect on the last frame.
                dragBounds.set(hoverRect.left, hoverRect.top, hoverRect.right, hoverRect.bottom);
            }
        });
        hoverViewAnimator.setDuration(100);
        hoverViewAnimator.start();

    }

    /**
     * Acts from API 11 only. TYPE_BOOK moves the dragged item to targetPosition for any of the
     * three move types, and both TYPE_BOOK and TYPE_GROUP then clear the positions. TYPE_OTHER
     * leaves them set for finishDrag on release.
     */
    private void shiftForDrop(View targetView, final int deltaX, final int deltaY) {
        if (isHoneycomb() || !isPreLollipop()) {
            switch (dropType) {
                case TYPE_BOOK: {
                    switch (moveType) {
                        case MODE_BOOK:
                        case MODE_GROUP:
                        case MODE_OTHER: {
                            Logger.debug("dragSpeed", "避让");
                            moveItemsAnimated(deltaX, deltaY, targetPosition, sourcePosition);
                            break;
                        }
                    }
                    sourcePosition = -1;
                    targetPosition = -1;
                    break;
                }
                case TYPE_GROUP: {
                    sourcePosition = -1;
                    targetPosition = -1;
                    break;
                }
            }
        }
    }

    /**
     * Completes a merge on release; other drops only need the grid re-enabled below API 11. For
     * book onto book, the drag image animates into the target cell, the editor is told (page 0)
     * and the dragged item moves to the last position. For book onto group, the group cell
     * animates in, the editor gets onViewClick, and page 1 is reported after the item is removed
     * from the adapter.
     */
    private void finishDrag(final int finDeltaX, final int finDeltaY) {
        if (dropType == TYPE_OTHER) {
            switch (moveType) {
                case MODE_BOOK: {
                    if (shelfEditor != null) {
                        if (sourcePosition != -1 && targetPosition != -1) {
                            final int sourcePositionFin = sourcePosition;
                            final int targetPositionFin = targetPosition;
                            // Below API 11 there is no merge animation: the grid is enabled, the
                            // editor told and the target scaled back right away.
                            if (!isHoneycomb()) {
                                if (isPreLollipop()) {
                                    setEnabled(true);
                                    shelfEditor.onPageSelected(0, sourcePositionFin, targetPositionFin);
                                    shrinkItemScale(targetView, null);
                                    getContainerFragment().getDragLayer().clearDragView();
                                    break;
                                }
                            }
                            // The target cell is found among the children by its offset from the
                            // first visible position.
                            int itemNum = targetPosition - getFirstVisiblePosition();
                            Logger.infoAuto("targetPosition " + targetPosition + "itemNum " + itemNum);
                            final View groupView = getChildAt(itemNum);
                            DragImageView dragImageView = getContainerFragment().getDragLayer().getDragView();
                            // Without a drag image, the merge animation and the editor calls are
                            // skipped.
                            if (dragImageView == null) {
                                break;
                            }
                            dragImageView.animateBookGroup(
                                    groupView,
                                    new AnimationListenerAdapter() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                            shrinkItemScale(targetView, null);
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            Logger.infoAuto("分组动画结束");
                                            grouped = false;
                                            shelfEditor.onPageSelected(0, sourcePositionFin, targetPositionFin);

                                            // Passes removed as false, so the dragged item moves
                                            // to the last adapter position instead of being
                                            // removed.
                                            moveItemsWithListener(finDeltaX, finDeltaY, getCount() - 1, sourcePositionFin, false, null);
                                            dragDrawable = null;
                                        }
                                    },
                                    shelfEditor);
                        }
                    }
                    break;
                }
                case MODE_GROUP: {
                    if (shelfEditor != null && sourcePosition != -1 && targetPosition != -1) {
                        final int targetPositionFin = targetPosition;
                        final int sourcePositionFin = sourcePosition;
                        if (!isHoneycomb()) {
                            if (isPreLollipop()) {
                                setEnabled(true);
                                shelfEditor.onPageSelected(1, sourcePositionFin, targetPositionFin);
                                restoreItemScale(targetView, null);
                                getContainerFragment().getDragLayer().clearDragView();
                                break;
                            }
                        }
                        // The adapter item at the target must be a ShelfInfo that has a group.
                        ShelfInfo shelfInfo = (ShelfInfo) getAdapter().getItem(targetPosition);
                        View target = getItemContentAt(targetPosition - getFirstVisiblePosition());
                        // Stores the group's book count in the target's tag, capped at 4, before
                        // animateCellsIn runs: 6 books give "4" and 2 books give "2".
                        if (shelfInfo.getGroup().getBooks().size() > 4) {
                            target.setTag("4");
                        } else {
                            target.setTag("" + shelfInfo.getGroup().getBooks().size());
                        }
                        DragImageView dragImageView = getContainerFragment().getDragLayer().getDragView();
                        if (dragImageView == null) {
                            break;
                        }
                        dragImageView.animateCellsIn(
                                target,
                                new AnimationListenerAdapter() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        Logger.infoAuto("对" + getPositionForView(targetView) + "位置的书籍背景进行缩放");
                                        restoreItemScale(targetView, null);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        shelfEditor.onViewClick(sourcePositionFin, targetPositionFin, targetView);

                                        grouped = false;
                                        // With removed true, the dragged item is taken out of the
                                        // adapter. Page 1 is reported only after the following
                                        // shift animation ends.
                                        moveItemsWithListener(finDeltaX, finDeltaY, getCount() - 1, sourcePositionFin, true,
                                                new AnimationListenerAdapter() {
                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        shelfEditor.onPageSelected(1, sourcePositionFin, targetPositionFin);
                                                        dragDrawable = null;
                                                    }
                                                });
                                    }
                                },
                                shelfEditor);
                    }
                    break;
                }
                // A dragged group has no merge step; only the re-enable below API 11 applies.
                case MODE_OTHER: {
                    if (!isHoneycomb()) {
                        if (isPreLollipop()) {
                            setEnabled(true);
                        }
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        } else if (dropType == TYPE_GROUP || dropType == TYPE_BOOK) {
            if (!isHoneycomb()) {
                if (isPreLollipop()) {
                    setEnabled(true);
                }
            }
        }
    }

    /**
     * Hands dragListener the snapshot bitmap, the start point moved into the parent's coordinates
     * by adding getTop(), and the cover view's screen position and size, so the drag layer can
     * take over drawing.
     */
    private void notifyDragBitmap(int dragPosition, int startX, int startY) {
        final View itemContentAt = getItemContentAt(dragPosition - getFirstVisiblePosition());
        Bitmap bitmap = dragDrawable.getBitmap();
        if (dragListener != null) {
            dragListener.drawPage(
                    bitmap,
                    startX,
                    getTop() + startY,
                    DensityUtil.getLocationOnScreen(itemContentAt)[0],
                    DensityUtil.getLocationOnScreen(itemContentAt)[1],
                    itemContentAt.getWidth(),
                    itemContentAt.getHeight(),
                    shelfEditor);
        }
    }

    /**
     * Maps a child index to that child's cover view; an index outside the children falls back to
     * the first child. With no children, getChildAt returns null and the call throws.
     */
    public View getItemContentAt(int dragPosition) {
        return getChildAt(dragPosition < 0 || dragPosition >= getChildCount() ? 0 : dragPosition).findViewById(R.id.slideCoverLayout);
    }

    /**
     * Starts a drag for enterEditModeAt, using the anchor set by the last down event. Below API 11
     * it only asks the editor to dismiss. Otherwise it stops the sliding menu and the drag layer's
     * parent from taking the touch, captures the cover, hides the cell, collects the shiftable ids
     * and hands the bitmap to dragListener.
     */
    private void beginDragAt(final int position) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            if (shelfEditor != null) {
                shelfEditor.onDismiss();
            }
            return;
        }
        yOffset = 0;
        xOffset = 0;
        int item = position - getFirstVisiblePosition();
        View itemContentAt = getItemContentAt(item);
        if (itemContentAt == null) {
            return;
        }

        SlidingMenuState.canScroll = false;
        getContainerFragment().getDragLayer().getParent().requestDisallowInterceptTouchEvent(true);
        dragItemId = getAdapter().getItemId(position);
        if (bitmapListener != null) {
            bitmapListener.onPreBitmapCreate(itemContentAt, position, dragItemId);
        }
        // A book cell gets the skin's shelf background only while it is captured, so the snapshot
        // shows the background but the cell does not keep it.
        if (((ShelfInfo) getAdapter().getItem(position)).getType() == MODE_BOOK) {
            itemContentAt.setBackgroundResource(SkinManager.getInstance().getShelfBackgroundRes());
            dragDrawable = createDragDrawable(itemContentAt);
            itemContentAt.setBackgroundResource(0);
        } else {
            dragDrawable = createDragDrawable(itemContentAt);
        }
        if (bitmapListener != null) {
            bitmapListener.onPostBitmapCreate(itemContentAt, position, dragItemId);
        }

        // This condition holds on every API level, so the cell is always hidden.
        if (isHoneycomb() || isPreLollipop()) {
            getChildAt(item).setVisibility(View.INVISIBLE);
        }

        dragging = true;
        collectShiftIds(dragItemId);
        notifyDragBitmap(position, downX, downY);
    }

    private void updateAutoScroll() {
        autoScrolling = autoScrollToRect(dragBounds);
    }

    /**
     * Scrolls one step when the rectangle touches an edge and there is room to scroll that way. It
     * scrolls up when the top is at or above 0 and the grid is scrolled, and down when the bottom
     * reaches the grid's height and content remains below. For example, top -5 with offset 120
     * scrolls by -16 at a 16 px step. Returns whether it scrolled.
     */
    public boolean autoScrollToRect(final Rect dragRect) {
        final int scrollOffset = computeVerticalScrollOffset();
        final int listHeight = getHeight();
        final int scrollExtent = computeVerticalScrollExtent();
        final int scrollRange = computeVerticalScrollRange();
        final int rectY = dragRect.top;
        final int rectHeight = dragRect.height();
        if (rectY <= 0 && scrollOffset > 0) {
            smoothScrollBy(-scrollStepPx, 0);
            return true;
        } else if (rectY + rectHeight >= listHeight && scrollOffset + scrollExtent < scrollRange) {
            smoothScrollBy(scrollStepPx, 0);
            return true;
        }
        return false;
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * Ends the drag on release, on pointer-up, or when the dragged cell is lost. If the item has
     * no visible cell, or no drag or deferred settle is pending, it only cancels. Otherwise it
     * clears the drag flags and, if the grid is still scrolling, marks a deferred settle.
     */
    private void settleDrag() {
    	grouped = false;
        final View mobileView = getViewForId(dragItemId);
        if (mobileView == null) {
            cancelTouch();
            return;
        }
        final View itemContentAt = mobileView.findViewById(R.id.slideCoverLayout);
        if (dragging || deferredScroll) {
            dragging = false;
            deferredScroll = false;
            autoScrolling = false;
            activePointerId = INVALID_POSITION;
            if (scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
                deferredScroll = true;
            }
            // This condition reduces to a merge of a book onto a book or group from API 11. In
            // that case the snapshot is left for finishDrag's merge animation. Any other drop
            // returns the snapshot to the item's cell, animated above API 11 and at once
            // otherwise.
            if (dropType == TYPE_OTHER && (dropType != TYPE_OTHER || moveType == MODE_BOOK || moveType == MODE_GROUP) && (isHoneycomb() || !isPreLollipop())) {
                Logger.infoAuto("返回空位置2");
            }
            else {
                Logger.infoAuto("返回空位置");
                dragBounds.offsetTo(itemContentAt.getLeft(), itemContentAt.getTop());
                if (Build.VERSION.SDK_INT > 11) {
                    animateSettle(mobileView);
                } else {
                    getContainerFragment().getDragLayer().clearDragView();
                    dragDrawable.setBounds(dragBounds);
                    invalidate();
                    resetDragState(mobileView);
                    if (shelfEditor != null) {
                        shelfEditor.onDismiss();
                    }
                }
            }
            return;
        } else {
            cancelTouch();
        }
    }

    /**
     * Flies the drag layer's image back to the cover view's screen position. boundsAnimating keeps
     * the grid disabled during the flight; at the end the grid is re-enabled and the drag state
     * reset.
     */
    private void animateSettle(final View mobileView) {
        Logger.infoAuto("animateBounds");
        DragImageView dragImageView = getContainerFragment().getDragLayer().getDragView();
        if (dragImageView != null) {
            View child = mobileView.findViewById(R.id.slideCoverLayout);
            if (child == null) {
                return;
            }
            dragImageView.returnToOrigin(
                    DensityUtil.getLocationOnScreen(child)[0],
                    DensityUtil.getLocationOnScreen(child)[1],
                    new AnimationListenerAdapter() {
                        @Override
                        public void onAnimationStart(final Animation animation) {
                            boundsAnimating = true;
                            Logger.debug("shelfDrag", "animateBounds onAnimationStart");
                        }

                        @Override
                        public void onAnimationEnd(final Animation animation) {
                            boundsAnimating = false;
                            updateEnabled();
                            resetDragState(mobileView);
                        }
                    },
                    shelfEditor);
        } else {
            Logger.infoAuto("不应该是null");
        }

    }
    /**
     * Clears highlights, ids and the snapshot. It then makes every visible child and its cover
     * visible and strips any cover background. If the dragged cell is among the visible children,
     * the loop shows it again after it was hidden just above.
     */
    private void resetDragState(final View mobileView) {
        clearAnimations(true);
        shiftableItemIds.clear();
        dragItemId = INVALID_POSITION;
        if (mobileView != null) {
            mobileView.setVisibility(View.INVISIBLE);
        }

        dragDrawable = null;

        // Counts the visible cells from the first to the last visible position.
        for (int i = 0; i < getLastVisiblePosition() - getFirstVisiblePosition() + 1; i++) {
            final View v = getChildAt(i);
            if (v != null) {
                v.setVisibility(View.VISIBLE);
            }
            final View itemContentAt = getItemContentAt(i);
            if (itemContentAt != null) {
                itemContentAt.setVisibility(View.VISIBLE);
                if (itemContentAt.getBackground() != null) {
                    itemContentAt.setBackgroundResource(0);
                }
            }
        }
        invalidate();
    }

    /**
     * The grid is enabled only when neither the return flight nor the shift animation is running.
     */
    private void updateEnabled() {
        setEnabled(!boundsAnimating && !shiftAnimating);
    }

    private boolean isHoneycomb() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isPreLollipop() {
        return android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Cancels without animation. Only a drag in progress gets its state reset; the flags are
     * cleared either way.
     */
    private void cancelTouch() {
        Logger.infoAuto("touchEventsCancelled");
        final View mobileView = getViewForId(dragItemId);
        if (dragging) {
            resetDragState(mobileView);
        }
        dragging = false;
        autoScrolling = false;
        activePointerId = INVALID_POSITION;
    }

    /**
     * Step that runs after the adapter has changed during a reorder. It adds the consumed drag
     * movement to the offsets and, depending on API level, animates the shifted cells.
     * moveItemsWithListener picks the implementation.
     */
    private interface ReorderStep {
        void start(final int currentPosition, final int newPosition);
    }

    /**
     * Used from API 21. Waits for the next pre-draw, when the grid has laid out the new order,
     * then adds the deltas, animates the shifted cells from their old places and moves the hidden
     * gap to the dragged item's new cell. It removes itself on its first call, so it runs once.
     */
    private class PreDrawReorderStep implements ReorderStep {

        private int xDelta;
        private int yDelta;
        private Animation.AnimationListener animationListener;
        private boolean animated;

        public PreDrawReorderStep(final int xDelta, final int yDelta) {
            this(xDelta, yDelta, false, null);
        }

        public PreDrawReorderStep(final int xDelta, final int yDelta, final boolean animated, final Animation.AnimationListener animationListener) {
            this.xDelta = xDelta;
            this.yDelta = yDelta;
            this.animationListener = animationListener;
            this.animated = animated;
        }

        @Override
        public void start(final int fromPosition, final int toPosition) {
            getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(fromPosition, toPosition));
        }

        private class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {

            private final int fromPosition;
            private final int toPosition;

            PreDrawListener(final int fromPosition, final int toPosition) {
                this.fromPosition = fromPosition;
                this.toPosition = toPosition;
            }

            @Override
            public boolean onPreDraw() {
                getViewTreeObserver().removeOnPreDrawListener(this);

                yOffset = yOffset + yDelta;
                xOffset = xOffset + xDelta;

                animateMoveWithListener(fromPosition, toPosition, animationListener);

                if (mobileView != null) {
                    mobileView.setVisibility(View.VISIBLE);
                }
                mobileView = getViewForId(dragItemId);
                if (mobileView != null) {
                    mobileView.setVisibility(View.INVISIBLE);
                }
                return true;
            }
        }
    }

    /**
     * Used for API 11 to 20. Works like PreDrawReorderStep, but captures the dragged cell when it
     * starts. While that cell or either position is missing, it returns without removing itself
     * and tries again on later frames. It also makes the captured cell visible.
     */
    private class HoneycombReorderStep implements ReorderStep {

        private int xDelta;
        private int yDelta;
        private boolean animated;
        private Animation.AnimationListener animationListener;

        public HoneycombReorderStep(final int xDelta, final int yDelta) {
            this(xDelta, yDelta, false, null);
        }

        public HoneycombReorderStep(final int xDelta, final int yDelta, boolean animated, final Animation.AnimationListener animationListener) {
            this.xDelta = xDelta;
            this.yDelta = yDelta;
            this.animated = animated;
            this.animationListener = animationListener;
        }

        @Override
        public void start(final int fromPosition, final int toPosition) {
            if (mobileView == null) {
                Logger.infoAuto("mMobileView == null");
            } else {
                Logger.infoAuto("mMobileView ！= null");
            }
            getViewTreeObserver().addOnPreDrawListener(new VisibilityPreDrawListener(mobileView, fromPosition, toPosition));
        }

        private class VisibilityPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

            private final View dragView;
            private final int fromPosition;
            private final int toPosition;

            VisibilityPreDrawListener(final View dragView, final int fromPosition, final int toPosition) {
                this.dragView = dragView;
                this.fromPosition = fromPosition;
                this.toPosition = toPosition;
            }

            @Override
            public boolean onPreDraw() {
                if (dragView == null || fromPosition < 0 || toPosition < 0) {
                    return true;
                }
                getViewTreeObserver().removeOnPreDrawListener(this);

                yOffset = yOffset + yDelta;
                xOffset = xOffset + xDelta;

                animateMoveWithListener(fromPosition, toPosition, animationListener);

                dragView.setVisibility(View.VISIBLE);
                if (mobileView != null) {
                    mobileView.setVisibility(View.VISIBLE);
                }
                mobileView = getViewForId(dragItemId);
                if (mobileView != null) {
                    mobileView.setVisibility(View.INVISIBLE);
                }
                return true;
            }
        }
    }

    /**
     * Used below API 11. Only adds the deltas to the offsets; cells are not animated.
     */
    private class PlainReorderStep implements ReorderStep {

        private int xDelta;
        private int yDelta;
        private Animation.AnimationListener animationListener;
        private boolean animated;

        public PlainReorderStep(final int xDelta, final int yDelta) {
            this(xDelta, yDelta, false, null);
        }

        public PlainReorderStep(final int xDelta, final int yDelta, final boolean animated, final Animation.AnimationListener animationListener) {
            this.xDelta = xDelta;
            this.yDelta = yDelta;
            this.animationListener = animationListener;
            this.animated = animated;
        }

        @Override
        public void start(final int fromPosition, final int toPosition) {
            yOffset = yOffset + yDelta;
            xOffset = xOffset + xDelta;
        }
    }

    /**
     * Direction tests on grid points where x is the column and y the row. Each reads as where the
     * first point lies relative to the second; rows grow downward, so a smaller row is above.
     */
    private boolean isBottomLeftOf(final Point aroundPoint, final Point mobilePoint) {
        return aroundPoint.y > mobilePoint.y && aroundPoint.x < mobilePoint.x;
    }

    private boolean isBottomRightOf(final Point aroundPoint, final Point mobilePoint) {
        return aroundPoint.y > mobilePoint.y && aroundPoint.x > mobilePoint.x;
    }

    private boolean isTopLeftOf(final Point aroundPoint, final Point mobilePoint) {
        return aroundPoint.y < mobilePoint.y && aroundPoint.x < mobilePoint.x;
    }

    private boolean isTopRightOf(final Point aroundPoint, final Point mobilePoint) {
        return aroundPoint.y < mobilePoint.y && aroundPoint.x > mobilePoint.x;
    }

    private boolean isAbove(final Point aroundPoint, final Point mobilePoint) {
        return aroundPoint.y < mobilePoint.y && aroundPoint.x == mobilePoint.x;
    }

    private boolean isBelow(final Point aroundPoint, final Point mobilePoint) {
        return aroundPoint.y > mobilePoint.y && aroundPoint.x == mobilePoint.x;
    }

    private boolean isRightOf(final Point aroundPoint, final Point mobilePoint) {
        return aroundPoint.y == mobilePoint.y && aroundPoint.x > mobilePoint.x;
    }

    private boolean isLeftOf(final Point aroundPoint, final Point mobilePoint) {
        return aroundPoint.y == mobilePoint.y && aroundPoint.x < mobilePoint.x;
    }

    /**
     * Converts a cell's adapter position into (column, row); with 3 columns, position 7 gives (1,
     * 2).
     */
    private Point getGridCoordinates(final View v) {
        final int position = getPositionForView(v);
        final int colCount = getColumnCount();
        final int colPosition = position % colCount;
        final int rowPosition = position / colCount;
        return new Point(colPosition, rowPosition);
    }

    private long getItemIdAt(int pos) {
        return getAdapter().getItemId(pos);
    }

    @TargetApi(11)
    private void animateMove(final int fromPosition, final int toPosition) {
        animateMoveWithListener(fromPosition, toPosition, null);
    }

    /**
     * Animates cells that the adapter change has already moved: each starts translated to its old
     * place and eases back to 0 over 300 ms. When toPosition is at least fromPosition, cells from
     * fromPosition to toPosition - 1 slide in from the right. Otherwise, cells from fromPosition
     * down to toPosition + 1 slide in from the left. The first cell without a visible view ends
     * the list.
     */
    @TargetApi(11)
    private void animateMoveWithListener(final int fromPosition, final int toPosition, final Animation.AnimationListener animationListener) {
        final boolean backwards = toPosition >= fromPosition;
        final List<Animator> animators = new LinkedList<Animator>();

        if (backwards) {
            Logger.debug("block", "往下");
            for (int pos = Math.min(fromPosition, toPosition); pos < Math.max(fromPosition, toPosition); pos++) {
                final View view = getViewForId(getItemIdAt(pos));
                if (view == null) {
                    break;
                }
                Logger.debug("dragSpeed", "pos:" + pos + "\n view:" + view);
                int colCount = getColumnCount();
                // A cell that ends a row came from the start of the next row. With 3 columns,
                // position 2 starts two widths to the left and one height down.
                if ((pos + 1) % colCount == 0) {
                    animators.add(createTranslation(view, -view.getWidth() * (colCount - 1), 0f, view.getHeight(), 0f));
                } else {
                    animators.add(createTranslation(view, view.getWidth(), 0f, 0, 0));
                }
            }
        } else {
            Logger.debug("block", "往上");
            for (int pos = Math.max(fromPosition, toPosition); pos > Math.min(fromPosition, toPosition); pos--) {
                final View view = getViewForId(getItemIdAt(pos));
                if (view == null) {
                    break;
                }
                int colCount = getColumnCount();
                // (pos + colCount) % colCount equals pos % colCount. A cell at the start of a row
                // came from the end of the previous row: with 3 columns, two widths to the right
                // and one height up.
                if ((pos + colCount) % colCount == 0) {
                    animators.add(createTranslation(view, view.getWidth() * (colCount - 1), 0f, -view.getHeight(), 0f));
                } else {
                    animators.add(createTranslation(view, -view.getWidth(), 0f, 0, 0));
                }
            }
        }

        final AnimatorSet reorderAnimation = new AnimatorSet();
        reorderAnimation.playTogether(animators);
        reorderAnimation.setDuration(ANIMATION_DURATION);
        reorderAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // Toggles shiftAnimating so the grid is disabled during the shift. The caller's listener
        // gets onAnimationEnd with a null animation.
        reorderAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(final Animator animation) {
                shiftAnimating = true;
                updateEnabled();
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                shiftAnimating = false;
                updateEnabled();
                if (animationListener != null) {
                    animationListener.onAnimationEnd(null);
                }
            }
        });
        reorderAnimation.start();
    }

    @TargetApi(11)
    private AnimatorSet createTranslation(final View view, final float xFrom, final float xTo, final float yFrom, final float yTo) {
        final ObjectAnimator xAnimator = ObjectAnimator.ofFloat(view, "translationX", xFrom, xTo);
        final ObjectAnimator yAnimator = ObjectAnimator.ofFloat(view, "translationY", yFrom, yTo);
        final AnimatorSet animators = new AnimatorSet();
        animators.playTogether(xAnimator, yAnimator);
        return animators;
    }

    /**
     * measuring is true from measure until the layout that follows it.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        this.measuring = true;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        this.measuring = false;
        super.onLayout(changed, l, t, r, b);
    }

    private void moveItemsAnimated(final int deltaX, final int deltaY, final int targetPosition, final int mobilePosition) {
        moveItemsWithListener(deltaX, deltaY, targetPosition, mobilePosition, false, null);
    }

    /**
     * Applies one reorder. When the target is INVALID_POSITION or either position is not
     * shiftable, it only recollects the ids. Otherwise it moves the dragged item in the adapter,
     * or removes it when removed is set, records the pair for undo and moves the anchor to the
     * current touch point. It then runs the reorder step for this API level with the consumed
     * deltas.
     */
    private void moveItemsWithListener(final int deltaX, final int deltaY, int targetPosition, int mobilePosition,
            boolean removed,
            final Animation.AnimationListener animationListener) {
        final DragAdapter adapter = getAdapterInterface();
        if (targetPosition == INVALID_POSITION || !adapter.isShiftable(mobilePosition) || !adapter.isShiftable(targetPosition)) {
            collectShiftIds(dragItemId);
            return;
        } else {
            if (removed) {
                removeItemAt(mobilePosition);
            } else {
                moveItem(mobilePosition, targetPosition);
            }
            if (undoEnabled) {
                // The pair is recorded even for a removal, so undo replays it as a move.
                pendingMoves.addMove(mobilePosition, targetPosition);
            }
            // Restarting the deltas at the touch point pairs with the reorder step adding them to
            // the offsets, so the snapshot does not jump.
            downY = touchY;
            downX = touchX;
        }
        ReorderStep drawStep;
        // API 11 to 20 use HoneycombReorderStep, below 11 PlainReorderStep, and 21 and up
        // PreDrawReorderStep.
        if (isHoneycomb() && isPreLollipop()) {
            drawStep = new HoneycombReorderStep(deltaX, deltaY, removed, animationListener);
        } else if (isPreLollipop()) {
            drawStep = new PlainReorderStep(deltaX, deltaY, removed, animationListener);
        } else {
            drawStep = new PreDrawReorderStep(deltaX, deltaY, removed, animationListener);
        }
        // Ids are recollected before the step starts, because the cells around the dragged item
        // have changed.
        collectShiftIds(dragItemId);
        drawStep.start(mobilePosition, targetPosition);
    }

    /**
     * Stores the images and redraws. dispatchDraw scales each one to the grid width when it is
     * drawn at a different width.
     */
    public void setBoardBitmaps(final Bitmap bottomBitmap, final Bitmap topBitmap) {
        this.boardBottomBitmap = bottomBitmap;
        this.boardTopBitmap = topBitmap;
        invalidate();
    }

    /**
     * Draws the shelf boards before the children, so the cells sit on top of them. An image whose
     * width differs from the grid's is replaced by a copy scaled to the grid width, and the old
     * one is recycled. Tiles start at the first child's top, so they scroll with the cells.
     */
    @SuppressLint("NewApi")
	@Override
    protected void dispatchDraw(Canvas canvas) {
        if (boardTopBitmap != null) {
            if (boardTopBitmap.getWidth() != getWidth()) {
                Bitmap oldTopBitmap = boardTopBitmap;
                boardTopBitmap = BitmapLoader.scaleToWidth(boardTopBitmap, getWidth());
                if (!oldTopBitmap.isRecycled()) {
                    oldTopBitmap.recycle();
                }
            }
            final int pixelsCovered;
            if (getChildCount() > 0) {
                pixelsCovered = getChildAt(0).getTop();
            } else {
                pixelsCovered = 0;
            }
            final int boardHeight = boardTopBitmap.getHeight();
            // Top boards repeat every board height until they pass the grid height plus half a
            // board. For a 300 px board, a first child top of -40 and a height of 1000, tiles are
            // drawn at -40, 260, 560 and 860.
            final int pixelsLeft = getHeight() + boardTopBitmap.getHeight() / 2;
            int blockOffset = pixelsCovered;
            while (blockOffset < pixelsLeft) {
                canvas.drawBitmap(boardTopBitmap,
                        0, blockOffset, null);
                blockOffset += boardHeight;
            }
        }

        if (boardTopBitmap != null && boardBottomBitmap != null) {
            if (boardBottomBitmap.getWidth() != getWidth()) {
                Bitmap oldBottomBitmap = boardBottomBitmap;
                boardBottomBitmap = BitmapLoader.scaleToWidth(boardBottomBitmap, getWidth());
                if (!oldBottomBitmap.isRecycled()) {
                    oldBottomBitmap.recycle();
                }
            }
            final int pixelsCovered;
            if (getChildCount() > 0) {
                pixelsCovered = getChildAt(0).getTop();
            } else {
                pixelsCovered = 0;
            }
            final int boardHeight = boardTopBitmap.getHeight();
            // Bottom boards use the top board's height as spacing, and each is drawn with its top
            // 5 dp above the bottom of a top tile.
            final int pixelsLeft = getHeight();
            int blockOffset = pixelsCovered;
            while (blockOffset < pixelsLeft) {
                canvas.drawBitmap(boardBottomBitmap,
                        0, blockOffset + boardHeight - DensityUtil.dpToPx(getContext(), 5.0F), null);
                blockOffset += boardHeight;
            }
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Splits a fixed 38 dp of padding between top and bottom by direction / 5, using integer
     * division: at density 2, direction 50 gives a top of 66 px and a bottom of 10 px. Only
     * children whose bottom padding is 0 are changed.
     */
    private void updateChildPadding(final int direction) {
        final int padding = DensityUtil.dpToPx(getContext(), 38.0F);
        final int deltaPadding = direction / 5;
        int currentPadding = padding - deltaPadding;
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View itemView = getChildAt(i);
            final int orginalPadding = itemView.getPaddingBottom();
            if (orginalPadding == 0) {
                itemView.setPadding(itemView.getPaddingLeft(), currentPadding, itemView.getPaddingRight(), deltaPadding);
            }
        }
    }
    /**
     * Records the screen position of the first child's book cover, group mask or add view, with
     * later matches overwriting earlier ones. A position is stored only when both coordinates are
     * above 0; otherwise the previous values remain.
     */
    public void refreshChildLocations() {
        View firstChildView = getChildAt(0);
        updateViewLocations(firstChildView);
    }

    private void updateViewLocations(View parent) {
        if (parent != null) {
            View bookCoverView = parent.findViewById(R.id.compress_image_layout);
            if (bookCoverView != null) {
                setViewLocation(bookCoverView);
            }
            View groupMaskView = parent.findViewById(R.id.mask_image);
            if (groupMaskView != null) {
                setViewLocation(groupMaskView);
            }
            View addMoreView = parent.findViewById(R.id.liv_shelf_add);
            if (addMoreView != null) {
                setViewLocation(addMoreView);
            }
        }
    }

    private void setViewLocation(View view) {
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            if (location[0] > 0 && location[1] > 0) {
                firstViewX = location[0];
                firstViewY = location[1];
            }
        }
    }


    public void setShelfEditorListener(ReaderPageListener listener) {
        this.shelfEditor = listener;
    }

    public boolean isShiftAnimating() {
        return shiftAnimating;
    }

    public boolean measuring = false;

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public boolean dragEnabled = true;

    public com.alretec.reader.frgt.user.BookShelfGridFragment getContainerFragment() {
        return containerFragment;
    }

    public void setContainerFragment(com.alretec.reader.frgt.user.BookShelfGridFragment containerFragment) {
        this.containerFragment = containerFragment;
    }

    /**
     * Screen position stored by refreshChildLocations. It stays 0 until a located view with
     * positive coordinates is found.
     */
    private int firstViewX = 0;
    private int firstViewY = 0;

    public int getFirstViewX() {
        return firstViewX;
    }

    public int getFirstViewY() {
        return firstViewY;
    }
    

    private static final int SCALE_STEP = 20;
    /**
     * Tracks the visible range to notice newly revealed cells during a drag. onScroll1 fires when
     * the first visible position decreases, and onScroll2 when the last visible position grows.
     * Both rebuild the shiftable ids and rerun updateScrollDropTarget. Every callback is then
     * forwarded to the external listener.
     */
    private AbsListView.OnScrollListener internalScrollListener = new AbsListView.OnScrollListener() {
        private int firstVisible;
        private int visibleCount;
        private int maxScrollState;

        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleCount, final int totalCount) {
            this.firstVisible = firstVisibleItem;
            this.visibleCount = visibleCount;

            // On the first callback the last values are seeded with the current ones, so neither
            // branch below fires.
            this.lastFirstVisible = (lastFirstVisible == INVALID_POSITION ? firstVisible : lastFirstVisible);
            this.lastVisibleCount = (lastVisibleCount == INVALID_POSITION ? visibleCount : lastVisibleCount);
            
            if (firstVisible < lastFirstVisible) {
                onScroll1();
            }
            if (firstVisible + visibleCount > lastFirstVisible + lastVisibleCount) {
                onScroll2();
            }
            lastFirstVisible = firstVisible;
            lastVisibleCount = visibleCount;

            if (externalScrollListener != null) {
                externalScrollListener.onScroll(view, firstVisibleItem, visibleCount, totalCount);
            }
        }

        private int lastFirstVisible = INVALID_POSITION;
        private int lastVisibleCount = INVALID_POSITION;

        @Override
        public void onScrollStateChanged(final AbsListView view, final int scrollState) {
            // Copies the state into the grid's scrollState, which handleTouch checks before
            // looking for targets.
            this.maxScrollState = scrollState;
            ShelfGridView.this.scrollState = scrollState;
            onScrollStateChanged0();
            if (externalScrollListener != null) {
                externalScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        private void onScrollStateChanged0() {
            // Once the grid is idle with cells showing, a drag that just auto-scrolled tries
            // another step; otherwise a settle deferred by settleDrag is completed.
            if (visibleCount > 0 && maxScrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                if (dragging && autoScrolling) {
                    updateAutoScroll();
                } else if (deferredScroll) {
                    settleDrag();
                }
            }
        }

        public void onScroll1() {
            final long draggedItemId = dragItemId;
            if (dragging && draggedItemId != INVALID_POSITION) {
                Logger.debug("block", "onScroll1:" + draggedItemId);
                collectShiftIds(draggedItemId);
                Logger.debug("block", shiftableItemIds.toString());
                updateScrollDropTarget();
                Logger.error("shelfDrag", "向上滑动。。。");
            }
        }

        public void onScroll2() {
            final long draggedItemId = dragItemId;
            if (dragging && draggedItemId != INVALID_POSITION) {
                Logger.debug("block", "onScroll2:" + draggedItemId);
                collectShiftIds(draggedItemId);
                Logger.debug("block", shiftableItemIds.toString());
                updateScrollDropTarget();
            }
        }
    };
}
