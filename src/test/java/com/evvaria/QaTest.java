/*
 * Tests the Q&A screen opened from a symposium. An empty question shows a warning and sends
 * nothing. A typed question is sent with the symposium id, after which the screen closes back to
 * the presentations and a thank-you dialog shows.
 */
package com.evvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.evvaria.fragment.PresentationFragment;
import com.evvaria.fragment.QaFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class QaTest extends AppHost {

    @Test
    public void aQuestionIsSentThenThanksAndAnEmptyOneIsNot() throws Exception {
        ActivityMain activity = loggedIn();
        // Opens the Q&A link of the symposium with id 1.
        QaFragment qa = PresentationTest.openLink(activity, R.id.qa, QaFragment.class);

        // Sending with an empty question only warns; no `setQa` request goes out.
        qa.getView().findViewById(R.id.send).performClick();
        waitForText(activity, string(R.string.warning_question));
        assertEquals(0, calls("setQa").size());

        ((EditText) qa.getView().findViewById(R.id.question)).setText("Which dose for the elderly?");
        qa.getView().findViewById(R.id.send).performClick();
        // After sending, the Q&A screen closes back to the presentations.
        waitUntil("screen closed", () -> activity.getFragmentFromContainer() instanceof PresentationFragment);
        assertEquals(Arrays.asList("setQa {sympoId=1, message=Which dose for the elderly?, id_user_app=7} -> ok"), calls("setQa"));
        // The latest dialog is the thank-you one, showing both its title and its message.
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing());
        assertTrue(texts(thanks.getWindow().getDecorView()).containsAll(Arrays.asList(
                string(R.string.thank_you), string(R.string.Your_question_was_sent))));
    }
}
