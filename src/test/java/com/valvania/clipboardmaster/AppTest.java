/*
 * Base for the Robolectric tests. Before each test it clears the process-wide ClipDatabase and
 * LocalBroadcastManager singletons, so nothing carries over from a previous test's application. It
 * then opens the store and closes it after the test. The helpers drain the main looper, run
 * ClipsBridge requests on the test thread, read started services and activities in order, pick
 * toolbar menu items, and read or write the clipboard. Reading a started service or activity
 * removes it from its queue, so each call returns the next one.
 */
package com.valvania.clipboardmaster;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the app, its clip store opened anew for each test, and the clipboard.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;
    protected ClipDatabase db;

    @Before
    public void openApp() {
        app = RuntimeEnvironment.getApplication();
        // The store and the local broadcasts are one per process; each test has a new app.
        ReflectionHelpers.setStaticField(ClipDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        db = ClipDatabase.getInstance(app);
    }

    @After
    public void closeStore() {
        db.close();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Handles a request as the ClipsBridge service does. */
    protected void runBridge(Intent intent) {
        // onHandleIntent is called directly on the created service, so the request runs on the
        // test thread; idle then runs whatever it posted to the main looper.
        Robolectric.buildService(ClipsBridge.class, intent).create().get().onHandleIntent(intent);
        idle();
    }

    /** The views drawn over other apps, once the main thread has run for a second. */
    protected List<View> shown() {
        // Moving the clock on by one second lets delayed posts run first, so views added after a
        // short delay are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> overApps = new ArrayList<View>();
        for (View view : windows.getViews())
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_PHONE)
                overApps.add(view);
        return overApps;
    }

    protected Intent nextService() {
        return shadowOf(app).getNextStartedService();
    }

    /** The next request sent to ClipsBridge, passing over the other services started. */
    protected Intent nextBridgeRequest() {
        // Intents that are passed over are removed from the queue as well, so a skipped service
        // start cannot be read later.
        for (Intent intent; (intent = nextService()) != null; )
            if (intent.getComponent().getClassName().equals(ClipsBridge.class.getName()))
                return intent;
        return null;
    }

    /** Picks an item of the screen's toolbar menu. */
    protected static void pick(Activity activity, int itemId) {
        ((Toolbar) activity.findViewById(R.id.my_toolbar)).getMenu().performIdentifierAction(itemId, 0);
    }

    protected Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected static int code(Intent intent) {
        return intent.getIntExtra("com.valvania.clipboardmaster.actionCode", 0);
    }

    protected ClipboardManager clipboard() {
        return (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    protected void copy(String text) {
        clipboard().setPrimaryClip(ClipData.newPlainText(text, text));
    }

    protected String clipboardText() {
        // String.valueOf turns a null text into "null" instead of throwing; a clipboard with no
        // primary clip still fails here, so callers must expect something to be on it.
        return String.valueOf(clipboard().getPrimaryClip().getItemAt(0).getText());
    }

    /** The stored texts, newest first. */
    protected List<String> texts() {
        List<String> texts = new ArrayList<String>();
        // getClips is ordered by id, newest first, so index 0 is the newest clip.
        for (ClipItem clip : db.getClips())
            texts.add(clip.getText());
        return texts;
    }
}
