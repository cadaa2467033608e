/*
 * Runs the first-launch setup activities on a fresh install. It checks what each one stores in the
 * database through DbQuery and in preferences, and which activity it starts next. The language
 * screen leads to the unit screen only on a first launch, and the unit screen leads home. The
 * hardware screen leads home only when the sensor hardware is chosen. nextActivity reads the next
 * started intent from the activity's shadow and gives null when none was started.
 */
package com.selnelix.ventus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selnelix.ventus.bean.HardwareSlectionBean;
import com.selnelix.ventus.bean.UnitLanguageSelectionBean;
import com.selnelix.ventus.choose.ChooseHardwareActivity;
import com.selnelix.ventus.database.DatabaseHelper;
import com.selnelix.ventus.database.DbQuery;
import com.selnelix.ventus.installation.SelectLanguage;
import com.selnelix.ventus.installation.SelectUnit;
import com.selnelix.ventus.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetupScreensTest {
    private DbQuery dbQuery;

    @Before
    public void freshInstall() {
        AppState.reset();
        // Lets tests read and preset the choices the setup screens store.
        dbQuery = new DbQuery(new DatabaseHelper(RuntimeEnvironment.getApplication()));
    }

    private static String nextActivity(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void theFirstLaunchShowsTheLanguageScreenAndLaterLaunchesGoHome() {
        SelectLanguage language = Robolectric.buildActivity(SelectLanguage.class).setup().get();
        assertEquals("Choose language", ((TextView) language.findViewById(R.id.header_tv)).getText().toString());
        assertTrue(((RadioButton) language.findViewById(R.id.english_rb)).isChecked());
        // Nothing is started until Done is pressed.
        assertNull(nextActivity(language));

        language.findViewById(R.id.english_rb).performClick();
        language.findViewById(R.id.language_done).performClick();
        assertEquals(SelectUnit.class.getName(), nextActivity(language));
        UnitLanguageSelectionBean units = dbQuery.getUnits();
        // The English choice is stored as 0, and the first-time flag is cleared.
        assertEquals(0, units.getSelected_language());
        assertFalse(units.isFirstTime());

        // With language 2 stored and the first-time flag cleared, a new language screen goes
        // straight home and finishes, with Dutch checked.
        dbQuery.updateLanguage(2);
        SelectLanguage later = Robolectric.buildActivity(SelectLanguage.class).setup().get();
        assertEquals(HomeTabActivity.class.getName(), nextActivity(later));
        assertTrue(later.isFinishing());
        assertTrue(((RadioButton) later.findViewById(R.id.dutch_rb)).isChecked());
        // This click on the finishing screen is exercised with no assertion after it.
        later.findViewById(R.id.english_rb).performClick();
    }

    @Test
    public void theUnitScreenStoresTheChosenUnitAndGoesHome() {
        SelectUnit unit = Robolectric.buildActivity(SelectUnit.class).setup().get();
        assertTrue(((RadioButton) unit.findViewById(R.id.celcius_rb)).isChecked());
        // Fahrenheit is stored twice: as isCelsius false in the database and as selectedUnit
        // "true" in preferences. Choosing Celsius reverses both.
        unit.findViewById(R.id.rb_fahrenhiet).performClick();
        assertFalse(dbQuery.getUnits().isCelsius());
        assertEquals("true", Util.loadPrefrence("selectedUnit", "", unit));
        unit.findViewById(R.id.celcius_rb).performClick();
        assertTrue(dbQuery.getUnits().isCelsius());
        assertEquals("false", Util.loadPrefrence("selectedUnit", "", unit));
        unit.findViewById(R.id.done).performClick();
        assertEquals(HomeTabActivity.class.getName(), nextActivity(unit));
    }

    @Test
    public void onlyTheSensorHardwareGoesOn() {
        ChooseHardwareActivity hardware = Robolectric.buildActivity(ChooseHardwareActivity.class).setup().get();
        assertTrue(((RadioButton) hardware.findViewById(R.id.sensor_blue_rb)).isChecked());

        hardware.findViewById(R.id.blue_weather_rb).performClick();
        // Choosing the weather hardware only shows a toast, yet the database marks row 1 as
        // selected, and Next then starts nothing.
        assertEquals("function not implemented.", ShadowToast.getTextOfLatestToast());
        List<HardwareSlectionBean> rows = dbQuery.getHardware();
        assertFalse(rows.get(0).isCurrent_selected());
        assertTrue(rows.get(1).isCurrent_selected());
        hardware.findViewById(R.id.next).performClick();
        assertNull(nextActivity(hardware));

        // Reselecting the sensor hardware marks row 0 again and lets Next go home.
        hardware.findViewById(R.id.sensor_blue_rb).performClick();
        assertTrue(dbQuery.getHardware().get(0).isCurrent_selected());
        hardware.findViewById(R.id.next).performClick();
        assertEquals(HomeTabActivity.class.getName(), nextActivity(hardware));
    }
}
