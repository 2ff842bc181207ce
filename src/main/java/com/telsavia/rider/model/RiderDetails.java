package com.telsavia.rider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A rider as the backend knows it, looked up by email.
 */
public class RiderDetails {
    @SerializedName("email")
    @Expose
    String email;

    public String getEmail() {
        return email;
    }
}
