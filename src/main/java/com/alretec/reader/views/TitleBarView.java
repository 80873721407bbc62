/*
 * Inflates the title bar layout into this RelativeLayout, keeps its views and routes clicks
 * through itself. Only the left button and the right area register this view as their click
 * listener, and onClick forwards those clicks to the DialogButtonListener set later. The title and
 * the right text button have small setters; the other views are handed out through getters.
 */
package com.alretec.reader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.callback2.DialogButtonListener;

/**
 * Title bar: a status-bar placeholder, a back button on the left, the title in the middle and a
 * right area holding a text button and an image button. Clicks on the left button and on the
 * right area go to the DialogButtonListener.
 */
public class TitleBarView extends RelativeLayout implements View.OnClickListener {

    private View statusBarView;
    private View btnLeft;
    private TextView centerTitle;
    private View layoutRight;
    private Button btnRight;
    private ImageButton iBtnRight;
    /**
     * Stays null until setBtnListener is called; clicks before that are ignored.
     */
    private DialogButtonListener btnListener;

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        statusBarView = findViewById(R.id.title_bar_status);
        btnLeft = findViewById(R.id.title_bar_left);
        centerTitle = (TextView) findViewById(R.id.title_bar_center);
        layoutRight = findViewById(R.id.title_bar_right_layout);
        btnRight = (Button) findViewById(R.id.title_bar_right_btn);
        iBtnRight = (ImageButton) findViewById(R.id.title_bar_right_ibtn);
        btnLeft.setOnClickListener(this);
        layoutRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (btnListener == null) {
            return;
        }
        // Any click that is not on btnLeft counts as the right side; with the listeners registered
        // here, that can only be layoutRight.
        if (v == btnLeft) {
            btnListener.btnLeftListener(v);
        } else {
            btnListener.btnRightListener(v);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the forwarding again.
     */
    public void setBtnListener(DialogButtonListener listener) {
        btnListener = listener;
    }

    public void setCenterTitle(String title) {
        centerTitle.setText(title);
    }

    public void setBtnRightText(String text) {
        btnRight.setText(text);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE, and changes only the text button, not the image
     * button or the right area.
     */
    public void setBtnRightVisibility(int visibility) {
        btnRight.setVisibility(visibility);
    }

    public View getStatusBarView() {
        return statusBarView;
    }

    public View getBtnLeft() {
        return btnLeft;
    }

    public View getLayoutRight() {
        return layoutRight;
    }

    public Button getBtnRight() {
        return btnRight;
    }

    public ImageButton getIBtnRight() {
        return iBtnRight;
    }
}
