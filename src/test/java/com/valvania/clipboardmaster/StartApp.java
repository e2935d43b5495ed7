/*
 * Resolves the launcher activity from the package manager and builds it as the launcher would. It
 * then takes every service start that launch queued and runs each one through a ServiceController.
 * After idling the main looper, it prints the toolbar title, the services and the listed clips.
 * NATIVE graphics mode makes drawing produce real pixels, so drawing the decor view into a bitmap
 * gives a usable picture.
 */
package com.valvania.clipboardmaster;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher icon would, under Robolectric: prints the main screen and saves
 * its picture as target/main-screen.png. Run by the README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The class is loaded by the name in the launch intent, and asSubclass throws a
        // ClassCastException unless it is ActivityMain or one of its subclasses.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityMain activity = (ActivityMain) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(ActivityMain.class), launch).setup().get();

        // The services the app starts run as the system would run them.
        Map<String, ServiceController<? extends Service>> services = new HashMap<>();
        // The loop reads started services until none is left, so a service started by another
        // service's onStartCommand is run too.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            // One controller per class name: a second start of the same service reaches the
            // instance already created, not a new one.
            if (!services.containsKey(name))
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
            // Every start is given flags 0 and start id 1.
            services.get(name).withIntent(intent).startCommand(0, 1);
        }
        // Idling runs the work posted to the main thread by the activity and the services before
        // anything is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen: " + activity.toolbar.getTitle());
        System.out.println("Services: " + services.keySet());
        ListView list = (ListView) activity.findViewById(R.id.clip_list);
        System.out.println("Clips listed: " + list.getAdapter().getCount());
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            System.out.println("  " + ((ClipItem) list.getAdapter().getItem(i)).getText());

        View screen = activity.getWindow().getDecorView();
        // The decor view's laid-out size sets the bitmap's. createBitmap throws an
        // IllegalArgumentException if either side is 0.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and opening the stream fails if target
        // does not exist.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/main-screen.png");
    }
}
