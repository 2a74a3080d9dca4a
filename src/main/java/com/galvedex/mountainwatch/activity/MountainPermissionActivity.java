/*
 * Onboarding screen that walks the user through three pager pages and then asks for fine location
 * permission. The selected page index decides which of three button sets is visible, and the
 * buttons move the pager. Moving to the last page or confirming requires mLocationAgree, which is
 * set from outside through setLocationAgree. Confirming stores "use_location_info" and sends the
 * permission request. The result either finishes the activity or shows a dialog that offers the
 * app's settings or exiting. Back is ignored, so the screen is left only by granting or by
 * exiting.
 */
package com.galvedex.mountainwatch.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.galvedex.mountainwatch.R;
import com.galvedex.mountainwatch.adapter.PermissionPagerAdapter;
import com.galvedex.mountainwatch.util.PreferenceUtil;

public class MountainPermissionActivity extends AppCompatActivity
        implements View.OnClickListener {

    private PreferenceUtil mPref;

    private ViewPager mPager;
    private Button mViewAuthButton;
    private Button mViewLocationButton;
    private LinearLayout mAuthButtonLayout;

    /**
     * Lets onRequestPermissionsResult tell this request apart from any other.
     */
    private static final int REQ_PERMISSION_REQUEST = 100;
    /**
     * Starts false, and only setLocationAgree changes it. onClick reads it to guard page 2 and the
     * OK button.
     */
    private boolean mLocationAgree = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mountain_permission);

        mPref = new PreferenceUtil(this);

        initActionBar();
        initUI();
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return super.onCreateView(parent, name, context, attrs);
        } else {
            return null;
        }
    }

    /**
     * The empty body swallows the back key, so onboarding cannot be skipped that way.
     */
    @Override
    public void onBackPressed() {
    }

    public void initActionBar() {
        try {
            // getSupportActionBar can be null depending on the theme, hence the check. Any failure
            // is only logged.
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.hide();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void initUI() {
        mPager = (ViewPager) findViewById(R.id.vp_pager);
        mViewAuthButton = (Button) findViewById(R.id.btn_view_auth);
        mViewLocationButton = (Button) findViewById(R.id.btn_view_location);
        mAuthButtonLayout = (LinearLayout) findViewById(R.id.ll_auth_button);
        Button okButton = (Button) findViewById(R.id.btn_ok);
        Button exitButton = (Button) findViewById(R.id.btn_exit);

        mViewAuthButton.setOnClickListener(this);
        mViewLocationButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);

        // The listener below assumes the adapter's pages sit at positions 0, 1 and 2.
        PermissionPagerAdapter adapter = new PermissionPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(adapter);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 shows only the auth button, page 1 only the location button, and page 2
                // only the OK/exit layout. Position 0 matches this separate if and then neither
                // branch of the next one. Any other position leaves visibility unchanged, and the
                // first page's state at start comes from the layout, because the listener is not
                // called for the initial page.
                if (position == 0) {
                    mViewAuthButton.setVisibility(View.VISIBLE);
                    mViewLocationButton.setVisibility(View.GONE);
                    mAuthButtonLayout.setVisibility(View.GONE);
                }
                if (position == 1) {
                    mViewAuthButton.setVisibility(View.GONE);
                    mViewLocationButton.setVisibility(View.VISIBLE);
                    mAuthButtonLayout.setVisibility(View.GONE);
                } else if (position == 2) {
                    mViewAuthButton.setVisibility(View.GONE);
                    mViewLocationButton.setVisibility(View.GONE);
                    mAuthButtonLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Once this is true, onClick lets the pager reach page 2 and lets OK request the permission.
     */
    public void setLocationAgree(boolean isAgree) {
        mLocationAgree = isAgree;
    }

    public void requestPermission() {
        int requestCode = REQ_PERMISSION_REQUEST;
        // Only fine location is requested.
        String[] permissions = { Manifest.permission.ACCESS_FINE_LOCATION };
        // The system's answer comes back asynchronously in onRequestPermissionsResult with this
        // request code.
        requestPermissions(permissions, requestCode);
    }

    private void showDialogPermission() {
        // Because the dialog can't be cancelled, the user must pick either the settings page or
        // exiting.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_title_permission))
                .setMessage(getString(R.string.dialog_message_permission_location))
                .setPositiveButton(getString(R.string.button_title_permission), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The "package:" URI opens this app's own details page in system settings,
                        // where the permission can be granted by hand.
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.button_title_finish), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // finishAffinity closes this activity and the ones below it in the task
                        // that share its affinity, which ends the app's stack.
                        ActivityCompat.finishAffinity(MountainPermissionActivity.this);
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_view_auth) {
            mPager.setCurrentItem(1, true);
        } else if (id == R.id.btn_view_location) {
            // For example, with mLocationAgree still false, tapping on page 1 shows a toast and
            // the pager stays on page 1.
            if (mLocationAgree) {
                mPager.setCurrentItem(2, true);
            } else {
                Toast.makeText(this, getString(R.string.toast_message_location_agree),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.btn_ok) {
            // The preference is written before the request, so it stays stored even if the
            // permission is later denied. Without agreement, OK shows a toast and sends the pager
            // back to page 1.
            if (mLocationAgree) {
                mPref.put("use_location_info", true);
                requestPermission();
            } else {
                Toast.makeText(this, getString(R.string.toast_message_location_agree),
                        Toast.LENGTH_SHORT).show();
                mPager.setCurrentItem(1, true);
            }
        } else if (id == R.id.btn_exit) {
            ActivityCompat.finishAffinity(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQ_PERMISSION_REQUEST) {
            // An empty result array, which comes from an interrupted request, is treated like a
            // denial. A grant simply finishes this screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                finish();
            } else {
                showDialogPermission();
            }
        }
    }
}
