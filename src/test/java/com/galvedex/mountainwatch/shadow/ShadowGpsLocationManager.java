package com.galvedex.mountainwatch.shadow;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's LocationManager as a phone gives it to an app that targets 30: Robolectric refuses the
 * GpsStatus calls above API 30, so this keeps the listeners and reports the satellites a run sets.
 */
@Implements(LocationManager.class)
public class ShadowGpsLocationManager extends ShadowLocationManager {
    private final List<GpsStatus.Listener> mListeners = new ArrayList<>();
    private GnssStatus mStatus = new GnssStatus.Builder().build();

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        mListeners.add(listener);
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        mListeners.remove(listener);
    }

    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        return GpsStatus.create(mStatus, 0);
    }

    /** Sets the satellites in view, the first usedInFix of them in the fix, and tells the listeners. */
    public void reportSatellites(int inView, int usedInFix) {
        GnssStatus.Builder builder = new GnssStatus.Builder();
        for (int i = 0; i < inView; i++) {
            builder.addSatellite(GnssStatus.CONSTELLATION_GPS, i + 1, 30f, 45f, 90f, true, true,
                    i < usedInFix, false, 0f, false, 0f);
        }
        mStatus = builder.build();
        for (GpsStatus.Listener listener : new ArrayList<>(mListeners)) {
            listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
        }
    }
}
