// Stand-in for the Google Maps SDK CameraUpdate: a new target and, if set, a new zoom for the camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng mTarget;
    private final Float mZoom;

    CameraUpdate(LatLng target, Float zoom) {
        mTarget = target;
        mZoom = zoom;
    }

    /** Returns the position this update turns {@code current} into; a null zoom keeps the current one. */
    CameraPosition applyTo(CameraPosition current) {
        return new CameraPosition.Builder()
                .target(mTarget)
                .zoom(mZoom != null ? mZoom : current.zoom)
                .build();
    }
}
