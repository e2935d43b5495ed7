/*
 * Runs ActivityEditor through its menu and checks what ends up in the store, on the clipboard and
 * in toasts. Save replaces the opened clip with the typed text, the chosen tag and the star, and
 * copy also saves before copying. Share sends code 2 to ClipsBridge and refuses empty text, and
 * back stores nothing. Text sent from another app with ACTION_SEND opens the editor as a new clip.
 */
package com.valvania.clipboardmaster;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class EditorTest extends AppTest {

    private ActivityEditor open(Intent intent) {
        // setup runs create, start, resume and makes the activity visible, so the toolbar menu
        // exists before pick is called.
        return Robolectric.buildActivity(ActivityEditor.class, intent).setup().get();
    }

    private ActivityEditor openStored(String text) {
        db.addClip(null, text, 0, R.color.tag_blue);
        // The extras match those sent for code 3, so the editor opens the way it does from the
        // list.
        return open(new Intent(app, ActivityEditor.class).putExtra(Intent.EXTRA_TEXT, text)
                .putExtra(Intent.EXTRA_STREAM, R.color.tag_blue));
    }

    private static void type(ActivityEditor editor, String text) {
        ((EditText) editor.findViewById(R.id.edit_text)).setText(text);
    }

    @Test
    public void saveReplacesTheOldTextWithTheChosenTagAndStar() {
        db.addClip(null, "other", 0, R.color.tag_blue);
        ActivityEditor editor = openStored("old text");
        type(editor, "new text");
        editor.findViewById(R.id.activity_editor_tag_red).performClick();
        pick(editor, R.id.action_star);
        pick(editor, R.id.action_save);

        // "new text" comes before the earlier "other" and "old text" is gone, so save deleted the
        // old clip and added the new one as the newest.
        assertEquals(Arrays.asList("new text", "other"), texts());
        ClipItem clip = db.findClip("new text");
        assertEquals(R.color.tag_red, clip.tagColor);
        assertTrue(clip.isStarred());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void copyPutsTheTextOnTheClipboardAndSavesIt() {
        ActivityEditor editor = openStored("before copy");
        type(editor, "after copy");
        pick(editor, R.id.action_copy);
        assertEquals("after copy", clipboardText());
        assertEquals(Arrays.asList("after copy"), texts());
        assertEquals("Copied: after copy\n", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheTextToClipsBridgeAndRefusesAnEmptyText() {
        ActivityEditor editor = openStored("to share");
        pick(editor, R.id.action_share);
        Intent request = nextBridgeRequest();
        assertEquals(2, code(request));
        assertEquals("to share", request.getStringExtra(Intent.EXTRA_TEXT));

        type(editor, "");
        pick(editor, R.id.action_share);
        // The earlier request was already taken from the queue, so null here means the empty text
        // produced no new request.
        assertNull(nextBridgeRequest());
        assertEquals("Can't share an empty clips.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backStoresNothing() {
        ActivityEditor editor = openStored("unchanged");
        type(editor, "edited");
        editor.onBackPressed();
        assertEquals(Arrays.asList("unchanged"), texts());
        assertEquals("Cancel", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void textSharedFromAnotherAppOpensInTheEditorAndIsStoredAsANewClip() {
        db.addClip(null, "stored before", 0, R.color.tag_blue);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "shared text").setPackage(app.getPackageName());
        // Resolving within the app's own package checks that ActivityEditor is declared to receive
        // plain-text ACTION_SEND.
        ResolveInfo target = app.getPackageManager().resolveActivity(send, 0);
        assertEquals(ActivityEditor.class.getName(), target.activityInfo.name);

        ActivityEditor editor = open(send);
        assertEquals("New clip", editor.getSupportActionBar().getTitle());
        pick(editor, R.id.action_save);
        // The shared text is stored as a new, newest clip, and the clip stored before it is kept.
        assertEquals(Arrays.asList("shared text", "stored before"), texts());
    }
}
