/*
 * Connects the phone to up to four BLE temperature and humidity sensors, one per tab, and turns
 * their notification packets into current readings, history lists, saved values and threshold
 * alarms. A scan filtered on kServiceUUID binds each result to the first tab whose stored address
 * is empty or equal to it. connectGatt then opens a GATT client for the selected tab, that slot's
 * callback finds the read and write characteristics, and that slot's handler enables
 * notifications. Every callback posts to its own handler on the main thread, which joins 20-byte
 * packets into a 196-byte frame for showReceiveDataFromBLE1 to 4 to decode. Setup runs in a fixed
 * order: onResume asks for permissions, the first grant builds the dialogs and adds the tabs, and
 * initPhoneBluetooth enables Bluetooth and starts a scan. Several fields are shared by all four
 * sensors, among them the static _deviceList, bConnect and tag, plus mDevice, temperature and
 * humidity.
 */
package com.selnelix.ventus;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.selnelix.PermissionManager.ActivityManagePermission;
import com.selnelix.PermissionManager.PermissionResult;
import com.selnelix.exceptionhandler.UnCaughtException;
import com.selnelix.ventus.bean.DeviceInfo;
import com.selnelix.ventus.interfcae.RemoveMap;
import com.selnelix.ventus.interfcae.TemperatureAndHumidityUpdateListener;
import com.selnelix.ventus.interfcae.UpdateSensorName;
import com.selnelix.ventus.interfcae.WriteDataOnBleListener;
import com.selnelix.ventus.tab.TabFourFragment;
import com.selnelix.ventus.tab.TabOneFragment;
import com.selnelix.ventus.tab.TabThreeFragment;
import com.selnelix.ventus.tab.TabTwoFragment;
import com.selnelix.ventus.util.Constant;
import com.selnelix.ventus.util.Util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Home screen with four tabs, each tied to one BLE temperature and humidity sensor. Tab i+1 uses
 * slot i of mBluetoothGatt, btReadGattChar and btWriteGattChar, its own handler, GATT callback,
 * receive buffer and receive index.
 * The sensor address for each tab is kept in the preferences tabOneId to tabFourId.
 */
