/*
 * Checks step storage and summing, date arithmetic across a year end, cache expiry, version
 * comparison and permission refusal. Most checks go through AppConfig's static current record and
 * the app database. Days are keyed by "yyyy年MM月dd日" strings and months by "yyyy年MM月", so every
 * lookup and monthly sum matches on those strings. ShadowSystemClock moves the clock that ACache
 * reads, so expiry is tested without waiting.
 */
package com.meldavan.zoulujibuqi;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.meldavan.zoulujibuqi.activity.FragmentOne;
import com.meldavan.zoulujibuqi.activity.QuestionsActivity;
import com.meldavan.zoulujibuqi.data.DaoMaster;
import com.meldavan.zoulujibuqi.data.StepData;
import com.meldavan.zoulujibuqi.data.StepDataDao;
import com.meldavan.zoulujibuqi.net.AccountUtils;
import com.meldavan.zoulujibuqi.utils.ACache;
import com.meldavan.zoulujibuqi.utils.AppUtils;
import com.meldavan.zoulujibuqi.utils.DateUtilsBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The utils package is instrumented so that ACache reads Robolectric's clock, which the test moves.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.meldavan.zoulujibuqi.utils")
public class DataAndUtilsTest extends TestSupport {
    private static final String DAY = "yyyy年MM月dd日";

    private static void saveDay(String date, long steps, double cm, double kcal, long millis) {
        // Each call replaces AppConfig.data with a new record whose id is null and then saves it,
        // so each call starts a fresh day.
        AppConfig.data = new StepData(null, date, steps, cm, kcal, millis);
        AppConfig.saveCurData();
    }

    @Test
    public void daysAreStoredAndSummedPerMonthAcrossTheYearEnd() {
        saveDay("2024年12月31日", 8000, 480000, 200.5, 3660000);
        saveDay("2025年01月01日", 1500, 90000, 40, 1800000);
        // Changing the current record and saving again updates that day's row instead of adding a
        // second one: it reads back with 2000 steps and the totals count it once.
        AppConfig.data.setStepCount(2000);
        AppConfig.data.setDistance(120000);
        AppConfig.saveCurData();

        // Read back as after a restart, through a new session on the same database.
        StepData day = new DaoMaster(StepApp.getInstance().getDb()).newSession().getStepDataDao()
                .queryBuilder().where(StepDataDao.Properties.Date.eq("2025年01月01日")).unique();
        assertEquals(2000, day.getStepCount());
        assertEquals(120000, day.getDistance(), 0);
        assertEquals(1800000, day.getTimes());
        assertEquals(8000, AppConfig.getCurDataByDate(DateUtilsBase.getDate("2024年12月31日", DAY)).getStepCount());

        StepData all = AppConfig.getAllStepData();
        // 8000 + 2000 = 10000 steps. 480000 + 120000 cm = 6.00 km, and 200.5 + 40 = 240.50 kcal.
        // 3660000 + 1800000 ms = 91 minutes, which shows as 1小时31分钟 and 01:31:00.
        assertEquals(10000, all.getStepCount());
        assertEquals("6.00公里", all.getDistanceShow());
        assertEquals("240.50千卡", all.getHotShow());
        assertEquals("1小时31分钟", all.getTimeShow());
        assertEquals("01:31:00", DateUtilsBase.timeToString(all.getTimes(), true));

        List<StepData> months = AppConfig.getAllStepDataMonthList();
        // Months come newest first: 2025年01月 holds only the updated day's 2000 steps, and 2024年12月
        // holds the 480000 cm of the 31st.
        assertEquals(2, months.size());
        assertEquals("2025年01月", months.get(0).getDate());
        assertEquals(2000, months.get(0).getStepCount());
        assertEquals("2024年12月", months.get(1).getDate());
        assertEquals(480000, months.get(1).getDistance(), 0);
        // The report's month walk stops at the year's end.
        assertEquals(8000, new FragmentOne().calcMonthData("2024年12月").getStepCount());

        // Resetting a day deletes its row, so the totals fall back to the December day alone.
        AppConfig.resetData("2025年01月01日");
        assertNull(AppConfig.getCurDataByDate("2025年01月01日"));
        assertEquals(8000, AppConfig.getAllStepData().getStepCount());
    }

