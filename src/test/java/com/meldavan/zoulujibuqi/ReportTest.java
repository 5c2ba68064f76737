/*
 * Tests the report tab's week bars and month calendar for a logged-in user whose days are inserted
 * straight into the database. store derives every figure from the step count: 70 cm, 0.04 kcal and
 * 600 ms per step, so 5000 steps make 350000 cm, shown as 3.50公里. touch replays a list of
 * coordinates as one gesture, and tapDay finds a date's cell through the grid's adapter items and
 * taps it. Each test builds a fresh MainActivity through openReport, which leaves it in main.
 */
package com.meldavan.zoulujibuqi;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.meldavan.zoulujibuqi.activity.MainActivity;
import com.meldavan.zoulujibuqi.data.StepData;
import com.meldavan.zoulujibuqi.utils.DateUtilsBase;
import com.meldavan.zoulujibuqi.view.calendar.DateEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportTest extends TestSupport {
    private static final String DAY = "yyyy年MM月dd日";
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        setUpUser();
        login("13800138000");
    }

    private static void store(Date day, long steps) {
        StepApp.getInstance().getDaoSession().getStepDataDao().insert(
                new StepData(null, DateUtilsBase.formatDate(day, DAY), steps, steps * 70, steps * 0.04, steps * 600));
    }

    /** MainActivity with the report tab showing the given type (日/周/月). */
    private void openReport(int type) {
        main = Robolectric.setupActivity(MainActivity.class);
        click(main, R.id.ll_tab_1);
        click(main, type);
    }

    private static void touch(View view, float... xy) {
        // One start time serves the whole gesture. Point i/2 comes 10·i ms later, so the points
        // are 20 ms apart.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // The first pair is DOWN, the last UP and any in between MOVE. Two pairs at one spot
            // therefore make a tap.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, xy[i], xy[i + 1], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        idle();
    }

    @Test
    public void weekBarTapShowsThatDayAndTapAgainTheWeek() {
        Date monday = DateUtilsBase.getDateWeekFirst();
        // Monday 3000 + Wednesday 5000 = 8000 steps for the week.
        store(monday, 3000);
        store(DateUtilsBase.addDate(monday, 2), 5000);
        openReport(R.id.type_week);
        String week = DateUtilsBase.formatDate(monday, "MM月dd日") + "~"
                + DateUtilsBase.formatDate(DateUtilsBase.addDate(monday, 6), "MM月dd日");
        assertEquals(week, text(main, R.id.title_sub));
        assertEquals("8000步", text(main, R.id.tv_report_step));

        View bars = main.findViewById(R.id.hist_week_view);
        // The middle of Wednesday's column, the y labels taking about 40px on the left.
        float x = bars.getWidth() - (bars.getWidth() - 40) / 7f * 4.5f;
        // This x equals 40 + 2.5 column widths, the centre of the third column counted from
        // Monday.
        touch(bars, x, 100, x, 100);
        assertEquals(DateUtilsBase.formatDate(DateUtilsBase.addDate(monday, 2), DAY), text(main, R.id.title_sub));
        assertEquals("5000步", text(main, R.id.tv_report_step));
        assertEquals("3.50公里", text(main, R.id.tv_report_distance));

        // Tapping the selected bar again goes back from that day to the week's totals.
        touch(bars, x, 100, x, 100);
        assertEquals(week, text(main, R.id.title_sub));
        assertEquals("8000步", text(main, R.id.tv_report_step));
    }

    @Test
    public void monthCalendarDayTapAndSwipeBounds() {
        Date first = DateUtilsBase.getDate(DateUtilsBase.getCurrentDate("yyyy年MM月"), "yyyy年MM月");
        // The tenth day of the month two months back, the oldest day with data.
        Date older = DateUtilsBase.addDate(DateUtilsBase.addMonth(first, -2), 9);
        store(first, 4000);
        store(DateUtilsBase.addDate(first, 1), 2000);
        store(older, 1000);
        openReport(R.id.type_month);
        String thisMonth = DateUtilsBase.formatDate(first, "yyyy年MM月");
        assertEquals(thisMonth, text(main, R.id.title_sub));
        // This month holds 4000 + 2000 = 6000 steps. The older day lies outside it.
        assertEquals("6000步", text(main, R.id.tv_report_step));

        GridView grid = main.findViewById(R.id.list);
        // Cells are laid out square.
        assertEquals(grid.getChildAt(0).getWidth(), grid.getChildAt(0).getHeight());
        tapDay(grid, DateUtilsBase.formatDate(DateUtilsBase.addDate(first, 2), DAY));   // no data: ignored
        assertEquals(thisMonth, text(main, R.id.title_sub));
        tapDay(grid, DateUtilsBase.formatDate(first, DAY));
        assertEquals(DateUtilsBase.formatDate(first, DAY), text(main, R.id.title_sub));
        assertEquals("4000步", text(main, R.id.tv_report_step));
        // 4000 steps × 70 cm = 280000 cm, shown as 2.80 km.
        assertEquals("2.80公里", text(main, R.id.tv_report_distance));

        // A swipe to the left would open next month, past the last data: it stays.
        touch(grid, 300, 100, 200, 100, 50, 100);
        assertEquals(DateUtilsBase.formatDate(first, DAY), text(main, R.id.title_sub));
        // Swipes to the right go back to the first month with data and no further.
        for (int i = 0; i < 3; i++) {
            touch(grid, 50, 100, 150, 100, 300, 100);
        }
        // Three right swipes end two months back, in the older day's month, since no earlier month
        // has data.
        assertEquals(DateUtilsBase.formatDate(older, "yyyy年MM月"), text(main, R.id.title_sub));
        assertEquals("1000步", text(main, R.id.tv_report_step));
        tapDay(grid, DateUtilsBase.formatDate(older, DAY));
        assertEquals("1000步", text(main, R.id.tv_report_step));
        assertEquals(DateUtilsBase.formatDate(older, DAY), text(main, R.id.title_sub));
    }

    private void tapDay(GridView grid, String date) {
        // Adapter positions run over the whole month. Only visible cells are children, so
        // getFirstVisiblePosition converts a position into a child index.
        for (int i = 0; i < grid.getCount(); i++) {
            if (date.equals(((DateEntity) grid.getItemAtPosition(i)).date)) {
                View cell = grid.getChildAt(i - grid.getFirstVisiblePosition());
                float x = cell.getLeft() + 5, y = cell.getTop() + 5;
                touch(grid, x, y, x, y);
                // Advancing the main looper 200 ms lets work the tap posts with a delay run before
                // the caller asserts.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return;
            }
        }
        // A date with no cell in the grid fails the test, and the message names that date.
        throw new AssertionError(date);
    }
}
