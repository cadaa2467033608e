package com.selnelix.ventus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.selnelix.ventus.sensor.StandInSensor;
import com.selnelix.ventus.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeTabActivityTest {
    private HomeTabActivity home;
    private StandInSensor sensor;

    @Before
    public void startHome() {
        AppState.reset();
        sensor = new StandInSensor("AA:BB:CC:DD:EE:01");
        home = AppState.startHome().get();
    }

    @Test
    public void aFoundSensorTakesTheFirstFreeTabAndGetsTheUnitByte() {
        assertTrue(sensor.advertise());
        ShadowLooper.idleMainLooper();
        assertEquals("AA:BB:CC:DD:EE:01", Util.loadPrefrence("tabOneId", "", home));
        assertTrue(sensor.isConnected());
        assertTrue(sensor.isNotifying());
        assertArrayEquals(new byte[]{0x00, 0x00}, sensor.getLastWrite());
    }

    @Test
    public void aReadingIsShownOnItsTab() {
        sensor.advertise();
        ShadowLooper.idleMainLooper();
        assertTrue(sensor.sendReading(new int[]{231}, new int[]{45}, 3));
        ShadowLooper.idleMainLooper();
        TextView temperature = home.findViewById(R.id.textView_temperature);
        assertEquals("23.1℃", temperature.getText().toString());
    }
}
