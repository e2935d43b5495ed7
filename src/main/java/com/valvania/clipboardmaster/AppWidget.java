/*
 * Builds the home-screen widget: a header with open-app, favorite-star, tag and add buttons above
 * a clip list filled by AppWidgetService. The system's update callback and updateAllWidgets both
 * redraw instances through updateWidget. ClipsBridge calls updateAllWidgets after toggling the
 * favorite flag or when asked to refresh. The shared preference widget_is_favorite is the only
 * state read here; it picks the star icon and is passed to the list service and to the tag and
 * editor screens.
 */
package com.valvania.clipboardmaster;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import java.util.Date;

/**
 * Implementation of App Widget functionality.
 */
public class AppWidget extends AppWidgetProvider {

    /**
     * Redraws every placed instance of this widget outside the system's update broadcast; with
     * none placed the id array is empty and nothing happens.
     */
    public static void updateAllWidgets(Context context){

        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);

        int ids[] = widgetManager.getAppWidgetIds(new ComponentName(context,AppWidget.class));

        for (int appWidgetId : ids) {
            updateWidget(context, widgetManager, appWidgetId);
        }
    }


    private static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    int appWidgetId) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Read fresh on each redraw, so a toggle followed by updateAllWidgets shows the new state
        // at once.
        boolean isStar = prefs.getBoolean("widget_is_favorite", false);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);

        views.setImageViewResource(R.id.widget_title_star, isStar ? R.drawable.ic_action_heart_red : R.drawable.ic_action_heart_empty_white);

        PendingIntent openAppIntent = PendingIntent.getActivity(context,0,new Intent(context,ActivityMain.class),PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_title_text, openAppIntent);
        views.setOnClickPendingIntent(R.id.widget_icon, openAppIntent);
        // Request code 1 here and 8 for the list template both target ClipsBridge; PendingIntent
        // identity ignores extras, so distinct codes keep FLAG_UPDATE_CURRENT from overwriting one
        // with the other's extras. Action code 7 makes ClipsBridge toggle the favorite flag.
        views.setOnClickPendingIntent(R.id.widget_title_star,PendingIntent.getService(context,1,new Intent(context,ClipsBridge.class).putExtra("com.valvania.clipboardmaster.actionCode",7),PendingIntent.FLAG_UPDATE_CURRENT));
        views.setOnClickPendingIntent(R.id.widget_title_tag,PendingIntent.getActivity(context,4,new Intent(context, ActivityTagColorDialog.class).putExtra("com.valvania.clipboardmaster.isStarred",isStar).putExtra(Intent.EXTRA_TEXT,""),PendingIntent.FLAG_UPDATE_CURRENT));
        views.setOnClickPendingIntent(R.id.widget_title_add,PendingIntent.getActivity(context,2,new Intent(context, ActivityEditor.class).putExtra("com.valvania.clipboardmaster.isStarred",isStar).putExtra(Intent.EXTRA_TEXT,""),PendingIntent.FLAG_UPDATE_CURRENT));

        Intent serviceIntent = new Intent(context,AppWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,appWidgetId).putExtra("widget_is_favorite",isStar).putExtra("TIME",new Date().getTime());
        // Intent equality ignores extras, so the intent's own URI form is copied into its data;
        // with the TIME extra each redraw's intent is unique, so the list service builds a fresh
        // factory for the current widget id and favorite state instead of reusing a cached one.
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.widget_main_view, serviceIntent);
        views.setEmptyView(R.id.widget_main_view,R.id.app_widget_card_empty);
        // Clicks on list items merge their fill-in extras onto this template, so every item click
        // is delivered to ClipsBridge.
        views.setPendingIntentTemplate(R.id.widget_main_view,PendingIntent.getService(context,8,new Intent(context,ClipsBridge.class),PendingIntent.FLAG_UPDATE_CURRENT));


        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {

    }

    @Override
    public void onDisabled(Context context) {

    }


}
