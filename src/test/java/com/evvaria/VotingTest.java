package com.evvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evvaria.fragment.PresentationFragment;
import com.evvaria.fragment.VotaFragment;

import org.junit.Test;

import java.util.Arrays;

public class VotingTest extends AppHost {

    @Test
    public void firstQuestionAndAnswersShowAndATapSendsTheVoteAndCloses() throws Exception {
        ActivityMain activity = loggedIn();
        VotaFragment vota = PresentationTest.openLink(activity, R.id.vota, VotaFragment.class);
        RecyclerView answers = vota.getView().findViewById(R.id.recycler_view);
        waitUntil("answers", () -> answers.getChildCount() == 3);
        assertEquals("Which first-line therapy do you prefer?",
                ((TextView) vota.getView().findViewById(R.id.current_vota)).getText().toString());
        assertEquals(Arrays.asList("A", "B", "C"), texts(answers));
        assertTrue(calls("getVotingApi").get(0).contains("sympoId=1"));

        rowOf(findText(answers, "B")).performClick();
        waitUntil("closed", () -> activity.getFragmentFromContainer() instanceof PresentationFragment);
        assertEquals(Arrays.asList("setVoting {sympoId=1, roomId=3, answerId=602, vote=B, id_user_app=7} -> ok"),
                calls("setVoting"));
    }
}
