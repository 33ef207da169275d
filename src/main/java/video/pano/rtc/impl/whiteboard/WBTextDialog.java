/*
 * Builds an untitled dialog holding one EditText styled from the object's format. It places the
 * window with its top-left corner at x, y. getTextObject writes the current text and that position
 * back into the object given to the constructor.
 */
package video.pano.rtc.impl.whiteboard;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

/**
 * Text entry for the whiteboard at screen position x, y, shown in the given format. getTextObject
 * returns the typed text at that screen position.
 */
public class WBTextDialog extends Dialog {
    private final WBTextObject mTextObject;
    private final EditText mEditText;
    private final int mX;
    private final int mY;

    /**
     * x and y become window offsets from the top-left, because the gravity set below is START |
     * TOP.
     */
    public WBTextDialog(Context context, int x, int y, WBTextObject textObject) {
        super(context);
        mTextObject = textObject;
        mX = x;
        mY = y;
        // Must run before setContentView, because a window feature cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mEditText = new EditText(context);
        mEditText.setText(textObject.text);
        mEditText.setTextColor(textObject.format.color);
        // The format size is applied in pixels, not scaled units.
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textObject.format.size);
        // The format style is passed as a Typeface style constant.
        mEditText.setTypeface(Typeface.defaultFromStyle(textObject.format.style));
        setContentView(mEditText);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.START | Gravity.TOP;
            params.x = x;
            params.y = y;
            window.setAttributes(params);
        }
    }

    public WBTextObject getTextObject() {
        // Changes and returns the same object passed to the constructor, so the caller's reference
        // sees the new text and position.
        mTextObject.text = mEditText.getText().toString();
        mTextObject.x = mX;
        mTextObject.y = mY;
        return mTextObject;
    }
}
