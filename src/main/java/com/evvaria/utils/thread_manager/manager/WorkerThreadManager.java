package com.evvaria.utils.thread_manager.manager;

/**
 * Manager for globally executing tasks
 * Implements {@link BaseThreadPoolManager} logic with a longer keep-alive time
 * for the idle threads
 */
@SuppressWarnings("WeakerAccess")
public class WorkerThreadManager extends BaseThreadPoolManager {

    private static WorkerThreadManager sInstance = null;

    /**
     * Lazily created and synchronized, so all callers share one pool.
     */
    public static synchronized WorkerThreadManager getInstance() {
        if (sInstance == null) {
            sInstance = new WorkerThreadManager();
        }
        return sInstance;
    }

    private WorkerThreadManager() {
        super();
    }

    @SuppressWarnings("SameReturnValue")
    @Override
    protected int getKeepAliveTime() {
        // Idle threads above the core count wait 20 seconds before ending, instead of the base 1
        // second.
        return 20;
    }

}
