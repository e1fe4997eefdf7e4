package com.evvaria.utils.thread_manager.manager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evvaria.constants.Const;
import com.evvaria.utils.Log;
import com.evvaria.utils.thread_manager.Callback;
import com.evvaria.utils.thread_manager.ThreadPoolCallable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Base for the pool managers. Subclasses tune the pool by overriding getCoreNumbers and
 * getKeepAliveTime. Both are called from this constructor before any subclass field is set, so
 * overrides must return values that don't depend on instance state.
 */
@SuppressWarnings({"WeakerAccess", "unchecked", "unused"})
public abstract class BaseThreadPoolManager {

    /**
     * {@link Log} instance for logging manager messages.
     */
    private static final Log LOG = new Log("threadLog");

    /**
     * Thread pool manager queue instance holding the waiting tasks.
     * Implements {@link BlockingQueue} interface for multithread mode
     */
    private final BlockingQueue<Runnable> mTaskQueue = new LinkedBlockingQueue<>();

    /**
     * The {@link List} of the {@link Future} instances for running tasks!
     */
    private List<Future> mRunningTaskList = new ArrayList<>();

    /**
     * Thread pool executor instance
     */
    private final ExecutorService mExecutorService;

    /**
     * Creates a new pool thread executor with {@link #getCoreNumbers()}
     * and the maximum allowed number of threads
     */
    BaseThreadPoolManager() {
        // Read once, so the pool size is fixed at creation. For example, 4 gives 4 core threads
        // and 8 maximum threads.
        int coreNumbers = getCoreNumbers();
        LOG.toLog("Available cores: " + coreNumbers);
        // With this unbounded queue, tasks beyond the core count wait in the queue instead of
        // starting extra threads.
        mExecutorService = new ThreadPoolExecutor(
                coreNumbers, // Initial pool size
                coreNumbers * 2, // Max pool size
                getKeepAliveTime(), // Time to wait before resizing pool
                getKeepAliveTimeUnit(), // Time unit for resizing
                mTaskQueue,
                new BackgroundThreadFactory());
    }

    /**
     * Time to wait before terminating an unused thread, but only if the pool has more threads
     * than coreSize. If coreSize == maxSize, this parameter is ignored.
     *
     * @return the time used for resizing
     */
    protected int getKeepAliveTime() {
        return 1;
    }

    /**
     * Time unit for resizing, seconds as default value
     */
    private TimeUnit getKeepAliveTimeUnit() {
        return TimeUnit.SECONDS;
    }

    /**
     * @return the number of available threads for the {@link ThreadPoolExecutor} instance
     */
    protected int getCoreNumbers() {
        return Const.CORES_NUMBER;
    }

    /**
     * Runs a {@link ThreadPoolCallable} task.
     * If you want to set callback See also:
     * {@link #execute(ThreadPoolCallable, Callback)}
     *
     * @param tpCallable the task to run
     */
    public <DATA> void execute(
            @NonNull ThreadPoolCallable<DATA> tpCallable) {
        execute(tpCallable, null);
    }

    /**
     * Runs a {@link ThreadPoolCallable} task.
     *
     * @param tpCallable the task to run
     * @param callback   the callback for receiving results or null (see See also:
     *                   {@link #execute(ThreadPoolCallable)}
     */
    public <DATA> void execute(
            @NonNull ThreadPoolCallable<DATA> tpCallable,
            @Nullable Callback<DATA> callback) {
        // The callback is attached before submit so the task already has it when it runs; null
        // means no callback.
        tpCallable.setCallback(callback);
        // submit wraps the task in a Future, so an exception it throws stays in that Future and
        // never reaches the thread's uncaught handler.
        Future<?> runningTaskFuture = mExecutorService.submit(tpCallable);
        // Kept so cancelAllTasks can interrupt the task; finished ones are dropped here.
        synchronized (this) {
            for (Iterator<Future> iterator = mRunningTaskList.iterator(); iterator.hasNext(); )
                if (iterator.next().isDone()) iterator.remove();
            mRunningTaskList.add(runningTaskFuture);
        }
    }

    /**
     * Runs a {@link Runnable} task
     *
     * @param runnable the task to run
     */
    public void execute(@NonNull Runnable runnable) {
        // Not tracked in mRunningTaskList. cancelAllTasks can only drop this task while it is
        // still queued and cannot interrupt it once it is running.
        mExecutorService.execute(runnable);
    }

    /**
     * Clears all running and waiting tasks
     */
    public void cancelAllTasks() {
        // The queue is cleared first so no waiting task starts while the running ones are being
        // cancelled.
        synchronized (this) {
            mTaskQueue.clear();
            for (Future task : mRunningTaskList) {
                if (!task.isDone()) {
                    // true interrupts the running thread; a task stops only if it responds to
                    // interruption.
                    task.cancel(true);
                }
            }
            mRunningTaskList.clear();
        }
    }

    /**
     * Background thread implements {@link ThreadFactory}
     * with uncaught exception handler
     */
    private static class BackgroundThreadFactory implements ThreadFactory {

        /**
         * Creates new background thread with priority = {@link Thread#MAX_PRIORITY}
         * and uncaught exception handler that logs the error
         *
         * @param runnable to run on the thread
         * @return new thread for the runnable
         */
        @SuppressWarnings("NullableProblems")
        @Override
        public Thread newThread(@NonNull Runnable runnable) {
            Thread thread = new Thread(runnable);
            // Every thread from this factory gets this same name.
            thread.setName("BackgroundThread 1");
            thread.setPriority(Thread.MAX_PRIORITY);
            // Only tasks run through execute(Runnable) reach this handler, because submitted tasks
            // keep their exceptions in their Future.
            thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    LOG.toLog(t.getName() + " encountered an error: " + e.getMessage());
                }
            });
            return thread;
        }
    }

}
