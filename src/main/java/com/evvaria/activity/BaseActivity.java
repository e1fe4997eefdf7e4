/*
 * Provides shared activity plumbing: a request manager tied to onStart and onStop, a local
 * broadcast receiver registered in onResume and removed in onPause, fragment replacement into a
 * container the subclass supplies, back navigation that first offers the event to the current
 * fragment, and snackbar messages that can be shown from any thread. Network-change broadcasts are
 * debounced on the window's root view into one shared runnable, while the other actions from
 * getLocalActions go to onLocalActionReceived. getLocalActions is read once in onCreate, so an
 * override must not depend on state set later.
 */
package com.evvaria.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pools;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvaria.R;
import com.evvaria.fragment.BaseFragment;
import com.evvaria.interfaces.Cleaning;
import com.evvaria.interfaces.IObjectsReceiver;
import com.evvaria.interfaces.OnBackPressListener;
import com.evvaria.interfaces.OnNetworkChangeListener;
import com.evvaria.system.App;
import com.evvaria.system.AppContext;
import com.evvaria.system.AppSettings;
import com.evvaria.system.CustomSpiceManager;
import com.evvaria.utils.CleanUtils;
import com.evvaria.utils.Log;
import com.evvaria.utils.NetworkChangeRunnable;
import com.evvaria.utils.UiUtils;
import com.evvaria.utils.Utils;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.UncachedSpiceService;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.lang.ref.WeakReference;

