/*
 * Shows a Google map centred on a position passed in the launching Intent and can keep following
 * the device's own location. onCreate sets up the action bar and asks for the map asynchronously,
 * and only when onMapReady stores the map does initMapMyLocation move the camera and register a
 * location listener. The "location_trace" boolean in PreferenceUtil is shared state: the options
 * menu writes it and shows it as a checked item, and the location listener reads it on every
 * update to decide whether to pan. The screen is kept on only while the activity is resumed.
 */
package com.galvedex.mountainwatch.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galvedex.mountainwatch.R;
import com.galvedex.mountainwatch.util.PreferenceUtil;

public class MountainMapActivity extends AppCompatActivity {
    /**
     * Null until onMapReady runs and again after onDestroy. addMarker and both setAnimationCamera
     * overloads use it without a check, so they assume the map is ready.
     */
    private GoogleMap mGoogleMap;
    private PreferenceUtil mPref;

    /**
     * Keys for the two Intent extras that initMapMyLocation reads as doubles.
     */
    public static final String EXTRA_LAT_POS = "latitude_position";
    public static final String EXTRA_LNG_POS = "longitude_position";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mountain_map);

        mPref = new PreferenceUtil(this);

        initActionBar();

        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through this callback, so no map work can happen directly in
        // onCreate.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mGoogleMap = googleMap;
                initMapMyLocation();
            }
        });
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // From Honeycomb on, view creation is handed to the default implementation. Below that,
        // returning null makes the framework use its own inflation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return super.onCreateView(parent, name, context, attrs);
        } else {
            return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is added here and cleared in onPause, so the display stays on only while this
        // screen is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the reference makes the null checks in initMapMyLocation and the my-location
        // menu action skip map work once the activity is gone.
        mGoogleMap = null;
    }

    @Override
    public void finish() {
        super.finish();
        // This has to come after super.finish() to replace the default exit animation. It applies
        // to every finish path, including the home button.
        overridePendingTransition(android.R.anim.fade_in, R.anim.activity_exit_to_left);
    }

    public void initActionBar() {
        ActionBar ab = getSupportActionBar();
        ab.setTitle(getString(R.string.actionbar_location));
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#454545")));
    }

    public void initMapMyLocation() {
        // getDoubleExtra returns its second argument when the extra is missing, so a caller that
        // sends no position gets these fallback coordinates.
        double lat = getIntent().getDoubleExtra(EXTRA_LAT_POS, 37.56437);
        double lon = getIntent().getDoubleExtra(EXTRA_LNG_POS, 126.97559);

        if(mGoogleMap != null) {
            LatLng latLng = new LatLng(lat, lon);
            CameraPosition camPos = new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(17)
                    .build();
            mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(camPos));

            // setMyLocationEnabled throws SecurityException when location permission is missing.
            // The exception is only logged, and the map still shows the target position without
            // the my-location layer.
            try {
                mGoogleMap.setMyLocationEnabled(true);
            } catch(SecurityException e) {
                e.printStackTrace();
            }

            mGoogleMap.getMyLocation();
            // The preference is read again on every fix, so switching the menu item takes effect
            // on the next update without registering the listener again.
            mGoogleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    boolean isTrace = mPref.getValue("location_trace", false);
                    if(location != null && isTrace) {
                        setAnimationCamera(location);
                    }
                }
            });
        }
    }

    public void addMarker(double lat, double lon, String title) {
        LatLng latLng = new LatLng(lat, lon);
        mGoogleMap.addMarker(new MarkerOptions().position(latLng).title(title));
    }

    /**
     * newLatLng changes only the camera target, so the current zoom is kept. The my-location menu
     * item uses this overload.
     */
    public void setAnimationCamera(double lat, double lon) {
        CameraUpdate center =
                CameraUpdateFactory.newLatLng(new LatLng(lat, lon));
        mGoogleMap.animateCamera(center);
    }

    public void setAnimationCamera(Location location) {
        // Taking the current zoom lets tracking re-centre the map without undoing the user's zoom.
        // For example, if the user has zoomed to 14, each update animates to the new fix at zoom
        // 14.
        float zoom = mGoogleMap.getCameraPosition().zoom;
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        CameraPosition camPos = new CameraPosition.Builder()
                .target(latLng)
                .zoom(zoom)
                .build();
        mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(camPos));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mountain_map, menu);

        // The saved value, false when absent, decides which of the two items starts checked, so
        // the menu shows the stored state each time it is built.
        boolean isTrace = mPref.getValue("location_trace", false);
        if(isTrace) {
            menu.findItem(R.id.menu_navi_on).setChecked(true);
        } else {
            menu.findItem(R.id.menu_navi_off).setChecked(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if(id == R.id.menu_my_location) {
            if(mGoogleMap != null) {
                // getMyLocation gives null until a fix exists or while the layer is off, and in
                // that case the item does nothing.
                Location location = mGoogleMap.getMyLocation();
                if (location != null) {
                    double lat = location.getLatitude();
                    double lon = location.getLongitude();
                    setAnimationCamera(lat, lon);
                }
            }
        } else if(id == R.id.menu_navi_on) {
            // The menu does not check the item by itself. Returning true skips the super call.
            if(!item.isChecked()) {
                item.setChecked(true);
            }
            mPref.put("location_trace", true);
            Toast.makeText(this, getString(R.string.toast_message_display_my_location),
                    Toast.LENGTH_LONG).show();
            return true;
        } else if(id == R.id.menu_navi_off) {
            if(!item.isChecked()) {
                item.setChecked(true);
            }
            mPref.put("location_trace", false);
            return true;
        }
        // The home and my-location branches end here, home after finish() has already been called.
        return super.onOptionsItemSelected(item);
    }
}
