/*
 * Shows a detail screen for one reading, humidity or temperature depending on the "tempHeader"
 * argument, for the device slot named by HomeTabActivity.tag ("1" to "4"). After the activity is
 * created, inItView binds the views, stores this fragment in Constant.tempratureFragment and
 * disables the underlying tab's controls. If both of the slot's stored sample lists are non-empty,
 * it starts updateGraphUnits, which copies the 48 samples on a background thread and converts them
 * to Fahrenheit if needed. drawGraph then runs on the UI thread, builds an achartengine line chart
 * and chains into showMinMaxAvgValue and calculateDewPoint. Live readings arrive through
 * updateTempAndHumidity, and the back button re-enables the underlying controls before leaving.
 */
package com.selnelix.ventus.temperature;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidplot.xy.XYPlotZoomPan;
import com.selnelix.ventus.HomeTabActivity;
import com.selnelix.ventus.R;
import com.selnelix.ventus.alert.TemperatureAlertFragment;
import com.selnelix.ventus.interfcae.TemperatureAndHumidityUpdateListener;
import com.selnelix.ventus.util.Constant;
import com.selnelix.ventus.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class TempratureFragment extends Fragment implements View.OnClickListener, TemperatureAndHumidityUpdateListener {

	private TextView temperatureIconTxt, minTxt, maxTxt, avgTxt;
	/**
	 * Read from the "tempHeader" argument; a case-insensitive match with "HUMIDITY" switches every
	 * method into humidity mode, and any other value means temperature mode.
	 */
	private String temperatureLabel;
	private TextView devPointTxt, devPointLabelTxt;
	private LinearLayout graphLayout;
	XYPlotZoomPan xyplot;
	/**
	 * X values for the chart, one per sample index; drawGraph pairs time[i] with the i-th
	 * converted sample.
	 */
	Integer[] time = {0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,41,42,43,44,45,46,47};
	static final int NONE = 0;
	static final int ONE_FINGER_DRAG = 1;
	static final int TWO_FINGERS_DRAG = 2;
	int mode = NONE;
	PointF firstFinger;
	float lastScrolling;
	float distBetweenFingers;
	float lastZooming;
	
	/**
	 * True when the "selectedUnit" preference is "true". It is set by updateGraphUnits, and
	 * drawGraph and calculateDewPoint read it to choose the Fahrenheit axis range and dew point
	 * unit.
	 */
	boolean bCF = false;
	
	/**
	 * Always gets the raw stored sample as text, even when the plotted value is converted to
	 * Fahrenheit.
	 */
	private String[] customTemperatureUnit = new String[48];

	/**
	 * A copy of the slot's raw list, replaced on each graph build by the background thread;
	 * calculateDewPoint reads index 0 from it as a Celsius value.
	 */
	private ArrayList<Integer> tempList = null;
	/**
	 * Unit suffix shown in the Y-axis title in temperature mode.
	 */
	private String degree = "";

	/**
	 * Root view from onCreateView; inItView and updateTempAndHumidity look up child views through
	 * it, so it must be set before either runs.
	 */
	View v = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.temprature, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs here rather than in onCreateView so that getActivity(), its fragment manager and
		// the cast to HomeTabActivity are available.
		inItView();
		
	}

	/**
	 * Finds the current tab's fragment by its tag string and toggles temp_ll, humadity_rl and
	 * imageView1 on it. It is called with false when this screen opens and with true on back. If
	 * the tag is not "1" to "4", lastFragment stays null and the last line throws
	 * NullPointerException.
	 */
	private void enableLastFragmentView(boolean flag) {
		Fragment lastFragment = null;
		if (HomeTabActivity.tag.equalsIgnoreCase("1")) {
			lastFragment = getActivity().getSupportFragmentManager().findFragmentByTag(getResources().getString(R.string.tab_one));
			lastFragment.getView().findViewById(R.id.temp_ll).setEnabled(flag);
			lastFragment.getView().findViewById(R.id.humadity_rl).setEnabled(flag);
			
		} else if (HomeTabActivity.tag.equalsIgnoreCase("2")) {
			lastFragment = getActivity().getSupportFragmentManager().findFragmentByTag(getResources().getString(R.string.tab_two));
			lastFragment.getView().findViewById(R.id.temp_ll).setEnabled(flag);
			lastFragment.getView().findViewById(R.id.humadity_rl).setEnabled(flag);
		}
		else if (HomeTabActivity.tag.equalsIgnoreCase("3")) {
			lastFragment = getActivity().getSupportFragmentManager().findFragmentByTag(getResources().getString(R.string.tab_three));
			lastFragment.getView().findViewById(R.id.temp_ll).setEnabled(flag);
			lastFragment.getView().findViewById(R.id.humadity_rl).setEnabled(flag);
		}
		else if (HomeTabActivity.tag.equalsIgnoreCase("4")) {
			lastFragment = getActivity().getSupportFragmentManager().findFragmentByTag(getResources().getString(R.string.tab_four));
			lastFragment.getView().findViewById(R.id.temp_ll).setEnabled(flag);
			lastFragment.getView().findViewById(R.id.humadity_rl).setEnabled(flag);
		}
		
		lastFragment.getView().findViewById(R.id.imageView1).setEnabled(flag);
	}


	/**
	 * Picks the unit, then fills tempdataList off the main thread and hands it to drawGraph on the
	 * UI thread once all 48 values are in.
	 */
	private void updateGraphUnits() {
		// The default "" does not equal "true", so a missing preference gives Celsius.
		if (Util.loadPrefrence("selectedUnit", "", getActivity()).equalsIgnoreCase("true")) { // Fahrenhite
			bCF = true;
			degree = "°F ";
		} else {
			bCF = false;
			degree = "°C ";
		}

		if (temperatureLabel.equalsIgnoreCase("HUMIDITY")) {
		}

		// Final so the background Runnable can fill it; the UI thread only reads it after the loop
		// has finished.
		final ArrayList<Integer> tempdataList = new ArrayList<>(48);

		new Thread(new Runnable() {
			private int tempData;

			@Override
			public void run() {

				// Copying the slot's list means later changes to the shared Constant lists do not
				// affect this run.
				if (HomeTabActivity.tag.equalsIgnoreCase("1")) {
					if (temperatureLabel.equalsIgnoreCase("HUMIDITY")) {
						tempList = new ArrayList<Integer>(Constant.humList1);
					} else {
						tempList = new ArrayList<Integer>(Constant.tempList1);
					}

				} else if (HomeTabActivity.tag.equalsIgnoreCase("2")) {
					if (temperatureLabel.equalsIgnoreCase("HUMIDITY")) {
						tempList = new ArrayList<Integer>(Constant.humList2);
					} else {
						tempList = new ArrayList<Integer>(Constant.tempList2);
					}
				}
				else if (HomeTabActivity.tag.equalsIgnoreCase("3")) {
					if (temperatureLabel.equalsIgnoreCase("HUMIDITY")) {
						tempList = new ArrayList<Integer>(Constant.humList3);
					} else {
						tempList = new ArrayList<Integer>(Constant.tempList3);
					}
					
				}
				else if (HomeTabActivity.tag.equalsIgnoreCase("4")) {
					if (temperatureLabel.equalsIgnoreCase("HUMIDITY")) {
						tempList = new ArrayList<Integer>(Constant.humList4);
					} else {
						tempList = new ArrayList<Integer>(Constant.tempList4);
					}
				}

				// Needs at least 48 entries in tempList, and entries past index 47 are ignored.
				// Humidity values are plotted unchanged.
				for (int i = 0; i < 48; i++) {

					if (temperatureLabel.equalsIgnoreCase("HUMIDITY")) {
						customTemperatureUnit[i] = "" + tempList.get(i);
						tempdataList.add(tempList.get(i));
					}
					else{
						if (bCF) { // Fahrenhite
							// Converts Celsius to Fahrenheit and truncates: 25 gives 77.0, so 77,
							// and 21 gives 69.8, so 69.
							tempData = (int)((tempList.get(i) * 1.8f) + 32.0f);
							tempdataList.add(tempData);
							
							customTemperatureUnit[i] = "" + tempList.get(i);
						} else { // Celsius
							customTemperatureUnit[i] = "" + tempList.get(i);
							tempdataList.add(tempList.get(i));
						}
					}
					
				}
				// getActivity() returns null once the fragment is detached; the graph is then not
				// drawn. It is read once, so a detach on the main thread after the check can't
				// make the call throw.
				FragmentActivity activity = getActivity();
				if (activity != null) activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						drawGraph(tempdataList);
						
					}
				});
			}
		}).start();
	}

	/**
	 * Builds one red line series from the 48 points, sets the axes for the current mode and unit,
	 * and adds the chart to graphLayout.
	 */
	private void drawGraph(final ArrayList<Integer> tempdataList) {

		try {
			XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
			XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
			
			List<Integer> timeList = new ArrayList<>(Arrays.asList(time));
			XYSeries series = new XYSeries("");
			for (int i = 0; i < 48; i++) {
				series.add(timeList.get(i), tempdataList.get(i));
			}
			
			
			XYSeriesRenderer renderer = new XYSeriesRenderer();
			renderer.setColor(Color.RED);
			renderer.setPointStyle(PointStyle.CIRCLE);
			renderer.setFillPoints(true);
			renderer.setDisplayChartValuesDistance(14);
			renderer.setLineWidth(2.0f);
	
			mDataset.addSeries(series);
	
			mRenderer.addSeriesRenderer(renderer);
			mRenderer.setChartTitle("");
			mRenderer.setXLabels(12);
			mRenderer.setYLabels(12);
			
			
			// Only x from 0.5 to 8.0 is visible at first; the user pans along x to reach the rest
			// of the samples.
			mRenderer.setXAxisMin(0.5);
			mRenderer.setXAxisMax(8.0);
			if (temperatureLabel.equalsIgnoreCase("HUMIDITY")) {
				mRenderer.setXTitle("Time in hours");
				mRenderer.setYTitle("Humidity %");
				mRenderer.setYAxisMin(0);
				mRenderer.setYAxisMax(100);
			} else {
				mRenderer.setXTitle("Time in hours");
				mRenderer.setYTitle("Temperature " + degree);
				// Celsius shows 0 to 50 on the Y axis, and Fahrenheit shows 30 to 120, which
				// covers about the same span since 0 ℃ is 32 ℉ and 50 ℃ is 122 ℉.
				if (!bCF) {
					mRenderer.setYAxisMin(0);
					mRenderer.setYAxisMax(50);
				} else {
					mRenderer.setYAxisMin(30);
					mRenderer.setYAxisMax(120);
				}
			}
			mRenderer.setMarginsColor(Color.argb(0, 255, 0, 0)); // transparent margins
			mRenderer.setXLabelsColor(Color.BLACK);
			mRenderer.setYLabelsColor(0, Color.BLACK);
			mRenderer.setAxesColor(Color.BLACK);
			mRenderer.setAxisTitleTextSize(22f);
			mRenderer.setLabelsColor(Color.BLACK);
			mRenderer.setLabelsTextSize(20f);
			
			// Zoom and pan are limited to the x axis, and pan limits keep x within 0 to 48 and y
			// within 0 to 140.
			mRenderer.setZoomEnabled(true, false);
			
			mRenderer.setYLabelsPadding(-22);
			mRenderer.setPanLimits(new double[] {0, 48, 0, 140});
			mRenderer.setPanEnabled(true, false);
			
			
			GraphicalView chartView = ChartFactory.getLineChartView(getActivity(), mDataset, mRenderer);
			// Inserts the chart in front of any existing children; nothing in this method removes
			// an earlier chart.
			graphLayout.addView(chartView, 0);

			// Gets the converted list, so min, max and average are in the same unit as the chart.
			showMinMaxAvgValue(tempdataList);
		} catch (IndexOutOfBoundsException ex) {

		} catch (NumberFormatException ex) {

		} catch (Exception ex) {

		}
	}


	@Override
	public void updateTempAndHumidity(String temperature, String humidity, boolean isBleConnected) {
		try {
			if (v != null)
				temperatureIconTxt = (TextView) v.findViewById(R.id.temperature_icon_txt);

			String temp[] = temperature.split(",");

			if (temp[0].endsWith("\u2109")) {
				temp[0] = temp[0].replace("\u2109", "");
				// The parse acts as a check: a non-numeric first part throws
				// NumberFormatException, which is caught below, and the text is left unchanged.
				int max = (int) Float.parseFloat(temp[0]);
			} else {
				temp[0] = temp[0].replace("\u2103", "");
				int max = (int) Float.parseFloat(temp[0]);
			}

			// Each of the four tags behaves the same way: humidity mode shows the humidity string
			// unless it is "NA", and temperature mode shows the whole temperature string.
			if (HomeTabActivity.tag.equalsIgnoreCase("1")) {
				if (temperatureIconTxt != null) {
					if (temperatureLabel.equalsIgnoreCase("HUMIDITY")) {
						if (!humidity.equalsIgnoreCase("NA")) {

							temperatureIconTxt.setText(humidity);
						}
					} else {
						temperatureIconTxt.setText(temperature);
					}
				}
			} else if (HomeTabActivity.tag.equalsIgnoreCase("2")) {
				if (temperatureIconTxt != null) {
					if (temperatureLabel.equalsIgnoreCase("HUMIDITY")) {
						if (!humidity.equalsIgnoreCase("NA")) {

							temperatureIconTxt.setText(humidity);
						}
					} else {
						temperatureIconTxt.setText(temperature);
					}
				}
			}
			else if (HomeTabActivity.tag.equalsIgnoreCase("3")) {
				if (temperatureIconTxt != null) {
					if (temperatureLabel.equalsIgnoreCase("HUMIDITY")) {
						if (!humidity.equalsIgnoreCase("NA")) {

							temperatureIconTxt.setText(humidity);
						}
					} else {
						temperatureIconTxt.setText(temperature);
					}
				}
			}
			else if (HomeTabActivity.tag.equalsIgnoreCase("4")) {
				if (temperatureIconTxt != null) {
					if (temperatureLabel.equalsIgnoreCase("HUMIDITY")) {
						if (!humidity.equalsIgnoreCase("NA")) {

							temperatureIconTxt.setText(humidity);
						}
					} else {
						temperatureIconTxt.setText(temperature);
					}
				}
			}
		} catch (NumberFormatException ex) {
			Log.i("NFE - Tab temperature F", ex.getMessage().toString());
		}
	}

	private void inItView() {
		
		try {
			// Stored in Constant so that other code can reach this fragment.
			Constant.tempratureFragment = this;

			// If the arguments bundle or any looked-up view is null, the NullPointerException is
			// caught at the end and the rest of the setup is skipped.
			temperatureLabel = getArguments().getString("tempHeader");
			
			TextView temperatureHeaderTxt = (TextView) v.findViewById(R.id.label_txt);
			temperatureHeaderTxt.setText(temperatureLabel);

			temperatureIconTxt = (TextView) v.findViewById(R.id.temperature_icon_txt);
			TextView currentTempOrHumidityTxt = (TextView) v.findViewById(R.id.current_temp_or_humidity_txt);
			TextView percentTxt = (TextView) v.findViewById(R.id.percent_txt);
			devPointTxt = (TextView) v.findViewById(R.id.dev_point_txt);
			devPointLabelTxt = (TextView) v.findViewById(R.id.dev_point__label_txt);
			
			minTxt = (TextView) v.findViewById(R.id.min_temp_txt);
			maxTxt = (TextView) v.findViewById(R.id.max_temp_txt);
			avgTxt = (TextView) v.findViewById(R.id.avg_temp_txt);
			graphLayout = (LinearLayout) v.findViewById(R.id.graphView);
			ImageView tempIcon = (ImageView) v.findViewById(R.id.temp_img);

			// Humidity mode shows the slot's stored humidity, hides the percent, dew point and dew
			// point label views, and changes the icon and caption.
			if (temperatureLabel.equalsIgnoreCase("HUMIDITY")) {
				
				if (HomeTabActivity.tag.equalsIgnoreCase("1")) {
					temperatureIconTxt.setText(Constant.HUMIDITY1);
				}
				else if (HomeTabActivity.tag.equalsIgnoreCase("2")) {
					temperatureIconTxt.setText(Constant.HUMIDITY2);
				}
				else if (HomeTabActivity.tag.equalsIgnoreCase("3")) {
					temperatureIconTxt.setText(Constant.HUMIDITY3);
				}
				else if (HomeTabActivity.tag.equalsIgnoreCase("4")) {
					temperatureIconTxt.setText(Constant.HUMIDITY4);
				}
				percentTxt.setVisibility(View.GONE);
				tempIcon.setBackgroundResource(R.drawable.icon_drops);
				devPointTxt.setVisibility(View.GONE);
				devPointLabelTxt.setVisibility(View.GONE);
				currentTempOrHumidityTxt.setText(R.string.current_humidity);
			} else {
				String t = getArguments().getString("temp");
				
				// A "temp" argument containing "1000" is not shown, and the text keeps its layout
				// default.
				if (!t.contains(("1000"))) {
					temperatureIconTxt.setText(t);
				}
			}
			
			RelativeLayout alertRl = (RelativeLayout) v.findViewById(R.id.alarm_rl);
			alertRl.setOnClickListener(this);

			Button backBtn = (Button) v.findViewById(R.id.back_btn);
			backBtn.setOnClickListener(this);

			enableLastFragmentView(false);
			
			final HomeTabActivity activity = ((HomeTabActivity)getActivity());
				
			try {
				if (HomeTabActivity.tag.equalsIgnoreCase("1")) {
					
						// The graph is built only when both lists have samples, because
						// calculateDewPoint reads index 0 of the humidity list even in temperature
						// mode.
						if (Constant.tempList1.size() > 0 && Constant.humList1.size() > 0) {
							updateGraphUnits();
						}
					
					
				} else if (HomeTabActivity.tag.equalsIgnoreCase("2")) {
					if (Constant.tempList2.size() > 0 && Constant.humList2.size() > 0) {
						updateGraphUnits();
					}
				}
				else if (HomeTabActivity.tag.equalsIgnoreCase("3")) {
					if (Constant.tempList3.size() > 0 && Constant.humList3.size() > 0) {
						updateGraphUnits();
					}
				}
				else if (HomeTabActivity.tag.equalsIgnoreCase("4")) {
					if (Constant.tempList4.size() > 0 && Constant.humList4.size() > 0) {
						updateGraphUnits();
					}
				}
			} catch (IndexOutOfBoundsException ex) {

			}
		} catch (NullPointerException e) {

		}

	}

	
	/**
	 * Only works in temperature mode and reads index 0 of tempList and of the slot's humidity
	 * list, not the list passed in.
	 */
	private void calculateDewPoint( ArrayList<Integer> commonList) {

		try {
			if (!temperatureLabel.equalsIgnoreCase("HUMIDITY")) {

				// Index 0 is the sample used for the dew point, taken in ℃ as the formula needs.
				int temp = tempList.get(0);
				int humi = 0;

				if (HomeTabActivity.tag.equalsIgnoreCase("1")) {
					humi = Constant.humList1.get(0);
				}
				else if (HomeTabActivity.tag.equalsIgnoreCase("2")) {
					humi = Constant.humList2.get(0);
				}
				else if (HomeTabActivity.tag.equalsIgnoreCase("3")) {
					humi = Constant.humList3.get(0);
				}
				else if (HomeTabActivity.tag.equalsIgnoreCase("4")) {
					humi = Constant.humList4.get(0);
				}
				
				// Uses the first ℃ sample and the first humidity sample. Example with temp 25 and
				// humi 60: 25 - 6.96 - 1.225 - about 0.00005 = 16.8, shown as 16 ℃ or 62 ℉.
				float magnusDewpoint = (float) (temp - (14.55 + 0.114 * temp) * (1 - 0.01 * humi)
						- Math.pow(((2.5 + 0.007 * temp) * (1.0 - 0.01 * humi)), 3.0)
						- ((15.9 + 0.117 * temp) * Math.pow((1.0 - 0.01 * humi), 14.0)));
				
				
				// The dew point is computed in Celsius and converted with Util.convertTemprature
				// only for display, then truncated to an int.
				if (bCF) {
					devPointTxt.setText((int)Util.convertTemprature(magnusDewpoint, true) + " \u2109");
				} else {
					devPointTxt.setText((int)magnusDewpoint + " \u2103");
				}
			}
		} catch (NumberFormatException ex) {

		}
	}

	/**
	 * Fills the three labels from the list in its current unit, then always moves on to the dew
	 * point, even when the list is empty.
	 */
	private void showMinMaxAvgValue(ArrayList<Integer> commonList) {
				
		if (commonList.size() != 0) {
			
			int min = Collections.min(commonList).intValue();
			
			int max = Collections.max(commonList).intValue();

			// This is the midpoint of min and max, not the mean of all samples. For example, min
			// 18 and max 25 give 43 / 2 = 21 with integer division.
			int avg = (min + max) / 2;

			if (temperatureLabel.equalsIgnoreCase("HUMIDITY")) {
				minTxt.setText(getResources().getString(R.string.temp_min) + " " + min + "%");
				maxTxt.setText(getResources().getString(R.string.temp_max) + " " + max + "%");
				avgTxt.setText(getResources().getString(R.string.temp_ave) + " " + avg + "%");

				
			} else {
				// Rereads the preference rather than bCF; both come from the same key, so the
				// suffix matches the converted values.
				if (Util.loadPrefrence("selectedUnit", "", getActivity()).equalsIgnoreCase("true")) { // C or F
					
					minTxt.setText(getResources().getString(R.string.temp_min) + " " + min + "\u2109");
					maxTxt.setText(getResources().getString(R.string.temp_max) + " " + max + "\u2109");
					avgTxt.setText(getResources().getString(R.string.temp_ave) + " " + avg + "\u2109");
				} else {
					
					minTxt.setText(getResources().getString(R.string.temp_min) + " " + min + "\u2103");
					maxTxt.setText(getResources().getString(R.string.temp_max) + " " + max + "\u2103");
					avgTxt.setText(getResources().getString(R.string.temp_ave) + " " + avg + "\u2103");
				}
			}
		}
		
		
		calculateDewPoint(commonList);
	}

	/**
	 * Opens the alert screen and passes the current mode label under "key".
	 */
	private void openAlertScreen() {
		
		Fragment fragment = new TemperatureAlertFragment();
		Bundle b = new Bundle();
		b.putString("key", temperatureLabel);
		fragment.setArguments(b);
		
		Util.openFragment(fragment, getActivity());
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// Restores the underlying tab's controls that were disabled when this screen opened,
			// before navigating back.
			enableLastFragmentView(true);
			Util.goBack(this);
			break;
		case R.id.alarm_rl:
			openAlertScreen();
			break;

		default:
			break;
		}
	}
	
	
}
