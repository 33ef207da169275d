/*
 * A non-cancelable dialog for typing a text evaluation. setContent seeds the text and remembers it
 * as the original. A text watcher enables submit only while the trimmed input is non-empty. Submit
 * passes the trimmed text to the listener and closes. Close first cancels; when the trimmed input
 * differs from the trimmed original it asks for confirmation in a two-button dialog, otherwise it
 * reports closing directly.
 */
package com.qiyukf.unicorn.ysfkit.unicorn.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.qiyukf.unicorn.ysfkit.R;
import com.qiyukf.unicorn.ysfkit.unicorn.theme.ThemeManager;
import com.qiyukf.unicorn.ysfkit.unicorn.theme.ThemeUtils;
import com.qiyukf.unicorn.ysfkit.unicorn.util.KeyboardUtils;

/**
 * Description  ：输入评价的弹出框
 */
public class InputEvaluationDialog extends Dialog implements View.OnClickListener {

    private OnCompleteListener onCompleteListener;

    private View vClose;
    private EditText etContent;
    private Button btnSubmit;

    /**
     * Text given to setContent, compared with the input on close to detect edits. It is empty by
     * default.
     */
    private String origContent = "";


    public InputEvaluationDialog(Context context) {
        super(context, R.style.ysf_dialog_default_style);
        View view = LayoutInflater.from(context).inflate(R.layout.ysf_dialog_input_evaluation, new LinearLayout(context), false);
        setContentView(view);
        // Back presses and outside touches do not dismiss the dialog, so closing goes through the
        // close view and its edit check.
        setCancelable(false);

        vClose = view.findViewById(R.id.ysf_dialog_input_close);
        etContent = view.findViewById(R.id.ysf_dialog_input_edit);
        btnSubmit = view.findViewById(R.id.ysf_dialog_input_submit);
        // Only with a custom theme is the submit background replaced by one built from the theme
        // color.
        if (ThemeManager.getInstance().hasCustomTheme()) {
            btnSubmit.setBackgroundDrawable(ThemeUtils.createButtonBackground(ThemeManager.getInstance().getThemeConfig().getThemeColor()));
        }
        vClose.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        etContent.addTextChangedListener(textWatcher);
    }

    public InputEvaluationDialog setContent(String content, String hint) {
        // Null becomes empty so the close check can call trim on it.
        origContent = content == null ? "" : content;
        etContent.setText(origContent);
        etContent.setHint(hint);
        // Puts the cursor after the seeded text.
        etContent.setSelection(etContent.length());
        return this;
    }

    public InputEvaluationDialog setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;

        return this;
    }


    @Override
    public void onClick(View view) {
        if (view == vClose) {
            // The dialog is cancelled before the confirmation appears. Choosing 1 shows this same
            // dialog again, and choosing 0 reports onCloseDialog.
            cancel();
            // Example: an original of "good " and an input of "good" are equal after trimming, so
            // no confirmation is asked.
            if (!getContent().equals(origContent.trim())) {
                UnicornDialog.showDoubleBtnDialog(getContext(), null, "确定放弃编辑吗？", false, new UnicornDialog.OnClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (which == 0 && onCompleteListener != null) {
                            onCompleteListener.onCloseDialog();
                        }
                        if (which == 1) {
                            show();
                        }
                    }
                });
            } else {
                if (onCompleteListener != null) {
                    onCompleteListener.onCloseDialog();
                }
            }
        } else if (view == btnSubmit) {
            // With no listener set, submit does nothing and the dialog stays open.
            if (onCompleteListener != null) {
                onCompleteListener.onComplete(getContent());
                cancel();
            }
        }
    }

    @Override
    public void cancel() {
        // Hides the keyboard before the window goes away. This covers every cancel, including
        // those from the close and submit clicks.
        KeyboardUtils.hideKeyboard(etContent);
        super.cancel();
    }

    private String getContent() {
        return etContent.getText().toString().trim();
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Example: input of only spaces trims to length 0, so submit becomes disabled.
            btnSubmit.setEnabled(getContent().length() > 0);
        }
    };

    public interface OnCompleteListener {
        void onCloseDialog();

        void onComplete(String content);
    }

}
