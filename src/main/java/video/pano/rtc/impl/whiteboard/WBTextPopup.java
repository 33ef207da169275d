/*
 * Puts a focusable EditText holding the object's text and color into a wrap-content popup.
 * getTextObject copies the current text and the stored x, y into the object passed in. Nothing in
 * this class shows or places the popup.
 */
package video.pano.rtc.impl.whiteboard;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

/**
 * Popup variant of WBTextDialog: text entry shown at x, y; getTextObject returns the typed text at
 * that screen position.
 */
public class WBTextPopup extends PopupWindow {
    private final WBTextObject mTextObject;
    private final EditText mEditText;
    private final int mX;
    private final int mY;

    public WBTextPopup(Context context, int x, int y, WBTextObject textObject) {
        // The popup sizes itself to the EditText.
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mTextObject = textObject;
        mX = x;
        mY = y;
        mEditText = new EditText(context);
        mEditText.setText(textObject.text);
        mEditText.setTextColor(textObject.format.color);
        // Only the color is copied from the format. Size and style are left at the EditText
        // defaults.
        setContentView(mEditText);
        // Focusable so the EditText can take focus and keyboard input.
        setFocusable(true);
    }

    public WBTextObject getTextObject() {
        // Changes and returns the caller's own object rather than a copy.
        mTextObject.text = mEditText.getText().toString();
        mTextObject.x = mX;
        mTextObject.y = mY;
        return mTextObject;
    }
}
