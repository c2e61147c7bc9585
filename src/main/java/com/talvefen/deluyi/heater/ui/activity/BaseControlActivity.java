/*
 * Base for screens that control the device passed in as an extra. onCreate builds the three agents
 * on the configured server URL and starts a push reader that hands device pushes to this activity;
 * onDestroy closes that reader. This activity is registered as a listener only on controlAgent, so
 * replies from the other agents reach it only if a subclass registers it there. Subclasses
 * implement both listener interfaces.
 */
package com.talvefen.deluyi.heater.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.SoundEffectConstants;
import android.widget.Toast;

import com.talvefen.deluyi.heater.R;
import com.talvefen.deluyi.heater.agent.APIListener;
import com.talvefen.deluyi.heater.agent.BaseAgent;
import com.talvefen.deluyi.heater.agent.ControlAgent;
import com.talvefen.deluyi.heater.agent.HeaterAgent;
import com.talvefen.deluyi.heater.bean.Device;
import com.talvefen.sdk.hardware.HardwareCmdListener;
import com.talvefen.sdk.hardware.HardwarePushReader;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity
public abstract class BaseControlActivity extends Activity implements APIListener, HardwareCmdListener {

    /**
     * Filled from the launching intent's extras by AndroidAnnotations, not by this class.
     */
    @Extra
    Device device;

    BaseAgent deviceAgent;
    HeaterAgent heaterAgent;
    ControlAgent controlAgent;
    private HardwarePushReader pushReader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String serverUrl = getString(R.string.server_url);
        deviceAgent = new BaseAgent(serverUrl);
        heaterAgent = new HeaterAgent(serverUrl);
        controlAgent = new ControlAgent(serverUrl);
        controlAgent.registerAPIListener(this);
        // The reader streams from serverUrl + "push" and delivers each command to
        // onHardwareCmdReceived on the main thread.
        pushReader = new HardwarePushReader(serverUrl, this);
        pushReader.start();
    }

    @Override
    protected void onDestroy() {
        // Disconnects the push connection that the reader is blocked on, before the activity
        // itself is torn down.
        pushReader.close();
        super.onDestroy();
    }

    void playClickFeedback() {
        getWindow().getDecorView().playSoundEffect(SoundEffectConstants.CLICK);
    }

    void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    void dismissWaitDialog() {
        // no wait dialog is shown while a call is under way
    }
}