    @Test
    public void weekAndMonthStepsCrossTheYearEnd() {
        Date monday = DateUtilsBase.getDate("2024年12月30日", DAY);
        // 2024-12-30 is a Monday, and adding 6 days crosses into 2025 and ends on 01月05日.
        assertEquals("12月30日~01月05日", DateUtilsBase.formatDate(monday, "MM月dd日") + "~"
                + DateUtilsBase.formatDate(DateUtilsBase.addDate(monday, 6), "MM月dd日"));
        assertEquals("2025年01月05日", DateUtilsBase.formatDate(DateUtilsBase.addDate(monday, 6), DAY));
        Date january = DateUtilsBase.getDate("2025年01月", "yyyy年MM月");
        assertEquals("2024年12月", DateUtilsBase.formatDate(DateUtilsBase.addMonth(january, -1), "yyyy年MM月"));
        // Going back 11 months from January 2025 lands on February 2024, so addMonth carries the
        // year.
        assertEquals("2024年02月", DateUtilsBase.formatDate(DateUtilsBase.addMonth(january, -11), "yyyy年MM月"));
        assertEquals("2025年01月", DateUtilsBase.formatDate(DAY, "yyyy年MM月", "2025年01月31日"));

        Calendar first = Calendar.getInstance();
        first.setTime(DateUtilsBase.getDateWeekFirst());
        assertEquals(Calendar.MONDAY, first.get(Calendar.DAY_OF_WEEK));
        // The week's first day is a Monday no later than now and less than 7 days before it.
        long back = System.currentTimeMillis() - first.getTimeInMillis();
        assertTrue(back >= 0 && back < Duration.ofDays(7).toMillis());
    }

    @Test
    public void tokenAndIgnoredUpgradeExpireAndVersionsCompare() {
        Application app = RuntimeEnvironment.getApplication();
        ACache.get(app).put("KEY_TOKEN", "token", AccountUtils.SAVE_TIME_TOKEN);
        // 604800 seconds is exactly 7 days. The token is stored with SAVE_TIME_TOKEN instead.
        ACache.get(app).put("upgrade_last", "ignore", 604800);
        assertTrue(AppConfig.isLogined());
        // Seven days and one minute on, the ignored-upgrade entry has expired but the token has
        // not.
        ShadowSystemClock.advanceBy(Duration.ofDays(7).plusMinutes(1));
        assertNull(ACache.get(app).getAsString("upgrade_last"));
        assertTrue(AppConfig.isLogined());
        ShadowSystemClock.advanceBy(Duration.ofDays(53));
        // About 60 days in total, the token has also expired and the user counts as logged out.
        assertFalse(AppConfig.isLogined());

        // Negative means the server's version is newer: only then is the upgrade offered.
        assertEquals("1.0.1", AppUtils.getVersionName(app));
        assertTrue(AppUtils.compareVersion("1.0.1", "1.0.2") < 0);
        // Parts compare as numbers, so 9 < 10 even though "9" sorts after "10" as text.
        assertTrue(AppUtils.compareVersion("1.0.9", "1.0.10") < 0);
        assertTrue(AppUtils.compareVersion("1.1", "1.0.9") > 0);
        // Missing trailing parts count as zero, so "1.0" equals "1.0.0".
        assertEquals(0, AppUtils.compareVersion("1.0", "1.0.0"));
    }

    @Test
    public void refusedPermissionsHoldTheScreenUntilGranted() {
        Application app = RuntimeEnvironment.getApplication();
        // Denying the basic permissions makes QuestionsActivity request them when it starts.
        shadowOf(app).denyPermissions(AppConfig.BasicPermissions10);
        QuestionsActivity activity = Robolectric.buildActivity(QuestionsActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] refused = new int[request.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        // An all-denied result shows the "权限不通过!" dialog and keeps the screen uninitialised.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("权限不通过!", shadowOf(dialog).getMessage().toString());
        assertFalse(activity.isInit());

        shadowOf(app).grantPermissions(request.requestedPermissions);
        // After the grant, the dialog's positive button rechecks permissions, and idling lets
        // initialisation run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isInit());
    }
}
