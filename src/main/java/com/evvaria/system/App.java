/*
 * Application class that sets up state shared by the whole process. It initialises AppContext
 * before onCreate runs, builds a Volley request queue and image loader, and then loads settings
 * and the database early. On creation it also starts the agenda check service and schedules a
 * repeating wake-up broadcast to MessagesReceiver every five minutes. A static set records which
 * presentation ids have already been notified. CheckAgendaService shares that set, so each
 * presentation is notified only once while the process lives.
 */
package com.evvaria.system;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.evvaria.provider.DatabaseHelper;

import java.util.HashSet;
import java.util.Set;

public final class App extends Application {

    /**
     * Ids of presentations already notified. The set lives only in memory, so it starts empty
     * again whenever the process restarts.
     */
    private static final Set<Integer> SHOWED = new HashSet<>();

    private ImageLoader imageLoader;
    private RequestQueue requestQueue;

    /**
     * Adds the id when add is true and removes it otherwise. Adding an id that is already present,
     * or removing one that is absent, leaves the set unchanged.
     */
    public static void addToShowed(int presentationId, boolean add) {
        if (add) {
            SHOWED.add(presentationId);
        } else {
            SHOWED.remove(presentationId);
        }
    }

    public static boolean isInShowed(int presId) {
        return SHOWED.contains(presId);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so code reached from onCreate can already use AppContext's static
        // getters.
        AppContext.init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        requestQueue = getRequestQueue();

        imageLoader = new ImageLoader(requestQueue,
                new ImageLoader.ImageCache() {
                    // Holds at most 20 bitmaps, counted by entry rather than by byte size, because
                    // LruCache's default sizeOf returns 1.
                    private final LruCache<String, Bitmap> cache = new LruCache<>(20);

                    @Override
                    public Bitmap getBitmap(String url) {
                        return cache.get(url);
                    }

                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                        cache.put(url, bitmap);
                    }
                });

        // The AppContext.init call inside does nothing here, because attachBaseContext has already
        // created the instance.
        onMainThreadInit();

        CheckAgendaService.start(getApplicationContext());
        Intent myIntent = new Intent(getApplicationContext(), MessagesReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), MessagesReceiver.REQUEST_CODE, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // The first broadcast is due immediately and then every 300,000 ms (5 × 60 × 1000);
        // RTC_WAKEUP wakes the device for it. A fixed request code with FLAG_UPDATE_CURRENT yields
        // an equal pending intent on every app start, so setRepeating replaces the earlier alarm
        // instead of adding another.
        manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 5 * 60 * 1000, pendingIntent);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * Builds the queue lazily on the first call. onCreate makes that call, so later callers get
     * the same started queue.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
            // That queue is already started; it is stopped, as the one built below replaces it.
            requestQueue.stop();
            // Disk cache in the app's cache directory, capped at 25 × 1024 × 1024 = 26,214,400
            // bytes.
            Cache cache = new DiskBasedCache(getCacheDir(), 25 * 1024 * 1024);
            Network network = new BasicNetwork(new HurlStack());
            requestQueue = new RequestQueue(cache, network);

            requestQueue.start();
        }

        return requestQueue;
    }

    /**
     * Runs on the main thread during onCreate. AppSettings.getInstance restores the saved user,
     * and getReadableDatabase makes the database open happen here rather than on first use.
     */
    protected void onMainThreadInit() {
        AppContext.init(this);
        AppSettings.getInstance();
        DatabaseHelper.getInstance(this).getReadableDatabase();
    }

    /**
     * Returns null in this class; OnAppCreateThread skips a null command.
     */
    @WorkerThread
    protected Runnable onWorkerThreadInit() {
        return null;
    }

    /**
     * Named thread at maximum priority that runs one command. super.run() does nothing because no
     * Runnable is passed to Thread's constructor. Any exception thrown by the command is logged
     * instead of ending the thread abruptly.
     */
    private static final class OnAppCreateThread extends Thread {

        private final Runnable mCommand;

        OnAppCreateThread(@NonNull Runnable runnable) {
            super(OnAppCreateThread.class.getSimpleName());
            setPriority(Thread.MAX_PRIORITY);
            mCommand = runnable;
        }

        @Override
        public void run() {
            try {
                super.run();
                if (mCommand != null) {
                    mCommand.run();
                }
            } catch (Exception e) {
                Log.d("Log", e.getLocalizedMessage(), e);
            }
        }
    }
}
