/*
 * Shows one switch per runtime permission group (location, storage, Bluetooth, microphone, camera,
 * phone), a consent checkbox and a privacy-policy page in a WebView. onCreate reads which
 * requested permissions are already granted into the boolean flags, copies them into shared
 * preferences and the switches, and locks switches that are already on. The switches stay disabled
 * until consent is known, from the stored "userConsent" preference, a tick on the checkbox (which
 * also posts consent through the Retrofit Api), or the server reply handled in
 * checkUserPermittedOrNot. Tapping a switch requests its permissions under a request code from 101
 * to 107. onRequestPermissionsResult then updates the matching flag, preference, switch and
 * perCnt, and the toolbar back arrow opens MainActivity once five switches are on.
 */
package com.telsavia.rider;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.databinding.DataBindingUtil;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.telsavia.rider.common.Api;
import com.telsavia.rider.common.CommonUtil;
import com.telsavia.rider.databinding.ActivityPermissionBinding;
import com.telsavia.rider.model.TelsaviaAppUserConsent;
import com.telsavia.rider.retrofit.APIClient;

import java.util.Objects;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PermissionActivity extends AppCompatActivity {
    ActivityPermissionBinding binding;
    Boolean userPerm;
    private Context ctx;
    /**
     * One switch per permission group; a switch is enabled only once consent exists and, after the
     * scan in onCreate, only while its permission is still missing.
     */
    SwitchMaterial location, storage, bluetooth, microphone, camera, phoneno;
    CheckBox userConsent;
    LocationManager locationManager;
    SharedPreferences.Editor editor;
    SharedPreferences preferences;
    /**
     * Each flag is true when its permission group is granted; onCreate sets them from the package
     * info and onRequestPermissionsResult updates them, and each is mirrored to its own preference
     * key. notPer only changes on request code 106.
     */
    Boolean phonenoPer=false, locPer=false, audioPer=false, storagePer=false, bluetPer=false, cameraPer=false, notPer=false;
    /**
     * Counts grants that arrive while their switch is on during this activity instance; a granted
     * switch is disabled, so it normally adds one per group. For example, granting location,
     * storage, Bluetooth, microphone and camera here gives 5, the value myBackButton needs before
     * it sets "showPage".
     */
    int perCnt=0;
    BluetoothAdapter mBluetoothAdapter;
    WebView webView;
    /**
     * Character pool for getRandomString: ten digits plus 26 lowercase letters, 36 characters in
     * all.
     */
    private static final String ALLOWED_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnm";
    WebViewJavaScriptInterface webViewJavaScriptInterface;
    Api apiInterface;
    /**
     * Base URL handed to APIClient; the Api built from it serves both the consent lookup and the
     * consent save.
     */
    private static final String webViewUrl = "https://backend.example/";
    /**
     * Page loaded into the WebView; its host also decides which links stay inside the WebView and
     * on which pages the device id is injected.
     */
    private static final String privacyPolicyUrl = "https://www.site.example/privacy-policy";
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_permission);



        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        // The back arrow runs myBackButton, which holds the check that decides whether
        // MainActivity opens.
        toolbar.setNavigationOnClickListener(v -> myBackButton());

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        // "showPage" is reset to false every time this screen is created; only myBackButton sets
        // it to true again, after five grants in this session.
        editor.putBoolean("showPage", false).commit();
        webViewJavaScriptInterface = new WebViewJavaScriptInterface(getApplicationContext());
        webView = findViewById(R.id.webView);
        apiInterface = APIClient.getClient(webViewUrl).create(Api.class);

        location = findViewById(R.id.location);
        storage = findViewById(R.id.storage);
        bluetooth = findViewById(R.id.bluetooth);
        microphone = findViewById(R.id.microphone);
        camera = findViewById(R.id.camera);
        userConsent = findViewById(R.id.userConsent);
        phoneno = findViewById(R.id.phoneNo);

        // All six switches start disabled and are enabled only once consent is known: from the
        // stored preference below, from a checkbox tick, or from the server reply.
        location.setEnabled(false);
        storage.setEnabled(false);
        bluetooth.setEnabled(false);
        microphone.setEnabled(false);
        camera.setEnabled(false);
        phoneno.setEnabled(false);

        // The lookup is asynchronous, and Retrofit delivers its callback on the main thread, so it
        // cannot run before onCreate returns; by then the permission scan below has set the flags
        // that the callback uses to choose which switches to enable.
        checkUserPermittedOrNot();


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // Android 11
           final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.mytitlebar));
            // Dark status bar icons on the light title bar
            window.getDecorView().getWindowInsetsController().setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        }

        Log.i(  "User Consent Saved","User Consent Saved1"+preferences.getBoolean("userConsent",false));
        // Stored consent enables all six switches here; further down, the switches whose
        // permission is already granted are disabled again.
        if(preferences.getBoolean("userConsent",false) == true){
            userConsent.setClickable(false);
            userConsent.setEnabled(false);
            userConsent.setChecked(true);
            location.setEnabled(true);
            storage.setEnabled(true);
            bluetooth.setEnabled(true);
            microphone.setEnabled(true);
            camera.setEnabled(true);
            phoneno.setEnabled(true);
            Log.i("User Consent Saved","User Consent Saved2"+preferences.getBoolean("userConsent",false));
        }

        // Unticking does nothing. A tick stores consent locally and enables the switches before
        // the server call, so the screen becomes usable without waiting for the network.
        userConsent.setOnClickListener(view -> {
            if( userConsent.isChecked() ) {
                // "NA" is sent when no device id has been stored under "deviceId"; the server
                // lookup in checkUserPermittedOrNot uses ANDROID_ID instead.
                String deviceId = preferences.getString("deviceId","NA");
                TelsaviaAppUserConsent consent = new TelsaviaAppUserConsent();
                consent.setUserConsent(true);
                Log.i("deviceId==","AA"+deviceId);

                consent.setDeviceId(deviceId);
                Log.i("deviceId==","AA"+consent.getDeviceId());
                editor.putBoolean("userConsent", true).commit();
                location.setEnabled(true);
                storage.setEnabled(true);
                bluetooth.setEnabled(true);
                microphone.setEnabled(true);
                camera.setEnabled(true);
                phoneno.setEnabled(true);
                // When the model returns no device id, the server call is skipped, but the local
                // consent and the enabled switches stay as set above.
                if(consent.getDeviceId() == null){
                    return;
                }
                apiInterface.saveUserConsent(consent).enqueue(new Callback<TelsaviaAppUserConsent>() {
                    @Override
                    public void onResponse(Call<TelsaviaAppUserConsent> call, Response<TelsaviaAppUserConsent> response) {
                        Log.i("response.body()","AA"+response.toString().contains("http/1.1, code=500")+"=="+response.toString());
                        // Any error status comes without a body
                        if(response.toString().contains("http/1.1, code=500") || response.body() == null){
                            //SERVER ERROR
                        }else{
                            // The flag may be null; Boolean.TRUE.equals treats null like false, so
                            // only an explicit true locks the checkbox and shows the toast. On any
                            // other reply the checkbox stays enabled and can be unticked and
                            // ticked again to resend.
                            Boolean ucon =  response.body().getUserConsent();
                            if(Boolean.TRUE.equals(ucon)){
                                userConsent.setEnabled(false);
                                Toast.makeText(getApplicationContext(), "User Consent Saved", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<TelsaviaAppUserConsent> call, Throwable t) {
                        // A cancelled call shows nothing.
                        if(call.isCanceled()){

                        }else{
                            // Only a message equal, ignoring case, to "Network is unreachable"
                            // gets its own toast; every other failure shows the generic one.
                            if( Objects.requireNonNull(t.getMessage()).equalsIgnoreCase("Network is unreachable") ){
                                Toast.makeText(getApplicationContext(), "Network is unreachable", Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(getApplicationContext(), "Unable To Save User Consent", Toast.LENGTH_SHORT).show();
                            }

                        }

                    }
                });
            }
        });




        //Display All Permitted Permissions
        try {
            // requestedPermissions and requestedPermissionsFlags are parallel arrays for this
            // app's own manifest, so index i describes the same permission in both.
            PackageInfo info = this.getPackageManager().getPackageInfo(this.getApplicationContext().getPackageName(), PackageManager.GET_PERMISSIONS);
            for ( int i = 0; i < info.requestedPermissions.length; i++) {
                // Only granted entries are examined, and a flag can only turn true here. One
                // granted member of a group is enough; for example, READ_MEDIA_IMAGES alone sets
                // storagePer.
                if ((info.requestedPermissionsFlags[i] & (PackageInfo.REQUESTED_PERMISSION_GRANTED)) != 0) {
                    Log.i("Permitted" , "Permitted: " + info.requestedPermissions[i]);
                    // Only ACCESS_COARSE_LOCATION counts; a granted ACCESS_FINE_LOCATION on its
                    // own does not set locPer.
                    if( info.requestedPermissions[i].contains("android.permission.ACCESS_COARSE_LOCATION") ){
                        locPer = true;
                    }
                    if( info.requestedPermissions[i].contains("android.permission.READ_EXTERNAL_STORAGE") || info.requestedPermissions[i].contains("android.permission.READ_MEDIA_IMAGES") || info.requestedPermissions[i].contains("android.permission.READ_MEDIA_VIDEO")  ){
                        storagePer = true;
                    }
                    // This compares the major part of the user-visible release number (for example
                    // "11" becomes 11 and "8.1.0" becomes 8), not the SDK level.
                    if( CommonUtil.releaseMajor() <= 11 ){
                            // On release 11 and below, a granted BLUETOOTH_ADMIN marks Bluetooth
                            // as granted.
                            if( info.requestedPermissions[i].contains("android.permission.BLUETOOTH_ADMIN") ){
                                bluetPer = true;
                            }
                            final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                            ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);
                            // On a device with an adapter that is off, this turns it on. It runs
                            // once for every granted entry, so it can be attempted several times
                            // in one scan.
                            if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
                                bluetoothAdapter.enable();
                            }
                    }else{
                        Log.i("BTC","BTC:="+info.requestedPermissions[i].contains("android.permission.BLUETOOTH_CONNECT")+"=="+info.requestedPermissions[i].contains("android.permission.BLUETOOTH_ADMIN"));
                        // From release 12 on, only a granted BLUETOOTH_CONNECT marks Bluetooth as
                        // granted.
                        if( info.requestedPermissions[i].contains("android.permission.BLUETOOTH_CONNECT") ){
                            bluetPer = true;
                        }

                        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        // Switching Bluetooth on needs BLUETOOTH_CONNECT from release 12 on
                        if (bluetoothAdapter != null && ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED && !bluetoothAdapter.isEnabled()) {
                            bluetoothAdapter.enable();
                        }
                    }
                    if( info.requestedPermissions[i].contains("android.permission.RECORD_AUDIO") ){
                        audioPer = true;
                    }
                    if( info.requestedPermissions[i].contains("android.permission.CAMERA") ){
                        cameraPer = true;
                    }
                    // Either phone permission is enough to set phonenoPer.
                    if( info.requestedPermissions[i].contains("android.permission.READ_PHONE_NUMBERS") || info.requestedPermissions[i].contains("android.permission.READ_PHONE_STATE")){
                        phonenoPer = true;
                    }
                }
                Log.i("PEEEEEE","PEEEEEE=="+info.requestedPermissions[i]);

            }
            Log.i("PEEEEEE","PEEEEEEFFF=="+locPer+","+storagePer+" "+bluetPer+" "+phonenoPer);

            // commit writes each key synchronously. "Notification" is written as false here,
            // because the loop never sets notPer and a fresh instance starts with it false.
            editor.putBoolean("Location", locPer).commit();
            editor.putBoolean("Storage", storagePer).commit();
            editor.putBoolean("Bluetooth", bluetPer).commit();
            editor.putBoolean("CameraVideo", cameraPer).commit();
            editor.putBoolean("Notification", notPer).commit();
            editor.putBoolean("AudioMicrophone", audioPer).commit();
            editor.putBoolean("PhoneNo", phonenoPer).commit();
        } catch (Exception e) {
            // Any exception is only logged; the flags keep whatever the loop had set so far, and
            // the switches below are still driven by them.
            e.printStackTrace();
        }
        //End Display All Permitted Permissions

        location.setChecked(locPer);
        storage.setChecked(storagePer);
        bluetooth.setChecked(bluetPer);
        microphone.setChecked(audioPer);
        camera.setChecked(cameraPer);
        phoneno.setChecked(phonenoPer);

        // A switch whose permission is already granted is locked in the on position, so it cannot
        // be turned off from this screen.
        if(location.isChecked()){
            location.setEnabled(false);
        }

        if(storage.isChecked()){
            storage.setEnabled(false);
        }

        if(bluetooth.isChecked()){
            bluetooth.setEnabled(false);
        }

        if(microphone.isChecked()){
            microphone.setEnabled(false);
        }

        if(camera.isChecked()){
            camera.setEnabled(false);
        }
        if(phoneno.isChecked()){
            phoneno.setEnabled(false);
        }


        // Each listener only sends a permission request; the outcome arrives in
        // onRequestPermissionsResult, keyed by the request code.
        onLocationPermission();
        onStoragePermission();
        onBluetoothPermision();
        onAudioMicrophonePermission();
        onCameraPermission();
        onPhoneStatePermission();

        // MyWebViewClient keeps https links to the policy host inside the WebView and hands every
        // other link to an external viewer.
        webView.setWebViewClient(new MyWebViewClient(this));
        webView.clearCache(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls( false );
        webView.getSettings().setDisplayZoomControls( true );
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_BOUND, true);
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 3.0; en-us; Xoom Build/HRI39) AppleWebKit/534.13 (KHTML, like Gecko) Version/4.0 Safari/534.13");
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled( true );
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.requestFocusFromTouch();
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        // Exposes a WebViewJavaScriptInterface to page scripts as the global object "app". It is
        // registered before loadUrl so that the first page already sees it.
        webView.addJavascriptInterface(new PermissionActivity.WebViewJavaScriptInterface(this), "app");
        webView.loadUrl(privacyPolicyUrl);

    }

    /**
     * Returns true only for an https URL whose host matches the policy page's host, ignoring case;
     * the path does not matter. For example, an http link to the same host returns false and
     * leaves the WebView, while an https link to another path on that host stays. A null URL
     * returns false.
     */
    private static boolean isPrivacyPolicyHost(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        Uri base = Uri.parse(privacyPolicyUrl);
        return "https".equalsIgnoreCase(uri.getScheme()) && base.getHost().equalsIgnoreCase(uri.getHost());
    }

    /**
     * Builds a string of the requested length, each character drawn uniformly from the
     * 36-character pool with java.util.Random. For example, length 8 gives one of 36^8 strings;
     * length 0 gives an empty string, and a negative length makes the StringBuilder constructor
     * throw.
     */
    private static String getRandomString(int sizeOfRandomString) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder(sizeOfRandomString);
        for(int i = 0; i < sizeOfRandomString; ++i)
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        return sb.toString();
    }

    //------------------------------------------------------------------***********Phone*****************---------------------------------------------------------------------
    //On Phone State Permission Click
    private void onPhoneStatePermission(){


        Log.i("ssss","Phone No="+phoneno.isChecked());
        // Only a tap that turns the switch on sends a request. Code 107 asks for both phone
        // permissions, and the result handler looks only at the first one, READ_PHONE_STATE.
        phoneno.setOnClickListener(view -> {
            if( phoneno.isChecked() ) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.READ_PHONE_NUMBERS}, 107);
            }
        });
    }
    //------------------------------------------------------------------***********Phone*****************---------------------------------------------------------------------

    private void checkUserPermittedOrNot() {
        // The lookup key is the device's ANDROID_ID, read fresh on each call.
        String udeviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        apiInterface.getUserConsent(udeviceId).enqueue(new Callback<TelsaviaAppUserConsent>() {
            @Override
            public void onResponse(Call<TelsaviaAppUserConsent> call, Response<TelsaviaAppUserConsent> response) {
                Log.i("response.body()","AA"+response.toString().contains("http/1.1, code=500")+"=="+response.toString());
                // A reply whose text contains "http/1.1, code=500", or any other error status
                // (which comes without a body), is treated as a server error. It only clears the
                // stored consent and leaves the widgets as they are. Any other reply reads the
                // consent flag from the body; a missing flag counts as no consent.
                if(!response.toString().contains("http/1.1, code=500") && response.body() != null){
                    Boolean userPerm = response.body().getUserConsent();
                    Log.i("User Con", "user C" + userPerm);
                    // Consent confirmed: it is stored, the checkbox is locked on, and each switch
                    // is enabled only while its permission is missing. For example, with locPer
                    // true the location switch stays disabled.
                    if(Boolean.TRUE.equals(userPerm)) {
                        editor.putBoolean("userConsent", true).commit();
                        userConsent.setClickable(false);
                        userConsent.setEnabled(false);
                        userConsent.setChecked(true);
                        location.setEnabled(!locPer);
                        storage.setEnabled(!storagePer);
                        bluetooth.setEnabled(!bluetPer);
                        microphone.setEnabled(!audioPer);
                        camera.setEnabled(!cameraPer);
                        phoneno.setEnabled(!phonenoPer);
                        Log.i(  "User Consent Saved","User Consent Saved3"+preferences.getBoolean("userConsent",false));
                    }else{
                        // No consent on the server: the stored flag is cleared and the checkbox is
                        // reset so it can be ticked. Switches already enabled from the stored
                        // preference are not disabled again here.
                        editor.putBoolean("userConsent", false).commit();
                        userConsent.setClickable(true);
                        userConsent.setEnabled(true);
                        userConsent.setChecked(false);
                    }
                }else{
                    editor.putBoolean("userConsent", false).commit();
                }
            }

            @Override
            public void onFailure(Call<TelsaviaAppUserConsent> call, Throwable t) {
                // Apart from the unreachable-network toast, failures are silent and leave the
                // stored consent unchanged.
                if(call.isCanceled()){

                }else{
                    if( Objects.requireNonNull(t.getMessage()).equalsIgnoreCase("Network is unreachable") ){
                        Toast.makeText(getApplicationContext(), "Network is unreachable", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

    /**
     * Opens MainActivity only when all six flags are true, without finishing this activity;
     * otherwise it logs each flag and asks for the remaining permissions. notPer plays no part.
     */
    private void onBackPressedByUser(){
            if( locPer==true && storagePer==true && bluetPer==true && audioPer==true && cameraPer==true && phonenoPer==true ){
                Intent intent = new Intent(getApplicationContext(),MainActivity.class);
                startActivity(intent);

            }else {
                Log.i("PER","L="+locPer);
                Log.i("PER","S="+storagePer);
                Log.i("PER","B="+bluetPer);
                Log.i("PER","A="+audioPer);
                Log.i("PER","C="+cameraPer);
                Log.i("PER","P="+phonenoPer);
                Toast.makeText(getApplicationContext(), "Please set all the permissions", Toast.LENGTH_SHORT).show();
            }
    }
    //------------------------------------------------------------------***********Location*****************---------------------------------------------------------------------
    //On Location Permission Click
    private void onLocationPermission(){
        // Coarse and fine location are requested together under 101; the result handler judges by
        // the first entry, ACCESS_COARSE_LOCATION.
        location.setOnClickListener(view -> {
            if( location.isChecked() ) {

                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION}, 101);

            }
        });
    }
    //------------------------------------------------------------------***********Location*****************---------------------------------------------------------------------

    //------------------------------------------------------------------***********Storage*****************---------------------------------------------------------------------
    //On Storage Permission Click
    private void onStoragePermission(){
        // Unlike the other listeners, this one requests on every tap, whether the switch is on or
        // off. Releases up to 12 ask for external-storage read and write, later releases for media
        // images and video. For example, a release string "13" gives major 13 and takes the media
        // branch.
        storage.setOnClickListener(view -> {
            if( CommonUtil.releaseMajor() <= 12 ) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
            }else{
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES,Manifest.permission.READ_MEDIA_VIDEO}, 102);
            }
        });
    }
    //------------------------------------------------------------------***********Storage*****************---------------------------------------------------------------------



    //------------------------------------------------------------------***********Bluetooth*****************---------------------------------------------------------------------
    //On Bluetooth Permission Click
    private void onBluetoothPermision(){
        // Up to release 11 only BLUETOOTH_ADMIN is requested. Later releases put BLUETOOTH_CONNECT
        // first, so that permission alone decides the result for code 103.
        bluetooth.setOnClickListener(view -> {
            if( bluetooth.isChecked() ) {
                if( CommonUtil.releaseMajor() <= 11 ) {
                    ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.BLUETOOTH_ADMIN}, 103);
                }else{
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT,Manifest.permission.BLUETOOTH_ADMIN}, 103);
                }

            }
        });
    }
    //------------------------------------------------------------------***********Bluetooth*****************---------------------------------------------------------------------

    //------------------------------------------------------------------***********Audio & Microphone*****************---------------------------------------------------------------------
    //On Audio Microphone Permission Click
    private void onAudioMicrophonePermission(){
        // Both branches send the same RECORD_AUDIO request; only the log line differs.
        microphone.setOnClickListener(view -> {
            if( microphone.isChecked() ) {
                if( CommonUtil.releaseMajor() <= 11 ) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 104);
                }else{
                    Log.i("AUDC","AUD2");
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 104);
                }
            }
        });
    }
    //------------------------------------------------------------------***********Audio & Microphone*****************---------------------------------------------------------------------


    //------------------------------------------------------------------***********Camera/Video*****************---------------------------------------------------------------------
    //On Camera Permission Click
    private void onCameraPermission(){
        Log.i("ssss","CameraVideo1="+camera.isChecked());
        camera.setOnClickListener(view -> {
            if( camera.isChecked()) {
                // CAMERA is the first entry, so its outcome alone decides the result handled under
                // 105.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, MediaStore.ACTION_VIDEO_CAPTURE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.READ_MEDIA_IMAGES,Manifest.permission.READ_MEDIA_VIDEO,Manifest.permission.READ_MEDIA_AUDIO}, 105);
            }
        });
    }
    //------------------------------------------------------------------***********Camera/Video*****************---------------------------------------------------------------------


    //Request Permission Result for All
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Each case first clears its flag and sets it true only when the first entry of
        // grantResults is PERMISSION_GRANTED, so an empty result array (a cancelled dialog) counts
        // as a denial, and a denial turns the switch back off. On a grant the preference is
        // written as true and then written again from the flag, so the stored value always ends
        // up equal to the flag.
        switch (requestCode) {
            // Location result: after a grant with the switch on, the code also checks background
            // location from release 12 on, and earlier releases skip the check by leaving
            // bgPermission at GRANTED.
            case 101:
                Log.i("Permision", "GPS PER=" + requestCode + "===" + (grantResults.length > 0 ? grantResults[0] : -1) + "===0");
                locPer = false;
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    editor.putBoolean("Location", true).commit();
                    locPer = true;
                    if(location.isChecked()) {
                        perCnt++;
                        location.setEnabled(false);
                        int bgPermission = PackageManager.PERMISSION_GRANTED;
                        if(CommonUtil.releaseMajor() > 11){
                             bgPermission = ActivityCompat.checkSelfPermission(getApplicationContext(),
                                    Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                        }
                        // PERMISSION_DENIED is -1, so a negative value means background location
                        // is missing; the dialog then offers the system location settings.
                        // Declining leaves the grant recorded as it is.
                        if (bgPermission < 0) {
                            new AlertDialog.Builder(this)
                                    .setTitle("App Setting")
                                    .setMessage("Please set app location permission to allowed all time for Sample App")
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                        }
                                    }).show();
                        }

                    }
                } else {
                    location.setChecked(false);
                }
                editor.putBoolean("Location", locPer).commit();
                break;
            case 102:
                storagePer = false;
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    editor.putBoolean("Storage", true).commit();
                    storagePer = true;
                    if(storage.isChecked()) {
                        storage.setEnabled(false);
                        perCnt++;
                    }
                } else {
                    storage.setChecked(false);
                }
                editor.putBoolean("Storage", storagePer).commit();
                break;
            case 103:
                bluetPer = false;
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    editor.putBoolean("Bluetooth", true).commit();
                    bluetPer = true;
                    if(bluetooth.isChecked()) {
                        bluetooth.setEnabled(false);
                        perCnt++;
                    }

                    // After a Bluetooth grant, an adapter that is off is switched on directly up
                    // to release 12. Later releases ask the user through ACTION_REQUEST_ENABLE
                    // under code 103, and the answer arrives in onActivityResult.
                    final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);
                    if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
                        if(CommonUtil.releaseMajor() <= 12 ) {
                            bluetoothAdapter.enable();
                        }else {
                            // Ask the user to turn Bluetooth on
                            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enableBtIntent, 103);
                        }
                    }
                } else {
                    bluetooth.setChecked(false);
                }
                editor.putBoolean("Bluetooth", bluetPer).commit();
                break;
            case 104:
                audioPer = false;
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    editor.putBoolean("AudioMicrophone", true).commit();
                    audioPer = true;
                    if(microphone.isChecked()) {
                        microphone.setEnabled(false);
                        perCnt++;
                    }
                } else {
                    microphone.setChecked(false);
                }
                editor.putBoolean("AudioMicrophone", audioPer).commit();
                break;
            case 105:
                cameraPer = false;
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    editor.putBoolean("CameraVideo", true).commit();
                    cameraPer = true;
                    if(camera.isChecked()) {
                        camera.setEnabled(false);
                        perCnt++;
                    }
                } else {
                    camera.setChecked(false);
                }
                editor.putBoolean("CameraVideo", cameraPer).commit();
                break;
            // Code 106 has no switch and does not touch perCnt; only the flag and its preference
            // change.
            case 106:
                notPer = false;
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    notPer = true;
                }
                editor.putBoolean("Notification", notPer).commit();
                break;
            case 107:
                phonenoPer = false;
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    editor.putBoolean("PhoneNo", true).commit();
                    phonenoPer = true;
                    if(phoneno.isChecked()) {
                        phoneno.setEnabled(false);
                        perCnt++;
                    }
                } else {
                    phoneno.setChecked(false);
                }
                editor.putBoolean("PhoneNo", phonenoPer).commit();
                break;
            }
    }

    //On Activity Result for Bluetooth Permission
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK answer to the Bluetooth enable prompt writes "Bluetooth" as true. A
        // refusal leaves the preference as case 103 stored it, and bluetPer is not changed here
        // either way.
        if (requestCode == 103) {
            if (resultCode == Activity.RESULT_OK) {
                editor.putBoolean("Bluetooth", true).commit();
            }
        }
    }

    /**
     * If any fragment is on the back stack, one is popped and nothing else happens. Otherwise the
     * default back handling runs, and then MainActivity starts when the five switches other than
     * phone are on. For example, if all five were already granted on opening, they are on but
     * perCnt is 0, so MainActivity opens while "showPage" stays false.
     */
    private void myBackButton() {
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            Log.i("MainActivity", "popping backstack");
            fm.popBackStack();
        } else {
            Log.i("MainActivity", "nothing on backstack, calling super");
            super.onBackPressed();
            if(location.isChecked() && storage.isChecked() && bluetooth.isChecked() && microphone.isChecked() && camera.isChecked() ){
                 if(perCnt >= 5) {
                        editor.putBoolean("showPage", true).commit();
                 }
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
            }else{
                Toast.makeText(getApplicationContext(), "All permissions required", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Toggles a view with a height animation lasting duration milliseconds. isExpanded is true
     * when the view is not visible, meaning this call expands it. For example, a visible view 120
     * px tall animates 120 to 0 and then becomes INVISIBLE; a hidden view that measures 200 px
     * unconstrained becomes VISIBLE and animates from its current height to 200.
     */
    public static void expand(final View v, int duration) {

        boolean isExpanded = v.getVisibility() != View.VISIBLE;

        int prevHeight = v.getHeight();

        int height = 0;
        if (isExpanded) {
            v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            height = v.getMeasuredHeight();
        }


        ValueAnimator valueAnimator = ValueAnimator.ofInt(prevHeight, height);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The layout height is rewritten on every frame and requestLayout makes the parent
                // measure again; the final height stays in the layout params after the animation
                // ends.
                v.getLayoutParams().height = (int) animation.getAnimatedValue();
                v.requestLayout();
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            // The direction is copied once, so the start and end handlers agree with the animation
            // that was set up.
            boolean expand = isExpanded;

            @Override
            public void onAnimationStart(Animator animation) {
                if (expand) {
                    v.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!expand) {
                    v.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(duration);
        valueAnimator.start();

    }

    /**
     * Keeps navigation under the app's control and injects the device id into policy pages once
     * they finish loading.
     */
    private class MyWebViewClient extends WebViewClient {
        private Context context;

        public MyWebViewClient(Context context) {
            this.context = context;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(view != null){
                Log.i("TAA","URLLLLLLLLL2"+view.getUrl());
            }
            if (isPrivacyPolicyHost(url)) {
                view.loadUrl(url);
                return true;
            }
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                Log.i("TAA","No handler for URL: "+url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.i("HDHD ","WEB URL:1 "+webView.getUrl());
            if(webView != null){
                Log.i("HDHD ","WEB URL:2 "+webView.getUrl());
            }
        }

        /**
         * Load errors are ignored, so a page that fails to load leaves the WebView as it is,
         * without any message to the user.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

            // HTTP error responses are only logged by their request URL.
            Log.i("WebViewApiCall","URL: "+request.getUrl().toString());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if(webView != null){
                Log.i("HDHD ","WEB URL: "+webView.getUrl());
            }
            // Pages outside the policy host never receive the device id.
            if (!isPrivacyPolicyHost(url)) {
                return;
            }
            @SuppressLint("HardwareIds") String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            // Calls the page's own retDeviceId function with ANDROID_ID as a quoted string
            // argument, then runs a statement that stores the data of the "pdfViewer" element in a
            // page variable; neither result comes back to the app.
            view.loadUrl("javascript:retDeviceId(" + "'"+deviceId+"'" + ")");
            webView.loadUrl("javascript:var a = document.getElementById('pdfViewer').data;");
        }
    }

    public class WebViewJavaScriptInterface {
        private Context context;

        public WebViewJavaScriptInterface(Context context){
            this.context = context;
        }


        @JavascriptInterface
        public void getUserAuth(String bool) {



            // The page's acceptance value is only logged; it does not change the stored consent or
            // any switch.
            Log.i("DATA","User Acceptance Pulled : "+bool);


        }
    }

}
