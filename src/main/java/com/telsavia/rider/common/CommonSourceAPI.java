/*
 * Constants for the backend base URL and the relative endpoint paths used by the Retrofit
 * interface; names in braces are placeholders replaced by matching @Path arguments.
 */
package com.telsavia.rider.common;

public class CommonSourceAPI {

    public static final String MAIN_URL = "https://backend.example";
    public static final String GET_USER_CONSENT = "getTelsaviaAppUserConsent/{deviceId}";
    public static final String SAVE_DEVICE_DATA = "saveTelsaviaAppDeviceData";
    public static final String SAVE_USER_CONSENT = "saveTelsaviaAppUserConsent";
    public static final String GET_RIDER_DETAIL = "get-rider-by-email/{emailId}";
    public static final String UPDATE_FCM_TOKEN_BY_DEVICE_ID = "crm/updateDigitalContentTokenByDeviceId/{deviceId}/{fcmToken}";
    public static final String SAVE_RIDER_CURRENT_LOCATION = "updateRiderPositionByEmailId";
    public static final String SAVE_USER_TOKEN="saveUserTokenData";
    public static final String GET_APP_LATEST_VERSION = "getAndroidLatestVersionByAppName/{appName}";

    /**
     * The private constructor keeps this constants holder from being instantiated.
     */
    private CommonSourceAPI(){}
}
