package com.jalbetor.aichallenge;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Example, not a test: does a home screen's part under Robolectric. It places one widget, binds
 * its list's service and prints what the widget shows. The README's "Run" starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreen {
    static ShadowAppWidgetManager manager() {
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    /** The widget's latest views, drawn in a widget host view as the home screen draws them. */
    static View drawn(int id) {
        Context context = RuntimeEnvironment.getApplication();
        Map<Integer, Object> widgets = ReflectionHelpers.getField(manager(), "widgetInfos");
        RemoteViews views = ReflectionHelpers.getField(widgets.get(id), "lastRemoteViews");
        return views.apply(context, new AppWidgetHostView(context));
    }

    /** The intent that the widget's list binds its service with. */
    static Intent listIntent(View widget) {
        RemoteViewsAdapter adapter = ReflectionHelpers.getField(widget.findViewById(R.id.listView), "mRemoteAdapter");
        return adapter.getRemoteViewsServiceIntent();
    }

    /** Binds the list's service and loads the list, as the list's adapter does. */
    static RemoteViewsFactory bindList(Intent intent) {
        RemoteViewsFactory list = Robolectric.setupService(ListViewWidgetService.class).onGetViewFactory(intent);
        list.onCreate();
        return list;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Each row's name and score, tab-separated. */
    static List<String> rows(RemoteViewsFactory list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getViewAt(i).apply(RuntimeEnvironment.getApplication(), null);
            rows.add(text(row, R.id.name) + "\t" + text(row, R.id.score));
        }
        return rows;
    }

    @Test
    public void show() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        View widget = drawn(manager().createWidget(MyWidgetProvider.class, R.layout.aichallenge_widget));
        List<String> rows = rows(bindList(listIntent(widget)));
        System.out.println("\n" + text(widget, R.id.sync_text) + "\n" + String.join("\n", rows));
    }
}
