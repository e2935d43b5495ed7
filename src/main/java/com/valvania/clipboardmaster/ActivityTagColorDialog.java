/*
 * Lets the user pick the current tag color, kept in the default shared preferences under
 * pref_current_tag as a color resource id, or -1 for none. onCreate shows a check mark on the
 * stored choice, and each of the six views stores its own choice, refreshes every widget through
 * AppWidget.updateAllWidgets and closes the dialog. A stored value matching none of the five color
 * ids is shown as none.
 */
package com.valvania.clipboardmaster;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

public class ActivityTagColorDialog extends Activity {

    private int selectedTag;
    private SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.dialog_tag_select);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Falls back to -1, meaning no tag, when the preference has never been written.
        selectedTag = prefs.getInt(getString(R.string.pref_current_tag), -1);

        final TextView tagBlue;
        final TextView tagYellow;
        final TextView tagPurple;
        final TextView tagRed;
        final TextView tagGreen;
        final TextView tagNone;

        tagBlue = (TextView) findViewById(R.id.activity_editor_tag_blue);
        tagYellow = (TextView) findViewById(R.id.activity_editor_tag_yellow);
        tagPurple = (TextView) findViewById(R.id.activity_editor_tag_purple);
        tagRed = (TextView) findViewById(R.id.activity_editor_tag_red);
        tagGreen = (TextView) findViewById(R.id.activity_editor_tag_green);
        tagNone = (TextView) findViewById(R.id.activity_editor_tag_none);


        // Only the default branch writes to tagNone. In the five color cases it keeps the text it
        // has from the layout.
        switch (selectedTag) {
            case R.color.tag_blue:
                tagBlue.setText("\u2714");
                tagYellow.setText("");
                tagPurple.setText("");
                tagRed.setText("");
                tagGreen.setText("");
                break;

            case R.color.tag_yellow:
                tagBlue.setText("");
                tagYellow.setText("\u2714");
                tagPurple.setText("");
                tagRed.setText("");
                tagGreen.setText("");
                break;

            case R.color.tag_purple:
                tagBlue.setText("");
                tagYellow.setText("");
                tagPurple.setText("\u2714");
                tagRed.setText("");
                tagGreen.setText("");
                break;

            case R.color.tag_red:
                tagBlue.setText("");
                tagYellow.setText("");
                tagPurple.setText("");
                tagRed.setText("\u2714");
                tagGreen.setText("");
                break;

            case R.color.tag_green:
                tagBlue.setText("");
                tagYellow.setText("");
                tagPurple.setText("");
                tagRed.setText("");
                tagGreen.setText("\u2714");
                break;

            // Reached by -1 and by any other stored id, such as one that is no longer among the
            // five colors.
            default:
                tagBlue.setText("");
                tagYellow.setText("");
                tagPurple.setText("");
                tagRed.setText("");
                tagGreen.setText("");
                tagNone.setText("\u2714");
                break;
        }

        tagBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTag = R.color.tag_blue;
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so reads made right after it, such as during the widget refresh, see
                // the new tag.
                prefs.edit().putInt(getString(R.string.pref_current_tag), selectedTag).apply();
                AppWidget.updateAllWidgets(ActivityTagColorDialog.this);
                // Choosing a tag closes the dialog straight away, with no separate confirm step.
                finish();
            }
        });

        tagYellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTag = R.color.tag_yellow;
                prefs.edit().putInt(getString(R.string.pref_current_tag), selectedTag).apply();
                AppWidget.updateAllWidgets(ActivityTagColorDialog.this);
                finish();
            }
        });

        tagPurple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTag = R.color.tag_purple;
                prefs.edit().putInt(getString(R.string.pref_current_tag), selectedTag).apply();
                AppWidget.updateAllWidgets(ActivityTagColorDialog.this);
                finish();
            }
        });

        tagRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTag = R.color.tag_red;
                prefs.edit().putInt(getString(R.string.pref_current_tag), selectedTag).apply();
                AppWidget.updateAllWidgets(ActivityTagColorDialog.this);
                finish();
            }
        });

        tagGreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTag = R.color.tag_green;
                prefs.edit().putInt(getString(R.string.pref_current_tag), selectedTag).apply();
                AppWidget.updateAllWidgets(ActivityTagColorDialog.this);
                finish();
            }
        });

        tagNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 is the same value onCreate falls back to, so "none" and "never chosen" look
                // identical when read.
                selectedTag = -1;
                prefs.edit().putInt(getString(R.string.pref_current_tag), selectedTag).apply();
                AppWidget.updateAllWidgets(ActivityTagColorDialog.this);
                finish();
            }
        });

    }
}
