/*
 * First home tab, with the same flow as the other tabs but bound to the tabOne* preference keys,
 * Constant.tempList1/humList1 and Constant.HUMIDITY1. onCreateView marks tab 1 open and fills the
 * views from preferences. onActivityCreated opens GraphHistoryDB and wires the clicks.
 * updateTempAndHumidity parses each incoming reading, stores the timestamp and graph lists, and
 * displays the reading. It saves the reading when connected, or falls back to saved values when
 * disconnected. The static TextViews are rebound on each inflation.
 */
package com.selnelix.ventus.tab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnelix.PermissionManager.FragmentManagePermission;
import com.selnelix.ventus.R;
import com.selnelix.ventus.interfcae.TemperatureAndHumidityUpdateListener;
import com.selnelix.ventus.setting.SettingFragment;
import com.selnelix.ventus.temperature.TempratureFragment;
import com.selnelix.ventus.util.Constant;
import com.selnelix.ventus.util.GraphHistoryDB;
import com.selnelix.ventus.util.Util;

import java.util.ArrayList;

public class TabOneFragment extends FragmentManagePermission implements View.OnClickListener,
		TemperatureAndHumidityUpdateListener {

	//global variable
	public static TextView temperatureTxt,humidityTxt;

	/**
	 * Static, so whatever view was inflated last is the one being updated.
	 */
	public static TextView _last_updated_time_tv;
	private String floatTemperature;
	private String humidity;
	
	/**
	 * Holds only the header most recently passed to TempratureFragment.
	 */
	private String label="";
	private GraphHistoryDB graphHistoryDB;

	public static final int MODE_WORLD_READABLE = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_one, container, false);
		// Shared state read elsewhere to know tab 1 is on screen.
		Constant.openTabId=1;
		iniView(view);		
		return view ;
	}

	private void updateDateTime() {
		_last_updated_time_tv.setVisibility(View.VISIBLE);

		if (Constant.sTabOneConnected) {
			_last_updated_time_tv.setText(getResources().getString(R.string.connection_established)
					+ "\n" + Util.getDate());

			String te = Util.loadPrefrence("tabOneTemperature","", getActivity());	
			// Util.setTemp formats the stored text; floatTemperature keeps the result even when it
			// is empty.
			te=Util.setTemp(te, getActivity());
			floatTemperature=te;
			if(te !=null && !te.equals("")){
				temperatureTxt.setText(te);
			}

			// Normalises to one trailing "%", so "55" and "55%" both become "55%". An empty value
			// gives "%", which is not shown.
			String h = Util.loadPrefrence("tabOneHumidity",
					"", getActivity()).replace("%", "") + "%";
			humidity=h;
			if(h !=null && !h.equals("%")){
				humidityTxt.setText(h);
			}

		} else {


			_last_updated_time_tv.setText(getResources().getString(R.string.last_updated)+ "\n"
					+ Util.loadPrefrence("tabOneLastUpdatedDateTime","", getActivity()));

			showLastSavedTemperatureAndHumidity();

		}
	}

	/**
	 * Ini view.
	 *
	 * @param view the view
	 */
	private void iniView(View view) {
		temperatureTxt = (TextView) view.findViewById(R.id.textView_temperature);
		humidityTxt = (TextView) view.findViewById(R.id.textView_humidity);
		_last_updated_time_tv = (TextView) view.findViewById(R.id.last_updated_time_tv);
		// A NumberFormatException is printed and swallowed so the view is still returned.
		try {
			updateDateTime();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.temp_ll:
			if (floatTemperature == null) {
				floatTemperature = "";
			}

			// A value containing "1000" is not shown by the update path, so the saved reading is
			// loaded first when one exists.
			if (floatTemperature.contains("1000")) {
				showLastSavedTemperatureAndHumidity();
			}

			Fragment fragment = new TempratureFragment();
			Bundle bundle = new Bundle();
			label="TEMPERATURE";
			bundle.putString("tempHeader", label);
			bundle.putString("temp", floatTemperature);
			fragment.setArguments(bundle);
			Util.openFragment(fragment, getActivity());
			break;

		case R.id.btn_exit:
			// Ends the app process immediately, skipping lifecycle callbacks.
			android.os.Process.killProcess(android.os.Process.myPid());
			break;

		case R.id.imageView1:
			Util.openFragment(new SettingFragment(), getActivity());
			break;
		case R.id.humadity_rl:
			Fragment f = new TempratureFragment();
			Bundle b = new Bundle();
			label="HUMIDITY";
			b.putString("tempHeader", label);
			b.putString("humidity", humidity);
			f.setArguments(b);
			Util.openFragment(f, getActivity());
			break;
		}

	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The database exists only from here on, and updateTempAndHumidity relies on it.
		graphHistoryDB=new GraphHistoryDB(getActivity());
		getView().findViewById(R.id.temp_ll).setOnClickListener(this);
		getView().findViewById(R.id.humadity_rl).setOnClickListener(this);
		getView().findViewById(R.id.imageView1).setOnClickListener(this);
		getView().findViewById(R.id.btn_exit).setOnClickListener(this);

	}
	/**
	 * Show last saved temperature and humidity.
	 */
	private void showLastSavedTemperatureAndHumidity() {
		// Exceptions are swallowed, so a bad saved value keeps the earlier text.
		try {
			if (Util.loadPrefrence("selectedUnit","false",getActivity()).equalsIgnoreCase("true")) {
			}

			String te = Util.loadPrefrence("tabOneTemperature","", getActivity());	
			te=Util.setTemp(te, getActivity());
			if(te !=null && !te.equals("")){
				floatTemperature=te;
				temperatureTxt.setText(te);
			}

			String h = Util.loadPrefrence("tabOneHumidity","",getActivity()).replace("%", "") + "%";
			humidity=h;
			if(h !=null && !h.equals("%")){
				Constant.HUMIDITY1=h;
				humidityTxt.setText(h);
			}
		} catch (NumberFormatException | NullPointerException nfe) {
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selnelix.ventus.interfcae.TemperatureAndHumidityUpdateListener#
	 * updateTempAndHumidity(java.lang.String, java.lang.String,boolean)
	 */
	@Override
	public void updateTempAndHumidity(String temp, String humidity,boolean isConnected) {

		try {
			// Saved before parsing, so the timestamp and graph lists persist even if the reading
			// is malformed.
			Util.savePreferences("tabOneLastUpdatedDateTime",String.valueOf(Util.getDate()), getActivity());
			saveGraphHistoryData();

			String[] s = temp.split(",");
			if (s != null && s.length > 0) {
				float f;
				String degree;
				this.humidity = humidity;
				// For example, "75.2℉" gives f = 75.2 and degree "℉". Without ℉, the value is read
				// as Celsius after removing ℃.
				if (s[0].endsWith("℉")) {
					s[0] = s[0].replace("℉", "");
					f = Float.parseFloat(s[0]);
					degree = "℉";
				} else {
					s[0] = s[0].replace("℃", "");
					f = Float.parseFloat(s[0]);
					degree = "℃";
				}

				// Readings where either value contains "1000" are not displayed. "NA" humidity
				// leaves the old humidity text in place.
				if (!(s[0].contains("1000") || humidity.contains("1000"))) {
					floatTemperature=s[0];

					temperatureTxt.setText(f + degree);
					if (!humidity.equalsIgnoreCase("NA")) {
						humidityTxt.setText(Html.fromHtml(humidity.replace(
								"%", "") + "%"));
					}
				}

				// Shows the saved values, clears the connected flag, and reloads the graph lists
				// into new ArrayLists, so Constant holds its own copies.
				if (isConnected==false) {					
					showLastSavedTemperatureAndHumidity();		
					Constant.sTabOneConnected = false;

					_last_updated_time_tv.setText(getResources().getString(R.string.last_updated)+ "\n"+ Util.getDate());
					Constant.tempList1=new ArrayList<Integer>(graphHistoryDB.getListInt("TabOneTempList"));
					Constant.humList1=new ArrayList<>(graphHistoryDB.getListInt("TabOneHumidityList"));
				}

				else {
					// Stores the first field with its unit for later loads. "1000" readings and
					// "NA" humidity are not stored.
					if (!(s[0].contains("1000") || humidity.contains("1000"))) {
						Util.savePreferences("tabOneTemperature",
								temp.split(",")[0], getActivity());
						if (!humidity.equalsIgnoreCase("NA")) {
							Util.savePreferences("tabOneHumidity",
									humidity, getActivity());
						}
					}
					_last_updated_time_tv
					.setText(getResources().getString(R.string.connection_established)
							+ "\n" + Util.getDate());
				}

			}

		} catch (NumberFormatException e) {
			Log.i("NFE - Tab 1 F", e.getMessage().toString());
		}
	}

	/**
	 * Save graph history data.
	 */
	private void saveGraphHistoryData() {
		// Persists the shared tab-one lists under the keys reloaded on disconnect.
		graphHistoryDB.putListInt("TabOneTempList",Constant.tempList1);
		graphHistoryDB.putListInt("TabOneHumidityList",Constant.humList1);
	}
	@Override
	public void onAttachFragment(Fragment childFragment) {
		super.onAttachFragment(childFragment);
		Log.i("onAttachFragment", "Tab 1");
	}
}
