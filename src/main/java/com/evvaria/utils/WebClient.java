/*
 * Drives a WebView's loading feedback. Web links open in place and other schemes are handed to the
 * system. While a page loads, the WebView is dimmed and a progress bar is shown; when it finishes,
 * the bar is hidden, full opacity is restored and any pull-to-refresh spinner is stopped. Both
 * widgets are held weakly so the client does not keep them alive.
 */
package com.evvaria.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;

public class WebClient extends WebViewClient {

    private final WeakReference<SwipeRefreshLayout> mRefreshLayout;
    private final WeakReference<ProgressBar> mProgressBar;

    /**
     * A null argument leaves its field null, so that widget is simply skipped.
     */
    public WebClient(@Nullable SwipeRefreshLayout refreshLayout, @Nullable ProgressBar progressBar) {
        mRefreshLayout = refreshLayout == null ? null : new WeakReference<>(refreshLayout);
        mProgressBar = progressBar == null ? null : new WeakReference<>(progressBar);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean overrideUrl;
        // Only http and https load inside the WebView; any other scheme goes to the system as a
        // view intent, if an app handles it, and the page load is cancelled.
        if (url.startsWith("http:") || url.startsWith("https:")) {
            overrideUrl = false;
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            Utils.startIntent(view.getContext(), intent);
            overrideUrl = true;
        }
        return overrideUrl;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The view stays at 20% opacity until onPageFinished sets it back to full.
        view.setAlpha(0.2f);
        Utils.changeVisibility(View.VISIBLE, Utils.getObjectFromReference(mProgressBar));
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        SwipeRefreshLayout refreshLayout = Utils.getObjectFromReference(mRefreshLayout);
        // Only a layout that is still refreshing is reset, so a load not started by a pull leaves
        // it untouched.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        view.setAlpha(1f);
        Utils.changeVisibility(View.GONE, Utils.getObjectFromReference(mProgressBar));
    }
}
