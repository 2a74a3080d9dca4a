/*
 * Gives the tests one vocabulary for acting as device, host and user. They reach the running
 * application and its settings, grant consent, start the local weather server and point the app at
 * it, feed location fixes through the shadow location manager, and then drive the main looper,
 * whose posted work runs only when idle is called. The remaining helpers read and click views,
 * dialogs and started activities.
 */
package com.galvedex.mountainwatch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.galvedex.mountainwatch.shadow.ShadowGpsLocationManager;
import com.galvedex.mountainwatch.util.PreferenceUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import weather.WeatherServer;

/**
 * What the tests do as the device, the host and the user.
 */
final class Host {
    /** A full current-weather answer, as the service gives it. */
    static final String WEATHER = "{\"coord\":{\"lon\":7.7,\"lat\":46.1},\"weather\":[{\"icon\":\"10n\"}],"
            + "\"main\":{\"temp\":293.15,\"temp_min\":283.15,\"temp_max\":303.15,\"pressure\":1013.25,"
            + "\"humidity\":72},\"wind\":{\"speed\":3.6,\"deg\":220},\"dt\":1700000000,"
            + "\"sys\":{\"country\":\"CH\",\"sunrise\":21600,\"sunset\":66600},\"name\":\"Zermatt\"}";

    /**
     * Only static helpers; no instances.
     */
    private Host() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Works only while the application under test is a CommonAppMgr; otherwise the cast throws.
     */
    static CommonAppMgr common() {
        return (CommonAppMgr) app();
    }

    /**
     * A new wrapper each call, though all of them share the app's one settings file.
     */
    static PreferenceUtil pref() {
        return new PreferenceUtil(app());
    }

    /** Consent stored and the location permission granted, as after the first start. */
    static void allowLocation() {
        // Both are needed for location to run: the stored consent and the granted permissions.
        pref().put("use_location_info", true);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Starts the weather replacement server and points the app's weather setting at it. */
    static WeatherServer weather() throws Exception {
        // The URL already holds a '?', so ConnectionManager adds lat and lon after an '&'; the
        // caller must stop the returned server.
        WeatherServer server = WeatherServer.start(0);
        pref().put("weather_url", "http://127.0.0.1:" + server.getPort() + "/data/2.5/weather?appid=test");
        return server;
    }

    static LocationManager locationManager() {
        return app().getSystemService(LocationManager.class);
    }

    static ShadowGpsLocationManager gps() {
        // Works only if ShadowGpsLocationManager is the shadow configured for LocationManager;
        // otherwise the cast fails.
        return Shadow.extract(locationManager());
    }

    static Location fix(String provider, double lat, double lon) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // Stamps both clocks with now, so the fix carries the current wall time and elapsed time.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    static void send(Location location) {
        // The fix is only simulated; the idle that follows runs the callbacks it posted to the
        // main looper.
        gps().simulateLocation(location);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, while other threads (network, timers) go on. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 25 ms, about 5 s, each letting the main looper run what other
        // threads posted.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }

    static String text(Activity activity, int id) {
        // Throws if the id is missing or is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether the screen shows the string somewhere in its views. */
    static boolean shows(Activity activity, int stringId) {
        ArrayList<View> found = new ArrayList<>();
        // A view whose text contains the string counts as a match.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getText(stringId),
                View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static AlertDialog dialog() {
        // The most recent alert dialog shown, or null if none was.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static String dialogTitle() {
        // Throws if no dialog has been shown yet.
        return shadowOf(dialog()).getTitle().toString();
    }

    static void clickDialog(int which) {
        // which is a DialogInterface button constant such as BUTTON_POSITIVE.
        dialog().getButton(which).performClick();
        idle();
    }

    /** The next activity the app asked to start, by class name, or null. */
    static String nextStarted() {
        // Each call takes the intent off the queue, so a second call returns the next one.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // An intent with no component, such as a system settings request, is reported by its
        // action instead of a class name.
        return intent == null ? null : intent.getComponent() == null ? intent.getAction()
                : intent.getComponent().getClassName();
    }
}
