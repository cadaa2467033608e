/*
 * Runs a settings screen that opens sub-screens for sensor name, language, alarm and units, stores
 * an alarm on/off flag, shows the device's location on an embedded map, and can wipe all sensor
 * data. onCreateView builds the location client and asks for the map asynchronously. onStart
 * connects the client, and onConnected places a marker from the last known fix and subscribes to
 * updates that reach onLocationChanged. onMapReady supplies the map that showMarkerOnMap needs.
 * Removing devices resets static state in HomeTabActivity, Constant and the four tab fragments,
 * overwrites saved preferences, then restarts HomeTabActivity.
 */
package com.selnelix.ventus.setting;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selnelix.PermissionManager.FragmentManagePermission;
import com.selnelix.ventus.HomeTabActivity;
import com.selnelix.ventus.R;
import com.selnelix.ventus.bean.DeviceInfo;
import com.selnelix.ventus.interfcae.RemoveMap;
import com.selnelix.ventus.tab.TabFourFragment;
import com.selnelix.ventus.tab.TabOneFragment;
import com.selnelix.ventus.tab.TabThreeFragment;
import com.selnelix.ventus.tab.TabTwoFragment;
import com.selnelix.ventus.util.Constant;
import com.selnelix.ventus.util.Util;

/**
 * Registers itself with HomeTabActivity through setRemoveMAp, so the activity can later call
 * removeMap to take this fragment off the screen.
 */
