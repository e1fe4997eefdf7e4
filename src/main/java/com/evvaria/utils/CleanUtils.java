/*
 * Detaches listeners, drawables, adapters and similar references from views and resources, with
 * one static clean overload per type. Java picks an overload at compile time by the argument's
 * declared type. Narrower versions therefore cast to a wider type to run the shared steps first,
 * then add their own. Each overload ignores a null argument.
 */
package com.evvaria.utils;

import android.animation.AnimatorSet;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvaria.interfaces.Cleaning;
import com.evvaria.interfaces.ReceiverSetter;

import java.io.Closeable;
import java.io.IOException;
import java.lang.ref.WeakReference;

@SuppressWarnings("all")
public abstract class CleanUtils {

    /**
     * Logger shared by the overloads that log instead of printing failures.
     */
    private static final Log LOG = new Log("cleanUtils");

    public static <VIEW extends View> void clean(@Nullable final VIEW view) {
        if (view != null) {
            clean(view.getBackground());
            view.setBackground(null);
            view.setOnTouchListener(null);
            // AdapterView throws if given a click listener, even a null one, so this step is
            // skipped for that type.
            if (!(view instanceof AdapterView)) view.setOnClickListener(null);
            view.setOnLongClickListener(null);
            if (view instanceof Cleaning) {
                // A failing onCleanUp is printed and swallowed, so the caller's remaining cleanup
                // still runs.
                try {
                    ((Cleaning) view).onCleanUp();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
            if (view instanceof ReceiverSetter) ((ReceiverSetter) view).setObjectsReceiver(null);
        }
    }

    public static <TEXT_VIEW extends TextView> void clean(@Nullable final TEXT_VIEW textView) {
        if (textView != null) {
            // The cast selects the View overload; without it this call would resolve to itself and
            // recurse forever.
            clean((View) textView);
            textView.setCompoundDrawables(null, null, null, null);
        }
    }

    public static <EDIT_TEXT extends EditText> void clean(@Nullable final EDIT_TEXT editText) {
        if (editText != null) {
            clean((TextView) editText);
            editText.setOnEditorActionListener(null);
        }
    }

    public static <IMAGE_VIEW extends ImageView> void clean(@Nullable final IMAGE_VIEW imageView) {
        if (imageView != null) {
            clean((View) imageView);
            clean(imageView.getDrawable());
            imageView.setImageDrawable(null);
            // Clears the shared-element transition name, so the view no longer matches in
            // transitions.
            ViewCompat.setTransitionName(imageView, null);
        }
    }

    public static <PROGRESS_BAR extends ProgressBar> void clean(@Nullable final PROGRESS_BAR progressBar) {
        if (progressBar != null) {
            clean(((View) progressBar));
            progressBar.destroyDrawingCache();
            clean(progressBar.getIndeterminateDrawable());
            clean(progressBar.getProgressDrawable());
        }
    }

    public static <VIEW_GROUP extends ViewGroup> void clean(@Nullable final VIEW_GROUP viewGroup) {
        if (viewGroup != null) {
            clean((View) viewGroup);
            int size = viewGroup.getChildCount();
            for (int i = 0; i < size; i++) {
                // getChildAt returns View, so each child gets only the View overload; nested
                // groups and their own children are not walked.
                clean(viewGroup.getChildAt(i));
            }
            // Children are detached only after they are cleaned, and without requesting a layout
            // pass.
            viewGroup.removeAllViewsInLayout();
        }
    }

    public static <WEB_VIEW extends WebView> void clean(@Nullable final WEB_VIEW webView) {
        // Skips the View steps; destroy runs last because a destroyed WebView must not receive
        // further calls.
        if (webView != null) {
            webView.stopLoading();
            webView.setTag(null);
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroyDrawingCache();
            webView.clearCache(true);
            webView.destroy();
        }
    }

    public static <ABS_LIST_VIEW extends AbsListView> void clean(@Nullable final ABS_LIST_VIEW absListView) {
        if (absListView != null) {
            clean((ViewGroup) absListView);
            absListView.setAdapter(null);
            absListView.setOnScrollListener(null);
        }
    }

    public static <RECYCLER_VIEW extends RecyclerView> void clean(@Nullable final RECYCLER_VIEW recyclerView) {
        if (recyclerView != null) {
            clean((ViewGroup) recyclerView);
            recyclerView.setAdapter(null);
            recyclerView.setLayoutManager(null);
            recyclerView.setItemAnimator(null);
        }
    }

    /**
     * Neither the View steps nor the child walk run here; only the refresh listener and refresh
     * state are reset.
     */
    public static <SWIPE_REFRESH extends SwipeRefreshLayout> void clean(@Nullable final SWIPE_REFRESH swipeRefreshLayout) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(null);
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setEnabled(false);
            swipeRefreshLayout.destroyDrawingCache();
            swipeRefreshLayout.clearAnimation();
        }
    }

    public static <VIEW_PAGER extends ViewPager> void clean(@Nullable final VIEW_PAGER viewPager) {
        if (viewPager != null) {
            clean((ViewGroup) viewPager);
            viewPager.setAdapter(null);
            viewPager.setOnPageChangeListener(null);
        }
    }

    public static <DRAWABLE extends Drawable> void clean(@Nullable final DRAWABLE drawable) {
        // A drawable reaches its view through its callback; clearing the callback breaks that
        // link.
        if (drawable != null) drawable.setCallback(null);
    }

    public static <BITMAP extends Bitmap> void clean(@Nullable final BITMAP bitmap) {
        // After recycle the bitmap can no longer be drawn, so nothing may still display it.
        if (bitmap != null) bitmap.recycle();
    }

    public static <TYPE, WEAK extends WeakReference<TYPE>> void clean(@Nullable final WEAK weakReference) {
        if (weakReference != null) weakReference.clear();
    }

    public static <LOOPER extends Looper> void clean(@Nullable final LOOPER looper) {
        // quit discards any messages still queued on the looper.
        if (looper != null) looper.quit();
    }

    @SafeVarargs
    public static <CLEANING extends Cleaning> void clean(@Nullable final CLEANING... objects) {
        if (objects != null && objects.length > 0) {
            for (final CLEANING cleaning : objects) {
                if (cleaning != null) {
                    try {
                        cleaning.onCleanUp();
                    } catch (final Exception e) {
                        LOG.toLog(e);
                    }
                }
            }
        }
    }

    public static <ANIMATOR_SET extends AnimatorSet> void clean(@Nullable final ANIMATOR_SET animatorSet) {
        if (animatorSet != null) {
            // Listeners are removed before cancel, so they are not told of the cancel or the end.
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }
    }

    /**
     * Only IOException is caught; a runtime exception from close reaches the caller.
     */
    public static <CLOSEABLE extends Closeable> void clean(@Nullable final CLOSEABLE closeable) {
       if (closeable != null) {
           try {
               closeable.close();
           } catch (IOException e) {
               LOG.toLog(e);
           }
       }
    }
}
