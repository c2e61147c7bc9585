/*
 * Number picker screen that starts at the temperature extra and returns the chosen value under
 * TEMPERATURE when confirm is clicked.
 */
package com.talvefen.deluyi.heater.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.NumberPicker;

import com.talvefen.deluyi.heater.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_temperature_set)
public class TemperatureSetActivity extends Activity {

    @Extra
    int temperature;

    @ViewById
    NumberPicker temperaturePicker;

    @AfterViews
    void initView() {
        // The range is 5 to 35, and it is set before setValue so the extra is placed within it; an
        // extra outside that range is adjusted by NumberPicker rather than kept as given.
        temperaturePicker.setMinValue(5);
        temperaturePicker.setMaxValue(35);
        temperaturePicker.setValue(temperature);
    }

    @Click(R.id.confirm)
    void onConfirmClick() {
        // Returns the plain int, e.g. 5; nothing here formats it. Leaving without confirm returns
        // no result extra.
        setResult(RESULT_OK, new Intent().putExtra("TEMPERATURE", temperaturePicker.getValue()));
        finish();
    }
}
