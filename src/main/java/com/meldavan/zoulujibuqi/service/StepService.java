package com.meldavan.zoulujibuqi.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import com.meldavan.zoulujibuqi.AppConfig;
import com.meldavan.zoulujibuqi.R;
import com.meldavan.zoulujibuqi.data.StepData;
import com.meldavan.zoulujibuqi.utils.DateUtilsBase;
import com.meldavan.zoulujibuqi.utils.LogUtils;

/**
 * Counts steps from the accelerometer into today's StepData and reports them to the bound client
 * (what 1 registers replyTo, what 2 carries "stepCount", what 6 resets).
 */
public class StepService extends Service implements SensorEventListener {
    public static String CURRENT_DATE;
    private static final int NOTIFY_ID = 100;
    // A peak must rise this far (m/s²) above gravity at sensitivity 0; each level lowers it.
    private static final float PEAK_MAX = 4f, PEAK_STEP = 0.6f;
    private static final long MIN_STEP_NS = 250000000L, MAX_WALK_NS = 3000000000L;

    private SensorManager sensorManager;
    private Messenger client;
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    client = msg.replyTo;
                    sendStepCount();
                    break;
                case 6:
                    // The client has deleted today's row; the next getCurStepData starts from zero.
                    updateNotification();
                    sendStepCount();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    });
    private boolean peak, destroyed;
    private long lastStepNs;

    @Override
    public void onCreate() {
        super.onCreate();
        CURRENT_DATE = DateUtilsBase.getCurrentDateSimple();
        startForeground(NOTIFY_ID, buildNotification());
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) {
            LogUtils.e("StepService: no accelerometer");
            return;
        }
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    /**
     * A step is counted each time the acceleration magnitude rises above the threshold, at most
     * once every 250 ms. Walking time adds the gaps between steps under 3 s.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        double a = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        if (a < PEAK_MAX - PEAK_STEP * AppConfig.getMyStepSencitivity()) {
            peak = false;
            return;
        }
        if (peak) {
            return;
        }
        peak = true;
        if (lastStepNs != 0 && event.timestamp - lastStepNs < MIN_STEP_NS) {
            return;
        }
        checkDate();
        StepData data = AppConfig.getCurStepData();
        int stepLength = AppConfig.getMyStepLengthWithDefault();
        data.setStepCount(data.getStepCount() + 1);
        data.setDistance(data.getDistance() + stepLength);
        // kcal = weight (kg) x the day's distance (km) x 1.036, kept to two decimals
        data.setHot(Math.round(AppConfig.getMyWeightWithDefault() * data.getDistance() / 100000d * 1.036 * 100) / 100d);
        if (lastStepNs != 0 && event.timestamp - lastStepNs < MAX_WALK_NS) {
            data.setTimes(data.getTimes() + (event.timestamp - lastStepNs) / 1000000);
        }
        lastStepNs = event.timestamp;
        AppConfig.saveCurData();
        updateNotification();
        sendStepCount();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * On a new day the old record is saved and CURRENT_DATE moves on, so getCurStepData starts
     * the new day's record.
     */
    private void checkDate() {
        String today = DateUtilsBase.getCurrentDateSimple();
        if (!today.equals(CURRENT_DATE)) {
            AppConfig.saveCurData();
            CURRENT_DATE = today;
            lastStepNs = 0;
        }
    }

    private void sendStepCount() {
        if (client == null) {
            return;
        }
        Message message = Message.obtain(null, 2);
        Bundle bundle = new Bundle();
        bundle.putLong("stepCount", AppConfig.getCurStepData().getStepCount());
        message.setData(bundle);
        try {
            client.send(message);
        } catch (RemoteException e) {
            client = null;
        }
    }

    private Notification buildNotification() {
        return new NotificationCompat.Builder(this, AppConfig.createChannelId(this))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("今日步数：" + AppConfig.getCurStepData().getStepCount())
                .setOngoing(true)
                .build();
    }

    /** A stopped service posts nothing: its handler still answers a client that kept the Messenger. */
    private void updateNotification() {
        if (destroyed) {
            return;
        }
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFY_ID, buildNotification());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        sensorManager.unregisterListener(this);
        AppConfig.saveCurData();
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
    }
}
