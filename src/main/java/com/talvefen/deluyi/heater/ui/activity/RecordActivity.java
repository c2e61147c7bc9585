/*
 * Shows the passed device's title and, on the info line, its id followed by the online or offline
 * label. initView runs once the views are bound; PowerConsumptionActivity overrides it and calls
 * it first.
 */
package com.talvefen.deluyi.heater.ui.activity;

import android.app.Activity;
import android.widget.TextView;

import com.talvefen.deluyi.heater.R;
import com.talvefen.deluyi.heater.bean.Device;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_device_info)
public class RecordActivity extends Activity {

    @Extra
    Device device;

    @ViewById
    TextView titleText, infoText;

    @AfterViews
    void initView() {
        titleText.setText(device.getTitle());
        infoText.setText(device.getId() + " " + getString(device.isOnline() ? R.string.online : R.string.offline));
    }
}
