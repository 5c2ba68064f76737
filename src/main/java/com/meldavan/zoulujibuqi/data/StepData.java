/*
 * Holds one day's walking totals as a greenDAO entity. StepDataDao reads the getters when binding
 * rows, and the show methods turn the stored numbers into display text through StepUtils and
 * DateUtilsBase.
 */
package com.meldavan.zoulujibuqi.data;

import com.meldavan.zoulujibuqi.utils.DateUtilsBase;
import com.meldavan.zoulujibuqi.utils.StepUtils;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

/**
 * 一天的计步数据
 */
@Entity
public class StepData {
    @Id
    private Long id;
    /**
     * At most one row per date string. Inserting a second row with the same date fails on the
     * constraint, so an existing day must be loaded and updated instead.
     */
    @Unique
    private String date;    // yyyy年MM月dd日
    private long stepCount;
    private double distance;    // 厘米 (centimetres, the sum of step lengths)
    private double hot;         // 千卡 (kcal)
    private long times;         // 毫秒 (milliseconds of walking)

    /**
     * The argument order matches the column order that StepDataDao.readEntity reads.
     */
    public StepData(Long id, String date, long stepCount, double distance, double hot, long times) {
        this.id = id;
        this.date = date;
        this.stepCount = stepCount;
        this.distance = distance;
        this.hot = hot;
        this.times = times;
    }

    public StepData() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getStepCount() {
        return this.stepCount;
    }

    public void setStepCount(long stepCount) {
        this.stepCount = stepCount;
    }

    public double getDistance() {
        return this.distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getHot() {
        return this.hot;
    }

    public void setHot(double hot) {
        this.hot = hot;
    }

    public long getTimes() {
        return this.times;
    }

    public void setTimes(long times) {
        this.times = times;
    }

    public String getHotShow() {
        // StepUtils formats the number and a unit label is appended after it.
        return StepUtils.getDoulbNumberFomate(hot) + "千卡";
    }

    public String getDistanceShow() {
        // Passes the centimetre total to StepUtils.getDistanceKm and appends a unit label.
        return StepUtils.getDistanceKm(distance) + "公里";
    }

    public String getTimeShow() {
        // times holds milliseconds; DateUtilsBase does the formatting.
        return DateUtilsBase.timeToString(times);
    }
}
