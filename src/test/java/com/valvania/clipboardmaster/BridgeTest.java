/*
 * Drives ClipsBridge directly with each action code and checks the effect. Code 1 copies with a
 * toast, 2 opens a share chooser, 3 opens the editor with text, tag and star, 5 opens
 * ActivityMainDialog and 8 opens a web search. Code 4 flips the stored star, 7 and 6 set and
 * refresh the widget favourite state, and an unknown code does nothing visible.
 */
package com.valvania.clipboardmaster;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BridgeTest extends AppTest {

    private static Intent request(int code, String text) {
        // Every request carries the same green tag and a set star, so the editor check can confirm
        // that both reach ActivityEditor unchanged.
        return new Intent().putExtra("com.valvania.clipboardmaster.actionCode", code)
                .putExtra(Intent.EXTRA_TEXT, text)
                .putExtra(Intent.EXTRA_STREAM, R.color.tag_green)
                .putExtra("com.valvania.clipboardmaster.isStarred", true);
    }

    @Test
    public void copyPutsTheTextOnTheClipboardWithAToast() {
        runBridge(request(1, "copied text"));
        assertEquals("copied text", clipboardText());
        assertEquals("Copied: copied text\n", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareEditDialogAndSearchOpenTheirScreens() {
        runBridge(request(2, "a b"));
        Intent chooser = nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent, so the text is read from the intent inside
        // EXTRA_INTENT.
        assertEquals("a b", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        runBridge(request(3, "a b"));
        Intent editor = nextActivity();
        assertEquals(ActivityEditor.class.getName(), editor.getComponent().getClassName());
        assertEquals("a b", editor.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(R.color.tag_green, editor.getIntExtra(Intent.EXTRA_STREAM, 0));
        assertTrue(editor.getBooleanExtra("com.valvania.clipboardmaster.isStarred", false));

        // Codes 5, 6 and 7 are sent with null text, since these checks look only at the screen,
        // preference or widget they produce.
        runBridge(request(5, null));
        assertEquals(ActivityMainDialog.class.getName(), nextActivity().getComponent().getClassName());

        runBridge(request(8, "a b"));
        Intent search = nextActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        // The space in the text appears percent-encoded as %20 in the query.
        assertEquals("https://www.google.com.tw/search?q=a%20b", search.getDataString());
    }

    @Test
    public void starFavouriteAndRefreshCodesChangeStoreAndWidgets() {
        db.addClip(null, "clip", 0, R.color.tag_blue);
        runBridge(request(4, "clip"));
        assertTrue(db.findClip("clip").isStarred());
        // A second code 4 request on the same text brings the clip back to unstarred.
        runBridge(request(4, "clip"));
        assertFalse(db.findClip("clip").isStarred());

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // A widget has to exist before codes 7 and 6 so there is a drawn star to inspect.
        int widgetId = widgets.createWidget(AppWidget.class, R.layout.app_widget);
        ImageView star = (ImageView) widgets.getViewFor(widgetId).findViewById(R.id.widget_title_star);
        runBridge(request(7, null));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("widget_is_favorite", false));
        assertEquals(R.drawable.ic_action_heart_red, shadowOf(star.getDrawable()).getCreatedFromResId());

        // The preference is cleared by hand before code 6, so the check shows the widget's star
        // following the stored false value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("widget_is_favorite", false).commit();
        runBridge(request(6, null));
        assertEquals(R.drawable.ic_action_heart_empty_white, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anUnknownCodeDoesNothing() {
        // Code 0 matches no action, so no screen, clipboard content or toast may result.
        runBridge(request(0, "nothing"));
        assertNull(nextActivity());
        assertFalse(clipboard().hasPrimaryClip());
        assertNull(ShadowToast.getLatestToast());
    }
}
