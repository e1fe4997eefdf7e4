/*
 * Robolectric tests of the documents screen, all driven through the app's own activity and views.
 * Tapping a document row asks for storage permission; denying shows a message. Granting downloads
 * the PDF into the public Documents folder, then hands it to a PDF viewer if the package manager
 * knows one. A second test checks that a failed list request leaves the stored documents in the
 * content provider. The `tap` helper feeds the permission answer back, and `viewerStarted` drains
 * the activities the app started.
 */
package com.evvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.evvaria.domain.Document;
import com.evvaria.fragment.DocumentsFragment;
import com.evvaria.provider.Provider;
import com.evvaria.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class DocumentsTest extends AppHost {

    /** The user taps the document, then answers the storage permission dialog. */
    private static void tap(ActivityMain activity, RecyclerView list, String document, boolean grant) throws Exception {
        // Clicks the whole row that holds the document's text, so the click reaches the row's own
        // listener rather than the text view.
        rowOf(findText(list, document)).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The grant is also recorded on the shadow application, so any later permission check by
        // the app sees it as granted.
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // No real dialog appears under Robolectric, so the answer to the last request is delivered
        // by hand with the request's own code and permissions.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void aTapDownloadsThePdfOnceAndOpensItInAViewer() throws Exception {
        ActivityMain activity = loggedIn();
        openMenuItem(activity, "Documents");
        RecyclerView list = ((DocumentsFragment) activity.getFragmentFromContainer()).getView().findViewById(R.id.recycler_view);
        // Three rows, one per document returned by the server.
        waitUntil("documents", () -> list.getChildCount() == 3);
        assertEquals(Arrays.asList("Final programme", "Abstract book", "Poster session (coming soon)"), texts(list));

        tap(activity, list, "Final programme", false);
        waitForText(activity, string(R.string.permission_message));

        // With permission but no app for PDFs, the file is still written, and only opening it
        // fails with the not-found message.
        tap(activity, list, "Final programme", true);
        waitForText(activity, string(R.string.application_not_found));
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "final_programme.pdf");
        // The downloaded file must match the served fixture byte for byte.
        assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/standin/docs/final_programme.pdf").toPath()),
                Files.readAllBytes(pdf.toPath())));

        // The phone gets a PDF viewer.
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.PdfActivity");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(viewer);
        IntentFilter pdfs = new IntentFilter(Intent.ACTION_VIEW);
        pdfs.addCategory(Intent.CATEGORY_DEFAULT);
        pdfs.addDataType("application/pdf");
        shadowOf(pm).addIntentFilterForActivity(viewer, pdfs);
        // Marks the file with a known timestamp. The check below proves the next tap opened the
        // existing file rather than downloading it again.
        pdf.setLastModified(1000L);

        tap(activity, list, "Final programme", true);
        // A one-element array lets the lambda keep the intent. It is needed because
        // `viewerStarted` consumes the started-activity queue, so a second call would return null.
        Intent[] started = new Intent[1];
        waitUntil("viewer", () -> (started[0] = viewerStarted(activity)) != null);
        Intent open = started[0];
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertEquals(pdf.getAbsolutePath(), open.getData().getPath());
        // Still 1000: the file was not rewritten.
        assertEquals(1000L, pdf.lastModified());

        // This entry has no file to fetch, so the app reports file-not-found and starts no viewer.
        tap(activity, list, "Poster session (coming soon)", true);
        waitForText(activity, string(R.string.file_not_found));
        assertNull(viewerStarted(activity));
    }

    @Test
    public void aFailedListRequestKeepsTheStoredDocuments() throws Exception {
        ActivityMain activity = loggedIn();
        openMenuItem(activity, "Documents");
        // Waits until the three documents are stored in the provider, not just shown.
        waitUntil("documents", () -> Utils.fromCursorList(Document.class, Provider.CONTENT_DOCUMENT, null, null, null, null).size() == 3);
        // Leaving the screen makes the next visit issue a fresh list request.
        openMenuItem(activity, "Messages");

        server().fail("getDoc");
        openMenuItem(activity, "Documents");
        waitForAnswers();
        waitForDatabase();
        // The second `getDoc` call is the failing one, answered with 500.
        assertEquals("getDoc {id_user_app=7} -> 500", calls("getDoc").get(1));
        // The failure did not clear the earlier three stored rows.
        assertEquals(3, Utils.fromCursorList(Document.class, Provider.CONTENT_DOCUMENT, null, null, null, null).size());
    }

    /** The last viewer that the app started since the last look, if any. */
    private static Intent viewerStarted(ActivityMain activity) {
        // Pops every queued started activity and keeps the last `ACTION_VIEW`. This empties the
        // queue, and the method returns null when no view intent was started since the previous
        // call.
        Intent viewer = null;
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(started.getAction())) viewer = started;
        }
        return viewer;
    }
}
