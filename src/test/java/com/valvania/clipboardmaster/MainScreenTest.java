/*
 * Checks the clip list screen, ActivityMain, and its floating variant, ActivityMainDialog. Each
 * test puts clips straight into db before building the activity. It then reads the list through
 * its adapter and clicks rows, menu items and buttons. Requests sent to the bridge are checked by
 * their code and text, and started activities and services by component class name. Only some
 * requests are passed to runBridge, which turns them into their effect: an editor, the clipboard.
 */
package com.valvania.clipboardmaster;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {

    /**
     * idle() runs first so the list shows loading the activity has queued. Callers fetch the list
     * again after every change rather than keeping it.
     */
    private static ListView list(ActivityMain activity) {
        idle();
        return (ListView) activity.findViewById(R.id.clip_list);
    }

    /**
     * Reads the adapter's ClipItem, not the row view, so the result does not depend on the row
     * layout.
     */
    private static String text(ListView list, int position) {
        return ((ClipItem) list.getAdapter().getItem(position)).getText();
    }

    @Test
    public void launcherListsTheClipsNewestFirstAndATapOpensTheEditor() {
        db.addClip(null, "older", 0, R.color.tag_blue);
        // "newer" is added last and must come out at position 0, because the list puts the newest
        // clip first.
        db.addClip(null, "newer", 0, R.color.tag_yellow);
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Setup must start NotificationService and then FWService, in that order.
        assertEquals(NotificationService.class.getName(), nextService().getComponent().getClassName());
        assertEquals(FWService.class.getName(), nextService().getComponent().getClassName());

        ListView list = list(activity);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("newer", text(list, 0));
        list.getChildAt(0).performClick();
        // A tap on a row sends code 3. Running it opens the editor with the text in EXTRA_TEXT and
        // the tag colour in EXTRA_STREAM.
        Intent request = nextBridgeRequest();
        assertEquals(3, code(request));
        runBridge(request);
        Intent editor = nextActivity();
        assertEquals("newer", editor.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(R.color.tag_yellow, editor.getIntExtra(Intent.EXTRA_STREAM, 0));

        // The search button of the second row ("older") sends code 8 with that row's text. It is
        // checked without running the bridge.
        list.getChildAt(1).findViewById(R.id.clip_search).performClick();
        request = nextBridgeRequest();
        assertEquals(8, code(request));
        assertEquals("older", request.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void newClipsShowWhenTheScreenComesBackAndAddAndSettingsOpenTheirScreens() {
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain activity = controller.get();
        db.addClip(null, "copied meanwhile", 0, R.color.tag_blue);
        // A clip added while the screen is up must appear once the screen has paused and resumed,
        // with no other call.
        controller.pause().resume();
        assertEquals("copied meanwhile", text(list(activity), 0));

        activity.findViewById(R.id.main_fab).performClick();
        assertEquals(ActivityEditor.class.getName(), nextActivity().getComponent().getClassName());
        // pick acts on an item of the activity's options menu by its id.
        pick(activity, R.id.action_settings);
        assertEquals(ActivitySettings.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void starFilterShowsTheStarredClipsOnlyAndAllAgain() {
        // The third argument 1 stars the clip, and 0 leaves it plain.
        db.addClip(null, "starred", 1, R.color.tag_blue);
        db.addClip(null, "plain", 0, R.color.tag_blue);
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        pick(activity, R.id.action_star);
        ListView list = list(activity);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("starred", text(list, 0));
        // While the filter is on, the star item shows the red heart drawable.
        assertEquals(R.drawable.ic_action_heart_red, shadowOf(activity.starItem.getIcon()).getCreatedFromResId());
        pick(activity, R.id.action_star);
        assertEquals(2, list(activity).getAdapter().getCount());
    }

    @Test
    public void longPressOffersCopyShareEditStarAndSearch() {
        db.addClip(null, "held", 0, R.color.tag_blue);
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        View row = list(activity).getChildAt(0);
        // The long-press dialog has five items in this order, and item i sends codes[i]: copy 1,
        // share 2, edit 3, star 4, search 8. For example, item 2 (edit) sends 3.
        int[] codes = {1, 2, 3, 4, 8};
        for (int i = 0; i < codes.length; i++) {
            // The long press is repeated in every pass, so each item is clicked on a new dialog.
            row.performLongClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(5, dialog.getListView().getAdapter().getCount());
            shadowOf(dialog).clickOnItem(i);
            Intent request = nextBridgeRequest();
            assertEquals(codes[i], code(request));
            assertEquals("held", request.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void floatingDialogCopiesAClipAndGoesBack() {
        db.addClip(null, "to copy", 0, R.color.tag_blue);
        ActivityMainDialog dialog = Robolectric.buildActivity(ActivityMainDialog.class).setup().get();
        // The floating variant hides the add button and the web storage menu item.
        assertEquals(View.GONE, dialog.findViewById(R.id.main_fab).getVisibility());
        assertFalse(dialog.toolbar.getMenu().findItem(R.id.action_web_storage).isVisible());

        list(dialog).getChildAt(0).performClick();
        // A tap on a row sends the task to the back and sends code 1. Running that request puts
        // the clip's text on the clipboard.
        assertTrue(shadowOf(dialog).isTaskMovedToBack());
        Intent request = nextBridgeRequest();
        assertEquals(1, code(request));
        runBridge(request);
        assertEquals("to copy", clipboardText());

        // Every ImageButton child of the toolbar is clicked, and between them they must open
        // ActivityMain.
        for (int i = 0; i < dialog.toolbar.getChildCount(); i++)
            if (dialog.toolbar.getChildAt(i) instanceof ImageButton)
                dialog.toolbar.getChildAt(i).performClick();
        assertEquals(ActivityMain.class.getName(), nextActivity().getComponent().getClassName());

        // The dialog starts no background work of its own.
        shadowOf(app).clearStartedServices();
        // Only create() is run here. Services started earlier in the test were cleared, so
        // nextService() can only see one started by this new dialog.
        Robolectric.buildActivity(ActivityMainDialog.class).create();
        assertNull(nextService());
    }

}
