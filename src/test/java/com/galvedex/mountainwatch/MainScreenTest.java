/*
 * Robolectric tests of the main screen: the weather panel, the four pager pages (time, compass,
 * barometer and altitude, speed), the status panel, the moon image, the torch, back handling and
 * the location-permission dialog. Tests first seed shared state such as the weather object, the
 * stored core_position page or the temperature unit. They then call startMain, which grants
 * location and builds the activity through setup. Changes that the screen only reads on resume are
 * applied with mController.pause().resume(). Pages are reached through their fragments' views, so
 * a missing fragment fails the test with an AssertionError.
 */
package com.galvedex.mountainwatch;

import static com.galvedex.mountainwatch.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.CamcorderProfile;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galvedex.mountainwatch.activity.MountainMainActivity;
import com.galvedex.mountainwatch.fragment.MainBaroAltiFragment;
import com.galvedex.mountainwatch.fragment.MainCompassFragment;
import com.galvedex.mountainwatch.fragment.MainSpeedFragment;
import com.galvedex.mountainwatch.fragment.MainTimeFragment;
import com.galvedex.mountainwatch.object.WeatherObject;
import com.galvedex.mountainwatch.shadow.ShadowAddressGeocoder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.TimeZone;

import weather.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The page buttons in pager order, so the button at index i should be highlighted when page i
     * is current.
     */
    private static final int[] PAGE_BUTTONS = {R.id.ib_time, R.id.ib_compass, R.id.ib_baro_alti, R.id.ib_speed};

    /**
     * Kept so tests can drive the lifecycle; mMain is the activity it built.
     */
    private ActivityController<MountainMainActivity> mController;
    private MountainMainActivity mMain;

    private void startMain() {
        allowLocation();
        mController = Robolectric.buildActivity(MountainMainActivity.class).setup();
        mMain = mController.get();
    }

    private View page(Class<? extends Fragment> type) {
        // Returns the view of the first fragment of the requested type among those the manager
        // holds.
        for (Fragment fragment : mMain.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type);
    }

    private String pageText(Class<? extends Fragment> type, int id) {
        return ((TextView) page(type).findViewById(id)).getText().toString();
    }

    private boolean highlighted(int id) {
        View button = mMain.findViewById(id);
        // A button counts as highlighted only when its background is a plain colour equal to
        // button_color_sel; any other drawable or colour reads as not highlighted.
        return button.getBackground() instanceof ColorDrawable && ((ColorDrawable) button.getBackground())
                .getColor() == mMain.getColor(R.color.button_color_sel);
    }

    private void assertHighlighted(int page) {
        for (int i = 0; i < PAGE_BUTTONS.length; i++) {
            // Only the button at the given page index may be highlighted; for example, page 1
            // expects ib_compass alone.
            assertEquals(i == page, highlighted(PAGE_BUTTONS[i]));
        }
    }

    private int moonImage() {
        View moon = mMain.findViewById(R.id.iv_moon_phase);
        // Returns 0 when the moon view has no background, otherwise the drawable resource that the
        // background was created from.
        return moon.getBackground() == null ? 0 : shadowOf(moon.getBackground()).getCreatedFromResId();
    }

    @Test
    public void weatherPanelInCelsiusAndFahrenheit() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Sunrise and sunset render in the default time zone, so the zone is pinned to UTC for the
        // 06:00 and 18:30 checks and restored in finally for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // The geocoder shadow supplies the place and country shown as "Zermatt,CH".
            ShadowAddressGeocoder.setPlace("Zermatt", "CH");
            common().setWeatherObject(new WeatherObject(app(), new JSONObject(WEATHER)));
            startMain();
            assertEquals("20.0℃", text(mMain, R.id.tv_temperature));
            assertEquals("10.0℃", text(mMain, R.id.tv_temp_min));
            assertEquals("30.0℃", text(mMain, R.id.tv_temp_max));
            assertEquals("3.6㎧", text(mMain, R.id.tv_wind));
            assertEquals("72%", text(mMain, R.id.tv_humidity));
            assertEquals("06:00", text(mMain, R.id.tv_sunrise));
            assertEquals("18:30", text(mMain, R.id.tv_sunset));
            assertEquals("Zermatt,CH", text(mMain, R.id.tv_location));
            assertEquals(R.drawable.weather_10n,
                    shadowOf(mMain.findViewById(R.id.iv_weather).getBackground()).getCreatedFromResId());

            // 200 selects Fahrenheit, and the settings screen writes 100 for Celsius. After
            // resume, 20 ℃ reads 20 × 9 / 5 + 32 = 68.0 ℉, while 10 and 30 become 50.0 and 86.0.
            pref().put("temp_display", 200);
            mController.pause().resume();
            assertEquals("68.0℉", text(mMain, R.id.tv_temperature));
            assertEquals("50.0℉", text(mMain, R.id.tv_temp_min));
            assertEquals("86.0℉", text(mMain, R.id.tv_temp_max));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void refreshRowFetchesWeatherForStoredPosition() throws Exception {
        WeatherServer server = weather();
        try {
            startMain();
            // The refresh row fetches for the stored position, so these coordinates, not a live
            // fix, decide the answer.
            common().getGpsInfoObject().setLatitude(38.1);
            common().getGpsInfoObject().setLongitude(128.4);
            click(mMain, R.id.ll_refresh);
            // The fetch is asynchronous, and an empty temperature means no answer has been shown
            // yet.
            waitFor(() -> !text(mMain, R.id.tv_temperature).isEmpty());
            assertEquals("Seoraksan", common().getWeatherObject().locName);
            assertEquals("8.3℃", text(mMain, R.id.tv_temperature));
        } finally {
            server.stop();
        }
    }

    @Test
    public void clockPageTicksEachSecond() throws Exception {
        startMain();
        // The test waits first for the clock to fill in, then for the seconds text to change,
        // which shows the page updates on its own.
        waitFor(() -> !pageText(MainTimeFragment.class, R.id.tv_sec).isEmpty());
        String second = pageText(MainTimeFragment.class, R.id.tv_sec);
        waitFor(() -> !pageText(MainTimeFragment.class, R.id.tv_sec).equals(second));
        // The time uses a 12-hour form with hours 01 to 12, and AM or PM appears in a separate
        // label.
        assertTrue(pageText(MainTimeFragment.class, R.id.tv_time).matches("(0[1-9]|1[0-2]):[0-5]\\d"));
        assertTrue(pageText(MainTimeFragment.class, R.id.tv_am_pm).matches("AM|PM"));
        assertTrue(pageText(MainTimeFragment.class, R.id.tv_date).matches("\\d\\d-\\d\\d"));
        assertTrue(pageText(MainTimeFragment.class, R.id.tv_day_week).matches("SUN|MON|TUE|WED|THU|FRI|SAT"));
    }

    /** Whether the compass drew its red N within a small square around (x, y). */
    private static boolean northAt(Bitmap bitmap, float x, float y) {
        // Scans a 25 × 25 pixel square, ±12 around the point, for a strongly red pixel: red above
        // 200, green and blue below 80.
        for (int i = (int) x - 12; i <= x + 12; i++) {
            for (int j = (int) y - 12; j <= y + 12; j++) {
                int pixel = bitmap.getPixel(i, j);
                if (Color.red(pixel) > 200 && Color.green(pixel) < 80 && Color.blue(pixel) < 80) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Bitmap picture(View view) {
        // Renders the view into an ARGB bitmap of its own size so pixels can be inspected; the
        // test's native graphics mode makes the drawing produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void compassTurnsWithOrientationEvents() {
        SensorManager sensors = app().getSystemService(SensorManager.class);
        // The orientation sensor is registered before startMain so the compass page can find it
        // when it starts listening.
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        startMain();
        View compass = page(MainCompassFragment.class);
        float cx = compass.getWidth() / 2f;
        float cy = compass.getHeight() / 2f;
        // The N mark is searched for at 0.8 × 0.75 = 0.6 of the smaller half-size; in a 400 × 600
        // view, that is 0.6 × 200 = 120 pixels from the centre.
        float reach = Math.min(cx, cy) * 0.8f * 0.75f;
        Bitmap north = picture(compass);
        // At the start, the N sits straight above the centre and not to its left.
        assertTrue(northAt(north, cx, cy - reach));
        assertFalse(northAt(north, cx - reach, cy));

        // An azimuth of 90 turns the dial so that the N moves a quarter turn, to the left of the
        // centre.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(orientation).setValues(new float[] {90f, 0f, 0f}).build());
        Bitmap east = picture(compass);
        assertFalse(northAt(east, cx, cy - reach));
        assertTrue(northAt(east, cx - reach, cy));
    }

    @Test
    public void barometerAndAltitudePage() throws Exception {
        common().setWeatherObject(new WeatherObject(app(), new JSONObject(WEATHER)));
        // Page 2 is the barometer and altitude page, so the screen opens on it.
        pref().put("core_position", 2);
        startMain();
        // The fixture's 1013.25 hPa pressure is shown without decimals as 1013.
        assertEquals("1013", pageText(MainBaroAltiFragment.class, R.id.tv_baro));
        Location location = fix(LocationManager.GPS_PROVIDER, 46.1, 7.7);
        // Once the fix reaches the page, 812.46 m shows with one decimal as 812.5.
        location.setAltitude(812.46);
        send(location);
        waitFor(() -> pageText(MainBaroAltiFragment.class, R.id.tv_alti).equals("812.5"));
        assertFalse(pageText(MainBaroAltiFragment.class, R.id.tv_time).isEmpty());
    }

    @Test
    public void barometerPageStartsWhenWeatherLacksPressure() throws Exception {
        // Removing the pressure key must leave the barometer text empty rather than stop the page
        // from starting.
        common().setWeatherObject(new WeatherObject(app(), new JSONObject(WEATHER.replace("\"pressure\":1013.25,", ""))));
        startMain();
        assertEquals("", pageText(MainBaroAltiFragment.class, R.id.tv_baro));
    }

    @Test
    public void speedPageShowsGpsSpeedInKmh() {
        pref().put("core_position", 3);
        startMain();
        Location location = fix(LocationManager.GPS_PROVIDER, 46.1, 7.7);
        // 10 m/s × 3.6 = 36.0 km/h.
        location.setSpeed(10f);
        send(location);
        assertEquals("36.0", pageText(MainSpeedFragment.class, R.id.tv_speed));
    }

    @Test
    public void pageButtonsAndSwipeChangeHighlightSaveAndGpsRate() {
        startMain();
        ViewPager pager = mMain.findViewById(R.id.vp_core);
        assertHighlighted(0);
        click(mMain, R.id.ib_compass);
        assertEquals(1, pager.getCurrentItem());
        assertHighlighted(1);
        // While the compass page is current, no GPS updates are requested.
        assertTrue(gps().getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        // A swipe to page 3 highlights the speed button and stores 3 as core_position.
        pager.setCurrentItem(3);
        assertHighlighted(3);
        assertEquals(3, pref().getValue("core_position", 0));
        // The speed page asks for GPS fixes every 1000 ms; switching to the barometer page relaxes
        // this to 30000 ms.
        assertEquals(1000, gps().getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
        click(mMain, R.id.ib_baro_alti);
        assertEquals(30000, gps().getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());

        mController.pause().stop().destroy();
        // A new activity reopens on the last saved page, here 2 from the barometer button.
        startMain();
        assertEquals(2, ((ViewPager) mMain.findViewById(R.id.vp_core)).getCurrentItem());
        assertHighlighted(2);

        // With GPS off and the network provider on, resuming and switching to the time page makes
        // location updates come from the network provider.
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        gps().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        idle();
        mController.pause().resume();
        click(mMain, R.id.ib_time);
        assertFalse(gps().getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    @Test
    public void statusPanelShowsNetworkGpsAndSatellites() {
        startMain();
        // The starting connection is shown as mobile (3G/LTE), and GPS is reported ON in
        // device-only mode.
        assertEquals("Network ON", text(mMain, R.id.tv_network_status));
        assertEquals("(3G/LTE)", text(mMain, R.id.tv_network_status_sub));
        assertEquals("GPS ON", text(mMain, R.id.tv_gps_status));
        assertEquals("(Device only)", text(mMain, R.id.tv_gps_status_sub));

        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The panel updates from the connectivity broadcast, and idle lets the receiver run before
        // the label is read.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("(Wi-Fi)", text(mMain, R.id.tv_network_status_sub));

        TextView count = mMain.findViewById(R.id.tv_sate_count);
        int[] colours = {R.color.sate_count_red, R.color.sate_count_yellow, R.color.sate_count_green};
        // Used-satellite counts 2, 3 and 4 map to red, yellow and green through colours[used - 2].
        for (int used = 2; used <= 4; used++) {
            gps().reportSatellites(6, used);
            assertEquals("" + used, count.getText().toString());
            assertEquals(mMain.getColor(colours[used - 2]), count.getCurrentTextColor());
        }

        gps().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Provider state is read on resume, so enabling the network provider shows high accuracy
        // only after pause and resume.
        mController.pause().resume();
        assertEquals("(High accuracy)", text(mMain, R.id.tv_gps_status_sub));
        gps().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        mController.pause().resume();
        // With both providers off, the status reads GPS OFF.
        assertEquals("GPS OFF", text(mMain, R.id.tv_gps_status));

        click(mMain, R.id.ll_set_gps);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted());
        click(mMain, R.id.ll_set_network);
        assertEquals(Settings.ACTION_SETTINGS, nextStarted());
    }

    @Test
    public void moonImageFollowsTheMoonPage() throws Exception {
        startMain();
        WebView page = mMain.findViewById(R.id.wv_temp);
        Calendar now = Calendar.getInstance();
        // The moon page loads a local asset with today's date; the month is Calendar.MONTH + 1
        // because Calendar months start at 0.
        assertEquals("file:///android_asset/www/cal.jsp?year=" + now.get(Calendar.YEAR) + "&month="
                + (now.get(Calendar.MONTH) + 1) + "&day=" + now.get(Calendar.DATE), shadowOf(page).getLastLoadedUrl());
        // The page calls back into the app through the AppInterface object, and reflection calls
        // its setMoon the way the page script would.
        Object appInterface = shadowOf(page).getJavascriptInterface("AppInterface");
        Method setMoon = appInterface.getClass().getMethod("setMoon", String.class);
        setMoon.setAccessible(true);
        setMoon.invoke(appInterface, "15");
        // The image is set asynchronously; the asserted mapping sends "15" to moon_5 and "29" to
        // moon_1.
        waitFor(() -> moonImage() == R.drawable.moon_5);
        setMoon.invoke(appInterface, "29");
        waitFor(() -> moonImage() == R.drawable.moon_1);
    }

    @Test
    public void torchNeedsCameraPermissionAndToggles() {
        startMain();
        click(mMain, R.id.ib_flash);
        // Without camera permission, the flash button shows a permission dialog and the button
        // stays unhighlighted.
        assertEquals(mMain.getString(R.string.dialog_message_permission_camera),
                shadowOf(dialog()).getMessage().toString());
        assertFalse(highlighted(R.id.ib_flash));

        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // Registers a high-quality camcorder profile for camera 0 before the torch is switched on.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(0, 0, 0, 0, 30, 0, 0, 1280, 720, 0, 0, 0));
        // After that, each press toggles the torch, which the highlight reflects.
        click(mMain, R.id.ib_flash);
        assertTrue(highlighted(R.id.ib_flash));
        click(mMain, R.id.ib_flash);
        assertFalse(highlighted(R.id.ib_flash));
    }

    @Test
    public void backTwiceExitsAndMissingPermissionAsksForIt() {
        startMain();
        // The first back press only shows the exit toast; the second press finishes the activity.
        mMain.onBackPressed();
        assertEquals(mMain.getString(R.string.message_back_button_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(mMain.isFinishing());
        mMain.onBackPressed();
        assertTrue(mMain.isFinishing());

        // Denying fine location makes the freshly built activity ask for it in a dialog.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        mController = Robolectric.buildActivity(MountainMainActivity.class).setup();
        // mMain still points at the first activity and is used here only to look up the string.
        assertEquals(mMain.getString(R.string.dialog_message_permission_location),
                shadowOf(dialog()).getMessage().toString());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted());
        // Returning from the settings screen runs the lifecycle again, after which the negative
        // button finishes the new activity.
        mController.pause().stop().restart().resume();
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(mController.get().isFinishing());
    }
}
