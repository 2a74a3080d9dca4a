/*
 * Turns a current-weather JSON reply into a set of public string fields. The constructor reads the
 * top-level time and name, then the nested coord, main, sys and wind objects, then the first entry
 * of the weather array, and stores every value as text. One try block covers all reads, so the
 * first missing key or malformed section stops parsing. Fields read before that point keep their
 * values, the rest stay empty strings, and the exception is only printed.
 */
package com.galvedex.mountainwatch.object;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherObject {

    /**
     * Of the KEY_ARR_ keys only KEY_ARR_WEATHER is read as a JSON array; coord, main, sys and wind
     * are read as objects.
     */
    private static final String KEY_ARR_COORD = "coord";
    private static final String KEY_ARR_MAIN = "main";
    private static final String KEY_ARR_SYS = "sys";
    private static final String KEY_ARR_WEATHER = "weather";
    private static final String KEY_ARR_WIND = "wind";

    private static final String KEY_NAME = "name";
    private static final String KEY_COUNTRY = "country";

    private static final String KEY_LAT = "lat";
    private static final String KEY_LON = "lon";

    private static final String KEY_DT = "dt";
    private static final String KEY_SUNRISE = "sunrise";
    private static final String KEY_SUNSET = "sunset";

    private static final String KEY_TEMP = "temp";
    private static final String KEY_TEMP_MIN = "temp_min";
    private static final String KEY_TEMP_MAX = "temp_max";
    private static final String KEY_PRESSURE = "pressure";
    private static final String KEY_HUMIDITY = "humidity";

    private static final String KEY_SPEED = "speed";
    private static final String KEY_DEG = "deg";

    private static final String KEY_ICON = "icon";

    /**
     * The empty defaults mean readers get "" rather than null for any field that parsing never
     * reached. MainBaroAltiFragment, for example, meets an empty pressure as a
     * NumberFormatException.
     */
    public String dateTime = "";
    public String locName = "";
    public String lat = "";
    public String lon = "";
    public String temp = "";
    public String tempMin = "";
    public String tempMax = "";
    public String pressure = "";
    public String humidity = "";
    public String sunset = "";
    public String sunrise = "";
    public String country = "";
    public String windSpeed = "";
    public String windDeg = "";
    public String icon = "";

    public WeatherObject(Context context, JSONObject obj) {
        try {
            dateTime = obj.getString(KEY_DT);
            locName = obj.getString(KEY_NAME);

            // getString returns the nested object's JSON text, which is parsed again here into a
            // separate JSONObject.
            JSONObject coordJsonObj = new JSONObject(obj.getString(KEY_ARR_COORD));
            lat = coordJsonObj.getString(KEY_LAT);
            lon = coordJsonObj.getString(KEY_LON);

            JSONObject mainJsonObj = new JSONObject(obj.getString(KEY_ARR_MAIN));
            // getString turns numbers into text, so a temp of 281.5 is stored as "281.5" and a
            // pressure of 1013 as "1013".
            temp = mainJsonObj.getString(KEY_TEMP);
            tempMin = mainJsonObj.getString(KEY_TEMP_MIN);
            tempMax = mainJsonObj.getString(KEY_TEMP_MAX);
            pressure = mainJsonObj.getString(KEY_PRESSURE);
            humidity = mainJsonObj.getString(KEY_HUMIDITY);

            JSONObject sysJsonObj = new JSONObject(obj.getString(KEY_ARR_SYS));
            sunset = sysJsonObj.getString(KEY_SUNSET);
            sunrise = sysJsonObj.getString(KEY_SUNRISE);
            country = sysJsonObj.getString(KEY_COUNTRY);

            JSONObject windJsonObj = new JSONObject(obj.getString(KEY_ARR_WIND));
            windSpeed = windJsonObj.getString(KEY_SPEED);
            windDeg = windJsonObj.getString(KEY_DEG);

            JSONArray weatherArr = new JSONArray(obj.getString(KEY_ARR_WEATHER));
            // An empty weather array leaves icon as "". When there are several entries, only the
            // first one's icon is kept.
            if (weatherArr.length() > 0) {
                icon = weatherArr.getJSONObject(0).getString(KEY_ICON);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
