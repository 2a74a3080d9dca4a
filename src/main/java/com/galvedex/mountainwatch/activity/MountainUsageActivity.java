package com.galvedex.mountainwatch.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.galvedex.mountainwatch.R;

/**
 * Shows how to use the app's pages. OK closes the screen.
 */
public class MountainUsageActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        initActionBar();
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    /**
     * The text layout; MountainAuthActivity shows its own with the same OK button.
     */
    protected int getLayoutId() {
        return R.layout.activity_mountain_usage;
    }

    public void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
