/*
 * Shows a full-width input sheet anchored to the bottom, with a hint chosen by the caller, and
 * passes the typed text to the host activity when the send button is tapped. newInstance stores
 * the hint in the arguments, onCreateView reads it back and wires the button, and onStart places
 * and sizes the window once the dialog exists.
 */
package com.alretec.reader.bookcomment.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.alretec.reader.R;

/**
 * 书评回复输入框：从底部弹出，点发送后把输入交给宿主 Activity（须实现 OnCommentSubmitListener）
 */
public class InputDialogFragment extends DialogFragment {
    private static final String KEY_HINT = "hint";

    public interface OnCommentSubmitListener {
        void onCommentSubmit(InputDialogFragment dialog, String content);
    }

    /**
     * Instances must come from this factory, because onCreateView reads the hint from
     * getArguments(), which would be null for an instance made with the plain constructor.
     */
    public static InputDialogFragment newInstance(String hint) {
        InputDialogFragment fragment = new InputDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_HINT, hint);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme and only removes the title area.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_comment_input, container, false);
        final EditText input = (EditText) view.findViewById(R.id.et_comment_input);
        input.setHint(getArguments().getString(KEY_HINT));
        // The text is passed exactly as typed and may be empty. The fragment neither trims it nor
        // dismisses itself; it passes itself so that the listener can dismiss it.
        view.findViewById(R.id.btn_comment_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnCommentSubmitListener) getActivity()).onCommentSubmit(InputDialogFragment.this,
                        input.getText().toString());
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs in onStart because the dialog's window exists by then. It pins the sheet to
        // the bottom, stretches it to full width and asks for the soft keyboard to show.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
}
