package com.alretec.reader.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.facebook.drawee.view.SimpleDraweeView;

import org.lannodor.drag.ShelfGridView;

/**
 * A book cover on the shelf: the cover image from its link, or, for a local file or a book without
 * a link, the title written on the plain cover. Opening a book first plays a short zoom, at whose
 * end the shelf is told (what 9991) to open the book.
 */
public class BookView extends SimpleDraweeView {

    /**
     * Must match the action the shelf's receiver is registered for.
     */
    private static final String SHELF_RECEIVER = "com.alretec.reader.frgt.shelf.user.BookShelfGridFrgt.RECEIVER";
    private static final int OPEN_DURATION = 300;
    private static final float OPEN_SCALE = 1.15f;

    private String title;
    private boolean showTitle = false;
    private boolean idle = true;
    private Animator openAnimator;
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BookView(Context context) {
        super(context);
        initPaint();
    }

    public BookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public BookView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        titlePaint.setColor(Color.DKGRAY);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    /**
     * A local book (or one without a link) shows its title instead of a loaded image.
     */
    public void setCover(String url, String title, boolean isLocal) {
        this.title = title;
        // The title is drawn whenever the book is local or has no link, even if a link is given
        // for a local book.
        this.showTitle = isLocal || TextUtils.isEmpty(url);
        if (showTitle) {
            // The cast picks the Uri overload. A null URI clears a cover left from a previous book
            // when the view is reused.
            setImageURI((Uri) null);
        } else {
            setImageURI(Uri.parse(url));
        }
        invalidate();
    }

    public void bindCover(String url, String title, boolean isLocal) {
        setCover(url, title, isLocal);
    }

    public String getTitle() {
        return title;
    }

    public boolean isShowingTitle() {
        return showTitle;
    }

    /**
     * False while the open animation runs and until the view is restored.
     */
    public boolean isIdle() {
        return idle;
    }

    public void startOpenAnimation() {
        // Taps while the zoom runs, or before restore/reset, do not start a second open.
        if (!idle) {
            return;
        }
        idle = false;
        // The pivot is the centre so the cover grows in place instead of from its corner.
        setPivotX(getWidth() / 2f);
        setPivotY(getHeight() / 2f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(this, "scaleX", 1f, OPEN_SCALE),
                ObjectAnimator.ofFloat(this, "scaleY", 1f, OPEN_SCALE));
        set.setDuration(OPEN_DURATION);
        set.addListener(new AnimatorListenerAdapter() {
            // onAnimationEnd also runs after a cancel. This flag keeps reset() from sending the
            // open broadcast.
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    Intent intent = new Intent(SHELF_RECEIVER);
                    intent.putExtra("what", 9991);
                    getContext().sendBroadcast(intent);
                }
            }
        });
        // Kept so reset() can stop the zoom.
        openAnimator = set;
        set.start();
    }

    /**
     * Back to the resting cover once the book has been opened; the grid redraws its cells.
     */
    public void restore(ShelfGridView grid) {
        reset();
        if (grid != null) {
            grid.invalidateViews();
        }
    }

    public void reset() {
        if (openAnimator != null) {
            openAnimator.cancel();
            openAnimator = null;
        }
        // A cancelled animator leaves the scale where it stopped, so it is set back to 1
        // explicitly.
        setScaleX(1f);
        setScaleY(1f);
        idle = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before layout the width is 0, which would leave no room for any line.
        if (showTitle && !TextUtils.isEmpty(title) && getWidth() > 0) {
            drawTitle(canvas);
        }
    }

    /**
     * The title is broken into lines that fit the cover width and drawn from the upper third down.
     */
    private void drawTitle(Canvas canvas) {
        // Example: a 160x240 cover gives 20 px padding and lines up to 120 px wide. The first
        // baseline is at 80, and no line starts at or below 220.
        int padding = getWidth() / 8;
        int maxWidth = getWidth() - 2 * padding;
        float lineHeight = titlePaint.getFontSpacing();
        float y = getHeight() / 3f;
        int start = 0;
        while (start < title.length() && y < getHeight() - padding) {
            int count = titlePaint.breakText(title, start, title.length(), true, maxWidth, null);
            // breakText returns 0 when not even one character fits. Stopping here prevents an
            // endless loop.
            if (count <= 0) {
                break;
            }
            canvas.drawText(title, start, start + count, getWidth() / 2f, y, titlePaint);
            start += count;
            y += lineHeight;
        }
    }
}
