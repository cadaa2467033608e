/*
 * Drives HomeTabActivity through its runtime permission request under Robolectric and checks both
 * outcomes. Before each test the app state is reset, the phone is prepared with StandInSensor, and
 * a custom name is saved for the second sensor. The activity is then built and the main looper
 * idled, so its permission request is pending. Each test answers that request through answer,
 * which replays a grant or a denial into the activity.
 */
package com.selnelix.ventus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.selnelix.ventus.sensor.StandInSensor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    private HomeTabActivity home;

    @Before
    public void startWithoutPermissions() {
        AppState.reset();
        AppState.signInstalledApp();
        StandInSensor.preparePhone(RuntimeEnvironment.getApplication());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("sensorTwo", "2\n\nKitchen").apply();
        // setup() runs create, start and resume. answer reads the last recorded request
        // afterwards, so that request has to exist by the time this returns.
        home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Gives the same result to every permission in the most recent request, as the activity would
     * receive it from the system. It then idles the looper so the activity's reaction has run
     * before the assertions.
     */
    private void answer(int grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, grant);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads a tab's label from the text view inside its indicator, looking the tab spec up by tag
     * through the shadow TabHost.
     */
    private static String indicator(TabHost tabs, String tag) {
        View indicator = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getIndicatorAsView();
        return ((TextView) indicator.findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void refusedPermissionsCloseTheScreen() {
        answer(PackageManager.PERMISSION_DENIED);
        assertTrue(home.isFinishing());
    }

    @Test
    public void grantedPermissionsSetUpTheFourTabsWithTheSavedNames() {
        answer(PackageManager.PERMISSION_GRANTED);
        assertFalse(home.isFinishing());
        TabHost tabs = home.findViewById(android.R.id.tabhost);
        // Tabs 1, 3 and 4 have no saved name and show their number, two line breaks and
        // Sensorblue. Tab 2 shows the name saved in setup, unchanged.
        assertEquals("1\n\nSensorblue", indicator(tabs, "1"));
        assertEquals("2\n\nKitchen", indicator(tabs, "2"));
        assertEquals("3\n\nSensorblue", indicator(tabs, "3"));
        assertEquals("4\n\nSensorblue", indicator(tabs, "4"));
    }
}
