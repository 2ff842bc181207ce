/*
 * Hosts the rider web app in a WebView and connects it to the device: location reports, push-token
 * and device registration, camera and file pickers, files the page hands over for viewing or
 * sharing, and installing an update package. Default SharedPreferences is the shared state. The
 * page's app bridge stores the user, location and messages there, and the location listener, the
 * 60-second and 30-minute schedulers and the page-load hook read them back and post to the server
 * through the Retrofit Api. In the other direction, a main-thread handler loop polls flags on
 * APIClient and pushes stored messages into the page with evaluateJavascript. Permission checks
 * gate the first load and send the user to PermissionActivity when anything is missing, and
 * onCreate must run basicSetup first because it creates the preferences and editor that every
 * other step uses.
 */
package com.telsavia.rider;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.telsavia.rider.common.AllPrintings;
import com.telsavia.rider.common.Api;
import com.telsavia.rider.common.CommonUtil;
import com.telsavia.rider.common.GoogleMapFragment;
import com.telsavia.rider.model.TelsaviaAppDeviceData;
import com.telsavia.rider.model.RiderLocation;
import com.telsavia.rider.model.UserToken;
import com.telsavia.rider.retrofit.APIClient;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * The activity is also the navigation drawer's listener, so every drawer tap arrives in
 * onNavigationItemSelected, which closes the drawer itself.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    public Context context;
    /**
     * Chooses the picker that onShowFileChooser opens. The page sets it through
     * disableFileChhoserfunction to Camera, Video or File, compared without regard to case. While
     * it still holds the initial NA, a chooser request only logs an error and opens nothing.
     */
    String showHideCallFor = "NA";
    WebView webView;
    ProgressBar webViewProgressBar;
    WebViewJavaScriptInterface webViewJavaScriptInterface;
    Runnable runnable;
    /**
     * Milliseconds before each run of the polling runnable started by resumeAsAndWhen. Each run
     * re-posts itself with this value, so 5000 gives one check of the APIClient flags every five
     * seconds per running loop.
     */
    int delay = 5000;
    DrawerLayout drawer;
    DownloadManager
            downloadManager;
    /**
     * Id returned by CommunicationManager.DownloadApp for the update package. onDownloadComplete
     * filters its download query by this id, so completions of any other download find no row and
     * are ignored.
     */
    long downloadRefId;
    /**
     * The WebView's pending file-chooser callback. It must be answered exactly once, with URIs or
     * with null. onActivityResult and the camera dialog listeners clear it after answering, and
     * onShowFileChooser answers any leftover one with null before storing the new one.
     */
    ValueCallback<Uri[]> mFilePathCallback;
    Handler messHandler, handler;
    /**
     * FCR is the request code for the system file picker: onShowFileChooser sets it to 3 before
     * launching, and onActivityResult only answers the page when the returned code equals it.
     * height and width are the screen size in pixels, measured in basicSetup and passed to the
     * still camera dialog.
     */
    int FCR = 2, height, width, requestCodes = 0;
    CommunicationManager communicationManager;
    final Activity activity = this;
    /**
     * webViewUrl is both the page the WebView opens and the base URL of the Retrofit client built
     * in basicInitialization, and it is also sent as the source parameter of the logout address.
     * appUrl is the update package downloaded when the server reports a different version.
     */
    String selectedDeviceAddress, deviceId, webViewUrl = "https://rider.example", appUrl = "https://apps.example/mra.apk";
    private static final int CAMERA_REQUEST_CODE = 10;
    private static final String[] CAMERA_PERMISSION = new String[]{Manifest.permission.CAMERA};
    NotificationChannel channel;
    NotificationManager notificationManager;
    ImageButton btn_camera, btn_video, btn_localstorage;
    AllPrintings allPrintings;
    TextView btn_cancel;
    LinearLayout customdialog;
    AlertDialog.Builder dialog;
    AlertDialog alertDialog;
    View mView;
    String mobileNo;
    SharedPreferences.Editor editor;
    SharedPreferences preferences;
    /**
     * userTokenDataSaved stops saveUserToken from posting again once any response has come back.
     * getUserIdAndLoc clears it whenever the page reports a user, so the token is registered again
     * for that user.
     */
    Boolean appPermitted = false, userTokenDataSaved = false;
    private ScheduledExecutorService scheduler;
    Api apiInterface;
    TelsaviaAppDeviceData telsaviaAppDeviceData;
    MenuItem lastShippingMessage;
    /**
     * Per-permission results, filled by allPermissions and checkPermissionsAndLoadUrl and written
     * to preferences under Location, Storage, Bluetooth, CameraVideo, Notification,
     * AudioMicrophone and PhoneNo.
     */
    Boolean locPer = false, phonenoPer = false, audioPer = false, storagePer = false, bluetPer = false, cameraPer = false, notPer = false;
    Boolean loadedPrivacyPolicy = false;
    boolean checkGPS = false;
    boolean checkNetwork = false;
    LocationManager locationManager;
    Location loc;
    LocationTrack locationTrack;
    /**
     * Number of location fixes counted since the last report. onLocationChanged reports when it
     * equals 1 and wraps it from 40 back to 1.
     */
    int posCnt = 0;
    long begin;
    String versionName = "", downloadAppLoc = "";
    /**
     * Set once the device record has been handed to saveDeviceData from onPageFinished. A 500
     * reply in saveDeviceData clears it again, so the next finished page load posts once more.
     */
    Boolean deviceDataSaved = false;
    int backgroundLocationPermissionApproved;
    /**
     * The bundle passed to onCreate, kept so basicSetup and initializeWebView can restore the
     * WebView's back-forward list after a restart. It is null on a fresh launch, which makes both
     * of them load or keep the start page instead.
     */
    Bundle savedInstanceStateForWeb;
    /**
     * True until the first ScheduleInitialTaskApp run on the main thread, which is the only run
     * that checks the server for a different app version.
     */
    Boolean runningAtFirstApp = true;
    /**
     * Held from basicInitialization until onDestroy, so the screen dims instead of turning off
     * while this activity exists.
     */
    PowerManager.WakeLock wakeLock;
    /**
     * A location listener that the activity constructs directly with new. Its constructor
     * registers for updates straight away and onDestroy unregisters it. It writes the activity's
     * locationManager, checkGPS, checkNetwork and loc fields as well as its own latitude and
     * longitude.
     */
    public class LocationTrack extends Service implements LocationListener {
        /**
         * Zero time and zero distance ask each provider for every fix it produces. How often the
         * server hears about a position is set by the posCnt count in onLocationChanged, not by
         * these values.
         */
        private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 0;
        private static final long MIN_TIME_BW_UPDATES = 0;
        private final Context mContext;
        boolean canGetLocation = false;
        double latitude;
        double longitude;
        public LocationTrack(Context context) {
            this.mContext = context;
            getLocation();
        }
        /**
         * Registers this listener with each enabled provider and seeds latitude and longitude from
         * that provider's last known fix. When both providers are on, the network fix is read
         * second and, when it exists, replaces the GPS coordinates. Returns the activity's loc,
         * which stays at its previous value when no provider is enabled. Any exception, for
         * example from a missing location permission, is printed and stops the remaining steps.
         */
        private Location getLocation() {
            try {
                locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                checkGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                checkNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                Log.i("LOC & GPS", "Network=" + checkNetwork + " ,GPS=" + checkGPS);
                // With neither provider enabled nothing is registered, canGetLocation stays false
                // and no fix will ever reach onLocationChanged.
                if (checkGPS || checkNetwork) {
                    this.canGetLocation = true;
                    if (checkGPS) {
                        ActivityCompat.checkSelfPermission(mContext, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                        if (locationManager != null) {
                            loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (loc != null) {
                                latitude = loc.getLatitude();
                                longitude = loc.getLongitude();
                            }
                        }
                    }
                    if (checkNetwork) {
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                        if (locationManager != null) {
                            // loc is overwritten here even with null, so the check below guards
                            // only the network fix. Coordinates already copied from a GPS fix stay
                            // in place when the network has none.
                            loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        }
                        if (loc != null) {
                            latitude = loc.getLatitude();
                            longitude = loc.getLongitude();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return loc;
        }
        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
        /**
         * Reports every 39th fix: posCnt runs 1, 2 … 39, and on the 40th fix it wraps back to 1,
         * so fixes 1, 40, 79 and so on are sent. A report stores the point as lat===long under
         * longLat, which runInEvery60Seconds and readLongLat read back, and posts it with the
         * stored rider email and push token.
         */
        @Override
        public void onLocationChanged(@NonNull Location location) {
            Log.i("TTTTTT", "LOC CHANGED= Lati=" + location.getLatitude() + "==Long=" + location.getLongitude());
            Intent intent = new Intent("android.location.NetworkLocation");
            intent.putExtra("location", location);
            posCnt = posCnt + 1;
            Log.i("Time Scan", "Time Checking1 " + posCnt);
            if (posCnt == 40) {
                posCnt = 1;
            }
            if (posCnt == 1) {
                // Each report also calls resumeAsAndWhen, which posts one more polling runnable to
                // the main handler and, when showPage is set, rechecks permissions.
                resumeAsAndWhen();
                Log.i("Time Scan", "Time Checking2 " + posCnt);
                // A point lying exactly on zero latitude or zero longitude is treated as no fix,
                // so it is neither stored nor sent.
                if (location.getLatitude() != 0 && location.getLongitude() != 0) {
                    editor.putString("longLat", location.getLatitude() + "===" + location.getLongitude()).commit();
                    updateRiderCurrentLocation(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), preferences.getString("rider_email", "NA"), preferences.getString("Token", "NA"));
                }
            }
        }
    }
    /**
     * The order of the steps matters. basicSetup creates the preferences and editor that every
     * later step reads, and it restores or loads the page. basicInitialization then creates the
     * handler and the Retrofit client before it constructs LocationTrack, whose callbacks use
     * both. onResume, which follows, starts the first polling loop on that handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before basicSetup runs, because basicSetup reads it to choose between restoring
        // the page and loading webViewUrl.
        savedInstanceStateForWeb = savedInstanceState;
        setContentView(R.layout.activity_main);
        context = getApplicationContext();
        webView = findViewById(R.id.mainwebview);
        communicationManager = new CommunicationManager(context);
        scheduler = Executors.newScheduledThreadPool(1);
        basicSetup();
        initializeWebView();
        basicInitialization();
        createNotificationChannel();
        Timer timer = new Timer();
        // The first run comes after 300000 ms, five minutes. The period of 60,000,000 ms is about
        // 16.7 hours, and only the first run does any work because that run clears
        // runningAtFirstApp.
        timer.schedule(new ScheduleInitialTaskApp(), 300000, 1 * 60 * 1000000);
        runInEvery30Minutes();
        runInEvery60Seconds();
    }
    /**
     * setIntent makes later getIntent calls return this newer intent. handleIntent then opens any
     * url_to_load extra in the WebView.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }
    /**
     * Reached from onNewIntent, when an intent is delivered to the activity while it is running. A
     * missing or empty url_to_load extra leaves the current page as it is.
     */
    private void handleIntent(Intent intent) {
        String urlToLoad = intent.getStringExtra("url_to_load");
        if (urlToLoad != null && !urlToLoad.isEmpty()) {
            Log.d("MainActivity", "Loading URL: " + urlToLoad);
            webView.loadUrl(urlToLoad);
        }
    }

    /**
     * Resends the last stored point so the server keeps seeing a position even when no new fix
     * arrives. The first run is 20 seconds after the call, and each later run starts 60 seconds
     * after the previous one ends. Each call builds its own five-thread pool, and the job runs off
     * the main thread, where it only reads preferences and enqueues a request.
     */
    public void runInEvery60Seconds() {
        ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(5);
        scheduler.scheduleWithFixedDelay(() -> {
            // longLat holds lat===long as written by onLocationChanged; for 12.5===77.3 this gives
            // lat 12.5 here and longi 77.3 below.
            String lat = preferences.getString("longLat", "NA").split("===")[0];
            // No stored location yet leaves only "NA" without a longitude part
            String[] longLat = preferences.getString("longLat", "NA").split("===");
            String longi = longLat.length > 1 ? longLat[1] : "NA";
            Log.i("In Every 60", "60 Seconds " + lat + "===0" + longi);
            // Both parts must be present, so with nothing stored yet, lat is NA and no request is
            // made.
            if (!(lat.equalsIgnoreCase("NA") || longi.equalsIgnoreCase("NA"))) {
                updateRiderCurrentLocation(lat, longi, preferences.getString("rider_email", "NA"), preferences.getString("Token", "NA"));
            }
        }, 20, 60, TimeUnit.SECONDS);
    }

    /**
     * Retries the push-token registration 30 seconds after the call and then 30 minutes after each
     * run ends. saveUserToken makes no request once a response has set userTokenDataSaved, and
     * none while the stored values it needs are still absent.
     */
    public void runInEvery30Minutes() {
        ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(5);
        scheduler.scheduleWithFixedDelay(() -> {
            Log.i("You Called Token", "Called Me Now With userId & Loc " + preferences.getString("userId", "NA") + "===" + preferences.getString("loc", "NA"));
            saveUserToken();
        }, 30, 30 * 60, TimeUnit.SECONDS);
    }

    /**
     * Creates the preferences, the editor and the bridge instance that the drawer and the polling
     * loop call into. If allPermissions reports everything granted, the WebView restores its saved
     * state, loads webViewUrl when online, or shows an inline network message. Otherwise
     * PermissionActivity is opened on top of this screen.
     */
    public void basicSetup() {
        begin = System.currentTimeMillis();
        drawer = findViewById(R.id.drawer_layout);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        webViewJavaScriptInterface = new WebViewJavaScriptInterface(getApplicationContext());
        // From API 30 (R) on, the status bar takes the title-bar colour, and the light-bar
        // appearance gives it dark icons. Older releases keep the theme's bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.mytitlebar));
            WindowInsetsController wic = window.getDecorView().getWindowInsetsController();
            wic.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        }
        // Screen size in pixels, handed later to StillCameraDialog through enableStillCamera.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;
        backgroundLocationPermissionApproved = ActivityCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // Manage permission things
        if (allPermissions()) {
            Log.i("RRRRRR", "RRRRRRRRR1");
            if (savedInstanceStateForWeb != null) {
                webView.restoreState(savedInstanceStateForWeb);
            } else if (isInternetOn(context)) {
                webView.loadUrl(webViewUrl);
            } else {
                webView.loadData("<h1 style='margin-top:60%;text-align:center;font-size:48px'>Network issue, Try again if fixed.</h1>", "text/html; charset=UTF-8", null);
            }
        } else {
            Intent intent = new Intent(getApplicationContext(), PermissionActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Configures the main WebView: how links are routed, its settings, the app bridge, and the
     * chrome client that handles new windows, permission prompts and file choosers. Any exception
     * thrown during setup is caught and ignored.
     */
    public void initializeWebView() {
        try {
            webView = findViewById(R.id.mainwebview);
            // An anonymous subclass of MyWebViewClient. It keeps the parent's handling of page
            // start, page finish and errors but supplies its own versions of both link-routing
            // methods.
            webView.setWebViewClient(new MyWebViewClient(this) {
                @Override
                public boolean shouldOverrideUrlLoading(WebView wv, String url) {
                    Log.i("URL Received=", "URL Received " + url);
                    if (url.startsWith("https://www.google.com/maps") || url.contains("geo:")) {
                        Uri gmmIntentUri2 = navigationUri(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri2);
                        intent.setPackage("com.google.android.apps.maps");
                        startActivity(intent);
                        return true; // Return true to indicate that the Intent was handled
                    } else {
                        return false;
                    }

                }

                // Routes a tapped link by checking, in this order, intent links, UPI payment
                // links, maps and geo links, telephone and messaging links, the logout target,
                // account sign-in pages, and finally everything else. Returning true tells the
                // WebView that the app has dealt with the link.
                @RequiresApi(api = Build.VERSION_CODES.N)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    String url = request.getUrl().toString();
                    Log.i("URL Received=", "URL Received2 " + url);
                    if (url.startsWith("intent://")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(Intent.createChooser(intent, "Pay with UPI"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            return true;
                        }
                    }
                    if (url.startsWith("upi://")) {
                        try {
                            Intent upiIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(Intent.createChooser(upiIntent, "Pay with UPI"));
                        } catch (Exception e) {
                            Toast.makeText(MainActivity.this, "Error launching UPI app", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        return true;
                    }
                    if (url.startsWith("https://www.google.com/maps") || url.contains("geo:")) {
                        Uri gmmIntentUri2 = navigationUri(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri2);
                        intent.setPackage("com.google.android.apps.maps");
                        startActivity(intent);
                        return true; // Return true to indicate that the Intent was handled
                    }
                    // All five schemes go to ACTION_DIAL with the link as the data URI.
                    if (url.startsWith("tel:") ||
                            url.startsWith("sms:") ||
                            url.startsWith("smsto:") ||
                            url.startsWith("mms:") ||
                            url.startsWith("mmsto:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(url));
                        activity.startActivity(intent);
                        return true;
                    }
                    // Logout runs in a Custom Tab at the sign-in service's logout address, with
                    // webViewUrl passed as source, instead of in the WebView. A Custom Tab uses
                    // the browser's cookie store, not the WebView's.
                    if (url.contains("target=logout")) {
                        Log.i("Logout URL Called {}", url);
                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        builder.setToolbarColor(ContextCompat.getColor(view.getContext(), R.color.mytitlebar));
                        builder.setShowTitle(false);
                        builder.setStartAnimations(view.getContext(), android.R.anim.fade_in, android.R.anim.fade_out);
                        builder.setExitAnimations(view.getContext(), android.R.anim.fade_in, android.R.anim.fade_out);
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.back);
                        builder.setCloseButtonIcon(bitmap);
                        CustomTabsIntent customTabsIntent = builder.build();
                        customTabsIntent.launchUrl(view.getContext(), Uri.parse("https://authlogin.example/api/v1/logout?cnt=1&source=" + webViewUrl));
                        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        return true;
                    }
                    // Account sign-in pages on accounts.google.com open in the same style of
                    // Custom Tab, and the WebView stays on its current page.
                    if (url.contains("accounts.google.com")) {
                        Log.i("CustomTabsIntent Login {}", url);
                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        builder.setToolbarColor(ContextCompat.getColor(view.getContext(), R.color.mytitlebar));
                        builder.setShowTitle(false);
                        builder.setStartAnimations(view.getContext(), android.R.anim.fade_in, android.R.anim.fade_out);
                        builder.setExitAnimations(view.getContext(), android.R.anim.fade_in, android.R.anim.fade_out);
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.back);
                        builder.setCloseButtonIcon(bitmap);
                        CustomTabsIntent customTabsIntent = builder.build();
                        customTabsIntent.launchUrl(view.getContext(), Uri.parse(url));
                        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        return true;
                    } else {
                        // Any other link is loaded into the view here when the device is online;
                        // when offline, an inline message replaces the page. In both cases false
                        // is returned.
                        if (isInternetOn(context)){
                            view.loadUrl(url);
                        }else {
                            webView.loadData("<h1 style='margin-top:50%;text-align:center;font-size:48px'>Internet Connection Issue, Try Again.</h1>", "text/html; charset=UTF-8", null);
                        }
                        return false;
                    }
                }
            });
            // Empties the cache, including its files on disk, every time the activity is created.
            webView.clearCache(true);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
            webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false);
            // Every request carries this fixed tablet user agent, so the server sees this string
            // and not the one the device would send.
            webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 3.0; en-us; Xoom Build/HRI39) AppleWebKit/534.13 (KHTML, like Gecko) Version/4.0 Safari/534.13");
            webView.getSettings().setLightTouchEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setAllowFileAccessFromFileURLs(true);
            webView.requestFocusFromTouch();
            webView.getSettings().setGeolocationEnabled(true);
            // Geolocation permission decisions are stored in the app's private database folder.
            String databasePath = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
            webView.getSettings().setGeolocationDatabasePath(databasePath);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            // When the device is offline at setup time, pages come from the cache when they are in
            // it and from the network otherwise.
            if (!isInternetOn(getApplicationContext())) {
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(webView, true);
            webView.getSettings().setGeolocationEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            webView.getSettings().setAllowContentAccess(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setGeolocationEnabled(true);
            webView.getSettings().setAllowContentAccess(true);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            // Needed for onCreateWindow below to be called when a page opens a new window.
            webView.getSettings().setSupportMultipleWindows(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setSupportZoom(false);
            webView.setScrollbarFadingEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setSupportMultipleWindows(true);
            // Exposes a second WebViewJavaScriptInterface to page script as window.app. It holds
            // nothing beyond its context, so it and the field instance read and write the same
            // activity fields and preferences.
            webView.addJavascriptInterface(new WebViewJavaScriptInterface(this), "app");
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // Restoring here again brings back the back-forward list after the settings and
            // clients are in place.
            if (savedInstanceStateForWeb != null) {
                Log.i("Restore Instance", "Restore Instance21==" + savedInstanceStateForWeb.toString().length());
                webView.restoreState(savedInstanceStateForWeb);
            }

            // Moves focus into the WebView on each press and release, so page inputs take keyboard
            // input. Returning false still lets the WebView handle the touch itself.
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            v.requestFocusFromTouch();
                            break;
                    }
                    return false;
                }
            });

            webView.setWebChromeClient(new WebChromeClient() {
                // Each new window is a child WebView added inside the calling view and handed back
                // through the transport message. sendToTarget must come after setWebView so the
                // page's new window binds to the child. The child's client sends maps and geo
                // links to the maps app and keeps every other link.
                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                    WebView newWebView = new WebView(MainActivity.this);
                    newWebView.getSettings().setJavaScriptEnabled(true);
                    newWebView.getSettings().setSupportZoom(false);
                    newWebView.getSettings().setBuiltInZoomControls(true);
                    newWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
                    newWebView.getSettings().setSupportMultipleWindows(true);
                    view.addView(newWebView);
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(newWebView);
                    resultMsg.sendToTarget();
                    newWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                    newWebView.setWebViewClient(new WebViewClient() {
                        @RequiresApi(api = Build.VERSION_CODES.N)
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                            String url = request.getUrl().toString();
                            return handleUrl(webView.getContext(), url);
                        }
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            return handleUrl(view.getContext(), url);
                        }
                        private boolean handleUrl(Context context, String url) {
                            Log.i("AAAA", "URL Received 2");
                            if (url.startsWith("https://www.google.com/maps") || url.contains("geo:")) {
                                Uri gmmIntentUri2 = navigationUri(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri2);
                                intent.setPackage("com.google.android.apps.maps");
                                startActivity(intent);
                                return true; // Return true to indicate that the Intent was handled
                            }
                            return false;
                        }
                    });
                    return true;
                }

                // Only a video-capture resource is acted on. The app asks the OS for CAMERA under
                // request code 1001 and grants the page video capture immediately, without waiting
                // for the user's answer.
                @Override
                public void onPermissionRequest(PermissionRequest request) {
                    String[] resources = request.getResources();
                    for (String resource : resources) {
                        if (resource.equals(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                            ActivityCompat.requestPermissions(MainActivity.this.activity, new String[]{Manifest.permission.CAMERA}, 1001);
                            request.grant(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE});
                            break;
                        }
                    }
                }

                // Location is granted to every origin. The false argument means the answer is not
                // remembered, so the prompt comes back the next time.
                @Override
                public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                    callback.invoke(origin, true, false);
                }

                // Only one chooser can be outstanding: a previous callback is answered with null
                // before the new one is stored. The picker depends on showHideCallFor, which the
                // page must set beforehand. For any other value nothing opens, but true is still
                // returned, so the callback waits until the next chooser call clears it.
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                    Log.i("Show Hide Call", "Show Hide Call2= " + showHideCallFor);
                    Toast.makeText(getApplicationContext(), "Please wait a while..", Toast.LENGTH_LONG).show();
                    try {
                        Thread.sleep(3000);
                    } catch (Exception e) {

                    }
                    requestCodes = 991;
                    if (mFilePathCallback != null) {
                        mFilePathCallback.onReceiveValue(null);
                    }
                    mFilePathCallback = filePathCallback;
                    // Without the CAMERA grant, only the permission request is made and no camera
                    // opens, so the callback stays pending.
                    if (showHideCallFor.equalsIgnoreCase("Camera")) {
                        if (hasCameraPermission()) {
                            enableStillCamera();
                        } else {
                            requestPermission();
                        }
                    } else if (showHideCallFor.equalsIgnoreCase("Video")) {
                        requestCodes = 109;
                        if (hasCameraPermission()) {
                            enableVideoCamera();
                        } else {
                            requestPermission();
                        }
                    } else if (showHideCallFor.equalsIgnoreCase("File")) {
                        // onActivityResult compares the returned request code with FCR, so FCR
                        // must be set before the picker is launched.
                        FCR = 3;
                        Intent i = new Intent();
                        i.setType("*/*");
                        i.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(i, "Select Picture"), FCR);
                    } else {
                        Log.i("Show Hide Call ", "File Selection Error");
                    }
                    return true;
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Creates the handler, the Retrofit client, the download receiver, the drawer wiring, the
     * location listener, the wake lock and the file dialog that later calls rely on. It also
     * clears a previous download and shows the app version and install date in the drawer header.
     */
    public void basicInitialization() {
        webViewProgressBar = findViewById(R.id.progress_bar);
        allPrintings = new AllPrintings(getApplicationContext());
        FirebaseApp.initializeApp(this);
        handler = new Handler();
        messHandler = new Handler();
        // FLAG_SECURE keeps the window out of screenshots, screen recordings and the recent-apps
        // thumbnail.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // All server calls go through this client, which is built on webViewUrl. It has to exist
        // before LocationTrack is created below, because location callbacks post through it.
        apiInterface = APIClient.getClient(webViewUrl).create(Api.class);
        PackageManager manager = getPackageManager();
        if (manager != null)
            try {
                versionName = manager.getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
            } catch (Exception e) {
            }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Clears manageBeepAndTextList and sets NoOfNotification to 0 every time the activity is
        // created.
        editor.putString("manageBeepAndTextList", "").commit();
        editor.putInt("NoOfNotification", 0).commit();
        // Receives every download-complete broadcast. onDownloadComplete narrows this to the
        // update download through downloadRefId.
        registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.bringToFront();
        navigationView.setNavigationItemSelectedListener(this);
        selectedDeviceAddress = preferences.getString("PrinterAddress", "NA");
        lastShippingMessage = navigationView.getMenu().findItem(R.id.lastShippingMessage);
        Log.i("FCM Notifi", "FCM Notif" + preferences.getString("fcmMessages", "NA"));
        View headerView = navigationView.getHeaderView(0);
        TextView versionTextView = headerView.findViewById(R.id.version);
        try {
            versionTextView.setText(getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Constructing LocationTrack registers for location updates at once. The handler and
        // apiInterface, which its callbacks use, are already set above.
        locationTrack = new LocationTrack(MainActivity.this);
        // Starts with showPage false, so the first onResume does not recheck permissions; the
        // drawer's permission item sets it to true.
        editor.putBoolean("showPage", false).commit();
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // Delete the last downloaded file
        if (!preferences.getString("lastFileId", "NA").equalsIgnoreCase("NA")) {
            // Any exception here, including one from the URI lookup in the log line, skips the
            // removal and is ignored.
            try {
                Long lastFileId = Long.valueOf(preferences.getString("lastFileId", "0"));
                Log.d("Deleting", "Deleting Last File With ID =" + lastFileId + "====" + downloadManager.getUriForDownloadedFile(lastFileId).getPath());
                downloadManager.remove(lastFileId);
            } catch (Exception e) {

            }
        }
        // The public Downloads folder, used as the base for the files that sendToAndForDownload,
        // shareFile and downloadFile write.
        downloadAppLoc = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Acquired without a timeout; onDestroy releases it.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "MyApp::MyWakelockTag");
        wakeLock.acquire();
        // The custom dialog view is inflated once here, and its buttons are looked up from it.
        mView = getLayoutInflater().inflate(R.layout.custom_dialog, null);
        btn_camera = mView.findViewById(R.id.camera);
        btn_video = mView.findViewById(R.id.video);
        btn_localstorage = mView.findViewById(R.id.localstorage);
        btn_cancel = mView.findViewById(R.id.btn_cancel);
        customdialog = findViewById(R.id.customdialog);
        dialog = new AlertDialog.Builder(this);
        dialog.setView(mView);
        alertDialog = dialog.create();
        TextView navHeader = drawer.findViewById(R.id.installedOn);
        PackageManager packageManager = this.getPackageManager();
        String packageName = this.getPackageName();
        int flags = 0;
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, flags);
        } catch (
                PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        // firstInstallTime counts milliseconds since the epoch, and it is shown in the device's
        // default date-time format.
        Date installDate = new Date(packageInfo.firstInstallTime);
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        String activationDate = dateFormat.format(installDate);
        navHeader.setText("Installed : "+activationDate);
    }

    // Create a NotificationChannel for Notifications
    public void createNotificationChannel() {
        // Creating a channel with an id that already exists only updates its name and description,
        // so this can run on every creation.
        channel = new NotificationChannel(getString(R.string.default_notification_channel_id),
                "FCM",
                NotificationManager.IMPORTANCE_DEFAULT);
        // Register the channel with the system
        channel.setDescription("FCM Channel");
        notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
        // Fetch token
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    // The push token arrives asynchronously. Until it is stored under Token,
                    // readers such as saveUserToken, the location reports and the device record
                    // see their default values.
                    if (!task.isSuccessful()) {
                        Log.w("TAG", "Fetching FCM registration token failed", task.getException());
                        return;
                    }
                    // Get new FCM registration token
                    String token = task.getResult();
                    Log.d("FCM TOKEN GEN", "FCM token received");
                    editor.putString("Token", token).commit();
                });
    }

    /**
     * The server's answer is split at the first hyphen, and that head is compared with versionName
     * without regard to case. Any difference, older or newer, starts the download. For example,
     * 2.4.0-b7 against 2.3.9 compares 2.4.0 with 2.3.9 and fetches appUrl. The returned id goes to
     * downloadRefId, which onDownloadComplete uses to open the installer.
     */
    private void checkForLatestVersion() {
        if (CommonUtil.isInternetOn(getApplicationContext())) {
            Log.i("DDDDDDD ", "Check App Version1");
            Call<String> call = apiInterface.getLatestAppVersion("TelsaviaRiderApp");
            Log.i("DDDDDDD ", "Check App Version2");
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                    Log.i("DDDDDDD ", "Check App Version3= " + response.body() + "=====" + versionName);
                    if (response.isSuccessful() && response.body() != null) {
                        Log.i("DDDDDDD ", "Check App Version4= " + response.body());
                        if (!response.body().split("-")[0].equalsIgnoreCase(versionName)) {
                            try {
                                communicationManager = new CommunicationManager(context);
                                downloadRefId = communicationManager.DownloadApp(appUrl);
                            } catch (Exception e) {
                                Log.i("HHHHHHHH ", "APK UPDATED ERROR ");
                            }
                            Log.i("HHHHHHHH ", "APK UPDATED2");
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.i("DDDDDDD ", "Check App Version5= " + t.getMessage());
                }
            });
        }
    }

    /**
     * FCR starts at 2 and becomes 3 once a File chooser has been launched. Only a result carrying
     * the code in force at launch answers the page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The system picker's answer to onShowFileChooser's "File": the picked file, or null
        if (requestCode == FCR && mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(resultCode == RESULT_OK && data != null && data.getData() != null ? new Uri[]{data.getData()} : null);
            mFilePathCallback = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The location updates and the wake lock last as long as the screen
        locationManager.removeUpdates(locationTrack);
        wakeLock.release();
        super.onDestroy();
    }

    /**
     * Every resume starts one more polling loop through resumeAsAndWhen. It also handles the
     * return from PermissionActivity when showPage was set.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumeAsAndWhen();
    }

    /**
     * Item ids are tested with separate if statements, and each tap runs the branch that matches
     * its id. The last shipping message is replayed into the page from the title, body and data
     * stored in preferences, once readMessage holds something other than NA. Refresh reloads the
     * current URL. The drawer always closes, and true marks the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.clearCache) {
            clearBrowserCache();
        }
        if (id == R.id.permission) {
            // Open the permission screen
            editor.putBoolean("showPage", true).commit();
            Intent permissionIntent = new Intent(getApplicationContext(), PermissionActivity.class);
            startActivity(permissionIntent);
        }
        if (id == R.id.lastShippingMessage) {
            if (preferences.getString("readMessage", "NA").equalsIgnoreCase("NA")) {
                Toast.makeText(getApplicationContext(), "No latest shipping message", Toast.LENGTH_LONG).show();
            } else if (webViewJavaScriptInterface != null) {
                String body = preferences.getString("body", "NA");
                String title = preferences.getString("title", "NA");
                String data = preferences.getString("data", "NA");
                webViewJavaScriptInterface.pushedOrderData(title, body, data);
            }
        }
        if (id == R.id.refresh) {
            webView.loadUrl(webView.getUrl());
        }
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Registers the push token against the user and location id that the page reported. It is
     * called from getUserIdAndLoc and every 30 minutes. Once any HTTP response comes back, whether
     * success or error status, userTokenDataSaved blocks further posts until the page reports a
     * user again. loc must be a whole number, since it is parsed with Integer.valueOf.
     */
    public void saveUserToken() {
        if (preferences.getString("deviceId", "NA") != "NA" && preferences.getString("Token", "NA") != "NA" && preferences.getString("userId", "NA") != "NA" && preferences.getString("loc", "NA") != "NA" && !userTokenDataSaved) {
            UserToken userToken = new UserToken();
            userToken.setApplicationName("MRA");
            userToken.setDeviceId(preferences.getString("deviceId", "NA"));
            userToken.setStatus("Yes");
            userToken.setToken(preferences.getString("Token", "NA"));
            userToken.setLocCusId(preferences.getString("userId", "NA"));
            userToken.setLocId(Integer.valueOf(preferences.getString("loc", "0")));
            userToken.setDeviceType("Mob");
            Log.i("You Called Token", "User Token Before Save : " + userToken.toString());
            Call<UserToken> call = apiInterface.saveUserToken(userToken);
            call.enqueue(new Callback<UserToken>() {
                @Override
                public void onResponse(Call<UserToken> call, retrofit2.Response<UserToken> response) {
                    Log.i("You Called Token", "User Token Data Saved");
                    userTokenDataSaved = true;
                }
                @Override
                public void onFailure(Call<UserToken> call, Throwable t) {
                    Log.i("You Called Token", "User Token Data Saved Error");
                }
            });
        }
    }

    /**
     * Sends one position report. The reply is only logged and a failure is dropped, so a lost
     * report is made up only by the next 60-second resend. It is called on the main thread from
     * location fixes and on a scheduler thread every minute, and enqueue makes both calls
     * asynchronous.
     */
    void updateRiderCurrentLocation(String lat, String longi, String riderEmail, String token) {
        Log.i("TTTTT", "Rider Data Updating" + riderEmail);
        RiderLocation riderLocation = new RiderLocation();
        riderLocation.setEmail(riderEmail);
        riderLocation.setLongitude(longi);
        riderLocation.setLatitude(lat);
        riderLocation.setToken(token);
        riderLocation.setApplicationName("MRA");
        riderLocation.setDeviceType("Mob");
        Call<RiderLocation> call = apiInterface.updateRiderPositionByEmailId(riderLocation);
        call.enqueue(new Callback<RiderLocation>() {
            @Override
            public void onResponse(Call<RiderLocation> call, retrofit2.Response<RiderLocation> response) {
                Log.i("response.body()", "AA" + response.toString().contains("http/1.1, code=500") + "==" + response.toString());
            }

            @Override
            public void onFailure(Call<RiderLocation> call, Throwable t) {
            }
        });
    }

    // A maps or geo link with a point after its scheme navigates there; one without, such as a
    // place link, goes to the maps app as it is
    private static Uri navigationUri(String url) {
        // For geo:12.5,77.3 the part after the first colon is 12.5,77.3, which gives
        // google.navigation:q=12.5,77.3. For an https maps link the part after the first colon
        // starts with //, and when that part has no comma the link is passed through unchanged.
        String[] point = url.split(":")[1].split(",");
        return point.length > 1 ? Uri.parse("google.navigation:q=" + point[0] + "," + point[1]) : Uri.parse(url);
    }

    /**
     * True when there is an active network and it reports itself as connected. This says nothing
     * about whether the server can be reached.
     */
    public static boolean isInternetOn(Context con) {
        ConnectivityManager manager = (ConnectivityManager)
                con.getSystemService(Context.CONNECTIVITY_SERVICE);
        // ARE WE CONNECTED TO THE NET
        if (manager.getActiveNetworkInfo() != null && manager.getActiveNetworkInfo().isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Methods marked JavascriptInterface can be called by page script as app.name(...) and run on
     * the WebView's bridge thread, not the main thread, so anything that touches the WebView must
     * go through runOnUiThread. receiveAllData has no such mark and is reachable from Java only.
     */
    public class WebViewJavaScriptInterface {
        private Context context;

        public WebViewJavaScriptInterface(Context context) {
            this.context = context;
        }

        /**
         * The page reports the signed-in user and the location id, and the user value is stored
         * both as userId and as rider_email. Clearing userTokenDataSaved first makes saveUserToken
         * post again for this user. If either argument is null, nothing is changed.
         */
        @JavascriptInterface
        public void getUserIdAndLoc(String userData, String loc) {
            if (userData != null && loc != null) {
                userTokenDataSaved = false;
                editor.putString("userId", userData).commit();
                editor.putString("rider_email", userData).commit();
                editor.putString("loc", loc).commit();
                saveUserToken();
                Log.i("Received UserId And LOc", "Received UserId And LOc" + userData + "===" + loc);
            }
        }

        /**
         * Returns the last stored lat===long text, or an empty string while nothing has been
         * stored.
         */
        @JavascriptInterface
        public String readLongLat() {
            return preferences.getString("longLat", "NA") != "NA" ? preferences.getString("longLat", "NA") : "";
        }

        /**
         * Same pattern for the push token stored by createNotificationChannel.
         */
        @JavascriptInterface
        public String readToken() {
            return preferences.getString("Token", "NA") != "NA" ? preferences.getString("Token", "NA") : "";
        }

        /**
         * Same pattern for the device id that onPageFinished stores.
         */
        @JavascriptInterface
        public String readDeviceId() {
            return preferences.getString("deviceId", "NA") != "NA" ? preferences.getString("deviceId", "NA") : "";
        }

        /**
         * Called when the page closes its new-order dialog. It resets the beapCnt counter to 0 and
         * calls CancelMessage on the CommunicationManager.
         */
        @JavascriptInterface
        public void onNewOrderDialogCloseAnd() {
            Log.i("FFFFF", "Dialog Close");
            editor.putInt("beapCnt", 0).commit();
            communicationManager.CancelMessage();
        }

        /**
         * Sets the stored email and rider_email to NA and opens GoogleSignInActivity. The location
         * reports keep running and from then on carry NA as the email.
         */
        @JavascriptInterface
        public void logOutClicked() {
            editor.putString("email", "NA").commit();
            Log.i("Sign Out", "Sign Out Clicked");
            editor.putString("rider_email", "NA").commit();
            Intent signOutIntent = new Intent(getApplicationContext(), GoogleSignInActivity.class);
            startActivity(signOutIntent);
        }

        /**
         * Stores the page's rider status as a boolean under riderStatus.
         */
        @JavascriptInterface
        public void pushRiderStatusFromWeb(Boolean riderStatus) {
            editor.putBoolean("riderStatus", riderStatus).commit();
        }

        /**
         * Opens GoogleMapFragment as an activity, with the page's latLng text passed along
         * unparsed as an extra.
         */
        @JavascriptInterface
        public void onMapClicked(String latLng) {
            Intent mapIntent = new Intent(getApplicationContext(), GoogleMapFragment.class);
            mapIntent.putExtra("latLng", latLng);
            startActivity(mapIntent);
        }

        /**
         * Sets the picker mode for the next file chooser; see showHideCallFor.
         */
        @JavascriptInterface
        public void disableFileChhoserfunction(String val) {
            Log.i("Show Hide Call", "showHideCallFor Show Hide Call1=" + val);
            showHideCallFor = val;
        }

        @JavascriptInterface
        public void textToSpeechData(String data) {
            Log.i("DATA", "Message Total4 : " + data);
        }

        /**
         * Stores the user id under user. onPageFinished posts the device record only after this
         * has been set.
         */
        @JavascriptInterface
        public void setUserId(String data) {
            Log.i("DATA", "User ID Pulled : " + data);
            editor.putString("user", data).commit();
        }

        @JavascriptInterface
        public void appUdatedInDevice(String version) {
            // The page calls in on its bridge thread; the WebView takes calls on the main thread only
            runOnUiThread(() -> webView.evaluateJavascript("javascript:appUpdated('" + version + "');", null));
        }

        /**
         * Writes the page's bytes to <fileName>.pdf in Downloads, replacing any file of that name,
         * and then opens it in a viewer. The file is shared through FileProvider with the package
         * name as the authority, and getUriForFile throws unless a provider with that authority
         * covers the path. The viewer gets read access only through the grant flag.
         */
        @JavascriptInterface
        public void sendToAndForDownload(byte[] val, String fileName) throws IOException {
            Log.i("DATA", "Pulled Data : " + val);
            Log.i("DATA", "File Written To2 : " + new File(downloadAppLoc).getAbsolutePath());
            File path = fileInDownloads(fileName + ".pdf");
            Log.i("DATA", "File Written To1 : " + path);
            FileOutputStream out = new FileOutputStream(path);
            out.write(val);
            out.close();
            Uri fileUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName(), path);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            String mimeType = context.getContentResolver().getType(fileUri);
            Log.i("DATA", "File Written1 To3 : " + mimeType);
            intent.setDataAndType(fileUri, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        }

        /**
         * Same write as sendToAndForDownload, but the PDF goes to a share chooser as an
         * EXTRA_STREAM attachment, with the text Share.
         */
        @JavascriptInterface
        public void shareFile(byte[] val, String fileName) throws IOException {
            Log.i("DATA", "Pulled Data : " + val);
            Log.i("DATA", "File Written To2 : " + new File(downloadAppLoc).getAbsolutePath());
            File path = fileInDownloads(fileName + ".pdf");
            Log.i("DATA", "File Written To1 : " + path);
            FileOutputStream out = new FileOutputStream(path);
            out.write(val);
            out.close();
            Uri fileUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName(), path);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("application/pdf");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.putExtra(Intent.EXTRA_TEXT, "Share");
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            startActivity(Intent.createChooser(intent, "Share"));
        }

        /**
         * Like sendToAndForDownload, but the caller picks the extension: invoice and csv give
         * invoice.csv, and the viewer's type comes from the content resolver for that name.
         */
        @JavascriptInterface
        public void downloadFile(byte[] val, String fileName, String ext) throws IOException {
            String fileFullName = fileName + "." + ext;
            Log.i("DATA", "Pulled Data1 : " + val);
            Log.i("DATA", "File Written1 To1 : " + new File(downloadAppLoc).getAbsolutePath());
            File path = fileInDownloads(fileFullName);
            Log.i("DATA", "File Written1 To2 : " + path);
            FileOutputStream out = new FileOutputStream(path);
            out.write(val);
            out.close();
            Uri fileUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName(), path);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            String mimeType = context.getContentResolver().getType(fileUri);
            Log.i("DATA", "File Written1 To3 : " + mimeType);
            intent.setDataAndType(fileUri, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        }

        /**
         * Resolves the name inside the Downloads folder and refuses any name that ends up outside
         * it. Both paths are made canonical first, so links and dot segments are resolved:
         * report.pdf becomes base/report.pdf and passes, while ../report.pdf resolves into the
         * folder's parent and throws IOException.
         */
        private File fileInDownloads(String name) throws IOException {
            File base = new File(downloadAppLoc).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            // The trailing separator also rejects a sibling folder whose name only begins with the
            // base folder's name.
            if (!target.getPath().startsWith(base.getPath() + File.separator)) {
                throw new IOException("Invalid file name: " + name);
            }
            return target;
        }

        /**
         * Called from the polling runnable on the main thread, where evaluateJavascript must run.
         * For val Hi and type RiderVerified, the page runs receiveAllData("Hi","RiderVerified").
         */
        public void receiveAllData(String val, String type) {
            // Quote the values so message text cannot break out of the script
            webView.evaluateJavascript("javascript:receiveAllData(" + JSONObject.quote(val) + "," + JSONObject.quote(type) + ");", null);
        }

        /**
         * Callable both from page script and from Java. Posting to the UI thread covers the
         * bridge-thread caller and the main-thread caller alike.
         */
        @JavascriptInterface
        public void pushedOrderData(String title, String body, String data) {
            Log.i("You Called", "Called Me Now5 : " + title + "==,==" + body + "==,==" + data);
            runOnUiThread(() -> webView.evaluateJavascript("javascript:pushedOrderData(" + JSONObject.quote(title) + "," + JSONObject.quote(body) + "," + JSONObject.quote(data) + ");", null));
        }
    }

    /**
     * Handles completion of the update download. On success it waits two seconds, opens the
     * package installer on the file's content URI with a read grant, unregisters itself so later
     * downloads are no longer handled, and sets update to No. A failed download leaves the
     * receiver registered and does nothing further.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Query the status of our enqueued download
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadRefId);
            Cursor cursor = downloadManager.query(query);

            // No row means the finished download was not the update; the cursor is still closed in
            // the branch below.
            if (cursor != null && cursor.moveToNext()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                cursor.close();

                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    Log.i("Download Completed", "Download Completed");
                    try {
                        Thread.sleep(2000);
                        Log.i("Download Completed", "Download Completed");
                        // Get the local file URI of the downloaded file.
                        Uri fileUri = downloadManager.getUriForDownloadedFile(downloadRefId);
                        // Open the downloaded file for installation.
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        installIntent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The installer still asks the user to confirm, so nothing is installed
                        // silently.
                        startActivity(installIntent);
                        Log.i("Download Completed", "Installation Completed");
                        unregisterReceiver(this);
                        // Update In Preference
                        editor.putString("update", "No");
                        editor.commit();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            } else if (cursor != null) {
                cursor.close();
            }
        }
    };

    /**
     * Shows and hides the progress bar around page loads. On a finished load while the device is
     * not yet registered and a user is known, it registers the device with the server.
     */
    private class MyWebViewClient extends WebViewClient {
        private Context context;

        public MyWebViewClient(Context context) {
            this.context = context;
        }

        /**
         * Shows the progress bar for each new page, inline message pages included.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (webView != null) {
                Log.i("HDHD ", "Open Web Page " + webView.getUrl());
            }
            if (!webViewProgressBar.isShown()) {
                webViewProgressBar.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Hides the progress bar after a one-second pause on the main thread. Then, while
         * deviceDataSaved is false and the device is online, it gathers the Android id, model,
         * manufacturer, app version and Android release and stores the device id under deviceId.
         * deviceDataSaved is set before the request is sent, so later page loads do not post
         * again.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.i("URL", "URL Open:" + url);
            String cookies = CookieManager.getInstance().getCookie(url);
            if (webViewProgressBar.isShown()) {
                try {
                    Thread.sleep(1000);
                    webViewProgressBar.setVisibility(View.GONE);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            webView.loadUrl("javascript:var a = document.getElementById('pdfViewer').data;");
            Log.i("Before Save", "deviceDataSaved=" + deviceDataSaved + "===deviceId==" + deviceId);
            if (!deviceDataSaved && CommonUtil.isInternetOn(getApplicationContext())) {
                String fcmToken = preferences.getString("Token", "NAS");
                deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                String model = android.os.Build.MODEL;
                String manufacture = Build.MANUFACTURER;
                // Fallback kept only if the package lookup below fails. It also overwrites the
                // field that checkForLatestVersion compares against.
                versionName = "21.0.0";
                String andVersion = Build.VERSION.RELEASE;
                try {
                    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    versionName = info.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                Log.i("TTTTT", "andVersion=" + andVersion);
                Log.i("TTTTT", "ID=" + deviceId);
                Log.i("TTTTT", "Model=" + model);
                Log.i("TTTTT", "Manufacture=" + manufacture);
                Log.i("TTTTT", "versionName=" + versionName);
                // Post to server
                telsaviaAppDeviceData = new TelsaviaAppDeviceData();
                telsaviaAppDeviceData.setDeviceId(deviceId);
                telsaviaAppDeviceData.setFcmToken(fcmToken);
                telsaviaAppDeviceData.setDeviceModel(model);
                telsaviaAppDeviceData.setDeviceManufacturer(manufacture);
                telsaviaAppDeviceData.setCurrentAppVersion(versionName);
                telsaviaAppDeviceData.setAppPermittedAccess(true);
                telsaviaAppDeviceData.setUserId(preferences.getString("user", "NA"));
                telsaviaAppDeviceData.setAndroidVersion(andVersion);
                telsaviaAppDeviceData.setMobileNo(preferences.getString("mobileNo", "NA"));
                editor.putString("deviceId", deviceId);
                editor.commit();
                Log.i("Posting User ID", "Posting User ID" + telsaviaAppDeviceData.getUserId().equalsIgnoreCase("NA"));
                // Posting waits until setUserId has stored a user; until then each finished load
                // rebuilds the record and checks again.
                if (telsaviaAppDeviceData != null && !deviceDataSaved && !(preferences.getString("user", "NA").equalsIgnoreCase("NA") || telsaviaAppDeviceData.getUserId().equalsIgnoreCase("NA"))) {
                    deviceDataSaved = true;
                    saveDeviceData(telsaviaAppDeviceData);
                    Log.i("Save Device Data When User Data Available", "Save Device Data When User Data Available : " + telsaviaAppDeviceData.toString());
                }
            }
        }

        /**
         * A failed load hides the progress bar in the same way. The error itself is not shown to
         * the user.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (webViewProgressBar.isShown()) {
                try {
                    Thread.sleep(1000);
                    webViewProgressBar.setVisibility(View.GONE);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        /**
         * Called for error statuses on any resource, sub-resources included, so it can hide the
         * bar before the main page has finished.
         */
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if (webViewProgressBar.isShown()) {
                try {
                    Thread.sleep(1000);
                    webViewProgressBar.setVisibility(View.GONE);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            Log.i("WebViewApiCall", "URL: " + request.getUrl().toString());
        }

        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            String url = request.getUrl().toString();
            Log.i("AAA", "URL Received 3");
            if (url.startsWith("https://www.google.com/maps") || url.contains("geo:")) {
                Uri gmmIntentUri2 = navigationUri(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri2);
                intent.setPackage("com.google.android.apps.maps");
                startActivity(intent);
                return true; // Return true to indicate that the Intent was handled
            } else {
                return false;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("URL Received=", "URL Received " + url);
            if (url.startsWith("intent://")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(Intent.createChooser(intent, "Pay with UPI"));
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }
            }
            if (url.startsWith("upi://")) {
                try {
                    Intent upiIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(Intent.createChooser(upiIntent, "Pay with UPI"));
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "Error launching UPI app", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                return true;
            }
            if (url.startsWith("https://www.google.com/maps") || url.contains("geo:")) {
                Uri gmmIntentUri2 = navigationUri(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri2);
                intent.setPackage("com.google.android.apps.maps");
                startActivity(intent);
                return true; // Return true to indicate that the Intent was handled
            }
            if (url.startsWith("tel:") ||
                    url.startsWith("sms:") ||
                    url.startsWith("smsto:") ||
                    url.startsWith("mms:") ||
                    url.startsWith("mmsto:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
                return true;
            }
            if (url.contains("target=logout")) {
                Log.i("Logout URL Called {}", url);
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(ContextCompat.getColor(view.getContext(), R.color.mytitlebar));
                builder.setShowTitle(false);
                builder.setStartAnimations(view.getContext(), android.R.anim.fade_in, android.R.anim.fade_out);
                builder.setExitAnimations(view.getContext(), android.R.anim.fade_in, android.R.anim.fade_out);
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.back);
                builder.setCloseButtonIcon(bitmap);
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(view.getContext(), Uri.parse("https://authlogin.example/api/v1/logout?cnt=1&source=" + webViewUrl));
                customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                return true;
            } else if (url.contains("accounts.google.com")) {
                Log.i("CustomTabsIntent Login1 {}", url);
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                // Customize the toolbar color, title, and other properties if needed
                builder.setToolbarColor(ContextCompat.getColor(view.getContext(), R.color.mytitlebar));
                builder.setShowTitle(false);
                builder.setStartAnimations(view.getContext(), android.R.anim.fade_in, android.R.anim.fade_out);
                builder.setExitAnimations(view.getContext(), android.R.anim.fade_in, android.R.anim.fade_out);
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.back);
                builder.setCloseButtonIcon(bitmap);
                CustomTabsIntent customTabsIntent = builder.build();
                // Launch the CustomTabsIntent with the given URL
                customTabsIntent.launchUrl(view.getContext(), Uri.parse(url));
                customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                return true;
            }
            else {
                if (isInternetOn(context)){
                    view.loadUrl(url);
                }else {
                    webView.loadData("<h1 style='margin-top:50%;text-align:center;font-size:48px'>Internet Connection Issue, Try Again.</h1>", "text/html; charset=UTF-8", null);
                }
                return false;

            }
        }
    }

    /**
     * Posts the device record and acts on the reply. Unless the response's text form contains
     * http/1.1, code=500, appPermittedAccess from the body is stored under appPermitted, and when
     * it is false the page is replaced by an access message. A 500 clears deviceDataSaved, so the
     * next finished load posts again, and shows a contact message. Exceptions while handling the
     * reply, such as a missing body, are caught and ignored. On a transport failure, a toast says
     * whether the network was unreachable.
     */
    public void saveDeviceData(TelsaviaAppDeviceData telsaviaAppDeviceData) {
        Call<TelsaviaAppDeviceData> call = apiInterface.saveDeviceData(telsaviaAppDeviceData);
        call.enqueue(new Callback<TelsaviaAppDeviceData>() {
            @Override
            public void onResponse(Call<TelsaviaAppDeviceData> call, retrofit2.Response<TelsaviaAppDeviceData> response) {
                Log.i("response.body()", "AA" + response.toString().contains("http/1.1, code=500") + "==" + response.toString());
                try {
                    if (!response.toString().contains("http/1.1, code=500")) {
                        appPermitted = response.body().getAppPermittedAccess();
                        editor.putBoolean("appPermitted", response.body().getAppPermittedAccess()).commit();
                        Log.i("DEVICE DATA231:", "c1==" + appPermitted);
                        if (!appPermitted) {
                            webView.loadData("<h1 style='margin-top:50%;text-align:center;font-size:38px'>To obtain app access authorization, contact the administrator.</h1>", "text/html; charset=UTF-8", null);
                        } else {
                            Log.i("Save Device Data", "Saved Device Information : " + telsaviaAppDeviceData.toString());
                        }
                        deviceDataSaved = true;
                    } else {
                        deviceDataSaved = false;
                        webView.loadData("<h1 style='margin-top:50%;text-align:center;font-size:38px'>Some issues are there, contact the administrator.</h1>", "text/html; charset=UTF-8", null);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Call<TelsaviaAppDeviceData> call, Throwable t) {
                if (!call.isCanceled()) {
                    if (Objects.requireNonNull(t.getMessage()).equalsIgnoreCase("Network is unreachable")) {
                        Toast.makeText(getApplicationContext(), "Network is unreachable", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Server Response Failed", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Starts a main-thread loop that first runs after delay milliseconds and then re-posts itself.
     * Each run consumes APIClient's message flag and its verification flag, clearing each one
     * before delivering, so a raised flag reaches the page once. A call does not cancel earlier
     * loops, since runnable only keeps the newest one, so every call adds another loop. If
     * showPage was set, it is cleared and permissions are checked again.
     */
    public void resumeAsAndWhen() {
        handler.postDelayed(runnable = new Runnable() {
            public void run() {
                if (APIClient.isMessageToRider()) {
                    APIClient.setMessageToRider(false);
                    if (webViewJavaScriptInterface != null) {
                        String body = preferences.getString("body", "NA");
                        String title = preferences.getString("title", "NA");
                        String data = preferences.getString("data", "NA");
                        webViewJavaScriptInterface.pushedOrderData(title, body, data);
                        // A cancellation is also passed to receiveAllData with the type Cancel
                        // Message.
                        if (title.contains("Cancel Message")) {
                            webViewJavaScriptInterface.receiveAllData(data, "Cancel Message");
                        }
                    }
                }
                if (APIClient.isRiderVerified()) {
                    APIClient.setRiderVerified(false);
                    if (webViewJavaScriptInterface != null) {
                        // messageToRead defaults to Rejected when nothing has been stored.
                        webViewJavaScriptInterface.receiveAllData(preferences.getString("messageToRead", "Rejected"), "RiderVerified");
                    }
                }
                // Re-arms with the current delay; the reset to 5000 after it affects only the next
                // run.
                handler.postDelayed(runnable, delay);
                delay = 5000;
            }
        }, delay);
        Log.i("BACK", "BACK TO Main" + preferences.getBoolean("showPage", false));
        if (preferences.getBoolean("showPage", false)) {
            editor.putBoolean("showPage", false).commit();
            checkPermissionsAndLoadUrl();
        }
    }

    /**
     * Recomputes the permission flags from the package's granted list after the user returns from
     * PermissionActivity. The flags are only ever set to true here and never cleared, so they keep
     * any true value from an earlier check. The Bluetooth step runs once per granted entry: at
     * release 11 or lower it switches the adapter on when it is off, and from 12 on it does so
     * only with BLUETOOTH_CONNECT granted.
     */
    private void checkPermissionsAndLoadUrl() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_PERMISSIONS);
            for (int i = 0; i < info.requestedPermissions.length; i++) {
                //Check if the flag contains the FLAG_PERMISSION_GRANTED
                if ((info.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0) {
                    if (info.requestedPermissions[i].contains("android.permission.ACCESS_COARSE_LOCATION"))
                        locPer = true;
                    if (info.requestedPermissions[i].contains("android.permission.READ_EXTERNAL_STORAGE") || info.requestedPermissions[i].contains("android.permission.READ_MEDIA_IMAGES") ||
                            info.requestedPermissions[i].contains("android.permission.READ_MEDIA_VIDEO"))
                        storagePer = true;
                    if (CommonUtil.releaseMajor() <= 11) {
                        if (info.requestedPermissions[i].contains("android.permission.BLUETOOTH"))
                            bluetPer = true;
                        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);
                        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
                            bluetoothAdapter.enable();
                        }
                    } else {
                        if (info.requestedPermissions[i].contains("android.permission.BLUETOOTH_CONNECT"))
                            bluetPer = true;
                        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        // Switching Bluetooth on needs BLUETOOTH_CONNECT from release 12 on
                        if (bluetoothAdapter != null && ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED && !bluetoothAdapter.isEnabled()) {
                            bluetoothAdapter.enable();
                        }
                    }
                    if (info.requestedPermissions[i].contains("android.permission.RECORD_AUDIO"))
                        audioPer = true;
                    if (info.requestedPermissions[i].contains("android.permission.CAMERA"))
                        cameraPer = true;
                    if (info.requestedPermissions[i].contains("android.permission.READ_PHONE_STATE") || info.requestedPermissions[i].contains("android.permission.READ_PHONE_NUMBERS"))
                        phonenoPer = true;
                }
            }
            editor.putBoolean("Location", locPer);
            editor.putBoolean("Storage", storagePer);
            editor.putBoolean("Bluetooth", bluetPer);
            editor.putBoolean("CameraVideo", cameraPer);
            editor.putBoolean("Notification", notPer);
            editor.putBoolean("AudioMicrophone", audioPer);
            editor.putBoolean("PhoneNo", phonenoPer);
            editor.commit();
            // Missing notification permissions are requested under code 123. The answer arrives
            // asynchronously and is not read here.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
                // Permission is not granted
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        123);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NOTIFICATION_POLICY) == PackageManager.PERMISSION_DENIED) {
                // Permission is not granted
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_NOTIFICATION_POLICY},
                        123);
            }
            // resumeAsAndWhen cleared showPage just before calling this, so with all six flags
            // true the activity restarts itself on a cleared task.
            if (!preferences.getBoolean("showPage", true)) {
                if (locPer && storagePer && bluetPer && audioPer && cameraPer && phonenoPer) {
                    editor.putBoolean("showPage", false).commit();
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (locPer) {
            editor.putBoolean("userConcent", true).commit();
        }
        Log.i("Perm", "Permission: U=" + preferences.getBoolean("userConcent", false) + ", L=" + locPer + ", S=" + storagePer + ", B=" + bluetPer + ", C=" + cameraPer + ", A=" + audioPer + " , P=" + phonenoPer);
        if (locPer && storagePer && bluetPer && audioPer && cameraPer && phonenoPer && preferences.getBoolean("userConsent", false)) {
            Log.i("TAG===", "Loc=" + locPer + ", Came" + cameraPer + ", Aud=" + audioPer + ", Blu=" + bluetPer + ", Storage=" + storagePer + " , Phone=" + phonenoPer + " & GPS=" + checkGPS);
            if (locPer && cameraPer && audioPer && bluetPer && storagePer && phonenoPer && preferences.getBoolean("userConsent", false)) {
                loadedPrivacyPolicy = false;
                Log.i("TAG11===", "Loc=");
                TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
                    phonenoPer = true;
                // Keeps the last ten digits: +11234567890, twelve characters long, becomes
                // 1234567890. Shorter numbers and null are stored unchanged.
                this.mobileNo = tMgr.getLine1Number();
                if (mobileNo != null && mobileNo.length() > 10)
                    mobileNo = mobileNo.substring(mobileNo.length() - 10, mobileNo.length());
                editor.putString("mobileNo", mobileNo).commit();
                Log.i("TEL", "TEL12==" + mobileNo);
            } else {
                Log.i("TAG12===", "Loc=");
                editor.putBoolean("showPage", true).commit();
                Intent intent = new Intent(getApplicationContext(), PermissionActivity.class);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(getApplicationContext(), PermissionActivity.class);
            startActivity(intent);
        }
    }

    /**
     * The same scan as checkPermissionsAndLoadUrl, but it returns the outcome. The result is true
     * only when all six flags and the stored userConsent are set, after the phone number has been
     * saved. A false result caused by a missing flag also opens PermissionActivity.
     */
    private Boolean allPermissions() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_PERMISSIONS);
            for (int i = 0; i < info.requestedPermissions.length; i++) {
                //Check if the flag contains the FLAG_PERMISSION_GRANTED
                if ((info.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0) {
                    if (info.requestedPermissions[i].contains("android.permission.ACCESS_COARSE_LOCATION"))
                        locPer = true;
                    // Location counts only when background access is granted as well. From release
                    // 12 on this is read from the OS, and at release 11 or lower it is taken as
                    // granted. When it is refused, locPer is reset on every granted entry, so the
                    // flag ends up false whatever order the entries come in.
                    backgroundLocationPermissionApproved = PackageManager.PERMISSION_GRANTED;
                    if (CommonUtil.releaseMajor() > 11) {
                        backgroundLocationPermissionApproved = ActivityCompat.checkSelfPermission(getApplicationContext(),
                                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                    }
                    if (backgroundLocationPermissionApproved != PackageManager.PERMISSION_GRANTED) {
                        locPer = false;
                    }
                    if (info.requestedPermissions[i].contains("android.permission.READ_EXTERNAL_STORAGE") || info.requestedPermissions[i].contains("android.permission.READ_MEDIA_IMAGES") ||
                            info.requestedPermissions[i].contains("android.permission.READ_MEDIA_VIDEO"))
                        storagePer = true;
                    if (CommonUtil.releaseMajor() <= 11) {
                        if (info.requestedPermissions[i].contains("android.permission.BLUETOOTH"))
                            bluetPer = true;
                        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
                            ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);
                        }
                        // At release 11 or lower, an existing adapter is switched on for every
                        // granted entry.
                        if (bluetoothAdapter != null)
                            bluetoothAdapter.enable();
                    } else { // Android 12 and above
                        if (info.requestedPermissions[i].contains("android.permission.BLUETOOTH_CONNECT"))
                            bluetPer = true;
                        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        // Switching Bluetooth on needs BLUETOOTH_CONNECT from release 12 on
                        if (bluetoothAdapter != null && ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED && !bluetoothAdapter.isEnabled()) {
                            bluetoothAdapter.enable();
                        }
                    }
                    if (info.requestedPermissions[i].contains("android.permission.RECORD_AUDIO"))
                        audioPer = true;
                    if (info.requestedPermissions[i].contains("android.permission.CAMERA"))
                        cameraPer = true;
                    if (info.requestedPermissions[i].contains("android.permission.READ_PHONE_STATE") || info.requestedPermissions[i].contains("android.permission.READ_PHONE_NUMBERS"))
                        phonenoPer = true;
                }
            }
            editor.putBoolean("Location", locPer);
            editor.putBoolean("Storage", storagePer);
            editor.putBoolean("Bluetooth", bluetPer);
            editor.putBoolean("CameraVideo", cameraPer);
            editor.putBoolean("Notification", notPer);
            editor.putBoolean("AudioMicrophone", audioPer);
            editor.putBoolean("PhoneNo", phonenoPer);
            editor.commit();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
                // Permission is not granted
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        123);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NOTIFICATION_POLICY) == PackageManager.PERMISSION_DENIED) {
                // Permission is not granted
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_NOTIFICATION_POLICY},
                        123);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (locPer) {
            editor.putBoolean("userConcent", true).commit();
        }
        Log.i("Perm", "Permission: U=" + preferences.getBoolean("userConcent", false) + ", L=" + locPer + ", S=" + storagePer + ", B=" + bluetPer + ", C=" + cameraPer + ", A=" + audioPer + " , P=" + phonenoPer);
        if (locPer && storagePer && bluetPer && audioPer && cameraPer && phonenoPer && preferences.getBoolean("userConsent", false)) {
            Log.i("TAG===", "Loc=" + locPer + ", Came" + cameraPer + ", Aud=" + audioPer + ", Blu=" + bluetPer + ", Storage=" + storagePer + " , Phone=" + phonenoPer + " & GPS=" + checkGPS);
            if (locPer && cameraPer && audioPer && bluetPer && storagePer && phonenoPer && preferences.getBoolean("userConsent", false)) {
                loadedPrivacyPolicy = false;
                Log.i("TAG11===", "Loc=");
                TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
                    phonenoPer = true;
                this.mobileNo = tMgr.getLine1Number();
                if (mobileNo != null && mobileNo.length() > 10)
                    mobileNo = mobileNo.substring(mobileNo.length() - 10, mobileNo.length());
                editor.putString("mobileNo", mobileNo).commit();
                Log.i("TEL", "TEL12==" + mobileNo);
                return true;
            } else {
                Log.i("TAG12===", "Loc=");
                editor.putBoolean("showPage", true).commit();
                return false;
            }
        } else {
            Intent intent = new Intent(getApplicationContext(), PermissionActivity.class);
            startActivity(intent);
            return false;
        }
    }

    /**
     * Wipes the WebView's cache, web storage, cookies, form data, history and saved certificate
     * decisions, a named app database, and every entry in the app's data folder except lib. It
     * then reloads the start page when permissions allow and starts SplashScreen with CLEAR_TOP
     * and NEW_TASK.
     */
    private void clearBrowserCache() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        WebStorage.getInstance().deleteAllData();
        // removeAllCookies runs asynchronously, and flush writes the cookie store out to storage.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();
        webView.clearSslPreferences();
        this.deleteDatabase("telsavia");
        clearApplicationData();
        Intent restartIntent = new Intent(this.getApplicationContext(), SplashScreen.class);
        restartIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (allPermissions()) {
            if (isInternetOn(context)) {
                webView.loadUrl(webViewUrl);
            }else {
                webView.loadData("<h1 style='margin-top:60%;text-align:center;font-size:48px'>Network issue, Try again if fixed.</h1>", "text/html; charset=UTF-8", null);
            }
        }
        startActivity(restartIntent);
    }

    /**
     * The cache folder's parent is the app's private data folder. Every entry in it except lib is
     * emptied, which covers shared_prefs, databases and the cache itself.
     */
    public void clearApplicationData() {
        File cacheDirectory = getCacheDir();
        File applicationDirectory = new File(cacheDirectory.getParent());
        if (applicationDirectory.exists()) {
            String[] fileNames = applicationDirectory.list();
            for (String fileName : fileNames) {
                if (!fileName.equals("lib")) {
                    deleteFile(new File(applicationDirectory, fileName));
                }
            }
        }
    }

    /**
     * Deletes files recursively but keeps each directory entry, leaving it empty. The result is
     * false if any delete failed, and true for a null argument.
     */
    public static boolean deleteFile(File file) {
        boolean deletedAll = true;
        if (file != null) {
            if (file.isDirectory()) {
                String[] children = file.list();
                for (int i = 0; i < children.length; i++) {
                    // The recursive call comes before && so every child is still tried after an
                    // earlier one fails. For a folder holding a and b where a fails, b is still
                    // deleted and false is returned.
                    deletedAll = deleteFile(new File(file, children[i])) && deletedAll;
                }
            } else {
                deletedAll = file.delete();
            }
        }
        return deletedAll;
    }

    private boolean hasCameraPermission() {
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        return permission == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, CAMERA_PERMISSION, CAMERA_REQUEST_CODE);
    }

    /**
     * The dialog's listener answers the pending chooser callback with the chosen URIs, or with
     * null when none were chosen. It then clears the callback, so the next chooser starts fresh.
     */
    private void enableVideoCamera() {
        VideoCaptureDialog videoCaptureDialog = new VideoCaptureDialog();
        videoCaptureDialog.setListener(new Listener() {
            @Override
            public void fileSelected(Uri[] filePath) {
                Log.i("Rece", "Received Value" + filePath);
                if (filePath != null) {
                    mFilePathCallback.onReceiveValue(filePath);
                    mFilePathCallback = null;
                } else {
                    mFilePathCallback.onReceiveValue(null);
                    mFilePathCallback = null;
                }
            }
        });
        videoCaptureDialog.showDialog(this, "Video Camera");
    }

    /**
     * The same answering rule as the video dialog. This dialog also gets the screen width and
     * height measured in basicSetup.
     */
    private void enableStillCamera() {
        StillCameraDialog cameraDialog = new StillCameraDialog(width, height);
        cameraDialog.setListener(new Listener() {
            @Override
            public void fileSelected(Uri[] filePath) {
                Log.i("Rece", "Received Value" + filePath);
                if (filePath != null) {
                    mFilePathCallback.onReceiveValue(filePath);
                    mFilePathCallback = null;
                } else {
                    mFilePathCallback.onReceiveValue(null);
                    mFilePathCallback = null;
                }
            }
        });
        cameraDialog.showDialog(this, "Still Camera");

    }

    /**
     * Runs on the Timer's own thread and hops to the main thread. runningAtFirstApp is cleared
     * after the first run, so later runs do nothing.
     */
    private class ScheduleInitialTaskApp extends TimerTask {
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (runningAtFirstApp) {
                        // Check App Version & Not saving any response.
                        checkForLatestVersion();
                    }
                    runningAtFirstApp = false;
                }
            });
        }
    }
}
