/*
 * Retrofit service interface: each method maps to an endpoint path from CommonSourceAPI, resolved
 * against the base URL the Retrofit instance is built with, and returns a Call that the caller
 * must execute or enqueue. Brace placeholders in the paths are filled from the @Path arguments,
 * and @Body objects are serialized by the configured converter.
 */
package com.telsavia.rider.common;

import com.telsavia.rider.model.TelsaviaAppDeviceData;
import com.telsavia.rider.model.TelsaviaAppUserConsent;
import com.telsavia.rider.model.RiderDetails;
import com.telsavia.rider.model.RiderLocation;
import com.telsavia.rider.model.UserToken;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface Api {

    @GET(CommonSourceAPI.GET_USER_CONSENT)
    Call<TelsaviaAppUserConsent> getUserConsent(@Path("deviceId") String deviceId);

    @POST(CommonSourceAPI.SAVE_DEVICE_DATA)
    Call<TelsaviaAppDeviceData> saveDeviceData(@Body TelsaviaAppDeviceData telsaviaAppDeviceData);

    @POST(CommonSourceAPI.SAVE_USER_CONSENT)
    Call<TelsaviaAppUserConsent> saveUserConsent(@Body TelsaviaAppUserConsent telsaviaAppUserConsent);

    @GET(CommonSourceAPI.GET_RIDER_DETAIL)
    Call<RiderDetails> getRiderDetails(@Path("emailId") String emailId);

    /**
     * Both values go into the URL path, so this POST sends no body, and its response body is
     * discarded as Void.
     */
    @POST(CommonSourceAPI.UPDATE_FCM_TOKEN_BY_DEVICE_ID)
    Call<Void> updateFcmToken(@Path("deviceId") String deviceId, @Path("fcmToken") String fcmToken);

    @POST(CommonSourceAPI.SAVE_RIDER_CURRENT_LOCATION)
    Call<RiderLocation> updateRiderPositionByEmailId(@Body RiderLocation riderLocation);

    @POST(CommonSourceAPI.SAVE_USER_TOKEN)
    Call<UserToken> saveUserToken(@Body UserToken userToken);

   @GET(CommonSourceAPI.GET_APP_LATEST_VERSION)
    Call<String> getLatestAppVersion(@Path("appName") String appName);


}
