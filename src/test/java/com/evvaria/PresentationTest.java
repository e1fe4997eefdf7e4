/*
 * Tests the presentations screen reached from a symposium in the programme. `openSymposium` and
 * `openLink` are shared with other tests to reach that screen and the Vote or Q&A screens behind
 * it. The main test toggles a presentation in and out of the agenda, checks that the change
 * reaches the provider, sends a user rating and a comment, and ignores a programmatic rating and
 * an empty comment. The second test checks that the Vote and Q&A links show only when the
 * symposium's flags call for them.
 */
package com.evvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.evvaria.domain.Presentation;
import com.evvaria.fragment.PresentationFragment;
import com.evvaria.provider.Provider;
import com.evvaria.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class PresentationTest extends AppHost {

    /** Logs in and opens the symposium from the programme. */
    static PresentationFragment openSymposium(ActivityMain activity, String name) throws Exception {
        // Assumes the programme is the fragment on screen, as it is right after login.
        RecyclerView programme = activity.getFragmentFromContainer().getView().findViewById(R.id.recycler_view);
        // Six adapter items in all, including the date header rows.
        waitUntil("symposia", () -> programme.getAdapter().getItemCount() == 6);
        // Scrolls until the row is bound, since off-screen rows have no views to click.
        rowOf(scrollTo(programme, name)).performClick();
        waitUntil("presentations", () -> activity.getFragmentFromContainer() instanceof PresentationFragment);
        return (PresentationFragment) activity.getFragmentFromContainer();
    }

    /** Opens the first symposium, taps its Vote or Q&A link and returns the screen that opens. */
    static <T> T openLink(ActivityMain activity, int link, Class<T> screen) throws Exception {
        // Always opens the same symposium, whose Vote and Q&A links are both visible.
        openSymposium(activity, "Heart failure today").getView().findViewById(link).performClick();
        // `screen` is both the expected fragment class and the wait label.
        waitUntil(screen.getSimpleName(), () -> screen.isInstance(activity.getFragmentFromContainer()));
        return screen.cast(activity.getFragmentFromContainer());
    }

    static boolean storedInAgenda(int presentationId) {
        // Looks up the presentation by id and returns its agenda flag from the first matching row.
        // It returns false when no row matches.
        for (Presentation p : Utils.fromCursorList(Presentation.class, Provider.CONTENT_PRESENTATION, null,
                "presentationId = ?", new String[]{String.valueOf(presentationId)}, null)) {
            return p.isInMyAgenda();
        }
        return false;
    }

    @Test
    public void presentationsListAgendaRatingAndComment() throws Exception {
        ActivityMain activity = loggedIn();
        PresentationFragment fragment = openSymposium(activity, "Heart failure today");
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        // Three presentation rows in this symposium.
        waitUntil("rows", () -> list.getChildCount() == 3);
        // Presentations are requested for the tapped symposium's id.
        assertTrue(calls("getPres").get(0).contains("sympoId=1"));
        // A row's texts in order: time range, speaker, title and the Comment link.
        assertEquals(Arrays.asList("09:00 - 09:30", "Giulia Romano", "New drugs for heart failure", "Comment"),
                texts(list.getChildAt(0)));
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.vota).getVisibility());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.qa).getVisibility());

        View row = rowOf(findText(list, "New drugs for heart failure"));
        // The `cont` view toggles the presentation in the agenda, and the test waits for the
        // stored flag to change.
        row.findViewById(R.id.cont).performClick();
        waitUntil("stored in agenda", () -> storedInAgenda(11));
        // The row is looked up again because the list may rebind after the change.
        row = rowOf(findText(list, "New drugs for heart failure"));
        row.findViewById(R.id.cont).performClick();
        waitUntil("removed from agenda", () -> !storedInAgenda(11));

        // The user sets four stars: the bar tells its listener that the change came from the user.
        RatingBar rating = row.findViewById(R.id.rating);
        ((RatingBar.OnRatingBarChangeListener) row).onRatingChanged(rating, 4f, true);
        // A programmatic change reports `fromUser` false and must send nothing. Only one
        // `setRating` call is expected below.
        rating.setRating(2f);
        // Only the user's four-star value was sent.
        waitUntil("rating sent", () -> server().getRecorded().contains("setRating {presid=11, rating=4, id_user_app=7} -> ok"));

        row.findViewById(R.id.comment).performClick();
        AlertDialog empty = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming an empty comment sends nothing, so exactly one comment call is expected.
        empty.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        row.findViewById(R.id.comment).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) findEditText(dialog)).setText("Very clear");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("comment sent", () -> server().getRecorded().contains(
                "setRatingComment {presid=11, comment=Very clear, id_user_app=7} -> ok"));
        assertEquals(1, calls("setRatingComment").size());
        assertEquals(1, calls("setRating").size());
    }

    @Test
    public void voteAndQaLinksFollowTheSymposiumFlags() throws Exception {
        ActivityMain activity = loggedIn();
        // This symposium has neither flag, so both links are gone.
        PresentationFragment none = openSymposium(activity, "Arrhythmias");
        assertEquals(View.GONE, none.getView().findViewById(R.id.vota).getVisibility());
        assertEquals(View.GONE, none.getView().findViewById(R.id.qa).getVisibility());

        none.getView().findViewById(R.id.back).performClick();
        waitUntil("programme", () -> !(activity.getFragmentFromContainer() instanceof PresentationFragment));
        // This one allows Q&A only.
        PresentationFragment qaOnly = openSymposium(activity, "Imaging in cardiology");
        assertEquals(View.GONE, qaOnly.getView().findViewById(R.id.vota).getVisibility());
        assertEquals(View.VISIBLE, qaOnly.getView().findViewById(R.id.qa).getVisibility());
        assertFalse(calls("getPres").isEmpty());
    }

    static View findEditText(Dialog dialog) {
        return findEditText(dialog.getWindow().getDecorView());
    }

    /**
     * Depth-first search of the view tree that returns the first `EditText` found, or null if
     * there is none.
     */
    private static View findEditText(View view) {
        if (view instanceof EditText) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
