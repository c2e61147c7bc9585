/*
 * Builds a Device from the id and title string resources, opens HeaterActivity with it as an extra
 * and finishes at once, so it is gone from the back stack.
 */
package com.talvefen.deluyi.heater.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.talvefen.deluyi.heater.R;
import com.talvefen.deluyi.heater.bean.Device;

import org.androidannotations.annotations.EActivity;

/** The launcher: opens the heater screen for the device of the settings. */
@EActivity
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Device device = new Device(getString(R.string.device_id), getString(R.string.device_title));
        HeaterActivity_.intent(this).device(device).start();
        finish();
    }
}
