package com.evvaria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvaria.network.Api;
import com.evvaria.provider.DatabaseHelper;
import com.evvaria.system.App;
import com.evvaria.system.AppContext;
import com.evvaria.system.AppSettings;
import com.octo.android.robospice.UncachedSpiceService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.ConferenceServer;

/**
 * The phone's part, as Robolectric does not do it: the stand-in server on this machine with the
 * app's API setting pointed at it, RoboSpice's service bound, and the waiting that the real
 * device's threads make. Also resets the app's singletons, which outlive one test.
 */
public final class Host {

    private static ConferenceServer sServer;

    private Host() {
    }

    /** Starts the stand-in once and points the app's "api.url" setting at it. */
    public static synchronized ConferenceServer server() throws Exception {
        if (sServer == null) {
            sServer = new ConferenceServer(0, new File("stubs/standin/sample.json"));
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

    /** Runs the main looper, as the phone does, until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** Texts of the visible TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().length() > 0 ? tv.getText().toString() : String.valueOf(tv.getHint());
            if (!"null".equals(text)) texts.add(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Clears the app's singletons so the next test's App starts afresh. */
    public static void reset() throws Exception {
        if (DatabaseHelperInstance() != null) DatabaseHelperInstance().close();
        setStatic(DatabaseHelper.class, "sInstance", null);
        setStatic(AppContext.class, "sInstance", null);
        setStatic(AppSettings.class, "sInstance", null);
        ((Map<?, ?>) getStatic(Api.class, "sServices")).clear();
        ((java.util.Set<?>) getStatic(App.class, "SHOWED")).clear();
    }

    private static DatabaseHelper DatabaseHelperInstance() throws Exception {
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
