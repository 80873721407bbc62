/*
 * Shows a bitmap snapshot of a dragged item inside a DragLayer and animates it through a drag. The
 * drag runs in stages: the image is lifted (enlarged by scaleUp toward the touch point), moved
 * with the finger, and then either sent back toward a point, dropped into a shelf grid cell, or
 * shrunk into a book group. showAt must run first, because it adds the view to the layer, installs
 * RelativeLayout params and records the start geometry that the later methods read. The animating
 * flag is set in animation start callbacks and cleared in end callbacks; placeAt ignores moves
 * while it is true, and returnToOrigin waits POST_DELAY before starting. Every finishing animation
 * calls dragLayer.clearDragView and then the listener's onDismiss.
 */
package com.alretec.reader.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.alretec.reader.R;
import com.alretec.reader.callback2.AnimationListenerAdapter;
import com.alretec.reader.callback2.ReaderPageListener;
import com.alretec.reader.util.DensityUtil;
import com.alretec.reader.util.Logger;
import com.alretec.reader.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 拖动时的背景图
 */

@SuppressLint("NewApi")
public class DragImageView extends ImageView {
    /**
     * Center of the image in the layer's margin coordinates, as last set by showAt or placeAt;
     * animateCellsIn and animateBookGroup center the shrunken image here before flying it away.
     */
    int targetX;
    int targetY;
    int startLeft;
    int startTop;
    /**
     * Center of the bitmap at its starting placement; for example, startLeft 100 with an 80 px
     * wide bitmap gives 140. animateTo translates from this point to the touch point.
     */
    int originalCenterX;
    int originalCenterY;
    int startX;
    int startY;
    /**
     * Snapshot being shown; its size sets the layout size in showAt and animateTo and the edge
     * offsets in returnToOrigin.
     */
    private Bitmap bitmap;
    /** 短动画的时间 */
    private static final int SHORT_DURATION = 150;
    /**
     * Lift factor: after animateTo the layout size is bitmap size times 1.10. scaleDown is the
     * shrink used when dropping and by zoomIn and zoomOut.
     */
    private final float scaleUp = 1.10f;
    private final float scaleDown = 0.86f;
    /**
     * True while a lift, return or drop animation runs; placeAt skips moves and returnToOrigin
     * defers while it is set.
     */
    private boolean animating = false;
    /**
     * Set true only when the lift in animateTo finishes; placeAt, the end of returnToOrigin and
     * the start of both drop methods reset it.
     */
    public boolean dropped = false;
    /**
     * Set only by the three-argument constructor; showAt, placeAt and every animation read its
     * size or position.
     */
    private DragLayer dragLayer;
    /**
     * Milliseconds returnToOrigin waits when a lift is still running; it equals SHORT_DURATION.
     */
    private static final int POST_DELAY = 150;

    public DragImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor used for dragging; it binds the layer that will host and size this view.
     */
    public DragImageView(Context context, DragLayer dragLayer) {
        super(context);
        this.dragLayer = dragLayer;
    }

    /**
     * Must be called once before the other methods: it adds this view to dragLayer, places it at
     * (startLeft, startTop) at the bitmap's natural size, and then lifts it so that its center
     * moves to the touch point (startX, startY).
     */
    public void showAt(Bitmap bitmap, int startX, int startY, int startLeft,
                       int startTop, ReaderPageListener callback) {
        this.startX = startX;
        this.startY = startY;
        // The touch point also seeds the target, so a drop that happens with no placeAt call still
        // has a center to work from.
        targetY = startY;
        targetX = startX;
        this.startLeft = startLeft;
        this.startTop = startTop;
        originalCenterX = startLeft + bitmap.getWidth() / 2;
        originalCenterY = startTop + bitmap.getHeight() / 2;
        Logger.infoAuto("我计算出的originalCenterX" + originalCenterX
                        + "originalCenterY" + originalCenterY
        );
        this.bitmap = bitmap;
        setImageBitmap(bitmap);
        dragLayer.addView(this);
        // These RelativeLayout params replace the ones set by addView; the casts in placeAt and
        // animateTo rely on this type.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);
        lp.width = bitmap.getWidth();
        lp.height = bitmap.getHeight();
        lp.leftMargin = startLeft;
        lp.topMargin = startTop;
        Logger.infoAuto("lp.leftMargin" + lp.leftMargin + "lp.topMargin" + lp.topMargin);
        setLayoutParams(lp);
        invalidate();
        animateTo(startX, startY, callback);
    }

