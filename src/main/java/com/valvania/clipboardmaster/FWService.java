/*
 * Foreground service that keeps an ongoing notification showing the newest stored clip and draws a
 * floating button over other apps. The button is inflated once in onCreate, then attached and
 * detached by addFloatingView and removeFloatingView, which restore its saved position, size and
 * transparency from preferences. Tapping it asks ClipsBridge to open the main dialog, dragging
 * moves it and saves the new spot, and a long press hides it until it is shown again. Other
 * components steer it with local broadcasts of action fw_service to hide, show or refresh the
 * notification text.
 */
package com.valvania.clipboardmaster;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

public class FWService extends Service {
    private View floatingView;
    private WindowManager windowManager;
    private BroadcastReceiver receiver;
    /**
     * Milliseconds used both as the delay before the pop-in scale animation and as the animation's
     * length.
     */
    private final int animationDuration =  200;
    private SharedPreferences prefs;
    /**
     * Chosen once in onCreate from the preferences and returned by every onStartCommand.
     */
    private int startMode;
    private Handler handler;
    private NotificationCompat.Builder notificationBuilder;
    private int notificationId = 3939889;
    private boolean dragged = false;
    /**
     * Cleared once a drag passes the touch slop, so a long press does not fire during a move; each
     * new press sets it again.
     */
    private boolean longPressAllowed = true;
    /**
     * Shared by addFloatingView and the touch listener, which moves the window by editing x and y
     * and pushing them back with updateViewLayout.
     */
    private WindowManager.LayoutParams layoutParams;

    /**
     * Both the floating button switch and the main service switch must be on; each defaults to
     * true when never set.
     */
    private boolean isFloatingButtonEnabled(){
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_floating_button_switch", true) &&
                PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_start_service", true);
    }

    /**
     * Removing a view that is not attached throws IllegalArgumentException, which is swallowed, so
     * hiding twice has no effect.
     */
    private void removeFloatingView(){
        try {
            windowManager.removeView(floatingView);
        } catch (IllegalArgumentException e) {
            //already removed
        }
    }

