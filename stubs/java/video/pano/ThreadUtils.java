// Stand-in for the video library's thread helper.
package video.pano;

import android.os.Handler;

import java.util.concurrent.CountDownLatch;

public class ThreadUtils {
    /** Runs the task on the handler's thread ahead of queued work and waits for it. */
    public static void invokeAtFrontUninterruptibly(Handler handler, Runnable task) {
        if (handler.getLooper().getThread() == Thread.currentThread()) {
            task.run();
            return;
        }
        CountDownLatch done = new CountDownLatch(1);
        RuntimeException[] failure = new RuntimeException[1];
        handler.postAtFrontOfQueue(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                failure[0] = e;
            }
            done.countDown();
        });
        boolean interrupted = false;
        while (done.getCount() > 0) {
            try {
                done.await();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) {
            throw failure[0];
        }
    }
}
