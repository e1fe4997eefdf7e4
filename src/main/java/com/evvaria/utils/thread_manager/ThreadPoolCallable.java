/*
 * Base for background tasks that report back to the main thread. call runs on a worker and gets
 * the value from the subclass's obtainResult. It posts start, result or error messages to a shared
 * handler on the main looper, which calls back into the task so the callback runs on the main
 * thread. The callback is held weakly and looked up again as each message is handled, so a
 * collected listener is skipped. Subclass cleanup runs last, on the worker.
 */
package com.evvaria.utils.thread_manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.evvaria.interfaces.Cleaning;
import com.evvaria.utils.CleanUtils;
import com.evvaria.utils.Log;
import com.evvaria.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

public abstract class ThreadPoolCallable<RESULT> implements Callable<RESULT>, Cleaning {

    private static final Log LOG = new Log("callableLog");
    private static final int MESSAGE_POST_START = 1;
    private static final int MESSAGE_POST_RESULT = 2;
    private static final int MESSAGE_POST_ERROR = 3;

    private static InternalHandler sHandler;

    private WeakReference<Callback<RESULT>> mCallback;

    @Override
    public final RESULT call() throws Exception {
        RESULT result = null;
        if (mCallback != null) {
            postStart();
        }
        try {
            // Thread.interrupted also clears the flag, so the worker is not left marked as
            // interrupted.
            if (Thread.interrupted()) {
                throw new InterruptedException("ThreadPoolCallable: the Thread " + Thread.currentThread().getName() + " was interrupted");
            }
            result = obtainResult();
            LOG.toLog("Finish work " + Thread.currentThread().getName() + " with result " + result);
            if (mCallback != null) {
                postResult(result);
            }
        } catch (Exception e) {
            if (mCallback != null) {
                postError(e);
            }
            LOG.toLog("Finish work " + Thread.currentThread().getName() + " with error " + e.getLocalizedMessage());
        } finally {
            try {
                onCleanUp();
            } catch (Exception e) {
                LOG.toLog(e);
            }
        }
        return result;
    }

    /**
     * The handler is created on first use under the class lock. Binding it to the main looper lets
     * any worker thread create it.
     */
    private static Handler getHandler() {
        synchronized (ThreadPoolCallable.class) {
            if (sHandler == null) {
                sHandler = new InternalHandler();
            }
            return sHandler;
        }
    }

    @WorkerThread
    private RESULT postResult(@Nullable RESULT result) {
        Message message = getHandler().obtainMessage(MESSAGE_POST_RESULT, new TaskResult<>(this, result));
        message.sendToTarget();
        return result;
    }

    @Nullable
    @WorkerThread
    abstract RESULT obtainResult() throws Exception;

    @Override
    public void onCleanUp() throws Exception {

    }

    @WorkerThread
    private void postStart() {
        // No data is passed, so mData is an empty array for start messages.
        Message message = getHandler().obtainMessage(MESSAGE_POST_START, new TaskResult<>(this));
        message.sendToTarget();
    }

    @MainThread
    private void onStart() {
        Callback<RESULT> listener = Utils.getObjectFromReference(mCallback);
        if (listener != null) {
            listener.onTaskStarted();
        }
    }

    @MainThread
    private void onFinish(@Nullable RESULT result) {
        Callback<RESULT> listener = Utils.getObjectFromReference(mCallback);
        if (listener != null) {
            listener.onTaskFinish(result);
        }
    }

    @WorkerThread
    private Exception postError(@Nullable Exception e) {
        Message message = getHandler().obtainMessage(MESSAGE_POST_ERROR, new TaskResult<>(this, e));
        message.sendToTarget();
        return e;
    }

    @MainThread
    private void onError(@Nullable Exception e) {
        Callback<RESULT> listener = Utils.getObjectFromReference(mCallback);
        if (listener != null) {
            listener.onTaskError(e);
        }
    }

    /**
     * The previous reference is passed to CleanUtils before a new one is stored. Only a weak
     * reference is kept, so the caller must hold the listener strongly for it to be called.
     */
    public void setCallback(@Nullable Callback<RESULT> callback) {
        CleanUtils.clean(mCallback);
        if (callback != null) {
            mCallback = new WeakReference<>(callback);
        }
    }

    private static class InternalHandler extends Handler {
        InternalHandler() {
            super(Looper.getMainLooper());
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Result and error messages carry their value as mData[0].
            TaskResult result = (TaskResult) msg.obj;
            switch (msg.what) {
                case MESSAGE_POST_START:
                    result.mTask.onStart();
                    break;
                case MESSAGE_POST_RESULT:
                    result.mTask.onFinish(result.mData[0]);
                    break;
                case MESSAGE_POST_ERROR:
                    result.mTask.onError((Exception) result.mData[0]);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Message payload that pairs the task with the values passed to it.
     */
    private static class TaskResult<Data> {
        final ThreadPoolCallable mTask;
        final Data[] mData;

        @SafeVarargs // код в теле метода не модифицирует массив полученный в виде параметров и не передает его куда-либо еще
        TaskResult(ThreadPoolCallable task, Data... data) {
            mTask = task;
            mData = data;
        }
    }
}
