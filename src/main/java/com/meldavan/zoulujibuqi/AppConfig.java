/*
 * Stores the user's profile settings and step records behind static methods. Settings live in one
 * private SharedPreferences file and are mirrored in static fields that load lazily on first read.
 * Step records go through the DAO session owned by StepApp, either as the cached current-day
 * record or as summed totals and per-month rows. Every path reaches storage through
 * StepApp.getInstance(), so none of it works before the application's onCreate has run.
 * checkTargetActivty reads the same settings to decide which setup screen must come next.
 */
package com.meldavan.zoulujibuqi;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;

import com.meldavan.zoulujibuqi.activity.LoginActivity;
import com.meldavan.zoulujibuqi.activity.MainActivity;
import com.meldavan.zoulujibuqi.activity.SexSettingActivity;
import com.meldavan.zoulujibuqi.activity.StepLengthSettingActivity;
import com.meldavan.zoulujibuqi.activity.TargetStepCountActivity;
import com.meldavan.zoulujibuqi.activity.WeightHeightSettingActivity;
import com.meldavan.zoulujibuqi.data.StepData;
import com.meldavan.zoulujibuqi.data.StepDataDao;
import com.meldavan.zoulujibuqi.service.StepService;
import com.meldavan.zoulujibuqi.utils.ACache;
import com.meldavan.zoulujibuqi.utils.DateUtilsBase;
import com.meldavan.zoulujibuqi.utils.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppConfig {
    private static final String SP_FILE_NAME = "config_para";
    private static final String KEY_SP_SEX = "KEY_SP_SEX";
    private static final String KEY_SP_STEP_LENGTH = "KEY_SP_STEP_LENGTH";
    public static final boolean ShowBaner=false;
    private static final String KEY_SP_WEIGHT = "KEY_SP_WEIGHT";
    private static final String KEY_SP_HEIGHT = "KEY_SP_HEIGHT";
    private static final String KEY_SP_TARGET_STEP = "KEY_SP_TARGET_STEP";
    private static final String KEY_SP_SENCITIVITY = "KEY_SP_SENCITIVITY";
    public static String[] BasicPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.BODY_SENSORS, Manifest.permission.READ_PHONE_STATE};
    /**
     * Same list as BasicPermissions with ACTIVITY_RECOGNITION added.
     */
    public static String[] BasicPermissions10 = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.BODY_SENSORS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACTIVITY_RECOGNITION};
    /**
     * In-memory copies of the stored settings, where 0 or empty means "not loaded yet". A value
     * really stored as 0, or never stored, is therefore read from preferences again on every get.
     */
    private static String MySex;
    private static int MyStepLength;
    /**
     * Step length returned by getMyStepLengthWithDefault while none is stored.
     */
    private static int STEP_LENGTH_DFAULT = 60;
    private static float MyWeight;
    private static int MyHeight;
    private static int MyTargetStep;
    private static int MyStepSencitivity;
    public static StepData data;
    private static final String KEY_SP_STEP_RUNNING_STATUS = "KEY_SP_STEP_RUNNING_STATUS";
    /**
     * A cached 0 is treated as unknown, so the stored value is read again.
     */
    private static int StepRunningStatus = 0;//2未初始化，1运行中，0已停止

    /**
     * When no status has ever been stored, the read default is 2, and only 1 counts as running. A
     * fresh install therefore reports not running and keeps the 2 cached.
     */
    public static boolean isStepRunning() {
        if (StepRunningStatus == 0)
            StepRunningStatus = AppConfig.readInt(KEY_SP_STEP_RUNNING_STATUS, 2);
        return StepRunningStatus == 1;
    }

    public static void stopOrStart() {
        // Toggles against the resolved status: running (1) becomes 0, and 0 or 2 becomes 1. The
        // result is persisted so it survives a restart.
        StepRunningStatus = isStepRunning() ? 0 : 1;
        AppConfig.saveValue(KEY_SP_STEP_RUNNING_STATUS, StepRunningStatus);
    }

    public static String NOTIFICATION_CHANNELID = "step_channel";

    public static String getMySex() {
        // An unset sex stays empty, so the preference is read again on each call until one is
        // saved.
        if (TextUtils.isEmpty(MySex)) {
            MySex = readValue(getContext(), KEY_SP_SEX, "");
        }
        return MySex;
    }

    public static void setMySex(String mySex) {
        // The value is committed to preferences before the cache is updated, so the two match once
        // this returns.
        AppConfig.saveValue(getContext(), KEY_SP_SEX, mySex);
        MySex = mySex;
    }

    /**
     * Produces one row of totals over every record, in the column order distance, hot, step count,
     * times. getAllStepData reads the columns by those positions.
     */
    public static final String BaseAllSql = "select sum(" + StepDataDao.Properties.Distance.columnName + ")," +
            "sum(" + StepDataDao.Properties.Hot.columnName + ")," +
            "sum(" + StepDataDao.Properties.StepCount.columnName + ")," +
            "sum(" + StepDataDao.Properties.Times.columnName + ") from STEP_DATA";

    /**
     * Groups records by the first eight characters of the date column. For dates in the
     * yyyy年MM月dd日 form that is the year-and-month prefix, so each row is one month's totals with
     * the month key in column 4, newest first.
     */
    public static final String BaseGroupMonthSql =
            "select "
                    + "sum(" + StepDataDao.Properties.Distance.columnName + "),"
                    + "sum(" + StepDataDao.Properties.Hot.columnName + "),"
                    + "sum(" + StepDataDao.Properties.StepCount.columnName + "),"
                    + "sum(" + StepDataDao.Properties.Times.columnName + ")" + " , "
                    + "substr(" + StepDataDao.Properties.Date.columnName + ",0,9 ) as date_month"
                    + " from STEP_DATA"
                    + " where "
                    + StepDataDao.Properties.Date.columnName + " not null group by date_month order by date_month desc";

    public static Context getContext() {
        return StepApp.getInstance().getApplicationContext();
    }

    public static SharedPreferences getSp() {
        return getContext().getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each call returns a new editor, so puts must be committed on the same editor that made them.
     */
    public static SharedPreferences.Editor getSpEditor() {
        return getSp().edit();
    }

    /**
     * For example, with no stored length this returns 60; once 70 is stored it returns 70.
     */
    public static int getMyStepLengthWithDefault() {
        if (getMyStepLength() == 0) {
            return STEP_LENGTH_DFAULT;
        }
        return MyStepLength;
    }

    public static int getMyStepLength() {
        if (MyStepLength == 0) {
            MyStepLength = readInt(KEY_SP_STEP_LENGTH);
        }
        return MyStepLength;
    }

    public static void setMyStepLength(int myStepLength) {
        saveValue(KEY_SP_STEP_LENGTH, myStepLength);
        MyStepLength = myStepLength;
    }

    public static void setMyWeight(float myWeight) {
        saveValue(KEY_SP_WEIGHT, myWeight);
        MyWeight = myWeight;
    }

    public static void setMyStepSencitivity(int myStepSencitivity) {
        saveValue(KEY_SP_SENCITIVITY, myStepSencitivity);
        MyStepSencitivity = myStepSencitivity;
    }

    public static void setMyHeight(int myHeight) {
        saveValue(KEY_SP_HEIGHT, myHeight);
        MyHeight = myHeight;
    }

    public static void setMyTargetStep(int myTargetStep) {
        saveValue(KEY_SP_TARGET_STEP, myTargetStep);
        MyTargetStep = myTargetStep;
    }

    /**
     * Returns 50 until a nonzero weight is stored. Weight is the only setting kept as a float.
     */
    public static float getMyWeightWithDefault() {
        if (getMyWeight() == 0) {
            return 50f;
        }
        return MyWeight;
    }

    public static float getMyWeight() {
        if (MyWeight == 0) {
            MyWeight = readFloat(KEY_SP_WEIGHT);
        }
        return MyWeight;
    }

    /**
     * Falls back to 175 when no height is stored.
     */
    public static int getMyHeightWithDefault() {
        if (getMyHeight() == 0) {
            return 175;
        }
        return MyHeight;
    }

    public static int getMyHeight() {
        if (MyHeight == 0) {
            MyHeight = readInt(KEY_SP_HEIGHT);
        }
        return MyHeight;
    }

    public static int getMyStepSencitivityWithDefault() {
        if (getMyStepSencitivity() == 0) {
            return MyStepSencitivity;
        }
        return MyStepSencitivity;
    }

    public static int getMyStepSencitivity() {
        if (MyStepSencitivity == 0) {
            MyStepSencitivity = readInt(KEY_SP_SENCITIVITY, 3);
        }
        return MyStepSencitivity;
    }

    /**
     * Falls back to 1000 when no target is stored.
     */
    public static int getMyTargetStepWithDefault() {
        if (getMyTargetStep() == 0) {
            return 1000;
        }
        return MyTargetStep;
    }

    public static int getMyTargetStep() {
        if (MyTargetStep == 0) {
            MyTargetStep = readInt(KEY_SP_TARGET_STEP);
        }
        return MyTargetStep;
    }

    /**
     * commit writes synchronously before returning, as do the other save methods here.
     */
    public static void saveValue(Context context, String key, String str) {
        SharedPreferences userSharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userSharedPreferences.edit();
        editor.putString(key, str);
        editor.commit();
    }

    /**
     * No method here clears this flag, so once setAgreeServce runs it stays true.
     */
    public static boolean isAgreeService() {
        return getSp().getBoolean("is_agree_service", false);
    }

    public static void setAgreeServce() {
        SharedPreferences.Editor editor = getSpEditor();
        editor.putBoolean("is_agree_service", true);
        editor.commit();
    }

    /**
     * A key must be read with the same type it was saved with, because SharedPreferences throws
     * ClassCastException on a type mismatch. Weight is saved and read as a float, and the other
     * numeric settings as ints.
     */
    public static void saveValue(String key, int para) {
        SharedPreferences.Editor editor = getSpEditor();
        editor.putInt(key, para);
        editor.commit();
    }

    public static void saveValue(String key, float para) {
        SharedPreferences.Editor editor = getSpEditor();
        editor.putFloat(key, para);
        editor.commit();
    }

    public static int readInt(String key) {
        return getSp().getInt(key, 0);
    }

    public static float readFloat(String key) {
        return getSp().getFloat(key, 0);
    }

    public static int readInt(String key, int def) {
        return getSp().getInt(key, def);
    }

    public static String readValue(Context context, String key, String defStr) {
        SharedPreferences userSharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        return userSharedPreferences.getString(key, defStr);
    }

    private static String cachedDate;

    public static StepData getCurStepData() {
        // Reloads when nothing is cached or when the cached day differs from
        // StepService.CURRENT_DATE. If CURRENT_DATE is null or empty, the comparison never matches
        // and the record is re-queried on every call.
        if (data == null || cachedDate == null || !cachedDate.equals(StepService.CURRENT_DATE)) {
            cachedDate = DateUtilsBase.getCurrentDateSimple();
            data = AppConfig.getCurDataByDate(cachedDate);
            if (data == null) {
                // A day with no row gets a fresh record that is not in the database until
                // saveCurData runs.
                data = new StepData();
                data.setDate(cachedDate);
            }
            // Adopting the service's date as the cache key makes the next call hit the cache, even
            // if the service date differs from the local one just used for the query.
            if (!TextUtils.isEmpty(StepService.CURRENT_DATE)) {
                cachedDate = StepService.CURRENT_DATE;
            }
        }
        return data;
    }

    public static StepData getCurDataByDate(Date date) {
        // Never returns null, unlike the String overload. A missing day yields an empty record
        // with no date set.
        StepData curData = getCurDataByDate(DateUtilsBase.formatDate(date, "yyyy年MM月dd日"));
        if (curData == null) {
            curData = new StepData();
        }
        return curData;
    }

    public static StepData getCurDataByDate(String date) {
        // Returns null when no row has this exact date string.
        return StepApp.getInstance().getDaoSession().getStepDataDao().queryBuilder().where(StepDataDao.Properties.Date.eq(date)).unique();
    }

    public static void saveCurData() {
        if (data != null) {
            // Inserts the record, or overwrites the stored row with the same key, so repeated
            // saves of the same day do not add rows.
            StepApp.getInstance().getDaoSession().getStepDataDao().insertOrReplace(data);
        }
    }

    public static void resetData(String date) {
        StepData stepData = AppConfig.getCurDataByDate(date);
        if (stepData != null) {
            StepApp.getInstance().getDaoSession().getStepDataDao().delete(stepData);
        }
        // Clearing the cache makes the next getCurStepData call build a fresh record for today.
        data = null;
    }

    public static Class<?> checkTargetActivty(Context context, Intent intent) {
        // The first missing setting in the order sex, weight or height, step length, target
        // decides the screen. For example, with sex and weight stored but height 0, the user lands
        // on WeightHeightSettingActivity. Login is checked only after all settings exist.
        if (TextUtils.isEmpty(readValue(context, KEY_SP_SEX, ""))) {
            return SexSettingActivity.class;
        } else if (getMyWeight() == 0 || getMyHeight() == 0) {
            return WeightHeightSettingActivity.class;
        } else if (getMyStepLength() == 0) {
            return StepLengthSettingActivity.class;
        } else if (getMyTargetStep() == 0) {
            return TargetStepCountActivity.class;
        }
        if (isLogined()) {
            return MainActivity.class;
        } else {
            return LoginActivity.class;
        }
    }

    public static boolean isLogined() {
        // The user counts as logged in whenever any non-empty token is cached under KEY_TOKEN.
        String token = ACache.get(AppConfig.getContext()).getAsString("KEY_TOKEN");
        return !TextUtils.isEmpty(token);
    }

    public static String createChannelId(Context context) { //初始化通知栏
        // Notification channels exist only from API 26. Below that, just the id is returned, and
        // callers can use it either way.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) { // 8.0及以上
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNELID, "走路计步器", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("计步通知");
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
        return NOTIFICATION_CHANNELID;
    }

    public static StepData getAllStepData() {
        StepData sd = new StepData();
        Cursor listCursor = null;
        try {
            listCursor = StepApp.getInstance().getDaoSession().getStepDataDao().getDatabase().rawQuery(AppConfig.BaseAllSql,
                    null);
            // SUM over an empty table still returns one row of NULLs, which the cursor reads back
            // as zero totals.
            if (listCursor != null && listCursor.moveToFirst()) {
                sd.setDistance(listCursor.getDouble(0));
                sd.setHot(listCursor.getDouble(1));
                sd.setStepCount(listCursor.getLong(2));
                sd.setTimes(listCursor.getLong(3));
            }
        } catch (Exception ex) {
            // Failures are logged and swallowed, so callers get a record that may be all zeros.
            LogUtils.e("getAllStepData error:" + ex);
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (listCursor != null) {
                listCursor.close();
            }
        }
        return sd;
    }

    public static List<StepData> getAllStepDataMonthList() {
        List<StepData> datas = new ArrayList<>();
        Cursor listCursor = null;
        try {
            listCursor = StepApp.getInstance().getDaoSession().getStepDataDao().getDatabase().rawQuery(AppConfig.BaseGroupMonthSql,
                    null);
            if (listCursor != null) {
                if (listCursor.moveToFirst()) {
                    StepData sd;
                    do {
                        sd = new StepData();
                        sd.setDistance(listCursor.getDouble(0));
                        sd.setHot(listCursor.getDouble(1));
                        sd.setStepCount(listCursor.getLong(2));
                        sd.setTimes(listCursor.getLong(3));
                        // The date column holds the month key, not a full day.
                        sd.setDate(listCursor.getString(4));
                        datas.add(sd);
                    } while (listCursor.moveToNext());
                }
            }


        } catch (Exception ex) {
            // On error the rows read so far are still returned.
            LogUtils.e("getAllStepDataMonthList error:" + ex);
        } finally {
            if (listCursor != null) {
                listCursor.close();
            }
        }
        return datas;
    }
}
