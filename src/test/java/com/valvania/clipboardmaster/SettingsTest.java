/*
 * Checks that the settings screen takes effect at once. Values set through its preference objects
 * change the button a running FWService shows, without restarting the service. The send-report
 * entry opens a dialog, and its OK button produces a chooser whose text joins the typed comment
 * and a report.
 */
package com.valvania.clipboardmaster;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.SwitchPreference;
import android.view.WindowManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    private ActivitySettings open() {
        return Robolectric.buildActivity(ActivitySettings.class).setup().get();
    }

    @Test
    public void aChangeReachesTheFloatingButtonAtOnce() {
        // The service is created first so there is a shown button for the changes to reach.
        Robolectric.buildService(FWService.class).create();
        assertEquals(1, shown().size());
        ActivitySettings settings = open();

        ((ListPreference) settings.findPreference("pref_floating_button_size")).setValue("0");
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) shown().get(0).getLayoutParams();
        assertEquals(ClipboardUtils.dpToPx(app, 1f) + 64, params.width);

        SwitchPreference button = (SwitchPreference) settings.findPreference("pref_floating_button_switch");
        // Unchecking the switch must remove the button from the screen.
        button.setChecked(false);
        assertTrue(shown().isEmpty());

        // Earlier starts are cleared so the two nextService() calls read only what checking the
        // switch started. The first is skipped, and the second must be FWService.
        shadowOf(app).clearStartedServices();
        button.setChecked(true);
        assertEquals(1, shown().size());
        nextService();
        assertEquals(FWService.class.getName(), nextService().getComponent().getClassName());
    }

    @Test
    public void sendReportOpensAChooserWithTheCommentAndTheReport() {
        ActivitySettings settings = open();
        // Position 4 of the settings list is expected to open the report dialog that holds the
        // editComment field.
        settings.getListView().performItemClick(null, 4, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editComment)).setText("my comment");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The chooser is only looked for after idle() has run.
        idle();

        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // The text is passed as the assertion message so a failure prints it. It must be the
        // comment, four line breaks, and then the report, which opens with "[===".
        assertTrue(text, text.startsWith("my comment\n\n\n\n[==="));
        assertTrue(text, text.contains("App Version:1.0/1"));
    }
}
