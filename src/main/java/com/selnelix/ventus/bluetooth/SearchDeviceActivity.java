/*
 * Scans for nearby Bluetooth devices behind a progress dialog, lists each one found, and opens a
 * serial connection to the device the user taps. onCreate registers receivers for the
 * discovery-finished and device-found broadcasts, then hands _discoveryWorkder to
 * SamplesUtils.indeterminate. The worker starts discovery and polls _discoveryFinished, which is
 * set either by the finished broadcast or by the dialog's dismiss listener. Found devices gather
 * in _devices, and showDevices rebuilds the list from it in order, so a list position is also an
 * index into _devices. The serial service created on a tap is kept in the public static
 * mSerialService.
 */
package com.selnelix.ventus.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.selnelix.ventus.R;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SearchDeviceActivity extends MyListActivity {
    public static final int MESSAGE_READ = 2;
    public static int MESSAGE_WRITE = 0;
    /**
     * Created once when the class loads and shared by every instance; showDevices posts adapter
     * changes through it, and it is also passed to the progress dialog helper.
     */
    private static Handler _handler = new Handler();
    public static StringBuffer hexString = new StringBuffer();
    public static InputStream inputStream;
    private static final String TAG = "SearchDeviceActivity";
    private static final int REQUEST_DISCOVERY = 1;
    private BluetoothAdapter _bluetooth = BluetoothAdapter.getDefaultAdapter();
    /**
     * Written by the finished receiver and the dismiss listener, read by the worker's polling
     * loop; volatile makes each write visible to whatever thread runs that loop.
     */
    private volatile boolean _discoveryFinished;
    /**
     * Devices in the order they were first reported; row N of the list shows element N, which
     * onListItemClick relies on.
     */
    private List<BluetoothDevice> _devices = new ArrayList<BluetoothDevice>();
    private String _selectedMacAddress = "";
    public static ImageView imageView;
    private Button disconnectButton;
    private Button saveButton;
    private EmulatorView mEmulatorView;
    private Handler mHandlerBT;
    private String sb;
    private byte FontStyleVal;
    private static final String NAME_SECURE = "BluetoothChatSecure";
    private static final String NAME_INSECURE = "BluetoothChatInsecure";
    private static final UUID MY_UUID_SECURE = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final UUID MY_UUID_INSECURE = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static BluetoothSocket socket = null;
    public static BluetoothSerialService mSerialService = null;
    public static BluetoothDevice device = null;

    private BluetoothDevice finalDevice;

    private int devicePosition;
    private Intent result = null;
    Intent tmpIntent;
    String fromActivity = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        setContentView(R.layout.searchbluetoothdevice);
        IntentFilter discoveryFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(_discoveryReceiver, discoveryFilter);

        IntentFilter foundFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiver(_foundReceiver, foundFilter);

        IntentFilter actionChanged = new IntentFilter(BluetoothAdapter.EXTRA_STATE);
        registerReceiver(null, actionChanged);

        // The worker runs while the dialog shows; on dismiss the listener below stops discovery
        // and publishes the final list.
        SamplesUtils.indeterminate(this, _handler, "Scanning...", _discoveryWorkder, new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                // Keeps cancelling until the adapter reports it is no longer discovering, then
                // raises the flag so the worker's loop ends, and shows what was found.
                while (_bluetooth.isDiscovering()) {
                    _bluetooth.cancelDiscovery();
                }
                _discoveryFinished = true;
                showDevices();
            }
        }, true);

    }

    private Runnable _discoveryWorkder = new Runnable() {
        public void run() {
            _bluetooth.startDiscovery();
            Log.d("EF-BTBee", ">>Starting Discovery");
            // Checks the flag every 100 ms and ends only once it is true; an interrupt is
            // swallowed, so the loop keeps waiting.
            while (!_discoveryFinished) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                }
            }
            Log.d("EF-BTBee", ">>Finished");
        }
    };

    private BroadcastReceiver _discoveryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("EF-BTBee", ">>unregisterReceiver");
            // Both receivers are dropped when discovery ends, so later found broadcasts no longer
            // change the list.
            unregisterReceiver(_foundReceiver);
            unregisterReceiver(this);
            _discoveryFinished = true;
        }
    };

    private BroadcastReceiver _foundReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // BluetoothDevice equality compares the hardware address, so a device reported more
            // than once keeps a single row.
            if (!_devices.contains(device)) {
                _devices.add(device);
            }
            showDevices();
        }
    };

    protected void showDevices() {
        List<String> list = new ArrayList<String>();

        // Each row is the address, a line break, then the name; a device without a name shows the
        // text null on its second line, because string concatenation turns null into that word.
        if (_devices.size() > 0) {
            for (int i = 0, size = _devices.size(); i < size; i++) {
                BluetoothDevice d = _devices.get(i);
                String s = "" + d.getAddress() + "\n" + d.getName();
                list.add(s);
            }
        } else {
            list.add("No device");
        }

        Log.d("EF-BTBee", ">>showDevices");
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, list);
        // The adapter is set in a posted task, so it runs on the looper thread the shared handler
        // belongs to rather than in the caller.
        _handler.post(new Runnable() {

            @Override
            public void run() {
                setListAdapter(adapter);
                getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            }
        });
    }


    /**
     * Removes the bond with the given device through the hidden removeBond method.
     */
    private void unpairDevice(BluetoothDevice device) {
        try {
            // removeBond is looked up by name with no parameters; any failure, including a missing
            // method, is logged and ignored, so the caller goes on to connect either way.
            Method m = device.getClass()
                    .getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Log.d("EF-BTBee", ">>Click device");
        // Position indexes _devices directly, matching the row order built in showDevices.
        devicePosition = position;
        result = new Intent();
        result.putExtra(BluetoothDevice.EXTRA_DEVICE, _devices.get(devicePosition));
        finalDevice = result.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        unpairDevice(finalDevice);
        // A new service replaces whatever mSerialService held before, so each tap starts a fresh
        // connection attempt.
        mSerialService = new BluetoothSerialService(SearchDeviceActivity.this, mHandlerBT, mEmulatorView);
        mSerialService.connect(finalDevice);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Every key press closes the activity before the default key handling runs.
     */
    public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
        finish();
        return super.onKeyDown(keyCode, keyevent);
    }

}
