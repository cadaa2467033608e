package com.selnelix.ventus.bluetooth;

import android.app.ListActivity;

/**
 * The list screen that SearchDeviceActivity builds on.
 */
public class MyListActivity extends ListActivity {
}
