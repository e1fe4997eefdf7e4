/*
 * Checks that starting with no saved user lands on the login screen, with visible username and
 * password fields and a "Login" text.
 */
package com.evvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evvaria.fragment.FragmentLogin;
import com.evvaria.system.App;
import com.evvaria.system.AppSettings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppHost {

    @Test
    public void withoutStoredUserTheLoginFormShows() throws Exception {
        // Both checks guard the premise: the application under test is the app's own App class,
        // and no user is stored yet.
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertNull(AppSettings.getInstance().getUser());

        ActivityMain activity = launch(null);
        waitUntil("login form", () -> activity.getFragmentFromContainer() instanceof FragmentLogin);

        View form = activity.getFragmentFromContainer().getView();
        assertEquals(View.VISIBLE, form.findViewById(R.id.username).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.password).getVisibility());
        assertTrue(texts(form).contains("Login"));
    }
}
