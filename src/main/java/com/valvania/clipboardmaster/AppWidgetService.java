/*
 * Hands the widget's list a factory built from the application context and the intent that
 * AppWidget prepared.
 */
package com.valvania.clipboardmaster;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class AppWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new AppWidgetRemoteViewsFactory(this.getApplicationContext(), intent);
    }
}
