/*
 * Drives SearchDeviceActivity under Robolectric with the broadcasts a Bluetooth scan sends. Each
 * test starts with the activity's dialog showing, feeds ACTION_FOUND intents through found, and
 * ends the scan through discoveryFinished, which waits for that dialog to close. The tests then
 * read the list adapter. Found devices appear once each, a tap unbonds one and gets a serial-port
 * socket connected, and an empty scan leaves one placeholder row.
 */
package com.selnelix.ventus.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class SearchDeviceActivityTest {
    /**
     * The standard Serial Port Profile UUID. The test asks the tapped device for a socket on it
     * and waits for that socket to be connected.
     */
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private SearchDeviceActivity search;

    @Before
    public void startSearching() {
        search = Robolectric.buildActivity(SearchDeviceActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // discoveryFinished calls getLatestDialog().isShowing(), so a dialog must already exist
        // here or that call would fail on null.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private void found(BluetoothDevice device) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // Runs the receiver before found returns, so the list is up to date for the next step.
        ShadowLooper.idleMainLooper();
    }

    private void discoveryFinished() throws InterruptedException {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.bluetooth.BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // Polls for about 2 seconds (100 × 20 ms), because closing the dialog can take more than
        // one pass of the main looper. On timeout it returns without failing, and the assertions
        // after it report the problem.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void foundDevicesAreListedAndATapUnpairsAndConnectsToOne() throws Exception {
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("Printer");
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(printer).setCreatedBond(true);
        found(printer);
        found(ShadowBluetoothDevice.newInstance("00:11:22:33:44:66"));
        // The printer is reported twice, so the count of 2 below shows that a repeated address is
        // listed once.
        found(printer);
        discoveryFinished();
        ListAdapter list = search.getListView().getAdapter();
        assertEquals(2, list.getCount());
        assertEquals("00:11:22:33:44:55\nPrinter", list.getItem(0));

        search.getListView().performItemClick(null, 0, 0);
        // This is checked right after the click with no looper idle, so the unpair must happen
        // within the click handling.
        assertEquals(BluetoothDevice.BOND_NONE, printer.getBondState());
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(SERIAL_PORT);
        // The connection completes some time after the click, so this polls for up to about 2
        // seconds.
        for (int i = 0; i < 100 && !socket.isConnected(); i++) {
            Thread.sleep(20);
        }
        assertTrue(socket.isConnected());
    }

    @Test
    public void anEmptySearchShowsNoDevice() throws InterruptedException {
        discoveryFinished();
        ListAdapter list = search.getListView().getAdapter();
        // With no device found, the adapter still holds one row, the "No device" text.
        assertEquals(1, list.getCount());
        assertEquals("No device", list.getItem(0));
    }
}
