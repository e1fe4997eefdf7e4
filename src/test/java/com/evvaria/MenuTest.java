/*
 * Tests of the sliding menu and navigation. After login, the toolbar's Menu text toggles a sliding
 * menu listing a header image and six items. Each item opens its own fragment, and the two web
 * items share one `WebFragment` that loads a different URL. The tests also cover launching again
 * with a stored user or with an `EXTRA_ACTION` extra, and the order in which back closes the menu
 * and then pops screens.
 */
package com.evvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.android.volley.toolbox.NetworkImageView;
import com.evvaria.fragment.DocumentsFragment;
import com.evvaria.fragment.MessagesFragment;
import com.evvaria.fragment.MyAgendaFragment;
import com.evvaria.fragment.ScientificProgramFragment;
import com.evvaria.fragment.WebFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.junit.Test;

import java.util.Arrays;

public class MenuTest extends AppHost {

    @Test
    public void menuListsItemsUnderHeaderImageAndOpensTheirScreens() throws Exception {
        ActivityMain activity = loggedIn();
        String base = server().getUrl();

        // The toolbar's Menu text opens the sliding menu.
        findText(activity.findViewById(R.id.toolbar), "Menu").performClick();
        SlidingMenu menu = slidingMenu(activity);
        assertTrue(menu.isMenuShowing());
        RecyclerView list = (RecyclerView) menu.getMenu();
        // Seven children: the header image row plus six menu items.
        waitUntil("menu rows", () -> list.getChildCount() == 7);
        // Reads the private `mUrl` field by reflection to see which URL the header image view was
        // given.
        java.lang.reflect.Field url = NetworkImageView.class.getDeclaredField("mUrl");
        url.setAccessible(true);
        assertEquals(base + "img/menu.png", url.get(list.getChildAt(0)));
        assertEquals(Arrays.asList("Scientific programme", "My agenda", "Documents", "Messages", "Venue", "Sponsors"), texts(list));
        // A second tap on Menu closes it again.
        findText(activity.findViewById(R.id.toolbar), "Menu").performClick();
        assertFalse(menu.isMenuShowing());

        // Picking an item also closes the menu.
        openMenuItem(activity, "Messages");
        assertFalse(menu.isMenuShowing());
        assertTrue(activity.getFragmentFromContainer() instanceof MessagesFragment);
        openMenuItem(activity, "Documents");
        assertTrue(activity.getFragmentFromContainer() instanceof DocumentsFragment);
        openMenuItem(activity, "My agenda");
        assertTrue(activity.getFragmentFromContainer() instanceof MyAgendaFragment);
        openMenuItem(activity, "Scientific programme");
        assertTrue(activity.getFragmentFromContainer() instanceof ScientificProgramFragment);

        openMenuItem(activity, "Venue");
        WebFragment web = (WebFragment) activity.getFragmentFromContainer();
        WebView webView = web.getView().findViewById(R.id.web_view);
        // The user id is appended to the web page's query.
        assertEquals(base + "pages/venue.html?id_user_app=7", shadowOf(webView).getLastLoadedUrl());
        openMenuItem(activity, "Sponsors");
        // Switching between the two web items reuses the same fragment and only loads a new URL
        // into its `WebView`.
        assertSame(web, activity.getFragmentFromContainer());
        assertEquals(base + "pages/sponsors.html?lang=en&id_user_app=7", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void storedUserStartsOnFirstItemAndExtraActionOpensItsItem() throws Exception {
        // Finishing after login leaves the user stored for the next launch.
        loggedIn().finish();

        ActivityMain again = launch(null);
        waitUntil("first item", () -> again.getFragmentFromContainer() instanceof ScientificProgramFragment);
        // Still one login call: the stored user skips the login request.
        assertEquals(1, calls("getAppUser").size());

        // An `EXTRA_ACTION` extra picks the menu item whose action matches, instead of the first
        // one.
        Intent fromNotification = new Intent().putExtra("EXTRA_ACTION", "agenda");
        ActivityMain agenda = launch(fromNotification);
        waitUntil("agenda", () -> agenda.getFragmentFromContainer() instanceof MyAgendaFragment);
    }

    @Test
    public void backClosesTheMenuFirstThenPopsTheScreens() throws Exception {
        ActivityMain activity = loggedIn();
        SlidingMenu menu = slidingMenu(activity);

        findText(activity.findViewById(R.id.toolbar), "Menu").performClick();
        // With the menu open, back only closes it and keeps the current screen.
        activity.onBackPressed();
        assertFalse(menu.isMenuShowing());
        assertTrue(activity.getFragmentFromContainer() instanceof ScientificProgramFragment);

        openMenuItem(activity, "Messages");
        activity.getFragmentFromContainer().getView().findViewById(R.id.back).performClick();
        // Runs the queued fragment transaction so the popped screen is in place before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentFromContainer() instanceof ScientificProgramFragment);

        openMenuItem(activity, "Documents");
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentFromContainer() instanceof ScientificProgramFragment);
        // Back from the second screen pops to the first instead of finishing the activity.
        assertFalse(activity.isFinishing());
    }

    static SlidingMenu slidingMenu(ActivityMain activity) {
        // Relies on the `SlidingMenu` being the second child of the content view. A different
        // layout makes this cast fail.
        return (SlidingMenu) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
    }
}
