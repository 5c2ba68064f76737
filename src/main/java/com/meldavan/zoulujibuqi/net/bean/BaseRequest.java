/*
 * Each request class extends this to share the device and app fields. The setters fill them, and
 * toString turns the whole object into the JSON body, including the subclass's own fields, because
 * Gson serializes the runtime class.
 */
package com.meldavan.zoulujibuqi.net.bean;

import com.google.gson.Gson;

/**
 * Device and app fields shared by the requests; Gson leaves unset (null) fields out of the JSON.
 */
public class BaseRequest {
    private String accountId;
    private String appName;
    private String brand;
    private String channel;
    private String deviceModel;
    private String deviceType;
    private String headImg;
    private String uuid;
    private String version;

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // A new Gson with default settings is made on each call. Field names become the JSON keys,
        // so renaming a field changes what is sent.
        return new Gson().toJson(this);
    }
}
