package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {

    private static TaskExecutor instance = new TaskExecutor();

    private ExecutorService singleExecutor;

    private ExecutorService fixedPool;

    private Handler mainHandler;

    private TaskExecutor() {
        singleExecutor = Executors.newSingleThreadExecutor();
        int cpuCount = Runtime.getRuntime().availableProcessors();
        // The pool holds twice as many threads as there are CPU cores.
        fixedPool = Executors.newFixedThreadPool(2 * cpuCount);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static TaskExecutor getInstance() {
        return instance;
    }

    /**
     * Tasks submitted from the main thread run one at a time in order; tasks from other threads
     * run on the caller with no ordering against queued ones.
     */
    public void executeSerial(Runnable run) {
        // On the main thread hand off to the background; otherwise run in place
        if (Looper.myLooper() == Looper.getMainLooper()) {
            singleExecutor.execute(run);
        } else {
            run.run();
        }
    }

    public void executeParallel(Runnable run) {
        // On the main thread hand off to the background; otherwise run in place
        if (Looper.myLooper() == Looper.getMainLooper()) {
            fixedPool.execute(run);
        } else {
            run.run();
        }
    }

    public void runOnMain(Runnable run) {
        // Already on the main thread: run in place; otherwise post to it
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            mainHandler.post(run);
        }
    }

}
