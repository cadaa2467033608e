/*
 * Opens the screens reached from a home tab and checks what they show and store: the temperature
 * detail with its graph, the per-tab temperature and humidity alarm limits, and the settings
 * screen with its map, sensor names, language, alarm tone and device removal. Each test starts
 * from a fresh home screen with a StandInSensor advertising and a first reading delivered. The
 * helpers act on the fragment currently in the tab content and idle the main looper after each
 * click. That way preferences, toasts and fragment changes are in place for the next assertion.
 */
package com.selnelix.ventus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.selnelix.ventus.alert.TemperatureAlertFragment;
import com.selnelix.ventus.bean.DeviceInfo;
import com.selnelix.ventus.database.DatabaseHelper;
import com.selnelix.ventus.database.DbQuery;
import com.selnelix.ventus.sensor.StandInSensor;
import com.selnelix.ventus.setting.AlarmFragment;
import com.selnelix.ventus.setting.SettingFragment;
import com.selnelix.ventus.temperature.TempratureFragment;
import com.selnelix.ventus.util.Util;

import org.achartengine.GraphicalView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The screens opened over a tab: detail and graph, alarm limits, settings and its sub-screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private HomeTabActivity home;
    /**
     * Kept so tests can send further readings and check the connection after device removal.
     */
    private StandInSensor sensor;

    @Before
    public void startHomeWithAReading() {
        AppState.reset();
        sensor = new StandInSensor("AA:BB:CC:DD:EE:01");
        home = AppState.startHome().get();
        // The sensor advertises only after home exists, and the looper is idled before the first
        // reading. sendReading must report success. The test expects 250 to be shown as 25.0.
        sensor.advertise();
        ShadowLooper.idleMainLooper();
        assertTrue(sensor.sendReading(new int[]{250, 200, 300}, new int[]{60, 50, 70}, 3));
        ShadowLooper.idleMainLooper();
    }

    /** The screen on top of the tab content. */
    private Fragment top() {
        return home.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
    }

    private void click(int id) {
        // The view is looked up in whichever fragment is on top at the moment of the click. After
        // a click that swaps fragments, later lookups go through top() again.
        top().getView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) top().getView().findViewById(id)).getText().toString();
    }

    /** Opens the temperature detail screen and waits for its graph. */
    private void openDetail() throws InterruptedException {
        click(R.id.temp_ll);
        assertTrue(top() instanceof TempratureFragment);
        LinearLayout graph = top().getView().findViewById(R.id.graphView);
        // The graph may not be attached after one idle. The loop waits up to 100 passes of 20 ms,
        // about two seconds, idling the main looper each pass until the layout gets a child.
        for (int i = 0; i < 100 && graph.getChildCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(graph.getChildAt(0) instanceof GraphicalView);
    }

    @Test
    public void theDetailScreenShowsTheValueGraphStatisticsAndFollowsReadings() throws InterruptedException {
        openDetail();
        // Min, max and average are expected to follow the first reading's temperatures 200, 300
        // and 250, shown as 20, 30 and 25.
        assertEquals("25.0", text(R.id.temperature_icon_txt));
        assertEquals("Min 20℃", text(R.id.min_temp_txt));
        assertEquals("Max 30℃", text(R.id.max_temp_txt));
        assertEquals("Avg 25℃", text(R.id.avg_temp_txt));
        assertEquals("16 ℃", text(R.id.dev_point_txt));
        // While the detail is open the temperature row behind it is disabled, and going back
        // re-enables it.
        assertFalse(home.findViewById(R.id.temp_ll).isEnabled());

        // A later reading updates the open screen, with 261 expected as 26.1℃.
        sensor.sendReading(new int[]{261}, new int[]{55}, 3);
        ShadowLooper.idleMainLooper();
        assertEquals("26.1℃", text(R.id.temperature_icon_txt));

        click(R.id.back_btn);
        assertFalse(top() instanceof TempratureFragment);
        assertTrue(home.findViewById(R.id.temp_ll).isEnabled());

        // With selectedUnit "true", which the unit screen saves for Fahrenheit, the dew point is
        // expected as 62 ℉ instead of 16 ℃.
        Util.savePreferences("selectedUnit", "true", home);
        openDetail();
        assertEquals("62 ℉", text(R.id.dev_point_txt));
    }

    /**
     * Opens a limit row's number picker dialog, sets the value directly and confirms with button1.
     * The dialog stays the latest dialog afterwards, so its picker can still be inspected.
     */
    private void pick(int rowId, int value) {
        click(rowId);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.numberPicker1)).setValue(value);
        dialog.findViewById(R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void alarmLimitsAreSavedPerTabAndAMaximumNotAboveTheMinimumIsRefused() {
        // The saved minimum of 20℃ is the bound the new maximum is checked against, so picking 15
        // is refused.
        Util.savePreferences("saveMinimumTemperatureOne", "20℃", home);
        click(R.id.temp_ll);
        click(R.id.alarm_rl);
        assertTrue(top() instanceof TemperatureAlertFragment);
        pick(R.id.max_rl, 15);
        assertEquals("The maximum temperature must be above the minimum", ShadowToast.getTextOfLatestToast());
        // A refused maximum leaves the preference unsaved, so loading it returns the default "0"
        // passed in.
        assertEquals("0", Util.loadPrefrence("saveMaximumTemperatureOne", "0", home));

        // Lowering the minimum to 10 is stored with its unit sign, after which 30 is accepted as
        // the maximum.
        pick(R.id.min_rl, 10);
        assertEquals("10℃", text(R.id.min_chk));
        assertEquals("10℃", Util.loadPrefrence("saveMinimumTemperatureOne", "", home));
        pick(R.id.max_rl, 30);
        assertEquals("30℃", Util.loadPrefrence("saveMaximumTemperatureOne", "", home));

        // Each click on the maximum checkbox flips its saved alarm switch between "true" and
        // "false".
        click(R.id.max_chk);
        assertEquals("true", Util.loadPrefrence("temperatureTabOneMaxAlarmOnOff", "", home));
        click(R.id.max_chk);
        assertEquals("false", Util.loadPrefrence("temperatureTabOneMaxAlarmOnOff", "", home));
    }

    @Test
    public void humidityLimitsUseTheirOwnRangeAndInFahrenheitTemperatureLimitsAreConverted() {
        // Temperatures are stored with their unit sign. With Fahrenheit selected, 20℃ is expected
        // to show as 68℉ (20 × 9/5 + 32), and 86℉ shows as stored.
        Util.savePreferences("saveMinimumTemperatureOne", "20℃", home);
        Util.savePreferences("saveMaximumTemperatureOne", "86℉", home);
        Util.savePreferences("saveMinimumHumidityOne", "50", home);
        Util.savePreferences("selectedUnit", "true", home);
        click(R.id.humadity_rl);
        click(R.id.alarm_rl);
        // The humidity alarm screen hides the temperature minimum row.
        assertEquals(View.GONE, top().getView().findViewById(R.id.min_rl).getVisibility());
        assertEquals("68℉", text(R.id.min_chk));
        assertEquals("86℉", text(R.id.max_chk));
        pick(R.id.max_hum_rl, 45);
        // The saved humidity minimum of 50 refuses a maximum of 45.
        assertEquals("The maximum humidity must be above the minimum", ShadowToast.getTextOfLatestToast());
        assertEquals("0", Util.loadPrefrence("saveMaximumHumidityOne", "0", home));
        pick(R.id.hum_rl, 40);
        // The picker read here belongs to the dialog just confirmed for the minimum, which offers
        // 20 to 100.
        NumberPicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.numberPicker1);
        assertEquals(20, picker.getMinValue());
        assertEquals(100, picker.getMaxValue());
        assertEquals("40", Util.loadPrefrence("saveMinimumHumidityOne", "", home));
        // A maximum equal to the minimum is refused too, so the maximum must be strictly above it.
        pick(R.id.max_hum_rl, 40);
        assertEquals("The maximum humidity must be above the minimum", ShadowToast.getTextOfLatestToast());
        pick(R.id.max_hum_rl, 80);
        // Humidity is stored bare, as "40", but shown with a percent sign.
        assertEquals("80%", text(R.id.max_hum_chk));
    }

    @Test
    public void settingsStoreTheAlarmSoundAndSetUpTheMap() {
        // imageView1 on the home tab opens the settings screen.
        click(R.id.imageView1);
        assertTrue(top() instanceof SettingFragment);
        click(R.id.sound_chk);
        assertEquals("true", Util.loadPrefrence("alarmOnOff", "", home));
        assertTrue(((CheckBox) top().getView().findViewById(R.id.sound_chk)).isChecked());

        SupportMapFragment map = (SupportMapFragment) top().getChildFragmentManager().findFragmentById(R.id.map);
        GoogleMap[] shown = new GoogleMap[1];
        // The callback runs only once the looper is idled, so shown[0] is filled after the next
        // line.
        map.getMapAsync(googleMap -> shown[0] = googleMap);
        ShadowLooper.idleMainLooper();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, shown[0].getMapType());
        assertTrue(shown[0].isMyLocationEnabled());
    }

    @Test
    public void editedSensorNamesAreSavedAndRelabelTheTabs() {
        click(R.id.imageView1);
        click(R.id.sensor_name_txt);
        EditText first = top().getView().findViewById(R.id.sensor_one_txt);
        // The edit field shows the saved label without its leading tab number.
        assertEquals("\n\nSensorblue", first.getText().toString());
        first.setText("Room 1");
        ((EditText) top().getView().findViewById(R.id.sensor_three_txt)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("1\n\nRoom 1", Util.loadPrefrence("sensorOne", "", home));
        assertEquals("3\n\nSensorblue", Util.loadPrefrence("sensorThree", "", home));
        TabHost tabs = home.findViewById(android.R.id.tabhost);
        View indicator = shadowOf(shadowOf(tabs).getSpecByTag("1")).getIndicatorAsView();
        assertEquals("1\n\nRoom 1", ((TextView) indicator.findViewById(R.id.text)).getText().toString());

        // Reopening the screen reads the saved name back, again without the number prefix.
        click(R.id.back_btn);
        click(R.id.sensor_name_txt);
        assertEquals("\n\nRoom 1", ((EditText) top().getView().findViewById(R.id.sensor_one_txt)).getText().toString());
    }

    @Test
    public void theLanguageScreenStoresEnglish() {
        // Language 2 is written straight to the database before settings opens. Opening the
        // language screen is then expected to apply locale nl.
        DbQuery dbQuery = new DbQuery(new DatabaseHelper(home));
        dbQuery.updateLanguage(2);
        click(R.id.imageView1);
        click(R.id.langu);
        assertEquals("nl", home.getResources().getConfiguration().locale.getLanguage());
        click(R.id.english_rb);
        // Choosing English stores 0 and switches the resources' locale.
        assertEquals(0, dbQuery.getUnits().getSelected_language());
        assertEquals(Locale.ENGLISH.getLanguage(), home.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void theAlarmToneIsChosenFromTheBeepsOrThePhonesAudioAndPreviewed() {
        // Two audio rows are served for MediaStore's authority. The media player shadow can play
        // rain.mp3 (1000 ms, no preparation delay) and throws IOException for broken.mp3.
        MatrixCursor media = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.SIZE});
        media.addRow(new Object[]{1, "/sdcard/Music/rain.mp3", "rain.mp3", 1000});
        media.addRow(new Object[]{2, "/sdcard/Music/broken.mp3", "broken.mp3", 1000});
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreOfThePhone(media));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/Music/rain.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/Music/broken.mp3"), new IOException("cannot decode"));
        // Collects the players created while previewing; the last entry is the latest preview.
        List<ShadowMediaPlayer> players = AppState.registerTones();

        click(R.id.imageView1);
        click(R.id.sound_rl);
        assertTrue(top() instanceof AlarmFragment);
        // Beep1 starts checked before anything is chosen.
        assertTrue(((CheckBox) top().getView().findViewById(R.id.beep1_rb)).isChecked());
        click(R.id.beep2_rb);
        assertEquals("Beep2", Util.loadPrefrence("alarmFilePath", "", home));
        // Choosing Beep2 stores its name, previews the raw beep2 tone and unchecks Beep1.
        assertEquals(AppState.tone(R.raw.beep2), players.get(players.size() - 1).getDataSource());
        assertFalse(((CheckBox) top().getView().findViewById(R.id.beep1_rb)).isChecked());

        ListView list = top().getView().findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Choosing broken.mp3 still stores its path, even though the media player is set to throw
        // for that file.
        list.performItemClick(null, 1, 1);
        assertEquals("/sdcard/Music/broken.mp3", Util.loadPrefrence("alarmFilePath", "", home));
        // Position 0 is rain.mp3, the first cursor row.
        list.performItemClick(null, 0, 0);
        assertEquals("/sdcard/Music/rain.mp3", Util.loadPrefrence("alarmFilePath", "", home));
        assertFalse(((CheckBox) top().getView().findViewById(R.id.beep2_rb)).isChecked());

        click(R.id.back_btn);
        click(R.id.sound_rl);
        list = top().getView().findViewById(android.R.id.list);
        // Reopening the screen checks the list row matching the stored path, and picking a beep
        // clears that check.
        assertEquals(0, list.getCheckedItemPosition());
        click(R.id.beep1_rb);
        assertEquals(ListView.INVALID_POSITION, list.getCheckedItemPosition());
    }

    @Test
    public void removingAllDevicesClearsEverySensorAndRestartsHome() {
        Util.savePreferences("saveMaximumTemperatureOne", "30℃", home);
        click(R.id.imageView1);
        click(R.id.tv_removeDevices);
        // Removal asks for confirmation first; only the positive button is pressed here.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The default "x" tells an emptied value apart from a missing key. Ids and temperatures
        // are expected emptied to "", and limits are reset to "0".
        assertEquals("", Util.loadPrefrence("tabOneId", "x", home));
        assertEquals("", Util.loadPrefrence("tabOneTemperature", "x", home));
        assertEquals("0", Util.loadPrefrence("saveMaximumTemperatureOne", "x", home));
        // Entries remain in the shared device list, but each is expected to have an empty address.
        for (DeviceInfo known : HomeTabActivity._deviceList) {
            assertEquals("", known.getDeviceAddress());
        }
        // The sensor is expected to be disconnected, and home to finish while starting a new
        // HomeTabActivity.
        assertFalse(sensor.isConnected());
        assertTrue(home.isFinishing());
        assertEquals(HomeTabActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** The phone's media store, with the audio files given. */
    private static class MediaStoreOfThePhone extends ContentProvider {
        /**
         * Handed out unchanged by every query.
         */
        private final Cursor audio;

        MediaStoreOfThePhone(Cursor audio) {
            this.audio = audio;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the uri, projection, selection and sort, and returns the same cursor every time.
         * The tone list therefore sees exactly the rows added in the test.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return audio;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes do nothing: insert returns null, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
