/*
 * Checks the floating button that FWService puts on screen, under Robolectric. Each test creates
 * the service, takes the one view it shows, and drives it with synthetic touch events or clicks.
 * It then reads the button's WindowManager.LayoutParams, the preferences a drag writes and the
 * bridge request a tap sends. The last test reaches the running service through local broadcasts
 * on the "fw_service" action and reads back its foreground notification.
 */
package com.valvania.clipboardmaster;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.Robolectric;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FloatingButtonTest extends AppTest {

    /**
     * Creating the service is all it takes to show the button, so the first entry of shown()
     * afterwards is that button's view.
     */
    private View startButton() {
        Robolectric.buildService(FWService.class).create();
        return shown().get(0);
    }

    /**
     * Both events carry time 0 and no meta state. Only the distance between a down and the next
     * event matters to the assertions.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void shownWithTheSizeAndTransparencyOfTheSettings() {
        // commit() writes the settings before startButton creates the service, so the button is
        // built from them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_floating_button_size", "2").putString("pref_floating_button_transparency", "0").commit();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) startButton().getLayoutParams();
        // Size "2" is expected to give 128 plus one dp in pixels, against 64 plus one dp for "0"
        // in SettingsTest. Transparency "0" gives an alpha of 0.25.
        assertEquals(ClipboardUtils.dpToPx(app, 1f) + 128, params.width);
        assertEquals(0.25f, params.alpha, 0.001f);
    }

    @Test
    public void aTapOpensTheFloatingDialog() {
        View button = startButton();
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        // The up event is one pixel from the down event, a move small enough to still count as a
        // tap.
        touch(button, MotionEvent.ACTION_UP, 11, 10);
        Intent request = nextBridgeRequest();
        // A tap sends request code 5, and only running that request through the bridge starts
        // ActivityMainDialog.
        assertEquals(5, code(request));
        runBridge(request);
        assertEquals(ActivityMainDialog.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void aDragStoresThePlace() {
        View button = startButton();
        int x = ((WindowManager.LayoutParams) button.getLayoutParams()).x;
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        // From (10,10) to (110,60) is a shift of 100 across and 50 down. The stored x must be the
        // start x plus 100, and the stored y exactly 50.
        touch(button, MotionEvent.ACTION_MOVE, 110, 60);
        touch(button, MotionEvent.ACTION_UP, 110, 60);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(x + 100, prefs.getInt("fw_x_position", 0));
        assertEquals(50, prefs.getInt("fw_y_position", 0));
        // A release after a move must send no bridge request, so a drag is never also taken as a
        // tap.
        assertEquals(null, nextBridgeRequest());
    }

    @Test
    public void aLongPressHidesTheButton() {
        startButton().performLongClick();
        assertTrue(shown().isEmpty());
    }

    @Test
    public void localBroadcastsHideShowAndRefreshTheNotification() {
        // The service object is kept so its shadow can give the last foreground notification.
        FWService service = Robolectric.buildService(FWService.class).create().get();
        assertEquals(1, shown().size());
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        broadcasts.sendBroadcast(new Intent("fw_service").putExtra("fw_hide", true));
        assertTrue(shown().isEmpty());
        broadcasts.sendBroadcast(new Intent("fw_service").putExtra("fw_show", true));
        assertEquals(1, shown().size());

        // The clip goes straight into the database, and fw_notify_msg asks the service to rebuild
        // its notification from it.
        db.addClip(null, "newest clip", 0, R.color.tag_blue);
        broadcasts.sendBroadcast(new Intent("fw_service").putExtra("fw_notify_msg", true));
        // The refreshed notification is only read after idle() has run.
        idle();
        assertEquals("newest clip", shadowOf(service).getLastForegroundNotification().extras.getString("android.text"));
    }
}
