/*
 * Robolectric tests of the map screen opened from the main screen's map button. openFromMain
 * stores a position, builds a map activity from the intent the button started, and keeps the
 * GoogleMap delivered by the map fragment in mMap. moveTo then feeds fresh GPS fixes, and
 * assertCamera reads back the camera target and zoom. The stored location_trace flag, switched
 * from the options menu, decides whether fixes move the camera.
 */
package com.galvedex.mountainwatch;

import static com.galvedex.mountainwatch.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Menu;

import com.galvedex.mountainwatch.activity.MountainMainActivity;
import com.galvedex.mountainwatch.activity.MountainMapActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
    /**
     * Set by the map fragment's callback and null until getMapAsync has delivered the map.
     */
    private GoogleMap mMap;

    /** Opens the map with the main screen's map button, the stored position being 46.1, 7.7. */
    private MountainMapActivity openFromMain() {
        allowLocation();
        common().getGpsInfoObject().setLatitude(46.1);
        common().getGpsInfoObject().setLongitude(7.7);
        click(Robolectric.setupActivity(MountainMainActivity.class), R.id.ib_map);
        // The map is built from the intent the main screen started, so whatever the button puts in
        // it reaches the map activity.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        MountainMapActivity map = Robolectric.buildActivity(MountainMapActivity.class, intent).setup().get();
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(googleMap -> mMap = googleMap);
        return map;
    }

    /** A new GPS fix, later than the last by more than the map's minimum interval. */
    private void moveTo(double lat, double lon) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        send(fix(LocationManager.GPS_PROVIDER, lat, lon));
    }

    private void assertCamera(double lat, double lon, float zoom) {
        CameraPosition camera = mMap.getCameraPosition();
        assertEquals(lat, camera.target.latitude, 1e-9);
        assertEquals(lon, camera.target.longitude, 1e-9);
        // Zoom must match exactly, so a zero tolerance catches any change made while following.
        assertEquals(zoom, camera.zoom, 0f);
    }

    @Test
    public void mapButtonOpensMapCentredWithMyLocationOn() {
        openFromMain();
        // The camera opens on the stored position at zoom 17.
        assertCamera(46.1, 7.7, 17);
        moveTo(46.2, 7.8);
        assertEquals(46.2, mMap.getMyLocation().getLatitude(), 1e-9);
        // Follow is off by default, so the my-location layer moves to 46.2 while the camera stays
        // put.
        assertCamera(46.1, 7.7, 17);
    }

    @Test
    public void followMenuIsSavedAndMovesTheCamera() {
        MountainMapActivity map = openFromMain();
        Menu menu = new RoboMenu(map);
        map.onCreateOptionsMenu(menu);
        // The follow setting starts as off.
        assertTrue(menu.findItem(R.id.menu_navi_off).isChecked());
        map.onOptionsItemSelected(menu.findItem(R.id.menu_navi_on));
        assertTrue(menu.findItem(R.id.menu_navi_on).isChecked());
        // Turning follow on saves location_trace and shows a toast.
        assertTrue(pref().getValue("location_trace", false));
        assertEquals(map.getString(R.string.toast_message_display_my_location), ShadowToast.getTextOfLatestToast());

        // Setting the camera to zoom 12 shows that following moves the target but keeps the user's
        // zoom.
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(new LatLng(46.1, 7.7)).zoom(12).build()));
        moveTo(46.3, 7.9);
        assertCamera(46.3, 7.9, 12);

        Menu again = new RoboMenu(map);
        map.onCreateOptionsMenu(again);
        assertTrue(again.findItem(R.id.menu_navi_on).isChecked());
        map.onOptionsItemSelected(again.findItem(R.id.menu_navi_off));
        assertFalse(pref().getValue("location_trace", true));
        moveTo(46.4, 8.0);
        // With follow off, a fix at 46.4, 8.0 leaves the camera at the previous point.
        assertCamera(46.3, 7.9, 12);
        // The my-location item jumps to the last fix and again keeps zoom 12.
        map.onOptionsItemSelected(again.findItem(R.id.menu_my_location));
        assertCamera(46.4, 8.0, 12);

        // The home item finishes the map.
        map.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(map.isFinishing());
    }

    @Test
    public void withoutProvidersTheGpsDialogStillOpensTheMap() {
        allowLocation();
        // With GPS off, the map button first offers the GPS settings dialog, and its negative
        // button still starts the map.
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MountainMainActivity main = Robolectric.setupActivity(MountainMainActivity.class);
        click(main, R.id.ib_map);
        assertEquals(main.getString(R.string.dialog_title_gps_set), dialogTitle());
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(MountainMapActivity.class.getName(), nextStarted());
    }
}
