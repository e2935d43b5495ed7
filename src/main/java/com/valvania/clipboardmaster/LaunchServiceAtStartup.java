/*
 * Restarts the clipboard services after boot or when NotificationService reports its own
 * destruction, provided the main service switch is on. It also puts the newest stored clip back on
 * the system clipboard and starts the floating button service when that switch is on; both
 * switches default to true.
 */
package com.valvania.clipboardmaster;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;

public class LaunchServiceAtStartup extends BroadcastReceiver {

    public LaunchServiceAtStartup() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if( Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) || NotificationService.notificationDestroyAction.equals(intent.getAction()) ){
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if(prefs.getBoolean("pref_start_service",true)) {

                // Passing false leaves the notification unforced, while this helper still asks for
                // an immediate clipboard check.
                NotificationService.startShowingNotification(context,false);
                List<ClipItem> clips = ClipDatabase.getInstance(context).getClips();
                if(clips.size()>0) {
                    String lastClip = clips.get(0).getText();
                    ClipboardManager clipboard=(ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(lastClip);
                }

                if(prefs.getBoolean("pref_floating_button_switch",true)){
                    context.startService(new Intent(context,FWService.class));
                }

            }
        }
    }
}
