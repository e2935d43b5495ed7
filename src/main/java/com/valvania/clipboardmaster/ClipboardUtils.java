/*
 * Helpers shared by the screens: pixel conversion, locale-formatted date and time text, truncation
 * for titles, and init. init starts the notification-based capture service and, when both switches
 * are on, the floating button service.
 */
package com.valvania.clipboardmaster;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import java.util.Date;

public class ClipboardUtils {

    public static int dpToPx(Context context, float dp) {
        // Example: 48 dp at density 2.0 gives 96 px; at density 1.5, 15 dp is 22.5 and rounds to
        // 23.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static String formatDate(Context context, Date date) {
        return DateFormat.getDateFormat(context).format(date);
    }

    public static String formatTime(Context context, Date date) {
        return DateFormat.getTimeFormat(context).format(date);
    }

    public static String truncate(String text) {
        return truncate(text, 50);
    }

    /**
     * Cuts text to max characters, adding "..." when it was longer.
     */
    public static String truncate(String text, int max) {
        if (text.length() > max)
            return text.substring(0, max) + "...";
        return text;
    }

    /**
     * Starts the background work as the settings say. The capture service always starts; it stops
     * itself when switched off and no app screen is in front.
     */
    public static void init(Context context) {
        NotificationService.startShowingNotification(context, false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both preferences default to true, so the button service also starts when neither has
        // been set.
        if (prefs.getBoolean("pref_start_service", true) && prefs.getBoolean("pref_floating_button_switch", true))
            context.startService(new Intent(context, FWService.class));
    }
}
