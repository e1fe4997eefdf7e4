/*
 * Lazily creates one shared pool manager for database work, using a fixed thread count instead of
 * the value from Const.
 */
package com.evvaria.utils.thread_manager.manager;

@SuppressWarnings("unused")
public class DbThreadPoolManager extends BaseThreadPoolManager {

    private static DbThreadPoolManager sInstance = null;

    public static synchronized DbThreadPoolManager getInstance() {
        if (sInstance == null) {
            sInstance = new DbThreadPoolManager();
        }
        return sInstance;
    }

    private DbThreadPoolManager() {
        super();
    }

    /**
     * @return the number of available threads for the {@link java.util.concurrent.ThreadPoolExecutor} instance
     */
    @SuppressWarnings("SameReturnValue")
    @Override
    protected int getCoreNumbers() {
        // Called from the base constructor before this subclass is built, so it returns a
        // constant; 4 gives 4 core and 8 maximum threads.
        return 4;
    }

}
