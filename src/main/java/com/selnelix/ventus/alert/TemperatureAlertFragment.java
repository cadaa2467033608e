/*
 * Shows min/max alarm settings for the tab named by HomeTabActivity.tag, with either the
 * temperature pair or the humidity pair of rows visible depending on the "key" argument. When the
 * activity is created, saved limits are written into the checkbox labels and saved on/off states
 * into their checked flags, all under preference keys chosen per tab. Tapping a row opens a number
 * picker seeded by parsing that row's checkbox label. OK checks a maximum against the minimum,
 * rewrites the label, and stores both the value and the checkbox state. Tapping a checkbox alone
 * stores only its on/off state, and the labels double as the values the next dialog starts from.
 */
package com.selnelix.ventus.alert;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnelix.ventus.HomeTabActivity;
import com.selnelix.ventus.R;
import com.selnelix.ventus.util.Util;

/**
 * The fragment is its own listener for view clicks and picker changes, so every click lands in one
 * onClick that dispatches on the view id.
 */
public class TemperatureAlertFragment extends Fragment implements
		View.OnClickListener, NumberPicker.OnValueChangeListener {

	/**
	 * Each checkbox carries two things: its text holds the limit with its unit symbol, and its
	 * checked flag is that alarm's on/off state.
	 */
	private CheckBox minChk, maxChk, minHumChk, maxHumChk;
	/**
	 * Static, so these survive across fragment instances and are visible to other classes. They
	 * hold the last value confirmed with OK in the picker dialog; minHum is also seeded from the
	 * shown minimum when the maximum humidity dialog opens.
	 */
	public static int minimumValue, maximumValue, minHum, maxHum;
	/**
	 * Seeded from the checkbox text when the dialog opens (types 0 and 2 set min, types 1 and 3
	 * set max, and type 1 also sets min from the minimum shown). The temperature min/max check on
	 * OK compares these.
	 */
	int min = 0, max = 0;
	/**
	 * Set from the fragment arguments when the activity is created, then overwritten by each row
	 * click. "Humidity", in any case, selects the humidity range and OK branch in show; any other
	 * value selects temperature.
	 */
	private String key;

	/**
	 * Empty public constructor, which the Android framework needs to recreate the fragment.
	 */
	public TemperatureAlertFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is only inflated here; lookups and listeners wait for onActivityCreated, when
		// getView() returns this root.
		View rootView = inflater
				.inflate(R.layout.alert_screen, container, false);

		return rootView;
	}

	@Override
	public void onClick(View v) {


		// Row clicks set key before calling show, so the picker range and the OK branch match the
		// row that was tapped.
		switch (v.getId()) {
		case R.id.back_btn:
			Util.goBack(this);
			break;
		case R.id.min_rl:

			key = "TEMPERATURE";
			show(0);
			break;
		// A checkbox toggles itself before its click listener runs, so saveMinMaxAlarmState reads
		// the new checked state.
		case R.id.min_chk:
			saveMinMaxAlarmState(v.getId());
			break;
		case R.id.max_rl:
			key = "TEMPERATURE";
			show(1);
			break;
		case R.id.max_chk:
			saveMinMaxAlarmState(v.getId());
			break;
		case R.id.hum_rl:

			key = "Humidity";
			show(2);
			break;
		case R.id.min_hum_chk:
			saveMinMaxAlarmState(v.getId());
			break;
		case R.id.max_hum_rl:

			key = "Humidity";
			show(3);
			break;
		case R.id.max_hum_chk:
			saveMinMaxAlarmState(v.getId());
			break;
		default:
			break;

		}

	}

	/*
	 * Save the On Off states of min max alarm.
	 */
	private void saveMinMaxAlarmState(int chkId) {
		// Matches HomeTabActivity.tag against the four tab name strings, ignoring case, to pick
		// the key names for this tab. Only the key for the given checkbox id is written
		// afterwards.
		String minPrefKey = null;
		String maxPrefKey = null;
		String minHumidityPrefKey = null;
		String maxHumidityPrefKey = null;

		if (HomeTabActivity.tag.equalsIgnoreCase(getResources().getString(
				R.string.tab_one))) {
			minPrefKey = "temperatureTabOneMinAlarmOnOff";
			maxPrefKey = "temperatureTabOneMaxAlarmOnOff";
			minHumidityPrefKey = "humidityMinTabOneAlarmOnOff";
			maxHumidityPrefKey = "humidityMaxTabOneAlarmOnOff";

		} else if (HomeTabActivity.tag.equalsIgnoreCase(getResources()
				.getString(R.string.tab_two))) {
			minPrefKey = "temperatureTabTwoMinAlarmOnOff";
			maxPrefKey = "temperatureTabTwoMaxAlarmOnOff";
			minHumidityPrefKey = "humidityMinTabTwoAlarmOnOff";
			maxHumidityPrefKey = "humidityMaxTabTwoAlarmOnOff";
		} else if (HomeTabActivity.tag.equalsIgnoreCase(getResources()
				.getString(R.string.tab_three))) {
			minPrefKey = "temperatureTabThreeMinAlarmOnOff";
			maxPrefKey = "temperatureTabThreeMaxAlarmOnOff";
			minHumidityPrefKey = "humidityMinTabThreeAlarmOnOff";
			maxHumidityPrefKey = "humidityMaxTabThreeAlarmOnOff";
		} else if (HomeTabActivity.tag.equalsIgnoreCase(getResources()
				.getString(R.string.tab_four))) {
			minPrefKey = "temperatureTabFourMinAlarmOnOff";
			maxPrefKey = "temperatureTabFourMaxAlarmOnOff";
			minHumidityPrefKey = "humidityMinTabFourAlarmOnOff";
			maxHumidityPrefKey = "humidityMaxTabFourAlarmOnOff";
		}

		// The state is stored as the text "true" or "false"; getMinMaxAlarmButtonSavedSate reads
		// the same keys back with a default of "false". An id outside these four cases writes
		// nothing.
		switch (chkId) {
		case R.id.min_chk:
			if (minChk.isChecked()) {
				Util.savePreferences(minPrefKey, "true", getActivity());
			} else {
				Util.savePreferences(minPrefKey, "false", getActivity());
			}
			break;
		case R.id.max_chk:

			if (maxChk.isChecked()) {
				Util.savePreferences(maxPrefKey, "true", getActivity());
			} else {
				Util.savePreferences(maxPrefKey, "false", getActivity());
			}
			break;
		case R.id.min_hum_chk:

			if (minHumChk.isChecked()) {
				Util.savePreferences(minHumidityPrefKey, "true", getActivity());
			} else {
				Util.savePreferences(minHumidityPrefKey, "false", getActivity());
			}
			break;
		case R.id.max_hum_chk:

			if (maxHumChk.isChecked()) {
				Util.savePreferences(maxHumidityPrefKey, "true", getActivity());
			} else {
				Util.savePreferences(maxHumidityPrefKey, "false", getActivity());

			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// getView() is non-null from this point, so the view lookups in getViewToShow can run.
		super.onActivityCreated(savedInstanceState);
		getViewToShow();
	}

	/*
	 * Get all views to show on screen.
	 */
	private void getViewToShow() {

		// The "key" argument is required, since key is dereferenced further down without a check.
		key = getArguments().getString("key");

		minChk = (CheckBox) getView().findViewById(R.id.min_chk);

		minChk.setOnClickListener(this);
		maxChk = (CheckBox) getView().findViewById(R.id.max_chk);
		maxChk.setOnClickListener(this);

		/*
		 * Humidity layout.
		 */
		minHumChk = (CheckBox) getView().findViewById(R.id.min_hum_chk);
		minHumChk.setOnClickListener(this);

		maxHumChk = (CheckBox) getView().findViewById(R.id.max_hum_chk);
		maxHumChk.setOnClickListener(this);

		// The uv, head index and frost checkboxes and rows get this listener too, but onClick has
		// no case for their ids, so their clicks do nothing.
		CheckBox uvChk = (CheckBox) getView().findViewById(R.id.uv_chk);
		uvChk.setOnClickListener(this);

		CheckBox headIndexChk = (CheckBox) getView().findViewById(
				R.id.head_index_chk);
		headIndexChk.setOnClickListener(this);

		CheckBox frostChk = (CheckBox) getView().findViewById(R.id.frost_chk);
		frostChk.setOnClickListener(this);

		RelativeLayout minRl = (RelativeLayout) getView().findViewById(
				R.id.min_rl);

		RelativeLayout maxRl = (RelativeLayout) getView().findViewById(
				R.id.max_rl);

		RelativeLayout uvr = (RelativeLayout) getView().findViewById(R.id.uv_rl);

		RelativeLayout hiRL = (RelativeLayout) getView().findViewById(
				R.id.head_index_rl);

		RelativeLayout frostRl = (RelativeLayout) getView().findViewById(
				R.id.frost_rl);

		minRl.setOnClickListener(this);
		maxRl.setOnClickListener(this);

		/*
		 * Humidity relative layout.
		 */
		RelativeLayout minHumRl = (RelativeLayout) getView().findViewById(
				R.id.hum_rl);
		minHumRl.setOnClickListener(this);

		RelativeLayout maxHumRl = (RelativeLayout) getView().findViewById(
				R.id.max_hum_rl);
		maxHumRl.setOnClickListener(this);

		uvr.setOnClickListener(this);
		hiRL.setOnClickListener(this);
		frostRl.setOnClickListener(this);
		getView().findViewById(R.id.back_btn).setOnClickListener(this);

		// Only one pair of rows is visible at a time. Any key other than "Humidity", ignoring
		// case, shows the temperature rows.
		if (key.equalsIgnoreCase("Humidity")) {
			minRl.setVisibility(View.GONE);
			maxRl.setVisibility(View.GONE);
			minHumRl.setVisibility(View.VISIBLE);
			maxHumRl.setVisibility(View.VISIBLE);

		} else {
			minRl.setVisibility(View.VISIBLE);
			maxRl.setVisibility(View.VISIBLE);
			minHumRl.setVisibility(View.GONE);
			maxHumRl.setVisibility(View.GONE);
		}

		// Runs last so that the checkbox fields it writes are already bound.
		getMinMaxAlarmButtonSavedSate();

	}

	/*
	 * Get the saved states of max min buttons
	 */
	private void getMinMaxAlarmButtonSavedSate() {
		// Labels are filled before the checked states, and show later parses these labels to seed
		// the picker.
		getMinMaxTemperatureForTabs(true);
		String minStr = null, maxStr = null, minHumStr = null, maxHumStr = null;

		if (HomeTabActivity.tag.equalsIgnoreCase(getResources().getString(
				R.string.tab_one))) {
			minStr = Util.loadPrefrence("temperatureTabOneMinAlarmOnOff",
					"false", getActivity());
			maxStr = Util.loadPrefrence("temperatureTabOneMaxAlarmOnOff",
					"false", getActivity());

			minHumStr = Util.loadPrefrence("humidityMinTabOneAlarmOnOff",
					"false", getActivity());
			maxHumStr = Util.loadPrefrence("humidityMaxTabOneAlarmOnOff",
					"false", getActivity());
		} else if (HomeTabActivity.tag.equalsIgnoreCase(getResources()
				.getString(R.string.tab_two))) {
			minStr = Util.loadPrefrence("temperatureTabTwoMinAlarmOnOff",
					"false", getActivity());
			maxStr = Util.loadPrefrence("temperatureTabTwoMaxAlarmOnOff",
					"false", getActivity());

			minHumStr = Util.loadPrefrence("humidityMinTabTwoAlarmOnOff",
					"false", getActivity());
			maxHumStr = Util.loadPrefrence("humidityMaxTabTwoAlarmOnOff",
					"false", getActivity());
		} else if (HomeTabActivity.tag.equalsIgnoreCase(getResources()
				.getString(R.string.tab_three))) {
			minStr = Util.loadPrefrence("temperatureTabThreeMinAlarmOnOff",
					"false", getActivity());
			maxStr = Util.loadPrefrence("temperatureTabThreeMaxAlarmOnOff",
					"false", getActivity());

			minHumStr = Util.loadPrefrence("humidityMinTabThreeAlarmOnOff",
					"false", getActivity());
			maxHumStr = Util.loadPrefrence("humidityMaxTabThreeAlarmOnOff",
					"false", getActivity());
		} else if (HomeTabActivity.tag.equalsIgnoreCase(getResources()
				.getString(R.string.tab_four))) {
			minStr = Util.loadPrefrence("temperatureTabFourMinAlarmOnOff",
					"false", getActivity());
			maxStr = Util.loadPrefrence("temperatureTabFourMaxAlarmOnOff",
					"false", getActivity());

			minHumStr = Util.loadPrefrence("humidityMinTabFourAlarmOnOff",
					"false", getActivity());
			maxHumStr = Util.loadPrefrence("humidityMaxTabFourAlarmOnOff",
					"false", getActivity());
		}

		// A stored state counts as on only when it reads "true" in any case. The "false" default,
		// or any other text, leaves the box unchecked.
		if (minStr.equalsIgnoreCase("true")) {
			minChk.setChecked(true);
		} else {
			minChk.setChecked(false);
		}

		if (maxStr.equalsIgnoreCase("true")) {
			maxChk.setChecked(true);
		} else {
			maxChk.setChecked(false);
		}

		if (minHumStr.equalsIgnoreCase("true")) {
			minHumChk.setChecked(true);
		} else {
			minHumChk.setChecked(false);
		}

		if (maxHumStr.equalsIgnoreCase("true")) {
			maxHumChk.setChecked(true);
		} else {
			maxHumChk.setChecked(false);
		}

	}

	private void show(final int type) {
		try {
			// A "selectedUnit" of "false" means Celsius, so labels get ℃; any other value means
			// Fahrenheit. A missing preference defaults to Celsius.
			final String unit = Util.loadPrefrence("selectedUnit", "false",
					getActivity());
			final Dialog dialog = new Dialog(getActivity());
			dialog.setTitle(R.string.temp);
			dialog.setContentView(R.layout.dialog);
			// Not cancelable, so back or an outside tap does not close it; only the two buttons
			// do.
			dialog.setCancelable(false);
			TextView button1 = (TextView) dialog.findViewById(R.id.button1);
			TextView button2 = (TextView) dialog.findViewById(R.id.button2);

			final NumberPicker np = (NumberPicker) dialog
					.findViewById(R.id.numberPicker1);
			// Blocks focus on the picker's text field, so values come only from the wheel and not
			// from the keyboard.
			np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

			// Ranges in whole numbers: Celsius 0 to 50, Fahrenheit 32 to 100, humidity 20 to 100.
			if (!key.equalsIgnoreCase("Humidity")) {
				if (unit.equalsIgnoreCase("false")) {
					np.setMinValue(0);
					np.setMaxValue(50);
				} else {
					np.setMinValue(32);
					np.setMaxValue(100);
				}

			} else {
				np.setMinValue(20);
				np.setMaxValue(100);
			}

			
			// The picker starts from the number in the tapped row's label, with its unit symbol
			// stripped. Example: a label of "25℃" gives str "25", so min and the picker value are
			// both 25.
			if (type == 0) {
				String str = minChk.getText().toString();

				if (str.endsWith("℃")) {
					str = str.replace("℃", "");

				} else if (str.endsWith("%")) {
					str = str.replace("%", "");
				} else {
					str = str.replace("℉", "");
				}

				min = Integer.parseInt(str);
				np.setValue(Integer.parseInt(str));
			} else if (type == 1) {
				String str = maxChk.getText().toString();
				if (str.endsWith("℃")) {
					str = str.replace("℃", "");

				} else if (str.endsWith("%")) {
					str = str.replace("%", "");
				} else {
					str = str.replace("℉", "");
				}
				// The saved minimum shown on the screen is what a new maximum must exceed.
				min = Integer.parseInt(minChk.getText().toString().replace("℃", "").replace("℉", ""));
				// max holds the shown maximum only until OK overwrites it with the selection.
				max = Integer.parseInt(str);
				np.setValue(Integer.parseInt(str));
			} else if (type == 2) {
				String str = minHumChk.getText().toString();
				if (str.endsWith("℃")) {
					str = str.replace("℃", "");

				} else if (str.endsWith("%")) {
					str = str.replace("%", "");
				} else {
					str = str.replace("℉", "");
				}

				min = Integer.parseInt(str);
				np.setValue(Integer.parseInt(str));
			} else {
				String str = maxHumChk.getText().toString();
				if (str.endsWith("℃")) {
					str = str.replace("℃", "");

				} else if (str.endsWith("%")) {
					str = str.replace("%", "");
				} else {
					str = str.replace("℉", "");
				}

				// The saved minimum humidity shown on the screen is what a new maximum must exceed.
				minHum = Integer.parseInt(minHumChk.getText().toString().replace("%", ""));
				max = Integer.parseInt(str);
				np.setValue(Integer.parseInt(str));
			}

			// No wrap-around, so scrolling stops at the ends of the range.
			np.setWrapSelectorWheel(false);
			np.setOnValueChangedListener(this);

			button1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// key is read from the field at the moment OK is tapped, while unit and type
					// were captured when the dialog opened.
					int selectedValue = np.getValue();
					if (!key.equalsIgnoreCase("Humidity")) {
						if (unit.equalsIgnoreCase("false")) {
							if (type == 0) {
								minimumValue = selectedValue;
								min = selectedValue;
								minChk.setText(String.valueOf(selectedValue)
										+ "℃");
								// Stores the checkbox's current on/off state again alongside the
								// new limit. The limit is saved with its unit suffix, for example
								// "18℃", which getMinMaxTemperatureForTabs uses to decide whether
								// to convert.
								saveMinMaxAlarmState(R.id.min_chk);
								saveMinTemperatureForTabs(
										String.valueOf(minimumValue) + "℃",
										false);

							} else {
								// maximumValue and max take the selection before the check, so
								// they keep it even when it is rejected. Example: min 20 and a
								// selection of 20 give 20 >= 20, which shows a toast and leaves
								// the label and preferences unchanged.
								maximumValue = selectedValue;
								max = selectedValue;

								if (min >= max) {
									Toast.makeText(
											getActivity(),
											getResources()
													.getString(
															R.string.maximum_temperature_not_less_than_minimum),
											Toast.LENGTH_SHORT).show();
								} else {
									maxChk.setText(String
											.valueOf(selectedValue) + "℃");

									saveMinMaxAlarmState(R.id.max_chk);
									saveMaxTemperatureForTabs(
											String.valueOf(maximumValue) + "℃",
											false);
								}
							}
						} else {
							if (type == 0) {
								minimumValue = selectedValue;
								min = selectedValue;
								minChk.setText(String.valueOf(selectedValue)
										+ "℉");
								saveMinMaxAlarmState(R.id.min_chk);
								saveMinTemperatureForTabs(
										String.valueOf(minimumValue) + "℉",
										false);
							} else {
								maximumValue = selectedValue;
								max = selectedValue;
								// Same rule as the Celsius branch: a maximum equal to or below min
								// is refused with a toast and nothing is saved.
								if (min >= max) {
									Toast.makeText(
											getActivity(),
											getResources()
													.getString(
															R.string.maximum_temperature_not_less_than_minimum),
											Toast.LENGTH_SHORT).show();
								} else {
									maxChk.setText(String
											.valueOf(selectedValue) + "℉");

									saveMinMaxAlarmState(R.id.max_chk);
									saveMaxTemperatureForTabs(
											String.valueOf(maximumValue) + "℉",
											false);

								}

							}

						}
					} else {

						if (type == 2) {
							// The static minHum takes the new minimum, so a maximum chosen later
							// in this fragment compares against it.
							minHum = selectedValue;
							minHumChk.setText(String.valueOf(selectedValue)
									+ "%");

							saveMinMaxAlarmState(R.id.min_hum_chk);
							// Humidity is stored without the "%" suffix, for example "40". The
							// label adds the suffix back when values are loaded.
							saveMinTemperatureForTabs(String.valueOf(minHum),
									true);

						} else {
							maxHum = selectedValue;

							// Compares against the static minHum, seeded from the shown minimum
							// when this dialog opened.
							if (minHum >= maxHum) {
								Toast.makeText(
										getActivity(),
										getResources()
												.getString(
														R.string.maximum_humidity_not_less_than_minimum),
										Toast.LENGTH_SHORT).show();
							} else {
								maxHumChk.setText(String
										.valueOf(selectedValue) + "%");

								saveMinMaxAlarmState(R.id.max_hum_chk);
								saveMaxTemperatureForTabs(
										String.valueOf(maxHum), true);
							}

						}

					}

					// The dialog closes after OK in every branch, including a rejected maximum, so
					// the user has to reopen it to try again.
					dialog.dismiss();
				}
			});
			button2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Closes without touching the labels or preferences, though min, max and
					// minHum keep the values seeded when the dialog opened.
					dialog.cancel();
				}
			});

			dialog.show();
		} catch (NumberFormatException e) {
			// The shown value is not a number; no dialog is shown.
		}
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// Only prints. The leading "" turns this into string concatenation, so old value 12 and
		// new value 13 print "1213".
		System.out.println("" + oldVal + newVal);

	}

	/*
	 * Save the min temperature or humidity of min max alarm for each tabs.
	 */
	private void saveMinTemperatureForTabs(String minTemp, boolean isHumidity) {

		// The key is chosen by value kind and then by the current tab. A tag that matches none of
		// the four tabs writes nothing.
		if (!isHumidity) {
			if (HomeTabActivity.tag.equalsIgnoreCase(getResources().getString(
					R.string.tab_one))) {
				Util.savePreferences("saveMinimumTemperatureOne",
						String.valueOf(minTemp), getActivity());

			} else if (HomeTabActivity.tag.equalsIgnoreCase(getResources()
					.getString(R.string.tab_two))) {
				Util.savePreferences("saveMinimumTemperatureTwo",
						String.valueOf(minTemp), getActivity());

			} else if (HomeTabActivity.tag.equalsIgnoreCase(getResources()
					.getString(R.string.tab_three))) {
				Util.savePreferences("saveMinimumTemperatureThree",
						String.valueOf(minTemp), getActivity());

			} else if (HomeTabActivity.tag.equalsIgnoreCase(getResources()
					.getString(R.string.tab_four))) {
				Util.savePreferences("saveMinimumTemperatureFour",
						String.valueOf(minTemp), getActivity());
			}
		} else {
			if (HomeTabActivity.tag.equalsIgnoreCase(getResources().getString(
					R.string.tab_one))) {
				Util.savePreferences("saveMinimumHumidityOne",
						String.valueOf(minTemp), getActivity());

			} else if (HomeTabActivity.tag.equalsIgnoreCase(getResources()
					.getString(R.string.tab_two))) {
				Util.savePreferences("saveMinimumHumidityTwo",
						String.valueOf(minTemp), getActivity());

			} else if (HomeTabActivity.tag.equalsIgnoreCase(getResources()
					.getString(R.string.tab_three))) {
				Util.savePreferences("saveMinimumHumidityThree",
						String.valueOf(minTemp), getActivity());

			} else if (HomeTabActivity.tag.equalsIgnoreCase(getResources()
					.getString(R.string.tab_four))) {
				Util.savePreferences("saveMinimumHumidityFour",
						String.valueOf(minTemp), getActivity());
			}

		}

	}

	/*
	 * Save the max temperature or humidity of min max alarm for each tabs.
	 */
	private void saveMaxTemperatureForTabs(String maxTemp, boolean isHumidity) {

		// Mirrors saveMinTemperatureForTabs with the maximum keys. OK calls it only after a
		// maximum has passed the check against the minimum.
		if (!isHumidity) {
			if (HomeTabActivity.tag.equalsIgnoreCase(getResources().getString(
					R.string.tab_one))) {
				Util.savePreferences("saveMaximumTemperatureOne",
						String.valueOf(maxTemp), getActivity());

			} else if (HomeTabActivity.tag.equalsIgnoreCase(getResources()
					.getString(R.string.tab_two))) {
				Util.savePreferences("saveMaximumTemperatureTwo",
						String.valueOf(maxTemp), getActivity());

			} else if (HomeTabActivity.tag.equalsIgnoreCase(getResources()
					.getString(R.string.tab_three))) {
				Util.savePreferences("saveMaximumTemperatureThree",
						String.valueOf(maxTemp), getActivity());

			} else if (HomeTabActivity.tag.equalsIgnoreCase(getResources()
					.getString(R.string.tab_four))) {
				Util.savePreferences("saveMaximumTemperatureFour",
						String.valueOf(maxTemp), getActivity());
			}
		} else {
			if (HomeTabActivity.tag.equalsIgnoreCase(getResources().getString(
					R.string.tab_one))) {
				Util.savePreferences("saveMaximumHumidityOne",
						String.valueOf(maxTemp), getActivity());

			} else if (HomeTabActivity.tag.equalsIgnoreCase(getResources()
					.getString(R.string.tab_two))) {
				Util.savePreferences("saveMaximumHumidityTwo",
						String.valueOf(maxTemp), getActivity());

			} else if (HomeTabActivity.tag.equalsIgnoreCase(getResources()
					.getString(R.string.tab_three))) {
				Util.savePreferences("saveMaximumHumidityThree",
						String.valueOf(maxTemp), getActivity());

			} else if (HomeTabActivity.tag.equalsIgnoreCase(getResources()
					.getString(R.string.tab_four))) {
				Util.savePreferences("saveMaximumHumidityFour",
						String.valueOf(maxTemp), getActivity());
			}

		}
	}

	/*
	 * Show the saved min and max temperature and humidity for the current tab.
	 */
	private void getMinMaxTemperatureForTabs(boolean isHumidity) {
		// Each key defaults to "0", which is the value shown before any limit is saved for the
		// tab.
		String minTemp = "", maxTemp = "";
		if (HomeTabActivity.tag.equalsIgnoreCase(getResources().getString(
				R.string.tab_one))) {
			minTemp = Util.loadPrefrence("saveMinimumTemperatureOne", "0",
					getActivity());
			maxTemp = Util.loadPrefrence("saveMaximumTemperatureOne", "0",
					getActivity());

		} else if (HomeTabActivity.tag.equalsIgnoreCase(getResources()
				.getString(R.string.tab_two))) {
			minTemp = Util.loadPrefrence("saveMinimumTemperatureTwo", "0",
					getActivity());
			maxTemp = Util.loadPrefrence("saveMaximumTemperatureTwo", "0",
					getActivity());

		} else if (HomeTabActivity.tag.equalsIgnoreCase(getResources()
				.getString(R.string.tab_three))) {
			minTemp = Util.loadPrefrence("saveMinimumTemperatureThree", "0",
					getActivity());
			maxTemp = Util.loadPrefrence("saveMaximumTemperatureThree", "0",
					getActivity());

		} else if (HomeTabActivity.tag.equalsIgnoreCase(getResources()
				.getString(R.string.tab_four))) {
			minTemp = Util.loadPrefrence("saveMinimumTemperatureFour", "0",
					getActivity());
			maxTemp = Util.loadPrefrence("saveMaximumTemperatureFour", "0",
					getActivity());
		}

		// Converted values are only displayed. The stored strings keep their original unit, so the
		// conversion runs again each time the screen opens.
		if (Util.loadPrefrence("selectedUnit", "false", getActivity())
				.equalsIgnoreCase("false")) {

			// Each value is converted on its own when it is set and does not already carry the
			// target unit. The label then drops whichever symbol is present and appends the
			// current one.
			// The flag passed to convertTemprature is false on this Celsius branch and true on the
			// Fahrenheit branch.
			if (!minTemp.equalsIgnoreCase("0") && !minTemp.endsWith("℃")) {
				// Example: "68℉" stored while Celsius is selected has its ℉ stripped, 68 is passed
				// to convertTemprature with false, and the result becomes the label with ℃
				// appended.
				minTemp = String.valueOf(Util.convertTemprature(
						Integer.parseInt(minTemp.replace("℉", "")), false));
			}
			if (!maxTemp.equalsIgnoreCase("0") && !maxTemp.endsWith("℃")) {
				maxTemp = String.valueOf(Util.convertTemprature(
						Integer.parseInt(maxTemp.replace("℉", "")), false));
			}
			// The default "0" skips conversion and shows as "0℃" here or "0℉" in the other branch.
			minChk.setText(minTemp.replace("℉", "").replace("℃", "") + "℃");
			maxChk.setText(maxTemp.replace("℉", "").replace("℃", "") + "℃");
		} else {
			if (!minTemp.equalsIgnoreCase("0") && !minTemp.endsWith("℉")) {
				minTemp = String.valueOf(Util.convertTemprature(
						Integer.parseInt(minTemp.replace("℃", "")
								.replace("℃", "")), true));
			}
			if (!maxTemp.equalsIgnoreCase("0") && !maxTemp.endsWith("℉")) {
				maxTemp = String.valueOf(Util.convertTemprature(
						Integer.parseInt(maxTemp.replace("℃", "")), true));
			}
			minChk.setText(minTemp.replace("℃", "").replace("℉", "") + "℉");
			maxChk.setText(maxTemp.replace("℃", "").replace("℉", "") + "℉");

		}

		// minTemp and maxTemp are reused for the humidity values, which are never converted.
		if (HomeTabActivity.tag.equalsIgnoreCase(getResources().getString(
				R.string.tab_one))) {
			minTemp = Util.loadPrefrence("saveMinimumHumidityOne", "0",
					getActivity());
			maxTemp = Util.loadPrefrence("saveMaximumHumidityOne", "0",
					getActivity());

		} else if (HomeTabActivity.tag.equalsIgnoreCase(getResources()
				.getString(R.string.tab_two))) {
			minTemp = Util.loadPrefrence("saveMinimumHumidityTwo", "0",
					getActivity());
			maxTemp = Util.loadPrefrence("saveMaximumHumidityTwo", "0",
					getActivity());

		} else if (HomeTabActivity.tag.equalsIgnoreCase(getResources()
				.getString(R.string.tab_three))) {
			minTemp = Util.loadPrefrence("saveMinimumHumidityThree", "0",
					getActivity());
			maxTemp = Util.loadPrefrence("saveMaximumHumidityThree", "0",
					getActivity());

		} else if (HomeTabActivity.tag.equalsIgnoreCase(getResources()
				.getString(R.string.tab_four))) {
			minTemp = Util.loadPrefrence("saveMinimumHumidityFour", "0",
					getActivity());
			maxTemp = Util.loadPrefrence("saveMaximumHumidityFour", "0",
					getActivity());
		}

		// Saved humidity has no suffix, so "%" is appended directly; the default shows as "0%".
		minHumChk.setText(minTemp + "%");
		maxHumChk.setText(maxTemp + "%");

	}

}
