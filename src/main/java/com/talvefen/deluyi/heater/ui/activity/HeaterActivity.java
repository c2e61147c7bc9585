/*
 * Screen for one heater device that shows and changes its live state, and also shows weather and
 * today's timers. Every control click is checked against the shared HardwareStatus, then sent
 * through sendCommand as an opcode and string value to controlAgent. State comes back on two
 * paths, onHardwareCmdReceived and OnFetchDataSuccess. Both feed the same HardwareStatus.parse and
 * then call refreshViews, so the screen only redraws when parse reports success. Pickers for
 * temperature, mode and gear return through the request codes below, and their results are turned
 * into commands. Weather and timer lists arrive through OnFetchDataSuccess after initView requests
 * them.
 */
package com.talvefen.deluyi.heater.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.ext.app.core.util.DateUtil;

import com.alibaba.fastjson.JSON;
import com.talvefen.deluyi.heater.R;
import com.talvefen.deluyi.heater.bean.AppNetworkStatus;
import com.talvefen.deluyi.heater.bean.HardwareStatus;
import com.talvefen.deluyi.heater.bean.HeaterTimer;
import com.talvefen.deluyi.heater.bean.TimerDataBean;
import com.talvefen.deluyi.heater.bean.WeatherBean;
import com.talvefen.sdk.hardware.HardwareCmd;
import com.talvefen.sdk.ui.widget.PromptDialog;
import com.talvefen.sdk.util.DialogUtil;
import com.talvefen.sdk.util.ErrorUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;

/**
 * The layout is bound by the annotation processor, so the generated HeaterActivity_ subclass is
 * the class that actually launches, and the view fields below are filled before initView runs.
 */
@EActivity(R.layout.activity_heater)
public class HeaterActivity extends BaseControlActivity {

    @ViewById(R.id.headerTV)
    TextView headerText;

    @ViewById
    TextView cityText, currentTempText, weatherText, humidityText, qualityText;

    @ViewById
    TextView powerText, statusText, lockText, frequencyText, modeText, gearText, tempText, extraText, powerConsumptionText;

    @ViewById
    ImageButton childLockButton;

    /**
     * Indexed one-based by showErrorDialog, so error code 1 reads the first entry.
     */
    @StringArrayRes(R.array.heater_status)
    String[] statusNames;

    @StringArrayRes(R.array.error)
    String[] errorNames;

    @ViewById
    LinearLayout currentTimerLayout, nextTimerLayout;

    @ViewById TextView currentTimerTime, currentTimerTemp, currentTimerInfo, nextTimerTime, nextTimerTemp, nextTimerInfo;

    @ViewById
    TextView spareTextP, spareTextQ, spareTextR, spareTextS;
    private TextView spareTextX;

    /**
     * Holds the same object as device.mHardwareStatus when the device has one, so parsing here
     * also updates the device's copy of the state.
     */
    private HardwareStatus hardwareStatus;

    /**
     * Built lazily on first use by showOfflineDialog, then reused and only shown or dismissed.
     */
    private PromptDialog offlineDialog;
    /**
     * Created together with errorText on the first showErrorDialog call; both stay null until
     * then.
     */
    private Dialog errorDialog;
    private TextView errorText;

    private final int temperatureRequestCode = 1;
    private final int modeRequestCode = 2;
    private final int gearRequestCode = 3;

    /**
     * Created when the activity object is built, so posted runnables run on the main thread where
     * views may be touched.
     */
    private Handler handler = new Handler();

    @Click(R.id.statusBtn)
    void onTimerClick() {
        playClickFeedback();
        // The child lock blocks the timer list, but the power state does not.
        if (hardwareStatus.isLockOn()) {
            showToast(getString(R.string.childlock_on));
        } else {
            TimerListActivity_.intent(this)
                    .device(device)
                    .start();
        }
    }

    @Click(R.id.back)
    void onBackClick() {
        onBackPressed();
    }

    void dismissOfflineDialog() {
        if (offlineDialog != null) {
            offlineDialog.dismiss();
        }
    }