    /**
     * Moves the image so that its center sits at (targetX, targetY), e.g. an 88 px wide image at x
     * 300 gets left 256 and right 344. The call is ignored while animating, so moves during the
     * lift are lost and the old target stays.
     */
    @SuppressLint("NewApi")
    public void placeAt(int targetX, int targetY) {
        if (!animating) {
            dropped = false;
            this.targetX = targetX;
            this.targetY = targetY;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
            lp.leftMargin = this.targetX - lp.width / 2;
            lp.topMargin = this.targetY - lp.height / 2;
            // Right and bottom margins measure the gap to the layer's far edges, so the view keeps
            // its size.
            lp.rightMargin = dragLayer.getWidth() - lp.leftMargin
                    - lp.width;
            lp.bottomMargin = dragLayer.getHeight() - lp.topMargin
                    - lp.height;
            // The margins are written into the live params so a later layout keeps this spot,
            // while setLeft, setTop, setBottom and setRight move the view at once without waiting
            // for a layout pass.
            this.setLeft(lp.leftMargin);
            this.setTop(lp.topMargin);
            this.setBottom(lp.topMargin + lp.height);
            this.setRight(lp.leftMargin + lp.width);
        }
    }

    /**
     * 左上角在屏幕上的坐标
     */
    public int[] getTopLeftLocation() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        return location;
    }

    /**
     * Adds half the view size to the top-left screen point from getTopLeftLocation, reusing its
     * array, to get the center in screen coordinates.
     */
    public int[] getCenterLocation() {
        int[] topLeft = getTopLeftLocation();
        topLeft[0] = topLeft[0] + getWidth() / 2;
        topLeft[1] = topLeft[1] + getHeight() / 2;
        return topLeft;
    }

    /**
     * Lift animation: in one SHORT_DURATION set it translates the image from originalCenter toward
     * the touch point and scales it about its center to scaleUp. When it ends, it rewrites the
     * layout to the enlarged size centered on the touch point, so the real layout matches the
     * animated result.
     */
    public void animateTo(final int touchX, final int touchY,
                          final ReaderPageListener callback) {
        Logger.infoAuto("touchX " + touchX + " touchY " + touchY + "this.originalCenterX " + originalCenterX + " this.originalCenterY " + originalCenterY);
        AnimationSet moveTransformation = new AnimationSet(false);
        // Offsets are divided by scaleUp because the translation is composed with the scale in the
        // same set; a 110 px gap becomes a 100 px translate.
        Animation translateAnimation2 = new TranslateAnimation(
                0, (touchX - originalCenterX) * 1.0f / scaleUp,
                0, (touchY - originalCenterY) * 1.0f / scaleUp);
        translateAnimation2.setDuration(SHORT_DURATION);
        moveTransformation.addAnimation(translateAnimation2);

        Animation scaleAnimation = new ScaleAnimation(1, scaleUp, 1, scaleUp,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(SHORT_DURATION);
        scaleAnimation.setFillAfter(true);
        // The listener sits on the scale child; it has the same duration as the translate, so its
        // end marks the end of the whole set.
        scaleAnimation.setAnimationListener(new AnimationListenerAdapter() {

            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
                // While the layer reports an active drag, the parent is told not to intercept
                // touches, so the drag keeps the touch stream.
                if (dragLayer.isDragging2()) {
                    Logger.infoAuto("requestDisallowInterceptTouchEvent");
                    dragLayer.getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    Logger.infoAuto("requestDisallowInterceptTouchEvent..");
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The filled-after 1.10 scale must be cleared before the layout is enlarged;
                // otherwise the two would stack to 1.21.
                clearAnimation();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
                // Example: an 80x120 bitmap becomes 88x132, and a touch at (300, 400) gives left
                // 256 and top 334.
                lp.width = (int) (bitmap.getWidth() * scaleUp);
                lp.height = (int) (bitmap.getHeight() * scaleUp);
                lp.leftMargin = touchX - lp.width / 2;
                lp.topMargin = touchY - lp.height / 2;
                lp.rightMargin = dragLayer.getWidth() - lp.leftMargin
                        - lp.width;
                lp.bottomMargin = dragLayer.getHeight() - lp.topMargin
                        - lp.height;
                setLayoutParams(lp);
                if (dragLayer.isDragging2()) {
                    Logger.infoAuto("requestDisallowInterceptTouchEvent");
                    dragLayer.getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    Logger.infoAuto(".requestDisallowInterceptTouchEvent.");
                }
                // onBack fires after the final layout is in place and before the flags change, so
                // the callback still sees animating as true.
                if (callback != null) {
                    callback.onBack();
                }
                animating = false;
                dropped = true;
            }

        });
        moveTransformation.addAnimation(scaleAnimation);
        moveTransformation.setInterpolator(new AccelerateDecelerateInterpolator());
        startAnimation(moveTransformation);
    }

    /**
     * Animates the image back toward (targetX, targetY) while scaling it by 0.9090909 (1/1.1) to
     * undo the lift, over ANIMATION_DURATION_LONG. It then clears the drag view through the layer
     * and calls onDismiss. listener is called without a null check, while readerPageListener may
     * be null.
     */
    public void returnToOrigin(final int targetX, final int targetY, final Animation.AnimationListener listener, final ReaderPageListener readerPageListener) {
        Logger.infoAuto("stopDragAnimation");
        if (animating) {
            // If a lift is running, the work waits POST_DELAY so that the lift's end callback has
            // applied its final layout before getLeft and getTop are read inside run. new
            // Handler() binds to the calling thread's Looper.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    AnimationSet moveTransformation = new AnimationSet(false);
                    // bitmap width divided by 20 equals half of the 10% growth from scaleUp, e.g.
                    // 4 px for an 80 px bitmap. The offset is multiplied by 1.1 to match the
                    // scaled set. This deferred branch subtracts dragLayer's screen y, while the
                    // immediate branch subtracts the parent's.
                    TranslateAnimation translateAnimation = new TranslateAnimation(0, (targetX - bitmap.getWidth() / 20 - getLeft()) * 1.1f,
                            0, (targetY - bitmap.getHeight() / 20 - DensityUtil.getViewLocation(dragLayer)[1] - getTop()) * 1.1f);
                    moveTransformation.addAnimation(translateAnimation);

                    ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.9090909f, 1, 0.9090909f,
                            ScaleAnimation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    moveTransformation.addAnimation(scaleAnimation);
                    moveTransformation.setInterpolator(new AccelerateDecelerateInterpolator());
                    moveTransformation.setFillAfter(true);
                    moveTransformation.setDuration(ANIMATION_DURATION_LONG);
                    moveTransformation
                            .setAnimationListener(new AnimationListenerAdapter() {

                                @Override
                                public void onAnimationStart(Animation animation) {
                                    Logger.infoAuto("onAnimationStart");
                                    animating = true;
                                    listener.onAnimationStart(animation);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // The animation is cleared before the layer removes the drag
                                    // view, and dropped is reset so the next drag starts fresh.
                                    clearAnimation();
                                    animating = false;
                                    Logger.infoAuto("onAnimationEnd");
                                    listener.onAnimationEnd(animation);
                                    dragLayer.clearDragView();
                                    if (readerPageListener != null) {
                                        readerPageListener.onDismiss();
                                    }
                                    dropped = false;
                                }

                            });
                    startAnimation(moveTransformation);
                }
            }, POST_DELAY);
        } else {
            AnimationSet moveTransformation = new AnimationSet(false);
            TranslateAnimation translateAnimation = new TranslateAnimation(0, (targetX - bitmap.getWidth() / 20 - getLeft()) * 1.1f,
                    0, (targetY - bitmap.getHeight() / 20 - DensityUtil.getViewLocation((View) getParent())[1] - getTop()) * 1.1f);
            moveTransformation.addAnimation(translateAnimation);

            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.9090909f, 1, 0.9090909f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            moveTransformation.addAnimation(scaleAnimation);
            moveTransformation.setInterpolator(new AccelerateDecelerateInterpolator());
            moveTransformation.setFillAfter(true);
            moveTransformation.setDuration(ANIMATION_DURATION_LONG);
            moveTransformation
                    .setAnimationListener(new AnimationListenerAdapter() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            Logger.infoAuto("onAnimationStart");
                            animating = true;
                            listener.onAnimationStart(animation);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            clearAnimation();
                            animating = false;
                            Logger.infoAuto("onAnimationEnd");
                            listener.onAnimationEnd(animation);
                            dragLayer.clearDragView();
                            if (readerPageListener != null) {
                                readerPageListener.onDismiss();
                            }
                            dropped = false;
                        }

                    });
            startAnimation(moveTransformation);
        }
    }

    /**
     * Drops the image into a shelf grid. It collects every TableRow cell of tl_shelf_group in row
     * order, with its global rect. It shifts the first n cells one slot forward, where n is parsed
     * from targetView's tag. At the same time it shrinks this image and flies it into the first
     * cell's rect. At the end it removes the placeholder, clears the drag view and calls
     * onDismiss.
     */
    public void animateCellsIn(View targetView, final Animation.AnimationListener listener, ReaderPageListener readerPageListener) {
        dropped = false;
        View bookCaseLayout = targetView.findViewById(R.id.tl_shelf_group);
        final List<View> list_view = new ArrayList<>();
        final List<Rect> list_rect = new ArrayList<>();
        //增加一个专门为倒退移动做的双向同时移动占位图
        final ImageView testImage = new ImageView(getContext());
        TableLayout table_layout = (TableLayout) bookCaseLayout;
        for (int rowIndex = 0; rowIndex < table_layout.getChildCount(); rowIndex++) {
            Logger.infoAuto("行数" + table_layout.getChildCount());
            TableRow row = (TableRow) table_layout.getChildAt(rowIndex);
            for (int columnIndex = 0; columnIndex < row.getChildCount(); columnIndex++) {
                Logger.infoAuto("列数" + row.getChildCount());
                View cellview = row.getChildAt(columnIndex);
                list_view.add(cellview);
                Rect cellRect = new Rect();
                cellview.getGlobalVisibleRect(cellRect);
                list_rect.add(cellRect);
            }
        }

        // A tag that does not parse gives -1, so no cells move. Cells are read by index, so n is
        // expected not to exceed the number of cells.
        for (int i = 0; i < StringUtils.parseInt((String) targetView.getTag(), -1); i++) {
            Logger.infoAuto("" + i);
            final View cellView = list_view.get(i);
            if (i < list_view.size() - 1) {
                // A negative center difference means that the next cell lies to the left, i.e. it
                // starts the next row.
                if (list_rect.get(i + 1).centerX() - list_rect.get(i).centerX() < 0) {
                    Bitmap movingItemBitmap = captureView(cellView);
                    testImage.setImageBitmap(movingItemBitmap);
                    RelativeLayout relativeLayout = (RelativeLayout) targetView.findViewById(R.id.rl_book_case_grid);
                    Rect rect = new Rect();
                    relativeLayout.getGlobalVisibleRect(rect);
                    RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(movingItemBitmap.getWidth(),
                            movingItemBitmap.getHeight());
                    // Global rects are made relative to the grid container by subtracting its
                    // global left and top.
                    relativeLayoutParams.leftMargin = list_rect.get(i).left - rect.left;
                    relativeLayoutParams.topMargin = list_rect.get(i).top - rect.top;
                    relativeLayout.addView(testImage, relativeLayoutParams);
                    testImage.startAnimation(createMoveAnimation(list_rect.get(i), list_rect.get(i + 1), new AnimationListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            testImage.clearAnimation();
                            super.onAnimationEnd(animation);
                        }

                    }));
                    cellView.setVisibility(View.INVISIBLE);

                } else {
                    Animation animation = createMoveAnimation(list_rect.get(i), list_rect.get(i + 1), new AnimationListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            cellView.clearAnimation();
                            super.onAnimationEnd(animation);
                        }

                    });
                    cellView.startAnimation(animation);
                }

            } else {
                // The final collected cell has no next slot, so it is only hidden.
                Logger.infoAuto("index" + i);
                cellView.setVisibility(View.INVISIBLE);
            }
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);
        // getWidth here is the lifted size, e.g. 88 px becomes int(75.68) = 75, centered on the
        // target.
        lp.width = (int) (getWidth() * scaleDown);
        lp.height = (int) (getHeight() * scaleDown);
        lp.leftMargin = targetX - lp.width / 2;
        lp.topMargin = targetY - lp.height / 2;
        lp.rightMargin = dragLayer.getWidth() - lp.leftMargin
                - lp.width;
        lp.bottomMargin = dragLayer.getHeight() - lp.topMargin
                - lp.height;
        setLayoutParams(lp);
        Rect rect = list_rect.get(0);
        Rect clone = new Rect(rect);
        // The ratio scales the image to the first cell's width, e.g. 60/75 = 0.8, and the
        // translation is divided by it as in animateTo. The vertical offset subtracts the layer's
        // screen y because cell rects are global while targetY is in layer coordinates.
        float scaleRatio = (clone.width() * 1.0f) / lp.width;
        Logger.infoAuto("缩放比例" + scaleRatio);
        AnimationSet moveTransformation = new AnimationSet(false);
        Animation translateAnimation2 = new TranslateAnimation(
                0, (clone.centerX() - targetX) * (1.0f / scaleRatio),
                0, (clone.centerY() - DensityUtil.getViewLocation(dragLayer)[1] - targetY) * (1.0f / scaleRatio));
        // The listener is on the translate child, which shares the set's duration.
        translateAnimation2.setAnimationListener(new AnimationListenerAdapter() {

            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
                listener.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                listener.onAnimationEnd(animation);
                // The placeholder stays in the grid until the drag image lands, and it is removed
                // here.
                if (testImage != null && testImage.getParent() != null) {
                    testImage.clearAnimation();
                    ((ViewGroup) testImage.getParent()).removeView(testImage);
                }
                dragLayer.clearDragView();
                if (readerPageListener != null) {
                    readerPageListener.onDismiss();
                }
            }
        });
        moveTransformation.addAnimation(translateAnimation2);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, scaleRatio, 1, scaleRatio, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        moveTransformation.addAnimation(scaleAnimation);
        moveTransformation.setInterpolator(new AccelerateDecelerateInterpolator());
        moveTransformation.setFillAfter(true);
        moveTransformation.setDuration(ANIMATION_DURATION_LONG);
        startAnimation(moveTransformation);
    }

    /**
     * Drops a book onto a book-group image. Two slots are cut from the group image's rect in 87ths
     * horizontally and 117ths vertically: the right slot spans 46 to 79 and the left slot spans 8
     * to 41, both spanning 8 to 53 vertically. The group image shrinks into the right slot while
     * this image flies into the left slot.
     */
    public void animateBookGroup(View targetView, final Animation.AnimationListener listener, final ReaderPageListener callback) {
        Logger.infoAuto("书-》书分组动画");
        dropped = false;
        View view = targetView.findViewById(R.id.rl_book_gallery_book_group);
        Rect bookImageRect = DensityUtil.getViewRect(view);
        int left = bookImageRect.left + bookImageRect.width() * 46 / 87;
        int top = bookImageRect.top + bookImageRect.height() * 8 / 117;
        int right = bookImageRect.left + bookImageRect.width() * 79 / 87;
        int bottom = bookImageRect.top + bookImageRect.height() * 53 / 117;
        Rect bookRect = new Rect(left, top, right, bottom);

        int left2 = bookImageRect.left + bookImageRect.width() * 8 / 87;
        int top2 = bookImageRect.top + bookImageRect.height() * 8 / 117;
        int right2 = bookImageRect.left + bookImageRect.width() * 41 / 87;
        int bottom2 = bookImageRect.top + bookImageRect.height() * 53 / 117;
        Rect bookRect2 = new Rect(left2, top2, right2, bottom2);

        // Scale factors make the group image exactly the right slot's size.
        float xScale = bookRect.width() * 1.0f / bookImageRect.width();
        float yScale = bookRect.height() * 1.0f / bookImageRect.height();
        // For scale s, pivot fraction p moves the left edge by p·(1−s)·W, so p = offset /
        // ((1−s)·W). With W = 87 and s = 33/87 this gives 46/54 ≈ 0.852.
        float pivotX = (bookRect.left - bookImageRect.left) * 1.0f / ((1 - bookRect.width() * 1.0f / bookImageRect.width()) * bookImageRect.width());
        float pivotY = (bookRect.top - bookImageRect.top) * 1.0f / ((1 - bookRect.height() * 1.0f / bookImageRect.height()) * bookImageRect.height());
        Animation scaleAnimation = new ScaleAnimation(1f, xScale, 1f, yScale, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        // Without fillAfter, the group image returns to full size when its ANIMATION_DURATION
        // scale ends.
        scaleAnimation.setFillAfter(false);
        scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleAnimation.setDuration(ANIMATION_DURATION);
        view.startAnimation(scaleAnimation);

        // Same shrink-and-center as animateCellsIn, but the destination is the left slot instead
        // of a grid cell.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);
        lp.width = (int) (getWidth() * scaleDown);
        lp.height = (int) (getHeight() * scaleDown);
        lp.leftMargin = targetX - lp.width / 2;
        lp.topMargin = targetY - lp.height / 2;
        lp.rightMargin = dragLayer.getWidth() - lp.leftMargin
                - lp.width;
        lp.bottomMargin = dragLayer.getHeight() - lp.topMargin
                - lp.height;
        setLayoutParams(lp);
        Rect clone = new Rect(bookRect2);
        float scaleRatio = (clone.width() * 1.0f) / lp.width;
        Logger.infoAuto("缩放比例" + scaleRatio);
        AnimationSet moveTransformation = new AnimationSet(false);
        Animation translateAnimation2 = new TranslateAnimation(
                0, (clone.centerX() - targetX) * (1.0f / scaleRatio),
                0, (clone.centerY() - DensityUtil.getViewLocation(dragLayer)[1] - targetY) * (1.0f / scaleRatio));
        translateAnimation2.setFillAfter(true);
        translateAnimation2.setAnimationListener(new AnimationListenerAdapter() {

            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
                listener.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                listener.onAnimationEnd(animation);
                // The lingering filled-after transform is cleared before the layer drops the drag
                // view.
                clearAnimation();
                dragLayer.clearDragView();
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        });
        moveTransformation.addAnimation(translateAnimation2);
        ScaleAnimation scaleAnimation2 = new ScaleAnimation(1, scaleRatio, 1, scaleRatio, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        moveTransformation.addAnimation(scaleAnimation2);
        moveTransformation.setInterpolator(new AccelerateDecelerateInterpolator());
        moveTransformation.setFillAfter(true);
        moveTransformation.setDuration(ANIMATION_DURATION_LONG);
        startAnimation(moveTransformation);
    }

    /**
     * Builds a set that moves from startRect's center to endRect's center and scales by the width
     * ratio, over ANIMATION_DURATION_LONG. The translation is divided by the ratio, e.g. 100 px to
     * 50 px wide over 40 px gives ratio 0.5 and an 80 px translate. A listener, if given, goes on
     * the translate child.
     */
    public Animation createMoveAnimation(Rect startRect, Rect endRect, Animation.AnimationListener animationListener) {
        AnimationSet moveTransformation = new AnimationSet(false);
        float scaleRatio = (endRect.width() * 1.0f) / startRect.width();
        Animation translateAnimation2 = new TranslateAnimation(
                0, (endRect.centerX() - startRect.centerX()) / scaleRatio,
                0, (endRect.centerY() - startRect.centerY()) / scaleRatio);
        translateAnimation2.setFillAfter(true);
        translateAnimation2.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation2.setDuration(ANIMATION_DURATION_LONG);
        if (animationListener != null) {
            translateAnimation2.setAnimationListener(animationListener);
        }
        moveTransformation.addAnimation(translateAnimation2);
        // Equal widths skip the scale step, leaving a pure translate.
        if (scaleRatio != 1.0f) {
            Animation scaleAnimation2 = new ScaleAnimation(1, scaleRatio, 1, scaleRatio, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation2.setFillAfter(true);
            scaleAnimation2.setInterpolator(new AccelerateDecelerateInterpolator());
            scaleAnimation2.setDuration(ANIMATION_DURATION_LONG);
            moveTransformation.addAnimation(scaleAnimation2);
        }
        return moveTransformation;
    }

    /**
     * Scales from scaleDown back to full size about the center. clearAnimation first drops any
     * filled-after transform so the scales do not stack, and the layout itself is not touched.
     */
    public void zoomIn() {
        Logger.infoAuto("放大动画");
        clearAnimation();
        Animation scaleAnimation = new ScaleAnimation(scaleDown, 1, scaleDown, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(SHORT_DURATION);
        scaleAnimation.setFillAfter(true);
        startAnimation(scaleAnimation);
    }

    public void zoomOut() {
        Logger.infoAuto("缩小动画");
        clearAnimation();
        Animation scaleAnimation = new ScaleAnimation(1, scaleDown, 1, scaleDown,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(SHORT_DURATION);
        scaleAnimation.setFillAfter(true);
        startAnimation(scaleAnimation);
    }

    /**
     * Draws the view's current content into a new ARGB_8888 bitmap of its size. createBitmap
     * rejects zero width or height, so the view must already be laid out.
     */
    private Bitmap captureView(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Both are 300 ms; ANIMATION_DURATION is used only for the group image's scale in
     * animateBookGroup.
     */
    public static final int ANIMATION_DURATION = 300;
    public static final int ANIMATION_DURATION_LONG = 300;

    public boolean isAnimating() {
        return animating;
    }

    /**
     * Overrides the flag that placeAt and returnToOrigin check.
     */
    public void setAnimate(boolean animating) {
        this.animating = animating;
    }
}
