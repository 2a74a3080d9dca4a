/*
 * Application-wide state and helpers that activities reach by casting getApplicationContext(). It
 * keeps one GpsInfoObject, created in onCreate and updated in place by the location listener in
 * MountainIntroActivity. It also keeps the most recent WeatherObject that a screen passes to
 * setWeatherObject. The remaining methods are stateless helpers that format the current clock or a
 * Unix-seconds value into strings, and one that reverse-geocodes coordinates into
 * "locality,countryCode".
 */
package com.galvedex.mountainwatch;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.galvedex.mountainwatch.object.DateTimeObject;
import com.galvedex.mountainwatch.object.GpsInfoObject;
import com.galvedex.mountainwatch.object.WeatherObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CommonAppMgr extends Application {
    /**
     * Created once in onCreate and never replaced, so every screen that calls getGpsInfoObject
     * reads and writes the same instance.
     */
    private GpsInfoObject mGpsInfoObject;
    /**
     * Stays null until a screen calls setWeatherObject; MountainIntroActivity sets it only after a
     * weather response parses successfully.
     */
    private WeatherObject mWeatherObject;
    private boolean isRecording = false;
    private LocationListener mRecordListener = null;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so MultiDex is installed before the application
        // code below needs classes from secondary dex files.
        MultiDex.install(this);
    }

    public void onCreate() {
        super.onCreate();
        mGpsInfoObject = new GpsInfoObject();
    }

    public void setWeatherObject(WeatherObject info) {
        mWeatherObject = info;
    }

    public WeatherObject getWeatherObject() {
        return mWeatherObject;
    }

    public GpsInfoObject getGpsInfoObject() {
        return mGpsInfoObject;
    }

    /**
     * Reads the clock into a DateTimeObject. At 14:05:09 on a Tuesday, time becomes "02:05",
     * second "09", AM/PM "PM" and day "TUE".
     */
    public DateTimeObject getCurrentDateTime() {
        DateTimeObject object = new DateTimeObject();

        Date cDate = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
        // "hh" is the 12-hour field (01 to 12), which is why the AM/PM marker is stored separately
        // below.
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss");

        String date = dateFormat.format(cDate).toString();

        String time = timeFormat.format(cDate).toString();
        // The formatted string always has three colon-separated parts, so indexes 0 to 2 exist.
        // Seconds go into their own field and time keeps only hour:minute.
        String[] timeArray = time.split(":");
        String hour = timeArray[0];
        String min = timeArray[1];
        String sec = timeArray[2];
        time = hour + ":" + min;

        Calendar cal = Calendar.getInstance();
        int ampm = cal.get(Calendar.AM_PM);
        int dayWeek = cal.get(Calendar.DAY_OF_WEEK);
        String ampmString = "PM";
        if (ampm == Calendar.AM) {
            ampmString = "AM";
        }

        object.setDate(date);
        object.setTime(time);
        object.setSecond(sec);
        object.setAmPm(ampmString);

        // DAY_OF_WEEK is always SUNDAY..SATURDAY, so exactly one case sets the three-letter name.
        switch (dayWeek) {
            case Calendar.SUNDAY:
                object.setDayWeek("SUN");
                break;
            case Calendar.MONDAY:
                object.setDayWeek("MON");
                break;
            case Calendar.TUESDAY:
                object.setDayWeek("TUE");
                break;
            case Calendar.WEDNESDAY:
                object.setDayWeek("WED");
                break;
            case Calendar.THURSDAY:
                object.setDayWeek("THU");
                break;
            case Calendar.FRIDAY:
                object.setDayWeek("FRI");
                break;
            case Calendar.SATURDAY:
                object.setDayWeek("SAT");
                break;
        }

        return object;
    }

    /**
     * Takes Unix time in seconds as text, multiplies by 1000 for Date, and formats 24-hour HH:mm
     * in the device time zone. For example, "3600" gives "01:00" on a UTC device. Text that does
     * not parse throws NumberFormatException.
     */
    public String getSunTime(String time) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
        long sunTime = Long.parseLong(time) * 1000;
        Date sunDate = new Date(sunTime);
        String sunStr = formatter.format(sunDate).toString();
        return sunStr;
    }

    public String getCurrentDate() {
        long mNow = System.currentTimeMillis();
        Date mReDate = new Date(mNow);

        // Eight digits with no separators, year then month then day.
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

        String curDate = mFormat.format(mReDate).toString();

        return curDate;
    }

    public String getCurrentTime() {
        long mNow = System.currentTimeMillis();
        Date mReDate = new Date(mNow);

        // 24-hour clock with no separators, so 2:05:09 PM gives "140509".
        SimpleDateFormat mFormat = new SimpleDateFormat("HHmmss", Locale.getDefault());

        String curTime = mFormat.format(mReDate).toString();

        return curTime;
    }

    /**
     * Returns null when the geocoder throws or returns no list, and also null for an empty list,
     * because address keeps its initial value. A missing locality is concatenated as the text
     * "null".
     */
    public String getAddress(double latitude, double longitude) {
        String address = null;
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        List<Address> list = null;

        try {
            // Asks for at most one result. Any exception is only printed and leaves list null,
            // which the check below turns into a null return.
            list = geocoder.getFromLocation(latitude, longitude, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list == null) {
            Log.e("getAddress", "주소 데이터 얻기 실패");
            return null;
        }
        if (list.size() > 0) {
            Address addr = list.get(0);
            address = addr.getLocality() + "," + addr.getCountryCode();
        }

        return address;
    }
}