public abstract class BaseActivity extends AppCompatActivity implements Cleaning, IObjectsReceiver, View.OnClickListener,
        OnNetworkChangeListener {

    /**
     * Created in onCreate, started in onStart and stopped in onStop only when it was started;
     * executeRequest sends every request through it.
     */
    private SpiceManager mSpiceManager;

    /**
     * Snackbar anchor used when no view with the coordinator id is found.
     */
    private Toolbar mToolbar;
    /**
     * When non-null, both setTitle overloads write here instead of to the platform title.
     */
    private TextView mTvTitle;

    /**
     * A new receiver is created on each onResume and unregistered in onPause.
     */
    private BroadcastReceiver mReceiver;

    private App mApplication;

    /**
     * Captured once in onCreate; null or empty means only network changes are received.
     */
    private String[] mActions;

    /**
     * One instance serves every network-change broadcast, so reposting it replaces a pending run
     * instead of adding another.
     */
    private NetworkChangeRunnable mNetworkRunnable;

    private AppSettings mSettings;

    /**
     * Used by the startFragmentSimple overloads that take no container, and by
     * getFragmentContainerId lookups in getFragmentFromContainer and so in onBackPressed.
     */
    protected abstract int getFragmentContainerId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSpiceManager = new CustomSpiceManager(UncachedSpiceService.class, this);
        mApplication = (App) getApplication();
        mNetworkRunnable = new NetworkChangeRunnable(this);
        mSettings = AppSettings.getInstance();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        // Read after the base setup above, so an override may use getApp or getSettings; later
        // changes to its result are not seen by onResume.
        mActions = getLocalActions();
    }

    /**
     * Subclasses return extra local broadcast actions here; each one is delivered to
     * onLocalActionReceived while the activity is resumed.
     */
    @Nullable
    protected String[] getLocalActions() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The network-change action is always registered, and any subclass actions are added to
        // it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evvaria.joins.ACTION_NETWORK_CHANGE");
        if (mActions != null && mActions.length > 0) {
            for (final String action : mActions) {
                filter.addAction(action);
            }
        }
        mReceiver = new BroadcastReceiver(this);
        // LocalBroadcastManager delivers only broadcasts sent within this process.
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext())
                    .unregisterReceiver(mReceiver);
        }
    }

    /**
     * Called for every registered action except the network change, on the main thread; the
     * default does nothing.
     */
    protected void onLocalActionReceived(@NonNull Context context, @NonNull Intent intent) {

    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
    }

    protected App getApp() {
        return mApplication;
    }

    @Override
    public void setTitle(CharSequence title) {
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        } else super.setTitle(title);

    }

    @Override
    public void setTitle(int titleId) {
        if (mTvTitle != null) {
            mTvTitle.setText(titleId);
        } else super.setTitle(titleId);
    }

    protected AppSettings getSettings() {
        return mSettings;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from cleanup is ignored so destruction still finishes.
        try {
            onCleanUp();
        } catch (Exception e) {
        }
    }

    /**
     * Uses the default container and adds the transaction to the back stack.
     */
    protected final boolean startFragmentSimple(@NonNull BaseFragment fragment) {
        return startFragmentSimple(getFragmentContainerId(), fragment, true);
    }

    protected final boolean startFragmentSimple(@NonNull BaseFragment fragment, boolean addToBackStack) {
        return startFragmentSimple(getFragmentContainerId(), fragment, addToBackStack);
    }

    /**
     * Replaces the container's fragment unless the fragment already shown has the same tag, and
     * returns true only when a transaction was committed. The current fragment is always looked up
     * in the default container, even when another container is passed. Example: starting a
     * fragment tagged "A" while "A" is shown returns false and commits nothing.
     */
    protected final boolean startFragmentSimple(int container, @NonNull BaseFragment fragment, boolean addToBackStack) {
        try {
            String newTag = Utils.getTag(fragment);
            Fragment current = getFragmentFromContainer();

            String currentTag = Utils.getTag(current);
            // If there is no current fragment, or its tag is empty, the replacement always goes
            // ahead.
            if (current == null || TextUtils.isEmpty(currentTag) ||
                    !currentTag.equals(newTag)) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(container, fragment, newTag);
                if (addToBackStack) {
                    // The back stack entry is named by the tag, so it can later be popped by that
                    // name.
                    transaction.addToBackStack(newTag);
                }
                transaction.commit();
                return true;
            }
        } catch (Exception e) {
            // Any failure, such as committing after state was saved, is logged and the method
            // returns false.
            Log.LOG.toLog(e);
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mSpiceManager.start(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mSpiceManager.isStarted()) {
            mSpiceManager.shouldStop();
        }
    }

    protected final void popBackStackAll() {
        this.popBackStackAll(false);
    }

    /**
     * Pops once for each entry counted on entry. With false the pops are queued and run later;
     * with true each runs at once. Example: three entries give three pops, which leaves the stack
     * empty.
     */
    protected final void popBackStackAll(boolean immediatelly) {
        FragmentManager manager = getSupportFragmentManager();
        if (manager != null) {
            final int count = manager.getBackStackEntryCount();
            for (int i = 0; i < count; i++) {
                if (immediatelly) {
                    manager.popBackStackImmediate();
                } else {
                    manager.popBackStack();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // Routes home through onBackPressed so the fragment hook and back stack apply, and
            // reports it handled.
            case android.R.id.home:
                // Home goes through onBackPressed, so the fragment hook and the back stack apply,
                // and the item is reported as handled.
                this.onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Nullable
    public BaseFragment getFragmentFromContainer() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(getFragmentContainerId());
        // A fragment in the container that is not a BaseFragment is treated as absent.
        fragment = fragment != null && fragment instanceof BaseFragment ? fragment : null;
        return (BaseFragment) fragment;
    }

    public void showMessageWithAction(@StringRes int message, @StringRes int actionTitle,
                                      @Nullable View.OnClickListener clickListener) {
        // The toolbar is preferred as the anchor, with the window's root view as the fallback.
        View view = mToolbar != null ? mToolbar : getWindow().getDecorView().getRootView();
        if (Utils.isUiThread()) {
            UiUtils.showSnackBar(view, message, actionTitle, clickListener);
        } else {
            // Off the UI thread, a pooled runnable carries the arguments to runOnUiThread.
            this.runOnUiThread(SnackBarRunnable.obtain(view, message, actionTitle, clickListener));
        }
    }

    public void showMessage(@StringRes int messageRes) {
        // A view with the coordinator id is tried first, then the toolbar, then the root view.
        View view = findViewById(R.id.coordinator);
        if (view == null) {
            view = mToolbar != null ? mToolbar : getWindow().getDecorView().getRootView();
        }
        if (Utils.isUiThread()) {
            UiUtils.showSnackBar(view, messageRes);
        } else {
            this.runOnUiThread(SnackBarRunnable.obtain(view, messageRes));
        }
    }

    public void showMessage(@Nullable String message) {
        View view = findViewById(R.id.coordinator);
        if (view == null) {
            view = mToolbar != null ? mToolbar : getWindow().getDecorView().getRootView();
        }
        if (Utils.isUiThread()) {
            UiUtils.showSnackBar(view, message);
        } else {
            this.runOnUiThread(SnackBarRunnable.obtain(view, message));
        }
    }

    public void showNetworkErrorMessage() {
        this.showMessage(R.string.no_internet);
    }

    public boolean checkCanDoNetworkOperation() {
        return this.checkCanDoNetworkOperation(false);
    }

    /**
     * Asks AppContext, and shows the no_internet snackbar only when offline and showNoInternet is
     * true.
     */
    public boolean checkCanDoNetworkOperation(boolean showNoInternet) {
        boolean can = AppContext.canDoNetworkOperation();
        if (!can && showNoInternet) {
            this.showNetworkErrorMessage();
        }
        return can;
    }

    @Override
    public void onCleanUp() throws Exception {
        Log.LOG.toLog("onCleanUp() " + this.getClass().getSimpleName());
        CleanUtils.clean(mTvTitle);
        CleanUtils.clean(mToolbar);
        CleanUtils.clean(mNetworkRunnable);
    }

    @Override
    public void onObjectsReceived(int code, Object... objects) {

    }

    /**
     * The current fragment gets the first chance: if it implements OnBackPressListener and returns
     * true, nothing else happens. Otherwise one back stack entry is popped, or the default
     * activity back runs when the stack is empty.
     */
    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        BaseFragment fragment = getFragmentFromContainer();
        if (fragment instanceof OnBackPressListener && ((OnBackPressListener) fragment).onBackPressed()) {
            return;
        }
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_toolbar_back_button:
                this.onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Submits the request only when AppContext allows network work and returns whether it was
     * submitted; when it returns false the listener gets no callback.
     */
    public final <DATA> boolean executeRequest(@NonNull final SpiceRequest<DATA> request, boolean showSnackBarIfOffline,
                                               @Nullable final RequestListener<DATA> listener) {
        boolean can = false;
        if (this.checkCanDoNetworkOperation(showSnackBarIfOffline)) {
            can = true;
            mSpiceManager.execute(request, listener);
        }
        return can;
    }

    @Override
    public void onNetworkChange(boolean newState) {

    }

    /**
     * Holds the activity only weakly, so the receiver never keeps it alive.
     */
    private static final class BroadcastReceiver extends android.content.BroadcastReceiver {

        private final WeakReference<BaseActivity> mActivity;

        BroadcastReceiver(@NonNull BaseActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            BaseActivity activity = Utils.getObjectFromReference(mActivity);
            if (activity != null) {
                switch (intent.getAction()) {
                    case "com.evvaria.joins.ACTION_NETWORK_CHANGE":
                        View view = activity.getWindow().getDecorView().getRootView();
                        // Posting needs the root view to be attached, which a non-null parent
                        // shows.
                        if (view != null && view.getParent() != null) {
                            // Debounce rapid network change broadcasts
                            view.removeCallbacks(activity.mNetworkRunnable);
                            // Example: broadcasts at 0 ms and 250 ms give a single run at 650 ms.
                            view.postDelayed(activity.mNetworkRunnable, 400);
                        }
                        break;
                    default:
                        activity.onLocalActionReceived(context, intent);
                        break;
                }
            }
        }
    }

    private static final class SnackBarRunnable implements Runnable {

        /**
         * Keeps up to four released runnables; acquire returns null when the pool is empty, and a
         * new one is then created.
         */
        private static final Pools.SynchronizedPool<SnackBarRunnable> POOL = new Pools.SynchronizedPool<>(4);

        private String mMessage;
        @StringRes
        private int mMessageRes;
        @StringRes
        private int mActionRes;

        private WeakReference<View> mView;

        private WeakReference<View.OnClickListener> mClickListener;

        public static SnackBarRunnable obtain(@NonNull View view, @StringRes int message, @StringRes int action,
                                              @Nullable View.OnClickListener listener) {
            return obtain(view, null, message, action, listener);
        }

        public static SnackBarRunnable obtain(@NonNull View view, @StringRes int message) {
            return obtain(view, null, message, 0, null);
        }

        public static SnackBarRunnable obtain(@NonNull View view, @Nullable String message) {
            return obtain(view, message, 0, 0, null);
        }

        /**
         * Every field is overwritten, so nothing from an earlier use carries over.
         */
        @NonNull
        private static SnackBarRunnable obtain(@NonNull View view, @Nullable String message,
                                               @StringRes int messageRes,
                                               @StringRes int actionRes,
                                               @Nullable View.OnClickListener listener) {
            SnackBarRunnable runnable = POOL.acquire();
            if (runnable == null) {
                runnable = new SnackBarRunnable();
            }
            runnable.mView = new WeakReference<>(view);
            runnable.mMessage = message;
            runnable.mMessageRes = messageRes;
            runnable.mActionRes = actionRes;
            runnable.mClickListener = listener != null ? new WeakReference<>(listener) : null;
            return runnable;
        }

        @Override
        public void run() {
            try {
                View view = Utils.getObjectFromReference(mView);
                if (view != null) {
                    // A positive resource id selects the resource; the String overload passes 0,
                    // so, for example, obtain(view, "Saved") takes the string branch.
                    if (mMessageRes > 0) {
                        UiUtils.showSnackBar(view, mMessageRes, mActionRes, Utils.getObjectFromReference(mClickListener));
                    } else {
                        UiUtils.showSnackBar(view, mMessage, mActionRes, Utils.getObjectFromReference(mClickListener));
                    }
                }
            } finally {
                // References are cleared and the instance is returned to the pool even when
                // showing fails, so it must not be run again after this.
                CleanUtils.clean(mView);
                CleanUtils.clean(mClickListener);
                POOL.release(this);
            }
        }
    }
}
