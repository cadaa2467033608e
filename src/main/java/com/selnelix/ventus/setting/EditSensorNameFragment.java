/*
 * Edits the display names of four sensors. The names are stored in default SharedPreferences under
 * sensorOne to sensorFour, each value in the form "<n>\n\n<name>". When the view is built, each
 * field is filled with its stored value minus the leading tab digit. The host activity is cast to
 * HomeTabActivity and registered as the UpdateSensorName listener. Pressing Done in any field
 * rebuilds all four values, saves them through Constant, and passes them to that listener. Back
 * hides the keyboard for each field and leaves, and edits not confirmed with Done are not saved.
 */
package com.selnelix.ventus.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnelix.ventus.HomeTabActivity;
import com.selnelix.ventus.R;
import com.selnelix.ventus.interfcae.UpdateSensorName;
import com.selnelix.ventus.util.Constant;
import com.selnelix.ventus.util.Util;

public class EditSensorNameFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener {
    private Button backBtn;
    private SharedPreferences prefs = null;
    private EditText sensorOneEdt, sensorTwoEdt, sensorThreeEdt, sensorFourEdt;
    /**
     * Set in initView to the hosting activity, which must be a HomeTabActivity or the cast there
     * fails.
     */
    private UpdateSensorName mUpdateSensorName;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_sensor_name_fragment, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.three_ll);
        LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.four_ll);
        sensorOneEdt = (EditText) view.findViewById(R.id.sensor_one_txt);
        sensorOneEdt.setOnEditorActionListener(this);
        sensorTwoEdt = (EditText) view.findViewById(R.id.sensor_two_txt);
        sensorTwoEdt.setOnEditorActionListener(this);
        sensorThreeEdt = (EditText) view.findViewById(R.id.sensor_three_txt);
        sensorThreeEdt.setOnEditorActionListener(this);
        sensorFourEdt = (EditText) view.findViewById(R.id.sensor_four_txt);
        sensorFourEdt.setOnEditorActionListener(this);
        backBtn = (Button) view.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        getSensorName();
        // Registered after the fields are filled. setSensorName depends on this listener, and it
        // only runs later, from an editor action.
        HomeTabActivity homeTabActivity = (HomeTabActivity) getActivity();
        setUpdateSensorNameListener(homeTabActivity);
    }

    private void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }


    public void setUpdateSensorNameListener(UpdateSensorName updateSensorName) {
        this.mUpdateSensorName = updateSensorName;
    }

    private void getSensorName() {
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Removing the leading tab digit leaves text such as "\n\nSensorblue". Digits typed into
        // the name stay.
        sensorOneEdt.setText(prefs.getString("sensorOne", "1\n\nSensorblue").replaceFirst("^1", ""));
        sensorTwoEdt.setText(prefs.getString("sensorTwo", "2\n\nSensorblue").replaceFirst("^2", ""));
        sensorThreeEdt.setText(prefs.getString("sensorThree", "3\n\nSensorblue").replaceFirst("^3", ""));
        sensorFourEdt.setText(prefs.getString("sensorFour", "4\n\nSensorblue").replaceFirst("^4", ""));
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                // The keyboard is hidden per field, since any one of the four may hold input
                // focus.
                hideKeyboard(sensorOneEdt);
                hideKeyboard(sensorTwoEdt);
                hideKeyboard(sensorThreeEdt);
                hideKeyboard(sensorFourEdt);
                Util.goBack(this);
                break;

        }

    }

    private void setSensorName() {
        // Constant's preferences are loaded before saveSensorName writes the four names through
        // it.
        Constant.loadPreference(getActivity());
        // trim drops the leading newlines left in the field, and replace removes any typed copy of
        // the prefix, so the prefix is never doubled. For example, "\n\nSensorblue" becomes
        // "Sensorblue", which is saved as "1\n\nSensorblue". replace strips every occurrence of
        // the prefix, not just the first.
        String sensorOne = "1" + "\n" + "\n" + sensorOneEdt.getText().toString().trim().replace("1" + "\n" + "\n", "");
        String sensorTwo = "2" + "\n" + "\n" + sensorTwoEdt.getText().toString().trim().replace("2" + "\n" + "\n", "");
        String sensorThree = "3" + "\n" + "\n" + sensorThreeEdt.getText().toString().trim().replace("3" + "\n" + "\n", "");
        String sensorFour = "4" + "\n" + "\n" + sensorFourEdt.getText().toString().trim().replace("4" + "\n" + "\n", "");
        Constant.saveSensorName(sensorOne, sensorTwo, sensorThree, sensorFour);

        // The listener gets each name with a "#n" suffix, for example "1\n\nSensorblue#1". The
        // saved values do not have this suffix.
        mUpdateSensorName.setSensorName(sensorOne + "#1", sensorTwo + "#2", sensorThree + "#3", sensorFour + "#4");
    }

    @Override
    public boolean onEditorAction(TextView txt, int actionId, KeyEvent keyEvent) {
        // Done in any one field saves all four names, not only the one edited.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            switch (txt.getId()) {
                case R.id.sensor_one_txt:
                    setSensorName();
                    break;
                case R.id.sensor_two_txt:
                    setSensorName();
                    break;
                case R.id.sensor_three_txt:
                    setSensorName();
                    break;

                case R.id.sensor_four_txt:
                    setSensorName();
                    break;
            }
        }
        // Returning false leaves the action unconsumed, so the TextView still applies its default
        // Done handling.
        return false;
    }
}
