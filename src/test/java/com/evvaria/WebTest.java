package com.evvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.evvaria.fragment.WebFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WebTest extends AppHost {

    @Test
    public void pageLoadsWithUserIdRefreshesAndWalksBackItsHistory() throws Exception {
        ActivityMain activity = loggedIn();
        openMenuItem(activity, "Venue");
        WebFragment web = (WebFragment) activity.getFragmentFromContainer();
        WebView webView = web.getView().findViewById(R.id.web_view);
        assertEquals(server().getUrl() + "pages/venue.html?id_user_app=7", shadowOf(webView).getLastLoadedUrl());

        // The user pulls the page down: the refresh layout calls its listener.
        web.onRefresh();
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        // The user taps a phone number on the page, and the phone has no app for it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:+390212345678"));

        // The web view keeps the loaded page in its history, then the user follows the page's link.
        shadowOf(webView).pushEntryToHistory(shadowOf(webView).getLastLoadedUrl());
        webView.loadUrl(server().getUrl() + "pages/sponsors.html");
        shadowOf(webView).pushEntryToHistory(server().getUrl() + "pages/sponsors.html");
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertSame(web, activity.getFragmentFromContainer());

        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }
}