    private void addFloatingView(){
        // TYPE_PHONE places the window over other apps, and FLAG_NOT_FOCUSABLE leaves key input
        // with the app beneath.
        layoutParams= new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        // Without a saved position, x defaults to minus the screen width in dp; on a
        // 1080-pixel-wide screen at density 3 that is -360.
        layoutParams.x = prefs.getInt("fw_x_position",0 - getScreenWidthDp(this));
        layoutParams.y = prefs.getInt("fw_y_position",0);

        String alpha= prefs.getString(getString(R.string.pref_floating_button_transparency_key),"1");
        String size= prefs.getString(getString(R.string.pref_floating_button_size_key),"1");
        // Size and transparency are stored as string indexes; a value outside the listed ones
        // leaves WRAP_CONTENT or the default alpha in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            if(size.equalsIgnoreCase("0")){
                // One dp in pixels plus a fixed pixel count: at density 3 the small button is 3 +
                // 64 = 67 pixels square.
                layoutParams.width = ClipboardUtils.dpToPx(this,1f)+64;
                layoutParams.height = ClipboardUtils.dpToPx(this,1f)+64;
                floatingView.findViewById(R.id.main_fab).setPadding(15, 15, 15, 15);
            } else if(size.equalsIgnoreCase("1")){
                layoutParams.width = ClipboardUtils.dpToPx(this,1f)+96;
                layoutParams.height = ClipboardUtils.dpToPx(this,1f)+96;
            }else if(size.equalsIgnoreCase("2")){
                layoutParams.width = ClipboardUtils.dpToPx(this,1f)+128;
                layoutParams.height = ClipboardUtils.dpToPx(this,1f)+128;
            }
            // Indexes 0 to 3 map to alpha 0.25, 0.5, 0.75 and 1; the preference default "1" gives
            // a half-transparent button.
            if(alpha.equalsIgnoreCase("0")){
                layoutParams.alpha = 0.25f;
            }else if(alpha.equalsIgnoreCase("1")){
                layoutParams.alpha = 0.5f;
            }else if(alpha.equalsIgnoreCase("2")){
                layoutParams.alpha = 0.75f;
            }else if(alpha.equalsIgnoreCase("3")){
                layoutParams.alpha = 1f;
            }
        }else{
            // Before Lollipop the sizes are plain pixel counts with no density scaling.
            if(size.equalsIgnoreCase("0")){
                layoutParams.width = 48;
                layoutParams.height = 48;
                floatingView.findViewById(R.id.main_fab).setPadding(12, 12, 12, 12);
            } else if(size.equalsIgnoreCase("1")){
                layoutParams.width = 64;
                layoutParams.height = 64;
                floatingView.findViewById(R.id.main_fab).setPadding(14, 14, 14, 14);
            }else if(size.equalsIgnoreCase("2")){
                layoutParams.width = 80;
                layoutParams.height = 80;
            }
            if(alpha.equalsIgnoreCase("0")){
                layoutParams.alpha = 0.25f;
            }else if(alpha.equalsIgnoreCase("1")){
                layoutParams.alpha = 0.5f;
            }else if(alpha.equalsIgnoreCase("2")){
                layoutParams.alpha = 0.75f;
            }else if(alpha.equalsIgnoreCase("3")){
                layoutParams.alpha = 1f;
            }
        }

        // If the view is already attached (IllegalStateException) or the window is refused with a
        // SecurityException, the button is simply not shown.
        try{
            windowManager.addView(floatingView, layoutParams);
            // The view starts at scale 0 from onCreate, so after one animation period it grows to
            // full size over another.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    floatingView.animate().scaleX(1f).scaleY(1f).setDuration(animationDuration);
                }
            }, animationDuration);
        }catch (IllegalStateException | SecurityException e){
            //cannot addView
        }
    }

    /**
     * Sets the notification text to the newest stored clip; calling startForeground again with the
     * same id replaces the notification on screen.
     */
    private void updateNotification(){
        ClipDatabase clipDB= ClipDatabase.getInstance(this);
        // The size check and get(0) are separate calls, so the list may shrink between them; the
        // catch keeps the old text in that case.
        if(clipDB.getClips().size()>0) {
            try {
                notificationBuilder.setContentText(clipDB.getClips().get(0).getText());
            } catch (IndexOutOfBoundsException e){
                //list changed meanwhile
            }
        }else{
            notificationBuilder.setContentText(getString(R.string.notification_content_text));
        }
        startForeground(notificationId, notificationBuilder.build());
    }

    /**
     * Converts the display width to dp and rounds it: 1080 pixels at density 3 gives 360.
     */
    public int getScreenWidthDp(Context context){
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return Math.round(metrics.widthPixels/metrics.density);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prefs= PreferenceManager.getDefaultSharedPreferences(this);
        // stopSelf only asks the system to stop; the rest of onCreate still runs, and onDestroy
        // later removes the window and receiver.
        if(isFloatingButtonEnabled()) {
            startMode = Service.START_STICKY;
        }else{
            startMode = Service.START_NOT_STICKY;
            stopSelf();
        }

        // Tapping the notification opens the main dialog; FLAG_CANCEL_CURRENT replaces any pending
        // intent left from an earlier instance.
        PendingIntent dialogIntent = PendingIntent.getActivity(this, 0, new Intent(this,ActivityMainDialog.class), PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder=new NotificationCompat.Builder(this);
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setTicker(getString(R.string.app_name));
        notificationBuilder.setContentTitle(getString(R.string.app_name));
        notificationBuilder.setSmallIcon(R.drawable.notification_icon);
        notificationBuilder.setContentIntent(dialogIntent);
        notificationBuilder.setOngoing(true);

        ClipDatabase clipDB= ClipDatabase.getInstance(this);
        if(clipDB.getClips().size()>0) {
            notificationBuilder.setContentText(clipDB.getClips().get(0).getText());
        }else{
            notificationBuilder.setContentText(getString(R.string.notification_content_text));
        }
        Notification notification =  notificationBuilder.build();
        startForeground(notificationId, notification);

        windowManager= (WindowManager) getSystemService(WINDOW_SERVICE);

        handler = new Handler();

        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Action code 5 makes ClipsBridge open the main dialog; the intent is built once and
        // reused for every tap.
        final Intent clipsIntent= new Intent(FWService.this,ClipsBridge.class).putExtra("com.valvania.clipboardmaster.actionCode",5);

        floatingView = inflater.inflate(R.layout.floating_window, null);
        floatingView.setScaleX(0);
        floatingView.setScaleY(0);


        addFloatingView();

        try {
            floatingView.setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View v) {
                    // A drag past the slop disables the long press; returning false leaves the
                    // event unconsumed.
                    if(!longPressAllowed)
                        return false;
                    removeFloatingView();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), getString(R.string.str_floating_button_temporary_hide), Toast.LENGTH_SHORT).show();
                        }
                    });
                    ClipboardUtils.init(FWService.this);
                    return true;
                }
            });

            floatingView.setOnTouchListener(new View.OnTouchListener() {
                private int downX;
                private int downY;
                private float downRawX;
                private float downRawY;
                private int deltaX;
                private int deltaY;
                private int slop;

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            // 紀錄按下的位置
                            downX = layoutParams.x;
                            downY = layoutParams.y;

                            downRawX = event.getRawX();
                            downRawY = event.getRawY();

                            // Touch slop of 5 dp, recomputed on each press; at density 3 this is
                            // 15 pixels.
                            slop = ClipboardUtils.dpToPx(FWService.this, 5);

                            longPressAllowed=true;

                            // Each case returns false so the view's own click and long-click
                            // handling still receive the events.
                            return false;

                        case MotionEvent.ACTION_MOVE:

                            // 計算移動的距離
                            layoutParams.x = downX + (int) (event.getRawX() - downRawX);
                            layoutParams.y = downY + (int) (event.getRawY() - downRawY);

                            // 移動按鈕
                            windowManager.updateViewLayout(floatingView, layoutParams);

                            // The window's offset from its press position equals the finger's
                            // travel since the press; once it passes the slop on either axis the
                            // long press is cancelled for this touch.
                            deltaX = Math.abs(layoutParams.x - downX);
                            deltaY = Math.abs(layoutParams.y - downY);
                            if(deltaX>slop || deltaY>slop){
                                longPressAllowed=false;
                            }

                            return false;


                        case MotionEvent.ACTION_UP:


                            // 檢查是否為點擊事件
                            deltaX = Math.abs(layoutParams.x - downX);
                            deltaY = Math.abs(layoutParams.y - downY);
                            // Strictly under the slop on both axes counts as a tap: with a
                            // 15-pixel slop a 10-pixel wander is a tap and a 20-pixel one is a
                            // drag whose position is saved; exactly 15 counts as a drag here even
                            // though it did not cancel the long press.
                            if (deltaX < slop && deltaY < slop) {

                                if(!dragged)
                                    startService(clipsIntent);

                                dragged=false;

                            }else{
                                //發生拖曳事件

                                prefs.edit().putInt("fw_x_position",layoutParams.x).putInt("fw_y_position", layoutParams.y).apply();

                            }

                            return false;

                        default:
                            return false;
                    }

                }

            });
        } catch (Exception e) {
            Log.e("FWService", e.toString());
        }



        // 註冊廣播接收器
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the first true flag among fw_hide, fw_show and fw_notify_msg is acted on;
                // NotificationService sends fw_notify_msg after storing a new clip.
                if (intent.getAction().equals("fw_service")) {
                    if(intent.getBooleanExtra("fw_hide", false)){
                        removeFloatingView();
                    }else if(intent.getBooleanExtra("fw_show", false)){
                        addFloatingView();
                    }else if(intent.getBooleanExtra("fw_notify_msg", false)){
                        updateNotification();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter("fw_service");
        // Registered with the local broadcast manager, so only broadcasts sent inside this app
        // reach it; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return startMode;
    }



    @Override
    public void onDestroy() {
        // Detaches the receiver and the overlay window; the window would otherwise stay on screen
        // after the service is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        handler = null;
        removeFloatingView();
        super.onDestroy();
    }

}