    /**
     * Runs once the views are bound; it needs device to be set already, because both the title and
     * the requests use it.
     */
    @AfterViews
    void initView() {
        String title = device.getTitle();
        if (TextUtils.isEmpty(title)) {
            // With no title, the header shows the device id from index 8 onward.
            title = device.getId().substring(8);
        }
        headerText.setText(title);
        hardwareStatus = device.mHardwareStatus;

        // A blank status keeps the click handlers and refreshViews from dereferencing null before
        // the first report arrives.
        if (hardwareStatus == null) {
            hardwareStatus = new HardwareStatus();
        }

        // If the font asset fails to load, both fields just keep the default typeface.
        try {
            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/UnidreamLED.ttf");
            tempText.setTypeface(typeface);
            powerConsumptionText.setTypeface(typeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Listeners are registered before the requests below, so their responses reach
        // OnFetchDataSuccess here.
        deviceAgent.registerAPIListener(this);
        heaterAgent.registerAPIListener(this);

        heaterAgent.getAir();
        // The weekday is sent as a string, and case 3502 later keeps only entries whose type
        // equals that same string.
        heaterAgent.getTimerListData(device.getId(), DateUtil.getWeekDay() + "");
    }

    /**
     * The lock toggle is not checked against isLockOn or power, so it is the one control that
     * still works while the lock is on.
     */
    @Click(R.id.childLockButton)
    void onChildLockToggle() {

        playClickFeedback();

        // 发送童锁指令
        sendCommand(2, hardwareStatus.getChildLockCmd());
    }

    @Click(R.id.powerButton)
    void onPowerClick() {
        playClickFeedback();
        // Power is blocked by the child lock but not by the current power state, so it can turn
        // the heater on.
        if (hardwareStatus.isLockOn()) {
            showToast(getString(R.string.childlock_on));
            return;
        }
        sendCommand(1, hardwareStatus.getPowerCmd());
    }

    @Click(R.id.record)
    void onRecordClick() {
        RecordActivity_.intent(this).device(device).start();
    }

    /**
     * Every target here needs the lock off and the power on; the lock is checked first, so a
     * locked, powered-off heater shows the lock message.
     */
    @Click({R.id.tv_frequency, R.id.tv_temp, R.id.tv_mode, R.id.tv_gear_position, R.id.tv_power_consumption})
    void onControlClick(View view) {
        playClickFeedback();
        if (hardwareStatus.isLockOn()) {
            showToast(getString(R.string.childlock_on));
            return;
        }
        if (!hardwareStatus.isPowerOn()) {
            showToast(getString(R.string.power_on_please));
            return;
        }
        switch (view.getId()) {
            case R.id.tv_frequency:
                // Sends the opposite of the current mode: "2" while isFrequency is true, "1"
                // otherwise.
                sendCommand(4, hardwareStatus.isFrequency() ? "2" : "1");
                break;
            case R.id.tv_temp:
                // The picker opens at the current keep-warm temperature and returns to
                // onTemperatureResult.
                TemperatureSetActivity_.intent(this).temperature(hardwareStatus.keepWarmTemp).startForResult(temperatureRequestCode);
                break;
            case R.id.tv_mode:
                ModeSetActivity_.intent(this).startForResult(modeRequestCode);
                break;
            case R.id.tv_gear_position:
                GearPositionSetActivity_.intent(this).startForResult(gearRequestCode);
                break;

            case R.id.tv_power_consumption:
                PowerConsumptionActivity_.intent(this).device(device).start();
                break;

            default:
                break;
        }
    }

    @OnActivityResult(temperatureRequestCode)
    void onTemperatureResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            // Pads to two digits; a returned 5 is sent as "05", and a missing extra falls back to
            // "26".
            sendCommand(5, String.format("%02d", data.getIntExtra("TEMPERATURE", 26)));
        }
    }

