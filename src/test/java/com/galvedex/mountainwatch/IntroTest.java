/*
 * Robolectric tests of the intro screen's start-up paths. Each test starts the intro, may feed it
 * a GPS fix, and then checks the weather fetch, the loading text, any dialog and the next started
 * activity. setUp grants location, turns the network provider on and starts a local weather server
 * held in mServer, and tearDown stops that server. Every test therefore begins with a reachable
 * server unless it stops the server or points the fetch elsewhere. Tests that disable a provider
 * or drop the network see the intro's settings dialogs instead of a fetch.
 */
package com.galvedex.mountainwatch;

import static com.galvedex.mountainwatch.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.galvedex.mountainwatch.activity.MountainIntroActivity;
import com.galvedex.mountainwatch.activity.MountainMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import weather.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    /**
     * Compared with the class name of the next started activity.
     */
    private static final String MAIN = MountainMainActivity.class.getName();

    private WeatherServer mServer;

    @Before
    public void setUp() throws Exception {
        allowLocation();
        // With the network provider on as well as GPS, the intro skips the GPS-only dialog, which
        // onlyGpsOrNoNetworkShowsItsDialog triggers by turning this provider off again.
        gps().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        mServer = weather();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Starts the intro, gives it a GPS fix near Zermatt and waits until it leaves. */
    private MountainIntroActivity startWithFix() throws Exception {
        MountainIntroActivity intro = Robolectric.setupActivity(MountainIntroActivity.class);
        // Before any fix arrives, the loading text reads the find-my-location string.
        assertEquals(intro.getString(R.string.text_find_my_location), text(intro, R.id.tv_loading));
        // This fix near 46.1, 7.7 starts the weather request, and the first test later reads the
        // stored latitude 46.1 back.
        send(fix(LocationManager.GPS_PROVIDER, 46.1, 7.7));
        return intro;
    }

    @Test
    public void firstFixFetchesWeatherAndOpensMain() throws Exception {
        MountainIntroActivity intro = startWithFix();
        // The fetch runs asynchronously, so the test waits for the intro to finish before it reads
        // shared state.
        waitFor(intro::isFinishing);
        CommonAppMgr common = (CommonAppMgr) app();
        assertEquals(46.1, common.getGpsInfoObject().lat, 1e-9);
        assertEquals("Zermatt", common.getWeatherObject().locName);
        // The temperature is kept as the raw string the server sent, not as a formatted value.
        assertEquals("271.15", common.getWeatherObject().temp);
        assertEquals(intro.getString(R.string.text_request_success), text(intro, R.id.tv_loading));
        assertEquals(MAIN, nextStarted());
    }

    @Test
    public void errorAnswerOpensMainWithFailText() throws Exception {
        // Points the fetch at a path on the local server that answers with an error; the intro
        // then stores no weather but still opens the main screen.
        pref().put("weather_url", "http://127.0.0.1:" + mServer.getPort() + "/data/2.5/nowhere?appid=test");
        MountainIntroActivity intro = startWithFix();
        waitFor(intro::isFinishing);
        assertNull(((CommonAppMgr) app()).getWeatherObject());
        assertEquals(intro.getString(R.string.text_request_fail), text(intro, R.id.tv_loading));
        assertEquals(MAIN, nextStarted());
    }

    @Test
    public void refusedConnectionShowsServerErrorDialog() throws Exception {
        mServer.stop();
        MountainIntroActivity intro = startWithFix();
        // A stopped server refuses the connection, which shows the connect-error dialog instead of
        // opening main.
        waitFor(() -> dialog() != null);
        assertEquals(intro.getString(R.string.dialog_title_error_connect), dialogTitle());
        // The positive button finishes the intro without starting any activity.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(intro.isFinishing());
        assertNull(nextStarted());

        intro = startWithFix();
        // Waiting for isShowing rather than non-null keeps the dismissed dialog of the first run
        // from satisfying the wait.
        waitFor(() -> dialog().isShowing());
        // The negative button opens the main screen anyway.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(MAIN, nextStarted());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void onlyGpsOrNoNetworkShowsItsDialog() {
        // GPS without the network provider leads to the GPS settings dialog.
        gps().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MountainIntroActivity intro = Robolectric.setupActivity(MountainIntroActivity.class);
        assertEquals(intro.getString(R.string.dialog_title_gps_set), dialogTitle());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted());
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(MAIN, nextStarted());
        assertTrue(intro.isFinishing());

        // The network provider is still off here, yet a missing active network shows the network
        // dialog; when both conditions hold, the no-network check wins.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        intro = Robolectric.setupActivity(MountainIntroActivity.class);
        assertEquals(intro.getString(R.string.dialog_title_network_set), dialogTitle());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_SETTINGS, nextStarted());
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(MAIN, nextStarted());
    }
}
