/*
 * Shows a unit setting whose checkbox stores "selectedUnit" in preferences as "true" (Fahrenheit,
 * per setTemp) or "false" (Celsius). A click on the box saves the choice and asks the host
 * activity to write data over BLE. It then converts each of the four tabs' saved temperatures to
 * the chosen unit and pushes each one to its tab fragment. All four pushes go through one shared
 * listener field, which is retargeted before every push. Last, it reads the min/max temperature
 * pair of the tab named by HomeTabActivity.tag and writes it back.
 */
package com.selnelix.ventus.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.selnelix.ventus.HomeTabActivity;
import com.selnelix.ventus.R;
import com.selnelix.ventus.interfcae.TemperatureAndHumidityUpdateListener;
import com.selnelix.ventus.interfcae.WriteDataOnBleListener;
import com.selnelix.ventus.tab.TabFourFragment;
import com.selnelix.ventus.tab.TabOneFragment;
import com.selnelix.ventus.tab.TabThreeFragment;
import com.selnelix.ventus.tab.TabTwoFragment;
import com.selnelix.ventus.util.Util;

import java.text.NumberFormat;
import java.util.Locale;

public class UnitFragment extends Fragment implements View.OnClickListener {
	/**
	 * Set from the hosting HomeTabActivity in initView; while it is null, saveSelectedUnit skips
	 * the BLE write.
	 */
	private WriteDataOnBleListener writeDataOnBleListener = null;
	/**
	 * Shared target for tab updates; setTempeAndHumidityUpdateListener clears and reassigns it
	 * before each tab is updated, so it only points at the last fragment looked up.
	 */
	private TemperatureAndHumidityUpdateListener temperatureAndHumidityUpdateListener = null;
    private CheckBox _unitchk;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.unit_fragment, container, false);
		initView(view);
		return view;

	}
	/**
	 * Binds the back button and unit checkbox, restores the checkbox from preferences and wires
	 * both listeners; clicks can only arrive after this has run.
	 */
	private void initView(View view){
		Button backBtn = (Button)view.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		/**
		 * @category To set the temperature and humidity unit
		 */
		_unitchk = (CheckBox)view.findViewById(R.id.unit_chk);
		_unitchk.setOnClickListener(this);
		// The default "" means a unit never saved leaves the box unchecked; "true" in any letter
		// case checks it.
		if(Util.loadPrefrence("selectedUnit", "", getActivity()).equalsIgnoreCase("true")){
			_unitchk.setChecked(true);
		}
		else{
			_unitchk.setChecked(false);
		}
		// The cast requires the host to be a HomeTabActivity; any other host throws
		// ClassCastException here.
		setWriteOnBleDataListener((HomeTabActivity)getActivity());
		// Starts with the fragment currently tagged HomeTabActivity.tag; getCurrentAppTemperature
		// later replaces this target once per tab.
		setTempeAndHumidityUpdateListener(getActivity().getSupportFragmentManager()
				.findFragmentByTag(HomeTabActivity.tag));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			Util.goBack(UnitFragment.this);
			break;
			// A CheckBox toggles its state before its click listener runs, so saveSelectedUnit
			// reads the new state.
			case R.id.unit_chk:
				saveSelectedUnit();
				break;
		}

	}
	/**
	 * Null is stored first, so a missing fragment, or one that is none of the four tab types,
	 * leaves no listener and that tab's update is skipped.
	 */
	private void setTempeAndHumidityUpdateListener(Fragment fragment) {

		try {
			temperatureAndHumidityUpdateListener = null;
			if (fragment != null) {
				if (fragment instanceof TabOneFragment) {
					temperatureAndHumidityUpdateListener = (TabOneFragment) fragment;
				}
				else if(fragment instanceof TabTwoFragment){
					temperatureAndHumidityUpdateListener = (TabTwoFragment) fragment;
				}
				else if(fragment instanceof TabThreeFragment){
					temperatureAndHumidityUpdateListener = (TabThreeFragment) fragment;
				}
				else if(fragment instanceof TabFourFragment){
					temperatureAndHumidityUpdateListener = (TabFourFragment) fragment;
				}
			}
		} catch (NumberFormatException nfe) {
		}
	}
	public void setWriteOnBleDataListener(WriteDataOnBleListener writeDataOnBleListener) {
		this.writeDataOnBleListener = writeDataOnBleListener;

	}
	/**
	 * The preference is written before the BLE write and the tab refresh, and setTemp reads it
	 * back from preferences, so the refresh uses the new unit. A NumberFormatException later in
	 * the refresh cannot undo the saved choice.
	 */
	private void saveSelectedUnit(){
		if(_unitchk.isChecked()){
			Util.savePreferences("selectedUnit", "true", getActivity());
		}
		else{
			Util.savePreferences("selectedUnit", "false", getActivity());
		}
		/**
		 * @category notify the listener to write data over BLE
		 */
		if (writeDataOnBleListener != null) {
			writeDataOnBleListener.writeData();
		}
		getCurrentAppTemperature();
	}
	private void getCurrentAppTemperature(){
		// If Float.parseFloat rejects a stored value such as "25.5C", the exception stops the
		// sequence at that point: later tabs and the min/max save are skipped and the trace is
		// printed.
		try {
			NumberFormat f = NumberFormat.getInstance(Locale.ENGLISH);
			f.setMaximumFractionDigits(1);
			String tag = HomeTabActivity.tag;
			boolean bCF = false;
			// bCF mirrors the preference just saved (default "false") and tells
			// saveMinMaxTemperatureForTabs which unit is selected.
			if (Util.loadPrefrence("selectedUnit","false", getActivity()).equalsIgnoreCase("true")) {
				bCF = true;
			} else {
				bCF = false;
			}
			String humidity,temp;
			// Retargets the listener to tab one's fragment, found by its string-resource tag
			// rather than HomeTabActivity.tag.
			setTempeAndHumidityUpdateListener(getActivity().getSupportFragmentManager()
					.findFragmentByTag(getResources().getString(R.string.tab_one)));
			// An unsaved value loads as "", which setTemp returns unchanged, so the tab receives
			// ",".
			temp = Util.loadPrefrence("tabOneTemperature", "", getActivity());
			temp = setTemp(temp);
			humidity = "NA";
			String tempValue = temp;
			// Strips the unit sign to get the bare number: temp "77.0℉" gives tempValue "77.0",
			// sent as "77.0℉,77.0".
			if (temp.endsWith("℃")) {
				tempValue = tempValue.replace("℃", "");
			} else {
				tempValue = tempValue.replace("℉", "");
			}
			if (temperatureAndHumidityUpdateListener != null) {
				// Humidity is always sent as "NA" here; only temperature is refreshed.
				temperatureAndHumidityUpdateListener.updateTempAndHumidity(temp + "," + tempValue, humidity, true);
			}
			// Tab two repeats tab one's steps; each block overwrites temp, humidity and tempValue
			// before use.
			setTempeAndHumidityUpdateListener(getActivity().getSupportFragmentManager()
					.findFragmentByTag(getResources().getString(R.string.tab_two)));
			temp = Util.loadPrefrence("tabTwoTemperature", "", getActivity());
			temp = setTemp(temp);
			humidity = "NA";
			tempValue = temp;
			if (temp.endsWith("℃")) {
				tempValue = tempValue.replace("℃", "");
			} else {
				tempValue = tempValue.replace("℉", "");
			}
			if (temperatureAndHumidityUpdateListener != null) {
				temperatureAndHumidityUpdateListener.updateTempAndHumidity(temp + "," + tempValue, humidity, true);
			}
			setTempeAndHumidityUpdateListener(getActivity().getSupportFragmentManager()
					.findFragmentByTag(getResources().getString(R.string.tab_three)));
			temp = Util.loadPrefrence("tabThreeTemperature", "", getActivity());
			temp = setTemp(temp);
			humidity = "NA";
			tempValue = temp;
			if (temp.endsWith("℃")) {
				tempValue = tempValue.replace("℃", "");
			} else {
				tempValue = tempValue.replace("℉", "");
			}
			if (temperatureAndHumidityUpdateListener != null) {
				temperatureAndHumidityUpdateListener.updateTempAndHumidity(temp + "," + tempValue, humidity, true);
			}
			setTempeAndHumidityUpdateListener(getActivity().getSupportFragmentManager()
					.findFragmentByTag(getResources().getString(R.string.tab_four)));
			temp = Util.loadPrefrence("tabFourTemperature", "", getActivity());
			temp = setTemp(temp);
			humidity = "NA";
			tempValue = temp;
			if (temp.endsWith("℃")) {
				tempValue = tempValue.replace("℃", "");
			} else {
				tempValue = tempValue.replace("℉", "");
			}
			if (temperatureAndHumidityUpdateListener != null) {
				temperatureAndHumidityUpdateListener.updateTempAndHumidity(temp + "," + tempValue, humidity, true);
			}
			// The format is "min,max", with "0" for each side never saved. The limit -1 keeps empty
			// sides, so "," gives two empty strings.
			String minAndmaxTemp[] = getMinMaxTemperatureForTabs(false).split(",", -1);
			String minTemp = minAndmaxTemp[0];
			String maxTemp = minAndmaxTemp[1];
			// Only the tab named by HomeTabActivity.tag is saved again, not all four.
			saveMinMaxTemperatureForTabs(minTemp, maxTemp, false, bCF);
		}catch (NumberFormatException nfe){
			nfe.printStackTrace();
		}
	}
	/**
	 * havy false selects temperature keys and true selects humidity keys. Only the tab whose tag
	 * equals HomeTabActivity.tag, ignoring case, is written; a tag that matches none writes
	 * nothing.
	 */
	private void saveMinMaxTemperatureForTabs(String min, String max, boolean havy,
											  boolean isCFchecked) {
		String tag = HomeTabActivity.tag;
		if (!havy) {
			// With Celsius selected and neither side ending in ℃, both sides go through
			// Float.parseFloat. "0" passes, but "" or "77.0℉" throws NumberFormatException before
			// any preference is written.
			if(!isCFchecked&&!min.endsWith("℃")&&!max.endsWith("℃")){
				Util.convertTemprature(Float.parseFloat(min.replace("℃", "")), false);
				Util.convertTemprature(Float.parseFloat(max.replace("℃", "")), false);
			}else if(isCFchecked&&!min.endsWith("℉")&&!max.endsWith("℉")){
				Util.convertTemprature(Float.parseFloat(min.replace("℉", "")), true);
				Util.convertTemprature(Float.parseFloat(max.replace("℉", "")), true);
			}
			if (tag.equalsIgnoreCase(getResources().getString(R.string.tab_one))) {
				Util.savePreferences("saveMinimumTemperatureOne", ""
						+ min, getActivity());
				Util.savePreferences("saveMaximumTemperatureOne", ""
						+ max, getActivity());
			} else if (tag.equalsIgnoreCase(getResources().getString(R.string.tab_two))) {
				Util.savePreferences("saveMinimumTemperatureTwo", ""
						+ min, getActivity());
				Util.savePreferences("saveMaximumTemperatureTwo", ""
						+ max, getActivity());
			} else if (tag.equalsIgnoreCase(getResources().getString(R.string.tab_three))) {
				Util.savePreferences("saveMinimumTemperatureThree", ""
						+ min, getActivity());
				Util.savePreferences("saveMaximumTemperatureThree", ""
						+ max, getActivity());
			} else if (tag.equalsIgnoreCase(getResources().getString(R.string.tab_four))) {
				Util.savePreferences("saveMinimumTemperatureFour", ""
						+ min, getActivity());
				Util.savePreferences("saveMaximumTemperatureFour", ""
						+ max, getActivity());
			}
		} else {
			if (tag.equalsIgnoreCase(getResources().getString(R.string.tab_one))) {
				Util.savePreferences("saveMinimumHumidityOne", "" + min,
						getActivity());
				Util.savePreferences("saveMaximumHumidityOne", "" + max,
						getActivity());
			} else if (tag.equalsIgnoreCase(getResources().getString(R.string.tab_two))) {
				Util.savePreferences("saveMinimumHumidityTwo", "" + min,
						getActivity());
				Util.savePreferences("saveMaximumHumidityTwo", "" + max,
						getActivity());
			} else if (tag.equalsIgnoreCase(getResources().getString(R.string.tab_three))) {
				Util.savePreferences("saveMinimumHumidityThree", "" + min,
						getActivity());
				Util.savePreferences("saveMaximumHumidityThree", "" + max,
						getActivity());
			} else if (tag.equalsIgnoreCase(getResources().getString(R.string.tab_four))) {
				Util.savePreferences("saveMinimumHumidityFour", "" + min,
						getActivity());
				Util.savePreferences("saveMaximumHumidityFour", "" + max,
						getActivity());
			}
		}
	}
	/**
	 * Returns "min,max" read from the tagged tab's preferences; heavy picks the humidity keys
	 * instead of the temperature ones.
	 */
	private String getMinMaxTemperatureForTabs(boolean heavy) {
		// Both stay "" when the tag matches no tab, so the result is ",".
		String min = "";
		String max = "";
		String tag = HomeTabActivity.tag;
		if (!heavy) {
			if (tag.equalsIgnoreCase(getResources().getString(R.string.tab_one))) {
				min = Util.loadPrefrence("saveMinimumTemperatureOne", "0",
						getActivity());
				max = Util.loadPrefrence("saveMaximumTemperatureOne", "0",
						getActivity());
			} else if (tag.equalsIgnoreCase(getResources().getString(R.string.tab_two))) {
				min = Util.loadPrefrence("saveMinimumTemperatureTwo", "0",
						getActivity());
				max = Util.loadPrefrence("saveMaximumTemperatureTwo", "0",
						getActivity());
			} else if (tag.equalsIgnoreCase(getResources().getString(R.string.tab_three))) {
				min = Util.loadPrefrence("saveMinimumTemperatureThree", "0",
						getActivity());
				max = Util.loadPrefrence("saveMaximumTemperatureThree", "0",
						getActivity());
			} else if (tag.equalsIgnoreCase(getResources().getString(R.string.tab_four))) {
				min = Util.loadPrefrence("saveMinimumTemperatureFour", "0",
						getActivity());
				max = Util.loadPrefrence("saveMaximumTemperatureFour", "0",
						getActivity());
			}
		} else {
			if (tag.equalsIgnoreCase(getResources().getString(R.string.tab_one))) {
				min = Util.loadPrefrence("saveMinimumHumidityOne", "0",
						getActivity());
				max = Util.loadPrefrence("saveMaximumHumidityOne", "0",
						getActivity());
			} else if (tag.equalsIgnoreCase(getResources().getString(R.string.tab_two))) {
				min = Util.loadPrefrence("saveMinimumHumidityTwo", "0",
						getActivity());
				max = Util.loadPrefrence("saveMaximumHumidityTwo", "0",
						getActivity());
			} else if (tag.equalsIgnoreCase(getResources().getString(R.string.tab_three))) {
				min = Util.loadPrefrence("saveMinimumHumidityThree", "0",
						getActivity());
				max = Util.loadPrefrence("saveMaximumHumidityThree", "0",
						getActivity());
			} else if (tag.equalsIgnoreCase(getResources().getString(R.string.tab_four))) {
				min = Util.loadPrefrence("saveMinimumHumidityFour", "0",
						getActivity());
				max = Util.loadPrefrence("saveMaximumHumidityFour", "0",
						getActivity());
			}
		}
		return min + "," + max;
	}
	/**
	 * Converts a reading with a unit sign to the saved unit. With "true", a ℃ value goes through
	 * Util.convertTemprature(value, true) and is given ℉; otherwise a ℉ value is converted with
	 * false and given ℃. A value already in the target unit or without a sign, including "", comes
	 * back unchanged.
	 */
	public String setTemp(String temp) {
		if (Util.loadPrefrence("selectedUnit","false",getActivity()).equalsIgnoreCase("true")){
			if (temp.endsWith("℃")) {
				// Float.toString writes the number with a decimal point, e.g. "77.0", so the
				// result is "77.0℉" rather than "77℉".
				temp = Float.toString(Util.convertTemprature(Float.parseFloat(temp.replace("℃", "")), true));
				temp = temp + "℉";
			}
		} else {
			if (temp.endsWith("℉")) {
				temp = Float.toString(Util.convertTemprature(Float.parseFloat(temp.replace("℉", "")), false));
				temp = temp + "℃";
			}
		}
		return temp;
	}
}
