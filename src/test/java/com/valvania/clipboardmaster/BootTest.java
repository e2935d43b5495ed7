/*
 * Checks the boot path. The boot broadcast starts the notification service and then the floating
 * button service, and it puts the newest stored clip back on the clipboard. With capture switched
 * off, nothing starts and the clipboard stays empty. Destroying the capture service stops the
 * floating button and starts capture again.
 */
package com.valvania.clipboardmaster;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class BootTest extends AppTest {

    @Test
    public void bootStartsTheServicesAndPutsTheNewestClipBack() {
        db.addClip(null, "older", 0, R.color.tag_blue);
        db.addClip(null, "newest", 0, R.color.tag_blue);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // nextService reads starts in order, so these two lines also check that
        // NotificationService starts before FWService.
        assertEquals(NotificationService.class.getName(), nextService().getComponent().getClassName());
        assertEquals(FWService.class.getName(), nextService().getComponent().getClassName());
        assertEquals("newest", clipboardText());
    }

    @Test
    public void theCaptureServiceComesBackWhenItIsDestroyed() {
        Robolectric.buildService(NotificationService.class).create().destroy();
        idle();
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(FWService.class.getName(), stopped.getComponent().getClassName());
        assertEquals(NotificationService.class.getName(), nextService().getComponent().getClassName());
    }

    @Test
    public void nothingStartsWhenTheServiceIsSwitchedOff() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_start_service", false).commit();
        db.addClip(null, "clip", 0, R.color.tag_blue);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNull(nextService());
        assertFalse(clipboard().hasPrimaryClip());
    }
}
