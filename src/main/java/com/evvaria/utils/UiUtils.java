/*
 * Static helpers for common view setup: showing snackbars, adding list dividers, tinting SeekBar
 * parts, setting SwipeRefreshLayout colors and scrolling a list to the adapter's current item.
 * Every helper does nothing, rather than failing, when given a null view.
 */
package com.evvaria.utils;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;

import com.evvaria.R;
import com.evvaria.adapter.BaseAdapter;
import com.evvaria.views.SimpleHorizontalDivider;

public final class UiUtils {

    public static void showSnackBar(@Nullable View rootView, @StringRes int message) {
        showSnackBar(rootView, message, 0, null);
    }

    public static void showSnackBar(@Nullable View rootView, @Nullable String message) {
        showSnackBar(rootView, message, 0, null);
    }

    /**
     * Nothing is shown for a null view or empty text. The snackbar is long only when a listener is
     * given. The action button is added only for a positive resource id, so the shorter overloads,
     * which pass 0 and null, give a short snackbar with no action.
     */
    public static void showSnackBar(@Nullable View rootView, @Nullable String message, @StringRes int action, @Nullable View.OnClickListener listener) {
        if (rootView != null && !TextUtils.isEmpty(message)) {
            Snackbar snackBar = Snackbar.make(rootView, message, listener != null ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT);
            if (action > 0) {
                snackBar.setAction(action, listener);
            }
            snackBar.show();
        }
    }

    /**
     * Works like the text variant, except that a message id of 0 or below shows nothing.
     */
    public static void showSnackBar(@Nullable View rootView, @StringRes int message, @StringRes int action, @Nullable View.OnClickListener listener) {
        if (rootView != null && message > 0) {
            Snackbar snackBar = Snackbar.make(rootView, message, listener != null ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT);
            if (action > 0) {
                snackBar.setAction(action, listener);
            }
            snackBar.show();
        }
    }

    @SafeVarargs // код в теле метода не модифицирует массив полученный в виде параметров и не передает его куда-либо еще
    public static <RECYCLER_VIEW extends RecyclerView> void setDivider(@Nullable RECYCLER_VIEW... recyclerViews) {
        // Each non-null view gets one new divider per call, and only if it is attached to a
        // parent. Calling this twice on the same view adds two dividers.
        if (recyclerViews != null && recyclerViews.length > 0) {
            for (RECYCLER_VIEW recyclerView : recyclerViews) {
                if (recyclerView != null && recyclerView.getParent() != null && recyclerView.getContext() != null) {
                    recyclerView.addItemDecoration(new SimpleHorizontalDivider(recyclerView.getContext()));
                }
            }
        }
    }

    private static void tintDrawable(@Nullable Drawable drawable, @ColorInt int color) {
        if (drawable != null) {
            // On Lollipop and later the drawable is tinted directly. Earlier versions tint through
            // a DrawableCompat wrapper, mutated so the tint does not spread to other users of the
            // same drawable state.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawable.setTint(color);
            } else {
                drawable = DrawableCompat.wrap(drawable).mutate();
                DrawableCompat.setTint(drawable, color);
            }
        }
    }

    public static void setThumbColor(@Nullable SeekBar seekBar, @ColorInt int color) {
        if (seekBar != null && seekBar.getThumb() != null) {
            tintDrawable(seekBar.getThumb(), color);
        }
    }

    public static void setProgressColor(@Nullable SeekBar seekBar, @ColorInt int color) {
        if (seekBar != null && seekBar.getProgressDrawable() != null) {
            tintDrawable(seekBar.getProgressDrawable(), color);
        }
    }

    public static <REFRESH extends SwipeRefreshLayout> void setColors(@Nullable REFRESH refreshLayout) {
        if (refreshLayout != null) {
            // The refresh spinner cycles through these four colors in this order.
            refreshLayout.setColorSchemeResources(R.color.blue, R.color.base_green, R.color.base_orange, R.color.base_red);
        }
    }

    public static void scrollToCurrent(@Nullable LinearLayoutManager manager, @Nullable BaseAdapter adapter) {
        if (manager != null && adapter != null) {
            // Places the current item 10 pixels below the start edge of the list.
            manager.scrollToPositionWithOffset(adapter.getCurrentItemPosition(), 10);
        }
    }
}
