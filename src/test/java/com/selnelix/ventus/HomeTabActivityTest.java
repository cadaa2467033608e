/*
 * Drives HomeTabActivity end to end through StandInSensor. Each test starts from reset statics and
 * a running home screen. It makes a sensor advertise, connect and send readings, then checks the
 * tab texts, saved preferences, history lists, alarm dialogs and tones. Idling the main looper
 * after each step runs the activity's posted work. A few tests run single tasks instead, to force
 * a chosen order of GATT callbacks. The @After puts back the default uncaught exception handler,
 * which the last test shows the activity replaces.
 */
package com.selnelix.ventus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.widget.TextView;

import com.selnelix.ventus.sensor.StandInSensor;
import com.selnelix.ventus.tab.TabOneFragment;
import com.selnelix.ventus.tab.TabTwoFragment;
import com.selnelix.ventus.util.Constant;
import com.selnelix.ventus.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTabActivityTest {
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    private HomeTabActivity home;
    private StandInSensor sensor;

    @Before
    public void startHome() {
        AppState.reset();
        // The sensor is constructed before the activity starts, so it is in range from the first
        // scan.
        sensor = new StandInSensor("AA:BB:CC:DD:EE:01");
        home = AppState.startHome().get();
    }

    @After
    public void restoreDefaultHandler() {
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    private void connect() {
        // Idling after a successful advertise lets the activity find the sensor, connect to it and
        // write the unit byte.
        assertTrue(sensor.advertise());
        ShadowLooper.idleMainLooper();
    }

    private void send(int temperatureTenths, int humidity) {
        // Temperatures are sent in tenths of a degree, so 231 shows as 23.1℃.
        assertTrue(sensor.sendReading(new int[]{temperatureTenths}, new int[]{humidity}, 3));
        ShadowLooper.idleMainLooper();
    }

    private static void assertNoAlarm() {
        // No dialog at all, or a latest dialog that is hidden, both count as no alarm.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    private static String title(Dialog alarm) {
        // The title includes the tab number and the sensor name on separate lines, so the tests
        // compare it whole.
        return ((TextView) alarm.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void aFoundSensorTakesTheFirstFreeTabIsConnectedAndGetsTheUnitByte() {
        connect();
        assertEquals("AA:BB:CC:DD:EE:01", Util.loadPrefrence("tabOneId", "", home));
        assertTrue(sensor.isConnected());
        assertTrue(sensor.isNotifying());
        // 0x00 is the first byte written while ℃ is selected; after switching to ℉ the unit test
        // expects 0x01.
        assertArrayEquals(new byte[]{0x00, 0x00}, sensor.getLastWrite());
        assertTrue(Constant.sTabOneConnected);
    }

    @Test
    public void aSensorWhoseDiscoveryEndsOnAnotherTabStillGetsTheUnitByte() {
        assertTrue(sensor.advertise());
        // Runs one main-looper task at a time only until the first GATT connection exists, so
        // service discovery is still pending when the tab changes.
        while (shadowOf(sensor.getDevice()).getBluetoothGatts().isEmpty()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Leaving tab one mid-discovery must not stop the notifications from being enabled or the
        // unit from being written.
        AppState.selectTab(home, 1);
        assertTrue(sensor.isNotifying());
        assertArrayEquals(new byte[]{0x00, 0x00}, sensor.getLastWrite());
    }

    @Test
    public void aReadingIsShownOnItsTabAndSavedWithItsHistoryAndBattery() {
        connect();
        // A reading of two samples per channel. The first sample, 231 and 45, is the one shown and
        // saved. The history holds 48 entries, with 23 at index 0 and 22 and 50 at index 47.
        assertTrue(sensor.sendReading(new int[]{231, 220}, new int[]{45, 50}, 2));
        ShadowLooper.idleMainLooper();
        assertEquals("23.1℃", TabOneFragment.temperatureTxt.getText().toString());
        assertEquals("45%", TabOneFragment.humidityTxt.getText().toString());
        assertTrue(TabOneFragment._last_updated_time_tv.getText().toString().startsWith("Connection established\n"));
        assertEquals("23.1℃", Util.loadPrefrence("tabOneTemperature", "", home));
        assertEquals("45%", Util.loadPrefrence("tabOneHumidity", "", home));
        assertEquals(48, Constant.tempList1.size());
        assertEquals(Integer.valueOf(23), Constant.tempList1.get(0));
        assertEquals(Integer.valueOf(22), Constant.tempList1.get(47));
        assertEquals(Integer.valueOf(50), Constant.humList1.get(47));
        assertEquals(75, Constant.BATTERY_STSTUS1);
    }

    @Test
    public void aDroppedSensorLeavesTheLastSavedReadingAndIsReconnected() {
        connect();
        send(231, 45);
        // After the drop, the tab keeps its last values and changes its caption to Last updated. A
        // second GATT in the device's list shows that a new connection was opened.
        sensor.disconnect();
        ShadowLooper.idleMainLooper();
        assertTrue(TabOneFragment._last_updated_time_tv.getText().toString().startsWith("Last updated\n"));
        assertEquals("23.1℃", TabOneFragment.temperatureTxt.getText().toString());
        assertEquals("45%", TabOneFragment.humidityTxt.getText().toString());
        assertEquals(2, shadowOf(sensor.getDevice()).getBluetoothGatts().size());
        assertTrue(sensor.isConnected());
    }

    @Test
    public void switchingToAnEmptyTabScansAndGivesItTheNextSensor() {
        connect();
        StandInSensor second = new StandInSensor("AA:BB:CC:DD:EE:02");
        AppState.selectTab(home, 1);
        assertTrue(second.advertise());
        ShadowLooper.idleMainLooper();
        assertEquals("AA:BB:CC:DD:EE:02", Util.loadPrefrence("tabTwoId", "", home));
        assertTrue(second.isConnected());
        assertTrue(second.sendReading(new int[]{205}, new int[]{60}, 3));
        ShadowLooper.idleMainLooper();
        assertEquals("20.5℃", TabTwoFragment.temperatureTxt.getText().toString());
        assertEquals("AA:BB:CC:DD:EE:01", Util.loadPrefrence("tabOneId", "", home));

        // The two sensors' packets are sent alternately, so the app must keep each sensor's
        // partial reading apart. Tab one's history, 48 copies of 23, comes only from its own 231.
        List<byte[]> fromFirst = sensor.packets(new int[]{231}, new int[]{45}, 3);
        List<byte[]> fromSecond = second.packets(new int[]{192}, new int[]{55}, 3);
        for (int i = 0; i < fromFirst.size(); i++) {
            sensor.sendPacket(fromFirst.get(i));
            second.sendPacket(fromSecond.get(i));
        }
        ShadowLooper.idleMainLooper();
        assertEquals("23.1℃", Util.loadPrefrence("tabOneTemperature", "", home));
        assertEquals(Collections.nCopies(48, 23), Constant.tempList1);
        assertEquals("19.2℃", Util.loadPrefrence("tabTwoTemperature", "", home));

        // Back on tab one the sensor connects again; the second sensor's discovery ends before
        // the first one's connection is handled, as their callbacks may.
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(0);
        List<BluetoothGatt> connections = shadowOf(sensor.getDevice()).getBluetoothGatts();
        // Stops as soon as tab one has its second connection and is connected. This is before the
        // second sensor's discovery result is delivered.
        while (connections.size() < 2 || !sensor.isConnected()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The second sensor's discovery result is delivered directly, on its first GATT, after tab
        // one's reconnection.
        home.mGattCallback2.onServicesDiscovered(shadowOf(second.getDevice()).getBluetoothGatts().get(0), BluetoothGatt.GATT_SUCCESS);
        ShadowLooper.idleMainLooper();
        // Tab one's first connection must end closed, and both sensors must still notify after the
        // crossed callbacks.
        assertTrue(shadowOf(connections.get(0)).isClosed());
        assertTrue(sensor.isNotifying());
        assertTrue(second.isNotifying());
    }

    @Test
    public void aReadingAboveAnEnabledLimitRaisesTheAlarmWithTheChosenTone() {
        List<ShadowMediaPlayer> players = AppState.registerTones();
        // The limit is stored as text with its unit sign. The tab switch, the global alarm switch
        // and the tone name Beep2, which selects R.raw.beep2, are all set before connecting.
        Util.savePreferences("saveMaximumTemperatureOne", "25℃", home);
        Util.savePreferences("temperatureTabOneMaxAlarmOnOff", "true", home);
        Util.savePreferences("alarmOnOff", "true", home);
        Util.savePreferences("alarmFilePath", "Beep2", home);
        connect();
        send(300, 45);
        Dialog alarm = ShadowDialog.getLatestDialog();
        assertTrue(alarm.isShowing());
        assertEquals("Maximum Temperature Alarm for 1\n\nSensorblue", title(alarm));
        // The most recently created player is the one the alarm started.
        ShadowMediaPlayer tone = players.get(players.size() - 1);
        assertEquals(AppState.tone(R.raw.beep2), tone.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, tone.getState());

        // OK reacts to a touch-down event, which dismisses the dialog and stops the tone.
        alarm.findViewById(R.id.ok_tv).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertFalse(alarm.isShowing());
        assertEquals(ShadowMediaPlayer.State.STOPPED, tone.getState());

        // A tone file that fails to load must still leave the alarm dialog showing.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/Music/gone.mp3"), new IOException("no such file"));
        Util.savePreferences("alarmFilePath", "/sdcard/Music/gone.mp3", home);
        send(300, 45);
        assertTrue(alarm.isShowing());
    }

    @Test
    public void humidityOutsideEnabledLimitsRaisesTheAlarmsButNotInside() {
        // With limits of 30 and 60, a humidity of 45 raises nothing, 70 raises the maximum alarm,
        // and 20 shows the same dialog object again with the minimum title.
        Util.savePreferences("saveMinimumHumidityOne", "30", home);
        Util.savePreferences("saveMaximumHumidityOne", "60", home);
        Util.savePreferences("humidityMinTabOneAlarmOnOff", "true", home);
        Util.savePreferences("humidityMaxTabOneAlarmOnOff", "true", home);
        connect();
        send(231, 45);
        assertNoAlarm();
        send(231, 70);
        Dialog alarm = ShadowDialog.getLatestDialog();
        assertEquals("Maximum Humidity Alarm for 1\n\nSensorblue", title(alarm));
        alarm.dismiss();
        send(231, 20);
        assertTrue(alarm.isShowing());
        assertEquals("Minimum Humidity Alarm for 1\n\nSensorblue", title(alarm));
    }

    @Test
    public void aLimitWhoseSwitchIsOffRaisesNoAlarmAndOneInCelsiusIsComparedInFahrenheit() {
        Util.savePreferences("saveMaximumTemperatureOne", "25℃", home);
        Util.savePreferences("temperatureTabOneMaxAlarmOnOff", "false", home);
        connect();
        send(300, 45);
        assertNoAlarm();

        Util.savePreferences("temperatureTabOneMaxAlarmOnOff", "true", home);
        // With ℉ selected, the 25℃ limit is compared as 77℉. 23.1℃ is 73.6℉ and stays below it,
        // while 30.0℃ is 86.0℉ and goes above.
        Util.savePreferences("selectedUnit", "true", home);
        send(231, 45);
        assertNoAlarm();
        send(300, 45);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void changingTheUnitWritesItToTheSensorAndShowsTheTabInFahrenheitAndBack() throws InterruptedException {
        connect();
        send(185, 45);
        // These three clicks reach the unit setting and toggle it, which stores selectedUnit as
        // true.
        home.findViewById(R.id.imageView1).performClick();
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.unit_tv).performClick();
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.unit_chk).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("true", Util.loadPrefrence("selectedUnit", "", home));
        // Idling the looper does not bring the unit write, so the test polls up to 100 times at 20
        // ms, about two seconds.
        for (int i = 0; i < 100 && sensor.getLastWrite()[0] != 0x01; i++) {
            Thread.sleep(20);
        }
        assertEquals(0x01, sensor.getLastWrite()[0]);
        // 18.5 × 1.8 + 32 = 65.3, so 18.5℃ shows as 65.3℉. A new reading keeps the same text, and
        // switching back restores 18.5℃.
        assertEquals("65.3℉", TabOneFragment.temperatureTxt.getText().toString());
        send(185, 45);
        assertEquals("65.3℉", TabOneFragment.temperatureTxt.getText().toString());
        home.findViewById(R.id.unit_chk).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("18.5℃", TabOneFragment.temperatureTxt.getText().toString());
    }

    @Test
    public void theExitButtonEndsTheProcess() {
        home.findViewById(R.id.btn_exit).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backLeavesOnlyWhenPressedTwiceWithinThreeSeconds() {
        home.onBackPressed();
        assertEquals("Tap back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // 3.1 s passes the three-second window, so the next back counts as a first press again.
        ShadowLooper.idleMainLooper(3100, java.util.concurrent.TimeUnit.MILLISECONDS);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void anUncaughtExceptionOnAnyThreadEndsTheProcess() throws InterruptedException {
        // An exception thrown on a plain thread reaches only the default handler, which must end
        // the process.
        Thread failing = new Thread(() -> {
            throw new IllegalStateException("fault");
        });
        failing.start();
        failing.join();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
