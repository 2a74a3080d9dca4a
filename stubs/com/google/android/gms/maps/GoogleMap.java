// Stand-in for the Google Maps SDK GoogleMap: draws nothing; it keeps a camera position and markers,
// and its my-location layer follows the device's GPS provider through LocationManager.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final Context mContext;
    private final List<MarkerOptions> mMarkers = new ArrayList<>();
    private CameraPosition mCameraPosition =
            new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(2).build();
    private Location mMyLocation;
    private OnMyLocationChangeListener mOnMyLocationChangeListener;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mMyLocation = location;
            if (mOnMyLocationChangeListener != null) {
                mOnMyLocationChangeListener.onMyLocationChange(location);
            }
        }

        // Older platforms declare these without defaults.
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    GoogleMap(Context context) {
        mContext = context;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.applyTo(mCameraPosition);
    }

    /** Same as moveCamera: there is no animation here. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    /**
     * Returns nothing, where the SDK returns the new Marker; options added here are only kept in
     * the list.
     */
    public void addMarker(MarkerOptions options) {
        mMarkers.add(options);
    }

    /** Enabling needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION, else SecurityException. */
    public void setMyLocationEnabled(boolean enabled) {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (!enabled) {
            lm.removeUpdates(mLocationListener);
            return;
        }
        if (!isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
                && !isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            throw new SecurityException("my-location layer needs a location permission");
        }
        // Takes fixes from GPS_PROVIDER alone, each second, on the main looper; the SDK's layer
        // gets its fixes from its own location source.
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mLocationListener,
                Looper.getMainLooper());
    }

    /** The last fix received, or null before the first one. */
    public Location getMyLocation() {
        return mMyLocation;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mOnMyLocationChangeListener = listener;
    }

    private boolean isGranted(String permission) {
        return mContext.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
