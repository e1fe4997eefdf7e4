/*
 * Tests the messages screen. Opening it starts `GetMessagesService`, which fetches the user's
 * messages from id 0 on, stores them and lists them newest first. Reopening the screen fetches
 * only after the highest stored id and marks all stored messages as read.
 */
package com.evvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.evvaria.domain.Message;
import com.evvaria.fragment.MessagesFragment;
import com.evvaria.provider.Provider;
import com.evvaria.utils.Utils;

import org.junit.Test;

import java.util.Arrays;

public class MessagesTest extends AppHost {

    @Test
    public void theUsersMessagesShowNewestFirstAndOpeningMarksReadAndFetches() throws Exception {
        ActivityMain activity = loggedIn();
        // Runs the services already started by login, so the check below concerns those started by
        // opening Messages.
        runStartedServices();
        openMenuItem(activity, "Messages");
        assertTrue(runStartedServices().contains("GetMessagesService"));
        // The first fetch asks for everything after id 0.
        assertEquals(Arrays.asList("getMessages {lastid=0, id_user_app=7}"), calls("getMessages"));

        RecyclerView list = ((MessagesFragment) activity.getFragmentFromContainer()).getView().findViewById(R.id.recycler_view);
        waitUntil("messages", () -> list.getChildCount() == 4);
        // Rows also show a body and a date. Dropping texts containing a dot or starting with the
        // year leaves the titles, in newest-first order.
        assertEquals(Arrays.asList("Pranzo", "Relatori", "Il tuo badge", "Benvenuti"),
                Arrays.asList(texts(list).stream().filter(t -> !t.contains(".") && !t.startsWith("2027")).toArray()));
        // Six rows are stored although only four are listed.
        assertEquals(6, Utils.fromCursorList(Message.class, Provider.CONTENT_MESSAGE, null, null, null, null).size());

        openMenuItem(activity, "Documents");
        openMenuItem(activity, "Messages");
        runStartedServices();
        // The second fetch asks only for messages after the highest stored id, 6.
        assertEquals("getMessages {lastid=6, id_user_app=7}", calls("getMessages").get(1));
        for (Message message : Utils.fromCursorList(Message.class, Provider.CONTENT_MESSAGE, null, null, null, null)) {
            assertTrue(message.isReaded());
        }
    }
}
