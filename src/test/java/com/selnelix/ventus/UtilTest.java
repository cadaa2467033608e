/*
 * Checks Util's temperature conversion and unit formatting, and the first-launch flag kept by
 * Constant, using preferences in the Robolectric application context.
 */
package com.selnelix.ventus;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.selnelix.ventus.util.Constant;
import com.selnelix.ventus.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void convertsWholeDegreesBothWaysRounded() {
        // true converts Celsius to Fahrenheit and false the reverse, rounding to whole degrees.
        // 21℃ is 69.8℉ and becomes 70, and 0℉ is -17.8℃ and becomes -18.
        assertEquals(77, Util.convertTemprature(25, true));
        assertEquals(25, Util.convertTemprature(77, false));
        assertEquals(70, Util.convertTemprature(21, true));
        assertEquals(-18, Util.convertTemprature(0, false));
    }

    @Test
    public void setTempShowsAStoredTemperatureInTheSelectedUnit() {
        Util.savePreferences("selectedUnit", "true", context);
        // setTemp takes the unit from the string's sign and converts only when it differs from
        // selectedUnit. An empty string stays empty.
        assertEquals("77.0℉", Util.setTemp("25.0℃", context));
        assertEquals("77.0℉", Util.setTemp("77.0℉", context));
        assertEquals("", Util.setTemp("", context));
        Util.savePreferences("selectedUnit", "false", context);
        assertEquals("25.0℃", Util.setTemp("77.0℉", context));
        assertEquals("25.0℃", Util.setTemp("25.0℃", context));
    }

    @Test
    public void theFirstLaunchFlagIsOneUntilAnotherIsSaved() {
        // The flag reads as 1 before anything is saved, and as the saved 0 once loadPreference is
        // called again.
        Constant.loadPreference(context);
        assertEquals(1, Constant.isFirstTimeLaunched());
        Constant.saveFlageForFirstTimeAppLaunch(0);
        Constant.loadPreference(context);
        assertEquals(0, Constant.isFirstTimeLaunched());
    }
}
