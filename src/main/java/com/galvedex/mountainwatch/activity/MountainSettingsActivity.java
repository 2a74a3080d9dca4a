/*
 * Settings screen for the temperature unit, links to other info screens, store and share actions,
 * and a manual-compass dialog. onCreate runs initActionBar, initUI, loadData and setAppVersion in
 * that order. loadData and setAppVersion use views that initUI looks up, so they must come after
 * it. The unit is stored as "temp_display" in PreferenceUtil: loadData shows it on the radio
 * buttons and onCheckedChanged writes it back. Clicks on rows are sent to their actions by view id
 * in onClick.
 */
package com.galvedex.mountainwatch.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.galvedex.mountainwatch.Constants;
import com.galvedex.mountainwatch.R;
import com.galvedex.mountainwatch.dialog.CommonDialog;
import com.galvedex.mountainwatch.util.PreferenceUtil;

public class MountainSettingsActivity extends AppCompatActivity
        implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private PreferenceUtil mPref;

    private RadioButton mCelRadio;
    private RadioButton mFarRadio;
    private TextView mVersionTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mountain_settings);

        mPref = new PreferenceUtil(this);

        initActionBar();
        initUI();
        loadData();
        setAppVersion();
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return super.onCreateView(parent, name, context, attrs);
        } else {
            return null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, R.anim.activity_exit_to_left);
    }

    public void initActionBar() {
        // This assumes the theme provides an action bar, since the result is used without a null
        // check.
        ActionBar ab = getSupportActionBar();
        ab.setTitle(getString(R.string.actionbar_settings));
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#454545")));
    }

    public void initUI() {
        RadioGroup tempRadioGroup = (RadioGroup) findViewById(R.id.rg_temp);
        mCelRadio = (RadioButton) findViewById(R.id.rb_cel);
        mFarRadio = (RadioButton) findViewById(R.id.rb_far);
        mVersionTextView = (TextView) findViewById(R.id.tv_app_version);

        LinearLayout useProc = (LinearLayout) findViewById(R.id.ll_menu_usage);
        LinearLayout locationAgree = (LinearLayout) findViewById(R.id.ll_menu_location);
        LinearLayout useAgree = (LinearLayout) findViewById(R.id.ll_menu_auth);
        LinearLayout starsRate = (LinearLayout) findViewById(R.id.ll_menu_evaluate);
        LinearLayout friendRecommend = (LinearLayout) findViewById(R.id.ll_menu_recommend);
        LinearLayout myAppsMore = (LinearLayout) findViewById(R.id.ll_menu_more);
        LinearLayout setManualCompass = (LinearLayout) findViewById(R.id.ll_manual_compass);

        // The group listener is set before loadData checks a button, so loadData's setChecked also
        // calls onCheckedChanged. An absent value is then saved as TEMP_CEL, and any value other
        // than TEMP_CEL is saved as TEMP_FAR.
        tempRadioGroup.setOnCheckedChangeListener(this);
        useProc.setOnClickListener(this);
        locationAgree.setOnClickListener(this);
        useAgree.setOnClickListener(this);
        starsRate.setOnClickListener(this);
        friendRecommend.setOnClickListener(this);
        myAppsMore.setOnClickListener(this);
        setManualCompass.setOnClickListener(this);
    }

    public void loadData() {
        // TEMP_CEL means Celsius and TEMP_FAR Fahrenheit. An absent value defaults to TEMP_CEL,
        // and any other value shows Fahrenheit.
        int currentTemp = mPref.getValue("temp_display", Constants.TEMP_CEL);
        if (currentTemp == Constants.TEMP_CEL) {
            mCelRadio.setChecked(true);
        } else {
            mFarRadio.setChecked(true);
        }
    }

    public void showDialogManualCompass() {
        String title = getString(R.string.set_manual_compass);
        // CommonDialog gets the title and an empty message as arguments under the keys TITLE and
        // MSG.
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        args.putString("MSG", "");
        CommonDialog dialog = CommonDialog.newInstatnce(args);
        // The tag names this dialog in the fragment manager.
        dialog.show(getSupportFragmentManager(), "dialog_manual_compass");
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_cel) {
            // These values must match the check in loadData.
            mPref.put("temp_display", Constants.TEMP_CEL);
        } else if (checkedId == R.id.rb_far) {
            mPref.put("temp_display", Constants.TEMP_FAR);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // finish() adds the slide-out animation from the override above. super still runs
            // afterwards and returns its own result.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void setAppVersion() {
        String VERSION = "";
        try {
            // versionName comes from the package manifest. If the lookup throws, the text view
            // keeps whatever text the layout gave it.
            PackageInfo i = getPackageManager().getPackageInfo(getPackageName(), 0);
            VERSION = i.versionName;
            mVersionTextView.setText(VERSION);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Each row id maps to one action. Ids not listed here do nothing.
        switch (v.getId()) {
            case R.id.ll_manual_compass:
                showDialogManualCompass();
                break;
            case R.id.ll_menu_usage:
                startActivity(new Intent(this, MountainUsageActivity.class));
                break;
            case R.id.ll_menu_location:
                startActivity(new Intent(this, MountainLocationActivity.class));
                break;
            case R.id.ll_menu_auth:
                startActivity(new Intent(this, MountainAuthActivity.class));
                break;
            case R.id.ll_menu_evaluate:
                // The market: scheme is handled by an installed store app. The page opened is this
                // app's own listing, built from its package name.
                String marketUrl = "market://details?id=" + getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(marketUrl));
                startActivity(intent);
                break;
            case R.id.ll_menu_recommend:
                // A plain-text share whose subject combines three strings including the app name
                // and whose body carries a store link to this package. The chooser lets the user
                // pick the target app.
                Intent sIntent = new Intent(Intent.ACTION_SEND);
                sIntent.addCategory(Intent.CATEGORY_DEFAULT);
                sIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.recommend_message_title) +
                        " [" + getString(R.string.app_name) + "] - " +
                        getString(R.string.recommend_app_name));
                sIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.recommend_download_title) +
                        "\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
                sIntent.setType("text/plain");
                startActivity(Intent.createChooser(sIntent, getString(R.string.recommend_popup_title)));
                break;
            case R.id.ll_menu_more:
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                // Opens a store search restricted to one publisher.
                marketIntent.setData(Uri.parse("market://search?q=pub:ExamplePublisher"));
                startActivity(marketIntent);
                break;
        }
    }
}
