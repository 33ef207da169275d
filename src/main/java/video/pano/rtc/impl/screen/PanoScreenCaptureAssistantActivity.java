/*
 * Asks the user for screen-capture consent through the system MediaProjection dialog, then closes
 * itself. onCreate launches the dialog. onActivityResult stores a granted result intent in
 * ScreenCapturer.screenCaptureIntent, reports true or false through the static
 * mScreenPermissionCallback, and finishes. A launch failure reports false and finishes at once,
 * and finish suppresses the closing animation.
 */
package video.pano.rtc.impl.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import video.pano.rtc.impl.PLogger;

public class PanoScreenCaptureAssistantActivity extends Activity {

    private static final String TAG = "ScreenCapture";
    /**
     * Shared by every instance: the launcher sets it before the activity starts, and while it is
     * null the outcome is reported nowhere.
     */
    public static ScreenPermissionCallback mScreenPermissionCallback = null;



    private static final int REQUEST_CODE = 100;

    @Override
    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MediaProjectionManager manager = (MediaProjectionManager)getApplicationContext().getSystemService(MEDIA_PROJECTION_SERVICE);
        final Intent screenCaptureIntent = manager.createScreenCaptureIntent();
        try {
            // If the consent screen cannot be launched, the callback hears a denial and the
            // activity finishes.
            startActivityForResult(screenCaptureIntent, REQUEST_CODE);
        } catch (Exception e) {
            Log.e(TAG, "Start screen capture activity error : " + e.getMessage());
            PLogger.e(TAG, "Start screen capture activity error : " + e.getMessage());
            if (mScreenPermissionCallback != null) {
                mScreenPermissionCallback.onScreenPermissionRequest(false);
            }
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        boolean isShare=false;
        // A cancelled dialog or any other request code leaves isShare false, so the callback hears
        // a denial.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            // ScreenCapturer.start() hands this intent to ScreenCapturerAndroid, so consent must
            // arrive before capture starts.
            ScreenCapturer.screenCaptureIntent = intent;
            isShare = true;
        }
        if(mScreenPermissionCallback != null){
            mScreenPermissionCallback.onScreenPermissionRequest(isShare);
        }
        finish();
    }

    @Override
    public void finish() {
        super.finish();

        overridePendingTransition( 0,0);
    }
}
