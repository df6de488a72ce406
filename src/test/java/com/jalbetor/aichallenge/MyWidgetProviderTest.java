/*
 * Places widgets through the shadow widget manager and checks what they draw and do: the
 * zero-padded time header, the logo and the site it opens, the list's empty view, and the intent
 * that binds the list's service. It also checks that tapping the header redraws every placed
 * instance. The tests set the clock by hand so the header's time is known in advance.
 */
package com.jalbetor.aichallenge;

import static com.jalbetor.aichallenge.HomeScreen.drawn;
import static com.jalbetor.aichallenge.HomeScreen.manager;
import static com.jalbetor.aichallenge.HomeScreen.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import java.util.Calendar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyWidgetProviderTest {
    @Before
    public void noServer() {
        // The placed widget's list loads in the background: keep it off the network.
        System.setProperty("leaderboard.url", "http://127.0.0.1:9/api/leaderboard");
    }

    /**
     * Seconds and milliseconds keep the current time's values; only the fields shown in the header
     * are fixed.
     */
    static void setClock(int monthDay, int hour, int minute) {
        Calendar time = Calendar.getInstance();
        time.set(2026, Calendar.MARCH, monthDay, hour, minute);
        SystemClock.setCurrentTimeMillis(time.getTimeInMillis());
    }

    @Test
    public void placingDrawsLogoListAndPaddedHeader() {
        setClock(5, 9, 7);
        int id = manager().createWidget(MyWidgetProvider.class, R.layout.aichallenge_widget);
        View widget = drawn(id);
        // Day 5, hour 9 and minute 7 come out zero-padded as 05, 09 and 07, with the month shown
        // as 03.
        assertEquals("\u21BB Last updated: 05/03 09:07", text(widget, R.id.sync_text));
        ImageView logo = widget.findViewById(R.id.imageView);
        assertEquals(R.drawable.logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
        AdapterView<?> list = widget.findViewById(R.id.listView);
        // The text view stands in for the list while the list has no rows.
        assertEquals(widget.findViewById(R.id.appwidget_text), list.getEmptyView());
        Intent bound = HomeScreen.listIntent(widget);
        assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), ListViewWidgetService.class), bound.getComponent());
        // The -1 default makes a missing widget id fail the check rather than match.
        assertEquals(id, bound.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void tappingLogoOpensWebsite() {
        View widget = drawn(manager().createWidget(MyWidgetProvider.class, R.layout.aichallenge_widget));
        widget.findViewById(R.id.imageView).performClick();
        // The logo's click is expected to start a view activity, taken here from the application's
        // queue of started activities.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://leaderboard-host.example", started.getDataString());
    }

    @Test
    public void tappingHeaderRedrawsEveryInstanceWithNewTime() {
        setClock(5, 9, 7);
        // Two instances, so the test shows that a tap on one updates the other as well.
        int[] ids = manager().createWidgets(MyWidgetProvider.class, R.layout.aichallenge_widget, 2);
        // A later clock makes any header that wasn't redrawn differ from the expected text.
        setClock(12, 23, 45);
        drawn(ids[0]).findViewById(R.id.sync_text).performClick();
        // Runs the work the click queued on the main looper before the widgets are drawn again.
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : ids) {
            assertEquals("\u21BB Last updated: 12/03 23:45", text(drawn(id), R.id.sync_text));
        }
    }
}
