/*
 * Drives the voting screen from a logged-in activity. The first test votes B, then reopens voting
 * while getVotingApi fails and votes C from answers already stored locally. The second test opens
 * the "Young investigators" symposium, whose tapped answer sends no vote.
 */
package com.evvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evvaria.domain.Answer;
import com.evvaria.fragment.PresentationFragment;
import com.evvaria.fragment.VotaFragment;
import com.evvaria.provider.Provider;
import com.evvaria.utils.Utils;

import org.junit.Test;

import java.util.Arrays;

public class VotingTest extends AppHost {

    @Test
    public void firstQuestionAndAnswersShowAndATapSendsTheVoteAndCloses() throws Exception {
        ActivityMain activity = loggedIn();
        VotaFragment vota = PresentationTest.openLink(activity, R.id.vota, VotaFragment.class);
        RecyclerView answers = vota.getView().findViewById(R.id.recycler_view);
        // Rows arrive asynchronously, so the test waits for all three before reading their texts.
        waitUntil("answers", () -> answers.getChildCount() == 3);
        assertEquals("Which first-line therapy do you prefer?",
                ((TextView) vota.getView().findViewById(R.id.current_vota)).getText().toString());
        assertEquals(Arrays.asList("A", "B", "C"), texts(answers));
        // The first recorded voting request must name symposium 1 in its address.
        assertTrue(calls("getVotingApi").get(0).contains("sympoId=1"));

        rowOf(findText(answers, "B")).performClick();
        waitUntil("closed", () -> activity.getFragmentFromContainer() instanceof PresentationFragment);
        // The whole recorded line is compared, so the parameter names and order, answer id 602 for
        // B, user id 7 and the "ok" verdict must all match. A one-item list also proves exactly
        // one vote went out.
        assertEquals(Arrays.asList("setVoting {sympoId=1, roomId=3, answerId=602, vote=B, id_user_app=7} -> ok"),
                calls("setVoting"));

        // Opened again while the server fails the voting request: the stored answers still vote.
        server().fail("getVotingApi");
        activity.getFragmentFromContainer().getView().findViewById(R.id.vota).performClick();
        waitUntil("voting again", () -> activity.getFragmentFromContainer() instanceof VotaFragment);
        waitForAnswers();
        // Three answer rows for symposium 1 in the local provider are what let voting go on while
        // the server fails.
        assertEquals(3, Utils.fromCursorList(Answer.class, Provider.CONTENT_ANSWER, null, "idsimposium = ?", new String[]{"1"}, null).size());
        RecyclerView stored = activity.getFragmentFromContainer().getView().findViewById(R.id.recycler_view);
        waitUntil("stored answers", () -> stored.getChildCount() == 3);
        rowOf(findText(stored, "C")).performClick();
        waitUntil("closed again", () -> activity.getFragmentFromContainer() instanceof PresentationFragment);
        // Index 1 is the second vote sent; here answer C carries id 603.
        assertEquals("setVoting {sympoId=1, roomId=3, answerId=603, vote=C, id_user_app=7} -> ok", calls("setVoting").get(1));
    }

    @Test
    public void aVoteWithoutARoomShowsItsAnswersAndATapSendsNothing() throws Exception {
        ActivityMain activity = loggedIn();
        PresentationTest.openSymposium(activity, "Young investigators").getView().findViewById(R.id.vota).performClick();
        waitUntil("voting", () -> activity.getFragmentFromContainer() instanceof VotaFragment);
        VotaFragment vota = (VotaFragment) activity.getFragmentFromContainer();
        RecyclerView answers = vota.getView().findViewById(R.id.recycler_view);
        waitUntil("answers", () -> answers.getChildCount() == 2);

        rowOf(findText(answers, "A")).performClick();
        waitForAnswers();
        // After the wait, seeing the same fragment and no setVoting call shows the tap was
        // ignored, not merely still pending.
        assertSame(vota, activity.getFragmentFromContainer());
        assertTrue(calls("setVoting").isEmpty());
    }
}
