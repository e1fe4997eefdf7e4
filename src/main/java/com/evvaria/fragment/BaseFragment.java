/*
 * Base class for the app's support-library fragments. It inflates the layout a subclass names,
 * gathers runtime permission requests into one answer callback, and listens for local broadcasts
 * while the fragment is resumed and visible to the user. onCreate caches the application, the
 * settings and the extra local actions; onResume later adds those actions to a new receiver's
 * filter. The receiver holds the fragment weakly: it debounces network-change broadcasts onto the
 * view and hands any other action to onLocalActionReceived. Request execution, network checks and
 * messages go to the hosting activity when it is a BaseActivity, and objects are passed up to the
 * parent fragment or the activity. Cleanup runs from onDestroyView, or from onDestroy when
 * cleanOnDestroyView returns false.
 */
package com.evvaria.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvaria.activity.BaseActivity;
import com.evvaria.interfaces.Cleaning;
import com.evvaria.interfaces.IObjectsReceiver;
import com.evvaria.interfaces.OnNetworkChangeListener;
import com.evvaria.system.App;
import com.evvaria.system.AppSettings;
import com.evvaria.utils.Log;
import com.evvaria.utils.NetworkChangeRunnable;
import com.evvaria.utils.Utils;
import com.evvaria.utils.worker.Worker;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class BaseFragment extends Fragment implements Cleaning, IObjectsReceiver, Worker, OnNetworkChangeListener
{
    /**
     * Request code for permission requests made by askPermissions; onRequestPermissionsResult
     * handles only this code itself and passes any other code to super.
     */
    private static final int REQUEST_PERMISSION = 11;

    private static final Log LOG = new Log("fragmentLog");

    /**
     * Process-wide and keyed by fragment class name, so all instances of one class share it: once
     * any instance has requested, a later unforced askPermissions reports the current denials
     * without asking again.
     */
    private static final SimpleArrayMap<String, Boolean> PERMISSIONS_ASKED_BEFORE = new SimpleArrayMap<>();

    /**
     * Captured from getLocalActions in onCreate and added to the receiver's filter on each
     * registering onResume.
     */
    private String[] mActions;

    /**
     * Receiver from the latest registering onResume; it is unregistered in onPause, when the page
     * is hidden, and before a replacement is registered.
     */
    private BroadcastReceiver mReceiver;

    private App mApplication;

    /**
     * Posted to the view on network-change broadcasts; it is built in onCreate around this
     * fragment.
     */
    private NetworkChangeRunnable mNetworkChangeRunnable;

    private AppSettings mSettings;

    /**
     * True runs onCleanUp whenever the view is destroyed; a subclass returning false defers
     * cleanup to onDestroy, so its state survives view recreation.
     */
    protected boolean cleanOnDestroyView()
    {
        return true;
    }

    /**
     * Null until onCreate has run.
     */
    @Nullable
    protected App getApplication()
    {
        return mApplication;
    }

    @Nullable
    protected AppSettings getSettings()
    {
        return mSettings;
    }

    /**
     * Saved state takes precedence over the arguments. On first creation savedInstanceState is
     * null, so the arguments Bundle is returned; after recreation the saved Bundle is returned
     * instead.
     */
    protected final Bundle getArgs(@Nullable Bundle savedInstanceState)
    {
        return savedInstanceState == null ? getArguments() : savedInstanceState;
    }

    /**
     * Collects the still-denied permissions from getPermissions2Check, then either reports them
     * directly or asks the system. For example, with one denied permission and force false, the
     * first call requests it and marks the class; a second call reports that permission to
     * onRequiredPermissionsAnswer without a dialog. When nothing is denied, the answer is an empty
     * list and the class stays unmarked.
     */
    protected final void askPermissions(boolean force)
    {
        final String[] permissions = getPermissions2Check();
        final String tag = getClass().getName();
        final List<String> denied = new ArrayList<>(permissions.length);
        for (final String permission : permissions)
        {
            if(ActivityCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_DENIED)
            {
                denied.add(permission);
            }
        }

        // The map only ever stores true, so a non-null lookup means this class has already
        // requested.
        if (!force && PERMISSIONS_ASKED_BEFORE.get(tag) != null)
        {
            onRequiredPermissionsAnswer(denied);
        }
        else
        {
            final String[] deniedArray = denied.toArray(new String[denied.size()]);
            // No system request is made for an empty array; when everything is granted, an empty
            // answer is given at once.
            if(deniedArray.length > 0)
            {
                PERMISSIONS_ASKED_BEFORE.put(tag, true);
                requestPermissions(deniedArray, REQUEST_PERMISSION);
            }
            else
            {
                onRequiredPermissionsAnswer(Collections.<String>emptyList());
            }
        }
    }

    /**
     * Clears this class's mark so its next unforced askPermissions requests again.
     */
    protected void removeFromAskedBefore()
    {
        PERMISSIONS_ASKED_BEFORE.remove(getClass().getName());
    }

    /**
     * The default of no permissions makes askPermissions answer at once with an empty list.
     */
    @NonNull
    protected String[] getPermissions2Check()
    {
        return new String[0];
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        switch (requestCode)
        {
            case REQUEST_PERMISSION:
                final List<String> denied = new ArrayList<>();
                // grantResults and permissions are parallel arrays paired by index; an empty
                // grantResults yields an empty denied list.
                for (int i = 0; i < grantResults.length; ++i)
                {
                    if(grantResults[i] == PackageManager.PERMISSION_DENIED)
                        denied.add(permissions[i]);
                }
                onRequiredPermissionsAnswer(denied);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Receives the permissions still denied; an empty collection means all checked permissions are
     * granted. The default does nothing.
     */
    protected void onRequiredPermissionsAnswer(@NonNull Collection<String> denied)
    {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mNetworkChangeRunnable = new NetworkChangeRunnable(this);
        // The application context must be an App, otherwise this cast throws.
        mApplication = (App) getActivity().getApplicationContext();
        mSettings = AppSettings.getInstance();
        // Read once, so later changes to getLocalActions' result are not picked up.
        mActions = getLocalActions();
    }

    @Nullable
    protected String[] getLocalActions()
    {
        return null;
    }

    /**
     * Borrows the hosting activity's worker looper; it throws ClassCastException when detached or
     * when the activity does not implement Worker.
     */
    @NonNull
    @Override
    public Looper getWorkerLooper()
    {
        final Activity activity = getActivity();
        if(activity == null || !(activity instanceof Worker))
            throw new ClassCastException("Activity must implement interface " +
                    "com.whiteestate.interfaces.WorkerHandler");
        return ((Worker)activity).getWorkerLooper();
    }

    protected final void setTitle(String title)
    {
        if(getActivity() != null)
            getActivity().setTitle(title);
    }

    protected void setTitle(@StringRes int title)
    {
        if(getActivity() != null)
            getActivity().setTitle(title);
    }

    protected void finish()
    {
        if(getActivity() != null)
            getActivity().finish();
    }

    /**
     * onCreateView inflates this layout without attaching it; the container only supplies layout
     * parameters.
     */
    @LayoutRes
    protected abstract int getLayoutRes();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(getLayoutRes(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // When a pager page becomes visible after it has already resumed, onResume runs again.
        // onResume registers the receiver only while the hint is true; a resumed page that is
        // hidden stops listening.
        if(isVisibleToUser && isResumed())
            onResume();
        else if(isResumed() && mReceiver != null)
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @MainThread
    @Nullable
    protected Fragment getChildFragment(@IdRes int containerId)
    {
        return getChildFragmentManager().findFragmentById(containerId);
    }

    /**
     * Replaces the container's fragment only when the tags from Utils.getTag differ, or when the
     * current one is absent or untagged. Returns true when a transaction was committed. Returns
     * false when a fragment with the same tag is already shown or an exception occurred; the
     * exception is logged.
     */
    @MainThread
    protected boolean startChildFragment(@IdRes int containerId, @NonNull Fragment f)
    {
        try
        {
            final String newTag = Utils.getTag(f);
            final Fragment old = getChildFragment(containerId);
            final String oldTag = Utils.getTag(old);
            if (old == null || TextUtils.isEmpty(oldTag) || !oldTag.equals(newTag))
            {
                final FragmentTransaction ft = getChildFragmentManager().beginTransaction();

                ft.replace(containerId, f, newTag);

                // commit schedules the transaction to run later on the main thread; committing
                // after state is saved throws IllegalStateException, which is caught and gives
                // false.
                ft.commit();
                return true;
            }
        }
        catch (Exception e)
        {
           LOG.toLog(e);
        }

        return false;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if(mReceiver != null)
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Only a page visible to the user registers; setUserVisibleHint calls onResume again when
        // a resumed page becomes visible.
        if(getUserVisibleHint())
        {
            final IntentFilter intentFilter = new IntentFilter();
            // Network change is always listened for, in addition to any subclass actions.
            intentFilter.addAction("com.evvaria.joins.ACTION_NETWORK_CHANGE");
            if(mActions != null && mActions.length > 0)
            {
                for (String action : mActions)
                    intentFilter.addAction(action);
            }

            // A receiver from an earlier onResume is replaced, not left registered.
            if(mReceiver != null)
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
            // Each registration gets a fresh receiver that refers to this fragment only weakly.
            mReceiver = new BroadcastReceiver(this);

            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, intentFilter);
        }
    }

    /**
     * Called for every received action other than network change; the default ignores it.
     */
    protected void onLocalActionReceived(@NonNull Context context, @NonNull Intent intent)
    {

    }

    protected void popBackStack()
    {
        if(getActivity() != null)
            getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns false without running the request when detached or when the activity is not a
     * BaseActivity; otherwise returns the activity's result.
     */
    @MainThread
    public final <DATA> boolean executeRequest(@NonNull SpiceRequest<DATA> request, boolean showNoInternet,
                                               @Nullable RequestListener<DATA> listener)
    {
        final Activity activity = getActivity();
        return activity != null && activity instanceof BaseActivity &&
                 ((BaseActivity)activity).executeRequest(request, showNoInternet, listener);
    }

    @MainThread
    public final <DATA> boolean executeRequest(@NonNull SpiceRequest<DATA> request)
    {
        return executeRequest(request, false, null);
    }

    /**
     * An exception from onCleanUp is caught, so view destruction continues.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if(cleanOnDestroyView())
        {
            try
            {
                onCleanUp();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Null before the view exists or when the root view is not a ViewGroup.
     */
    @Nullable
    protected final ViewGroup getRootView()
    {
        final View v = getView();
        return (ViewGroup) (v instanceof ViewGroup ? v : null);
    }

    /**
     * This is the counterpart of onDestroyView, so each setting of cleanOnDestroyView cleans in
     * exactly one of the two callbacks.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if(!cleanOnDestroyView())
        {
            try
            {
                onCleanUp();
            }
            catch (Exception e)
            {
            }
        }

    }

    /**
     * A parent fragment implementing IObjectsReceiver takes precedence over the activity; if
     * neither implements it, the objects are dropped. Because onObjectsReceived forwards here by
     * default, a code bubbles up through nested BaseFragments until one handles it.
     */
    protected final void receiveObjectsToParent(int uniqueCode, @NonNull Object ... args)
    {
        final Fragment parent = getParentFragment();
        if(parent != null && parent instanceof IObjectsReceiver)
        {
            ((IObjectsReceiver)parent).onObjectsReceived(uniqueCode, args);
        }
        else
        {
            final Activity activity = getActivity();
            if(activity instanceof IObjectsReceiver)
                ((IObjectsReceiver)activity).onObjectsReceived(uniqueCode, args);
        }
    }

    @Override
    public void onNetworkChange(boolean networkAvailable)
    {

    }

    /**
     * Same check, but without showing the no-internet message.
     */
    protected boolean checkCanDoNetworkOperation()
    {
        return checkCanDoNetworkOperation(false);
    }

    protected boolean checkCanDoNetworkOperation(boolean showNoInternet)
    {
        return getActivity() != null && getActivity() instanceof BaseActivity &&
                    ((BaseActivity)getActivity()).checkCanDoNetworkOperation(showNoInternet);
    }

    /**
     * Skipped silently when not added or when the activity is not a BaseActivity.
     */
    protected void showMessage(@StringRes int messageRes)
    {
        if(getActivity() != null && (getActivity() instanceof BaseActivity) && isAdded())
            ((BaseActivity)getActivity()).showMessage(messageRes);
    }

    protected void showMessage(@Nullable String message)
    {
        if(getActivity() != null && (getActivity() instanceof BaseActivity) && isAdded())
            ((BaseActivity)getActivity()).showMessage(message);
    }

    /**
     * Subclasses release their resources here and must call super.
     */
    @MainThread
    @CallSuper
    @Override
    public void onCleanUp() throws Exception
    {

    }

    /**
     * By default, unhandled codes pass further up the chain.
     */
    @Override
    public void onObjectsReceived(int uniqueCode, Object... args)
    {
        receiveObjectsToParent(uniqueCode, args);
    }

    /**
     * Static, with a weak reference, so a registered receiver does not keep the fragment alive.
     */
    private static final class BroadcastReceiver extends android.content.BroadcastReceiver
    {
        private final WeakReference<BaseFragment> mFragment;

        BroadcastReceiver(@NonNull BaseFragment fragment)
        {
            mFragment = new WeakReference<>(fragment);
        }

        @SuppressWarnings({"DuplicateBranchesInSwitch", "MissingPermission"})
        @CallSuper
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // Once the fragment has been collected, broadcasts are ignored.
            final BaseFragment fragment = Utils.getObjectFromReference(mFragment);
            if(fragment != null)
            {
                switch (intent.getAction())
                {
                    case "com.evvaria.joins.ACTION_NETWORK_CHANGE":
                        final View v = fragment.getView();
                        // The runnable is posted only while the view exists and has a parent.
                        if(v != null && v.getParent() != null)
                        {
                            // Removing the pending run before posting debounces bursts: broadcasts
                            // at 0 ms and 300 ms lead to one run at 700 ms.
                            v.removeCallbacks(fragment.mNetworkChangeRunnable);
                            v.postDelayed(fragment.mNetworkChangeRunnable, 400);
                        }
                        break;
                    default:
                        fragment.onLocalActionReceived(context, intent);
                        break;
                }
            }
        }
    }
}
