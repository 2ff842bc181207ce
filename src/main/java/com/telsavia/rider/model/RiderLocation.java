/*
 * A Gson payload that is only written: each field goes out under the name in its @SerializedName.
 * @Expose marks it for a Gson built to serialise only exposed fields.
 */
package com.telsavia.rider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The rider's last position, posted by email.
 */
public class RiderLocation {
    @SerializedName("email")
    @Expose
    String email;

    /**
     * Latitude and longitude are strings, so the caller fixes their format, e.g. "12.9716".
     */
    @SerializedName("latitude")
    @Expose
    String latitude;

    @SerializedName("longitude")
    @Expose
    String longitude;

    /**
     * The FCM token, sent with the position.
     */
    @SerializedName("token")
    @Expose
    String token;

    @SerializedName("applicationName")
    @Expose
    String applicationName;

    @SerializedName("deviceType")
    @Expose
    String deviceType;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
