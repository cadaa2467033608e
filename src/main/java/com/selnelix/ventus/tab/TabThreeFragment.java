/*
 * Shows the third tab's temperature and humidity and keeps the last reading in preferences under
 * tabThree keys, so it can be shown again after a disconnect. onCreateView fills the screen from
 * those preferences and picks a live or last-updated banner from Constant.sTabThreeConnected.
 * onActivityCreated then creates the GraphHistoryDB and wires the click handlers. Each
 * updateTempAndHumidity call stores a timestamp and the Constant.tempList3/humList3 graph lists,
 * then parses and shows the reading. When connected it saves the reading; when disconnected it
 * restores saved values and reloads the graph lists. Clicks open a detail fragment that receives
 * the current values.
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

public class TabThreeFragment extends Fragment implements View.OnClickListener, TemperatureAndHumidityUpdateListener {
    /**
     * These views are static, so all instances share them; each onCreateView rebinds them to the
     * newest layout, and updates write to whichever views were bound last.
     */
    public static TextView temperatureTxt, humidityTxt, _last_updated_time_tv;
    /**
     * Temperature text passed to the detail screen; it comes from a parsed update without its
     * unit, or from the stored preference after Util.setTemp.
     */
    private String floatTemperature;
    private String humidity;
    private GraphHistoryDB graphHistoryDB;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_one, container, false);
        // Records which tab is showing each time the view is built.
        Constant.openTabId = 3;
        iniView(view);
        return view;
    }

    private void updateDateTime() {
        _last_updated_time_tv.setVisibility(View.VISIBLE);
        // Both branches read values from preferences; the connected branch also keeps an empty
        // Util.setTemp result in floatTemperature.
        if (Constant.sTabThreeConnected) {
            _last_updated_time_tv.setText(getResources().getString(R.string.connection_established) + "\n" + Util.getDate());
            String te = Util.loadPrefrence("tabThreeTemperature", "", getActivity());
            te = Util.setTemp(te, getActivity());
            floatTemperature = te;
            if (te != null && !te.equals("")) {
                temperatureTxt.setText(te);
            }
            // A stored percent sign is stripped and exactly one is appended, so "45%" and "45"
            // both become "45%"; an empty preference gives "%", which the check below skips.
            humidity = Util.loadPrefrence("tabThreeHumidity", "", getActivity()).replace("%", "");
            humidity = humidity + "%";
            if (humidity != null && !humidity.equals("%")) {
                humidityTxt.setText(humidity);
            }
        } else {
            _last_updated_time_tv.setText(getResources().getString(R.string.last_updated) + "\n" + Util.loadPrefrence("tabThreeLastUpdatedDateTime", "", getActivity()));
            showLastSavedTemperatureAndHumidity();
        }
    }

    private void iniView(View view) {
        temperatureTxt = (TextView) view.findViewById(R.id.textView_temperature);
        humidityTxt = (TextView) view.findViewById(R.id.textView_humidity);
        _last_updated_time_tv = (TextView) view.findViewById(R.id.last_updated_time_tv);
        // A NumberFormatException while reading stored values is swallowed so the view is still
        // returned, possibly with default text.
        try {
            updateDateTime();
        } catch (NumberFormatException e) {
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.temp_ll:
                // Ensures the bundle receives a non-null string when nothing has been loaded yet.
                if (floatTemperature == null) {
                    floatTemperature = "";
                }
                // A value containing "1000" is first replaced from preferences, when a non-empty
                // stored temperature exists, before being passed on.
                if (floatTemperature.contains("1000")) {
                    showLastSavedTemperatureAndHumidity();
                }

                Fragment fragment = new TempratureFragment();
                Bundle bundle = new Bundle();
                bundle.putString("tempHeader", "TEMPERATURE");
                bundle.putString("temp", floatTemperature);
                fragment.setArguments(bundle);
                Util.openFragment(fragment, getActivity());
                break;
            case R.id.imageView1:
                Util.openFragment(new SettingFragment(), getActivity());
                break;
            case R.id.btn_exit:
                // Ends the whole app process at once; no fragment or activity teardown callbacks
                // run.
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            case R.id.humadity_rl:
                fragment = new TempratureFragment();
                bundle = new Bundle();
                bundle.putString("tempHeader", "HUMIDITY");
                bundle.putString("humidity", humidity);
                fragment.setArguments(bundle);
                Util.openFragment(fragment, getActivity());
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be created before any updateTempAndHumidity call, because that method writes graph
        // lists through it first and catches only NumberFormatException.
        graphHistoryDB = new GraphHistoryDB(getActivity());
        getView().findViewById(R.id.temp_ll).setOnClickListener(this);
        getView().findViewById(R.id.humadity_rl).setOnClickListener(this);
        getView().findViewById(R.id.imageView1).setOnClickListener(this);
        getView().findViewById(R.id.btn_exit).setOnClickListener(this);

    }

    /**
     * Restores the saved reading for this tab and also publishes humidity to Constant.HUMIDITY3; a
     * parse or null error stops it silently and leaves the views as they were.
     */
    private void showLastSavedTemperatureAndHumidity() {
        try {
            if (Util.loadPrefrence("selectedUnit", "false", getActivity()).equalsIgnoreCase("true")) {
            }
            String te = Util.loadPrefrence("tabThreeTemperature", "", getActivity());
            te = Util.setTemp(te, getActivity());
            if (te != null && !te.equals("")) {
                temperatureTxt.setText(String.valueOf(te));
                floatTemperature = te;
            }
            humidity = Util.loadPrefrence("tabThreeHumidity", "", getActivity()).replace("%", "");
            humidity = humidity + "%";
            if (humidity != null && !humidity.equals("%")) {
                Constant.HUMIDITY3 = humidity;
                humidityTxt.setText(humidity);
            }
        } catch (NumberFormatException | NullPointerException nfe) {
        }
    }

    @Override
    public void updateTempAndHumidity(String temperature, String humidity, boolean isBleConnected) {
        try {
            // The timestamp and graph lists are saved before parsing, so they persist even if the
            // reading below fails to parse.
            Util.savePreferences("tabThreeLastUpdatedDateTime", String.valueOf(Util.getDate()), getActivity());
            saveGraphHistoryData();
            String[] temperatures = temperature.split(",");
            if (temperatures != null && temperatures.length > 0) {
                this.humidity = humidity;
                float temp;
                String degree;
                // Example: "23.5℃,x" splits to "23.5℃"; the unit is removed, temp becomes 23.5f
                // and the view shows "23.5℃". Any text without ℉ is treated as Celsius, and
                // non-numeric text throws into the catch below.
                if (temperatures[0].endsWith("℉")) {
                    temperatures[0] = temperatures[0].replace("℉", "");
                    temp = Float.parseFloat(temperatures[0]);
                    degree = "℉";
                } else {
                    temperatures[0] = temperatures[0].replace("℃", "");
                    temp = Float.parseFloat(temperatures[0]);
                    degree = "℃";
                }
                // If either value's text contains "1000", nothing is shown or saved, and the views
                // keep their previous text.
                if (!temperatures[0].contains("1000") && !humidity.contains("1000")) {
                    floatTemperature = temperatures[0];
                    temperatureTxt.setText(temp + degree);
                    // An "NA" humidity leaves the previous humidity text in place.
                    if (!(humidity.equalsIgnoreCase("NA"))) {
                        humidityTxt.setText(Html.fromHtml(humidity.replace("%", "") + "%"));

                    }
                }
                // When disconnected, saved values replace the display and the graph lists are read
                // back from the database under the same keys saveGraphHistoryData wrote.
                if (!isBleConnected) {
                    showLastSavedTemperatureAndHumidity();
                    Constant.sTabThreeConnected = false;
                    _last_updated_time_tv.setText(getResources().getString(R.string.last_updated) + "\n" + Util.getDate());
                    Constant.tempList3 = graphHistoryDB.getListInt("TabThreeTempList");
                    Constant.humList3 = graphHistoryDB.getListInt("TabThreeHumidityList");

                } else {
                    if (!temperatures[0].contains("1000") && !humidity.contains("1000")) {
                        // Stores the raw first field with its unit suffix, not the stripped
                        // temperatures[0], so later Util.setTemp calls receive the unit as well.
                        Util.savePreferences("tabThreeTemperature", temperature.split(",")[0], getActivity());
                        if (!(humidity.equalsIgnoreCase("NA"))) {
                            Util.savePreferences("tabThreeHumidity", humidity, getActivity());
                        }
                    }
                    _last_updated_time_tv.setText(getResources().getString(R.string.connection_established) + "\n" + Util.getDate());
                }
            }
        } catch (NumberFormatException nfe) {
            Log.i("NFE - Tab 3 F", nfe.getMessage().toString());
        }

    }

    private void saveGraphHistoryData() {
        // Persists the shared in-memory graph lists under tab-three keys; the disconnected path
        // reads them back.
        graphHistoryDB.putListInt("TabThreeTempList", Constant.tempList3);
        graphHistoryDB.putListInt("TabThreeHumidityList", Constant.humList3);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        Log.i("onAttachFragment", "Tab 3");
    }
}