public class SettingFragment extends FragmentManagePermission implements
		View.OnClickListener, RemoveMap, LocationListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {

	private SupportMapFragment map;
	private CheckBox _soundChk;
	protected GoogleApiClient mGoogleApiClient;
	/**
	 * Shared by every instance: asks for high-accuracy fixes about every 15 seconds, and accepts
	 * them as often as every 10 seconds.
	 */
	private static final LocationRequest REQUEST = LocationRequest.create()
			.setInterval(15000)
			.setFastestInterval(10000)
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

	private View v;
	/**
	 * Null until onMapReady runs; gdrawMap dereferences it, and showMarkerOnMap checks it first.
	 */
	private GoogleMap gMap;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = null;

		try {
			v = inflater.inflate(R.layout.settings, container, false);
			// With no container the layout is still inflated into v, but null is returned and
			// neither the location client nor the map is set up.
			if (container == null) {
				view = null;
			} else {

				buildGoogleApiClient();
				// The cast requires the host to be a HomeTabActivity.
				HomeTabActivity activity = (HomeTabActivity) getActivity();
				activity.setRemoveMAp(this);
				// The map fragment sits inside the settings layout, so it is found through the
				// child fragment manager; the map itself arrives later in onMapReady.
				map = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map));
				map.getMapAsync(this);				
				
				view = v;
			}
		} catch (InflateException e) {
			
		}

		// Null when there was no container or inflation threw an InflateException, which is
		// swallowed.
		return view;
	}

	/**
	 * Builds a GoogleApiClient. Uses the addApi() method to request the
	 * LocationServices API.
	 */
	protected synchronized void buildGoogleApiClient() {

		mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API).build();

	}

	@Override
	public void onStart() {
		super.onStart();
		// Each start connects again; success leads to onConnected and failure to
		// onConnectionFailed.
		mGoogleApiClient.connect();

	}

	@Override
	public void onStop() {
		super.onStop();

		// Disconnects when connected or still connecting; onStart connects again.
		if (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting()) {
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	public void removeMap() {

		try {
			// Uses the parent fragment manager. Any exception from building or committing the
			// transaction is swallowed, so a removal that cannot happen has no visible effect.
			getFragmentManager().beginTransaction().remove(SettingFragment.this)
			.commit();
		} catch (Exception e) {

		}

	}

	@Override
	public void onClick(View v) {
		// Most cases open a sub-screen through Util.openFragment. The back button, the checkbox
		// (which saves its new state) and remove-devices (which asks first) are handled
		// separately. map_tv gets this listener in onActivityCreated but has no case, so it falls
		// to default and does nothing.
		switch (v.getId()) {
		case R.id.back_btn:
			Util.goBack(this);
			break;
		case R.id.sensor_name_txt:
			// Edit sensor name
			Util.openFragment(new EditSensorNameFragment(), getActivity());
			break;
		case R.id.langu:
			Util.openFragment(new ChangeLanguageFragment(), getActivity());
			break;
		case R.id.sound_rl:
			Util.openFragment(new AlarmFragment(), getActivity());
			break;
		case R.id.sound_chk:
			saveAlarmOnOffState();
			break;
		case R.id.unit_tv:
			Util.openFragment(new UnitFragment(), getActivity());
			break;
		case R.id.tv_removeDevices:
			createAndShowAlertDialog();
			break;
		default:
			break;
		}

	}

	private void createAndShowAlertDialog() {
		// Only the positive button starts the wipe; cancel just dismisses the dialog.
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		builder.setTitle("Remove Devices");

		builder.setMessage("Are you sure want to remove all devices ?");

		builder.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteAllDevicesData();
					}
				});

		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
		
	}

	private void deleteAllDevicesData() {
		// Everything below works on the host activity, so this must run while the fragment is
		// attached to a HomeTabActivity.
		HomeTabActivity myActivity = (HomeTabActivity) getActivity();

		// Pending callbacks and messages on each of the four handlers are dropped before any state
		// is reset; a handler that is null is skipped.
		if(((HomeTabActivity)getActivity()).mHandlerFirst != null)
			((HomeTabActivity)getActivity()).mHandlerFirst.removeCallbacksAndMessages(null);

		if(((HomeTabActivity)getActivity()).mHandler2 != null)
			((HomeTabActivity)getActivity()).mHandler2.removeCallbacksAndMessages(null);

		if(((HomeTabActivity)getActivity()).mHandler3 != null)
			((HomeTabActivity)getActivity()).mHandler3.removeCallbacksAndMessages(null);

		if(((HomeTabActivity)getActivity()).mHandler4 != null)
			((HomeTabActivity)getActivity()).mHandler4.removeCallbacksAndMessages(null);

		// The four sensor slots are reset side by side: listeners become null, reading lists are
		// emptied, battery values and te/hu become zero, and the humidity strings become empty.
		HomeTabActivity.temperatureAndHumidityUpdateListener1 = null;
		HomeTabActivity.temperatureAndHumidityUpdateListener2 = null;
		HomeTabActivity.temperatureAndHumidityUpdateListener3 = null;
		HomeTabActivity.temperatureAndHumidityUpdateListener4 = null;
		
		Constant.tempList1.clear();
		Constant.humList1.clear();
		Constant.tempList2.clear();
		Constant.humList2.clear();
		Constant.tempList3.clear();
		Constant.humList3.clear();
		Constant.tempList4.clear();
		Constant.humList4.clear();
		
		Constant.CURRENT_TEMPERATURE = "";
		Constant.CURRENT_HUMIDITY = "";
		Constant.BATTERY_STSTUS1 = 0;
		Constant.BATTERY_STSTUS2 = 0;
		Constant.BATTERY_STSTUS3 = 0;
		Constant.BATTERY_STSTUS4 = 0;
		Constant.HUMIDITY1 = "";
		Constant.HUMIDITY2 = "";
		Constant.HUMIDITY3 = "";
		Constant.HUMIDITY4 = "";
		HomeTabActivity.te1 = 0;
		HomeTabActivity.hu1 = 0;
		HomeTabActivity.te2 = 0;
		HomeTabActivity.hu2 = 0;
		HomeTabActivity.te3 = 0;
		HomeTabActivity.hu3 = 0;
		HomeTabActivity.te4 = 0;
		HomeTabActivity.hu4 = 0;
		
		Constant.sTabOneConnected = false;
		Constant.sTabTwoConnected = false;
		Constant.sTabThreeConnected = false;
		Constant.sTabFourConnected = false;
		// Saved per-tab values are overwritten with empty strings rather than removed. Each slot
		// has its own key, spelled exactly as it is read elsewhere.
		Util.savePreferences("tabOneLastUpdatedDateTime", "", getActivity());
		Util.savePreferences("tabTwoLastUpdatedDateTime", "", getActivity());
		Util.savePreferences("tabThreeLastUpdatedDateTime", "", getActivity());
		Util.savePreferences("tabFourLastUpdatedDateTime", "", getActivity());
		
		Util.savePreferences("tabOneTemperature", "", getActivity());
		Util.savePreferences("tabTwoTemperature", "", getActivity());
		Util.savePreferences("tabThreeTemperature", "", getActivity());
		Util.savePreferences("tabFourTemperature", "", getActivity());
		
		Util.savePreferences("tabOneId", "", getActivity());
		Util.savePreferences("tabTwoId", "", getActivity());
		Util.savePreferences("tabThreeId", "", getActivity());
		Util.savePreferences("tabFourId", "", getActivity());
		
		Util.savePreferences("tabOneHumidity", "", getActivity());
		Util.savePreferences("tabTeoHumidity", "", getActivity());
		Util.savePreferences("tabThreeHumidity", "", getActivity());
		Util.savePreferences("tabFourHumidity", "", getActivity());
		
		// Minimum and maximum temperature and humidity limits for all four slots are stored as the
		// string 0.
		Util.savePreferences("saveMinimumTemperatureOne", "0", getActivity());
		Util.savePreferences("saveMaximumTemperatureOne", "0",getActivity());
		Util.savePreferences("saveMinimumHumidityOne", "0", getActivity());
		Util.savePreferences("saveMaximumHumidityOne", "0", getActivity());
		
		Util.savePreferences("saveMinimumTemperatureTwo", "0", getActivity());
		Util.savePreferences("saveMaximumTemperatureTwo", "0", getActivity());
		Util.savePreferences("saveMinimumHumidityTwo", "0", getActivity());
		Util.savePreferences("saveMaximumHumidityTwo", "0", getActivity());
		
		Util.savePreferences("saveMinimumTemperatureThree", "0", getActivity());
		Util.savePreferences("saveMaximumTemperatureThree", "0", getActivity());
		Util.savePreferences("saveMinimumHumidityThree", "0", getActivity());
		Util.savePreferences("saveMaximumHumidityThree", "0", getActivity());
		
		Util.savePreferences("saveMinimumTemperatureFour", "0", getActivity());
		Util.savePreferences("saveMaximumTemperatureFour", "0", getActivity());
		Util.savePreferences("saveMinimumHumidityFour", "0", getActivity());
		Util.savePreferences("saveMaximumHumidityFour", "0", getActivity());

		// The tab fragments' text views are static and may not exist yet, so each is null-checked
		// before being blanked.
		if(TabOneFragment.temperatureTxt != null)
			TabOneFragment.temperatureTxt.setText("");

		if(TabOneFragment.humidityTxt != null)
			TabOneFragment.humidityTxt.setText("");

		if(TabOneFragment._last_updated_time_tv != null)
			TabOneFragment._last_updated_time_tv.setText("");

		if(TabTwoFragment.temperatureTxt != null)
			TabTwoFragment.temperatureTxt.setText("");

		if(TabTwoFragment.humidityTxt != null)
			TabTwoFragment.humidityTxt.setText("");

		if(TabTwoFragment._last_updated_time_tv != null)
			TabTwoFragment._last_updated_time_tv.setText("");

		if(TabThreeFragment.temperatureTxt != null)
			TabThreeFragment.temperatureTxt.setText("");

		if(TabThreeFragment.humidityTxt != null)
			TabThreeFragment.humidityTxt.setText("");

		if(TabThreeFragment._last_updated_time_tv != null)
			TabThreeFragment._last_updated_time_tv.setText("");

		if(TabFourFragment.temperatureTxt != null)
			TabFourFragment.temperatureTxt.setText("");

		if(TabFourFragment.humidityTxt != null)
			TabFourFragment.humidityTxt.setText("");

		if(TabFourFragment._last_updated_time_tv != null)
			TabFourFragment._last_updated_time_tv.setText("");

		// Scanning is stopped through the static adapter using the activity's callback. This must
		// happen before the reference is set to null, because the stop call goes through it.
		HomeTabActivity.mBluetoothAdapter.stopLeScan(myActivity.mBLeScanCallback);
		
		HomeTabActivity.mBluetoothAdapter = null;
		// For each of the four GATT slots that is open, the connection is disconnected and closed.
		// If _deviceList has an entry at that index with a non-empty address, a new connectGatt is
		// opened with autoConnect false and no callback, and it is stored back in the slot. Slots
		// match list positions by index; for example, slot 2 reconnects only when at least three
		// devices are listed.
		if (myActivity.mBluetoothGatt[0] != null) {
			myActivity.mBluetoothGatt[0].disconnect();
			myActivity.mBluetoothGatt[0].close();

			if(HomeTabActivity._deviceList.size() > 0) {
				DeviceInfo deviceInfo = HomeTabActivity._deviceList.get(0);
				if(!deviceInfo.getDeviceAddress().equals("")) {
					BluetoothDevice mDevice = deviceInfo.getDevice();
					myActivity.mBluetoothGatt[0] = mDevice.connectGatt(myActivity, false, null);
				}
			}
		}
		if (myActivity.mBluetoothGatt[1] != null) {
			myActivity.mBluetoothGatt[1].disconnect();
			myActivity.mBluetoothGatt[1].close();
			
			if(HomeTabActivity._deviceList.size() > 1) {
				DeviceInfo deviceInfo = HomeTabActivity._deviceList.get(1);
				if(!deviceInfo.getDeviceAddress().equals("")) {
					BluetoothDevice mDevice = deviceInfo.getDevice();
					myActivity.mBluetoothGatt[1] = mDevice.connectGatt(myActivity, false, null);
				}
			}
		}
		if (myActivity.mBluetoothGatt[2] != null) {
			myActivity.mBluetoothGatt[2].disconnect();
			myActivity.mBluetoothGatt[2].close();

			if(HomeTabActivity._deviceList.size() > 2) {
				DeviceInfo deviceInfo = HomeTabActivity._deviceList.get(2);
				if(!deviceInfo.getDeviceAddress().equals("")) {
					BluetoothDevice mDevice = deviceInfo.getDevice();
					myActivity.mBluetoothGatt[2] = mDevice.connectGatt(myActivity, false, null);
				}
			}
		}
		if (myActivity.mBluetoothGatt[3] != null) {
			myActivity.mBluetoothGatt[3].disconnect();
			myActivity.mBluetoothGatt[3].close();
			
			if(HomeTabActivity._deviceList.size() > 3) {
				DeviceInfo deviceInfo = HomeTabActivity._deviceList.get(3);
				if(!deviceInfo.getDeviceAddress().equals("")) {
					BluetoothDevice mDevice = deviceInfo.getDevice();
					myActivity.mBluetoothGatt[3] = mDevice.connectGatt(myActivity, false, null);
				}
			}
		}
		
		// The list is cleared only after the reconnect steps above, because those steps read
		// devices from it.
		HomeTabActivity._deviceList.clear();

		myActivity.mGattCallback1 = null;
		myActivity.mGattCallback2 = null;
		myActivity.mGattCallback3 = null;
		myActivity.mGattCallback4 = null;

		myActivity.initPhoneBluetooth();

		// The connection flag is reset after Bluetooth is reinitialised.
		HomeTabActivity.bConnect =  false;
		
		// Pops this screen, finishes the current activity and starts a new HomeTabActivity, so the
		// home screen is rebuilt after the reset.
		getFragmentManager().popBackStack();
		
		myActivity.finish();
		
		Intent intent = new Intent(myActivity, HomeTabActivity.class);
		getActivity().startActivity(intent);

	}

	private void saveAlarmOnOffState() {
		// Stored as the string true or false. onActivityCreated reads it back with a
		// case-insensitive compare and an empty default, so an unset key shows as unchecked.
		if(_soundChk.isChecked()) {
			Util.savePreferences("alarmOnOff", "true", getActivity());
		}
		else {
			Util.savePreferences("alarmOnOff", "false", getActivity());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView needs the view returned by onCreateView. Any exception here, including a null
		// view when there was no container, is swallowed and leaves the handlers unset. onClick on
		// sound_chk relies on _soundChk having been assigned here.
		try {
			getView().findViewById(R.id.map_tv).setOnClickListener(this);
			getView().findViewById(R.id.langu).setOnClickListener(this);
			getView().findViewById(R.id.sound_rl).setOnClickListener(this);
			getView().findViewById(R.id.sensor_name_txt).setOnClickListener(this);
			getView().findViewById(R.id.back_btn).setOnClickListener(this);
			getView().findViewById(R.id.unit_tv).setOnClickListener(this);
			getView().findViewById(R.id.tv_removeDevices).setOnClickListener(this);

			_soundChk = (CheckBox) getView().findViewById(R.id.sound_chk);
			_soundChk.setOnClickListener(this);

			if(Util.loadPrefrence("alarmOnOff", "", getActivity()).equalsIgnoreCase("true")) {
				_soundChk.setChecked(true);
			}
			else {
				_soundChk.setChecked(false);
			}
		} 
		catch (Exception e) {
			
		}
	}

	private void gdrawMap() {

		/** Check Google Play Services availability and log the result code*/
		int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity() );
		Log.e("Maps", "Result int value::"+result);
		// A label is logged only for result codes 0 to 10; any other value logs just the raw
		// number above. The map is set up whatever the result.
		switch(result){
		case 0:
			Log.e("Maps", "RESULT:: SUCCESS");
			break;
		case 1:
			Log.e("Maps", "RESULT:: SM");
			break;
		case 2:
			Log.e("Maps", "RESULT:: SVUR");
			break;
		case 3:
			Log.e("Maps", "RESULT:: SD");
			break;
		case 4:
			Log.e("Maps", "RESULT:: SIR");
			break;
		case 5:
			Log.e("Maps", "RESULT:: IA");
			break;
		case 6:
			Log.e("Maps", "RESULT:: RR");
			break;
		case 7:
			Log.e("Maps", "RESULT:: NE");
			break;
		case 8:
			Log.e("Maps", "RESULT:: IE");
			break;
		case 9:
			Log.e("Maps", "RESULT:: SI");
			break;
		case 10:
			Log.e("Maps", "RESULT:: DE");
			break;

		}
		
        gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        
        // The my-location layer is turned on when either fine or coarse location is granted;
        // otherwise the map is shown without it.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            	gMap.setMyLocationEnabled(true);
        }
        

	}

	@Override
	public void onPause() {
		super.onPause();
		// Whenever the map fragment was found, pausing removes this fragment through the
		// activity's fragment manager, so the settings screen is not kept after the user leaves
		// it.
		if(map != null)
			getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
		
	}

	@Override
	public void onLocationChanged(Location location) {
		// Each update goes through the same path as the first fix in onConnected.
		showMarkerOnMap(location);
	}

	private void showMarkerOnMap(Location location) {
		if (gMap == null) {
			return;
		}
		MarkerOptions currentMarkerOptions = new MarkerOptions();
		
		// Each fix adds a new marker and keeps the earlier ones, then the camera animates to the
		// fix at zoom level 15.
		currentMarkerOptions.position(new LatLng(location.getLatitude(),location.getLongitude()));
		

		gMap.addMarker(currentMarkerOptions);

		gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng( location.getLatitude(), location.getLongitude()), 15.0f) );

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Failures are only logged, so no marker appears and no updates are requested until the
		// next onStart connects again.
		Log.i("onConnectionFailed", String.valueOf(result.getErrorMessage()));

	}

	@Override
	public void onConnected(Bundle arg0) {
		//to get current location
		if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without fine or coarse permission, nothing is shown and no updates are requested.
            // The next successful connection checks the permissions again.
            return;
        }
        else {
        	// The fused provider can return null, for example when it has no recent fix. In that
        	// case the first marker waits for an update.
        	Location location = LocationServices.FusedLocationApi.getLastLocation( mGoogleApiClient);

    		if (location != null) {
    			showMarkerOnMap(location);
    		}
    		// Later fixes arrive in onLocationChanged.
    		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, REQUEST, this);
        }
		

	}

	@Override
	public void onConnectionSuspended(int arg0) {
		// A suspended connection is asked to reconnect at once; onConnected then runs again and
		// requests updates again.
		mGoogleApiClient.connect();

	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// gMap is null until this callback runs, so the map is set up here. showMarkerOnMap draws
		// nothing before it.
		gMap = googleMap;
		gdrawMap();
	}

}
