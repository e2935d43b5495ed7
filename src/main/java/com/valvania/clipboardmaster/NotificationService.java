/*
 * Background service that watches the system clipboard, stores each newly copied text in
 * ClipDatabase, then tells FWService through a local broadcast to refresh its notification.
 * Callers start it through the static helpers, whose extras can request an immediate clipboard
 * check, pause or resume watching, toggle a starred flag and adjust a count of foreground
 * activities. While the service preference is off it stops itself unless that count is positive.
 * On destruction it stops FWService and broadcasts notificationDestroyAction, which
 * LaunchServiceAtStartup answers by starting the services again when they are enabled.
 */
package com.valvania.clipboardmaster;

import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

public class NotificationService extends Service {

    public static String notificationDestroyAction="com.valvania.clipboardmaster.onNotificationDestroy";
    private SharedPreferences prefs;

    private String logTag = "NotificationService";
    private boolean debug=false;
    /**
     * Mirror of pref_start_service, reloaded on create and on every start request.
     */
    boolean serviceEnabled=true;
    private ClipboardManager clipboardManager;
    protected boolean starred=false;
    /**
     * While true, clipboard changes are ignored; set from the TEMPORARY_STOP extra of each start
     * request.
     */
    protected boolean temporaryStop =false;
    private Handler handler;
    private Context appContext;

    /**
     * Running sum of the foreground message extras; a positive value keeps the service alive even
     * when it is disabled.
     */
    private int activityForegroundCount=0;

    private NotificationManagerCompat notificationHelper;
    private ClipDatabase clipDatabase;

    private void loadServicePreference(){
        serviceEnabled=prefs.getBoolean("pref_start_service",true);
    }

    /**
     * Adds count to the foreground tally and asks for an immediate clipboard check without forcing
     * the notification.
     */
    public static void startForActivity(Context context, int count){
        startWithExtras(context,false,true,count);
    }

    public static void startShowingNotification(Context context,boolean forceShowNotification) {
        startWithExtras(context,forceShowNotification,true,0);
    }

    public static void startWithOptions(Context context,boolean forceShowNotification,boolean checkClipboardNow) {
        startWithExtras(context,forceShowNotification,checkClipboardNow,0);
    }

    /**
     * Every helper ends here; none sets TEMPORARY_STOP, so a start through these helpers also
     * resumes a paused service.
     */
    public static void startWithExtras(Context context,boolean forceShowNotification,boolean checkClipboardNow,int foregroundMessage) {
        context.startService(
                new Intent(context, NotificationService.class)
                        .putExtra("com.valvania.clipboardmaster.EXTRA.FORCE_SHOW_NOTIFICATION", forceShowNotification)
                        .putExtra("com.valvania.clipboardmaster.EXTRA.CHECK_CLIPBOARD_NOW",checkClipboardNow)
                        .putExtra("com.valvania.clipboardmaster.EXTRA.MY_ACTIVITY_ON_FOREGROUND_MESSAGE",foregroundMessage)
        );
    }


    private ClipboardManager.OnPrimaryClipChangedListener clipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            checkClipboard();
        }
    };


    private void checkClipboard() {

        if (debug)
            Log.v(logTag, "performClipboardCheck");

        if (temporaryStop)
            return;

        if (!clipboardManager.hasPrimaryClip())
            return;

        String text;

        // Any runtime exception or error while reading the first clip item drops this change.
        try {

            // String.valueOf turns a missing text into the string "null", which the check below
            // rejects along with blank text.
            text = String.valueOf(clipboardManager.getPrimaryClip().getItemAt(0).getText());
            if (text.trim().isEmpty() || text.equals("null"))
                return;

        } catch (RuntimeException | Error e) {
            return;
        }

        // Copying the same text as the newest stored clip does nothing, so repeated change events
        // and the clip restored at boot add no duplicate.
        if (clipDatabase.getClips().size() > 0) {
            try {
                if (text.equals(clipDatabase.getClips().get(0).getText()))
                    return;
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }


        if (debug)
            Log.v(logTag, "performClipboardCheck stage 2");

        ClipItem clip = clipDatabase.findClip(text);
        // Text seen before is added again with its existing star state and tag color; new text is
        // added unstarred with the blue tag.
        if (clip != null) {
            try {
                clipDatabase.addClip(null, text, clip.isStarred() ? 1 : 0, clip.tagColor);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        } else {
            //not exist once
            try {
                clipDatabase.addClip(null, text, 0, R.color.tag_blue);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        if (debug)
            Log.v(logTag, "performClipboardCheck stage 3");

        // Tells FWService to refresh its notification text from the database.
        Intent intent = new Intent("fw_service");
        intent.putExtra("fw_notify_msg",true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        if (debug)
            Log.v(logTag, "onCreate NotificationService");

        appContext = this;
        handler = new Handler();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        loadServicePreference();
        notificationHelper = NotificationManagerCompat.from(this);
        clipDatabase = ClipDatabase.getInstance(getBaseContext());
        clipboardManager=(ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        // The listener stays registered until onDestroy removes it.
        clipboardManager.addPrimaryClipChangedListener(clipChangedListener);

        super.onCreate();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        notificationHelper.cancelAll();

        ((ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(clipChangedListener);
        if(debug)
            Log.e(logTag, "onDestroy()");
        // Stopping FWService and broadcasting the destroy action lets LaunchServiceAtStartup
        // restart both services if they are still enabled.
        stopService(new Intent(this,FWService.class));
        sendBroadcast(new Intent(notificationDestroyAction));

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        boolean oldTemporaryState= temporaryStop;

        // A sticky restart delivers a null intent; an empty one makes every extra read as its
        // default.
        if(intent==null){
            intent=new Intent();
        }

        activityForegroundCount+=intent.getIntExtra("com.valvania.clipboardmaster.EXTRA.MY_ACTIVITY_ON_FOREGROUND_MESSAGE",0);


        loadServicePreference();

        // The check runs before the enabled test, so a start request can store the current clip
        // even when the service then stops.
        if(intent.getBooleanExtra("com.valvania.clipboardmaster.EXTRA.CHECK_CLIPBOARD_NOW",false)){
            checkClipboard();
        }

        // Stops only when disabled and no activity is counted as in the foreground; the tally
        // resets so a later start begins from zero.
        if (!serviceEnabled && activityForegroundCount<=0) {

            stopSelf();
            activityForegroundCount=0;
            return Service.START_NOT_STICKY;

        }

        temporaryStop =intent.getBooleanExtra("com.valvania.clipboardmaster.EXTRA.TEMPORARY_STOP",false);
        // A change of pause state closes the notification shade and shows a toast on the main
        // thread through the handler from onCreate.
        if(temporaryStop != oldTemporaryState){
            sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

            final String message= temporaryStop ?"Service Paused" : "Service Resume";

            //showing toast
            handler.post(new Runnable() {
                public void run() {
                    Toast.makeText(appContext, message,Toast.LENGTH_SHORT).show();
                }
            });

        }

        if(intent.getBooleanExtra("com.valvania.clipboardmaster.EXTRA.CHANGE_STAR_STATUES", false)){
            starred = !starred;
        }else if(intent.getBooleanExtra("com.valvania.clipboardmaster.EXTRA.FORCE_SHOW_NOTIFICATION", false)){
        }

        return Service.START_STICKY;
    }

}
