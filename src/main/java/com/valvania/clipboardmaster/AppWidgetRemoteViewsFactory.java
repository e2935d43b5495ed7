/*
 * Builds the list rows of a home-screen app widget from clipboard entries held in ClipDatabase,
 * one card per entry with its date, time, shortened text, tag colour and star state. The
 * constructor captures the widget id, a favourites-only flag from the launching intent and the
 * current tag filter from shared preferences. The framework then calls onCreate to open the
 * database, onDataSetChanged to load the items and getCount/getViewAt to draw them, and onDestroy
 * to drop the database. Each card carries fill-in intents for copy, edit and star clicks that are
 * merged into the widget's click template.
 */
package com.valvania.clipboardmaster;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.List;

class AppWidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory
{
    private String logTag = "AppWidgetRemoteViewsFactory";
    private boolean debug = false;
    private Context context;
    private ClipDatabase database;
    private List<ClipItem> items;
    private int appWidgetId;
    /**
     * Tag filter read only in the constructor, so later reloads keep the value captured when the
     * factory was built; -1 when the preference is unset.
     */
    private int currentTag;
    /**
     * Chooses starred-only loading in onDataSetChanged; comes from the "widget_is_favorite" intent
     * extra, default false.
     */
    private boolean favoritesOnly;

    public AppWidgetRemoteViewsFactory(final Context context, final Intent intent)
    {
        this.context = context;

        appWidgetId = intent.getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
        );
        favoritesOnly = intent.getBooleanExtra("widget_is_favorite", false);
        currentTag = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(context.getString(R.string.pref_current_tag), -1);
        if (debug) {
            Log.e(logTag, "AppWidgetRemoteViewsFactory():" + currentTag);
        }
    }

    @Override
    public int getCount()
    {
        // items stays null until onDataSetChanged first runs, so the widget shows zero rows rather
        // than failing.
        if (items != null)
            return items.size();

        return 0;
    }

    @Override
    public long getItemId(final int position)
    {
        // The position is the id; with hasStableIds false the host does not rely on ids surviving
        // a reload.
        return position;
    }

    @Override
    public RemoteViews getLoadingView()
    {
        // Null lets the host show its default loading view.
        return null;
    }

    @Override
    public RemoteViews getViewAt(int position)
    {
        if (debug) {
            Log.e(logTag, "getViewAt()");
        }

        // Assumes onDataSetChanged has filled items; position comes from the host and is below
        // getCount.
        final ClipItem item = items.get(position);
        final RemoteViews v = new RemoteViews(context.getPackageName(), R.layout.app_widget_card);
        v.setTextViewText(R.id.widget_card_date, ClipboardUtils.formatDate(context, item.getDate()));
        v.setTextViewText(R.id.widget_card_time, ClipboardUtils.formatTime(context, item.getDate()));
        v.setTextViewText(R.id.widget_card_text, ClipboardUtils.truncate(item.getText()));

        // tagColor is used as a drawable or colour resource id, and 0 means no tag, so those cards
        // fall back to blue.
        if (item.tagColor != 0) {
            v.setInt(R.id.widget_card_tag_area, "setBackgroundResource", item.tagColor);
        } else {
            v.setInt(R.id.widget_card_tag_area, "setBackgroundResource", R.color.tag_blue);
        }

        v.setImageViewResource(R.id.widget_card_star, item.isStarred() ?
                R.drawable.ic_action_heart_red :
                R.drawable.ic_action_heart_empty
        );

        // action code 3: edit the clip
        final Intent editIntent = new Intent();
        Bundle editBundle = new Bundle();
        editBundle.putInt("com.valvania.clipboardmaster.actionCode", 3);
        editBundle.putBoolean("com.valvania.clipboardmaster.isStarred", item.isStarred());
        editBundle.putString(Intent.EXTRA_TEXT, item.getText());
        editBundle.putInt(Intent.EXTRA_STREAM, item.tagColor);
        editIntent.putExtras(editBundle);
        // Fill-in extras are merged into the pending intent template, and the receiver tells the
        // click apart by actionCode (3 edit, 4 star, 1 copy); the star intent carries no
        // EXTRA_STREAM tag value.
        v.setOnClickFillInIntent(R.id.widget_card_click_edit, editIntent);

        // action code 4: toggle the star
        final Intent starIntent = new Intent();
        Bundle starBundle = new Bundle();
        starBundle.putInt("com.valvania.clipboardmaster.actionCode", 4);
        starBundle.putBoolean("com.valvania.clipboardmaster.isStarred", item.isStarred());
        starBundle.putString(Intent.EXTRA_TEXT, item.getText());
        starIntent.putExtras(starBundle);
        v.setOnClickFillInIntent(R.id.widget_card_click_star, starIntent);

        // action code 1: copy the clip
        final Intent copyIntent = new Intent();
        Bundle copyBundle = new Bundle();
        copyBundle.putInt("com.valvania.clipboardmaster.actionCode", 1);
        copyBundle.putBoolean("com.valvania.clipboardmaster.isStarred", item.isStarred());
        copyBundle.putString(Intent.EXTRA_TEXT, item.getText());
        copyBundle.putInt(Intent.EXTRA_STREAM, item.tagColor);
        copyIntent.putExtras(copyBundle);
        v.setOnClickFillInIntent(R.id.widget_card_click_copy, copyIntent);

        return v;
    }

    @Override
    public int getViewTypeCount()
    {
        return 1;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public void onCreate()
    {
        database = ClipDatabase.getInstance(context);
    }

    @Override
    public void onDataSetChanged()
    {
        // Cleared first so that, if a query throws, getCount reports no rows instead of stale
        // ones.
        items = null;

        if (favoritesOnly) {
            // The empty string is passed as the first query argument alongside the captured tag
            // filter.
            items = database.getStarredItems("", currentTag);
        } else {
            items = database.getItems("", currentTag);
        }
    }

    @Override
    public void onDestroy()
    {
        // The factory does not use the database after this, since the host stops calling it once
        // destroyed.
        database = null;
    }

}
