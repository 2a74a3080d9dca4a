/*
 * Runs the app's main screen: a four-page ViewPager (time, compass, barometer/altimeter, speed)
 * plus a header with weather, moon phase, satellite count, GPS and network status, and a
 * flashlight toggle. onResume starts the work only when fine-location permission is granted: a
 * one-second clock timer, a weather redraw from the weather object held by CommonAppMgr, a
 * moon-phase page in a WebView, and location requests whose rate depends on the current page.
 * Location fixes are written into the shared GpsInfoObject, which the map button and the refresh
 * button later read. onPause undoes the timer, receiver and location requests, while the torch is
 * released only in onDestroy.
 */
package com.galvedex.mountainwatch.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.CamcorderProfile;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.galvedex.mountainwatch.CommonAppMgr;
import com.galvedex.mountainwatch.Constants;
import com.galvedex.mountainwatch.R;
import com.galvedex.mountainwatch.anim.DepthPageTransformer;
import com.galvedex.mountainwatch.connect.ConnectionManager;
import com.galvedex.mountainwatch.fragment.MainBaroAltiFragment;
import com.galvedex.mountainwatch.fragment.MainCompassFragment;
import com.galvedex.mountainwatch.fragment.MainSpeedFragment;
import com.galvedex.mountainwatch.fragment.MainTimeFragment;
import com.galvedex.mountainwatch.object.GpsInfoObject;
import com.galvedex.mountainwatch.object.WeatherObject;
import com.galvedex.mountainwatch.util.LogUtil;
import com.galvedex.mountainwatch.util.NetworkUtil;
import com.galvedex.mountainwatch.util.PermissionUtil;
import com.galvedex.mountainwatch.util.PreferenceUtil;

import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every clickable view wired up in initUI uses this activity as its listener, so all taps go to
 * onClick, which tells them apart by view id.
 */