public class HomeTabActivity extends ActivityManagePermission implements SwipeRefreshLayout.OnRefreshListener, UpdateSensorName, TabHost.OnTabChangeListener, WriteDataOnBleListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Standard Client Characteristic Configuration descriptor. Each STATE_CONNECTED case writes
     * ENABLE_NOTIFICATION_VALUE to it on the read characteristic. The completion of that write, in
     * onDescriptorWrite, sends the sensor its first unit byte.
     */
    protected static final String CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * Longest a scan may run without a result. scanLeDevice posts runnable_scan this many
     * milliseconds (10 s) after each start, and runnable_scan stops the scan only if mScanning is
     * still set.
     */
    private static final long SCAN_PERIOD = 10000;
    /**
     * Request code for the system prompt that turns Bluetooth on. onActivityResult only matches
     * REQUEST_CHECK_SETTINGS, so the answer to this prompt is not read back there.
     */
    private static final int REQUEST_ENABLE_BT = 0;
    /**
     * Static, so it outlives this activity instance. initPhoneBluetooth and onTabChanged fetch it
     * from BluetoothManager only while it is still null.
     */
    public static BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Sensors known to the tabs. The scan callback appends to it; sortDeviceList replaces it with
     * exactly four entries in tab order, where an entry with an empty address stands for a tab
     * with no sensor. onTabChanged and connectGatt index it by tabIndex.
     */
    public static ArrayList<DeviceInfo> _deviceList = new ArrayList<>();
    /**
     * Tag of the selected tab. initView sets it to the tab_one string and onTabChanged to each new
     * tag. The decode methods compare it with "1" to "4" to decide which sensor's reading becomes
     * Constant.CURRENT_TEMPERATURE.
     */
    public static String tag = "";
    /**
     * Message codes for the four handlers. STATE_SCAN, STATE_CONNECTED and the other shared codes
     * mean the same in every handler. Disconnects (15, 12, 13, 14) and received data (7, 9, 10,
     * 11) have one code per sensor, and each is sent only to that sensor's handler.
     */
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
    private static final int STATE_ServicesDiscovered = 4;
    private static final int STATE_SCAN = 3;
    private static final int STATE_DISCONNECTED1 = 15;
    private static final int STATE_DISCONNECTED2 = 12;
    private static final int STATE_DISCONNECTED3 = 13;
    private static final int STATE_DISCONNECTED4 = 14;
    private static final int STATE_EXECUTE_DEVICE = 6;
    private static final int STATE_STOP_EXECUTE_DEVICE = 5;
    private static final int STATE_REV_DATA_ONE = 7;
    private static final int STATE_REV_DATA_TWO = 9;
    private static final int STATE_REV_DATA_THREE = 10;
    private static final int STATE_REV_DATA_FOUR = 11;
    private static final int STATE_WRITE_DATA = 8;
    private static final UUID BATTERY_LEVEL_CHARACTERISTIC = UUID
            .fromString("00002A19-0000-1000-8000-00805f9b34fb");
    /**
     * Sensor service. scanLeDevice filters on it and each onServicesDiscovered looks it up, then
     * finds kReadUUID (notifications in) and kWriteUUID (commands out) inside it.
     */
    public static final String kServiceUUID = "fe551923-4180-8a02-ef2c-1b42a0ac3f83";
    public static final String kWriteUUID = "fe551924-4180-8a02-ef2c-1b42a0ac3f83";
    public static final String kReadUUID = "fe551925-4180-8a02-ef2c-1b42a0ac3f83";
    /**
     * Set true by every STATE_CONNECTED case, whichever sensor connected. initPhoneBluetooth
     * starts a scan only while it is false, and nothing in this class sets it back to false.
     */
    public static boolean bConnect = false;
    /**
     * Last raw readings per sensor from a decoded frame: te in tenths of a degree Celsius as sent,
     * hu as computed from bytes 4 and 5. If both are 0, no frame has arrived yet, and the
     * disconnect cases then send nothing to the fragment.
     */
    public static int te1, hu1;
    public static int te2, hu2;
    public static int te3, hu3;
    public static int te4, hu4;
    /**
     * One listener per tab. setTempeAndHumidityUpdateListener sets it when a sensor connects, or
     * the decode methods look it up by tag. Being static, it keeps its fragment beyond the life of
     * this activity instance.
     */
    public static TemperatureAndHumidityUpdateListener temperatureAndHumidityUpdateListener1;
    public static TemperatureAndHumidityUpdateListener temperatureAndHumidityUpdateListener2;
    public static TemperatureAndHumidityUpdateListener temperatureAndHumidityUpdateListener3;
    public static TemperatureAndHumidityUpdateListener temperatureAndHumidityUpdateListener4;
    String TAG;
    /**
     * Set from outside through setRemoveMAp. When it is set, onTabChanged calls its removeMap
     * before switching sensors.
     */
    public RemoveMap removeMap;
    SwipeRefreshLayout swipeLayout;
    /**
     * True from the start of a scan until the scan is stopped. The scan callback ignores results
     * while it is false, and runnable_scan uses it so that it stops only a scan that is still
     * running.
     */
    private boolean mScanning = false;
    /**
     * Main-thread handler that carries only the scan timeout, runnable_scan, so removeCallbacks on
     * it cancels just that timeout.
     */
    private Handler mHandler = new Handler();
    /**
     * Device last taken from a scan result or from _deviceList. The runnable posted by the scan
     * callback reads its name for the STATE_SCAN message.
     */
    BluetoothDevice mDevice = null;
    /**
     * Tab number 1 to 4 chosen by the last accepted scan result. It decides which handler gets
     * STATE_SCAN, but connectGatt connects the slot of tabIndex.
     */
    int tabData = 0;
    /**
     * True when the preference selectedUnit is "true". The decode methods then show Fahrenheit and
     * send 1 as the unit byte; otherwise they show Celsius and send 0.
     */
    boolean bCF = false;
    /**
     * Receive index per sensor: nRevInx for sensor one, nRevInx2 to nRevInx4 for the others.
     */
    int nRevInx, nRevInx2, nRevInx3, nRevInx4;
    /**
     * Receive buffers, one per sensor. A complete frame is 196 bytes, and the rest of the 300
     * takes bytes that arrive after that. A write past index 299 throws
     * ArrayIndexOutOfBoundsException, which the handler's IndexOutOfBoundsException catch
     * swallows.
     */
    byte[] ReviceArrayDevice1 = new byte[300];
    byte[] ReviceArrayDevice2 = new byte[300];
    byte[] ReviceArrayDevice3 = new byte[300];
    byte[] ReviceArrayDevice4 = new byte[300];
    /**
     * Read (notify) and write characteristics per slot 0 to 3, found in onServicesDiscovered.
     * F_WriteData and writeDataOnBle write to a slot only when its write characteristic is set.
     */
    BluetoothGattCharacteristic[] btReadGattChar = new BluetoothGattCharacteristic[4];
    BluetoothGattCharacteristic[] btWriteGattChar = new BluetoothGattCharacteristic[4];
    String deviceName = "";
    boolean bReading = false;
    /**
     * Alarm dialog, built once in initView by makeDialog and reused for every alarm. openDialog
     * only changes its title before showing it.
     */
    private Dialog _dialog = null;

    /**
     * GATT clients per slot 0 to 3. connectGatt closes and replaces the client of the selected
     * slot. Each callback discovers services through its own slot rather than through the gatt
     * argument.
     */
    public BluetoothGatt mBluetoothGatt[] = new BluetoothGatt[4];
    /**
     * Index 0 to 3 of the selected tab, equal to its tag minus one. connectGatt and the reconnect
     * in each disconnect case use it, so a sensor is reconnected only while its own tab is
     * selected.
     */
    private int tabIndex = 0;
    /**
     * Title prefixes; openDialog appends " for " and the sensor name of the alarming tab.
     */
    private String minimumTempAlarm = "Minimum Temperature Alarm";
    private String maximumTempAlarm = "Maximum Temperature Alarm";
    private String minimumHumidityAlarm = "Minimum Humidity Alarm";
    private String maximumHumidityAlarm = "Maximum Humidity Alarm";
    /**
     * Tab host set up by addTAb. The four label views below are kept so that getSensorName and
     * setSensorName can rename the tabs later.
     */
    private FragmentTabHost mTabHost;
    private TextView tabOneTxt, tabTwoTxt, tabThreeTxt, tabFourTxt;
    /**
     * Scan timeout posted by scanLeDevice. It stops the scan and hides the progress dialog only if
     * no accepted result has already done so.
     */
    private Runnable runnable_scan = new Runnable() {
        @Override
        public void run() {
            // A result taken earlier has already cleared mScanning, stopped the scan and hidden
            // the dialog, so this check keeps stopLeScan from running a second time.
            if(mScanning){
                mScanning = false;
                mBluetoothAdapter.stopLeScan(mBLeScanCallback);
                progressDialog.hide();
            }
        }
    };
    /**
     * Tone player for alarms. playMusic replaces it for each built-in tone, and the ok view of the
     * alarm dialog stops it.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Shared spinner for "Scanning..." and "Connecting...", created in initView after the
     * permissions are granted. A scan result, a connection or a decoded frame hides it.
     */
    private ProgressDialog progressDialog;
    /**
     * Default shared preferences, first set in getSensorName when the tabs are added. openDialog
     * reads the sensor names through it.
     */
    private SharedPreferences prefs;
    /**
     * Display text of the last decoded frame, from whichever sensor it came, for example "25.0℃"
     * and "60%". The disconnect cases send this text again to their own fragment.
     */
    private String temperature;
    private String humidity;
    /**
     * Set after the first successful setup, so later resumes, each of which asks for the
     * permissions again, do not rebuild the views and tabs. If that setup throws, it stays false
     * and the next resume tries again.
     */
    private boolean mPermissionGranted = false;
    /**
     * Non-null once the enable prompt has been started, so initPhoneBluetooth asks to turn
     * Bluetooth on at most once per activity instance.
     */
    private Intent enableBtIntent = null;
    /**
     * Request code for the location-settings dialog started in settingsRequest; onActivityResult
     * matches it.
     */
    private int REQUEST_CHECK_SETTINGS = 1534;
    /**
     * Receives only devices that advertise kServiceUUID (see scanLeDevice). A result that arrives
     * while mScanning is set, and that a tab can take, is given that tab and starts the connection.
     */
    @SuppressLint("NewApi")
    public BluetoothAdapter.LeScanCallback mBLeScanCallback = new BluetoothAdapter.LeScanCallback(){

        // Binds the found device to a tab, saves its address under that tab's preference key and
        // records it in _deviceList. It then hands the connection over to the UI thread.
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            // The runnable below clears mScanning on the UI thread; once it has run, further
            // results are dropped. The progress dialog is hidden for every result that passes this
            // check.
            if(mScanning){
                progressDialog.hide();
                /*
                 * 主要过滤之前连接成功过的
                 */
                if(!Util.loadPrefrence("tabOneId", "", HomeTabActivity.this).equals("") && !Util.loadPrefrence("tabOneId", "", HomeTabActivity.this).equals(device.getAddress())){
                    if(!Util.loadPrefrence("tabTwoId", "", HomeTabActivity.this).equals("") && !Util.loadPrefrence("tabTwoId", "", HomeTabActivity.this).equals(device.getAddress())){
                        if(!Util.loadPrefrence("tabThreeId", "", HomeTabActivity.this).equals("") && !Util.loadPrefrence("tabThreeId", "", HomeTabActivity.this).equals(device.getAddress())){
                            // If tab four also holds another address, the device is not recorded
                            // and the scan goes on.
                            if(!Util.loadPrefrence("tabFourId", "", HomeTabActivity.this).equals("") && !Util.loadPrefrence("tabFourId", "", HomeTabActivity.this).equals(device.getAddress())){
                                return;
                            }else
                            {
                                // Tab four. tabSerial counts from 0, so it is 3 here, while
                                // tabData counts from 1 and is 4.
                                mDevice = device;
                                DeviceInfo deviceInfo = new DeviceInfo();
                                deviceInfo.setTabSerial(String.valueOf(3));
                                deviceInfo.setDevice(mDevice);
                                deviceInfo.setDeviceAddress(mDevice.getAddress());
                                _deviceList.add(deviceInfo);

                                // Saving the address binds the device to this tab, so later scans
                                // and sortDeviceList keep it there.
                                Util.savePreferences("tabFourId", device.getAddress(), HomeTabActivity.this);
                                tabData = 4;
                            }
                        }
                        else{
                            mDevice = device;
                            DeviceInfo deviceInfo = new DeviceInfo();
                            deviceInfo.setTabSerial(String.valueOf(2));
                            deviceInfo.setDevice(mDevice);
                            deviceInfo.setDeviceAddress(mDevice.getAddress());
                            _deviceList.add(deviceInfo);

                            Util.savePreferences("tabThreeId", device.getAddress(), HomeTabActivity.this);
                            tabData = 3;
                        }
                    }
                    else{
                        mDevice = device;
                        DeviceInfo deviceInfo = new DeviceInfo();
                        deviceInfo.setTabSerial(String.valueOf(1));
                        deviceInfo.setDevice(mDevice);
                        deviceInfo.setDeviceAddress(mDevice.getAddress());
                        _deviceList.add(deviceInfo);

                        Util.savePreferences("tabTwoId", device.getAddress(), HomeTabActivity.this);
                        tabData = 2;
                    }
                }
                else{
                    mDevice = device;
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.setTabSerial(String.valueOf(0));
                    deviceInfo.setDevice(mDevice);
                    deviceInfo.setDeviceAddress(mDevice.getAddress());

                    _deviceList.add(deviceInfo);

                    Util.savePreferences("tabOneId", device.getAddress(), HomeTabActivity.this);
                    tabData = 1;
                }


                // Stopping the scan and sending STATE_SCAN both happen on the UI thread. The
                // message carries the device name, which the receiving handler stores in
                // deviceName.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            mScanning = false;
                            mBluetoothAdapter.stopLeScan(mBLeScanCallback);

                            Message msg = new Message();
                            msg.obj = mDevice.getName();
                            msg.what = STATE_SCAN;
                            // Only the handler of the chosen tab gets STATE_SCAN. Every handler
                            // answers with connectGatt(true), which connects the sensor of the
                            // selected tab (tabIndex). That is the new device only when its tab is
                            // the one selected.
                            if (tabData == 1) {
                                mHandlerFirst.sendMessage(msg);
                            } else if (tabData == 2) {
                                mHandler2.sendMessage(msg);
                            } else if (tabData == 3) {
                                mHandler3.sendMessage(msg);
                            } else if (tabData == 4) {
                                mHandler4.sendMessage(msg);
                            }

                        } catch (Exception exp) {
                            // An exception is only printed. If stopLeScan had already returned,
                            // the scan stays stopped and no handler gets a message.
                            exp.printStackTrace();
                        }
                    }
                });
            }
        }
    };

    /**
     * 第一栏of handler
     */
    public Handler mHandlerFirst = new Handler() {
        // Runs on the main thread, the thread that created this handler with the activity, and
        // drives sensor one. STATE_SCAN starts a connect, STATE_CONNECTED enables notifications,
        // STATE_REV_DATA_ONE assembles frames, and STATE_DISCONNECTED1 releases the client and may
        // reconnect it. A NullPointerException or IndexOutOfBoundsException from any case ends
        // that message silently.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case STATE_DISCONNECTED1:
                        // The dialog is hidden and the connected flag cleared before the client is
                        // released.
                        progressDialog.hide();
                        Constant.sTabOneConnected = false;


                        // The client is disconnected and closed but left in its slot. Because the
                        // slot is still non-null, the next check can reconnect.
                        if (mBluetoothGatt[0] != null) {
                            mBluetoothGatt[0].disconnect();
                            mBluetoothGatt[0].close();
                        }

                        // Reconnects only while tab one is selected. Passing false to connectGatt
                        // also closes a progress dialog that is still showing.
                        if (mBluetoothGatt[0] != null && tabIndex == 0) {
                            connectGatt(false);
                        }

                        try {
                            // Sends the fragment its last known reading with false as the third
                            // argument. If both readings are 0, no frame has come yet and nothing
                            // is sent. A 1000 in either reading is sent as the fixed text
                            // "1000,100" and "1000". A missing listener throws
                            // NullPointerException, which is caught just below.
                            if (!(te1 == 0 && hu1 == 0)) {
                                if (te1 == 1000 || hu1 == 1000) {
                                    temperatureAndHumidityUpdateListener1.updateTempAndHumidity("1000,100", "1000", false);
                                } else {

                                    // temperature and humidity are shared by all sensors, so this
                                    // text is from the last frame decoded from any of them.
                                    temperatureAndHumidityUpdateListener1.updateTempAndHumidity(temperature, humidity, false);
                                }
                            }
                        } catch (NullPointerException npe) {
                        }
                        break;

                    case STATE_CONNECTED:
                        // The listener comes from the fragment of the selected tab's tag, which
                        // need not be tab one's fragment. setTempeAndHumidityUpdateListener files
                        // it by fragment class.
                        setTempeAndHumidityUpdateListener(getSupportFragmentManager().findFragmentByTag(tag));
                        bConnect = true;
                        progressDialog.hide();
                        // Each handler has its own receive index, so a connection restarts only
                        // the frame of its own sensor.
                        nRevInx = 0;
                        // Turning on notifications takes two steps. setCharacteristicNotification
                        // enables local delivery to mGattCallback1, and writing
                        // ENABLE_NOTIFICATION_VALUE to the descriptor asks the sensor to send
                        // them. If the read characteristic has no such descriptor, getDescriptor
                        // returns null, the NullPointerException is swallowed, and
                        // sTabOneConnected is not set.
                        mBluetoothGatt[0].setCharacteristicNotification(btReadGattChar[0], true);
                        BluetoothGattDescriptor descriptor = btReadGattChar[0].getDescriptor(UUID.fromString(CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID));
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        mBluetoothGatt[0].writeDescriptor(descriptor);
                        // Set as soon as the descriptor write is started. When that write
                        // completes, onDescriptorWrite sends the unit byte.
                        Constant.sTabOneConnected = true;

                        break;
                    case STATE_WRITE_DATA:
                        if (bConnect) {
                        }
                        break;
                    // Sent by the scan callback once a device has been bound to tab one.
                    case STATE_SCAN:
                        deviceName = (String) msg.obj;
                        connectGatt(true);
                        break;
                    case STATE_CONNECTING:
                        break;
                    case STATE_ServicesDiscovered:
                        break;
                    case STATE_EXECUTE_DEVICE:
                        break;
                    case STATE_STOP_EXECUTE_DEVICE:
                        // Runs a reliable write on the selected tab's client, which need not be
                        // sensor one's, and logs whether it started.
                        if (mBluetoothGatt != null) {
                            Log.i("execWrite", Boolean.valueOf(mBluetoothGatt[tabIndex].executeReliableWrite()).toString());
                        }
                        break;
                    case STATE_REV_DATA_ONE:
                        // Frame assembly for sensor one. A 20-byte packet starting with 0xE0 0xFC
                        // restarts the frame at index 0. Other 20-byte packets are appended until
                        // the index reaches 196. A shorter packet is appended whole, and a longer
                        // one is dropped. Whenever the index is 196 or more after a packet,
                        // showReceiveDataFromBLE1 decodes the buffer.
                        byte[] buf = (byte[]) msg.obj;
                        int nLen = buf.length;

                        // Example: a header packet leaves the index at 20, and eight more full
                        // packets bring it to 180. The tenth packet stops after 16 bytes at 196,
                        // so the frame is shown. A further non-header 20-byte packet then adds one
                        // byte (197) and shows the frame again; this repeats until a header resets
                        // the index.
                        if (nLen != 20) {
                            if (nLen < 20) {

                                // A short packet is appended without a stop at 196, so bytes
                                // beyond 196 also go into the buffer. A byte past index 299
                                // throws, and the catch at the end swallows the exception.
                                for (int nInx = 0; nInx < nLen; nInx++) {
                                    ReviceArrayDevice1[nRevInx++] = buf[nInx];
                                }

                                if (nRevInx >= 196) {
                                    Log.i("Received data complete!", "OK");
                                    showReceiveDataFromBLE1(ReviceArrayDevice1);
                                }
                            }
                        } else {
                            //新的开头，重新开始

                            if (((buf[0] & 0xff) == 0xe0) && ((buf[1] & 0xff) == 0xfc)) {
                                // The header's own two bytes are copied too, so the frame fields
                                // sit at fixed offsets from index 0. Bytes 2 to 5 are the current
                                // reading, and bytes 2 to 193 the history decoded in
                                // showReceiveDataFromBLE1.
                                nRevInx = 0;

                                for (int nInx = 0; nInx < 20; nInx++) {
                                    ReviceArrayDevice1[nRevInx++] = buf[nInx];
                                }
                            } else {


                                // The loop stops at 196, so the bytes of this packet past that
                                // point are dropped.
                                for (int nInx = 0; nInx < 20; nInx++) {
                                    ReviceArrayDevice1[nRevInx++] = buf[nInx];

                                    if (nRevInx >= 196) {

                                        break;
                                    }
                                }
                            }

                            if (nRevInx >= 196) {
                                Log.i("Received data complete!", "OK");
                                showReceiveDataFromBLE1(ReviceArrayDevice1);
                            }
                        }
                        break;

                    // Any code this switch does not list only hides the progress dialog.
                    default:
                        progressDialog.hide();
                        break;
                }
            } catch (NullPointerException ne) {
            } catch (IndexOutOfBoundsException inde) {
            }
        }

        ;
    };

    /**
     * 第ニ栏of handler
     */
    public Handler mHandler2 = new Handler() {
        // Same flow as mHandlerFirst, for sensor two: slot 1, nRevInx2, ReviceArrayDevice2,
        // STATE_DISCONNECTED2 and STATE_REV_DATA_TWO. Null and index exceptions are swallowed here
        // as well.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    // Releases slot 1 but keeps it non-null, so the next check can reconnect it.
                    case STATE_DISCONNECTED2:
                        progressDialog.hide();
                        Constant.sTabTwoConnected = false;


                        if (mBluetoothGatt[1] != null) {
                            mBluetoothGatt[1].disconnect();
                            mBluetoothGatt[1].close();
                        }

                        // Reconnects only while tab two (tabIndex 1) is selected.
                        if (mBluetoothGatt[1] != null && tabIndex == 1) {
                            connectGatt(false);
                        }
                        try {
                            // Sends the shared last reading to tab two's listener unless te2 and
                            // hu2 are both 0. A 1000 in either becomes the fixed "1000" text.
                            if (!(te2 == 0 && hu2 == 0)) {
                                if (te2 == 1000 || hu2 == 1000) {
                                    temperatureAndHumidityUpdateListener2.updateTempAndHumidity("1000,100", "1000", false);
                                } else {
                                    temperatureAndHumidityUpdateListener2.updateTempAndHumidity(temperature, humidity, false);
                                }
                            }
                        } catch (NullPointerException npe) {
                        }
                        break;
                    case STATE_CONNECTED:
                        // As for sensor one, the listener comes from the selected tab's fragment
                        // and is filed by its class.
                        setTempeAndHumidityUpdateListener(getSupportFragmentManager().findFragmentByTag(tag));
                        bConnect = true;
                        progressDialog.hide();
                        nRevInx2 = 0;
                        // Enables notifications on slot 1: first locally, then through the
                        // descriptor write, whose completion reaches
                        // mGattCallback2.onDescriptorWrite.
                        mBluetoothGatt[1].setCharacteristicNotification(btReadGattChar[1], true);
                        BluetoothGattDescriptor descriptor = btReadGattChar[1].getDescriptor(UUID.fromString(CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID));
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        mBluetoothGatt[1].writeDescriptor(descriptor);
                        Constant.sTabTwoConnected = true;
                        break;
                    case STATE_WRITE_DATA:
                        if (bConnect) {

                        }
                        break;
                    case STATE_SCAN:
                        // deviceName is shared by all four handlers, so it holds the name from the
                        // latest STATE_SCAN of any of them.
                        deviceName = (String) msg.obj;
                        connectGatt(true);
                        break;
                    case STATE_CONNECTING:
                        break;
                    case STATE_ServicesDiscovered:

                        break;
                    case STATE_EXECUTE_DEVICE:
                        break;
                    case STATE_STOP_EXECUTE_DEVICE:
                        if (mBluetoothGatt != null) {
                            // Uses the client of the selected tab, as mHandlerFirst does.
                            Log.i("execWrite", Boolean.valueOf(mBluetoothGatt[tabIndex].executeReliableWrite()).toString());
                        }
                        break;
                    case STATE_REV_DATA_TWO:
                        // Same frame rules as for sensor one, with its own buffer and index. A
                        // 0xE0 0xFC header restarts the frame, 196 bytes complete it, and packets
                        // longer than 20 bytes are dropped.
                        byte[] buf2 = (byte[]) msg.obj;
                        int nLen2 = buf2.length;

                        if (nLen2 != 20) {
                            if (nLen2 < 20) {

                                for (int nInx2 = 0; nInx2 < nLen2; nInx2++) {
                                    ReviceArrayDevice2[nRevInx2++] = buf2[nInx2];
                                }
                                if (nRevInx2 >= 196) {
                                    Log.i("Received data complete!", "OK");

                                    showReceiveDataFromBLE2(ReviceArrayDevice2);
                                }
                            }
                        } else {
                            //新的开头，重新开始
                            if (((buf2[0] & 0xff) == 0xe0) && ((buf2[1] & 0xff) == 0xfc)) {
                                // A header restarts sensor two's frame only; the other buffers
                                // keep their indexes.
                                nRevInx2 = 0;

                                for (int nInx2 = 0; nInx2 < 20; nInx2++) {
                                    ReviceArrayDevice2[nRevInx2++] = buf2[nInx2];

                                }
                            } else {


                                // A continuation stops copying at 196, and the frame is then
                                // decoded by showReceiveDataFromBLE2.
                                for (int nInx2 = 0; nInx2 < 20; nInx2++) {
                                    ReviceArrayDevice2[nRevInx2++] = buf2[nInx2];

                                    if (nRevInx2 >= 196) {
                                        break;
                                    }
                                }
                            }
                            if (nRevInx2 >= 196) {
                                Log.i("Received data complete!", "OK");

                                showReceiveDataFromBLE2(ReviceArrayDevice2);
                            }
                        }
                        break;

                    default:
                        progressDialog.hide();
                        break;
                }
            } catch (NullPointerException ne) {
            } catch (IndexOutOfBoundsException inde) {
            }
        }
    };

    /**
     * 第三栏of handler
     */
    public Handler mHandler3 = new Handler() {
        // Same flow as mHandlerFirst, for sensor three: slot 2, nRevInx3, ReviceArrayDevice3,
        // STATE_DISCONNECTED3 and STATE_REV_DATA_THREE.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    // Clears tab three's connected flag before slot 2 is released.
                    case STATE_DISCONNECTED3:
                        progressDialog.hide();
                        Constant.sTabThreeConnected = false;

                        if (mBluetoothGatt[2] != null) {
                            mBluetoothGatt[2].disconnect();
                            mBluetoothGatt[2].close();
                        }

                        // Reconnects only while tab three (tabIndex 2) is selected.
                        if (mBluetoothGatt[2] != null && tabIndex == 2) {
                            connectGatt(false);
                        }
                        try {
                            // Sends the shared last reading to tab three's listener unless te3 and
                            // hu3 are both 0.
                            if (!(te3 == 0 && hu3 == 0)) {
                                if (te3 == 1000 || hu3 == 1000) {
                                    temperatureAndHumidityUpdateListener3.updateTempAndHumidity("1000,100", "1000", false);
                                } else {
                                    temperatureAndHumidityUpdateListener3.updateTempAndHumidity(temperature, humidity, false);
                                }
                            }
                        } catch (NullPointerException npe) {
                        }
                        break;
                    case STATE_CONNECTED:
                        // The listener is taken from the selected tab's fragment, as for the other
                        // sensors.
                        setTempeAndHumidityUpdateListener(getSupportFragmentManager().findFragmentByTag(tag));
                        bConnect = true;
                        progressDialog.hide();
                        nRevInx3 = 0;
                        // Enables notifications on slot 2; the completed descriptor write leads to
                        // the unit byte in mGattCallback3.
                        mBluetoothGatt[2].setCharacteristicNotification(btReadGattChar[2], true);
                        BluetoothGattDescriptor descriptor = btReadGattChar[2].getDescriptor(UUID.fromString(CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID));
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        mBluetoothGatt[2].writeDescriptor(descriptor);
                        Constant.sTabThreeConnected = true;
                        break;
                    case STATE_WRITE_DATA:
                        if (bConnect) {

                        }
                        break;
                    case STATE_SCAN:
                        deviceName = (String) msg.obj;
                        connectGatt(true);
                        break;
                    case STATE_CONNECTING:
                        break;
                    case STATE_ServicesDiscovered:

                        break;
                    case STATE_EXECUTE_DEVICE:
                        break;
                    case STATE_STOP_EXECUTE_DEVICE:
                        if (mBluetoothGatt != null) {
                            // Uses the client of the selected tab, as in the other handlers.
                            Log.i("execWrite", Boolean.valueOf(mBluetoothGatt[tabIndex].executeReliableWrite()).toString());
                        }
                        break;
                    case STATE_REV_DATA_THREE:

                        // Frame assembly for sensor three, with the same header, 20-byte packet
                        // and 196-byte rules as for sensor one.
                        byte[] buf3 = (byte[]) msg.obj;
                        int nLen3 = buf3.length;

                        // Packets longer than 20 bytes fall through both branches and are dropped.
                        if (nLen3 != 20) {
                            if (nLen3 < 20) {

                                for (int nInx3 = 0; nInx3 < nLen3; nInx3++) {
                                    ReviceArrayDevice3[nRevInx3++] = buf3[nInx3];
                                }
                                if (nRevInx3 >= 196) {
                                    Log.i("Received data complete!", "OK");
                                    showReceiveDataFromBLE3(ReviceArrayDevice3);
                                }
                            }
                        } else {
                            //新的开头，重新开始
                            if (((buf3[0] & 0xff) == 0xe0) && ((buf3[1] & 0xff) == 0xfc)) {
                                // The header resets only nRevInx3.
                                nRevInx3 = 0;

                                for (int nInx3 = 0; nInx3 < 20; nInx3++) {
                                    ReviceArrayDevice3[nRevInx3++] = buf3[nInx3];
                                }
                            } else {


                                for (int nInx3 = 0; nInx3 < 20; nInx3++) {
                                    ReviceArrayDevice3[nRevInx3++] = buf3[nInx3];

                                    if (nRevInx3 >= 196) {
                                        break;
                                    }
                                }
                            }
                            if (nRevInx3 >= 196) {
                                Log.i("Received data complete!", "OK");

                                showReceiveDataFromBLE3(ReviceArrayDevice3);
                            }
                        }
                        break;

                    default:
                        progressDialog.hide();
                        break;
                }
            } catch (NullPointerException ne) {
            } catch (IndexOutOfBoundsException inde) {
            }
        }
    };

    /**
     * 第四栏of handler
     */
    public Handler mHandler4 = new Handler() {
        // Same flow as mHandlerFirst, for sensor four: slot 3, nRevInx4, ReviceArrayDevice4,
        // STATE_DISCONNECTED4 and STATE_REV_DATA_FOUR.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    // Clears tab four's connected flag before slot 3 is released.
                    case STATE_DISCONNECTED4:
                        progressDialog.hide();
                        Constant.sTabFourConnected = false;
                        if (mBluetoothGatt[3] != null) {
                            mBluetoothGatt[3].disconnect();
                            mBluetoothGatt[3].close();
                        }
                        // Reconnects only while tab four (tabIndex 3) is selected.
                        if (mBluetoothGatt[3] != null && tabIndex == 3) {
                            connectGatt(false);
                        }
                        try {
                            // Sends the shared last reading to tab four's listener unless te4 and
                            // hu4 are both 0.
                            if (!(te4 == 0 && hu4 == 0)) {
                                if (te4 == 1000 || hu4 == 1000) {
                                    temperatureAndHumidityUpdateListener4.updateTempAndHumidity("1000,100", "1000", false);
                                } else {

                                    temperatureAndHumidityUpdateListener4.updateTempAndHumidity(temperature, humidity, false);
                                }
                            }
                        } catch (NullPointerException npe) {
                        }
                        break;
                    case STATE_CONNECTED:
                        // The listener is taken from the selected tab's fragment, as for the other
                        // sensors.
                        setTempeAndHumidityUpdateListener(getSupportFragmentManager().findFragmentByTag(tag));
                        bConnect = true;
                        progressDialog.hide();
                        nRevInx4 = 0;
                        // Enables notifications on slot 3; the completed descriptor write leads to
                        // the unit byte in mGattCallback4.
                        mBluetoothGatt[3].setCharacteristicNotification(btReadGattChar[3], true);
                        BluetoothGattDescriptor descriptor = btReadGattChar[3].getDescriptor(UUID.fromString(CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID));
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        mBluetoothGatt[3].writeDescriptor(descriptor);

                        Constant.sTabFourConnected = true;
                        break;
                    case STATE_WRITE_DATA:
                        if (bConnect) {

                        }
                        break;
                    case STATE_SCAN:
                        deviceName = (String) msg.obj;
                        connectGatt(true);
                        break;
                    case STATE_CONNECTING:
                        break;
                    case STATE_ServicesDiscovered:
                        break;
                    case STATE_EXECUTE_DEVICE:
                        break;
                    case STATE_STOP_EXECUTE_DEVICE:
                        // Uses the client of the selected tab, as in the other handlers.
                        if (mBluetoothGatt != null) {
                            Log.i("execWrite", Boolean.valueOf(mBluetoothGatt[tabIndex].executeReliableWrite()).toString());
                        }
                        break;
                    case STATE_REV_DATA_FOUR:
                        // Frame assembly for sensor four, with the same rules as for sensor one.
                        byte[] buf4 = (byte[]) msg.obj;
                        int nLen4 = buf4.length;

                        // A packet shorter than 20 bytes is appended whole; one longer than 20 is
                        // dropped.
                        if (nLen4 != 20) {
                            if (nLen4 < 20) {

                                for (int nInx4 = 0; nInx4 < nLen4; nInx4++) {
                                    ReviceArrayDevice4[nRevInx4++] = buf4[nInx4];
                                }
                                if (nRevInx4 >= 196) {
                                    Log.i("Received data complete!", "OK");

                                    showReceiveDataFromBLE4(ReviceArrayDevice4);
                                }
                            }
                        } else {
                            //新的开头，重新开始
                            if (((buf4[0] & 0xff) == 0xe0) && ((buf4[1] & 0xff) == 0xfc)) {
                                // The header resets only nRevInx4.
                                nRevInx4 = 0;

                                for (int nInx4 = 0; nInx4 < 20; nInx4++) {
                                    ReviceArrayDevice4[nRevInx4++] = buf4[nInx4];
                                }
                            } else {


                                for (int nInx4 = 0; nInx4 < 20; nInx4++) {
                                    ReviceArrayDevice4[nRevInx4++] = buf4[nInx4];

                                    if (nRevInx4 >= 196) {
                                        break;
                                    }
                                }
                            }
                            if (nRevInx4 >= 196) {
                                Log.i("Received data complete!", "OK");

                                showReceiveDataFromBLE4(ReviceArrayDevice4);
                            }
                        }
                        break;

                    default:
                        progressDialog.hide();
                        break;
                }
            } catch (NullPointerException ne) {
            } catch (IndexOutOfBoundsException inde) {
            }
        }
    };


    /**
     * Callbacks for slot 0, which run on a Bluetooth binder thread. Connection, discovery and data
     * events are posted to mHandlerFirst, so frame assembly and UI work happen on the main thread.
     * The descriptor-write completion is the exception: it writes the unit byte directly.
     */
    @SuppressLint("NewApi")
    public BluetoothGattCallback mGattCallback1 = new BluetoothGattCallback() {
        @SuppressLint("NewApi")
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            // A connect goes straight on to service discovery on slot 0. STATE_CONNECTED is sent
            // only after both characteristics are found.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mBluetoothGatt[0].discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The disconnect is handled on the main thread by the STATE_DISCONNECTED1 case.
                Message msg = new Message();
                msg.what = STATE_DISCONNECTED1;
                mHandlerFirst.sendMessage(msg);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.i("discovered", "my onServicesDiscovered received: " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Message msg = new Message();
                msg.what = STATE_ServicesDiscovered;
                mHandlerFirst.sendMessage(msg);
                // The search finds the service by kServiceUUID, then inside it the first
                // characteristic equal to kReadUUID and the first equal to kWriteUUID. compareTo
                // returning 0 means the UUIDs are equal.
                List<BluetoothGattService> listService = gatt.getServices();
                UUID servicesUUID = UUID.fromString(kServiceUUID);
                UUID readUUID = UUID.fromString(kReadUUID);
                UUID writeUUID = UUID.fromString(kWriteUUID);
                UUID deviceUUID;
                BluetoothGattService gattService = null;
                BluetoothGattCharacteristic tempbtGattChar;
                BluetoothGattService tempgattService;
                List<BluetoothGattCharacteristic> gattChacterList;
                // Each sensor has its own slot of btReadGattChar, cleared here before the search.
                btReadGattChar[0] = null;
                int i1;

                // 首先打开指定的 GATT 服务
                for (i1 = 0; i1 < listService.size(); i1++) {
                    tempgattService = listService.get(i1);
                    deviceUUID = tempgattService.getUuid();
                    if (deviceUUID.compareTo(servicesUUID) == 0) {
                        gattService = tempgattService;
                        break;
                    }
                }
                // Without the sensor service, no STATE_CONNECTED is sent, so notifications are not
                // enabled on this connection.
                if (gattService == null) {
                    return;
                }

                // 然后寻找已打开的蓝牙服务中的指定特征
                gattChacterList = gattService.getCharacteristics();
                for (i1 = 0; i1 < gattChacterList.size(); i1++) {
                    tempbtGattChar = gattChacterList.get(i1);
                    UUID uu = tempbtGattChar.getUuid();
                    if (uu.compareTo(readUUID) == 0) {
                        btReadGattChar[0] = tempbtGattChar;
                        break;
                    }
                }

                //寻找可以写入的的特征
                for (i1 = 0; i1 < gattChacterList.size(); i1++) {
                    tempbtGattChar = gattChacterList.get(i1);
                    UUID uu = tempbtGattChar.getUuid();
                    if (uu.compareTo(writeUUID) == 0) {

                        // The slot is this callback's own, 0, whichever tab is selected.
                        btWriteGattChar[0] = tempbtGattChar;
                        break;
                    }
                }

                // Only when both characteristics are found does mHandlerFirst enable
                // notifications.
                if (btWriteGattChar[0] != null && btReadGattChar[0] != null) {
                    btReadGattChar[0].getProperties();
                    Message msg1 = new Message();
                    msg1.what = STATE_CONNECTED;
                    mHandlerFirst.sendMessage(msg1);
                }
            } else {
                Log.i("discovered", "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public synchronized void onCharacteristicRead(BluetoothGatt gatt,
                                                      BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                byte[] buf = characteristic.getValue();
                characteristic.notify();

                // An empty value is not posted, so it cannot move the receive index.
                if (!(buf.length == 0)) {
                    Message msg = new Message();
                    msg.obj = buf;
                    msg.what = STATE_REV_DATA_ONE;
                    mHandlerFirst.sendMessage(msg);
                    bReading = false;
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            Log.i("onDescriptorWrite",
                    "onDescriptorWrite: " + status);
            // Runs once the notification descriptor write has finished. The first byte is 1 when
            // selectedUnit is "true" and 0 otherwise, and the second is always 0. The same pair is
            // sent again before each frame is decoded.
            byte[] data = {0x00, 0x00};
            if (Util.loadPrefrence("selectedUnit", "", HomeTabActivity.this).equalsIgnoreCase("true")) {
                data[0] = 0x01;
            } else {
                data[0] = 0x00;
            }
            F_WriteData(data, 0);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            Log.i("onCharacteristicWrite",
                    "onCharacteristicWrite: " + status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            Log.i("onCharacteristicChanged",
                    "onCharacteristicChanged");

            // Each notification packet goes to mHandlerFirst as STATE_REV_DATA_ONE, to be
            // assembled on the main thread.
            byte[] buf = characteristic.getValue();
            Message msg = new Message();
            msg.obj = buf;
            msg.what = STATE_REV_DATA_ONE;
            mHandlerFirst.sendMessage(msg);
        }

    };
    /**
     * Callbacks for slot 1. They work as in mGattCallback1 but post to mHandler2 with
     * STATE_DISCONNECTED2 and STATE_REV_DATA_TWO.
     */
    @SuppressLint("NewApi")
    public BluetoothGattCallback mGattCallback2 = new BluetoothGattCallback() {
        @SuppressLint("NewApi")
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Discovery runs on slot 1, the client that connectGatt stored for tab two.
                mBluetoothGatt[1].discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Message msg = new Message();
                msg.what = STATE_DISCONNECTED2;
                // Tab two's disconnect code, handled only by mHandler2.
                mHandler2.sendMessage(msg);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.i("discovered", "my onServicesDiscovered received: " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Message msg = new Message();
                msg.what = STATE_ServicesDiscovered;
                mHandler2.sendMessage(msg);
                List<BluetoothGattService> listService = gatt.getServices();
                UUID servicesUUID = UUID.fromString(kServiceUUID);
                UUID readUUID = UUID.fromString(kReadUUID);
                UUID writeUUID = UUID.fromString(kWriteUUID);
                UUID deviceUUID;
                BluetoothGattService gattService = null;
                BluetoothGattCharacteristic tempbtGattChar;
                BluetoothGattService tempgattService;
                List<BluetoothGattCharacteristic> gattChacterList;
                btReadGattChar[1] = null;
                int i1;

                // 首先打开指定的 GATT 服务
                for (i1 = 0; i1 < listService.size(); i1++) {
                    tempgattService = listService.get(i1);
                    deviceUUID = tempgattService.getUuid();
                    if (deviceUUID.compareTo(servicesUUID) == 0) {
                        gattService = tempgattService;
                        break;
                    }
                }
                // No sensor service on this device means no STATE_CONNECTED, so mHandler2 does not
                // enable notifications.
                if (gattService == null) {
                    return;
                }

                // 然后寻找已打开的蓝牙服务中的指定特征
                gattChacterList = gattService.getCharacteristics();
                // The first characteristic whose UUID equals kReadUUID becomes slot 1's read
                // characteristic.
                for (i1 = 0; i1 < gattChacterList.size(); i1++) {
                    tempbtGattChar = gattChacterList.get(i1);
                    UUID uu = tempbtGattChar.getUuid();
                    if (uu.compareTo(readUUID) == 0) {
                        btReadGattChar[1] = tempbtGattChar;
                        break;
                    }
                }

                //寻找可以写入的的特征
                for (i1 = 0; i1 < gattChacterList.size(); i1++) {
                    tempbtGattChar = gattChacterList.get(i1);
                    UUID uu = tempbtGattChar.getUuid();
                    if (uu.compareTo(writeUUID) == 0) {

                        // As in mGattCallback1, the slot is this callback's own, 1.
                        btWriteGattChar[1] = tempbtGattChar;
                        break;
                    }
                }

                // With both characteristics found, mHandler2 enables notifications on slot 1.
                if (btWriteGattChar[1] != null && btReadGattChar[1] != null) {
                    btReadGattChar[1].getProperties();
                    Message msg1 = new Message();
                    msg1.what = STATE_CONNECTED;
                    mHandler2.sendMessage(msg1);
                }
            } else {
                Log.i("discovered", "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public synchronized void onCharacteristicRead(BluetoothGatt gatt,
                                                      BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                byte[] buf = characteristic.getValue();
                characteristic.notify();

                // Empty reads are not posted to mHandler2.
                if (!(buf.length == 0)) {
                    Message msg = new Message();
                    msg.obj = buf;
                    msg.what = STATE_REV_DATA_TWO;
                    mHandler2.sendMessage(msg);
                    bReading = false;
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            Log.i("onDescriptorWrite",
                    "onDescriptorWrite: " + status);
            // After the descriptor write, the unit byte pair goes to slot 1 through F_WriteData.
            byte[] data = {0x00, 0x00};
            if (Util.loadPrefrence("selectedUnit", "", HomeTabActivity.this).equalsIgnoreCase("true")) {
                data[0] = 0x01;
            } else {
                data[0] = 0x00;
            }
            F_WriteData(data, 1);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            Log.i("onCharacteristicWrite",
                    "onCharacteristicWrite: " + status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            Log.i("onCharacteristicChanged",
                    "onCharacteristicChanged");

            // Each packet is posted to mHandler2 for assembly on the main thread.
            byte[] buf = characteristic.getValue();
            Message msg = new Message();
            msg.obj = buf;
            msg.what = STATE_REV_DATA_TWO;
            mHandler2.sendMessage(msg);
        }
    };
    /**
     * Callbacks for slot 2. They work as in mGattCallback1 but post to mHandler3 with
     * STATE_DISCONNECTED3 and STATE_REV_DATA_THREE.
     */
    @SuppressLint("NewApi")
    public BluetoothGattCallback mGattCallback3 = new BluetoothGattCallback() {
        @SuppressLint("NewApi")
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Discovery runs on slot 2, the client stored for tab three.
                mBluetoothGatt[2].discoverServices();

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Message msg = new Message();
                msg.what = STATE_DISCONNECTED3;
                mHandler3.sendMessage(msg);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.i("discovered", "my onServicesDiscovered received: " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Message msg = new Message();
                msg.what = STATE_ServicesDiscovered;
                mHandler3.sendMessage(msg);
                List<BluetoothGattService> listService = gatt.getServices();
                UUID servicesUUID = UUID.fromString(kServiceUUID);
                UUID readUUID = UUID.fromString(kReadUUID);
                UUID writeUUID = UUID.fromString(kWriteUUID);
                UUID deviceUUID;
                BluetoothGattService gattService = null;
                BluetoothGattCharacteristic tempbtGattChar;
                BluetoothGattService tempgattService;
                List<BluetoothGattCharacteristic> gattChacterList;
                btReadGattChar[2] = null;
                int i1;

                // 首先打开指定的 GATT 服务
                for (i1 = 0; i1 < listService.size(); i1++) {
                    tempgattService = listService.get(i1);
                    deviceUUID = tempgattService.getUuid();
                    if (deviceUUID.compareTo(servicesUUID) == 0) {
                        gattService = tempgattService;
                        break;
                    }
                }
                // Without the sensor service, mHandler3 gets no STATE_CONNECTED.
                if (gattService == null) {
                    return;
                }

                // 然后寻找已打开的蓝牙服务中的指定特征
                gattChacterList = gattService.getCharacteristics();
                for (i1 = 0; i1 < gattChacterList.size(); i1++) {
                    tempbtGattChar = gattChacterList.get(i1);
                    UUID uu = tempbtGattChar.getUuid();
                    if (uu.compareTo(readUUID) == 0) {
                        btReadGattChar[2] = tempbtGattChar;
                        break;
                    }
                }

                //寻找可以写入的的特征
                for (i1 = 0; i1 < gattChacterList.size(); i1++) {
                    tempbtGattChar = gattChacterList.get(i1);
                    UUID uu = tempbtGattChar.getUuid();
                    if (uu.compareTo(writeUUID) == 0) {

                        // As in mGattCallback1, the slot is this callback's own, 2.
                        btWriteGattChar[2] = tempbtGattChar;
                        break;
                    }
                }

                // With both characteristics found, mHandler3 enables notifications on slot 2.
                if (btWriteGattChar[2] != null && btReadGattChar[2] != null) {
                    btReadGattChar[2].getProperties();
                    Message msg1 = new Message();
                    msg1.what = STATE_CONNECTED;
                    mHandler3.sendMessage(msg1);
                }
            } else {
                Log.i("discovered", "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public synchronized void onCharacteristicRead(BluetoothGatt gatt,
                                                      BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                byte[] buf = characteristic.getValue();
                characteristic.notify();

                // Empty reads are not posted to mHandler3.
                if (!(buf.length == 0)) {
                    Message msg = new Message();
                    msg.obj = buf;
                    msg.what = STATE_REV_DATA_THREE;
                    mHandler3.sendMessage(msg);
                    bReading = false;
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            Log.i("onDescriptorWrite",
                    "onDescriptorWrite: " + status);
            // After the descriptor write, the unit byte pair goes to slot 2.
            byte[] data = {0x00, 0x00};
            if (Util.loadPrefrence("selectedUnit", "", HomeTabActivity.this).equalsIgnoreCase("true")) {
                data[0] = 0x01;
            } else {
                data[0] = 0x00;
            }
            F_WriteData(data, 2);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            Log.i("onCharacteristicWrite",
                    "onCharacteristicWrite: " + status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            Log.i("onCharacteristicChanged",
                    "onCharacteristicChanged");

            // Each packet is posted to mHandler3 for assembly on the main thread.
            byte[] buf = characteristic.getValue();
            Message msg = new Message();
            msg.obj = buf;
            msg.what = STATE_REV_DATA_THREE;
            mHandler3.sendMessage(msg);
        }
    };
    /**
     * Callbacks for slot 3. They work as in mGattCallback1 but post to mHandler4 with
     * STATE_DISCONNECTED4 and STATE_REV_DATA_FOUR.
     */
    @SuppressLint("NewApi")
    public BluetoothGattCallback mGattCallback4 = new BluetoothGattCallback() {
        @SuppressLint("NewApi")
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Discovery runs on slot 3, the client stored for tab four.
                mBluetoothGatt[3].discoverServices();

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Message msg = new Message();
                msg.what = STATE_DISCONNECTED4;
                mHandler4.sendMessage(msg);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.i("discovered", "my onServicesDiscovered received: " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Message msg = new Message();
                msg.what = STATE_ServicesDiscovered;
                mHandler4.sendMessage(msg);
                List<BluetoothGattService> listService = gatt.getServices();
                UUID servicesUUID = UUID.fromString(kServiceUUID);
                UUID readUUID = UUID.fromString(kReadUUID);
                UUID writeUUID = UUID.fromString(kWriteUUID);
                UUID deviceUUID;
                BluetoothGattService gattService = null;
                BluetoothGattCharacteristic tempbtGattChar;
                BluetoothGattService tempgattService;
                List<BluetoothGattCharacteristic> gattChacterList;
                btReadGattChar[3] = null;
                int i1;

                // 首先打开指定的 GATT 服务
                for (i1 = 0; i1 < listService.size(); i1++) {
                    tempgattService = listService.get(i1);
                    deviceUUID = tempgattService.getUuid();
                    if (deviceUUID.compareTo(servicesUUID) == 0) {
                        gattService = tempgattService;
                        break;
                    }
                }
                // Without the sensor service, mHandler4 gets no STATE_CONNECTED.
                if (gattService == null) {
                    return;
                }

                // 然后寻找已打开的蓝牙服务中的指定特征
                gattChacterList = gattService.getCharacteristics();
                for (i1 = 0; i1 < gattChacterList.size(); i1++) {
                    tempbtGattChar = gattChacterList.get(i1);
                    UUID uu = tempbtGattChar.getUuid();
                    if (uu.compareTo(readUUID) == 0) {
                        btReadGattChar[3] = tempbtGattChar;
                        break;
                    }
                }

                //寻找可以写入的的特征
                for (i1 = 0; i1 < gattChacterList.size(); i1++) {
                    tempbtGattChar = gattChacterList.get(i1);
                    UUID uu = tempbtGattChar.getUuid();
                    if (uu.compareTo(writeUUID) == 0) {

                        // As in mGattCallback1, the slot is this callback's own, 3.
                        btWriteGattChar[3] = tempbtGattChar;
                        break;
                    }
                }

                // With both characteristics found, mHandler4 enables notifications on slot 3.
                if (btWriteGattChar[3] != null && btReadGattChar[3] != null) {
                    btReadGattChar[3].getProperties();
                    Message msg1 = new Message();
                    msg1.what = STATE_CONNECTED;
                    mHandler4.sendMessage(msg1);
                }
            } else {
                Log.i("discovered", "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public synchronized void onCharacteristicRead(BluetoothGatt gatt,
                                                      BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                byte[] buf = characteristic.getValue();
                characteristic.notify();

                // Empty reads are not posted to mHandler4.
                if (!(buf.length == 0)) {
                    Message msg = new Message();
                    msg.obj = buf;
                    msg.what = STATE_REV_DATA_FOUR;
                    mHandler4.sendMessage(msg);
                    bReading = false;
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            Log.i("onDescriptorWrite",
                    "onDescriptorWrite: " + status);
            // After the descriptor write, the unit byte pair goes to slot 3.
            byte[] data = {0x00, 0x00};
            if (Util.loadPrefrence("selectedUnit", "", HomeTabActivity.this).equalsIgnoreCase("true")) {
                data[0] = 0x01;
            } else {
                data[0] = 0x00;
            }
            F_WriteData(data, 3);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            Log.i("onCharacteristicWrite",
                    "onCharacteristicWrite: " + status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            Log.i("onCharacteristicChanged",
                    "onCharacteristicChanged");

            // Each packet is posted to mHandler4 for assembly on the main thread.
            byte[] buf = characteristic.getValue();
            Message msg = new Message();
            msg.obj = buf;
            msg.what = STATE_REV_DATA_FOUR;
            mHandler4.sendMessage(msg);
        }
    };

    /**
     * Sets the layout and installs the crash handler. Views, tabs and Bluetooth are set up from
     * onResume once the permissions are granted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Installed before anything else can fail, so exceptions thrown later in setup reach
        // UnCaughtException.
        handleUncaughtException();
        TAG = getLocalClassName();
        try {
            // Log the SHA key hash of the signing certificates
            PackageInfo info = getPackageManager().getPackageInfo("com.selnelix.ventus", PackageManager.GET_SIGNATURES);
            // One hash is logged for each signing certificate. A missing package or a missing SHA
            // digest is ignored, and the activity goes on.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }
    }

    /**
     * check for permission promt
     */
    private void checkForPermission() {
        // Location and storage permissions are asked for together. Denying them, whether once or
        // for good, finishes the activity, so nothing below runs without them.
        String[] permissionAsk = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        askCompactPermissions(permissionAsk, new PermissionResult() {
            @Override
            public void permissionGranted() {
                try {
                    // One-time setup. The guard is needed because onResume calls this method on
                    // every resume.
                    if (!mPermissionGranted) {
                        initView();
                        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        // Only on API 23 exactly is the GPS provider checked. If it is off,
                        // settingsRequest asks to turn location on and adds the tabs from its
                        // result. Every other case adds the tabs at once.
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                settingsRequest();

                            } else {
                                scaneDevices();
                            }
                        } else {
                            scaneDevices();
                        }
                        mPermissionGranted = true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
                // Runs on every grant, not only the first, so a resume can start a new scan while
                // no sensor has connected. The Bluetooth enable prompt is still asked for at most
                // once.
                initPhoneBluetooth();
            }

            @Override
            public void permissionDenied() {
                // Denial closes the activity, since the scan and storage steps need these
                // permissions.
                finish();
            }

            @Override
            public void permissionForeverDenied() {
                finish();
            }
        });


    }

    /**
     * set temperature change listener
     * @param fragment
     */
    private void setTempeAndHumidityUpdateListener(Fragment fragment) {
        // A null fragment, which findFragmentByTag returns for a tag not yet added, changes
        // nothing. Otherwise the fragment's class picks which of the four static listeners it
        // becomes, whichever handler made the call.
        if (fragment != null) {
            if (fragment instanceof TabOneFragment) {
                temperatureAndHumidityUpdateListener1 = (TabOneFragment) fragment;
            } else if (fragment instanceof TabTwoFragment) {
                temperatureAndHumidityUpdateListener2 = (TabTwoFragment) fragment;
            } else if (fragment instanceof TabThreeFragment) {
                temperatureAndHumidityUpdateListener3 = (TabThreeFragment) fragment;
            } else if (fragment instanceof TabFourFragment) {
                temperatureAndHumidityUpdateListener4 = (TabFourFragment) fragment;
            }
        }
    }

    /**
     * Handle uncaughtException of whole activity
     */
    private void handleUncaughtException() {
        // Thread.setDefaultUncaughtExceptionHandler is process-wide, so UnCaughtException also
        // receives uncaught exceptions from other threads, including the writeDataOnBle worker.
        Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));
    }

    /**
     * Initialize view
     */
    private void initView() {
        // Must run before any alarm or scan, because it creates _dialog and progressDialog, which
        // later methods use without creating them.
        _dialog = new Dialog(HomeTabActivity.this);
        makeDialog();
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Pull-to-refresh is switched off, so onRefresh runs only if the layout is enabled
        // elsewhere.
        swipeLayout.setEnabled(false);
        // Starts on tab one's tag, to match the first tab shown.
        tag = getResources().getString(R.string.tab_one);
        progressDialog = new ProgressDialog(this, R.style.dialog);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Scanning...");
        // Cancelable, so the user can close the spinner with back. The scan itself goes on until a
        // result arrives or the 10 s timeout ends it.
        progressDialog.setCancelable(true);

    }

    /**
     * Add tab on home activity
     */
    private void addTAb() {
        // The tab tags are the tab_one to tab_four strings. onTabChanged parses them as numbers
        // and the decode methods look fragments up by "1" to "4", so these strings must be those
        // numerals.
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        // Tabs are added in order one to four, which makes tab position, tag, tabIndex and slot
        // agree.
        mTabHost.addTab(newTab1(getString(R.string.tab_one), R.string.tab_one), TabOneFragment.class, null);
        mTabHost.addTab(newTab2(getString(R.string.tab_two), R.string.tab_two), TabTwoFragment.class, null);
        mTabHost.addTab(newTab3(getString(R.string.tab_three), R.string.tab_three), TabThreeFragment.class, null);
        mTabHost.addTab(newTab4(getString(R.string.tab_four), R.string.tab_four), TabFourFragment.class, null);
        mTabHost.setOnTabChangedListener(this);
        // Reads the saved sensor names. It also sets prefs, which openDialog needs.
        getSensorName();

    }

    /**
     * set tab one
     *
     * @param tag
     * @param labelId
     * @return
     */
    private TabHost.TabSpec newTab1(String tag, int labelId) {

        // Inflated without attaching it (false), so that the tab widget adds it itself. The label
        // view is kept in tabOneTxt for renaming.
        View indicator = LayoutInflater.from(this).inflate(
                R.layout.tab,
                (ViewGroup) findViewById(android.R.id.tabs),
                false);
        tabOneTxt = ((TextView) indicator.findViewById(R.id.text));
        tabOneTxt.setText(labelId);
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag);
        tabSpec.setIndicator(indicator);
        return tabSpec;
    }

    /**
     * set tab two
     *
     * @param tag
     * @param labelId
     * @return
     */
    private TabHost.TabSpec newTab2(String tag, int labelId) {
        // Same indicator layout as tab one; the label is kept in tabTwoTxt.
        View indicator = LayoutInflater.from(this).inflate(
                R.layout.tab,
                (ViewGroup) findViewById(android.R.id.tabs),
                false);
        tabTwoTxt = ((TextView) indicator.findViewById(R.id.text));
        tabTwoTxt.setText(labelId);
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag);
        tabSpec.setIndicator(indicator);
        return tabSpec;
    }

    /**
     * set tab three
     *
     * @param tag
     * @param labelId
     * @return
     */
    private TabHost.TabSpec newTab3(String tag, int labelId) {
        // Same indicator layout as tab one; the label is kept in tabThreeTxt.
        View indicator = LayoutInflater.from(this).inflate(
                R.layout.tab,
                (ViewGroup) findViewById(android.R.id.tabs),
                false);
        tabThreeTxt = ((TextView) indicator.findViewById(R.id.text));
        tabThreeTxt.setText(labelId);

        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag);
        tabSpec.setIndicator(indicator);
        return tabSpec;
    }

    /**
     * set tab four
     *
     * @param tag
     * @param labelId
     * @return
     */
    private TabHost.TabSpec newTab4(String tag, int labelId) {
        // Same indicator layout as tab one; the label is kept in tabFourTxt.
        View indicator = LayoutInflater.from(this).inflate(
                R.layout.tab,
                (ViewGroup) findViewById(android.R.id.tabs),
                false);
        tabFourTxt = ((TextView) indicator.findViewById(R.id.text));
        tabFourTxt.setText(labelId);
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag);
        tabSpec.setIndicator(indicator);
        return tabSpec;
    }

    /**
     * implements of swipe refresh layout,when user drage the list and refresh it
     */
    @Override
    public void onRefresh() {
        // Only ends the refresh spinner after 5000 ms; nothing is read from the sensors.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(false);
            }
        }, 5000);
    }

    public void setRemoveMAp(RemoveMap map) {
        // Stored until the next tab change, which calls its removeMap.
        removeMap = map;
    }

    @Override
    protected void onResume() {
        // Asked before super.onResume and on every resume. The guard inside permissionGranted
        // limits the one-time setup to the first grant.
        checkForPermission();
        super.onResume();
    }

    public void initPhoneBluetooth() {
        // The adapter is static, so once it has been fetched it is reused and the "Ble not
        // supported." warning is not shown again.
        if (mBluetoothAdapter == null) {

            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
                Toast.makeText(this, "Ble not supported.",
                        Toast.LENGTH_SHORT).show();
            }
        }

        if(mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            // enableBtIntent stays set, so the enable prompt is started at most once per activity
            // instance, even though this method runs on every resume.
            if (enableBtIntent == null) {
                enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }

        }

        // Scans only while no sensor has connected, as bConnect records. After that, new devices
        // are looked for from onTabChanged.
        if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() && !bConnect) {
            scanLeDevice();
        }
    }

    private void getSensorName() {
        // The default names are the tab number, a blank line and a fixed label. Names saved under
        // sensorOne to sensorFour replace them.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String tabOne = prefs.getString("sensorOne", "1\n\nSensorblue");
        String tabTwo = prefs.getString("sensorTwo", "2\n\nSensorblue");
        String tabThree = prefs.getString("sensorThree", "3\n\nSensorblue");
        String tabFour = prefs.getString("sensorFour", "4\n\nSensorblue");
        tabOneTxt.setText(tabOne);
        tabTwoTxt.setText(tabTwo);
        tabThreeTxt.setText(tabThree);
        tabFourTxt.setText(tabFour);
    }

    @Override
    public void setSensorName(String sensorNameOne, String sensorNameTwo, String sensorNamethree, String sensorNameFour) {
        // Strips each tab's own marker, "#1" to "#4", from its name before showing it. A name
        // carrying another tab's marker keeps that marker.
        tabOneTxt.setText(sensorNameOne.replace("#1", ""));
        tabTwoTxt.setText(sensorNameTwo.replace("#2", ""));
        tabThreeTxt.setText(sensorNamethree.replace("#3", ""));
        tabFourTxt.setText(sensorNameFour.replace("#4", ""));
    }

    @SuppressLint("NewApi")
    private void scanLeDevice() {
        // Without BLE support the activity is asked to finish, and a toast says so.
        if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){

            Toast.makeText(this, "no supported device", Toast.LENGTH_SHORT).show();
            finish();
        }

        // Starts the enable prompt whenever Bluetooth is off, without the once-only guard that
        // initPhoneBluetooth uses.
        if( mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }

        if(mBluetoothAdapter.isEnabled()) {
            if(progressDialog != null){
                try{
                    progressDialog.setMessage("Scanning...");
                    progressDialog.show();
                } catch(Exception e){}
            }

            // Removing the pending timeout first makes a repeated call restart the 10 s window,
            // instead of leaving an earlier stop queued.
            mHandler.removeCallbacks(runnable_scan);
            mHandler.postDelayed(runnable_scan, SCAN_PERIOD);

            // Set before startLeScan, so the first result is not dropped by the callback's
            // mScanning check.
            mScanning = true;

            UUID servicesUUID = UUID.fromString(kServiceUUID);
            UUID[] servicesUUIDs = new UUID[]{servicesUUID};

            // With this filter, the adapter reports only devices that advertise kServiceUUID.
            mBluetoothAdapter.startLeScan(servicesUUIDs, mBLeScanCallback);
        } else {

            mBluetoothAdapter.stopLeScan(mBLeScanCallback);
            mScanning = false;
        }
    }

    /**
     * Rebuilds _deviceList as exactly four entries, one per tab in order. On the way it binds
     * addresses that have no tab yet to free tabs and saves them.
     */
    private synchronized void sortDeviceList(ArrayList<DeviceInfo> deviceListData) {

        // Keyed by address, so repeated scan results for one device collapse to the last
        // DeviceInfo seen. Entries with an empty address, the blank placeholders, are dropped.
        Hashtable<String, DeviceInfo> hashtable = new Hashtable<String, DeviceInfo>();

        for (int i = 0; i < deviceListData.size(); i++) {
            if (!(deviceListData.get(i).getDeviceAddress().equals(""))) {
                hashtable.put(deviceListData.get(i).getDeviceAddress(), deviceListData.get(i));
            }
        }

        _deviceList = new ArrayList<DeviceInfo>();

        // Hashtable.values() has no defined order. When two new addresses compete for free tabs,
        // which one gets the lower tab does not follow the scan order.
        ArrayList<DeviceInfo> tempArrayList = new ArrayList<DeviceInfo>(hashtable.values());

        Map<String, String> hashtableTemp = new HashMap<String, String>();

        for (int i = 0; i < tempArrayList.size(); i++) {
            String address = tempArrayList.get(i).getDeviceAddress();
            // For each address, the tabs are tried in order, and a tab takes it if the tab is free
            // (the address is saved at once) or already holds it. Example: tabOneId is A and
            // tabTwoId is empty. A maps to key A, and B is saved as tabTwoId and maps to key B. An
            // address that fits no tab is left out of _deviceList.
            if(Util.loadPrefrence("tabOneId", "", HomeTabActivity.this).equals("")){
                Util.savePreferences("tabOneId", address, HomeTabActivity.this);
                hashtableTemp.put("A", address);
            } else if (Util.loadPrefrence("tabOneId", "", HomeTabActivity.this).equals(address)){
                hashtableTemp.put("A", address);
            } else if (Util.loadPrefrence("tabTwoId", "", HomeTabActivity.this).equals("")){
                Util.savePreferences("tabTwoId", address, HomeTabActivity.this);
                hashtableTemp.put("B", address);
            } else if (Util.loadPrefrence("tabTwoId", "", HomeTabActivity.this).equals(address)){
                hashtableTemp.put("B", address);
            } else if (Util.loadPrefrence("tabThreeId", "", HomeTabActivity.this).equals("")){
                Util.savePreferences("tabThreeId", address, HomeTabActivity.this);
                hashtableTemp.put("C", address);
            } else if (Util.loadPrefrence("tabThreeId", "", HomeTabActivity.this).equals(address)){
                hashtableTemp.put("C", address);
            } else if (Util.loadPrefrence("tabFourId", "", HomeTabActivity.this).equals("")){
                Util.savePreferences("tabFourId", address, HomeTabActivity.this);
                hashtableTemp.put("D", address);
            } else if (Util.loadPrefrence("tabFourId", "", HomeTabActivity.this).equals(address)){
                hashtableTemp.put("D", address);
            }
        }

        int count = 0;

        Set<String> set = hashtableTemp.keySet();
        // Four passes, one per key A to D, each adding exactly one entry, so the new list always
        // has four. A key with no address gets a new DeviceInfo with only its address set to the
        // empty string.
        for (int j = 0; j < 4; j++) {
            count++;
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setDeviceAddress("");
            if (count == 1 && set.contains("A")){
                _deviceList.add(hashtable.get(hashtableTemp.get("A")));
                System.out.println("Key Sorted: A Value : " + hashtableTemp.get("A"));
            } else if(count == 1) {
                _deviceList.add(deviceInfo);
                System.out.println("Key Sorted: A Value : ");
            } else if (count == 2 && set.contains("B")){
                _deviceList.add(hashtable.get(hashtableTemp.get("B")));
                System.out.println("Key Sorted: B Value : " + hashtableTemp.get("B"));
            } else if(count == 2){
                _deviceList.add(deviceInfo);
                System.out.println("Key Sorted: B Value : ");
            } else if (count == 3 && set.contains("C")){
                _deviceList.add(hashtable.get(hashtableTemp.get("C")));
                System.out.println("Key Sorted: C Value : " + hashtableTemp.get("C"));
            } else if(count == 3){
                _deviceList.add(deviceInfo);
                System.out.println("Key Sorted: C Value : ");
            } else if (count == 4 && set.contains("D")){
                _deviceList.add(hashtable.get(hashtableTemp.get("D")));
                System.out.println("Key Sorted: D Value : " + hashtableTemp.get("D"));
            } else if(count == 4){
                _deviceList.add(deviceInfo);
                System.out.println("Key Sorted: D Value : ");
            }
        }
    }

    /**
     * Connects the sensor of the selected tab, tabIndex, whichever handler or tab change led here.
     */
    @SuppressLint("NewApi")
    private synchronized void connectGatt(boolean isProgressDialogShow){
        // With true, a dialog that is showing switches to "Connecting...", and one that is hidden
        // stays hidden. With false, a dialog that is showing is closed.
        if(isProgressDialogShow) {
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.setMessage("Connecting...");
                progressDialog.show();
            }
        } else {
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.cancel();
                progressDialog.dismiss();
            }
        }
        try {
            // Sorting first guarantees four entries, so get(tabIndex) finds the selected tab's
            // entry. A blank entry (empty address) means the call connects nothing.
            sortDeviceList(_deviceList);

            mScanning = false;
            // Any scan still running is stopped before the connect starts.
            mBluetoothAdapter.stopLeScan(mBLeScanCallback);

            DeviceInfo deviceInfo = _deviceList.get(tabIndex);
            // A client that the slot still holds is released before a new one replaces it.
            if (mBluetoothGatt[tabIndex] != null && !deviceInfo.getDeviceAddress().equals("")) {
                mBluetoothGatt[tabIndex].close();
            }

            // Each slot has its own callback, so events from each sensor reach that sensor's
            // handler. autoConnect false asks for a direct connection attempt. A null device or an
            // index outside the list ends the call silently.
            if(tabIndex == 0){
                if (!deviceInfo.getDeviceAddress().equals("")) {
                    mDevice = deviceInfo.getDevice();
                    mBluetoothGatt[tabIndex] = mDevice.connectGatt(this, false, mGattCallback1);
                }
            } else if(tabIndex == 1) {
                if (!deviceInfo.getDeviceAddress().equals("")) {
                    mDevice = deviceInfo.getDevice();
                    mBluetoothGatt[tabIndex] = mDevice.connectGatt(this, false, mGattCallback2);
                }
            } else if(tabIndex == 2) {
                if (!deviceInfo.getDeviceAddress().equals("")) {
                    mDevice = deviceInfo.getDevice();
                    mBluetoothGatt[tabIndex] = mDevice.connectGatt(this, false, mGattCallback3);
                }
            } else if(tabIndex == 3) {
                if (!deviceInfo.getDeviceAddress().equals("")) {
                    mDevice = deviceInfo.getDevice();
                    mBluetoothGatt[tabIndex] = mDevice.connectGatt(this, false, mGattCallback4);
                }
            }

        } catch (NullPointerException ne) {

        } catch (IndexOutOfBoundsException inde) {

        }
    }

    /**
     * Writes dat to one sensor without asking for a response. position is the slot 0 to 3, and a
     * slot whose write characteristic has not been found is skipped.
     */
    public void F_WriteData(byte[] dat, int position) {

        if (btWriteGattChar[position] != null) {
            // The write type and value are set on the characteristic object before the write is
            // queued on that slot's client.
            btWriteGattChar[position].setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            btWriteGattChar[position].setValue(dat);
            mBluetoothGatt[position].writeCharacteristic(btWriteGattChar[position]);
        }
    }

    public void writeDataOnBle(final byte[] dat, final int index) {
        // Sends the same bytes to the sensors in slot order on a new thread, so the caller returns
        // at once. A NullPointerException ends the chain silently.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    try {
                        // These sleeps hold this worker thread, not the main thread: 100 ms first,
                        // then 300 ms after each of the first three writes, up to 1000 ms in all.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Each following sensor is only written when the previous one has a write characteristic
                    if (btWriteGattChar[0] != null) {
                        btWriteGattChar[0].setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                        btWriteGattChar[0].setValue(dat);
                        mBluetoothGatt[0].writeCharacteristic(btWriteGattChar[0]);
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (btWriteGattChar[1] != null) {
                            btWriteGattChar[1].setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                            btWriteGattChar[1].setValue(dat);
                            mBluetoothGatt[1].writeCharacteristic(btWriteGattChar[1]);
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (btWriteGattChar[2] != null) {
                                btWriteGattChar[2].setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                                btWriteGattChar[2].setValue(dat);
                                mBluetoothGatt[2].writeCharacteristic(btWriteGattChar[2]);
                                try {
                                    Thread.sleep(300);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if (btWriteGattChar[3] != null) {
                                    btWriteGattChar[3].setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                                    btWriteGattChar[3].setValue(dat);
                                    mBluetoothGatt[3].writeCharacteristic(btWriteGattChar[3]);
                                }
                            }
                        }
                    }
                } catch (NullPointerException ne) {

                }
            }

        }).start();
    }

    /**
     * Reads the battery level of sensor one from byte 194 of ReviceArrayDevice1. That array is the
     * frame showReceiveDataFromBLE1 has just decoded.
     */
    public void getBatteryStatus1(byte data) {
        try {
            int baterrtLavel = 0;
            System.out.println("1: ReviceArray[194]" + ReviceArrayDevice1[194]);
            System.out.println(ReviceArrayDevice1[194] & 0x80);
            // Uses bits 1 and 2. Example: byte 0x06 gives (6 >> 1) & 3 = 3, so 100, and byte 0x02
            // gives 1, so 50. A negative byte is sign-extended by the shift, but the mask keeps
            // only those two bits.
            int id = (ReviceArrayDevice1[194] >> 1) & 0x03;
            switch (id) {
                case 0:
                    baterrtLavel = 25;
                    break;
                case 1:
                    baterrtLavel = 50;
                    break;
                case 2:
                    baterrtLavel = 75;
                    break;
                case 3:
                    baterrtLavel = 100;
                    break;
            }
            // The switch covers all four masked values, so the stored level is always 25, 50, 75
            // or 100.
            Constant.BATTERY_STSTUS1 = baterrtLavel;
        } catch (IndexOutOfBoundsException inde) {
        }
    }

    /**
     * Same battery decoding as for sensor one, from byte 194 of ReviceArrayDevice2.
     */
    public void getBatteryStatus2(byte data) {
        try {
            int baterrtLavel = 0;
            System.out.println(ReviceArrayDevice2[194]);
            System.out.println(ReviceArrayDevice2[194] & 0x80);
            int id = (ReviceArrayDevice2[194] >> 1) & 0x03;
            // Prints data as eight binary digits. OR-ing in 0x100 adds a ninth bit so leading
            // zeros survive, and substring(1) drops that bit. Example: data 5 gives 0x105,
            // "100000101", printed as "00000101".
            int value = (data & 0x000000FF) | 0x00000100;
            System.out.println(Integer.toBinaryString(value).substring(1));
            switch (id) {
                case 0:
                    baterrtLavel = 25;
                    break;
                case 1:
                    baterrtLavel = 50;
                    break;
                case 2:
                    baterrtLavel = 75;
                    break;
                case 3:
                    baterrtLavel = 100;
                    break;
            }
            Constant.BATTERY_STSTUS2 = baterrtLavel;
        } catch (IndexOutOfBoundsException inde) {
        }
    }

    /**
     * Same battery decoding as for sensor one, from byte 194 of ReviceArrayDevice3.
     */
    public void getBatteryStatus3(byte data) {
        try {
            int baterrtLavel = 0;
            System.out.println(ReviceArrayDevice3[194]);
            System.out.println(ReviceArrayDevice3[194] & 0x80);
            // Bits 1 and 2 give the level; for example 0x04 gives 2, so 75.
            int id = (ReviceArrayDevice3[194] >> 1) & 0x03;
            switch (id) {
                case 0:
                    baterrtLavel = 25;
                    break;
                case 1:
                    baterrtLavel = 50;
                    break;
                case 2:
                    baterrtLavel = 75;
                    break;
                case 3:
                    baterrtLavel = 100;
                    break;
            }
            Constant.BATTERY_STSTUS3 = baterrtLavel;
        } catch (IndexOutOfBoundsException inde) {
        }
    }

    /**
     * Same battery decoding as for sensor one, from byte 194 of ReviceArrayDevice4.
     */
    public void getBatteryStatus4(byte data) {
        try {
            int baterrtLavel = 0;
            System.out.println(ReviceArrayDevice4[194]);
            System.out.println(ReviceArrayDevice4[194] & 0x80);
            // Bits 1 and 2 give the level; for example 0x00 gives 0, so 25.
            int id = (ReviceArrayDevice4[194] >> 1) & 0x03;
            switch (id) {
                case 0:
                    baterrtLavel = 25;
                    break;
                case 1:
                    baterrtLavel = 50;
                    break;
                case 2:
                    baterrtLavel = 75;
                    break;
                case 3:
                    baterrtLavel = 100;
                    break;
            }
            Constant.BATTERY_STSTUS4 = baterrtLavel;
        } catch (IndexOutOfBoundsException inde) {
        }
    }

    /**
     * Decodes a complete frame of sensor one on the UI thread. It sends the unit byte back, sets
     * the battery level, decodes the current reading, checks alarms, saves and publishes the
     * reading, then fills the history lists.
     */
    public void showReceiveDataFromBLE1(final byte[] buf) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The unit byte goes to the sensor before each decode, so a change of
                    // selectedUnit reaches it with the next frame.
                    byte[] data = {0x00, 0x00};
                    if (Util.loadPrefrence("selectedUnit", "", HomeTabActivity.this).equalsIgnoreCase("true")) {
                        bCF = true;
                        data[0] = 0x01;
                    } else {
                        bCF = false;
                        data[0] = 0x00;
                    }
                    F_WriteData(data, 0);
                    // Passed the byte before the battery byte. getBatteryStatus1 reads byte 194
                    // from the same buffer itself.
                    getBatteryStatus1(buf[193]);

                    int tmp;
                    // Bytes 2 and 3 form an unsigned little-endian 16-bit value in tenths of a
                    // degree. Example: 0xFA, 0x00 gives 250, shown as 25.0℃. In Fahrenheit, 250 *
                    // 1.8 + 320 = 770, shown as 77.0℉.
                    te1 = (buf[2] & 0xff) + (buf[3] & 0xff) * 256;
                    if (bCF) {
                        tmp = (int) (te1 * 1.8f + 320);
                    } else {
                        tmp = te1;
                    }

                    // Humidity is byte 4 ANDed with (byte 5 * 256 + 0xFF). Example: bytes 0x3C,
                    // 0x00 give 60 & 255 = 60. Bytes 0xE8, 0x03 give -24 & 1023 = 1000, because
                    // byte 4 is sign-extended.
                    hu1 = buf[4] & ((buf[5] & 0xff) * 256 + 0xff);
                    // A 1000 in either reading skips the alarms, the saving and
                    // Constant.HUMIDITY1, and the fragment gets "1000," in place of the reading.
                    // tmp / 10 is integer division, so 77.0℉ is checked against the limits as 77.
                    if (!(te1 == 1000) && !(hu1 == 1000)) {

                        showMinMaxTemperatureAlarm1(tmp / 10, hu1);
                    }
                    if (!(te1 == 1000) && !(hu1 == 1000)) {

                        // Saved in Celsius whatever the display unit: te1 of 250 is stored as
                        // "25.0℃", and humidity as a bare number.
                        Util.savePreferences("tabOneTemperature", String.valueOf(te1 / 10.0f) + "℃", HomeTabActivity.this);
                        Util.savePreferences("tabOneHumidity", String.valueOf(hu1), HomeTabActivity.this);
                    }
                    if (bCF) {
                        temperature = (tmp / 10.0) + "℉";
                        humidity = hu1 + "%";
                    } else {
                        temperature = (tmp / 10.0) + "℃";
                        humidity = hu1 + "%";
                    }

                    // The selected tab's sensor also becomes the current reading in Constant.
                    if (tag.equalsIgnoreCase("1")) {
                        Constant.CURRENT_TEMPERATURE = temperature;
                        Constant.CURRENT_HUMIDITY = hu1 + "%";
                    }
                    if (!(te1 == 1000) && !(hu1 == 1000)) {
                        Constant.HUMIDITY1 = humidity;
                    }

                    try {
                        if (temperatureAndHumidityUpdateListener1 == null) {
                            // Falls back to the fragment tagged "1" when no connect has set a
                            // listener yet.
                            temperatureAndHumidityUpdateListener1 = (TabOneFragment) getSupportFragmentManager().findFragmentByTag("1");
                        }
                        if (!(te1 == 1000) && !(hu1 == 1000)) {
                            // The first argument carries the display text, then a comma and the
                            // whole-degree value, for example "77.0℉,77". The third argument is
                            // true here, while the disconnect cases pass false.
                            temperatureAndHumidityUpdateListener1.updateTempAndHumidity(temperature + "," + (tmp / 10), humidity, true);
                        } else {
                            temperatureAndHumidityUpdateListener1.updateTempAndHumidity("1000," + (tmp / 10), "1000", true);
                        }

                        // A frame also ends any "Connecting..." spinner still showing.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.hide();
                        }

                        if (tag.equalsIgnoreCase("1") && Constant.tempratureFragment != null) {
                            if (!(te1 == 1000) && !(hu1 == 1000)) {
                                Constant.tempratureFragment.updateTempAndHumidity(temperature, humidity, true);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // History: 48 records of four bytes, at indexes 2 to 190, each a temperature
                    // pair and a humidity pair decoded as above; the record at 190 reads up to
                    // byte 193. Temperatures are kept in whole degrees Celsius (raw / 10), so raw
                    // 1000 to 1009 give 100, which is stored as 0.
                    for (int index = 2; index <= 192; index += 4) {
                        int temp = (buf[index] & 0xff) + (buf[index + 1] & 0xff) * 256;
                        temp /= 10;
                        if (temp == 100) {
                            temp = 0;
                        }
                        // Adds only while the list holds fewer than 48 values. Once it is full,
                        // later frames add nothing to it.
                        if (Constant.tempList1.size() < 48) {
                            Constant.tempList1.add(temp);
                        }
                        if (index <= 192) {
                            int hui = buf[index + 2] & ((buf[index + 3] & 0xff) * 256 + 0xff);

                            // A humidity of exactly 1000 is stored as 0, to match the temperature
                            // rule.
                            if (hui == 1000) {
                                hui = 0;
                            }
                            if (Constant.humList1.size() < 48) {
                                Constant.humList1.add(hui);
                            }
                        }
                    }
                } catch (NullPointerException npe) {
                } catch (IndexOutOfBoundsException outbind) {
                }
            }
        });
    }

    /**
     * Same decoding as for sensor one, for slot 1: te2, hu2, tab two's preference keys,
     * Constant.HUMIDITY2, tempList2 and humList2.
     */
    public void showReceiveDataFromBLE2(final byte[] buf) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    byte[] data = {0x00, 0x00};
                    if (Util.loadPrefrence("selectedUnit", "", HomeTabActivity.this).equalsIgnoreCase("true")) {
                        bCF = true;
                        data[0] = 0x01;
                    } else {
                        bCF = false;
                        data[0] = 0x00;
                    }
                    // The unit byte goes to slot 1 before the frame is decoded.
                    F_WriteData(data, 1);
                    getBatteryStatus2(buf[193]);
                    int tmp;
                    // Little-endian tenths of a degree, as for sensor one; 0x2C, 0x01 gives 300,
                    // shown as 30.0℃.
                    te2 = (buf[2] & 0xff) + (buf[3] & 0xff) * 256;
                    if (bCF) {
                        tmp = (int) (te2 * 1.8f + 320);
                    } else {
                        tmp = te2;
                    }

                    hu2 = buf[4] & ((buf[5] & 0xff) * 256 + 0xff);
                    if (!(te2 == 1000) && !(hu2 == 1000)) {

                        showMinMaxTemperatureAlarm2(tmp / 10, hu2);
                    }
                    if (!(te2 == 1000) && !(hu2 == 1000)) {

                        // Saved under tabTwoTemperature and tabTeoHumidity; anything reading them
                        // back must use these exact keys.
                        Util.savePreferences("tabTwoTemperature", String.valueOf(te2 / 10.0f) + "℃", HomeTabActivity.this);
                        Util.savePreferences("tabTeoHumidity", String.valueOf(hu2), HomeTabActivity.this);
                    }
                    if (bCF) {
                        temperature = (tmp / 10.0) + "℉";
                        humidity = hu2 + "%";
                    } else {
                        temperature = (tmp / 10.0) + "℃";
                        humidity = hu2 + "%";
                    }


                    // Becomes the current reading in Constant only while tab two is selected.
                    if (tag.equalsIgnoreCase("2")) {
                        Constant.CURRENT_TEMPERATURE = temperature;
                        Constant.CURRENT_HUMIDITY = hu2 + "%";
                    }

                    if (!(te2 == 1000) && !(hu2 == 1000)) {
                        Constant.HUMIDITY2 = humidity;
                    }

                    try {
                        if (temperatureAndHumidityUpdateListener2 == null) {
                            // Falls back to the fragment tagged "2" when no connect has set a
                            // listener yet.
                            temperatureAndHumidityUpdateListener2 = (TabTwoFragment) getSupportFragmentManager().findFragmentByTag("2");
                        }
                        if (!(te2 == 1000) && !(hu2 == 1000)) {
                            temperatureAndHumidityUpdateListener2.updateTempAndHumidity(temperature + "," + (tmp / 10), humidity, true);
                        } else {
                            temperatureAndHumidityUpdateListener2.updateTempAndHumidity("1000," + (tmp / 10), "1000", true);
                        }

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.hide();
                        }

                        if (tag.equalsIgnoreCase("2") && Constant.tempratureFragment != null) {
                            if (!(te2 == 1000) && !(hu2 == 1000)) {
                                Constant.tempratureFragment.updateTempAndHumidity(temperature, humidity, true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Same 48-record history layout as for sensor one, capped at 48 entries per
                    // list.
                    for (int index = 2; index <= 192; index += 4) {
                        int temp = (buf[index] & 0xff) + (buf[index + 1] & 0xff) * 256;
                        temp /= 10;
                        if (temp == 100) {
                            temp = 0;
                        }
                        if (Constant.tempList2.size() < 48) {
                            Constant.tempList2.add(temp);
                        }
                        if (index <= 192) {
                            int hui = buf[index + 2] & ((buf[index + 3] & 0xff) * 256 + 0xff);
                            if (hui == 1000) {
                                hui = 0;
                            }
                            if (Constant.humList2.size() < 48) {
                                Constant.humList2.add(hui);
                            }
                        }
                    }
                } catch (NullPointerException npe) {
                } catch (IndexOutOfBoundsException outbind) {
                }

            }

        });
    }

    /**
     * Same decoding as for sensor one, for slot 2: te3, hu3, tab three's preference keys,
     * Constant.HUMIDITY3, tempList3 and humList3.
     */
    public void showReceiveDataFromBLE3(final byte[] buf) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    byte[] data = {0x00, 0x00};
                    if (Util.loadPrefrence("selectedUnit", "", HomeTabActivity.this).equalsIgnoreCase("true")) {
                        bCF = true;
                        data[0] = 0x01;
                    } else {
                        bCF = false;
                        data[0] = 0x00;
                    }
                    // The unit byte goes to slot 2 before the frame is decoded.
                    F_WriteData(data, 2);
                    getBatteryStatus3(buf[193]);

                    int tmp;
                    te3 = (buf[2] & 0xff) + (buf[3] & 0xff) * 256;
                    if (bCF) {
                        tmp = (int) (te3 * 1.8f + 320);
                    } else {
                        tmp = te3;
                    }

                    // Same humidity masking as for sensor one, so sign extension of byte 4 can
                    // give values such as 1000.
                    hu3 = buf[4] & ((buf[5] & 0xff) * 256 + 0xff);
                    if (!(te3 == 1000) && !(hu3 == 1000)) {

                        showMinMaxTemperatureAlarm3(tmp / 10, hu3);
                    }
                    if (!(te3 == 1000) && !(hu3 == 1000)) {

                        // Saved in Celsius under tabThreeTemperature and tabThreeHumidity.
                        Util.savePreferences("tabThreeTemperature", String.valueOf(te3 / 10.0f) + "℃", HomeTabActivity.this);
                        Util.savePreferences("tabThreeHumidity", String.valueOf(hu3), HomeTabActivity.this);
                    }
                    if (bCF) {
                        temperature = (tmp / 10.0) + "℉";
                        humidity = hu3 + "%";
                    } else {
                        temperature = (tmp / 10.0) + "℃";
                        humidity = hu3 + "%";
                    }

                    if (tag.equalsIgnoreCase("3")) {
                        Constant.CURRENT_TEMPERATURE = temperature;
                        Constant.CURRENT_HUMIDITY = hu3 + "%";
                    }

                    if (!(te3 == 1000) && !(hu3 == 1000)) {
                        Constant.HUMIDITY3 = humidity;
                    }

                    try {
                        // Falls back to the fragment tagged "3" when no connect has set a listener
                        // yet.
                        if (temperatureAndHumidityUpdateListener3 == null) {
                            temperatureAndHumidityUpdateListener3 = (TabThreeFragment) getSupportFragmentManager().findFragmentByTag("3");
                        }
                        if (!(te3 == 1000) && !(hu3 == 1000)) {
                            temperatureAndHumidityUpdateListener3.updateTempAndHumidity(temperature + "," + (tmp / 10), humidity, true);
                        } else {
                            temperatureAndHumidityUpdateListener3.updateTempAndHumidity("1000," + (tmp / 10), "1000", true);
                        }
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.hide();
                        }

                        if (tag.equalsIgnoreCase("3") && Constant.tempratureFragment != null) {
                            if (!(te3 == 1000) && !(hu3 == 1000)) {
                                Constant.tempratureFragment.updateTempAndHumidity(temperature, humidity, true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Same 48-record history layout as for sensor one, capped at 48 entries per
                    // list.
                    for (int index = 2; index <= 192; index += 4) {
                        int temp = (buf[index] & 0xff) + (buf[index + 1] & 0xff) * 256;
                        temp /= 10;
                        if (temp == 100) {
                            temp = 0;
                        }
                        if (Constant.tempList3.size() < 48) {
                            Constant.tempList3.add(temp);
                        }
                        if (index <= 192) {
                            int hui = buf[index + 2] & ((buf[index + 3] & 0xff) * 256 + 0xff);
                            if (hui == 1000) {
                                hui = 0;
                            }
                            if (Constant.humList3.size() < 48) {
                                Constant.humList3.add(hui);
                            }
                        }
                    }
                } catch (NullPointerException ne) {
                    // This decode prints the NullPointerException's stack trace; index errors are
                    // swallowed silently, as in the others.
                    ne.printStackTrace();
                } catch (IndexOutOfBoundsException inde) {
                }
            }

        });
    }

    /**
     * Same decoding as for sensor one, for slot 3: te4, hu4, tab four's preference keys,
     * Constant.HUMIDITY4, tempList4 and humList4.
     */
    public void showReceiveDataFromBLE4(final byte[] buf) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    byte[] data = {0x00, 0x00};
                    if (Util.loadPrefrence("selectedUnit", "", HomeTabActivity.this).equalsIgnoreCase("true")) {
                        bCF = true;
                        data[0] = 0x01;
                    } else {
                        bCF = false;
                        data[0] = 0x00;
                    }
                    // The unit byte goes to slot 3 before the frame is decoded.
                    F_WriteData(data, 3);
                    getBatteryStatus4(buf[193]);

                    int tmp;
                    te4 = (buf[2] & 0xff) + (buf[3] & 0xff) * 256;
                    if (bCF) {
                        tmp = (int) (te4 * 1.8f + 320);
                    } else {
                        tmp = te4;
                    }

                    // Same humidity masking as for sensor one.
                    hu4 = buf[4] & ((buf[5] & 0xff) * 256 + 0xff);

                    if (!(te4 == 1000) && !(hu4 == 1000)) {
                        showMinMaxTemperatureAlarm4(tmp / 10, hu4);
                    }

                    if (!(te4 == 1000) && !(hu4 == 1000)) {
                        // Saved in Celsius under tabFourTemperature and tabFourHumidity.
                        Util.savePreferences("tabFourTemperature", String.valueOf(te4 / 10.0f) + "℃", HomeTabActivity.this);
                        Util.savePreferences("tabFourHumidity", String.valueOf(hu4), HomeTabActivity.this);
                    }
                    if (bCF) {
                        temperature = (tmp / 10.0) + "℉";
                        humidity = hu4 + "%";
                    } else {
                        temperature = (tmp / 10.0) + "℃";
                        humidity = hu4 + "%";
                    }

                    if (tag.equalsIgnoreCase("4")) {
                        Constant.CURRENT_TEMPERATURE = temperature;
                        Constant.CURRENT_HUMIDITY = hu4 + "%";
                    }

                    if (!(te4 == 1000) && !(hu4 == 1000)) {
                        Constant.HUMIDITY4 = humidity;
                    }

                    try {
                        // Falls back to the fragment tagged "4" when no connect has set a listener
                        // yet.
                        if (temperatureAndHumidityUpdateListener4 == null) {
                            temperatureAndHumidityUpdateListener4 = (TabFourFragment) getSupportFragmentManager().findFragmentByTag("4");
                        }
                        if (!(te4 == 1000) && !(hu4 == 1000)) {
                            temperatureAndHumidityUpdateListener4.updateTempAndHumidity(temperature + "," + (tmp / 10), humidity, true);
                        } else {
                            temperatureAndHumidityUpdateListener4.updateTempAndHumidity("1000," + (tmp / 10), "1000", true);
                        }
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.hide();
                        }
                        if (tag.equalsIgnoreCase("4") && Constant.tempratureFragment != null) {
                            if (!(te4 == 1000) && !(hu4 == 1000)) {
                                Constant.tempratureFragment.updateTempAndHumidity(temperature, humidity, true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // Same 48-record history layout as for sensor one, capped at 48 entries per
                    // list.
                    for (int index = 2; index <= 192; index += 4) {
                        int temp = (buf[index] & 0xff) + (buf[index + 1] & 0xff) * 256;
                        temp /= 10;
                        if (temp == 100) {
                            temp = 0;
                        }
                        if (Constant.tempList4.size() < 48) {
                            Constant.tempList4.add(temp);
                        }
                        if (index <= 192) {
                            int hui = buf[index + 2] & ((buf[index + 3] & 0xff) * 256 + 0xff);
                            if (hui == 1000) {
                                hui = 0;
                            }
                            if (Constant.humList4.size() < 48) {
                                Constant.humList4.add(hui);
                            }
                        }
                    }
                } catch (NullPointerException npe) {
                } catch (IndexOutOfBoundsException outbind) {
                }

            }
        });
    }

    /**
     * Checks one reading of tab one against its saved limits. One call opens at most one
     * temperature and one humidity alarm.
     */
    private void showMinMaxTemperatureAlarm1(int trCurrentTemperature, int trCurrentHumidity) {
        int trMinimumTemperature, trCurrentTemperature1, trMaximumTemperature, trMinimumHumidity, trMaximumHumidity,
                trCurrentHumidity1;
        boolean trActivateMinTempAlarm1 = false, trActivateMaxTempAlarm1 = false, trActivateMinHUMAlarm1 = false, trActivateMaxHumAlarm1 = false;
        String min, max;
        try {
            // The limits arrive as "min,max" text with unit signs stripped. Any parse error, such
            // as a non-numeric limit, ends the method without an alarm.
            String data[] = getMinMaxTemperatureForTabs1(false).split(",");
            min = data[0].replace("℃", "").replace("℉", "");
            max = data[1].replace("℃", "").replace("℉", "");

            trCurrentTemperature1 = trCurrentTemperature;
            trMinimumTemperature = Integer.parseInt(min);

            trMaximumTemperature = Integer.parseInt(max);
            String trTemperatureMinAlarm = Util.loadPrefrence("temperatureTabOneMinAlarmOnOff", "false", this);
            String trTemperatureMaxAlarm = Util.loadPrefrence("temperatureTabOneMaxAlarmOnOff", "false", this);

            // With the minimum alarm off, the minimum is replaced by 1. The minimum dialog needs
            // that alarm on anyway, so the 1 only feeds the gate below.
            if (trTemperatureMinAlarm.equalsIgnoreCase("true")) {
                if (!String.valueOf(trMinimumTemperature).equalsIgnoreCase("0")) {
                }
            } else {
                trMinimumTemperature = 1;
            }
            if (!String.valueOf(trMaximumTemperature).equalsIgnoreCase("0")) {
            }
            // && binds tighter than ||, so this reads (min != 0 && cur < min) || cur > max.
            // Example: limits 20 and 30 with both alarms on. 35 opens the gate and shows the
            // maximum dialog, 15 shows the minimum dialog, and 25 or exactly 30 opens nothing,
            // because the gate uses strict comparisons.
            if ((trMinimumTemperature != 0) && (trCurrentTemperature1 < trMinimumTemperature) || (trCurrentTemperature1 > trMaximumTemperature)) {
                trActivateMinTempAlarm1 = true;
                trActivateMaxTempAlarm1 = true;
            }
            // The minimum is checked first, so one call shows at most one temperature dialog.
            if (trCurrentTemperature1 <= trMinimumTemperature && trActivateMinTempAlarm1 && trTemperatureMinAlarm.equalsIgnoreCase("true")) {
                openDialog(true, true, 1);
            } else if (trCurrentTemperature1 >= trMaximumTemperature && trActivateMaxTempAlarm1 && trTemperatureMaxAlarm.equalsIgnoreCase("true")) {
                openDialog(false, true, 1);
            }

            String trHumidityMinAlarm = Util.loadPrefrence("humidityMinTabOneAlarmOnOff", "false", this);
            String trHumidityMaxAlarm = Util.loadPrefrence("humidityMaxTabOneAlarmOnOff", "false", this);
            // Humidity limits are used as saved, without unit handling; the same gate and order
            // follow.
            String data2[] = getMinMaxTemperatureForTabs1(true).split(",");
            min = data2[0];
            max = data2[1];

            trCurrentHumidity1 = trCurrentHumidity;
            trMinimumHumidity = Integer.parseInt(min);

            trMaximumHumidity = Integer.parseInt(max);
            if (trHumidityMinAlarm.equalsIgnoreCase("true")) {
                if (!String.valueOf(trMinimumHumidity).equalsIgnoreCase("0")) {
                }
            } else {
                trMinimumHumidity = 1;
            }
            if (!String.valueOf(trMaximumHumidity).equalsIgnoreCase("0")) {
            }
            // Same precedence as for temperature. Example: limits 40 and 70 with the maximum alarm
            // on, and a reading of 75: 75 > 70 opens the gate and the maximum dialog shows.
            if ((trMinimumHumidity != 0) && (trCurrentHumidity1 < trMinimumHumidity) || (trCurrentHumidity1 > trMaximumHumidity)) {
                trActivateMinHUMAlarm1 = true;
                trActivateMaxHumAlarm1 = true;
            }

            // Temperature and humidity alarms share _dialog, so a humidity alarm right after a
            // temperature one replaces its title.
            if (trCurrentHumidity1 <= trMinimumHumidity && trActivateMinHUMAlarm1 && trHumidityMinAlarm.equalsIgnoreCase("true")) {
                openDialog(true, false, 1);
            } else if (trCurrentHumidity1 >= trMaximumHumidity && trActivateMaxHumAlarm1 && trHumidityMaxAlarm.equalsIgnoreCase("true")) {
                openDialog(false, false, 1);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same checks as for tab one, using tab two's limits and the TabTwo alarm switches, with tabNo
     * 2 for the dialog.
     */
    private void showMinMaxTemperatureAlarm2(int trCurrentTemperature, int trCurrentHumidity) {
        int trMinimumTemperature, trCurrentTemperature1, trMaximumTemperature, trMinimumHumidity, trMaximumHumidity,
                trCurrentHumidity1;
        boolean trActivateMinTempAlarm2 = false, trActivateMaxTempAlarm2 = false, trActivateMinHUMAlarm2 = false, trActivateMaxHumAlarm2 = false;
        String min, max;

        try {
            // The limits come from getMinMaxTemperatureForTabs2, in the display unit.
            String data[] = getMinMaxTemperatureForTabs2(false).split(",");
            min = data[0].replace("℃", "").replace("℉", "");
            max = data[1].replace("℃", "").replace("℉", "");

            trCurrentTemperature1 = trCurrentTemperature;
            trMinimumTemperature = Integer.parseInt(min);
            trMaximumTemperature = Integer.parseInt(max);
            String trTemperatureMinAlarm = Util.loadPrefrence("temperatureTabTwoMinAlarmOnOff", "false", this);
            String trTemperatureMaxAlarm = Util.loadPrefrence("temperatureTabTwoMaxAlarmOnOff", "false", this);
            if (trTemperatureMinAlarm.equalsIgnoreCase("true")) {
                if (!String.valueOf(trMinimumTemperature).equalsIgnoreCase("0")) {
                }
            } else {
                trMinimumTemperature = 1;
            }
            if (!String.valueOf(trMaximumTemperature).equalsIgnoreCase("0")) {
            }
            // (min != 0 && cur < min) || cur > max, as for tab one.
            if ((trMinimumTemperature != 0) && (trCurrentTemperature1 < trMinimumTemperature) || (trCurrentTemperature1 > trMaximumTemperature)) {
                trActivateMinTempAlarm2 = true;
                trActivateMaxTempAlarm2 = true;

            }

            if (trCurrentTemperature1 <= trMinimumTemperature && trActivateMinTempAlarm2 && trTemperatureMinAlarm.equalsIgnoreCase("true")) {
                openDialog(true, true, 2);
            } else if (trCurrentTemperature1 >= trMaximumTemperature && trActivateMaxTempAlarm2 && trTemperatureMaxAlarm.equalsIgnoreCase("true")) {
                openDialog(false, true, 2);
            }

            String trHumidityMinAlarm = Util.loadPrefrence("humidityMinTabTwoAlarmOnOff", "false", this);
            String trHumidityMaxAlarm = Util.loadPrefrence("humidityMaxTabTwoAlarmOnOff", "false", this);
            // Tab two's humidity limits, used as saved.
            String data2[] = getMinMaxTemperatureForTabs2(true).split(",");

            min = data2[0];
            max = data2[1];

            trCurrentHumidity1 = trCurrentHumidity;
            trMinimumHumidity = Integer.parseInt(min);

            trMaximumHumidity = Integer.parseInt(max);
            if (trHumidityMinAlarm.equalsIgnoreCase("true")) {
                if (!String.valueOf(trMinimumHumidity).equalsIgnoreCase("0")) {
                }
            } else {
                trMinimumHumidity = 1;
            }
            if (!String.valueOf(trMaximumHumidity).equalsIgnoreCase("0")) {
            }
            // Same humidity gate as for tab one.
            if ((trMinimumHumidity != 0) && (trCurrentHumidity1 < trMinimumHumidity) || (trCurrentHumidity1 > trMaximumHumidity)) {
                trActivateMinHUMAlarm2 = true;
                trActivateMaxHumAlarm2 = true;
            }

            if (trCurrentHumidity1 <= trMinimumHumidity && trActivateMinHUMAlarm2 && trHumidityMinAlarm.equalsIgnoreCase("true")) {
                openDialog(true, false, 2);
            } else if (trCurrentHumidity1 >= trMaximumHumidity && trActivateMaxHumAlarm2 && trHumidityMaxAlarm.equalsIgnoreCase("true")) {
                openDialog(false, false, 2);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Same checks as for tab one, using tab three's limits and the TabThree alarm switches, with
     * tabNo 3.
     */
    private void showMinMaxTemperatureAlarm3(int trCurrentTemperature, int trCurrentHumidity) {
        int trMinimumTemperature, trCurrentTemperature1, trMaximumTemperature, trMinimumHumidity, trMaximumHumidity,
                trCurrentHumidity1;
        boolean trActivateMinTempAlarm3 = false, trActivateMaxTempAlarm3 = false, trActivateMinHUMAlarm3 = false, trActivateMaxHumAlarm3 = false;
        String min, max;

        try {
            // The limits come from getMinMaxTemperatureForTabs3, in the display unit.
            String data[] = getMinMaxTemperatureForTabs3(false).split(",");
            min = data[0].replace("℃", "").replace("℉", "");
            max = data[1].replace("℃", "").replace("℉", "");

            trCurrentTemperature1 = trCurrentTemperature;
            trMinimumTemperature = Integer.parseInt(min);
            trMaximumTemperature = Integer.parseInt(max);

            String trTemperatureMinAlarm = Util.loadPrefrence("temperatureTabThreeMinAlarmOnOff", "false", this);
            String trTemperatureMaxAlarm = Util.loadPrefrence("temperatureTabThreeMaxAlarmOnOff", "false", this);
            if (trTemperatureMinAlarm.equalsIgnoreCase("true")) {
                if (!String.valueOf(trMinimumTemperature).equalsIgnoreCase("0")) {
                }
            } else {
                trMinimumTemperature = 1;
            }
            if (!String.valueOf(trMaximumTemperature).equalsIgnoreCase("0")) {
            }
            // (min != 0 && cur < min) || cur > max, as for tab one.
            if ((trMinimumTemperature != 0) && (trCurrentTemperature1 < trMinimumTemperature) || (trCurrentTemperature1 > trMaximumTemperature)) {
                trActivateMinTempAlarm3 = true;
                trActivateMaxTempAlarm3 = true;

            }
            if (trCurrentTemperature1 <= trMinimumTemperature && trActivateMinTempAlarm3 && trTemperatureMinAlarm.equalsIgnoreCase("true")) {
                openDialog(true, true, 3);
            } else if (trCurrentTemperature1 >= trMaximumTemperature && trActivateMaxTempAlarm3 && trTemperatureMaxAlarm.equalsIgnoreCase("true")) {
                openDialog(false, true, 3);
            }

            String trHumidityMinAlarm = Util.loadPrefrence("humidityMinTabThreeAlarmOnOff", "false", this);
            String trHumidityMaxAlarm = Util.loadPrefrence("humidityMaxTabThreeAlarmOnOff", "false", this);
            // Tab three's humidity limits, used as saved.
            String data2[] = getMinMaxTemperatureForTabs3(true).split(",");

            min = data2[0];
            max = data2[1];

            trCurrentHumidity1 = trCurrentHumidity;
            trMinimumHumidity = Integer.parseInt(min);

            trMaximumHumidity = Integer.parseInt(max);
            if (trHumidityMinAlarm.equalsIgnoreCase("true")) {
                if (!String.valueOf(trMinimumHumidity).equalsIgnoreCase("0")) {
                }
            } else {
                trMinimumHumidity = 1;
            }
            if (!String.valueOf(trMaximumHumidity).equalsIgnoreCase("0")) {
            }
            // Same humidity gate as for tab one.
            if ((trMinimumHumidity != 0) && (trCurrentHumidity1 < trMinimumHumidity) || (trCurrentHumidity1 > trMaximumHumidity)) {
                trActivateMinHUMAlarm3 = true;
                trActivateMaxHumAlarm3 = true;

            }
            if (trCurrentHumidity1 <= trMinimumHumidity && trActivateMinHUMAlarm3 && trHumidityMinAlarm.equalsIgnoreCase("true")) {
                openDialog(true, false, 3);
            } else if (trCurrentHumidity1 >= trMaximumHumidity && trActivateMaxHumAlarm3 && trHumidityMaxAlarm.equalsIgnoreCase("true")) {
                openDialog(false, false, 3);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same checks as for tab one, using tab four's limits and the TabFour alarm switches, with
     * tabNo 4.
     */
    private void showMinMaxTemperatureAlarm4(int trCurrentTemperature, int trCurrentHumidity) {
        int trMinimumTemperature, trCurrentTemperature1, trMaximumTemperature, trMinimumHumidity, trMaximumHumidity,
                trCurrentHumidity1;
        boolean trActivateMinTempAlarm4 = false, trActivateMaxTempAlarm4 = false, trActivateMinHUMAlarm4 = false, trActivateMaxHumAlarm4 = false;
        String min, max;

        try {
            // The limits come from getMinMaxTemperatureForTabs4, in the display unit.
            String data[] = getMinMaxTemperatureForTabs4(false).split(",");
            min = data[0].replace("℃", "").replace("℉", "");
            max = data[1].replace("℃", "").replace("℉", "");

            trCurrentTemperature1 = trCurrentTemperature;
            trMinimumTemperature = Integer.parseInt(min);
            trMaximumTemperature = Integer.parseInt(max);
            String trTemperatureMinAlarm = Util.loadPrefrence("temperatureTabFourMinAlarmOnOff", "false", this);
            String trTemperatureMaxAlarm = Util.loadPrefrence("temperatureTabFourMaxAlarmOnOff", "false", this);
            if (trTemperatureMinAlarm.equalsIgnoreCase("true")) {
                if (!String.valueOf(trMinimumTemperature).equalsIgnoreCase("0")) {
                }
            } else {
                trMinimumTemperature = 1;
            }
            if (!String.valueOf(trMaximumTemperature).equalsIgnoreCase("0")) {
            }
            // (min != 0 && cur < min) || cur > max, as for tab one.
            if ((trMinimumTemperature != 0) && (trCurrentTemperature1 < trMinimumTemperature) || (trCurrentTemperature1 > trMaximumTemperature)) {
                trActivateMinTempAlarm4 = true;
                trActivateMaxTempAlarm4 = true;
            }

            if (trCurrentTemperature1 <= trMinimumTemperature && trActivateMinTempAlarm4 && trTemperatureMinAlarm.equalsIgnoreCase("true")) {

                openDialog(true, true, 4);
            } else if (trCurrentTemperature1 >= trMaximumTemperature && trActivateMaxTempAlarm4 && trTemperatureMaxAlarm.equalsIgnoreCase("true")) {
                openDialog(false, true, 4);
            }
            String trHumidityMinAlarm = Util.loadPrefrence("humidityMinTabFourAlarmOnOff", "false", this);
            String trHumidityMaxAlarm = Util.loadPrefrence("humidityMaxTabFourAlarmOnOff", "false", this);
            // Tab four's humidity limits, used as saved.
            String data2[] = getMinMaxTemperatureForTabs4(true).split(",");

            min = data2[0];
            max = data2[1];

            trCurrentHumidity1 = trCurrentHumidity;
            trMinimumHumidity = Integer.parseInt(min);
            trMaximumHumidity = Integer.parseInt(max);
            if (trHumidityMinAlarm.equalsIgnoreCase("true")) {
                if (!String.valueOf(trMinimumHumidity).equalsIgnoreCase("0")) {
                }
            } else {
                trMinimumHumidity = 1;
            }
            if (!String.valueOf(trMaximumHumidity).equalsIgnoreCase("0")) {
            }
            // Same humidity gate as for tab one.
            if ((trMinimumHumidity != 0) && (trCurrentHumidity1 < trMinimumHumidity) || (trCurrentHumidity1 > trMaximumHumidity)) {
                trActivateMinHUMAlarm4 = true;
                trActivateMaxHumAlarm4 = true;
            }
            if (trCurrentHumidity1 <= trMinimumHumidity && trActivateMinHUMAlarm4 && trHumidityMinAlarm.equalsIgnoreCase("true")) {
                openDialog(true, false, 4);
            } else if (trCurrentHumidity1 >= trMaximumHumidity && trActivateMaxHumAlarm4 && trHumidityMaxAlarm.equalsIgnoreCase("true")) {
                openDialog(false, false, 4);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns tab one's limits as "min,max" text, each "0" when not saved. Temperatures come in
     * the current display unit; humidity is returned raw.
     */
    private String getMinMaxTemperatureForTabs1(boolean isHumidity) {

        String min = "", max = "";
        String trTabName = tag;

        if (isHumidity == false) {
            min = Util.loadPrefrence("saveMinimumTemperatureOne", "0", this);
            max = Util.loadPrefrence("saveMaximumTemperatureOne", "0", this);
            // A missing selectedUnit counts as Celsius here, as it does elsewhere, where only
            // "true" means Fahrenheit.
            if (Util.loadPrefrence("selectedUnit", "false", this).equalsIgnoreCase("false")) {
                // Each limit is converted on its own; a "0" is not set and stays unconverted.
                if (!min.equalsIgnoreCase("0") && !min.endsWith("℃")) {
                    // A limit that does not already end in ℃ has both signs stripped and is passed
                    // to Util.convertTemprature with false. One ending in ℃ is returned with its
                    // sign, which the alarm code strips. Example: "86℉" in Celsius mode becomes
                    // convertTemprature(86, false).
                    min = String.valueOf(Util.convertTemprature(Integer.parseInt(min.replace("℃", "").replace("℉", "")), false));
                }
                if (!max.equalsIgnoreCase("0") && !max.endsWith("℃")) {
                    max = String.valueOf(Util.convertTemprature(Integer.parseInt(max.replace("℃", "").replace("℉", "")), false));
                }
            } else {
                // Fahrenheit mode works the same way, keeping values that end in ℉ and passing
                // true for the others.
                if (!min.equalsIgnoreCase("0") && !min.endsWith("℉")) {
                    min = String.valueOf(Util.convertTemprature(Integer.parseInt(min.replace("℉", "").replace("℃", "")), true));
                }
                if (!max.equalsIgnoreCase("0") && !max.endsWith("℉")) {
                    max = String.valueOf(Util.convertTemprature(Integer.parseInt(max.replace("℉", "").replace("℃", "")), true));
                }
            }
        } else {
            // Humidity limits are returned as saved, without conversion.
            min = Util.loadPrefrence("saveMinimumHumidityOne", "0", this);
            max = Util.loadPrefrence("saveMaximumHumidityOne", "0", this);
        }
        return min + "," + max;
    }

    /**
     * Tab two's limits, built as for tab one from the ...Two preference keys.
     */
    private String getMinMaxTemperatureForTabs2(boolean isHumidity) {

        String min = "", max = "";
        String trTabName = tag;

        if (isHumidity == false) {
            min = Util.loadPrefrence("saveMinimumTemperatureTwo", "0", this);
            max = Util.loadPrefrence("saveMaximumTemperatureTwo", "0", this);
            if (Util.loadPrefrence("selectedUnit", "false", this).equalsIgnoreCase("false")) {
                // In Celsius mode, a limit that is neither "0" nor ends in ℃ is converted with
                // false.
                if (!min.equalsIgnoreCase("0") && !min.endsWith("℃")) {
                    min = String.valueOf(Util.convertTemprature(Integer.parseInt(min.replace("℃", "").replace("℉", "")), false));
                }
                if (!max.equalsIgnoreCase("0") && !max.endsWith("℃")) {
                    max = String.valueOf(Util.convertTemprature(Integer.parseInt(max.replace("℃", "").replace("℉", "")), false));
                }
            } else {
                if (!min.equalsIgnoreCase("0") && !min.endsWith("℉")) {
                    min = String.valueOf(Util.convertTemprature(Integer.parseInt(min.replace("℉", "").replace("℃", "")), true));
                }
                if (!max.equalsIgnoreCase("0") && !max.endsWith("℉")) {
                    max = String.valueOf(Util.convertTemprature(Integer.parseInt(max.replace("℉", "").replace("℃", "")), true));
                }
            }
        } else {
            // Tab two's humidity limits, returned as saved.
            min = Util.loadPrefrence("saveMinimumHumidityTwo", "0", this);
            max = Util.loadPrefrence("saveMaximumHumidityTwo", "0", this);
        }
        return min + "," + max;
    }

    /**
     * Tab three's limits, built as for tab one from the ...Three preference keys.
     */
    private String getMinMaxTemperatureForTabs3(boolean isHumidity) {

        String min = "", max = "";
        String trTabName = tag;

        if (isHumidity == false) {
            min = Util.loadPrefrence("saveMinimumTemperatureThree", "0", this);
            max = Util.loadPrefrence("saveMaximumTemperatureThree", "0", this);
            if (Util.loadPrefrence("selectedUnit", "false", this).equalsIgnoreCase("false")) {
                if (!min.equalsIgnoreCase("0") && !min.endsWith("℃")) {
                    min = String.valueOf(Util.convertTemprature(Integer.parseInt(min.replace("℃", "").replace("℉", "")), false));
                }
                if (!max.equalsIgnoreCase("0") && !max.endsWith("℃")) {
                    max = String.valueOf(Util.convertTemprature(Integer.parseInt(max.replace("℃", "").replace("℉", "")), false));
                }
            } else {
                if (!min.equalsIgnoreCase("0") && !min.endsWith("℉")) {
                    min = String.valueOf(Util.convertTemprature(Integer.parseInt(min.replace("℉", "").replace("℃", "")), true));
                }
                if (!max.equalsIgnoreCase("0") && !max.endsWith("℉")) {
                    max = String.valueOf(Util.convertTemprature(Integer.parseInt(max.replace("℉", "").replace("℃", "")), true));
                }
            }
        } else {
            min = Util.loadPrefrence("saveMinimumHumidityThree", "0", this);
            max = Util.loadPrefrence("saveMaximumHumidityThree", "0", this);
        }
        return min + "," + max;
    }

    /**
     * Tab four's limits, built as for tab one from the ...Four preference keys.
     */
    private String getMinMaxTemperatureForTabs4(boolean isHumidity) {

        String min = "", max = "";
        String trTabName = tag;

        if (isHumidity == false) {
            min = Util.loadPrefrence("saveMinimumTemperatureFour", "0", this);
            max = Util.loadPrefrence("saveMaximumTemperatureFour", "0", this);
            if (Util.loadPrefrence("selectedUnit", "false", this).equalsIgnoreCase("false")) {
                if (!min.equalsIgnoreCase("0") && !min.endsWith("℃")) {
                    min = String.valueOf(Util.convertTemprature(Integer.parseInt(min.replace("℃", "").replace("℉", "")), false));
                }
                if (!max.equalsIgnoreCase("0") && !max.endsWith("℃")) {
                    max = String.valueOf(Util.convertTemprature(Integer.parseInt(max.replace("℃", "").replace("℉", "")), false));
                }
            } else {
                if (!min.equalsIgnoreCase("0") && !min.endsWith("℉")) {
                    min = String.valueOf(Util.convertTemprature(Integer.parseInt(min.replace("℉", "").replace("℃", "")), true));
                }
                if (!max.equalsIgnoreCase("0") && !max.endsWith("℉")) {
                    max = String.valueOf(Util.convertTemprature(Integer.parseInt(max.replace("℉", "").replace("℃", "")), true));
                }
            }
        } else {
            min = Util.loadPrefrence("saveMinimumHumidityFour", "0", this);
            max = Util.loadPrefrence("saveMaximumHumidityFour", "0", this);
        }
        return min + "," + max;
    }

    /**
     * on alarm dialog open
     * @param isMinimumAlarm
     * @param isTemperature
     * @param tabNo
     */
    private void openDialog(boolean isMinimumAlarm, boolean isTemperature, int tabNo) {
        // Needs _dialog from initView and prefs from getSensorName. tabNo is 1 to 4; any other
        // number leaves the name null, which the title shows as "null".
        TextView text = (TextView) _dialog.findViewById(R.id.title);
        text.setTextColor(Color.BLACK);

        String tab = null;
        if (tabNo == 1) {
            tab = prefs.getString("sensorOne", "1\n\nSensorblue");
        } else if (tabNo == (2)) {
            tab = prefs.getString("sensorTwo", "2\n\nSensorblue");
        } else if (tabNo == (3)) {
            tab = prefs.getString("sensorThree", "3\n\nSensorblue");
        } else if (tabNo == (4)) {
            tab = prefs.getString("sensorFour", "4\n\nSensorblue");
        }

        // The title combines the kind of limit with the tab's sensor name, for example the maximum
        // temperature prefix, " for ", and the name saved under sensorTwo.
        if (isTemperature == true) {
            if (isMinimumAlarm) {
                text.setText(minimumTempAlarm + " for " + tab);
            } else {
                text.setText(maximumTempAlarm + " for " + tab);
            }
        } else {
            if (isMinimumAlarm) {
                text.setText(minimumHumidityAlarm + " for " + tab);
            } else {
                text.setText(maximumHumidityAlarm + " for " + tab);
            }
        }
        _dialog.show();
        // The tone plays only when alarmOnOff is "true". alarmFilePath falls back to the built-in
        // Beep1.
        if (Util.loadPrefrence("alarmOnOff", "false", this).equalsIgnoreCase("true")) {
            playMusic(Util.loadPrefrence("alarmFilePath", "Beep1", this));
        }
    }

    /**
     * Builds the alarm dialog; its ok button dismisses it and stops the tone
     */
    private void makeDialog() {
        // The title feature must be removed before setContentView, as the Dialog API requires.
        _dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        _dialog.setContentView(R.layout.alarm_dialog);
        // Not cancelable, so only the ok view closes the alarm.
        _dialog.setCancelable(false);

        _dialog.findViewById(R.id.ok_tv).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // onTouch runs for every touch event, so the first touch-down already dismisses
                // the dialog and stops the tone. Returning false lets the view handle the event as
                // well.
                _dialog.dismiss();
                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                }
                return false;
            }
        });
    }

    /**
     * Play tone on alarm
     * @param filename
     */
    protected void playMusic(String filename) {
        // A player is made up front so that the file branch below has one to work with.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        try {

            // The old player is released before a new one replaces it.
            if (filename.equalsIgnoreCase("Beep1")) {
                if (mMediaPlayer != null) {
                    mMediaPlayer.release();
                }
                mMediaPlayer = MediaPlayer.create(this, R.raw.beep1);
                mMediaPlayer.start();
            } else if (filename.equalsIgnoreCase("Beep2")) {
                if (mMediaPlayer != null) {
                    mMediaPlayer.release();
                }
                mMediaPlayer = MediaPlayer.create(this, R.raw.beep2);
                mMediaPlayer.start();
            } else {
                // A player that is still playing is reset first, since setDataSource needs an idle
                // player.
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.reset();
                }
                // Any name other than Beep1 or Beep2 is treated as a file path.
                mMediaPlayer.setDataSource(filename);
                mMediaPlayer.prepare();
                mMediaPlayer.start();

            }
        } catch (Exception e) {
            // On any failure the player is released and rebuilt, so the next alarm starts from a
            // fresh one.
            mMediaPlayer.release();
            mMediaPlayer = new MediaPlayer();
            // Only a player in the wrong state is tried again, fresh; a file that cannot be read
            // or played is not.
            if (e instanceof IllegalStateException) {
                playMusic(filename);
            }
        }
    }

    /**
     * Connects to, or scans for, the sensor of the selected tab
     * @param tagChanged
     */
    @Override
    public void onTabChanged(String tagChanged) {

        // A tab can change before initPhoneBluetooth has run, so the adapter is fetched here in
        // the same way if it is still null.
        if (mBluetoothAdapter == null) {
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                Toast.makeText(getParent(), "Ble not supported.", Toast.LENGTH_SHORT).show();
            }
        }
        // If Bluetooth is off, the enable prompt starts, and the code below still runs.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
        if (removeMap != null) {
            removeMap.removeMap();
        }
        // tag and tabIndex change together, before any connect, because connectGatt reads
        // tabIndex.
        tag = tagChanged;
        // The tag is parsed as a number: tag "3" gives index 2, and a tag that is not a number
        // throws NumberFormatException here.
        tabIndex = Integer.parseInt(tagChanged) - 1;

        // An empty list means no scan result has been taken yet, so Bluetooth setup and a scan
        // start instead. A list of more than four entries, which scan results can leave before the
        // next sort, leads to no connect or scan here.
        if (_deviceList.size() > 0) {
            if (_deviceList.size() <= 4) {
                if (progressDialog != null) {
                    progressDialog.hide();
                }
                if (tag.equalsIgnoreCase(getResources().getString(R.string.tab_one))) {
                    // Tab one connects if a sensor is bound to it; otherwise a new scan looks for
                    // one.
                    if (_deviceList.size() > 0 && !_deviceList.get(0).getDeviceAddress().equals("")) {
                        connectGatt(true);
                    } else {
                        scanLeDevice();
                    }
                } else if (tag.equalsIgnoreCase(getResources().getString(R.string.tab_two))) {
                    // Tab two needs a second entry with an address; otherwise it scans.
                    if (_deviceList.size() > 1 && !_deviceList.get(1).getDeviceAddress().equals("")) {
                        connectGatt(true);
                    } else {
                        scanLeDevice();
                    }
                } else if (tag.equalsIgnoreCase(getResources().getString(R.string.tab_three))) {

                    if (_deviceList.size() > 2 && !_deviceList.get(2).getDeviceAddress().equals("")) {
                        connectGatt(true);
                    } else {
                        scanLeDevice();
                    }
                } else {
                    // Any tag other than tabs one to three is treated as tab four, which needs a
                    // fourth entry with an address.
                    if (_deviceList.size() > 3 && !_deviceList.get(3).getDeviceAddress().equals("")) {
                        connectGatt(true);
                    } else {
                        scanLeDevice();
                    }
                }
            }

        } else {
            initPhoneBluetooth();
        }
    }

    @Override
    public void writeData() {
        // The unit byte pair: the first byte is 1 when selectedUnit is "true", which is also when
        // the decoders show Fahrenheit.
        byte[] data = {0x00, 0x00};
        if (Util.loadPrefrence("selectedUnit", "", this).equalsIgnoreCase("true")) {
            data[0] = 0x01;
        } else {
            data[0] = 0x00;
        }
        // Goes to all sensors through writeDataOnBle, not only the selected one.
        writeDataOnBle(data, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the location-settings request is handled. Whether location was turned on or not,
        // the tabs are added and Bluetooth is set up, so BLE work goes on either way.
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            switch (resultCode){
                case Activity.RESULT_OK:
                    Toast.makeText(this, "GPS ON", Toast.LENGTH_SHORT).show();
                    scaneDevices();
                    initPhoneBluetooth();
                    break;
                case Activity.RESULT_CANCELED:
                    Toast.makeText(this, "GPS OFF", Toast.LENGTH_SHORT).show();
                    scaneDevices();
                    initPhoneBluetooth();
                    break;

            }
        }
    }

    /**
     * Adds the tabs on the next run of a handler
     */
    private void scaneDevices() {
        // Posting defers addTAb until the current call, such as the permission callback, has
        // returned.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                addTAb();
            }
        });
    }

    public void settingsRequest(){
        GoogleApiClient mGoogleApiClient;

        // The client is connected before the check. Its connection listeners are this activity's
        // methods, which do nothing.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
            .addApi(LocationServices.API)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this).build();
            mGoogleApiClient.connect();

        // High accuracy, a 30 s interval and a 5 s fastest interval only shape the settings check;
        // no location updates are requested here.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        // Asks for the settings dialog to be shown whenever a resolution is possible.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        // SUCCESS adds the tabs, and RESOLUTION_REQUIRED leads to onActivityResult with
        // REQUEST_CHECK_SETTINGS. The SETTINGS_CHANGE_UNAVAILABLE case adds no tabs here.
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                final LocationSettingsStates state = result.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied.
                        scaneDevices();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(HomeTabActivity.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied and cannot be fixed from here.
                        break;
                }
            }
        });
    }

    /**
     * The Google API client callbacks do nothing; the settings check uses only its own result
     * callback.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * True for 3000 ms after a first back press.
     */
    boolean doubleBackToExitPressedOnce;
    @Override
    public void onBackPressed() {
        // A second press within that window goes to the default back handling.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        }else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this,getResources().getString(R.string.tapAgainToExit), Toast.LENGTH_SHORT).show();

            // A new main-thread handler clears the flag after 3000 ms, so a later back press needs
            // two presses again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 3000);
        }
    }
}
