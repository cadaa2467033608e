/*
 * Fourth home tab that shows temperature and humidity, backed by the tabFour* preference keys and
 * the GraphHistoryDB lists. onCreateView inflates the view, records this tab as open, and fills it
 * either from the connected state or from the last saved values. onActivityCreated creates the
 * database and wires the clicks, so the database exists only after that callback.
 * updateTempAndHumidity receives each reading: it stores the timestamp and graph lists, updates
 * the views, and either saves the reading when connected or reloads saved data when not. The
 * static TextViews always point at the most recently inflated view.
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

import com.selnelix.ventus.R;
import com.selnelix.ventus.interfcae.TemperatureAndHumidityUpdateListener;
import com.selnelix.ventus.setting.SettingFragment;
import com.selnelix.ventus.temperature.TempratureFragment;
import com.selnelix.ventus.util.Constant;
import com.selnelix.ventus.util.GraphHistoryDB;
import com.selnelix.ventus.util.Util;

/**
 * The Class TabFourFragment.
 */
public class TabFourFragment extends Fragment implements View.OnClickListener,TemperatureAndHumidityUpdateListener{
	
	/** The temperature txt. */
	public static TextView temperatureTxt;
	
	/** The humidity txt. */
	public static TextView humidityTxt;
	
	/** The _last_updated_time_tv. */
	public static TextView _last_updated_time_tv;
	
	/** The float temperature. */
	private String floatTemperature;
	
	/** The humidity. */
	private String humidity;

