/*
 * Checks the helpers and backend interface as callers outside the screens use them.
 * DirectionsJSONParser turns a directions JSON into one list of lat and lng maps per route.
 * CommonUtil's internet check is tested against Robolectric's ConnectivityManager shadow, and
 * AllPrintings' connection check against a remote device from the Bluetooth adapter. The Api
 * interface built by APIClient is called synchronously, while the records it should return are
 * placed in the fake Device.backend beforehand.
 */
package com.telsavia.rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;
import com.telsavia.rider.common.AllPrintings;
import com.telsavia.rider.common.Api;
import com.telsavia.rider.common.CommonUtil;
import com.telsavia.rider.common.DirectionsJSONParser;
import com.telsavia.rider.model.RiderDetails;
import com.telsavia.rider.retrofit.APIClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

/**
 * The public calls other code makes on the app's helpers and its backend interface.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    /**
     * Builds one route with one leg and one step per polyline, with commas only between steps;
     * JSONObject.quote escapes any quote or backslash the polyline contains.
     */
    private static JSONObject routes(String... polylines) throws Exception {
        StringBuilder steps = new StringBuilder();
        for (String polyline : polylines) {
            steps.append(steps.length() == 0 ? "" : ",").append("{\"polyline\":{\"points\":").append(JSONObject.quote(polyline)).append("}}");
        }
        return new JSONObject("{\"routes\":[{\"legs\":[{\"steps\":[" + steps + "]}]}]}");
    }

    @Test
    public void directionsAreParsedIntoPoints() throws Exception {
        // The two steps join into a single path of three points, in one list for the one route.
        List<List<HashMap<String, String>>> routes = new DirectionsJSONParser().parse(routes("_p~iF~ps|U_ulLnnqC", "_mqNvxq`@"));
        assertEquals(1, routes.size());
        List<HashMap<String, String>> path = routes.get(0);
        assertEquals(3, path.size());
        // Coordinates come back as strings, not numbers.
        assertEquals("38.5", path.get(0).get("lat"));
        assertEquals("-120.2", path.get(0).get("lng"));
        assertEquals("40.7", path.get(1).get("lat"));
        assertEquals("-120.95", path.get(1).get("lng"));
        // each step starts again from zero
        assertEquals("2.552", path.get(2).get("lat"));
    }

    @Test
    public void directionsWithoutRoutesOrWithABadStepGiveWhatWasParsed() throws Exception {
        // A response without routes gives an empty list rather than an exception.
        assertTrue(new DirectionsJSONParser().parse(new JSONObject("{\"status\":\"ZERO_RESULTS\"}")).isEmpty());
        JSONObject badStep = new JSONObject("{\"routes\":[{\"legs\":[{\"steps\":[{\"polyline\":{\"points\":7}}]}]}]}");
        // A points value that is a number instead of a string yields an empty list, with no
        // exception reaching the caller.
        assertTrue(new DirectionsJSONParser().parse(badStep).isEmpty());
    }

    @Test
    public void internetIsOnOnlyWithAnActiveNetwork() {
        assertTrue(CommonUtil.isInternetOn(Device.app()));
        // With no active network info the check turns false.
        shadowOf((ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(CommonUtil.isInternetOn(Device.app()));
    }

    @Test
    public void aBluetoothDeviceTellsWhetherItIsConnected() {
        BluetoothAdapter adapter = Device.app().getSystemService(BluetoothManager.class).getAdapter();
        // A remote device that was never connected reports false, while a null device throws
        // IllegalStateException.
        assertFalse(AllPrintings.isConnected(adapter.getRemoteDevice("00:11:22:33:44:55")));
        assertThrows(IllegalStateException.class, () -> AllPrintings.isConnected(null));
    }

    @Test
    public void riderDetailsAndFcmTokensComeFromTheBackend() throws Exception {
        // The client is pointed at the same host the fake backend answers for.
        Api api = APIClient.getClient("https://rider.example").create(Api.class);
        JsonObject position = new JsonObject();
        position.addProperty("email", "rider@telsavia.example");
        Device.backend.positions.put("rider@telsavia.example", position);

        Response<RiderDetails> known = api.getRiderDetails("rider@telsavia.example").execute();
        assertEquals("rider@telsavia.example", known.body().getEmail());
        Response<RiderDetails> unknown = api.getRiderDetails("nobody@telsavia.example").execute();
        // An unknown email comes back as a 404 with a null body, so callers must check the code
        // before reading body().
        assertEquals(404, unknown.code());
        assertNull(unknown.body());

        assertTrue(api.updateFcmToken(Device.DEVICE_ID, "fcm:token_1-x").execute().isSuccessful());
        // The token is stored under the device id passed as the first argument.
        assertEquals("fcm:token_1-x", Device.backend.fcmTokens.get(Device.DEVICE_ID));
    }
}
