/*
 * Pairs a device id with a consent flag for JSON. Both fields carry @Expose and @SerializedName,
 * so a Gson built with excludeFieldsWithoutExposeAnnotation, as APIClient builds its converter,
 * still reads and writes them under those keys.
 */
package com.telsavia.rider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TelsaviaAppUserConsent {
    @SerializedName("deviceId")
    @Expose
    String deviceId;

    /**
     * Boxed Boolean, so it stays null when the key is absent.
     */
    @SerializedName("userConsent")
    @Expose
    Boolean userConsent;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Boolean getUserConsent() {
        return userConsent;
    }

    public void setUserConsent(Boolean userConsent) {
        this.userConsent = userConsent;
    }
}
