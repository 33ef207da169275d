package video.pano.rtc.base.thread;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    public static boolean runningOnUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Runs the task now when on the UI thread, else posts it there. */
    public static void runOnUiThread(Runnable task) {
        if (runningOnUiThread()) {
            // On the UI thread the task runs before the caller returns; otherwise it runs later.
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
