/*
 * Same device screen as RecordActivity, but after the base setup the info line is replaced with
 * the consumption string plus " kWh", e.g. "12.5 kWh".
 */
package com.talvefen.deluyi.heater.ui.activity;

import com.talvefen.deluyi.heater.R;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_device_info)
public class PowerConsumptionActivity extends RecordActivity {

    @Override
    void initView() {
        super.initView();
        infoText.setText(device.mHardwareStatus.powerConsumption + " kWh");
    }
}
