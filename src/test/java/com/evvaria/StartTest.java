package com.evvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evvaria.fragment.FragmentLogin;
import com.evvaria.system.App;
import com.evvaria.system.AppSettings;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Host.server();
    }

    @After
    public void tearDown() throws Exception {
        Host.reset();
    }

    @Test
    public void withoutStoredUserTheLoginFormShows() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertEquals(null, AppSettings.getInstance().getUser());

        ActivityMain activity = Host.launch(null);
        Host.waitUntil("login form", () -> activity.getFragmentFromContainer() instanceof FragmentLogin);

        View form = activity.getFragmentFromContainer().getView();
        assertEquals(View.VISIBLE, form.findViewById(R.id.username).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.password).getVisibility());
        assertTrue(Host.texts(form).contains("Login"));
    }
}
