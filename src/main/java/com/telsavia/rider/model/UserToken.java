/*
 * A Gson payload filled only through setters. Each field is serialised under the name in its
 * @SerializedName, and @Expose marks it for a Gson restricted to exposed fields.
 */
package com.telsavia.rider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The rider's FCM token for this device and location.
 */
public class UserToken {
    @SerializedName("applicationName")
    @Expose
    String applicationName;

    @SerializedName("deviceId")
    @Expose
    String deviceId;

    @SerializedName("status")
    @Expose
    String status;

    @SerializedName("token")
    @Expose
    String token;

    @SerializedName("locCusId")
    @Expose
    String locCusId;

    /**
     * The only numeric field. It is boxed, so left unset it stays null, and Gson's default
     * settings then leave it out of the JSON.
     */
    @SerializedName("locId")
    @Expose
    Integer locId;

    @SerializedName("deviceType")
    @Expose
    String deviceType;

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Free-form text; nothing here limits its values.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setLocCusId(String locCusId) {
        this.locCusId = locCusId;
    }

    public void setLocId(Integer locId) {
        this.locId = locId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
