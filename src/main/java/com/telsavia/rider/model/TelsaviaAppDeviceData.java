/*
 * Travels both ways through Gson. Setters fill a request, and only appPermittedAccess and userId
 * have getters for reading the reply. Each field maps to the key in its @SerializedName.
 */
package com.telsavia.rider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The device as the backend registers it; appPermittedAccess comes back false for a denied device.
 */
public class TelsaviaAppDeviceData {
    @SerializedName("deviceId")
    @Expose
    String deviceId;

    @SerializedName("fcmToken")
    @Expose
    String fcmToken;

    @SerializedName("deviceModel")
    @Expose
    String deviceModel;

    @SerializedName("deviceManufacturer")
    @Expose
    String deviceManufacturer;

    @SerializedName("currentAppVersion")
    @Expose
    String currentAppVersion;

    /**
     * A boxed Boolean: a reply without the key leaves it null, which is not the same as false.
     * Callers must check for null before unboxing.
     */
    @SerializedName("appPermittedAccess")
    @Expose
    Boolean appPermittedAccess;

    /**
     * Read back from the reply, so it can hold the id the backend assigned.
     */
    @SerializedName("userId")
    @Expose
    String userId;

    @SerializedName("androidVersion")
    @Expose
    String androidVersion;

    @SerializedName("mobileNo")
    @Expose
    String mobileNo;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public void setCurrentAppVersion(String currentAppVersion) {
        this.currentAppVersion = currentAppVersion;
    }

    /**
     * Returns null when the reply lacked the field.
     */
    public Boolean getAppPermittedAccess() {
        return appPermittedAccess;
    }

    public void setAppPermittedAccess(Boolean appPermittedAccess) {
        this.appPermittedAccess = appPermittedAccess;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }
}
