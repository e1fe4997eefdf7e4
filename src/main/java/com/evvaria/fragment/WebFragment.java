/*
 * Shows one URL in a JavaScript-enabled WebView inside a pull-to-refresh container. The URL comes
 * from the arguments or from an earlier openUrl call, and it is kept in the saved state. openUrl
 * switches pages and sets a flag so that the back list is cleared once the new page finishes. A
 * scroll listener allows the refresh swipe only at the top of the page, and onBackPressed steps
 * back through the page history before leaving the press to the host. onCleanUp detaches the
 * listener and drops the WebView.
 */
package com.evvaria.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.evvaria.R;
import com.evvaria.interfaces.OnBackPressListener;
import com.evvaria.utils.CleanUtils;
import com.evvaria.utils.UiUtils;
import com.evvaria.utils.Utils;
import com.evvaria.utils.WebClient;

public class WebFragment extends BaseFragment implements OnBackPressListener, SwipeRefreshLayout.OnRefreshListener {

    private WebView mWebView;
    private SwipeRefreshLayout mRefreshLayout;
    private String mUrl;
    /**
     * openUrl sets this flag, and the first onPageFinished after that clears it and clears the
     * WebView history.
     */
    private boolean mClearHistory;
    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener;

    public static WebFragment newInstance(@NonNull String url) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle(1);
        args.putString("EXTRA_URL", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_web;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current URL, including one set by openUrl, under the argument's key.
        outState.putString("EXTRA_URL", mUrl);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        // If openUrl is called before the view exists, it only stores mUrl and loads nothing. That
        // page, else the argument's, is loaded here.
        if (mUrl == null) mUrl = Utils.getString(getArgs(bundle), "EXTRA_URL");
        mWebView = (WebView) view.findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mRefreshLayout.setOnRefreshListener(this);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
        UiUtils.setColors(mRefreshLayout);

        // pull-to-refresh only while the page is scrolled to the top
        mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Example: a getScrollY() of 0 enables the swipe. Any scroll down, such as 40,
                // disables it, so a downward drag scrolls the page instead of starting a refresh.
                mRefreshLayout.setEnabled(mWebView.getScrollY() == 0);
            }
        };
        if (mRefreshLayout != null && mRefreshLayout.getViewTreeObserver() != null) {
            mRefreshLayout.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);
        }
        mWebView.setWebViewClient(new WebClient(mRefreshLayout, progressBar) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mClearHistory) {
                    mClearHistory = false;
                    view.clearHistory();
                }
            }
        });
        mWebView.loadUrl(mUrl);
    }

    public void openUrl(@NonNull String url) {
        mUrl = url;
        if (mWebView != null) {
            // The back list is cleared once the new page has loaded (onPageFinished), so
            // onBackPressed doesn't step into pages from the previous URL.
            mClearHistory = true;
            mWebView.loadUrl(url);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true when the WebView took the press by going back one page, and false when it
        // has no history, so the caller handles the press.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else return false;
    }

    @Override
    public void onCleanUp() throws Exception {
        super.onCleanUp();
        CleanUtils.clean(mWebView);
        if (mOnScrollChangedListener != null) {
            // The listener reads mWebView, so it is removed from the observer before mWebView is
            // set to null below.
            mRefreshLayout.getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
        }
        mWebView = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView's own processing while the fragment is paused; onResume resumes it.
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        mWebView.onResume();
        super.onResume();
        checkCanDoNetworkOperation(true);
    }

    @Override
    public void onRefresh() {
        mWebView.reload();
    }
}
