package com.evvaria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.evvaria.fragment.FragmentLogin;
import com.evvaria.fragment.ScientificProgramFragment;

import com.evvaria.network.Api;
import com.evvaria.provider.DatabaseHelper;
import com.evvaria.system.App;
import com.evvaria.system.AppContext;
import com.evvaria.system.AppSettings;
import com.evvaria.utils.Utils;
import com.evvaria.utils.thread_manager.manager.BaseThreadPoolManager;
import com.evvaria.utils.thread_manager.manager.DbThreadPoolManager;
import com.octo.android.robospice.UncachedSpiceService;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import standin.ConferenceServer;

/**
 * The phone's part, as Robolectric does not do it: the stand-in server on this machine with the
 * app's API setting pointed at it, RoboSpice's service bound, callbacks on the main thread, time
 * passing on the main looper, and the user's taps and typing. Resets the app's singletons, which
 * outlive one test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    private static ConferenceServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        server();
        dalvikCallbacks();
    }

    /**
     * On the phone the VM is Dalvik and Retrofit delivers enqueued calls' callbacks on the main
     * thread; on this JVM it would use OkHttp's threads. Retrofit is shown the phone's VM name while
     * it picks its platform (OkHttp has picked its own before).
     */
    private static void dalvikCallbacks() throws Exception {
        okhttp3.internal.platform.Platform.get();
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AppHost.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    @After
    public void resetApp() throws Exception {
        server().fail();
        reset();
    }

    @AfterClass
    public static synchronized void stopServer() {
        if (sServer != null) sServer.stop();
        sServer = null;
    }

    /** Starts the stand-in once and points the app's "api.url" setting at it. */
    public static synchronized ConferenceServer server() {
        if (sServer == null) {
            try {
                sServer = new ConferenceServer(0, new File("stubs/standin/sample.json"));
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            System.setProperty("api.url", sServer.getUrl());
        }
        return sServer;
    }

    /** Launches the app's launcher activity, resolved from the manifest, as the phone does. */
    public static ActivityMain launch(Intent extras) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UncachedSpiceService spice = Robolectric.setupService(UncachedSpiceService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, UncachedSpiceService.class), spice.onBind(null));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (extras != null) launch.putExtras(extras);
        @SuppressWarnings("unchecked")
        Class<ActivityMain> cls = (Class<ActivityMain>) Class.forName(launch.getComponent().getClassName());
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(cls, launch).setup();
        return controller.get();
    }

    /**
     * Runs the intent services that the app started, each on its own worker thread as on the phone,
     * and
     * returns their classes' simple names in start order.
     */
    protected static List<String> runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> ran = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            if (!IntentService.class.isAssignableFrom(cls)) continue;
            Service service = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
            waitUntil(cls.getSimpleName(), () -> shadowOf(service).isStoppedBySelf());
            ran.add(cls.getSimpleName());
        }
        return ran;
    }

    /** Lets time pass on the main looper, as on the phone, until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** Waits until the app's HTTP calls are answered and their callbacks have run on the main thread. */
    protected static void waitForAnswers() throws Exception {
        waitUntil("answers", () -> AppContext.getHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the app's database pool has run every task that it was given. */
    protected static void waitForDatabase() throws Exception {
        Field field = BaseThreadPoolManager.class.getDeclaredField("mExecutorService");
        field.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(DbThreadPoolManager.getInstance());
        waitUntil("database pool", () -> pool.getCompletedTaskCount() == pool.getTaskCount());
    }

    private int mCallsBefore;

    @Before
    public void markCalls() {
        mCallsBefore = server().getRecorded().size();
    }

    /** The API calls the stand-in got during this test, as "call {params}" lines. */
    protected List<String> calls(String call) {
        List<String> all = server().getRecorded();
        List<String> result = new ArrayList<>();
        for (String line : all.subList(mCallsBefore, all.size())) if (line.startsWith(call + " ")) result.add(line);
        return result;
    }

    /** Launches the app and logs in as the user would, landing on the menu's first item. */
    protected static ActivityMain loggedIn() throws Exception {
        ActivityMain activity = launch(null);
        waitUntil("login form", () -> activity.getFragmentFromContainer() instanceof FragmentLogin);
        View form = activity.getFragmentFromContainer().getView();
        ((EditText) form.findViewById(R.id.username)).setText("anna");
        ((EditText) form.findViewById(R.id.password)).setText("secret");
        form.findViewById(R.id.login).performClick();
        waitUntil("first menu item", () -> activity.getFragmentFromContainer() instanceof ScientificProgramFragment);
        return activity;
    }

    /** Opens the side menu with the toolbar's button and taps the item with that title. */
    protected static void openMenuItem(ActivityMain activity, String title) throws Exception {
        findText(activity.findViewById(R.id.toolbar), "Menu").performClick();
        waitUntil("menu item " + title, () -> findText(window(activity), title) != null);
        findText(window(activity), title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the list until a row shows the text, as the user would, and returns that row's view. */
    protected static TextView scrollTo(RecyclerView list, String text) throws Exception {
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            TextView found = findText(list, text);
            if (found != null) return found;
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The row of the list (its direct child) that holds the view. */
    protected static View rowOf(View view) {
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    protected static View window(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Waits until the screen shows the text, as in a snackbar. */
    protected static void waitForText(Activity activity, String text) throws Exception {
        waitUntil("text " + text, () -> texts(window(activity)).contains(text));
    }

    protected static String string(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /** Texts of the visible TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts, null);
        return texts;
    }

    /** The first visible TextView under the view that shows the text. */
    protected static TextView findText(View view, String text) {
        List<TextView> found = new ArrayList<>();
        collect(view, new ArrayList<>(), found);
        for (TextView tv : found) if (text.equals(tv.getText().toString())) return tv;
        return null;
    }

    private static void collect(View view, List<String> texts, List<TextView> views) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().length() > 0 ? tv.getText().toString() : String.valueOf(tv.getHint());
            if (!"null".equals(text)) texts.add(text);
            if (views != null) views.add(tv);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts, views);
        }
    }

    /** Clears the app's singletons so the next test's App starts afresh. */
    public static void reset() throws Exception {
        // The app's queued background writes finish first, as they would in the phone's process.
        Utils.EXECUTOR_SINGLE.submit(() -> { }).get();
        waitForDatabase();
        if (databaseHelper() != null) databaseHelper().close();
        setStatic(DatabaseHelper.class, "sInstance", null);
        setStatic(AppContext.class, "sInstance", null);
        setStatic(AppSettings.class, "sInstance", null);
        ((Map<?, ?>) getStatic(Api.class, "sServices")).clear();
        ((java.util.Set<?>) getStatic(App.class, "SHOWED")).clear();
    }

    private static DatabaseHelper databaseHelper() throws Exception {
        return (DatabaseHelper) getStatic(DatabaseHelper.class, "sInstance");
    }

    private static Object getStatic(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
