/*
 * Robolectric tests that drive the heater screen end to end against a HeaterCloud server on port
 * 18080, which is created anew for each test. open launches StartActivity, follows its intent to
 * HeaterActivity_ and waits for the first data. Setup goes through post to the server's air,
 * timers and device calls; device posts also push status, online and error lines to the screen's
 * open push stream. Replies arrive on worker threads and are posted to the main looper, so every
 * check that depends on them goes through await, which idles that looper.
 */
package com.talvefen.deluyi.heater.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.*;

import base.ext.app.core.util.DateUtil;

import com.talvefen.deluyi.heater.R;
import com.talvefen.deluyi.heater.bean.*;

import java.io.IOException;
import java.net.*;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import stubs.HeaterCloud;

@RunWith(RobolectricTestRunner.class)
public class HeaterActivityTest {

    /**
     * ID is the device the launcher opens, as the unknown-device test shows by expecting it in the
     * server's message; LOCKED is the toast expected while the child lock is on.
     */
    private static final String ID = "DLYHTR01A1B2C3", LOCKED = "童锁已开启，请先解锁";
    private HeaterCloud cloud;
    private Activity activity;

    @Before
    public void startCloud() throws IOException {
        // The server knows only ID, with its default status, which has power off and 20 degrees;
        // stopCloud frees the port for the next test.
        cloud = new HeaterCloud(18080, ID);
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    private void open() {
        activity = started(Robolectric.buildActivity(StartActivity_.class).setup().get(), HeaterActivity_.class);
        // Ready once the first status reply fills the temperature text, or once a toast such as
        // the unknown-device message has appeared.
        await(() -> !text(R.id.tempText).isEmpty() || getTextOfLatestToast() != null);
    }

    private static String post(String call) {
        try {
            // URI.create followed by toASCIIString percent-encodes non-ASCII query text, such as
            // the weather value, before URL sees it.
            URLConnection connection = new URL(URI.create("http://localhost:18080/" + call).toASCIIString()).openConnection();
            ((HttpURLConnection) connection).setRequestMethod("POST");
            return new String(connection.getInputStream().readAllBytes(), "UTF-8");
        } catch (IOException e) {
            // getInputStream throws on a non-2xx reply, so a rejected setup call fails the test at
            // once.
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, delayed tasks too, until the condition holds. */
    private static void await(BooleanSupplier condition) {
        // At most 300 rounds, each a real 10 ms sleep for worker threads plus 100 ms of looper
        // time, which is about 3 seconds of wall time before the final assert fails.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            LockSupport.parkNanos(10_000_000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void push(String query, BooleanSupplier reached) {
        // Re-posts the update on every round until the screen reacts, since the push stream may
        // not be connected when the first post goes out. The server's reply is never empty, so the
        // first operand only forces the post.
        await(() -> !post("device?id=" + ID + query).isEmpty() && reached.getAsBoolean());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private boolean on(int id) {
        // The screen marks an on state by activating the view.
        return activity.findViewById(id).isActivated();
    }

    private void toggle(int id, int stateView, boolean on) {
        click(id);
        // Waits until the server's reply has moved the view to the wanted state.
        await(() -> on(stateView) == on);
    }

    private static int icon(Drawable drawable) {
        // Compares the resource id the drawable was created from, not its pixels.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private int topIcon(int id) {
        // Index 1 of getCompoundDrawables is the top drawable.
        return icon(((TextView) activity.findViewById(id)).getCompoundDrawables()[1]);
    }

    private Activity started(Activity from, Class<? extends Activity> screen) {
        // Builds an activity from the intent that the given screen last started and makes it the
        // current one.
        return activity = Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private void pick(int control, Class<? extends Activity> picker, Consumer<Activity> choose) {
        click(control);
        // Takes the intent the click started for a result, runs the picker from it and passes the
        // picker's result code and intent back to the caller.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(picker, request.intent).setup().get();
        choose.accept(screen);
        shadowOf(activity).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static void tap(Activity picker, int row, int rows) {
        ListView list = picker.findViewById(R.id.list);
        assertEquals(rows, list.getCount());
        // Clicks the row as a user would, so the picker's ItemClick handler gets this position.
        list.performItemClick(null, row, row);
    }

    @Test
    public void launcherOpensTheHeaterWithItsTitle() {
        open();
        // headerTV shows the device title that StartActivity read from its resources.
        assertEquals("客厅取暖器", text(R.id.headerTV));
    }

    @Test
    public void screenShowsTheWeatherAndTodaysTimers() {
        // Two timers are posted for today and one for tomorrow; today % 7 + 1 wraps Sunday (7) to
        // Monday (1).
        int today = DateUtil.getWeekDay();
        String timers = "timers?id=" + ID + "&type=";
        post("air?city_name=HZ&temperature_current=12&weather=晴&humidity=40&quality=good");
        post(timers + today + "&timer_data=x00002400&temp=22&timer=A");
        post(timers + today + "&timer_data=x24002400&temp=18&timer=B");
        post(timers + (today % 7 + 1) + "&timer_data=x00002400&temp=30&timer=C");
        open();
        await(() -> !text(R.id.cityText).isEmpty() && !text(R.id.currentTimerTemp).isEmpty());
        assertEquals("HZ12晴相对湿度：40空气质量：good", text(R.id.cityText) + text(R.id.currentTempText)
                + text(R.id.weatherText) + text(R.id.humidityText) + text(R.id.qualityText));
        // Index 0 is the left drawable; the posted weather text selects the qing icon.
        assertEquals(R.drawable.qing, icon(((TextView) activity.findViewById(R.id.weatherText)).getCompoundDrawables()[0]));
        // Only today's two timers appear, first as current and second as next; timer C has another
        // type and is filtered out.
        assertEquals("22℃A18℃B", text(R.id.currentTimerTemp) + text(R.id.currentTimerInfo)
                + text(R.id.nextTimerTemp) + text(R.id.nextTimerInfo));
    }

    @Test
    public void resumeQueryShowsTheHeatersStatus() {
        // Set before open so the first query returns it: power 1 on, lock 2 off, mode 3, frequency
        // 1 on, 26 degrees, gear 2, consumption 12.5.
        post("device?id=" + ID + "&status=1,2,3,1,26,2,12.5");
        open();
        assertTrue(on(R.id.powerText) && !on(R.id.lockText) && on(R.id.frequencyText));
        // One assert over five texts: the frequency label, 26, 12.5, then the labels for gear 2
        // and mode 3.
        assertEquals("变频2612.5中档睡眠", text(R.id.frequencyText) + text(R.id.tempText)
                + text(R.id.powerConsumptionText) + text(R.id.gearText) + text(R.id.modeText));
        assertEquals(R.drawable.icon_gear_medium, topIcon(R.id.gearText));
        assertEquals(R.drawable.icon_mode_03, topIcon(R.id.modeText));
    }

    @Test
    public void parseAppliesAWellFormedStatusAndIgnoresAMalformedOne() {
        HardwareStatus status = new HardwareStatus();
        // A trailing empty consumption is accepted.
        assertTrue(status.parse("1,2,3,1,26,2,"));
        // Both fail, on a temperature that is not a number and on six fields, and must leave the
        // first parse's values in place.
        assertFalse(status.parse("2,1,1,2,hot,0,0") || status.parse("2,1,1,2,20,0"));
        // Power "1" and lock "2" flip to commands "2" and "1"; the temperature is still 26 from
        // the first parse.
        assertEquals("2 1 26", status.getPowerCmd() + " " + status.getChildLockCmd() + " " + status.getShowTemp());
    }

    @Test
    public void aCommandForAnUnknownDeviceShowsTheServersMessage() throws IOException {
        // Restarts the server knowing only OTHER, so a control call for ID gets a 404 whose msg
        // names ID, and the screen is expected to show it as a toast.
        cloud.stop();
        cloud = new HeaterCloud(18080, "OTHER");
        open();
        assertEquals("设备不存在：" + ID, getTextOfLatestToast());
    }

    @Test
    public void powerAndChildLockToggleAndTheLockRefusesPower() {
        open();
        // Each toggle clicks and then waits for the reply to set the state.
        toggle(R.id.powerButton, R.id.powerText, true);
        toggle(R.id.powerButton, R.id.powerText, false);
        toggle(R.id.childLockButton, R.id.lockText, true);
        ImageButton lock = activity.findViewById(R.id.childLockButton);
        assertEquals(R.drawable.icon_childlock_on, icon(lock.getDrawable()));
        // With the lock on, the power click is refused with the LOCKED toast.
        click(R.id.powerButton);
        assertEquals(LOCKED, getTextOfLatestToast());
        toggle(R.id.childLockButton, R.id.lockText, false);
        assertEquals(R.drawable.icon_childlock_off, icon(lock.getDrawable()));
    }

    @Test
    public void frequencyTogglesOnlyWhilePoweredAndUnlocked() {
        open();
        // Power is off in the default status, so frequency is refused first.
        click(R.id.tv_frequency);
        assertEquals("请先开机", getTextOfLatestToast());
        toggle(R.id.powerButton, R.id.powerText, true);
        toggle(R.id.tv_frequency, R.id.frequencyText, true);
        toggle(R.id.tv_frequency, R.id.frequencyText, false);
        assertEquals("定频", text(R.id.frequencyText));
        toggle(R.id.childLockButton, R.id.lockText, true);
        click(R.id.tv_frequency);
        assertEquals(LOCKED, getTextOfLatestToast());
    }

    @Test
    public void temperaturePickerStartsAtTheHeatersAndSendsTwoDigits() {
        open();
        toggle(R.id.powerButton, R.id.powerText, true);
        // This pick finishes the picker without confirming, so RESULT_CANCELED comes back; the
        // next pick must still start at the heater's 20.
        pick(R.id.tv_temp, TemperatureSetActivity_.class, Activity::finish);
        pick(R.id.tv_temp, TemperatureSetActivity_.class, screen -> {
            NumberPicker picker = screen.findViewById(R.id.temperaturePicker);
            assertEquals(20, picker.getValue());
            picker.setValue(5);
            screen.findViewById(R.id.confirm).performClick();
        });
        await(() -> "5".equals(text(R.id.tempText)));
        // op 0 changes nothing, so the reply shows the stored status, whose temperature field
        // holds "05" as sent by the screen.
        assertEquals("{\"s00\":\"1,2,1,2,05,0,0\"}", post("control?op=0&value=-1&id=" + ID));
    }

    @Test
    public void modeAndGearPickersSendTheTappedChoice() {
        open();
        toggle(R.id.powerButton, R.id.powerText, true);
        // Taps the sixth of six modes and the fourth of four gears, so the pickers return
        // positions 5 and 3.
        pick(R.id.tv_mode, ModeSetActivity_.class, screen -> tap(screen, 5, 6));
        pick(R.id.tv_gear_position, GearPositionSetActivity_.class, screen -> tap(screen, 3, 4));
        await(() -> "速热高档".equals(text(R.id.modeText) + text(R.id.gearText)));
        assertEquals(R.drawable.icon_mode_06, topIcon(R.id.modeText));
        assertEquals(R.drawable.icon_gear_high, topIcon(R.id.gearText));
    }

    @Test
    public void statusPushRefreshesOnlyThisDevice() {
        open();
        push("&status=1,2,2,1,25,1,3.5", () -> on(R.id.powerText));
        // A status for another device must not change this screen. Pushes arrive in order, so once
        // the dialog from the following error push appears, this line has been handled too.
        post("device?id=OTHER&status=2,1,6,1,30,3,9");
        push("&error=1", () -> ShadowDialog.getLatestDialog() != null);
        // Mode 2 and 25 degrees come from this device's push, not OTHER's 6 and 30.
        assertEquals("节能25", text(R.id.modeText) + text(R.id.tempText));
        assertTrue(on(R.id.powerText) && !on(R.id.lockText));
    }

    @Test
    public void errorPushShowsTheErrorsNameUntilCodeZero() {
        open();
        // Error 3 opens the error dialog showing its name.
        push("&error=3", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView error = dialog.findViewById(R.id.error);
        assertEquals("倾倒保护", error.getText().toString());
        // Codes 9 and -2 both show the fallback label; 0 hides the dialog, and a later code shows
        // the same dialog again.
        push("&error=9", () -> error.getText().toString().equals("未知错误"));
        push("&error=0", () -> !dialog.isShowing());
        push("&error=-2", dialog::isShowing);
        assertEquals("未知错误", error.getText().toString());
        // errorBtn dismisses the dialog.
        dialog.findViewById(R.id.errorBtn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void offlineDialogHidesWhenOnlineAndItsConfirmClosesTheScreen() {
        open();
        // online=0 shows the offline dialog, online=1 hides it, and a second 0 shows the same
        // instance again.
        push("&online=0", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        push("&online=1", () -> !dialog.isShowing());
        push("&online=0", dialog::isShowing);
        // Confirming finishes the heater screen; await lets the posted work run first.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(activity::isFinishing);
    }

    @Test
    public void timerButtonListsTodaysTimersUnlessLocked() {
        // A timer for today in the list's format: flag char x, then 0630 and 1200.
        post("timers?id=" + ID + "&type=" + DateUtil.getWeekDay() + "&timer_data=x06301200&temp=22");
        open();
        toggle(R.id.childLockButton, R.id.lockText, true);
        click(R.id.statusBtn);
        assertEquals(LOCKED, getTextOfLatestToast());
        toggle(R.id.childLockButton, R.id.lockText, false);
        click(R.id.statusBtn);
        // The list screen fetches the timers itself, so rows appear only after its own request
        // returns.
        ListView list = started(activity, TimerListActivity_.class).findViewById(R.id.list);
        await(() -> list.getCount() > 0);
        assertEquals("0630-1200  22℃", list.getItemAtPosition(0));
    }

    @Test
    public void recordAndPowerConsumptionScreensShowTheDevice() {
        post("device?id=" + ID + "&status=1,2,1,2,20,0,12.5");
        open();
        // Kept because started replaces activity with the record screen, and the second click must
        // come from the heater.
        Activity heater = activity;
        click(R.id.record);
        started(heater, RecordActivity_.class);
        // The Device keeps its default online flag "1", so the record screen shows the online
        // label.
        assertEquals("客厅取暖器" + ID + " 在线", text(R.id.titleText) + text(R.id.infoText));
        heater.findViewById(R.id.tv_power_consumption).performClick();
        started(heater, PowerConsumptionActivity_.class);
        // The consumption 12.5 from the status reaches this screen through the Device extra.
        assertEquals("客厅取暖器12.5 kWh", text(R.id.titleText) + text(R.id.infoText));
    }

    @Test
    public void backClosesTheScreen() {
        open();
        click(R.id.back);
        // isFinishing is already true right after finish, with no looper run needed.
        assertTrue(activity.isFinishing());
    }
}
