/*
 * Runs clip actions requested by the widget, the floating button and other pending intents on a
 * background worker, one intent at a time. Each intent names its action with the actionCode extra,
 * carries the clip text in EXTRA_TEXT and a tag color resource in EXTRA_STREAM. onHandleIntent
 * dispatches on that code to copy, share, edit, save, search, open the main dialog, refresh
 * widgets or toggle the widget's favorite flag. Clipboard writes and toasts are posted to a
 * handler made on the main thread, and currentIntent lets the editor launch pass on the caller's
 * starred flag.
 */
package com.valvania.clipboardmaster;

import android.app.IntentService;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ClipsBridge extends IntentService {

    public ClipsBridge() {
        super("ClipsBridge");
    }

    /**
     * Created in onCreate, which runs on the main thread, so work posted through it leaves the
     * worker thread.
     */
    public Handler handler;
    /**
     * Kept so that a newer copy toast cancels the one still on screen.
     */
    private Toast toast;
    /**
     * Set at the start of each onHandleIntent before dispatch; openEditor reads it, so it must not
     * run before that assignment.
     */
    private Intent currentIntent;

    private void showMainDialog(){
        // A service has no task of its own, so FLAG_ACTIVITY_NEW_TASK is required; CLEAR_TASK
        // replaces any earlier dialog task.
        startActivity(new Intent(this,ActivityMainDialog.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
    }

    private void searchGoogle(String item){
        Intent googleIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com.tw/search?q=" + Uri.encode(item)));
        googleIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(googleIntent);
    }

    private void openEditor(String text, int tagColor){
        startActivity(new Intent(this, ActivityEditor.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("com.valvania.clipboardmaster.isStarred",currentIntent.getBooleanExtra("com.valvania.clipboardmaster.isStarred",false))
                .putExtra(Intent.EXTRA_STREAM,tagColor)
                .putExtra(Intent.EXTRA_TEXT,text));
    }

    private void toggleFavorite(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean oldIsFavorite = prefs.getBoolean("widget_is_favorite", false);
        prefs.edit().putBoolean("widget_is_favorite",!oldIsFavorite).apply();
        AppWidget.updateAllWidgets(this);
    }

    private void shareText(String text) {
        Intent sharingIntent = new Intent();

        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
        sharingIntent.setType("text/plain");

        Intent chooser = Intent.createChooser(sharingIntent,getString(R.string.share_clipboard_to));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(chooser);
    }

    /**
     * Posted so the clipboard write and toast run on the main thread rather than on the
     * short-lived worker thread.
     */
    private void copyToClipboard(final String text){
        handler.post(new Runnable() {
            public void run() {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip= ClipData.newPlainText(text,text);
                    clipboard.setPrimaryClip(clip);
                } else {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(text);
                }
                String forToast=text;
                // Long clips are cut for the toast: a 60-character text shows its first 50
                // characters followed by "...".
                if(forToast.length()>50){
                    forToast=forToast.substring(0,50) + "...";
                }
                if(toast!=null){
                    toast.cancel();
                }
                toast= Toast.makeText(ClipsBridge.this, getString(R.string.toast_copied,forToast+"\n"), Toast.LENGTH_SHORT);
                toast.show();
            }});
    }

    private void saveClip(String text){
        ClipDatabase.getInstance(this).saveClip(text);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Closes system dialogs such as the notification shade so the screen opened next is not
        // hidden behind it.
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        currentIntent = intent;

        if (intent != null) {

            String text = intent.getStringExtra(Intent.EXTRA_TEXT);

            // EXTRA_STREAM is reused to carry an int color resource; blue is used when the caller
            // sets none.
            int tagColor = intent.getIntExtra(Intent.EXTRA_STREAM, R.color.tag_blue);

            // A missing code reads as 0, which matches no case, so the intent is ignored.
            switch (intent.getIntExtra("com.valvania.clipboardmaster.actionCode", 0)) {
                case 1:
                    copyToClipboard(text);
                    break;
                case 2:
                    shareText(text);
                    break;
                case 3:
                    openEditor(text, tagColor);
                    break;
                case 4:
                    saveClip(text);
                    break;
                case 5:
                    showMainDialog();
                    break;
                case 6:
                    AppWidget.updateAllWidgets(this);
                    break;
                case 7:
                    toggleFavorite();
                    break;
                case 8:
                    searchGoogle(text);
                    break;
            }
        }


    }

}
