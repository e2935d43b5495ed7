/*
 * Checks clipboard capture by NotificationService. Each copy made while it runs is stored as the
 * newest clip and shown in the floating button's foreground notification. Blank text and a repeat
 * of the newest clip are skipped, and a recopied older clip keeps its star and tag. A
 * temporary-stop request pauses capture until a plain start arrives. With capture switched off,
 * the service stops itself unless a screen is in front.
 */
package com.valvania.clipboardmaster;

import android.app.Notification;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CaptureTest extends AppTest {

    private ServiceController<NotificationService> startCapture() {
        // Delivers one start request with start id 1; every capture check runs this before copying
        // anything.
        return Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
    }

    @Test
    public void copiedTextIsStoredAndShownInTheNotification() {
        FWService floatingButton = Robolectric.buildService(FWService.class).create().get();
        startCapture();
        copy("first");
        copy("second");
        idle();
        assertEquals(Arrays.asList("second", "first"), texts());
        // The notification is read from the floating button service, which is where the newest
        // clip shows up.
        Notification notification = shadowOf(floatingButton).getLastForegroundNotification();
        assertEquals("second", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void blankTextAndRepeatOfNewestAreSkipped() {
        db.addClip(new Date(1000), "kept", 0, R.color.tag_blue);
        startCapture();
        copy("  ");
        copy("kept");
        assertEquals(Arrays.asList("kept"), texts());
        // The date staying at 1000 ms shows that the repeat was not written again, not merely that
        // no second row appeared.
        assertEquals(1000, db.findClip("kept").getDate().getTime());
    }

    @Test
    public void recopiedTextKeepsStarAndTagAndBecomesNewest() {
        db.addClip(null, "old", 1, R.color.tag_red);
        startCapture();
        copy("new");
        copy("old");
        // "old" is first again, so the recopy made it the newest clip while its star and red tag
        // survived.
        assertEquals(Arrays.asList("old", "new"), texts());
        ClipItem clip = db.findClip("old");
        assertTrue(clip.isStarred());
        assertEquals(R.color.tag_red, clip.tagColor);
        assertEquals(R.color.tag_blue, db.findClip("new").tagColor);
    }

    @Test
    public void temporaryStopPausesAndPlainStartResumes() {
        ServiceController<NotificationService> capture = startCapture();
        // Start ids 2 and 3 go to the same running service, so the later plain request lifts the
        // pause set by the earlier one.
        capture.withIntent(new Intent().putExtra("com.valvania.clipboardmaster.EXTRA.TEMPORARY_STOP", true)).startCommand(0, 2);
        copy("paused");
        capture.withIntent(new Intent()).startCommand(0, 3);
        copy("resumed");
        assertEquals(Arrays.asList("resumed"), texts());
    }

    @Test
    public void switchedOffCaptureRunsOnlyWhileAScreenIsInFront() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_start_service", false).commit();
        ServiceController<NotificationService> capture = startCapture();
        assertTrue(shadowOf(capture.get()).isStoppedBySelf());

        capture = Robolectric.buildService(NotificationService.class).create();
        // The value 1 is what BaseActivity sends on resume to report that a screen is in front.
        capture.withIntent(new Intent().putExtra("com.valvania.clipboardmaster.EXTRA.MY_ACTIVITY_ON_FOREGROUND_MESSAGE", 1)).startCommand(0, 1);
        assertFalse(shadowOf(capture.get()).isStoppedBySelf());
        copy("while in front");
        assertEquals(Arrays.asList("while in front"), texts());
    }
}
