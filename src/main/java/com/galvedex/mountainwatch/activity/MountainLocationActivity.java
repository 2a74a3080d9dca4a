/*
 * Consent screen for using location information. The checkbox starts from the stored
 * "use_location_info" value, and OK with it ticked saves true and closes the screen. OK with it
 * unticked opens a dialog that cannot be cancelled. That dialog either ticks the box without
 * saving, or saves false and closes the task's activities through finishAffinity. The layout is
 * bound through data binding, and the checkbox lives in the included "location" part of the
 * binding.
 */
package com.galvedex.mountainwatch.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.databinding.DataBindingUtil;

import com.galvedex.mountainwatch.R;
import com.galvedex.mountainwatch.databinding.ActivityMountainLocationBinding;
import com.galvedex.mountainwatch.util.PreferenceUtil;

public class MountainLocationActivity extends AppCompatActivity implements View.OnClickListener {
    private PreferenceUtil mPref;
    /**
     * Created by DataBindingUtil in onCreate; its location field exposes the included layout that
     * holds cbAgree.
     */
    private ActivityMountainLocationBinding mBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflates the layout and returns its binding in one step; it replaces a plain
        // setContentView call.
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_mountain_location);

        mPref = new PreferenceUtil(this);

        initActionBar();
        initUI();
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View view = null;
        // On older versions a null return leaves view creation to the inflater.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            view = super.onCreateView(parent, name, context, attrs);

        return view;
    }

    public void initActionBar() {
        try {
            ActionBar actionBar = getSupportActionBar();

            if (actionBar != null)
                actionBar.hide();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initUI() {
        mBinding.btnOk.setOnClickListener(this);

        boolean hasAgree = mPref.getValue("use_location_info", false);
        // A value that was never stored shows as unticked, because the default is false.
        mBinding.location.cbAgree.setChecked(hasAgree);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                if (mBinding.location.cbAgree.isChecked()) {
                    // MountainIntroActivity reads this same key, together with the fine-location
                    // permission, before it requests location.
                    mPref.put("use_location_info", true);
                    finish();
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.dialog_title_location_agree))
                            .setMessage(getString(R.string.dialog_message_location_agree).replace(" ", "\u00A0"))
                            .setPositiveButton(getString(R.string.button_title_agree),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Only ticks the box; nothing is saved until the user
                                            // presses OK again.
                                            mBinding.location.cbAgree.setChecked(true);

                                            dialog.dismiss();
                                        }
                                    })
                            .setNegativeButton(getString(R.string.button_exit_app),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Stores the refusal before closing, so the intro
                                            // screen's consent check keeps failing.
                                            mPref.put("use_location_info", false);

                                            dialog.dismiss();
                                            // Finishes this activity and the activities below it
                                            // in the task that share its affinity.
                                            ActivityCompat.finishAffinity(MountainLocationActivity.this);
                                        }
                                    })
                            .setCancelable(false)
                            .create().show();
                }
                break;
        }
    }
}
