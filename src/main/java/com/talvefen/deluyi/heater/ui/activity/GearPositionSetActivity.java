/*
 * Reuses the list picker of ModeSetActivity with the gears string array and returns the tapped
 * position under GEAR_POSITION.
 */
package com.talvefen.deluyi.heater.ui.activity;

import com.talvefen.deluyi.heater.R;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.res.StringArrayRes;

@EActivity(R.layout.activity_list)
public class GearPositionSetActivity extends ModeSetActivity {

    @StringArrayRes
    String[] gears;

    @Override
    String[] items() {
        return gears;
    }

    @Override
    String resultKey() {
        return "GEAR_POSITION";
    }
}
