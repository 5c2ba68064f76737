/*
 * Tests step counting through MainActivity with a shadow accelerometer. @Before logs a user in,
 * registers the sensor and opens the home screen. Each test taps start, pushes synthetic readings
 * to every registered listener, and checks the on-screen counter, today's StepData from AppConfig,
 * and the text of notification 100. Timestamps grow by a fixed 300 ms per reading, so any
 * timing-based step logic sees even spacing.
 */
package com.meldavan.zoulujibuqi;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.meldavan.zoulujibuqi.activity.MainActivity;
import com.meldavan.zoulujibuqi.data.StepData;
import com.meldavan.zoulujibuqi.utils.DateUtilsBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StepServiceTest extends TestSupport {
    private final Context app = RuntimeEnvironment.getApplication();
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private ShadowSensorManager sensors;
    private MainActivity main;
    /**
     * Sensor timestamp in nanoseconds; it only grows within one test, and each test gets a fresh
     * instance starting at zero.
     */
    private long nanos;

    @Before
    public void openHome() throws Exception {
        setUpUser();
        login("13800138000");
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accelerometer);
        main = Robolectric.setupActivity(MainActivity.class);
    }

    /** Taps 开始/暂停 and waits out the button's 120 ms. */
    private void startOrPause() {
        click(main, R.id.action_start_step);
        // Idling 200 ms instead of only draining lets the button's delayed handling run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** One step per peak: the reading rises by the peak over gravity, then falls back, 300 ms apart. */
    private void walk(float... peaks) {
        for (float peak : peaks) {
            // A step is two readings on the z axis: gravity plus the peak, then plain gravity, 300
            // ms apart.
            feed(SensorManager.GRAVITY_EARTH + peak);
            feed(SensorManager.GRAVITY_EARTH);
        }
        idle();
    }

    private void feed(float z) {
        nanos += 300000000L;
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{0, 0, z}).setTimestamp(nanos).build());
    }

    private StepData saved() {
        return AppConfig.getCurDataByDate(DateUtilsBase.getCurrentDateSimple());
    }

    private String notificationText() {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
        // Gives null when notification 100 is not posted, which the pause checks rely on.
        return n == null ? null : n.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void countsStepsIntoTodayAndShowsThem() {
        // No listener exists before start, so sensor registration happens only when counting
        // starts.
        assertTrue(sensors.getListeners().isEmpty());
        startOrPause();
        assertEquals("暂停", text(main, R.id.tv_start));
        assertEquals("今日步数：0", notificationText());

        walk(3, 3, 3, 3, 3, 3, 3, 3, 3, 3);
        // Ten peaks give 10 steps. The distance is 700, which is 10 × the 70 cm step length from
        // setUpUser. The time is 9 × 600 ms, the nine gaps between step peaks two readings apart,
        // and 5400 ms shows as 00:00:05.
        assertEquals("10", text(main, R.id.tv_step_count));
        StepData data = saved();
        assertEquals(10, data.getStepCount());
        assertEquals(700, data.getDistance(), 1e-6);
        assertEquals(0.44, data.getHot(), 0);
        assertEquals("0.44", text(main, R.id.tv_show_hot));
        assertEquals(9 * 600, data.getTimes());
        assertEquals("0.01", text(main, R.id.tv_show_distance));
        assertEquals("00:00:05", text(main, R.id.tv_show_time));
        assertEquals("今日步数：10", notificationText());

        // The same light and heavy readings: sensitivity 3 counts both, 1 only the heavy ones.
        walk(2.5f, 4, 2.5f, 4);
        assertEquals("14", text(main, R.id.tv_step_count));
        // At sensitivity 1 only the two peaks of 4 count, so the total moves from 14 to 16.
        AppConfig.setMyStepSencitivity(1);
        walk(2.5f, 4, 2.5f, 4);
        assertEquals("16", text(main, R.id.tv_step_count));
        assertEquals(16, saved().getStepCount());
    }

    @Test
    public void resetStartsFromZeroAndPauseStopsCounting() {
        startOrPause();
        walk(3, 3, 3, 3);
        assertEquals(4, saved().getStepCount());

        click(main, R.id.action_reset_step);
        // Confirming reset zeroes the counter and removes today's record. Counting keeps going
        // afterwards, so two more peaks show 2.
        clickInDialog("确定");
        assertEquals("0", text(main, R.id.tv_step_count));
        assertNull(saved());
        assertEquals("今日步数：0", notificationText());
        walk(3, 3);
        assertEquals("2", text(main, R.id.tv_step_count));

        startOrPause();
        // Pausing marks counting as stopped, unregisters the listener and removes the
        // notification. Later readings change neither the screen nor the saved count.
        assertEquals("开始", text(main, R.id.tv_start));
        assertFalse(AppConfig.isStepRunning());
        assertTrue(sensors.getListeners().isEmpty());
        assertNull(notificationText());
        walk(3, 3, 3);
        assertEquals("2", text(main, R.id.tv_step_count));
        assertEquals(2, saved().getStepCount());

        click(main, R.id.action_reset_step);
        // Resetting while paused still zeroes the display and does not bring the notification
        // back.
        clickInDialog("确定");
        assertEquals("0", text(main, R.id.tv_step_count));
        assertNull(notificationText());
    }
}
