/*
 * Hands each widget's adapter request a new ListViewRemoteViewsFactory built from the application
 * context and that request's intent.
 */
package com.jalbetor.aichallenge;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class ListViewWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return (new ListViewRemoteViewsFactory(
                getApplicationContext(), intent));
    }
}
