/*
 * Loading screen that gates on location consent, finds the device position, fetches weather once
 * and then hands off to MountainMainActivity. Each onResume checks both the fine-location
 * permission and the stored "use_location_info" consent, and opens MountainPermissionActivity when
 * either is missing. With Wi-Fi or mobile data and a network provider enabled, it registers GPS
 * and network updates. The first fix writes coordinates into the shared GpsInfoObject and starts
 * one ConnectionManager request, whose parsed result goes to CommonAppMgr. Success and request
 * error both end in goMainActivity. Dialogs for missing network, disabled location or a
 * connection-error broadcast let the user open settings, continue or exit. The receiver lives from
 * onCreate to onDestroy, and location updates are removed in each onPause.
 */
package com.galvedex.mountainwatch.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.galvedex.mountainwatch.CommonAppMgr;
import com.galvedex.mountainwatch.Constants;
import com.galvedex.mountainwatch.R;
import com.galvedex.mountainwatch.connect.ConnectionManager;
import com.galvedex.mountainwatch.object.GpsInfoObject;
import com.galvedex.mountainwatch.object.WeatherObject;
import com.galvedex.mountainwatch.util.LogUtil;
import com.galvedex.mountainwatch.util.NetworkUtil;
import com.galvedex.mountainwatch.util.PermissionUtil;
import com.galvedex.mountainwatch.util.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MountainIntroActivity extends AppCompatActivity {
    private LocationManager mLocationManager;
    /**
     * Set after the first fix so that later fixes only refresh coordinates. It is never reset, so
     * pause and resume do not trigger a second weather request.
     */
    private boolean isRequested = false;

    private CommonAppMgr mCommon;
    private TextView mLoadingTextView;
    private PreferenceUtil mPref;

    private AdView adView;

    /**
     * Shows the server-error dialog when an ACTION_ERROR_CONNECT broadcast arrives while the
     * activity exists between onCreate and onDestroy.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constants.ACTION_ERROR_CONNECT)) {
                errorServerConnect();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mountain_intro);

        // The cast succeeds only when the application class is CommonAppMgr; otherwise it throws
        // ClassCastException.
        mCommon = (CommonAppMgr) getApplicationContext();
        mPref = new PreferenceUtil(this);

        // initUI and loadAdmob must run here: mLoadingTextView is used by the location flow, and
        // adView is used in onResume, onPause and onDestroy without a null check.
        initUI();
        loadAdmob();
        initActionBar();
        registerIntentFilter();
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // On older versions this returns null, which tells the inflater to create the view itself.
        View view = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            view = super.onCreateView(parent, name, context, attrs);

        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();

        // Rechecking on every resume is what restarts the flow after the user comes back from the
        // permission screen or a settings page.
        checkPermission();
    }

    @Override
    protected void onPause() {
        // The ad is paused before super.onPause and destroyed before super.onDestroy, keeping its
        // lifecycle inside the activity's.
        adView.pause();
        super.onPause();

        // Stops location updates while the screen is not in the foreground; onResume registers
        // them again through checkPermission.
        removeLocationListener();
    }

    @Override
    protected void onDestroy() {
        adView.destroy();
        super.onDestroy();

        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(mReceiver);
        mLocationManager = null;
    }

    private void checkPermission() {
        boolean hasPermission = PermissionUtil.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        // Both the runtime permission and the stored consent (default false) are needed;
        // MountainLocationActivity writes this same key.
        boolean hasAgree = mPref.getValue("use_location_info", false);

        // Any other combination starts MountainPermissionActivity, again on every resume until
        // both are true.
        if (hasPermission == true && hasAgree == true) {
            getCurrentLocation();
        } else {
            Intent permissionActivity = new Intent(this, MountainPermissionActivity.class);
            startActivity(permissionActivity);
        }
    }

    private void initUI() {
        mLoadingTextView = (TextView) findViewById(R.id.tv_loading);
    }

    private void loadAdmob() {
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    public void initActionBar() {
        try {
            ActionBar actionBar = getSupportActionBar();

            if (actionBar != null) {
                actionBar.hide();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void registerIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_ERROR_CONNECT);
        registerReceiver(mReceiver, filter);
    }

    public void getCurrentLocation() {
        LogUtil.i("test", "getCurrentLocation()");
        // Requires Wi-Fi or mobile data; otherwise it shows the network-settings dialog and
        // requests no location.
        if (NetworkUtil.isConnectedWifi(this) || NetworkUtil.isConnected3G(this)) {
            // LOCATION_PROVIDERS_ALLOWED is a comma-separated list of enabled providers, for
            // example "gps,network".
            String locationProvider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED).trim();

            // An empty list or one naming only gps means the network provider is off, so the
            // location-settings dialog is shown instead of requesting updates.
            if (locationProvider.equals("") || locationProvider.equals("gps")) {
                checkNetworkGps();
            } else {
                getLocationByProvider();
            }

        } else {
            checkNetworkConnection();
        }
    }

    public void getLocationByProvider() {
        LogUtil.i("test", "getLocationByProvider()");
        // Fetched lazily on first use; onDestroy clears it.
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }

        try {
            // Both providers use a 30000 ms minimum interval and a 30 m minimum distance, and
            // whichever reports first triggers the weather request. A SecurityException is only
            // printed, and the label below still changes.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000, 30, mLocationListener);
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30000, 30, mLocationListener);
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        mLoadingTextView.setText(getString(R.string.text_find_my_location));
    }

    private final LocationListener mLocationListener = new LocationListener() {

        public void onLocationChanged(Location location) {
            LogUtil.e("test", "onLocationChanged() : " + location.getProvider());
            // The label tells the user which provider supplied the fix.
            if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
                mLoadingTextView.setText(getString(R.string.text_network));
            } else {
                mLoadingTextView.setText(getString(R.string.text_gps));
            }

            double latitude = location.getLatitude();
            double longitude = location.getLongitude();

            // Updates the shared object in place, so other screens see the new coordinates; speed
            // and altitude are reset to 0 on every fix.
            GpsInfoObject object = mCommon.getGpsInfoObject();
            object.setLatitude(latitude);
            object.setLongitude(longitude);
            object.setSpeed(0);
            object.setAltitude(0);

            // Request the weather only once for the first location fix
            if (!isRequested) {
                // Coordinates are passed as decimal strings, so 37.5 becomes "37.5".
                requestWeatherInfo("" + latitude, "" + longitude);
                isRequested = true;
            }
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    public void requestWeatherInfo(String latitude, String longitude) {
        LogUtil.i("test", "requestWeatherInfo()");

        // Appends to the provider label, for example "<network text> - <requesting text>".
        String curText = mLoadingTextView.getText().toString();
        mLoadingTextView.setText(curText + " - " + getString(R.string.text_request_ing));

        // Temperatures are always requested in Celsius here. The outcome is handled by the
        // RequestStateListener registered just after.
        ConnectionManager manager = new ConnectionManager(this, latitude, longitude, Constants.TEMP_CEL);
        manager.sendJsonRequest();
        manager.setOnConnectionStateListener(new ConnectionManager.RequestStateListener() {
            public void onRquestFinished(JSONObject request) {
                LogUtil.d("test", "[requestWeatherInfo] : " + request.toString());

                try {
                    // Rebuilds a JSONObject from the response text. If parsing fails, CommonAppMgr
                    // keeps its previous weather object and the success label is not shown.
                    JSONObject object = new JSONObject(request.toString());
                    WeatherObject weatherObj = new WeatherObject(getApplicationContext(), object);
                    mCommon.setWeatherObject(weatherObj);
                    mLoadingTextView.setText(getString(R.string.text_request_success));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Placed outside the try, so the main screen opens whether or not parsing
                // succeeded.
                goMainActivity();
            }

            public void onRequestError(JSONObject response) {
                LogUtil.e("test", "requestWeatherInfo : " + response.toString());
                mLoadingTextView.setText(getString(R.string.text_request_fail));

                // A failed request also moves on, leaving whatever weather object CommonAppMgr
                // already holds.
                goMainActivity();
            }
        });
    }

    /**
     * "Settings" opens the location-source page; on return, onResume runs the permission and
     * location checks again. "Run app" goes straight to the main screen with no fix and no new
     * weather.
     */
    private void checkNetworkGps() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(getString(R.string.dialog_title_gps_set));
        alertBuilder.setMessage(getString(R.string.dialog_message_check_gps));
        alertBuilder.setPositiveButton(getString(R.string.button_settings),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        startActivity(intent);
                    }
                }).setNegativeButton(getString(R.string.button_run_app),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        goMainActivity();
                    }
                })
                .create()
                .show();
    }

    /**
     * "Settings" opens the general settings page, and returning retries through onResume. "Run
     * app" continues without network data.
     */
    public void checkNetworkConnection() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getString(R.string.dialog_title_network_set));
        alert.setMessage(getString(R.string.dialog_message_check_network));
        alert.setPositiveButton(getString(R.string.button_settings),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.button_run_app),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                goMainActivity();
                            }
                        })
                .create().show();
    }

    /**
     * "Exit" finishes only this activity, while "run app" continues to the main screen with
     * whatever weather is stored.
     */
    public void errorServerConnect() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getString(R.string.dialog_title_error_connect));
        alert.setMessage(getString(R.string.dialog_message_error_connect));
        alert.setPositiveButton(getString(R.string.button_exit_app),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.button_run_app),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                goMainActivity();
                                dialog.dismiss();
                            }
                        })
                .create().show();
    }

    public void goMainActivity() {
        startActivity(new Intent(getApplicationContext(), MountainMainActivity.class));
        // Called right after startActivity so that the fade/hold pair animates this transition.
        // finish() then removes the loading screen from the back stack.
        overridePendingTransition(R.anim.fade, R.anim.hold);
        finish();
    }

    private void removeLocationListener() {
        try {
            // mLocationManager stays null until getLocationByProvider has run, so there may be
            // nothing to remove.
            if (mLocationManager != null) {
                mLocationManager.removeUpdates(mLocationListener);
            }

        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}
