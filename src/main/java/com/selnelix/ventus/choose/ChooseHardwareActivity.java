/*
 * Lets the user pick the hardware type, stores that choice as current_selected flags in the
 * hardware table, and moves on to the home screen. onCreate builds the DatabaseHelper and DbQuery,
 * then initView applies the stored language and wires the click listeners, then displayData checks
 * the radio buttons from the saved rows. Each radio tap writes to the database at once, setting
 * the tapped row's flag to 1 and the other's to 0. The next button only continues when the sensor
 * option is checked.
 */
package com.selnelix.ventus.choose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import com.selnelix.ventus.HomeTabActivity;
import com.selnelix.ventus.R;
import com.selnelix.ventus.bean.HardwareSlectionBean;
import com.selnelix.ventus.bean.UnitLanguageSelectionBean;
import com.selnelix.ventus.database.DatabaseHelper;
import com.selnelix.ventus.database.DbQuery;
import com.selnelix.ventus.util.Constant;
import com.selnelix.ventus.util.Util;

import java.util.ArrayList;

public class ChooseHardwareActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {


    String TAG;
    DatabaseHelper databaseHelper;
    DbQuery dbQuery;
    RadioButton _blueSensorRb, _blueWeatherRb;

    /**
     * Activity lifecycle override
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_hardware);

        TAG = getLocalClassName();

        try {
            databaseHelper = new DatabaseHelper(ChooseHardwareActivity.this);
            dbQuery = new DbQuery(databaseHelper);
        } catch (Exception e) {}

        // initView must run first: it assigns the radio button fields that displayData sets.
        initView();  //initailise all UI here.
        displayData();

    }

    private void displayData() {
        ArrayList<HardwareSlectionBean> arrayList = dbQuery.getHardware();

        for (HardwareSlectionBean hardwareSlectionBean : arrayList) {

            // Row id 1 drives the sensor button and id 2 the weather button; other ids are
            // ignored, and with no rows both buttons keep their layout state.
            if (hardwareSlectionBean.getId() == 1) {
                _blueSensorRb.setChecked(hardwareSlectionBean.isCurrent_selected());
            }

            if (hardwareSlectionBean.getId() == 2) {
                _blueWeatherRb.setChecked(hardwareSlectionBean.isCurrent_selected());
            }

        }
    }

    private void initView() {

        // changing language.
        UnitLanguageSelectionBean unitLanguageSelectionBean = dbQuery.getUnits();
        // The language number comes from the single unit/language row that getUnits reads.
        int languageId = unitLanguageSelectionBean.getSelected_language();
        Util.changeLanguage(languageId, this);

        _blueSensorRb = (RadioButton) findViewById(R.id.sensor_blue_rb);
        _blueSensorRb.setOnClickListener(this);

        _blueWeatherRb = (RadioButton) findViewById(R.id.blue_weather_rb);
        _blueWeatherRb.setOnClickListener(this);

        findViewById(R.id.next).setOnClickListener(this);

    }


    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.sensor_blue_rb:
            //selecting bluetooth in database
            dbQuery.updateHardwareSlection(1, 1);
            dbQuery.updateHardwareSlection(2, 0);
            break;
        case R.id.blue_weather_rb:
            dbQuery.updateHardwareSlection(2, 1);  //selecting blueweather in database
            dbQuery.updateHardwareSlection(1, 0);
            // The weather choice is still saved before the message appears.
            Toast.makeText(this, "function not implemented.", Toast.LENGTH_SHORT).show();
            break;
        case R.id.next:
            openNextActivity();
            break;
        default:
            break;
        }
    }

    private void openNextActivity() {
        //just BLUEWITHSENSOR is implemented currently.
        if (_blueSensorRb.isChecked()) {

            Intent intent = new Intent(ChooseHardwareActivity.this, HomeTabActivity.class);
            UnitLanguageSelectionBean unitLanguageSelectionBean = dbQuery.getUnits();
            // Both branches build the same intent, so the first-time flag does not change the
            // destination.
            if (unitLanguageSelectionBean.isFirstTime()) {
                intent = new Intent(ChooseHardwareActivity.this, HomeTabActivity.class);
            }
            // This line only runs when the sensor button is checked, so it always stores true.
            Constant.isBlueWeatherSelected = _blueSensorRb.isChecked();
            startActivity(intent);
            // Finishing removes this screen, so back from the home screen does not return here.
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }
}
