/*
 * Shared set-up for the Robolectric tests. reset puts back the static fields of HomeTabActivity,
 * Constant and TemperatureAlertFragment that the tests depend on. startHome grants permissions,
 * signs the package and prepares the phone before it builds HomeTabActivity, so the activity's
 * creation already sees all three. registerTones makes the raw beeps playable by ShadowMediaPlayer
 * and returns a list that fills as players are created. selectTab switches tabs and drains the
 * main looper, so callers see the new tab at once.
 */
package com.selnelix.ventus;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.Signature;
import android.support.v4.app.FragmentTabHost;

import com.selnelix.ventus.alert.TemperatureAlertFragment;
import com.selnelix.ventus.sensor.StandInSensor;
import com.selnelix.ventus.util.Constant;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the app's static state back as at a fresh start (Robolectric keeps statics between tests)
 * and starts HomeTabActivity as the phone would, with a stand-in sensor in range.
 */
public final class AppState {
    /**
     * With all four granted, askCompactPermissions calls permissionGranted at once instead of
     * asking.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    public static void reset() {
        // Robolectric keeps loaded classes between tests, so without this the adapter, device list
        // and connection flag of one test would carry into the next.
        HomeTabActivity.mBluetoothAdapter = null;
        HomeTabActivity._deviceList = new ArrayList<>();
        HomeTabActivity.tag = "";
        HomeTabActivity.bConnect = false;
        // The chained assignment zeroes each tab's temperature and humidity field in one
        // statement.
        HomeTabActivity.te1 = HomeTabActivity.hu1 = HomeTabActivity.te2 = HomeTabActivity.hu2 = 0;
        HomeTabActivity.te3 = HomeTabActivity.hu3 = HomeTabActivity.te4 = HomeTabActivity.hu4 = 0;
        HomeTabActivity.temperatureAndHumidityUpdateListener1 = HomeTabActivity.temperatureAndHumidityUpdateListener2 = null;
        HomeTabActivity.temperatureAndHumidityUpdateListener3 = HomeTabActivity.temperatureAndHumidityUpdateListener4 = null;
        // New lists are assigned instead of calling clear(), so a list object still held from an
        // earlier test is left unchanged.
        Constant.tempList1 = new ArrayList<>();
        Constant.tempList2 = new ArrayList<>();
        Constant.tempList3 = new ArrayList<>();
        Constant.tempList4 = new ArrayList<>();
        Constant.humList1 = new ArrayList<>();
        Constant.humList2 = new ArrayList<>();
        Constant.humList3 = new ArrayList<>();
        Constant.humList4 = new ArrayList<>();
        Constant.sTabOneConnected = Constant.sTabTwoConnected = Constant.sTabThreeConnected = Constant.sTabFourConnected = false;
        Constant.tempratureFragment = null;
        // Zero limits are restored so that alert thresholds set by one test do not apply in the
        // next.
        TemperatureAlertFragment.minimumValue = TemperatureAlertFragment.maximumValue = 0;
        TemperatureAlertFragment.minHum = TemperatureAlertFragment.maxHum = 0;
    }

    /**
     * HomeTabActivity started with its permissions granted, its tabs set up and tab one selected.
     */
    public static ActivityController<HomeTabActivity> startHome() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        signInstalledApp();
        StandInSensor.preparePhone(RuntimeEnvironment.getApplication());
        // setup takes the activity from create to resume, and the idle runs the tasks that these
        // steps posted.
        ActivityController<HomeTabActivity> controller = Robolectric.buildActivity(HomeTabActivity.class).setup();
        ShadowLooper.idleMainLooper();
        // Tab one is selected explicitly, so each test starts on the tab that a first found sensor
        // takes.
        selectTab(controller.get(), 0);
        return controller;
    }

    /**
     * An installed app carries its signing certificate, which HomeTabActivity logs.
     */
    public static void signInstalledApp() {
        // getInternalMutablePackageInfo edits the package info that Robolectric returns from
        // getPackageInfo, so later lookups by the activity see this signature.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .signatures = new Signature[]{new Signature("0123456789abcdef")};
    }

    /**
     * The bundled tones as the media framework knows them; every player the app creates is added
     * to the list returned.
     */
    public static List<ShadowMediaPlayer> registerTones() {
        for (int tone : new int[]{R.raw.beep1, R.raw.beep2}) {
            // Each tone gets a 1000 ms duration and no preparation delay. Without media info,
            // ShadowMediaPlayer rejects setDataSource for that source.
            ShadowMediaPlayer.addMediaInfo(tone(tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each player's shadow is recorded as it is created, so a test can take the last entry as
        // the player the alarm started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }

    public static DataSource tone(int rawId) {
        // This must equal the URI the app gives the player, or the media info registered above is
        // not found.
        return DataSource.toDataSource("android.resource://com.selnelix.ventus/" + rawId);
    }

    public static void selectTab(HomeTabActivity home, int index) {
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        // Changing the tab commits fragment work that is posted, so the idle makes the new tab's
        // fragment present before the caller continues.
        ShadowLooper.idleMainLooper();
    }

    private AppState() {
    }
}
