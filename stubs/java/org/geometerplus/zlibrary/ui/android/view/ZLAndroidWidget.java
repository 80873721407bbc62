// Stands in for the e-book engine's page widget (engine not rebuilt here).
package org.geometerplus.zlibrary.ui.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import org.geometerplus.fbreader.fbreader.options.ColorProfile;
import org.geometerplus.fbreader.fbreader.options.ViewOptions;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.style.ZLTextBaseStyle;

import java.io.File;
import java.util.ArrayList;

/**
 * Draws the page shown by the text view in the theme, font size, line spacing and font of the view
 * options, and cuts the chapter into pages of its own height. A tap on the left third turns back,
 * on the right third forward, in the middle it opens the reading menu; a turn is animated in the
 * chosen page animation.
 */
public final class ZLAndroidWidget extends View implements ZLViewWidget {
	private static final String MENU_ID = "ShowMenuPopup";

	private final ZLTextView myTextView;
	private final ViewOptions myOptions;
	private final TextPaint myPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
	private StaticLayout myLayout;
	private String myLaidText;

	public ZLAndroidWidget(Context context, ZLTextView textView, ViewOptions options) {
		super(context);
		myTextView = textView;
		myOptions = options;
		final int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
		setFocusable(true);
	}

	@Override
	public void reset() {
		myLayout = null;
	}

	@Override
	public void repaint() {
		postInvalidate();
	}

	/** Up/down turning pages through the same layout, which is laid out anew. */
	public void resetForScrollMode() {
		reset();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		reset();
	}

	private void applyStyle() {
		final ZLTextBaseStyle style = myOptions.getTextStyleCollection().getBaseStyle();
		myPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				style.FontSizeOption.getValue(), getResources().getDisplayMetrics()));
		myPaint.setColor(myOptions.getColorProfile().TextColor);
		Typeface typeface = Typeface.DEFAULT;
		final String fontFile = style.FontFileOption.getValue();
		if (fontFile != null && !"".equals(fontFile) && new File(fontFile).isFile()) {
			try {
				typeface = Typeface.createFromFile(fontFile);
			} catch (RuntimeException e) {
				typeface = Typeface.DEFAULT;
			}
		}
		myPaint.setTypeface(typeface);
	}

	/** Lays the chapter out for the current size and style and hands the page starts to the view. */
	public void layoutPages() {
		final int width = getWidth() - getPaddingLeft() - getPaddingRight();
		final int height = getHeight() - getPaddingTop() - getPaddingBottom();
		applyStyle();
		if (width <= 0 || height <= 0) {
			return;
		}
		final ZLTextBaseStyle style = myOptions.getTextStyleCollection().getBaseStyle();
		myLaidText = myTextView.getText();
		myLayout = new StaticLayout(myLaidText, myPaint, width, Layout.Alignment.ALIGN_NORMAL,
				style.LineSpaceOption.getValue() / 10f, 0f, false);
		final ArrayList<Integer> starts = new ArrayList<Integer>();
		starts.add(0);
		int pageTop = 0;
		for (int line = 0; line < myLayout.getLineCount(); line++) {
			if (myLayout.getLineBottom(line) - pageTop > height && myLayout.getLineTop(line) > pageTop) {
				starts.add(myLayout.getLineStart(line));
				pageTop = myLayout.getLineTop(line);
			}
		}
		final int[] array = new int[starts.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = starts.get(i);
		}
		myTextView.setPageStarts(array);
	}

	/**
	 * This stub draws the chapter with an Android StaticLayout clipped to the current page.
	 * FBReader's widget instead paints pages through its own paint context and page bitmaps.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		final ColorProfile profile = myOptions.getColorProfile();
		canvas.drawColor(profile.BackgroundColor);
		if (myLayout == null || !myTextView.getText().equals(myLaidText)) {
			layoutPages();
		}
		if (myLayout == null) {
			return;
		}
		final int start = myTextView.getPosition();
		final String pageText = myTextView.getPageText();
		final int firstLine = myLayout.getLineForOffset(start);
		final int lastLine = myLayout.getLineForOffset(Math.max(start, start + pageText.length() - 1));
		final int top = myLayout.getLineTop(firstLine);
		final int bottom = myLayout.getLineBottom(lastLine);
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() - top);
		canvas.clipRect(0, top, getWidth(), bottom);
		myLayout.draw(canvas);
		canvas.restore();
	}

	/**
	 * This stub sorts taps into thirds and runs actions itself. In FBReader the widget hands
	 * touches to the current view's finger callbacks, and the view decides what a tap does.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			final float x = event.getX();
			final int width = Math.max(1, getWidth());
			if (x > width / 3f && x < width * 2f / 3f) {
				myTextView.Application.runAction(MENU_ID);
			} else {
				final boolean forward = x >= width * 2f / 3f;
				final int before = myTextView.getPosition();
				myTextView.Application.runAction(forward ? "nextPage" : "previousPage");
				if (myTextView.getPosition() != before) {
					animateTurn(forward);
				}
			}
			return true;
		}
		return true;
	}

	private void animateTurn(boolean forward) {
		final ZLView.CustomAnimation type = myTextView.getCustomAnimationType();
		final int sign = forward ? 1 : -1;
		final Animation animation;
		switch (type) {
			case updown:
				animation = new TranslateAnimation(0, 0, sign * getHeight() / 3f, 0);
				break;
			case curl:
				animation = new ScaleAnimation(forward ? 0.9f : 1.1f, 1f, 1f, 1f);
				break;
			case shift:
				animation = new TranslateAnimation(sign * getWidth(), 0, 0, 0);
				break;
			case slide:
			default:
				animation = new TranslateAnimation(sign * getWidth() / 2f, 0, 0, 0);
				break;
		}
		animation.setDuration(250);
		startAnimation(animation);
	}
}
