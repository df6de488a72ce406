/*
 * Builds the home-screen widget's layout and refreshes it whenever the provider receives a
 * broadcast. onReceive reruns onUpdate for every instance of this provider, then notifies each
 * list that its data changed, which makes the factory behind ListViewWidgetService fetch the
 * leaderboard again. onUpdate attaches the list adapter service and a logo link to the site. It
 * also sets a "Last updated" line whose tap broadcasts an update back to this provider, which
 * starts the cycle again.
 */
package com.jalbetor.aichallenge;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.Time;
import android.util.Log;
import android.widget.RemoteViews;

public class MyWidgetProvider extends AppWidgetProvider {
    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("received");
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = mgr.getAppWidgetIds(new ComponentName(context, MyWidgetProvider.class));
        Log.e("received", "Action: " + intent.getAction());
        // Every broadcast, not only update actions, rebuilds all instances before their list data
        // is refreshed.
        this.onUpdate(context, mgr, mgr.getAppWidgetIds(new ComponentName(context, MyWidgetProvider.class)));
        mgr.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.listView);
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int i = 0; i < appWidgetIds.length; i++) {
            System.out.println("updating");
            Intent intent = new Intent(context, ListViewWidgetService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            // Intents that differ only in extras compare as equal, so writing the whole intent,
            // widget ID included, into its data URI keeps each instance's adapter intent distinct.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.aichallenge_widget);
            rv.setImageViewResource(R.id.imageView, R.drawable.logo);
            Intent website = new Intent(Intent.ACTION_VIEW, Uri.parse("https://leaderboard-host.example"));
            PendingIntent link = PendingIntent.getActivity(context, 0, website, 0);
            rv.setOnClickPendingIntent(R.id.imageView, link);
            rv.setRemoteAdapter(R.id.listView, intent);

            Time today = new Time(Time.getCurrentTimezone());
            today.setToNow();

            Intent receiverIntent = new Intent(context, getClass());
            receiverIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, receiverIntent, 0);
            // Time.month counts from zero, hence the +1, and each field is padded to two digits.
            // For example, 7 March at 9:05 is shown as "07/03 09:05".
            String mo = Integer.toString(today.month + 1);
            if (mo.length() == 1) {
                mo = "0" + mo;
            }
            String d = Integer.toString(today.monthDay);
            if (d.length() == 1) {
                d = "0" + d;
            }
            String h = Integer.toString(today.hour);
            if (h.length() == 1) {
                h = "0" + h;
            }
            String m = Integer.toString(today.minute);
            if (m.length() == 1) {
                m = "0" + m;
            }
            rv.setTextViewText(R.id.sync_text, "\u21BB Last updated: " + d + "/" +  mo + " " +  h + ":" + m);
            rv.setOnClickPendingIntent(R.id.sync_text, pendingIntent);
            // appwidget_text is shown in place of the list whenever the adapter reports no rows.
            rv.setEmptyView(R.id.listView, R.id.appwidget_text);
            appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
