/*
 * Checks backup and restore through the main screen's web storage menu. With no "drive.folder"
 * property, the Drive client folder is "drive" under the app's files dir, and the backup is the
 * file ClipboardMaster.backup in it. Each action is picked from the menu, and webStorage then
 * polls until a new status dialog appears, so the tests read only its title. The failure tests
 * break the backup file or the database on disk before picking.
 */
package com.valvania.clipboardmaster;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class WebStorageTest extends AppTest {

    /**
     * The last status dialog returned. A later call compares against it, so it waits for a new
     * dialog rather than rereading the previous one.
     */
    private Dialog shownStatus;

    /** Picks Backup (0) or Restore (1) in the main screen's menu and waits for the status dialog. */
    private String webStorage(ActivityMain activity, int choice) throws InterruptedException {
        pick(activity, R.id.action_web_storage);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        // Polls up to 200 times, 50 ms apart, which is about 10 seconds. Each pass idles the main
        // looper so results posted to the main thread are delivered.
        for (int i = 0; i < 200; i++) {
            idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            // Dialogs without the status title, such as the choice list itself, are skipped.
            if (latest != shownStatus && latest.findViewById(R.id.txt_web_storage_title) != null) {
                shownStatus = latest;
                return ((TextView) latest.findViewById(R.id.txt_web_storage_title)).getText().toString();
            }
            Thread.sleep(50);
        }
        fail("no status shown");
        // Never reached, because fail throws. The return is there only so the method compiles.
        return null;
    }

    @Test
    public void backupThenRestoreBringsTheBackedUpClipsBack() throws InterruptedException {
        db.addClip(null, "first", 0, R.color.tag_blue);
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertEquals("Backup database", webStorage(activity, 0));
        db.addClip(null, "second", 0, R.color.tag_blue);
        // The second backup replaces the first, so it holds both "first" and "second".
        assertEquals("Backup database", webStorage(activity, 0));
        db.addClip(null, "after the backups", 0, R.color.tag_blue);

        // The clip added after the backups is gone after the restore. What is left is the two
        // backed-up clips, newest first.
        assertEquals("Restore database", webStorage(activity, 1));
        assertEquals(Arrays.asList("second", "first"), texts());
        assertEquals(2, ((ListView) activity.findViewById(R.id.clip_list)).getAdapter().getCount());
    }

    @Test
    public void restoreWithNothingBackedUpSaysFileNotFound() throws InterruptedException {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertEquals("File not found", webStorage(activity, 1));
    }

    @Test
    public void aBackupThatFailsSaysConnectError() throws InterruptedException {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // A folder in the backup file's place: the file can't be created.
        File backup = new File(app.getFilesDir(), "drive/ClipboardMaster.backup");
        backup.mkdirs();
        assertEquals("Connect error", webStorage(activity, 0));

        // The file is created, but there is no database to upload into it.
        backup.delete();
        // Deleting the database file leaves nothing to upload, and this must also end in "Connect
        // error".
        app.getDatabasePath(ClipDatabase.DATABASE_NAME).delete();
        assertEquals("Connect error", webStorage(activity, 0));
    }

    @Test
    public void restoreOfAnEmptyBackupSaysConnectErrorAndKeepsTheClips() throws InterruptedException, IOException {
        db.addClip(null, "kept", 0, R.color.tag_blue);
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        new File(app.getFilesDir(), "drive").mkdirs();
        // An existing but empty backup file must fail the restore without touching the current
        // clips.
        new File(app.getFilesDir(), "drive/ClipboardMaster.backup").createNewFile();
        assertEquals("Connect error", webStorage(activity, 1));
        assertEquals(Arrays.asList("kept"), texts());
    }
}