    @OnActivityResult(modeRequestCode)
    void onModeResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            // The picked index is sent shifted up by one: a pick of 0 sends "1" and a missing
            // extra sends "2", in line with the "1" to "6" cases in refreshViews.
            sendCommand(3, String.valueOf(data.getIntExtra("MODE", 1) + 1));
        }
    }

    @OnActivityResult(gearRequestCode)
    void onGearResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            // The gear is sent as picked, matching the "0".."3" gear values shown in
            // refreshViews.
            sendCommand(7, String.valueOf(data.getIntExtra("GEAR_POSITION", 0)));
        }
    }

    /**
     * Each resume schedules another status request one second later, with opcode 0 and value "-1".
     */
    @Override
    protected void onResume() {
        super.onResume();
        // query the current device status shortly after resuming
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                controlAgent.control(0, device.getId(), "-1");
            }
        }, 1000);
    }

    @Override
    public void OnFetchDataSuccess(int opCode, int operatorId, String body) {
        // The wait dialog is dismissed for every opcode, including ones ignored below.
        dismissWaitDialog();
        switch (opCode) {

            case 2206:
                // The network status carries the device state string in its S00 field, which goes
                // through the same parse and refresh path as opcode 0 in onHardwareCmdReceived.
                AppNetworkStatus appNetworkStatus = JSON.parseObject(body, AppNetworkStatus.class);
                if (appNetworkStatus != null) {
                    if (!TextUtils.isEmpty(appNetworkStatus.getS00())) {
                        // ---------------------- 有数据 ----------------------
                        if (hardwareStatus.parse(appNetworkStatus.getS00())) {
                            refreshViews();
                        }
                    }
                }
                break;
            case 3502:
                // Entries for other weekdays are skipped; several matching entries can each set
                // the same views, and the last match wins.
                List<TimerDataBean> timerList = JSON.parseArray(body, TimerDataBean.class);
                if (timerList != null && timerList.size() > 0) {
                    for (TimerDataBean timerDataBean : timerList) {
                        if (String.valueOf(DateUtil.getWeekDay()).equals(timerDataBean.getType())) {
                            timerDataBean.setTimerDate(timerDataBean.getTimer_data());
                            // Characters 1 to 4 of the timer data are read as the start and 5 to 8
                            // as the end, so a segment "0800" becomes the integer 800.
                            int startTime = Integer.valueOf(timerDataBean.getTimer_data().substring(1, 5));
                            int endTime = Integer.valueOf(timerDataBean.getTimer_data().substring(5, 9));
                            String currentTime = "" + DateUtil.getHour() + DateUtil.getMinute();
                            int nowTime = Integer.valueOf(currentTime);

                            // Both comparisons are strict, so a time exactly at the start or end
                            // shows neither layout; layouts are only made visible here, never
                            // hidden again.
                            if ((startTime < nowTime && nowTime < endTime)) {
                                currentTimerLayout.setVisibility(View.VISIBLE);
                                currentTimerTemp.setText(timerDataBean.getTemp() + "℃");
                                currentTimerTime.setText(DateUtil.getTimeText());
                                currentTimerInfo.setText(timerDataBean.getTimer());
                            }

                            if (nowTime < startTime) {
                                nextTimerLayout.setVisibility(View.VISIBLE);
                                nextTimerTemp.setText(timerDataBean.getTemp() + "℃");
                                nextTimerTime.setText(DateUtil.getTimeText());
                                nextTimerInfo.setText(timerDataBean.getTimer());
                            }
                        }
                    }
                }
                break;
            case 2900:
                try {
                    // Any exception in parsing or filling the views is printed, and the views keep
                    // whatever they showed before.
                    WeatherBean weather = JSON.parseObject(body, WeatherBean.class);
                    if (weather != null) {
                        cityText.setVisibility(View.VISIBLE);
                        cityText.setText(weather.getCity_name());
                        currentTempText.setText(weather.getTemperature_current());
                        weatherText.setText(weather.getWeather());
                        humidityText.setText("相对湿度：" + weather.getHumidity());
                        qualityText.setText("空气质量：" + weather.getQuality());

                        String weatherType = weather.getWeather();
                        int type = -1;
                        // The weather text is first mapped to an index, and that index is used
                        // only to pick the icon; an unlisted text leaves type at -1 and the old
                        // icon in place.
                        switch (weatherType) {
                            case "晴":
                                type = 8;
                                break;
                            case "雾":
                                type = 2;
                                break;
                            case "小雨":
                                type = 1;
                                break;
                            case "大雨":
                                type = 7;
                                break;
                            case "暴雨":
                                type = 4;
                                break;
                            case "大暴雨":
                                type = 5;
                                break;
                            case "大雪":
                                type = 6;
                                break;
                            case "暴雪":
                                type = 3;
                                break;
                            case "多云":
                                type = 0;
                                break;
                        }

                        switch (type) {
                            case 0:
                                weatherText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.duoyun, 0, 0, 0);
                                break;
                            case 1:
                                weatherText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.xiaoyu, 0, 0, 0);
                                break;
                            case 2:
                                weatherText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wu, 0, 0, 0);
                                break;
                            case 3:
                                weatherText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.baoxue, 0, 0, 0);
                                break;
                            case 4:
                                weatherText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.baoyu, 0, 0, 0);
                                break;
                            case 5:
                                weatherText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dabaoyu, 0, 0, 0);
                                break;
                            case 6:
                                weatherText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.daxue, 0, 0, 0);
                                break;
                            case 7:
                                weatherText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dayu, 0, 0, 0);
                                break;
                            case 8:
                                weatherText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.qing, 0, 0, 0);
                                break;
                            default:
                                break;
                        }
                    } else {
                        // A null parse result hides the city line but leaves the other weather
                        // views unchanged.
                        cityText.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 3500:
                if (!TextUtils.isEmpty(body)) {
                    if (body.contains("value")) {

                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void OnFetchDataFailed(int opCode, Throwable exception, String body) {
        // The wait dialog is closed on every failure; opcodes other than the two below fail
        // silently.
        dismissWaitDialog();
        switch (opCode) {
            // Both opcodes show the server's error message taken from the body.
            case 2206:
            case 2404:
                showToast(ErrorUtil.getErrorMessage(body));
                break;

            default:
                break;
        }
    }

    /**
     * The dialog's button finishes the activity, so confirming the offline prompt leaves this
     * screen.
     */
    void showOfflineDialog() {
        if (offlineDialog == null) {
            offlineDialog = DialogUtil.createDialogBuilder(this,
                    null,
                    getString(R.string.device_offline),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create();
        }
        offlineDialog.show();
    }

    /**
     * Every control command goes out addressed to this screen's device id.
     */
    private void sendCommand(final int opCode, final String value) {
        controlAgent.control(opCode, device.getId(), value);
    }

    @Override
    public void onHardwareCmdReceived(HardwareCmd response) {
        // Commands for other devices are dropped, since the listener can receive reports for any
        // device.
        if (!device.getId().equals(response.deviceId)) {
            return;
        }
        switch (response.optionCode) {
            case -100:
                showErrorDialog(response.data);
                break;
            case 0:
                // The views only redraw when parse returns true, so a status string that does not
                // parse leaves the screen unchanged.
                if (hardwareStatus.parse(response.data)) {
                    refreshViews();
                }
                break;

            case -1:
                // The online flag is taken from the data first, and the dialog follows it, so a
                // later online report closes a prompt the user has not answered.
                device.setOnline(response.data);
                if (!device.isOnline()) {
                    showOfflineDialog();
                } else {
                    dismissOfflineDialog();
                }

                break;

            default:
                break;
        }
    }

    private List<HeaterTimer> parseTimers(String hex) {
        List<HeaterTimer> list = new ArrayList<>();
        try {
            if (hex.length() == 48) {
                for (int i = 0; i < 6; i++) {
                    String line = hex.substring(i * 8, i * 8 + 8);
                    HeaterTimer timer = new HeaterTimer(line, i + 1);
                    if (!"00".equals(timer.getWeek())) {
                        list.add(timer);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Maps a numeric error code to a message in a dialog that is built once and reused.
     */
    private void showErrorDialog(String errorCode) {
        // The view, button listener and transparent window are set up only on the first call;
        // later calls reuse errorText and errorDialog.
        if (errorDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.view_popup_error, null);

            errorText = view.findViewById(R.id.error);
            view.findViewById(R.id.errorBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorDialog.dismiss();
                    playClickFeedback();
                }
            });

            AlertDialog.Builder prompt = new AlertDialog.Builder(this);
            prompt.setView(view);

            errorDialog = prompt.create();
            errorDialog.setCanceledOnTouchOutside(false);
            if (errorDialog.getWindow() != null) {
                errorDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
        }
        // A code that does not parse as an integer stays 0 and is treated like "no error".
        int value = 0;
        try {
            value = Integer.parseInt(errorCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String error = "";
        // Code 0 closes any shown dialog; for example "3" shows errorNames[2], and a negative code
        // or one past the array length shows the unknown-error text.
        if (value == 0) {
            errorDialog.dismiss();
            return;
        } else if (value > 0) {
            if (value <= errorNames.length) {
                error = errorNames[value - 1];
            } else {
                error = getString(R.string.unknow_error);
            }
        } else {
            error = getString(R.string.unknow_error);
        }
        errorText.setText(error);
        errorDialog.show();
    }

    /**
     * Redraws every status view from hardwareStatus; it reads only fields already set by parse.
     */
    private void refreshViews() {
        childLockButton.setImageResource(hardwareStatus.isLockOn() ? R.drawable.icon_childlock_on : R.drawable.icon_childlock_off);
        powerText.setActivated(hardwareStatus.isPowerOn());
        lockText.setActivated(hardwareStatus.isLockOn());
        frequencyText.setActivated(hardwareStatus.isFrequency());

        frequencyText.setText(getString(hardwareStatus.isFrequency() ? R.string.frequency_conversion : R.string.fixed_frequency));
        tempText.setText(hardwareStatus.getShowTemp());
        // An empty consumption value leaves the last shown number in place instead of clearing it.
        if (!TextUtils.isEmpty(hardwareStatus.powerConsumption)) {
            powerConsumptionText.setText(hardwareStatus.getPowerConsumption() + "");
        }

        // Unlisted gear or mode values skip both the icon and the label, so the previous ones stay
        // on screen.
        switch (hardwareStatus.gear) {
            case "0":
                setTopDrawable(gearText, R.drawable.icon_gear_zero);
                gearText.setText(getString(R.string.zero));
                break;
            case "1":
                setTopDrawable(gearText, R.drawable.icon_gear_low);
                gearText.setText(getString(R.string.low));
                break;
            case "2":
                setTopDrawable(gearText, R.drawable.icon_gear_medium);
                gearText.setText(getString(R.string.medium));
                break;
            case "3":
                setTopDrawable(gearText, R.drawable.icon_gear_high);
                gearText.setText(getString(R.string.high));
                break;
            default:
                break;
        }

        switch (hardwareStatus.mode) {
            case "1":
                setTopDrawable(modeText, R.drawable.icon_mode_01);
                modeText.setText(getString(R.string.mode1));
                break;
            case "2":
                setTopDrawable(modeText, R.drawable.icon_mode_02);
                modeText.setText(getString(R.string.mode2));
                break;
            case "3":
                setTopDrawable(modeText, R.drawable.icon_mode_03);
                modeText.setText(getString(R.string.mode3));
                break;
            case "4":
                setTopDrawable(modeText, R.drawable.icon_mode_04);
                modeText.setText(getString(R.string.mode4));
                break;
            case "5":
                setTopDrawable(modeText, R.drawable.icon_mode_05);
                modeText.setText(getString(R.string.mode5));
                break;
            case "6":
                setTopDrawable(modeText, R.drawable.icon_mode_06);
                modeText.setText(getString(R.string.mode6));
                break;
            default:
                break;
        }
    }

    /**
     * Puts the drawable above the text, clearing the other three sides; views that are not
     * TextViews are ignored.
     */
    private void setTopDrawable(View view, int resId) {
        if (!(view instanceof TextView)) {
            return;
        }
        ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
    }
}
