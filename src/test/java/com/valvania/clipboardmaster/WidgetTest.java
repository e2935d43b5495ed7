/*
 * Checks the home screen widget. placeWidget puts an AppWidget on a shadow host and clicks its
 * header buttons. The card list is taken from AppWidgetService's factory, driven the way a host
 * drives it. The intent a card button adds to the list's click is read through reflection into the
 * card's RemoteViews. Both the tag stored in preferences and the favourite extra narrow the cards,
 * and the tag dialog test checks that its choice reaches them.
 */
package com.valvania.clipboardmaster;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WidgetTest extends AppTest {

    private View placeWidget() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // getViewFor gives the widget's layout with its RemoteViews applied, so clicking a header
        // view fires that view's pending intent.
        return widgets.getViewFor(widgets.createWidget(AppWidget.class, R.layout.app_widget));
    }

    /** The card list as the widget host gets it from AppWidgetService. */
    private RemoteViewsService.RemoteViewsFactory cards(boolean favouritesOnly) {
        // "widget_is_favorite" set to true asks for starred clips only.
        Intent intent = new Intent(app, AppWidgetService.class).putExtra("widget_is_favorite", favouritesOnly);
        RemoteViewsService.RemoteViewsFactory factory =
                Robolectric.buildService(AppWidgetService.class).create().get().onGetViewFactory(intent);
        // Called in the host's order, onCreate and then onDataSetChanged, before getCount or
        // getViewAt is used.
        factory.onCreate();
        factory.onDataSetChanged();
        return factory;
    }

    private List<String> cardTexts(boolean favouritesOnly) {
        RemoteViewsService.RemoteViewsFactory factory = cards(favouritesOnly);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < factory.getCount(); i++)
            texts.add(((TextView) factory.getViewAt(i).apply(app, null).findViewById(R.id.widget_card_text)).getText().toString());
        return texts;
    }

    /** The intent that a card's button adds to the list's ClipsBridge request. */
    private static Intent fillIn(RemoteViews card, int viewId) {
        // mActions, mViewId, mResponse and mFillIntent are private fields of the framework's
        // RemoteViews and its actions. The first action found for viewId is taken, and it must be
        // the click response, or getField fails.
        for (Object action : (List<?>) ReflectionHelpers.getField(card, "mActions"))
            if ((int) ReflectionHelpers.getField(action, "mViewId") == viewId)
                return ReflectionHelpers.getField(ReflectionHelpers.getField(action, "mResponse"), "mFillIntent");
        return null;
    }

    private void setTag(int tag) {
        // The tag is stored as a colour resource id, the same value the clips carry.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_current_tag", tag).commit();
    }

    @Test
    public void aPlacedWidgetListsClipCardsAndItsButtonsCarryTheirCodes() {
        // A starred clip with the red tag, so the card is expected to show the red heart.
        db.addClip(null, "card text", 1, R.color.tag_red);
        View widget = placeWidget();
        widget.findViewById(R.id.widget_title_star).performClick();
        // The header star sends code 7. The other header views start activities directly, with no
        // bridge request.
        assertEquals(7, code(nextBridgeRequest()));
        widget.findViewById(R.id.widget_icon).performClick();
        assertEquals(ActivityMain.class.getName(), nextActivity().getComponent().getClassName());
        widget.findViewById(R.id.widget_title_tag).performClick();
        assertEquals(ActivityTagColorDialog.class.getName(), nextActivity().getComponent().getClassName());
        widget.findViewById(R.id.widget_title_add).performClick();
        assertEquals(ActivityEditor.class.getName(), nextActivity().getComponent().getClassName());

        RemoteViews card = cards(false).getViewAt(0);
        View cardView = card.apply(app, null);
        assertEquals("card text", ((TextView) cardView.findViewById(R.id.widget_card_text)).getText().toString());
        assertEquals(R.drawable.ic_action_heart_red,
                shadowOf(((ImageView) cardView.findViewById(R.id.widget_card_star)).getDrawable()).getCreatedFromResId());
        // The card buttons add edit 3, star 4 and copy 1 to the list's click. Only copy is checked
        // for carrying the clip's text.
        assertEquals(3, code(fillIn(card, R.id.widget_card_click_edit)));
        assertEquals(4, code(fillIn(card, R.id.widget_card_click_star)));
        Intent copy = fillIn(card, R.id.widget_card_click_copy);
        assertEquals(1, code(copy));
        assertEquals("card text", copy.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void cardsFollowTheFavouriteSwitchAndTheTag() {
        db.addClip(null, "red starred", 1, R.color.tag_red);
        db.addClip(null, "red plain", 0, R.color.tag_red);
        db.addClip(null, "blue starred", 1, R.color.tag_blue);
        // The clips are added red starred, red plain, blue starred, so newest first they read
        // blue, red plain, red starred. The favourite switch drops "red plain", and the red tag
        // drops "blue starred".
        assertEquals(Arrays.asList("blue starred", "red plain", "red starred"), cardTexts(false));
        assertEquals(Arrays.asList("blue starred", "red starred"), cardTexts(true));
        setTag(R.color.tag_red);
        assertEquals(Arrays.asList("red plain", "red starred"), cardTexts(false));
        assertEquals(Arrays.asList("red starred"), cardTexts(true));
    }

    @Test
    public void tagDialogStoresTheChoiceAndTheWidgetFollows() {
        db.addClip(null, "purple", 0, R.color.tag_purple);
        db.addClip(null, "green", 0, R.color.tag_green);
        ActivityTagColorDialog dialog = Robolectric.buildActivity(ActivityTagColorDialog.class).setup().get();
        // With no tag stored, the none entry carries the mark.
        assertEquals("\u2714", ((TextView) dialog.findViewById(R.id.activity_editor_tag_none)).getText().toString());
        dialog.findViewById(R.id.activity_editor_tag_purple).performClick();
        // A colour click finishes the dialog and stores the tag, so the cards narrow to the purple
        // clip.
        assertTrue(dialog.isFinishing());
        assertEquals(Arrays.asList("purple"), cardTexts(false));

        dialog = Robolectric.buildActivity(ActivityTagColorDialog.class).setup().get();
        // The new dialog marks the stored choice. Picking none brings back all clips, newest
        // first.
        assertEquals("\u2714", ((TextView) dialog.findViewById(R.id.activity_editor_tag_purple)).getText().toString());
        dialog.findViewById(R.id.activity_editor_tag_none).performClick();
        assertEquals(Arrays.asList("green", "purple"), cardTexts(false));
    }

    @Test
    public void aWidgetWithNoClipsShowsTheEmptyCard() {
        View widget = placeWidget();
        View empty = widget.findViewById(R.id.app_widget_card_empty);
        // The list's empty view must be the empty card, and it shows while there are no clips.
        assertSame(empty, ((ListView) widget.findViewById(R.id.widget_main_view)).getEmptyView());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