	/** The graph history db. */
	private GraphHistoryDB graphHistoryDB;
	
	 
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuses the tab_one layout, so the view ids looked up below must exist in it.
		View view = inflater.inflate(R.layout.tab_one, container, false);
		// Shared state that other code reads to know which tab is on screen.
		Constant.openTabId=4;
		iniView(view);
		return view ;
	}
	
	/**
	 * Update date time.
	 */
	private void updateDateTime() {
		_last_updated_time_tv.setVisibility(View.VISIBLE);

		// sTabFourConnected is set false in updateTempAndHumidity when a reading arrives without a
		// connection. While it is true, the header shows "connected" with the current date.
		if (Constant.sTabFourConnected) {
			_last_updated_time_tv.setText(getResources().getString(R.string.connection_established)
					+ "\n" + Util.getDate());

			String te = Util.loadPrefrence("tabFourTemperature","", getActivity());	
			// floatTemperature takes the formatted value even when it is empty, and clicks pass it
			// on as is.
			te=Util.setTemp(te, getActivity());
			floatTemperature=te;
			if(te !=null && !te.equals("")){
				temperatureTxt.setText(te);
			}
			
			// Strips any "%" and appends exactly one, so "60" and "60%" both become "60%". An
			// empty saved value becomes "%", which the check below skips.
			String h = Util.loadPrefrence("tabFourHumidity",
					"", getActivity()).replace("%", "") + "%";
			humidity=h;
			if(h !=null && !h.equals("%")){
				humidityTxt.setText(h);
			}

		} else {
			_last_updated_time_tv.setText(getResources().getString(R.string.last_updated)+ "\n"
					+ Util.loadPrefrence("tabFourLastUpdatedDateTime","", getActivity()));

			// While disconnected, the header shows the saved timestamp instead of the current
			// date.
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
		
		// A NumberFormatException from formatting is swallowed, so the view is still returned with
		// its layout defaults.
		try {
			updateDateTime();
		} catch (NumberFormatException e) {}
		
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.temp_ll:
			// floatTemperature is null before any reading, and contains() below needs a non-null
			// string.
			if (floatTemperature == null) {
				floatTemperature = "";
			}
			
			// Values containing "1000" are the ones updateTempAndHumidity refuses to display, so
			// the saved reading replaces it first. It is replaced only if the saved value is
			// non-empty.
			if (floatTemperature.contains("1000")) {
				showLastSavedTemperatureAndHumidity();
			}

			// TempratureFragment gets the header under "tempHeader" and the value under "temp";
			// the humidity branch uses "humidity".
			Fragment fragment = new TempratureFragment();
			Bundle bundle = new Bundle();
			bundle.putString("tempHeader", "TEMPERATURE");
			bundle.putString("temp", floatTemperature);
			fragment.setArguments(bundle);
			Util.openFragment(fragment, getActivity());
			break;

		case R.id.btn_exit:
			// Kills the whole app process at once, with no further lifecycle callbacks.
			android.os.Process.killProcess(android.os.Process.myPid());
			break;

		case R.id.imageView1:
			Util.openFragment(new SettingFragment(), getActivity());
			break;
		case R.id.humadity_rl:
			Fragment f = new TempratureFragment();
			Bundle b = new Bundle();
			b.putString("tempHeader", "HUMIDITY");
			b.putString("humidity", humidity);
			f.setArguments(b);
			Util.openFragment(f, getActivity());
			break;
		}
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created here, after onCreateView, and used by updateTempAndHumidity and
		// saveGraphHistoryData.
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
		// Both exception types are swallowed, so a bad saved value leaves the earlier text on
		// screen.
		try {
			if (Util.loadPrefrence("selectedUnit","false",getActivity()).equalsIgnoreCase("true")) {
			}

			String te = Util.loadPrefrence("tabFourTemperature","", getActivity());	
			te=Util.setTemp(te, getActivity());
			if(te !=null && !te.equals("")){
				floatTemperature=te;
				temperatureTxt.setText(te);
			}
			
			String h = Util.loadPrefrence("tabFourHumidity","",getActivity()).replace("%", "") + "%";
			humidity=h;
			if(h !=null && !h.equals("%")){
				// Constant.HUMIDITY4 is updated only when a non-empty humidity was saved.
				Constant.HUMIDITY4=h;
				humidityTxt.setText(h);
			}
		} catch (NumberFormatException | NullPointerException nfe) {
		}

	}
	
	
	/* (non-Javadoc)
	 * @see com.selnelix.ventus.interfcae.TemperatureAndHumidityUpdateListener#updateTempAndHumidity(java.lang.String, java.lang.String, boolean)
	 */
	@Override
	public void updateTempAndHumidity(String temp, String humidity, boolean isConnected) {

		try {
			// The timestamp and graph lists are stored before parsing, so they persist even if the
			// reading fails to parse.
			Util.savePreferences("tabFourLastUpdatedDateTime",String.valueOf(Util.getDate()), getActivity());
			saveGraphHistoryData();

			// Only the first comma-separated field is used; for example "24.5℃,x" gives s[0] =
			// "24.5℃".
			String[] s = temp.split(",");
			if (s != null && s.length > 0) {
				float f;
				String degree;
				this.humidity = humidity;
				// Any value not ending in ℉ is treated as Celsius after removing ℃. For example,
				// "77.0℉" gives f = 77.0 and degree "℉". Non-numeric text throws
				// NumberFormatException, which is caught below.
				if (s[0].endsWith("℉")) {
					s[0] = s[0].replace("℉", "");
					f = Float.parseFloat(s[0]);
					degree = "℉";
				} else {
					s[0] = s[0].replace("℃", "");
					f = Float.parseFloat(s[0]);
					degree = "℃";
				}
				
				// Skips display when either value contains "1000". floatTemperature then keeps the
				// bare number without its unit.
				if (!(s[0].contains("1000") || humidity.contains("1000"))) {
					floatTemperature=s[0];

					// The float is printed back, so "24.50℃" is shown as "24.5℃".
					temperatureTxt.setText(f + degree);
					
					// Humidity "NA" leaves the previous humidity text in place.
					if (!humidity.equalsIgnoreCase("NA")) {
						humidityTxt.setText(Html.fromHtml(humidity.replace(
								"%", "") + "%"));
					}
				}
				
				// Shows the saved values instead, clears the connected flag, and reloads the graph
				// lists just written to the database into the shared lists.
				if (isConnected==false) {	
					showLastSavedTemperatureAndHumidity();		
					Constant.sTabFourConnected = false;

					_last_updated_time_tv.setText(getResources().getString(R.string.last_updated) + "\n"+ Util.getDate());
					Constant.tempList4=graphHistoryDB.getListInt("TabFourTempList");
					Constant.humList4=graphHistoryDB.getListInt("TabFourHumidityList");
				}
				
				else {
					// Saves the raw first field, unit included, so later loads can strip it again.
					// Readings containing "1000" and humidity "NA" are not saved.
					if (!(s[0].contains("1000") || humidity.contains("1000"))) {
						Util.savePreferences("tabFourTemperature",
								temp.split(",")[0], getActivity());
						if (!humidity.equalsIgnoreCase("NA")) {
							Util.savePreferences("tabFourHumidity",
									humidity, getActivity());
						}
					}
					_last_updated_time_tv
							.setText(getResources().getString(R.string.connection_established)
									+ "\n" + Util.getDate());
				}

			}
		} catch (NumberFormatException e) {
			Log.i("NFE - Tab 4 F", e.getMessage().toString());
		}


	}
	
	/**
	 * Save graph history data.
	 */
	private void saveGraphHistoryData() {
		// Writes the shared tab-four lists under the keys read back when the connection drops.
		graphHistoryDB.putListInt("TabFourTempList",Constant.tempList4);
		graphHistoryDB.putListInt("TabFourHumidityList",Constant.humList4);
	}
	
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onAttachFragment(android.support.v4.app.Fragment)
	 */
	@Override
	public void onAttachFragment(Fragment childFragment) {
		super.onAttachFragment(childFragment);
		Log.i("onAttachFragment", "Tab 4");
	}

}
