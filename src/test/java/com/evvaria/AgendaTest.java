/*
 * Tests the agenda from the user's side through AppHost. The test adds talks from two symposia by
 * tapping their rows, then checks that My agenda lists them under one header per day. It removes
 * one talk with its delete icon and checks both the stored flag and the list. Finally it reopens
 * the agenda while the server answers the dates call with an error and expects the stored rows to
 * show.
 */
package com.evvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evvaria.fragment.MyAgendaFragment;
import com.evvaria.fragment.PresentationFragment;

import org.junit.Test;

import java.util.Arrays;

public class AgendaTest extends AppHost {

    /**
     * Opens the symposium, taps each title's row, then goes back and waits until
     * PresentationFragment has left the container, so the next openSymposium starts from the
     * programme.
     */
    private static void addToAgenda(ActivityMain activity, String symposium, String... titles) throws Exception {
        PresentationFragment fragment = PresentationTest.openSymposium(activity, symposium);
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        for (String title : titles) {
            waitUntil(title, () -> findText(list, title) != null);
            rowOf(findText(list, title)).findViewById(R.id.cont).performClick();
        }
        fragment.getView().findViewById(R.id.back).performClick();
        waitUntil("programme", () -> !(activity.getFragmentFromContainer() instanceof PresentationFragment));
    }

    @Test
    public void agendaShowsUnderDateHeadersAndTheDeleteIconRemovesOne() throws Exception {
        ActivityMain activity = loggedIn();
        addToAgenda(activity, "Heart failure today", "New drugs for heart failure", "Devices and outcomes");
        addToAgenda(activity, "Arrhythmias", "Atrial fibrillation ablation");
        // The stored flags are polled because the taps' writes may land after the clicks return.
        waitUntil("stored", () -> PresentationTest.storedInAgenda(12) && PresentationTest.storedInAgenda(31));

        openMenuItem(activity, "My agenda");
        MyAgendaFragment agenda = (MyAgendaFragment) activity.getFragmentFromContainer();
        RecyclerView list = agenda.getView().findViewById(R.id.recycler_view);
        // Five rows: two day headers plus the three talks.
        waitUntil("agenda rows", () -> list.getChildCount() == 5);
        String day1 = String.join("|", "10 March 2027", "New drugs for heart failure", "09:00 - 09:30", "Room: Hall A", "Giulia Romano",
                "Devices and outcomes", "09:30 - 10:00", "Room: Hall A", "Marco Esposito");
        String day2 = String.join("|", "11 March 2027", "Atrial fibrillation ablation", "09:30 - 10:15", "Room: Hall A", "Chiara Marino");
        String shown = String.join("|", texts(list));
        // Either order of the two days passes, so the test does not depend on how the headers are
        // sorted.
        assertTrue(shown, shown.equals(day1 + "|" + day2) || shown.equals(day2 + "|" + day1));

        View delete = rowOf(findText(list, "Devices and outcomes")).findViewById(R.id.delete);
        delete.performClick();
        waitUntil("removed", () -> !PresentationTest.storedInAgenda(12));
        waitUntil("row gone", () -> findText(list, "Devices and outcomes") == null);
        assertTrue(PresentationTest.storedInAgenda(11));
        assertFalse(texts(list).contains("Marco Esposito"));
        // Texts ending in the year are the day headers. Both still show, because the first day
        // keeps one talk after the removal.
        assertEquals(Arrays.asList("10 March 2027", "11 March 2027"),
                Arrays.asList(texts(list).stream().filter(t -> t.endsWith("2027")).sorted().toArray()));

        // Opened again while the server fails the dates request: the stored agenda shows.
        openMenuItem(activity, "Documents");
        // Makes the server answer getSimpo with a 500 status, as the last assertion checks.
        server().fail("getSimpo");
        openMenuItem(activity, "My agenda");
        waitForAnswers();
        RecyclerView again = activity.getFragmentFromContainer().getView().findViewById(R.id.recycler_view);
        // Four rows: the two headers and the two talks still stored.
        waitUntil("agenda rows", () -> again.getChildCount() == 4);
        assertEquals("getSimpo {id_user_app=7} -> 500", calls("getSimpo").get(calls("getSimpo").size() - 1));
    }
}
