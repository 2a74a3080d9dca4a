/*
 * Checks CommonAppMgr's date, time, sunrise and address helpers and WeatherObject's parsing
 * through the running application from Host. Each case builds the expected text from Calendar or
 * from Host's sample answer and compares strings.
 */
package com.galvedex.mountainwatch;

import static com.galvedex.mountainwatch.Host.*;
import static org.junit.Assert.*;

import com.galvedex.mountainwatch.object.DateTimeObject;
import com.galvedex.mountainwatch.object.WeatherObject;
import com.galvedex.mountainwatch.shadow.ShadowAddressGeocoder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CommonAppMgrTest {

    @Test
    public void currentDateAndTimeFollowTheirFormats() {
        // Each value is read inside the loop so that all of them come from the same second.
        Calendar now;
        DateTimeObject dateTime;
        String date;
        String time;
        do {
            now = Calendar.getInstance();
            dateTime = common().getCurrentDateTime();
            date = common().getCurrentDate();
            time = common().getCurrentTime();
        } while (now.get(Calendar.SECOND) != Calendar.getInstance().get(Calendar.SECOND));
        // Calendar.HOUR is 0 at midnight and noon; the clock shows 12, so 00:30 reads as "12:30"
        // with "AM".
        int hour = now.get(Calendar.HOUR) == 0 ? 12 : now.get(Calendar.HOUR);
        assertEquals(String.format("%02d:%02d", hour, now.get(Calendar.MINUTE)), dateTime.time);
        assertEquals(String.format("%02d", now.get(Calendar.SECOND)), dateTime.second);
        assertEquals(now.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM", dateTime.amPm);
        // MONTH counts from 0, hence the +1: in March this expects "03-" and the day.
        assertEquals(String.format("%02d-%02d", now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE)), dateTime.date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so Tuesday, 3, picks "TUE".
        assertEquals("SUN MON TUE WED THU FRI SAT".split(" ")[now.get(Calendar.DAY_OF_WEEK) - 1], dateTime.dayWeek);
        assertEquals(String.format("%04d%02d%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DATE)), date);
        // Unlike dateTime.time, this one uses the 24-hour HOUR_OF_DAY and includes seconds, e.g.
        // "143005".
        assertEquals(String.format("%02d%02d%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
                now.get(Calendar.SECOND)), time);
    }

    @Test
    public void sunTimeIsUnixSecondsInTheDeviceZone() {
        // The default zone is saved and put back in finally so later tests are not shifted.
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            // 47100 s is 13 h 05 min after the epoch, so UTC gives "13:05" and Seoul, nine hours
            // ahead, "22:05".
            assertEquals("13:05", common().getSunTime("47100"));
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
            assertEquals("22:05", common().getSunTime("47100"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void addressIsLocalityAndCountryOrNull() {
        // Expects null before any place is set on the shadow geocoder, then "locality,country".
        assertNull(common().getAddress(46.1, 7.7));
        ShadowAddressGeocoder.setPlace("Zermatt", "CH");
        assertEquals("Zermatt,CH", common().getAddress(46.1, 7.7));
    }

    @Test
    public void weatherFieldsFromAFullAnswer() throws Exception {
        // The fields keep the answer's values as text: 46.1 becomes "46.1" and dt stays in Unix
        // seconds.
        WeatherObject weather = new WeatherObject(app(), new JSONObject(WEATHER));
        assertEquals("1700000000", weather.dateTime);
        assertEquals("Zermatt", weather.locName);
        assertEquals("46.1", weather.lat);
        assertEquals("7.7", weather.lon);
        assertEquals("293.15 283.15 303.15 1013.25 72",
                String.join(" ", weather.temp, weather.tempMin, weather.tempMax, weather.pressure, weather.humidity));
        assertEquals("21600 66600 CH", String.join(" ", weather.sunrise, weather.sunset, weather.country));
        assertEquals("3.6 220 10n", String.join(" ", weather.windSpeed, weather.windDeg, weather.icon));
    }

    @Test
    public void partialAnswerKeepsWhatWasReadBeforeTheMissingKey() throws Exception {
        JSONObject answer = new JSONObject(WEATHER);
        // Removing pressure checks that fields read before it, such as name and temp_max, are kept
        // and that those read after it stay empty.
        answer.getJSONObject("main").remove("pressure");
        WeatherObject weather = new WeatherObject(app(), answer);
        assertEquals("Zermatt", weather.locName);
        assertEquals("303.15", weather.tempMax);
        assertEquals("", weather.pressure);
        assertEquals("", weather.humidity);
        assertEquals("", weather.sunrise);
        assertEquals("", weather.icon);
    }
}
