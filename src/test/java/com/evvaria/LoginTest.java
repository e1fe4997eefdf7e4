/*
 * Tests of the login flow. A successful login stores the user, fetches and stores the menu, and
 * opens the first menu item. The login form checks its fields one at a time before sending a
 * request, and a rejected password leaves the app on the form with no user stored.
 */
package com.evvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.evvaria.domain.ItemMenu;
import com.evvaria.fragment.FragmentLogin;
import com.evvaria.provider.Provider;
import com.evvaria.system.AppSettings;
import com.evvaria.utils.Utils;

import org.junit.Test;

import java.util.List;

public class LoginTest extends AppHost {

    @Test
    public void loginStoresUserFetchesMenuAndOpensFirstItem() throws Exception {
        // The inherited helper performs the whole login and returns once the first screen is up.
        loggedIn();

        assertEquals(7, AppSettings.getInstance().getUser().getUserId());
        assertEquals(2, AppSettings.getInstance().getUser().getAppGroup());
        // Exactly one login request was made.
        assertEquals(1, calls("getAppUser").size());
        // The username travels in the query and the password in the request body.
        assertEquals("getAppUser {username=anna} body {password=secret}", calls("getAppUser").get(0));
        // Sorted by `_id`, so the first stored row is the first menu item received.
        List<ItemMenu> stored = Utils.fromCursorList(ItemMenu.class, Provider.CONTENT_MENU, null, null, null, "_id");
        assertEquals(6, stored.size());
        assertEquals("sciprog", stored.get(0).getAction());
    }

    @Test
    public void emptyFieldsAndWrongPasswordGiveTheirMessages() throws Exception {
        ActivityMain activity = launch(null);
        waitUntil("login form", () -> activity.getFragmentFromContainer() instanceof FragmentLogin);
        View form = activity.getFragmentFromContainer().getView();
        EditText username = form.findViewById(R.id.username);
        EditText password = form.findViewById(R.id.password);
        View login = form.findViewById(R.id.login);

        // With both fields empty, the username message comes first.
        login.performClick();
        waitForText(activity, string(R.string.please_enter_username));

        username.setText("anna");
        login.performClick();
        waitForText(activity, string(R.string.please_enter_password));
        // No request is sent while either field is empty.
        assertEquals(0, calls("getAppUser").size());

        password.setText("wrong");
        login.performClick();
        // A rejected password sends one request, stores no user, keeps the login form and leaves
        // the button enabled for another try.
        waitForText(activity, string(R.string.login_error));
        assertEquals(1, calls("getAppUser").size());
        assertNull(AppSettings.getInstance().getUser());
        assertTrue(activity.getFragmentFromContainer() instanceof FragmentLogin);
        assertTrue(login.isEnabled());
    }
}
