/*
 * Tests of the scientific programme screen. The first test checks that symposia are grouped under
 * one header per date, with each date fetched separately, that pull-to-refresh fetches every date
 * again, and that tapping a symposium opens its presentations. The second test checks that the
 * stored speaker list survives a failed refresh. It also checks that typed letters filter speaker
 * suggestions from that list and that picking one lists the speaker's presentations.
 */
package com.evvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import com.evvaria.adapter.SympoAdapter;
import com.evvaria.domain.SearchResult;
import com.evvaria.domain.Symposium;
import com.evvaria.fragment.PresentationFragment;
import com.evvaria.fragment.ScientificProgramFragment;
import com.evvaria.fragment.SearchResultsFragment;
import com.evvaria.provider.Provider;
import com.evvaria.utils.Utils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ProgrammeTest extends AppHost {

    @Test
    public void symposiaOfEveryDateShowUnderTheirDateHeadersAndOpenOnTap() throws Exception {
        ActivityMain activity = loggedIn();
        ScientificProgramFragment programme = (ScientificProgramFragment) activity.getFragmentFromContainer();
        RecyclerView list = programme.getView().findViewById(R.id.recycler_view);
        SympoAdapter adapter = (SympoAdapter) list.getAdapter();
        // Six items: two date headers and four symposia.
        waitUntil("symposia", () -> adapter.getItemCount() == 6);

        List<String> headers = new ArrayList<>();
        String date = null;
        // Headers are `String` items and symposia follow their header. Each symposium's date must
        // equal the last header seen.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof String) headers.add(date = (String) item);
            else assertEquals(date, ((Symposium) item).getDate());
        }
        assertEquals(2, headers.size());
        assertTrue(headers.containsAll(java.util.Arrays.asList("2027-03-10", "2027-03-11")));
        // Headers are displayed in a long date form, not the stored one; at least one is on
        // screen.
        assertTrue(texts(list).contains("10 March 2027") || texts(list).contains("11 March 2027"));
        // Dates are requested one by one, so each date has its own `getSimpoDate` call.
        assertTrue(calls("getSimpoDate").stream().anyMatch(c -> c.contains("dataman=2027-03-11")));

        // Pull to refresh: the refresh layout calls its listener.
        int fetched = calls("getSimpoDate").size();
        programme.onRefresh();
        waitUntil("fetch again", () -> calls("getSimpoDate").size() == fetched + 2);

        rowOf(scrollTo(list, "Arrhythmias")).performClick();
        waitUntil("presentations", () -> activity.getFragmentFromContainer() instanceof PresentationFragment);
    }

    @Test
    public void twoTypedLettersSuggestSpeakersAndAPickListsTheirPresentations() throws Exception {
        ActivityMain activity = loggedIn();
        // Seven speakers are stored after the first programme load.
        waitUntil("speaker rows", () -> speakerRows() == 7);
        // The programme opens again while the server fails the speakers request: the stored ones stay.
        server().fail("getSpeakerSearch");
        openMenuItem(activity, "My agenda");
        openMenuItem(activity, "Scientific programme");
        waitForAnswers();
        waitForDatabase();
        // The second, failing speaker request was made, and the stored seven rows remain.
        assertEquals(2, calls("getSpeakerSearch").size());
        assertEquals(7, speakerRows());

        AutoCompleteTextView search = activity.getFragmentFromContainer().getView().findViewById(R.id.search);
        ListAdapter suggestions = search.getAdapter();

        search.setText("ro");
        // Two letters narrow the suggestions to one speaker.
        waitUntil("suggestions", () -> suggestions.getCount() == 1);
        assertEquals("Giulia Romano", suggestions.getItem(0).toString());
        // A single letter does not refilter, so the previous suggestion stays in place.
        search.setText("b");
        // An always-true condition, used only to give pending work a chance to run before the
        // check.
        waitUntil("loader", () -> true);
        assertEquals("Giulia Romano", suggestions.getItem(0).toString());
        search.setText("an");
        waitUntil("new suggestions", () -> suggestions.getCount() == 2);

        // The order of the two matches is not fixed, so the test finds the chosen speaker's
        // position.
        int romano = suggestions.getItem(0).toString().equals("Giulia Romano") ? 0 : 1;
        // The user taps the suggestion in the drop-down list.
        search.getOnItemClickListener().onItemClick(null, null, romano, romano);
        waitUntil("results", () -> activity.getFragmentFromContainer() instanceof SearchResultsFragment);
        RecyclerView results = activity.getFragmentFromContainer().getView().findViewById(R.id.recycler_view);
        // Two presentations, each showing title, time, date and hall.
        waitUntil("result rows", () -> results.getChildCount() == 2);
        assertEquals(java.util.Arrays.asList(
                "New drugs for heart failure", "09:00 - 09:30", "10/03/2027", "Hall A",
                "Cardiac MRI for everyone", "11:00 - 11:45", "10/03/2027", "Hall B"), texts(results));
    }

    private static int speakerRows() {
        return Utils.fromCursorList(SearchResult.class, Provider.CONTENT_SEARCH_RESULT, null, null, null, null).size();
    }
}