public class MountainMainActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Set in loadAdmob during onCreate, so it exists before the resume, pause and destroy calls
	 * made on it in the lifecycle methods.
	 */
	private AdView adView;

	/**
	 * The application object, cast. It holds the weather and GPS objects that this screen reads
	 * and writes, and it turns sun times and coordinates into display text.
	 */
	private CommonAppMgr mCommon;

	/**
	 * Holds the saved page index under "core_position" and the temperature unit under
	 * "temp_display".
	 */
	private PreferenceUtil mPref;

	private ViewPager mViewPager;

	/**
	 * Kept as fields so the clock tick and the location listener can call the page fragments
	 * directly instead of looking them up through the pager.
	 */
	private MainTimeFragment mTimeFragment;
	private MainCompassFragment mCompassFragment;
	private MainBaroAltiFragment mBaroAltiFragment;
	private MainSpeedFragment mSpeedFragment;

	private TextView mLocNameText;
	private ImageView mWeatherIcon;
	private TextView mTempText;
	private TextView mMinTempText;
	private TextView mMaxTempText;
	private TextView mWindText;
	private TextView mHumidityText;
	private TextView mSunriseText;
	private TextView mSunsetText;
	private TextView mSateCountText;
	private ImageView mMoonImage;

	private ImageButton mFlashButton;

	private ImageButton mTimeButton;
	private ImageButton mCompassButton;
	private ImageButton mBaroAltiButton;
	private ImageButton mSpeedButton;

	/**
	 * Fetched on demand the first time checkNetworkStatus or checkGpsStatus runs; onPageSelected
	 * and the GPS status listener use it without checking for null.
	 */
	private LocationManager mLocationManager;
	
	private LinearLayout mGpsSetButton;
	private LinearLayout mNetworkSetButton;
	private LinearLayout mRefreshButton;
	private TextView mGpsStatusText;
	private TextView mGpsStatusSubText;
	private TextView mNetworkStatusText;
	private TextView mNetworkStatusSubText;
	
	/**
	 * Non-null exactly while the torch is on: flashOn and turnLEDOn open it, and turnLEDOff
	 * releases it and sets it back to null. setCameraButtonBg and onClick read this field to
	 * decide the button state and whether to turn the torch on or off.
	 */
	private Camera mCamera = null;

	/**
	 * Created together with the activity on the main thread, so Runnables posted to it from the
	 * Timer thread run on the main thread, where views may be touched.
	 */
	private Handler mHandler = new Handler();
	/**
	 * A new Timer is made on each resume that passes the permission check. onPause and onDestroy
	 * cancel it and set it to null, so ticks stop while the screen is hidden and timers do not
	 * pile up.
	 */
	private Timer mTimer = null;
	
	/**
	 * True during the two seconds after a first back press; a second press in that window closes
	 * the activity.
	 */
	private boolean mIsFinish = false;
	
	/**
	 * One Timer used only to clear mIsFinish after a back press; it is cancelled in onDestroy.
	 */
	private Timer exitTimer = new Timer();
	
	/**
	 * Runs on the main thread once per tick and redraws the clock on both the time page and the
	 * barometer/altimeter page.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			mTimeFragment.setDateTime();
			mBaroAltiFragment.setDateTime();
		}
	};

	/** 네트워크 연결 상태가 바뀌면 네트워크 상태 표시를 갱신 */
	BroadcastReceiver mNetworkMonitor = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver is registered only for CONNECTIVITY_ACTION in onResume; the action is
			// still checked before the status labels are redrawn.
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				checkNetworkStatus();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mountain_main);

		// CommonAppMgr is the Application subclass, so the application context can be cast to it.
		mCommon = (CommonAppMgr) getApplicationContext();

		mPref = new PreferenceUtil(this);

		// initUI must come before initViewPager, because initViewPager uses mViewPager and,
		// through setButtonBg, the page buttons.
		initUI();
		// Must run in onCreate, because onResume calls adView.resume() right away.
		loadAdmob();
		initViewPager();
	}

	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		// Below Honeycomb this returns null, which leaves it to the layout inflater to create the
		// view.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? super.onCreateView(
				parent, name, context, attrs) : null;
	}
	
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
		// Registered before the permission check, so it is always registered when onPause
		// unregisters it, even if the permission dialog was shown.
		registerReceiver(mNetworkMonitor, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// Without fine-location permission only the dialog is shown. No timer is started, so
		// mTimer stays null, and onPause checks for that.
		if (!PermissionUtil.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
			showDialogPermission(getString(R.string.dialog_message_permission_location));
		} else {
			// The clock tick starts first; the weather and moon displays follow, then the network
			// label, then the location requests and the GPS label.
			updateDateTime();
			setWeatherData();
			setMoonStatus();
			// Brings the flash button in line with mCamera, since the torch stays on across pause
			// and resume.
			setCameraButtonBg();
			checkNetworkStatus();
			checkGpsStatus();
		}
	}

	@Override
	protected void onPause() {
		adView.pause();
		super.onPause();
		// The screen is kept awake only while this activity is in the foreground; onResume sets
		// the flag again.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		unregisterReceiver(mNetworkMonitor);
		// Stops location and satellite callbacks while hidden; onResume's checkGpsStatus requests
		// them again.
		removeListener();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	protected void onDestroy() {
		adView.destroy();
		super.onDestroy();
		// The torch is turned off only here, not in onPause, so it keeps burning while another
		// screen is shown and is released when the activity goes away.
		turnLEDOff();
		// Stops any pending flag reset from the back-press timer.
		exitTimer.cancel();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Two presses within 2000 ms close the screen. The first press sets mIsFinish, shows a toast
	 * and schedules a reset on exitTimer's thread; a second press while the flag is still true
	 * calls finish().
	 */
	public void onBackPressed() {
		if (!mIsFinish) {
			exitTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mIsFinish = false;
				}
			}, 2000);
			mIsFinish = true;
			Toast.makeText(this, getString(R.string.message_back_button_exit), Toast.LENGTH_SHORT).show();
		} else {
			finish();
		}
	}

	/**
	 * AdMob 배너 구성
	 */
	private void loadAdmob() {
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	public void initUI() {
		mViewPager = (ViewPager)findViewById(R.id.vp_core);
		mWeatherIcon = (ImageView) findViewById(R.id.iv_weather);
		mTempText = (TextView) findViewById(R.id.tv_temperature);
		mSateCountText = (TextView) findViewById(R.id.tv_sate_count);
		mMinTempText = (TextView) findViewById(R.id.tv_temp_min);
		mMaxTempText = (TextView) findViewById(R.id.tv_temp_max);
		mWindText = (TextView) findViewById(R.id.tv_wind);
		mHumidityText = (TextView) findViewById(R.id.tv_humidity);
		mSunriseText = (TextView) findViewById(R.id.tv_sunrise);
		mSunsetText = (TextView) findViewById(R.id.tv_sunset);
		mMoonImage = (ImageView) findViewById(R.id.iv_moon_phase);
		mLocNameText = (TextView) findViewById(R.id.tv_location);
		
		mFlashButton = (ImageButton) findViewById(R.id.ib_flash);
		// The map and settings buttons need no later state changes, so they are kept only as
		// locals for wiring the click listener.
		ImageButton mapButton = (ImageButton) findViewById(R.id.ib_map);
		ImageButton settingsButton = (ImageButton) findViewById(R.id.ib_set);
		
		mTimeButton = (ImageButton) findViewById(R.id.ib_time);
		mCompassButton = (ImageButton) findViewById(R.id.ib_compass);
		mBaroAltiButton = (ImageButton) findViewById(R.id.ib_baro_alti);
		mSpeedButton = (ImageButton) findViewById(R.id.ib_speed);
		
		mGpsSetButton = (LinearLayout) findViewById(R.id.ll_set_gps);
		mNetworkSetButton = (LinearLayout) findViewById(R.id.ll_set_network);
		mRefreshButton = (LinearLayout) findViewById(R.id.ll_refresh);
		
		mGpsStatusText = (TextView) findViewById(R.id.tv_gps_status);
		mGpsStatusSubText = (TextView) findViewById(R.id.tv_gps_status_sub);
		mNetworkStatusText = (TextView) findViewById(R.id.tv_network_status);
		mNetworkStatusSubText = (TextView) findViewById(R.id.tv_network_status_sub);
		
		mFlashButton.setOnClickListener(this);
		mapButton.setOnClickListener(this);
		settingsButton.setOnClickListener(this);
		
		mTimeButton.setOnClickListener(this);
		mCompassButton.setOnClickListener(this);
		mBaroAltiButton.setOnClickListener(this);
		mSpeedButton.setOnClickListener(this);
		
		mGpsSetButton.setOnClickListener(this);
		mNetworkSetButton.setOnClickListener(this);
		mRefreshButton.setOnClickListener(this);
	}
		
	public void initViewPager() {
		// The keys are the page positions, and setGpsListener, setButtonBg and onClick all use the
		// same numbers: 0 time, 1 compass, 2 barometer/altimeter, 3 speed.
		SparseArray<Fragment> siteViews = new SparseArray<Fragment>();
		mTimeFragment = new MainTimeFragment();		
		mCompassFragment = new MainCompassFragment();
		mBaroAltiFragment = new MainBaroAltiFragment();
		mSpeedFragment = new MainSpeedFragment();
		
		siteViews.put(0, mTimeFragment);
		siteViews.put(1, mCompassFragment);
		siteViews.put(2, mBaroAltiFragment);
		siteViews.put(3, mSpeedFragment);
		
		VewPagerAdapter mSiteAdapter = new VewPagerAdapter(getSupportFragmentManager(), siteViews);
		mViewPager.setAdapter(mSiteAdapter);
		// With four pages, a limit of 3 keeps every page alive at once, so the clock tick and
		// speed updates reach fragments that are off screen.
		mViewPager.setOffscreenPageLimit(3);
		
		// The saved page is restored before the change listener is attached, so onPageSelected
		// does not fire for it; that is why setButtonBg is called here directly.
		int mCorePosition = mPref.getValue("core_position", 0);
		mViewPager.setCurrentItem(mCorePosition);
		setButtonBg(mCorePosition);
		
		mViewPager.setPageTransformer(true, new DepthPageTransformer());
		mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

		// setOnPageChangeListener holds one listener; it re-requests location at the new page's
		// rate, highlights the matching button and saves the position.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The previous page's request is removed first so that only one update rate is
				// active after a page change. With GPS off, the network request is made again.
				mLocationManager.removeUpdates(mLocationListener);
				if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
					setGpsListener(position);
				else if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
					setNetworkListener();
				setButtonBg(position);
				// Saved so that checkGpsStatus on the next resume requests GPS at this page's
				// rate.
				mPref.put("core_position", position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}
	
	/**
	 * Fills in mLocationManager as a side effect, because this method is also called from the
	 * connectivity receiver. Wi-Fi is checked before mobile data, so when both report connected
	 * the label says Wi-Fi.
	 */
	public void checkNetworkStatus() {
		if(mLocationManager == null) {
			mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}
		if(NetworkUtil.isConnectedWifi(this)) {
			mNetworkStatusText.setText("Network ON");
			mNetworkStatusSubText.setText("(Wi-Fi)");
		} else if (NetworkUtil.isConnected3G(this)) {
			mNetworkStatusText.setText("Network ON");
			mNetworkStatusSubText.setText("(3G/LTE)");
		} else {
			mNetworkStatusText.setText("Network OFF");
			mNetworkStatusSubText.setText(getString(R.string.button_need_set));
		}
	}

	/**
	 * Requests location updates and redraws the GPS label. It runs on every resume and again
	 * whenever the location listener reports a provider being enabled or disabled.
	 */
	public void checkGpsStatus() {
		if(mLocationManager == null) {
			mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}

		// With the GPS provider on, updates follow the saved page's rate. Otherwise the network
		// provider, when on, is polled every 30 s or 10 m whatever the page. A request for a
		// provider that is off calls onProviderDisabled at once, which would run this again.
		if(mLocationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )) { 
			setGpsListener(mPref.getValue("core_position", 0));
			try {
				// The satellite-count listener is attached only when the GPS provider is on; with
				// only the network provider on, the satellite count is not updated.
				mLocationManager.addGpsStatusListener(gpsStatusListener);
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		} else if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			setNetworkListener();
		}

		// LOCATION_PROVIDERS_ALLOWED is a comma-separated list of enabled providers: an empty list
		// means location is off, "gps" alone means device only, "network" alone means battery
		// saving, and any other value, such as "network,gps", is shown as high accuracy.
		String mProvider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED).trim();
		if (mProvider.equals("")) {
			mGpsStatusText.setText("GPS OFF");
			mGpsStatusSubText.setText(getString(R.string.button_need_set));
		} else if (mProvider.equals("gps")) {
			mGpsStatusText.setText("GPS ON");
			mGpsStatusSubText.setText("(Device only)");
		} else if (mProvider.equals("network")) {
			mGpsStatusText.setText("GPS OFF");
			mGpsStatusSubText.setText("(Battery saving)");
		} else {
			mGpsStatusText.setText("GPS ON");
			mGpsStatusSubText.setText("(High accuracy)");
		}
	}
	
	/**
	 * Page 3 (speed) asks for a fix every 1 s or 0.5 m, and page 2 (barometer/altimeter) every 30
	 * s or 10 m. For pages 0 and 1 nothing is requested, so with GPS on no location updates arrive
	 * on those pages. A SecurityException is only logged.
	 */
	public void setGpsListener(int nPageNumber) {
		try {
			if(nPageNumber == 3) {
				mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0.5f, mLocationListener);
			} else if (nPageNumber == 2){
				mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000, 10f, mLocationListener);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The network rate is fixed at 30 s or 10 m, whatever the page; a SecurityException is only
	 * logged.
	 */
	public void setNetworkListener() {
		try {
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30000, 10f, mLocationListener);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}
	
	public void removeListener() {
		// Still null when onResume stopped at the missing-permission dialog.
		if (mLocationManager == null) {
			return;
		}
		// Removes both the location listener and the satellite listener, since checkGpsStatus may
		// have added both.
		mLocationManager.removeUpdates(mLocationListener);
		mLocationManager.removeGpsStatusListener(gpsStatusListener);
	}

	/**
	 * Returns pages from the sparse array by key and uses its size as the page count, so the keys
	 * must run from 0 to size-1 with no gaps.
	 */
	public class VewPagerAdapter extends FragmentPagerAdapter {
		SparseArray<Fragment> mViews = new SparseArray<Fragment>();

		public VewPagerAdapter(FragmentManager fm, SparseArray<Fragment> views) {
			super(fm);
			this.mViews = views;
		}

		@Override
		public Fragment getItem(int pos) {
			return mViews.get(pos);
		}

		@Override
		public int getCount() {
			return mViews.size();
		}
	}

	/**
	 * The first tick runs after 500 ms and then every 1000 ms. Each call makes a new Timer and
	 * replaces mTimer, so only the onPause cancel keeps earlier timers from running on.
	 */
	public void updateDateTime() {
		MainTimerTask mTask = new MainTimerTask();

		mTimer = new Timer();
		mTimer.schedule(mTask, 500, 1000);
	}

	/**
	 * Runs on the Timer's own thread, so it only posts mUpdateTimeTask to the main-thread handler
	 * instead of touching views.
	 */
	class MainTimerTask extends TimerTask {
		@Override
		public void run() {
			mHandler.post(mUpdateTimeTask);
		}
	}

	/**
	 * Redraws the weather header from the shared WeatherObject and does nothing while that object
	 * is null. Any failure while parsing or drawing is caught and logged, so views already set
	 * before the failure keep their new values and the rest keep their old ones.
	 */
	public void setWeatherData() {
		
		WeatherObject mWeatherObject = mCommon.getWeatherObject();
		
		if(mWeatherObject != null) {
			try {
				// The stored temperatures are Kelvin strings; for example, "288.65" minus 273.15
				// gives 15.5℃.
				float mTemp = Float.parseFloat(mWeatherObject.temp) - 273.15f;
				float mMinTemp = Float.parseFloat(mWeatherObject.tempMin) - 273.15f;
				float mMaxTemp = Float.parseFloat(mWeatherObject.tempMax) - 273.15f;

				// A stored temp_display of TEMP_CEL, which is also the default, means Celsius. Any
				// other value shows Fahrenheit as C × 1.8 + 32; for example, 20.0℃ becomes 68.0℉.
				if (mPref.getValue("temp_display", Constants.TEMP_CEL) == Constants.TEMP_CEL) {
					mTempText.setText(String.format("%.1f", mTemp) + "℃");
					mMinTempText.setText(String.format("%.1f", mMinTemp) + "℃");
					mMaxTempText.setText(String.format("%.1f", mMaxTemp) + "℃");
				} else {
					mTempText.setText(String.format("%.1f", (mTemp * 1.8f + 32f)) + "℉");
					mMinTempText.setText(String.format("%.1f", (mMinTemp * 1.8f + 32f)) + "℉");
					mMaxTempText.setText(String.format("%.1f", (mMaxTemp * 1.8f + 32f)) + "℉");
				}

				// Wind speed and humidity are shown as stored, with only a unit added.
				mWindText.setText(mWeatherObject.windSpeed + "㎧");
				mHumidityText.setText(mWeatherObject.humidity + "%");
				mSunriseText.setText(mCommon.getSunTime(mWeatherObject.sunrise));
				mSunsetText.setText(mCommon.getSunTime(mWeatherObject.sunset));

				double mLat = Double.parseDouble(mWeatherObject.lat);
				double mLon = Double.parseDouble(mWeatherObject.lon);

				// The location label shows the address for the weather data's coordinates; later
				// location fixes overwrite it.
				mLocNameText.setText(mCommon.getAddress(mLat, mLon));

				// Codes 01, 02 and 10 have separate day and night images and are matched exactly;
				// the others are matched with contains, so the "d" and "n" variants share one
				// image. A code that matches nothing leaves the previous icon in place.
				if (mWeatherObject.icon.equals("01d"))
					mWeatherIcon.setBackgroundResource(R.drawable.weather_01d);
				else if (mWeatherObject.icon.equals("01n"))
					mWeatherIcon.setBackgroundResource(R.drawable.weather_01n);
				else if (mWeatherObject.icon.equals("02d"))
					mWeatherIcon.setBackgroundResource(R.drawable.weather_02d);
				else if (mWeatherObject.icon.equals("02n"))
					mWeatherIcon.setBackgroundResource(R.drawable.weather_02n);
				else if (mWeatherObject.icon.contains("03"))
					mWeatherIcon.setBackgroundResource(R.drawable.weather_03);
				else if (mWeatherObject.icon.contains("04"))
					mWeatherIcon.setBackgroundResource(R.drawable.weather_04);
				else if (mWeatherObject.icon.contains("09"))
					mWeatherIcon.setBackgroundResource(R.drawable.weather_09);
				else if (mWeatherObject.icon.equals("10d"))
					mWeatherIcon.setBackgroundResource(R.drawable.weather_10d);
				else if (mWeatherObject.icon.equals("10n"))
					mWeatherIcon.setBackgroundResource(R.drawable.weather_10n);
				else if (mWeatherObject.icon.contains("11"))
					mWeatherIcon.setBackgroundResource(R.drawable.weather_11);
				else if (mWeatherObject.icon.contains("13"))
					mWeatherIcon.setBackgroundResource(R.drawable.weather_13);
				else if (mWeatherObject.icon.contains("50"))
					mWeatherIcon.setBackgroundResource(R.drawable.weather_50);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setMoonStatus() {
		LogUtil.e("test", "setMoonStatus()");
		
		// Takes today's date on the device; Calendar.MONTH starts at 0, so March gives 2 and the
		// +1 turns it into 3.
		Calendar mCal =  Calendar.getInstance();	
		final int mYear = mCal.get(Calendar.YEAR);
		final int mMonth = mCal.get(Calendar.MONTH) + 1;
		int mDate = mCal.get(Calendar.DATE);

		WebView view = (WebView) findViewById(R.id.wv_temp);		
		WebSettings ws = view.getSettings();
		ws.setJavaScriptEnabled(true);
		// Loads a local asset page with today's date in the query; that page is expected to call
		// back through the "AppInterface" object registered below.
		String mUrl = "file:///android_asset/www/cal.jsp?year=" + mYear + "&month=" + mMonth + "&day=" + mDate;
		view.loadUrl(mUrl);
		
		view.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});

		// The page calls setMoon with the day of the lunar cycle as text. WebView calls bridge
		// methods on a background thread, so the image change is handed to the UI thread with
		// runOnUiThread. A non-numeric value makes parseInt throw before any thread is started.
		view.addJavascriptInterface(new Object(){
			@JavascriptInterface
			public void setMoon(final String mPhaseStatus){
				final int phase = Integer.parseInt(mPhaseStatus);
				Thread thread = new Thread(new Runnable(){
					@Override
					public void run(){
						MountainMainActivity.this.runOnUiThread(new Runnable(){
							@Override
							public void run(){
								// Days of the cycle map to eight images: 29, 30 and 1 give moon_1;
								// 2–6 moon_2; 7–8 moon_3; 9–13 moon_4; 14–16 moon_5; 17–21 moon_6;
								// 22–23 moon_7; 24–28 moon_8. For example, 15 gives moon_5. Any
								// other number leaves the image unchanged.
								if (phase == 29 || phase == 30 || phase == 1) {
									mMoonImage.setBackgroundResource(R.drawable.moon_1);
								} else if (phase == 2 || phase == 3 || phase == 4 || phase == 5 || phase == 6) {
									mMoonImage.setBackgroundResource(R.drawable.moon_2);
								} else if (phase == 7 || phase == 8) {
									mMoonImage.setBackgroundResource(R.drawable.moon_3);
								} else if (phase == 9 || phase == 10 || phase == 11 || phase == 12 || phase == 13) {
									mMoonImage.setBackgroundResource(R.drawable.moon_4);
								} else if (phase == 14 || phase == 15 || phase == 16) {
									mMoonImage.setBackgroundResource(R.drawable.moon_5);
								} else if (phase == 17 || phase == 18 || phase == 19 || phase == 20 || phase == 21) {
									mMoonImage.setBackgroundResource(R.drawable.moon_6);
								} else if (phase == 22 || phase == 23) {
									mMoonImage.setBackgroundResource(R.drawable.moon_7);
								} else if (phase == 24 || phase == 25 || phase == 26 || phase == 27 || phase == 28) {
									mMoonImage.setBackgroundResource(R.drawable.moon_8);
								}
							}
						});
					}
				});
				thread.start();
			}
		}, "AppInterface");
	}
	
	/**
	 * The path for devices below Honeycomb: torch mode is set with no preview started. Exceptions
	 * from opening the camera are not caught here and reach onClick.
	 */
	public void flashOn() {
		mCamera = Camera.open();
		Camera.Parameters params = mCamera.getParameters();
		params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		mCamera.setParameters(params);
	}

	/**
	 * The path for Honeycomb and later: torch mode plus a running preview. Any exception calls
	 * turnLEDOff, which releases a camera that was already opened and sets mCamera back to null,
	 * so setCameraButtonBg then shows the torch as off.
	 */
	private void turnLEDOn() {
		try {
			Camera.Parameters cameraParameter;
			CamcorderProfile cProfile;
			
			// The preview size is taken from the high-quality camcorder profile of the
			// back-facing camera, the one that Camera.open() opens.
			cProfile = CamcorderProfile.get(Camera.CameraInfo.CAMERA_FACING_BACK, CamcorderProfile.QUALITY_HIGH);

			mCamera = Camera.open();
			cameraParameter = mCamera.getParameters();
			
			cameraParameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			cameraParameter.setPreviewSize(cProfile.videoFrameWidth, cProfile.videoFrameHeight);	
			mCamera.setParameters(cameraParameter);
			// No view shows this preview; the SurfaceTexture only gives it a target off screen.
			mCamera.setPreviewTexture(new SurfaceTexture(0));
			mCamera.startPreview(); 
		} catch (IOException e) {
			e.printStackTrace();
			turnLEDOff();
		} catch (Exception e) {
			e.printStackTrace();
			turnLEDOff();
		}
	}

	/**
	 * Does nothing when the torch is already off, which lets onDestroy call it without checking
	 * first.
	 */
	private void turnLEDOff() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
	
	/**
	 * The selected page's button gets the solid selection color and the other three get the normal
	 * selector; positions outside 0–3 change nothing.
	 */
	public void setButtonBg(int position) {
		if(position == 0) {
			mTimeButton.setBackgroundResource(R.color.button_color_sel);
			mCompassButton.setBackgroundResource(R.drawable.button_side_selector);
			mBaroAltiButton.setBackgroundResource(R.drawable.button_side_selector);
			mSpeedButton.setBackgroundResource(R.drawable.button_side_selector);
		} else if (position == 1) {
			mTimeButton.setBackgroundResource(R.drawable.button_side_selector);
			mCompassButton.setBackgroundResource(R.color.button_color_sel);
			mBaroAltiButton.setBackgroundResource(R.drawable.button_side_selector);
			mSpeedButton.setBackgroundResource(R.drawable.button_side_selector);
		} else if (position == 2) {
			mTimeButton.setBackgroundResource(R.drawable.button_side_selector);
			mCompassButton.setBackgroundResource(R.drawable.button_side_selector);
			mBaroAltiButton.setBackgroundResource(R.color.button_color_sel);
			mSpeedButton.setBackgroundResource(R.drawable.button_side_selector);
		} else if (position == 3) {
			mTimeButton.setBackgroundResource(R.drawable.button_side_selector);
			mCompassButton.setBackgroundResource(R.drawable.button_side_selector);
			mBaroAltiButton.setBackgroundResource(R.drawable.button_side_selector);
			mSpeedButton.setBackgroundResource(R.color.button_color_sel);
		}
	}
	
	public void setCameraButtonBg() {
		if (mCamera != null) {
			mFlashButton.setBackgroundResource(R.color.button_color_sel);
		} else {
			mFlashButton.setBackgroundResource(R.drawable.button_side_selector);
		}
	}
		
	/**
	 * Behind the map button. When no location provider is enabled, a dialog offers location
	 * settings, or OK, which still opens the map. Otherwise the map opens at once. Either way the
	 * map gets the coordinates last stored in the shared GpsInfoObject.
	 */
	private void checkNetworkGps() {
		String mProvider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED).trim();
		if (mProvider.equals("")) {
			AlertDialog.Builder mDialog = new AlertDialog.Builder(this);
			mDialog.setTitle(getString(R.string.dialog_title_gps_set));
			mDialog.setMessage(getString(R.string.dialog_message_check_gps));
			mDialog.setPositiveButton(getString(R.string.button_settings), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent mIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					mIntent.addCategory(Intent.CATEGORY_DEFAULT);
					startActivity(mIntent);
				}
			}).setNegativeButton(getString(R.string.button_ok),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					GpsInfoObject mGpsInfo = mCommon.getGpsInfoObject();
					double lLatitude = mGpsInfo.lat;
					double lLongitude = mGpsInfo.lon;
					Intent mIntent = new Intent(getApplicationContext(), MountainMapActivity.class);
					mIntent.putExtra("latitude_position",lLatitude);
					mIntent.putExtra("longitude_position",lLongitude);
					startActivity(mIntent);
				}
			});
			mDialog.create().show();
		} else {			
			GpsInfoObject mGpsInfo = mCommon.getGpsInfoObject();
			double lLatitude = mGpsInfo.lat;
			double lLongitude = mGpsInfo.lon;
			Intent mIntent = new Intent(this, MountainMapActivity.class);
			mIntent.putExtra("latitude_position",lLatitude);
			mIntent.putExtra("longitude_position",lLongitude);
			startActivity(mIntent);
			overridePendingTransition(R.anim.activity_enter_from_left, android.R.anim.fade_out);
		}
	}
	
	/**
	 * Writes each fix into the shared GpsInfoObject and redraws the location name. Only GPS fixes
	 * update speed and altitude; network fixes change latitude and longitude alone.
	 */
	private final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			Log.e("test", "onLocationChanged()");
			GpsInfoObject mGpsInfo = null;
			if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
				double lLatitude = location.getLatitude();
				double lLongitude = location.getLongitude();
				// Location speed is in m/s and is turned into km/h: 2.5 m/s × 3600 / 1000 = 9.0
				// km/h.
				float lSpeed = (location.getSpeed() * 3600) / 1000;
				double lAltitude = location.getAltitude();
				mGpsInfo = mCommon.getGpsInfoObject();
				mGpsInfo.setLatitude(lLatitude);
				mGpsInfo.setLongitude(lLongitude);
				mGpsInfo.setSpeed(lSpeed);
				mGpsInfo.setAltitude(lAltitude);
				if(mSpeedFragment != null) {
					// Only the speed page gets a live update; the other pages are not pushed
					// anything here.
					mSpeedFragment.updateSpeed(lSpeed);
				}
			} else {
				double lLatitude = location.getLatitude();
				double lLongitude = location.getLongitude();
				mGpsInfo = mCommon.getGpsInfoObject();
				mGpsInfo.setLatitude(lLatitude);
				mGpsInfo.setLongitude(lLongitude);
			}
			String mAddress = mCommon.getAddress(mGpsInfo.lat, mGpsInfo.lon);
			mLocNameText.setText(mAddress);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}

		@Override
		public void onProviderEnabled(String provider) {
			// Both provider callbacks run checkGpsStatus again, so the requests and the GPS label
			// follow changes made in system settings.
			checkGpsStatus();
		}
		@Override
		public void onProviderDisabled(String provider) {
			checkGpsStatus();
		}
	};
	
	private final GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
		public void onGpsStatusChanged(int event) {
			// Only satellite status events are handled; start, stop and first fix are ignored.
			switch (event) {					
			case GpsStatus.GPS_EVENT_STARTED:
				break;
			case GpsStatus.GPS_EVENT_STOPPED:
				break;
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				break;
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				checkGps();
				break;
			}
		}

		// Counts the satellites used in the current fix and colors the number: fewer than 3 red,
		// exactly 3 yellow, 4 or more green. For example, 5 used satellites shows a green "5". The
		// text is set even after a SecurityException, using the count reached so far.
		public void checkGps() {
			int count = 0;

			try {
				for (GpsSatellite gps : mLocationManager.getGpsStatus(null).getSatellites()) {
					if (gps.usedInFix()) {
						count++;
					}
				}
				if(count < 3)
					mSateCountText.setTextColor(getResources().getColor(R.color.sate_count_red));
				else if (count == 3)
					mSateCountText.setTextColor(getResources().getColor(R.color.sate_count_yellow));
				else
					mSateCountText.setTextColor(getResources().getColor(R.color.sate_count_green));
			} catch (SecurityException e) {
				e.printStackTrace();
			}

			mSateCountText.setText("" + count);
		}
	};
	
	/**
	 * The dialog cannot be cancelled, so the user must either open this app's details screen in
	 * system settings or close every activity in the task with finishAffinity. After returning
	 * from settings, onResume checks the permission again.
	 */
	private void showDialogPermission(String message) {
		new AlertDialog.Builder(this)
			.setTitle(getString(R.string.dialog_title_permission))
	        .setMessage(message)
	        .setPositiveButton(getString(R.string.button_title_permission), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		            dialog.dismiss();
		            Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		            i.setData(Uri.parse("package:" + getPackageName()));
		            startActivity(i);
		        }
		    })
	        .setNegativeButton(getString(R.string.button_title_finish), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		            dialog.dismiss();
		            ActivityCompat.finishAffinity( MountainMainActivity.this );
		        }
		    })
	        .setCancelable(false)
	        .show();
	}

    /**
     * Asks for weather at the given coordinates, with the Celsius constant passed to the request.
     * A successful response is wrapped in a WeatherObject, stored in the shared CommonAppMgr and
     * drawn at once by setWeatherData; JSON parse failures and request errors are only logged.
     */
    public void requestWeatherInfo(String lat, String lng) {
    	LogUtil.i("test", "requestWeatherInfo()");
    	ConnectionManager mRequest = new ConnectionManager(this, lat, lng, Constants.TEMP_CEL);
        mRequest.sendJsonRequest();
        mRequest.setOnConnectionStateListener(new ConnectionManager.RequestStateListener() {
			@Override
			public void onRquestFinished(JSONObject response) {
				LogUtil.d("test", "[requestWeatherInfo] : " + response.toString());
				try {
					// The response is turned into text and parsed again, and the new JSONObject is
					// what WeatherObject receives.
					JSONObject json = new JSONObject(response.toString());
					WeatherObject mObj = new WeatherObject(getApplicationContext(), json);
					mCommon.setWeatherObject(mObj);
					setWeatherData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onRequestError(JSONObject error) {
				LogUtil.e("test", "requestWeatherInfo : " + error.toString());
			}
        });
    }

		
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_flash:
			// Without camera permission only the permission dialog is shown, and the torch state
			// does not change.
			if (!PermissionUtil.hasPermission(this, Manifest.permission.CAMERA)) {
				showDialogPermission(getString(R.string.dialog_message_permission_camera));
				break;
			}
			// mCamera being null means the torch is off, so the tap turns it on; otherwise the tap
			// turns it off.
			if (mCamera == null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					turnLEDOn();
				} else {
					flashOn();
				}
			} else {
				turnLEDOff();
			}
			// Runs after either branch so the button matches mCamera, which stays null if turning
			// the torch on failed.
			setCameraButtonBg();
			break;
		case R.id.ib_map:
			checkNetworkGps();
			break;
		case R.id.ib_set:
			startActivity( new Intent(this, MountainSettingsActivity.class));
			overridePendingTransition(R.anim.activity_enter_from_left, android.R.anim.fade_out);
			break;
		case R.id.ib_time:
			// Each page button scrolls smoothly only when the target page is next to the current
			// one (for example, from 1 to 0) and jumps without animation otherwise. setButtonBg is
			// called directly because moving to the page already shown does not fire
			// onPageSelected.
			if(mViewPager.getCurrentItem() == 1) {
				mViewPager.setCurrentItem(0, true);
			} else {
				mViewPager.setCurrentItem(0, false);
			}
			setButtonBg(0);
			break;
		case R.id.ib_compass:
			if(mViewPager.getCurrentItem() == 0 || mViewPager.getCurrentItem() == 2) {
				mViewPager.setCurrentItem(1, true);
			} else {
				mViewPager.setCurrentItem(1, false);
			}
			setButtonBg(1);
			break;
		case R.id.ib_baro_alti:
			if(mViewPager.getCurrentItem() == 1 || mViewPager.getCurrentItem() == 3) {
				mViewPager.setCurrentItem(2, true);
			} else {
				mViewPager.setCurrentItem(2, false);
			}
			setButtonBg(2);
			break;
		case R.id.ib_speed:
			if(mViewPager.getCurrentItem() == 2) {
				mViewPager.setCurrentItem(3, true);
			} else {
				mViewPager.setCurrentItem(3, false);
			}
			setButtonBg(3);
			break;
		case R.id.ll_set_gps:
            // Opens the system location settings; when the user returns, onResume re-runs the
            // status checks.
            Intent mIntent1 = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            mIntent1.addCategory(Intent.CATEGORY_DEFAULT);
            startActivity(mIntent1);
			break;
		case R.id.ll_set_network:
            Intent mIntent2 = new Intent(Settings.ACTION_SETTINGS);
            mIntent2.addCategory(Intent.CATEGORY_DEFAULT);
            startActivity(mIntent2);
			break;
		case R.id.ll_refresh:
			GpsInfoObject mGpsInfo = mCommon.getGpsInfoObject();
	    	// A weather refresh needs Wi-Fi or mobile data and a shared GpsInfoObject; otherwise
	    	// the tap does nothing. The coordinates are turned into strings by concatenation with
	    	// "".
	    	if((NetworkUtil.isConnectedWifi(this) || NetworkUtil.isConnected3G(this)) && mGpsInfo != null) {
	    		requestWeatherInfo(mGpsInfo.lat + "", mGpsInfo.lon + "");
	    	}
			break;
		default:
			break;
		}
	}
}
