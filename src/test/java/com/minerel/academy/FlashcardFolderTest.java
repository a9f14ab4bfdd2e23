/*
 * Opens the folder screen for one package straight from an Intent. It checks that the screen
 * fetches that package's folders, lists them, opens a folder in the course viewer and closes on
 * back.
 */
package com.minerel.academy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import okhttp3.mockwebserver.RecordedRequest;

public class FlashcardFolderTest extends AppTest {

    @Test
    public void listsThePackagesFoldersAndOpensOneInTheViewer() throws Exception {
        saveToken();
        serve("api_flashcards.php", "{\"status\":\"success\",\"data\":[{\"id\":11,\"title\":\"Lesson 1\",\"total_cards\":20},"
                + "{\"id\":12,\"title\":\"Lesson 2\",\"total_cards\":8}]}");
        Intent intent = new Intent().putExtra("PACKAGE_ID", 7).putExtra("PACKAGE_TITLE", "N3 Kanji");
        FlashcardFolderActivity folders = Robolectric.buildActivity(FlashcardFolderActivity.class, intent).setup().get();
        // The page title comes from the PACKAGE_TITLE extra.
        assertEquals("N3 Kanji", ((TextView) folders.findViewById(R.id.tvPageTitle)).getText().toString());

        RecordedRequest sent = request("api_flashcards.php");
        assertEquals("/api_flashcards.php?token=tok1&package_id=7", sent.getPath());
        // The folder list is fetched with the package id and asks for no cached copy.
        assertEquals("no-cache", sent.getHeader("Cache-Control"));
        RecyclerView list = folders.findViewById(R.id.recyclerViewFolders);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        TextView subtitle = row(list, 1).findViewById(R.id.txtFolderSubtitle);
        // The subtitle shows the folder's total_cards, here 8.
        assertEquals("📚 8 Cards", subtitle.getText().toString());

        row(list, 1).performClick();
        Intent opened = nextStarted();
        assertEquals(CourseViewerActivity.class.getName(), opened.getComponent().getClassName());
        // A folder opens in the course viewer at the flashcard viewer page for its id.
        assertEquals("https://academy.example/flashcard_viewer.php?folder_id=12", opened.getStringExtra("TARGET_URL"));

        folders.findViewById(R.id.btnBack).performClick();
        // The back button finishes the folder screen.
        assertTrue(folders.isFinishing());
    }
}
