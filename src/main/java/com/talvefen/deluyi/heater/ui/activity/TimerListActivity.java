/*
 * Lists the passed device's timers for today. initView asks a HeaterAgent for timers whose type is
 * the current weekday (1 = Monday), and the success callback parses the JSON array into rows like
 * "0630-1200  22℃". The agent is created during view setup with this activity as its only
 * listener. A failed call leaves the list without an adapter.
 */
package com.talvefen.deluyi.heater.ui.activity;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import base.ext.app.core.util.DateUtil;

import com.alibaba.fastjson.JSON;
import com.talvefen.deluyi.heater.R;
import com.talvefen.deluyi.heater.agent.APIListener;
import com.talvefen.deluyi.heater.agent.HeaterAgent;
import com.talvefen.deluyi.heater.bean.Device;
import com.talvefen.deluyi.heater.bean.TimerDataBean;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_list)
public class TimerListActivity extends Activity implements APIListener {

    @Extra
    Device device;

    @ViewById
    ListView list;

    @AfterViews
    void initView() {
        HeaterAgent heaterAgent = new HeaterAgent(getString(R.string.server_url));
        heaterAgent.registerAPIListener(this);
        // The weekday is sent as text, e.g. Wednesday gives type "3".
        heaterAgent.getTimerListData(device.getId(), DateUtil.getWeekDay() + "");
    }

    @Override
    public void OnFetchDataSuccess(int opCode, int operatorId, String body) {
        List<String> rows = new ArrayList<>();
        for (TimerDataBean timer : JSON.parseArray(body, TimerDataBean.class)) {
            String data = timer.getTimer_data();
            // Skips the flag char: "x06301200" gives "0630" and "1200", so timer_data needs at
            // least nine chars.
            rows.add(data.substring(1, 5) + "-" + data.substring(5, 9) + "  " + timer.getTemp() + "℃");
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void OnFetchDataFailed(int opCode, Throwable exception, String body) {
        // the list stays empty
    }
}
