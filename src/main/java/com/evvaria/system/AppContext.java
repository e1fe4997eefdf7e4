/*
 * Process-wide singleton holding the application and the objects shared across it: system
 * managers, one OkHttp client, a Gson with custom adapters for menu, vote and user responses, and
 * a Retrofit built on both. App calls init early, and most static getters dereference sInstance,
 * so calling them before init throws a NullPointerException. The HTTP client appends the signed-in
 * user's id, read from AppSettings, to each outgoing request URL. The remaining helpers wrap
 * resources, connectivity checks, the soft keyboard, display size and locale.
 */
package com.evvaria.system;

import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.IntegerRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evvaria.constants.ConstantsApi;
import com.evvaria.domain.response.ResponseMenu;
import com.evvaria.domain.response.ResponseUser;
import com.evvaria.domain.response.ResponseVota;
import com.evvaria.network.MenuSerializer;
import com.evvaria.network.UserSerializer;
import com.evvaria.network.VotaSerializer;
import com.evvaria.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class AppContext {

    private static AppContext sInstance;

    /**
     * Captured when init builds the instance; timeStartMoreThan measures elapsed time from this
     * point.
     */
    private final long mTimeStart = System.currentTimeMillis();

    private final App mApp;
    private final ConnectivityManager mConnectivityManager;
    private final ClipboardManager mClipboardManager;
    private final ContentResolver mContentResolver;
    private final boolean mIsTablet;
    private final OkHttpClient mOkHttpClient;
    private final Gson mGson;
    private final Retrofit mRetrofit;
    private final InputMethodManager mInputMethodManager;

    /**
     * Result of the last connectivity check; only canDoNetworkOperation refreshes it.
     */
    private boolean mCanDoNetworkOperation;

    private AppContext(@NonNull App app) {

        mApp = app;
        mConnectivityManager = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        mClipboardManager = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
        mContentResolver = mApp.getContentResolver();

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .followRedirects(true)
                .retryOnConnectionFailure(true)
                .connectTimeout(ConstantsApi.DEFAULT_CONNECT_TIMEOUT, ConstantsApi.DEFAULT_TIMEOUT_UNIT)
                .readTimeout(ConstantsApi.DEFAULT_READ_TIMEOUT, ConstantsApi.DEFAULT_TIMEOUT_UNIT)
                .writeTimeout(ConstantsApi.DEFAULT_WRITE_TIMEOUT, ConstantsApi.DEFAULT_TIMEOUT_UNIT);

        // Add the current user id as a query parameter
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                HttpUrl originalHttpUrl = original.url();
                HttpUrl.Builder urlBuilder = originalHttpUrl.newBuilder();

                // The user is read on every request, so signing in or out takes effect on the next
                // call without rebuilding the client. addQueryParameter appends, so with user id
                // 42 a URL ending in ?x=1 becomes ?x=1&id_user_app=42. A URL that already has
                // id_user_app gains a second one.
                if (AppSettings.getInstance().getUser() != null) {
                    urlBuilder.addQueryParameter("id_user_app", String.valueOf(AppSettings.getInstance().getUser().getUserId()));
                }

                Request.Builder requestBuilder = original.newBuilder()
                        .url(urlBuilder.build());

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });

        mOkHttpClient = builder.build();

        // serializeNulls writes null fields as explicit JSON nulls instead of leaving them out.
        // The three registered adapters handle their response types, and AppSettings reuses this
        // same instance to store the user.
        mGson = new GsonBuilder()
                .serializeNulls()
                .registerTypeAdapter(ResponseMenu.class, new MenuSerializer())
                .registerTypeAdapter(ResponseVota.class, new VotaSerializer())
                .registerTypeAdapter(ResponseUser.class, new UserSerializer())
                .create();

        mRetrofit = new Retrofit.Builder()
                // The "api.url" setting points the app at another server; the default is the code's own.
                .baseUrl(System.getProperty("api.url", ConstantsApi.Url.API_URL))
                .addConverterFactory(GsonConverterFactory.create(mGson))
                .client(mOkHttpClient)
                .build();

        // Fixed to false, so isTablet returns false on every device.
        mIsTablet = false;

        mInputMethodManager = (InputMethodManager) mApp.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Only the first call builds the instance; every later call leaves the existing one in place.
     */
    static void init(@NonNull App app) {
        if (sInstance == null) {
            sInstance = new AppContext(app);
        }
    }

    @NonNull
    public static Retrofit getRetrofit() {
        return sInstance.mRetrofit;
    }

    @NonNull
    public static Gson getGson() {
        return sInstance.mGson;
    }

    public static ClipboardManager getClipboardManager() {
        return sInstance.mClipboardManager;
    }

    /**
     * Public Documents directory on external storage. The boolean result of mkdirs is ignored, so
     * the returned directory may not exist.
     */
    public static File getDocumentsDir() {
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        try {
            file.mkdirs();
        } catch (Exception e) {
            Log.LOG.toLog(e);
        }
        return file;
    }

    /**
     * Drops the broadcast silently when init has not run, instead of throwing like the other
     * helpers.
     */
    public static void sendLocalBroadcast(@NonNull Intent intent) {
        if (sInstance != null && sInstance.mApp != null) {
            LocalBroadcastManager.getInstance(sInstance.mApp).sendBroadcast(intent);
        }
    }

    /**
     * The network counts as usable only when there is an active network that is connected or
     * connecting, is available, and is not in the VERIFYING_POOR_LINK state. With no active
     * network the result is false.
     */
    private static boolean isNetworkConnected() {
        NetworkInfo netInfo = sInstance.mConnectivityManager.getActiveNetworkInfo();
        boolean connection = netInfo != null
                && netInfo.isConnectedOrConnecting()
                && netInfo.isAvailable();

        connection = connection && netInfo.getDetailedState() != NetworkInfo.DetailedState.VERIFYING_POOR_LINK;

        return connection;
    }

    /**
     * Only TYPE_WIFI and TYPE_WIMAX count. An active, connected mobile network therefore still
     * returns false.
     */
    public static boolean isConnectedToWifi() {
        NetworkInfo info = sInstance.mConnectivityManager.getActiveNetworkInfo();
        boolean isWifi = info != null
                && info.isConnectedOrConnecting()
                && info.isAvailable();

        if (isWifi) {
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_WIMAX:
                    isWifi = true;
                    break;

                default:
                    isWifi = false;
            }
        }

        return isWifi;
    }

    public static boolean isTablet() {
        return sInstance.mIsTablet;
    }

    public static boolean isLand() {
        return Configuration.ORIENTATION_LANDSCAPE == sInstance.mApp.getResources().getConfiguration().orientation;
    }

    /**
     * Re-queries connectivity, stores the result for isCanDoNetworkOperation and returns it.
     * CustomSpiceManager calls this before each request.
     */
    public static boolean canDoNetworkOperation() {
        sInstance.mCanDoNetworkOperation = isNetworkConnected();
        return isCanDoNetworkOperation();
    }

    /**
     * Returns the value stored by the last canDoNetworkOperation call, or false if it has never
     * been called.
     */
    public static boolean isCanDoNetworkOperation() {
        return sInstance.mCanDoNetworkOperation;
    }

    @NonNull
    public static AppContext getInstance() {
        return sInstance;
    }

    @NonNull
    public static App getApplicationContext() {
        return sInstance.mApp;
    }

    public static ContentResolver getContentResolver() {
        return sInstance.mContentResolver;
    }

    @NonNull
    public static Resources getResources() {
        return sInstance.mApp.getResources();
    }

    @NonNull
    private static Point getDisplaySize() {
        // Reads the default display's size in pixels; getDisplayWidth exposes only the x
        // component.
        Display display = ((WindowManager) sInstance.mApp.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public static int getDisplayWidth() {
        return getDisplaySize().x;
    }

    @NonNull
    public static OkHttpClient getHttpClient() {
        return sInstance.mOkHttpClient;
    }

    public static String getString(@StringRes int resId) {
        return getResources().getString(resId);
    }

    public static String getString(@StringRes int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    public static int getInteger(@IntegerRes int resId) {
        return getResources().getInteger(resId);
    }

    /**
     * The cast truncates the pixel value: 12.7 px becomes 12.
     */
    public static int getDimension(@DimenRes int resId) {
        return (int)getResources().getDimension(resId);
    }

    public static int getColor(@ColorRes int resId) {
        return ContextCompat.getColor(sInstance.mApp, resId);
    }

    /**
     * Strictly greater than: with millis = 5000, exactly 5000 ms after init gives false and 5001
     * ms gives true.
     */
    public static boolean timeStartMoreThan(long millis) {
        return System.currentTimeMillis() - sInstance.mTimeStart > millis;
    }

    public static void hideInputKeyboard(@NonNull View view) {
        sInstance.mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showInputKeyboard(@NonNull EditText view) {
        // Moves the cursor to the end of the text and requests focus before asking the input
        // method to show the keyboard for this field.
        view.setSelection(view.length());
        view.requestFocus();
        sInstance.mInputMethodManager.showSoftInput(view, 0);
    }

    /**
     * Compares only the language code of the default locale, so both it_IT and it_CH return true.
     */
    public static boolean isItalianLocale() {
        boolean result = false;
        Locale locale = Locale.getDefault();
        if (locale != null) {
            result = "it".equals(locale.getLanguage());
        }
        return result;
    }


}
