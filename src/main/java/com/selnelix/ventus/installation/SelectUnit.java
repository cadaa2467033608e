/*
 * Unit choice screen that follows SelectLanguage. It checks the Celsius or Fahrenheit radio button
 * from the stored units and applies the stored language. Each radio tap writes the unit code to
 * the database, unchecks the other button, and mirrors the choice in the "selectedUnit"
 * preference. Done copies the Celsius state into the static Constant.isCelsius, may rewrite the
 * first-launch flag, and opens HomeTabActivity.
 */
package com.selnelix.ventus.installation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.selnelix.ventus.HomeTabActivity;
import com.selnelix.ventus.R;
import com.selnelix.ventus.bean.UnitLanguageSelectionBean;
import com.selnelix.ventus.database.DatabaseHelper;
import com.selnelix.ventus.database.DbQuery;
import com.selnelix.ventus.util.Constant;
import com.selnelix.ventus.util.Util;

public class SelectUnit extends Activity implements View.OnClickListener {

    String TAG;
    RadioButton _clesiusRb;
    RadioButton _fahrenhietRb;
    DatabaseHelper databaseHelper;
    DbQuery dbQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_unit);
        TAG = getLocalClassName();
        // An exception here is dropped and dbQuery stays null, so displayData would throw.
        try {
            databaseHelper = new DatabaseHelper(this);
            dbQuery = new DbQuery(databaseHelper);
        } catch (Exception e) {
        }

        // initView must run first because displayData checks the radio buttons it looks up.
        initView();
        displayData();
    }

    private void displayData() {
        UnitLanguageSelectionBean DTo = dbQuery.getUnits();
        // Exactly one button ends up checked, with Fahrenheit chosen whenever the stored bean is
        // not Celsius.
        if (DTo.isCelsius()) {
            _clesiusRb.setChecked(true);
        } else {
            _fahrenhietRb.setChecked(true);
        }
        // Select Language..

        int selectedLanguage = DTo.getSelected_language();
        Util.changeLanguage(selectedLanguage, SelectUnit.this);


    }

    private void initView() {
        _clesiusRb = (RadioButton) findViewById(R.id.celcius_rb);
        _clesiusRb.setOnClickListener(this);
        _fahrenhietRb = (RadioButton) findViewById(R.id.rb_fahrenhiet);
        _fahrenhietRb.setOnClickListener(this);
        findViewById(R.id.done).setOnClickListener(this);

        RelativeLayout _headerRl = (RelativeLayout) findViewById(R.id.header_rl);
        _headerRl.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.celcius_rb:
                // Code 0 is Celsius and 1 is Fahrenheit. The other button is unchecked by hand so
                // saveSelectedUnit sees only the tapped one checked.
                dbQuery.updateUnits(0);
                _fahrenhietRb.setChecked(false);
                saveSelectedUnit();
                break;
            case R.id.rb_fahrenhiet:
                dbQuery.updateUnits(1);
                _clesiusRb.setChecked(false);
                saveSelectedUnit();
                break;
            case R.id.done:
                openNextActivity();
                break;

            default:
                break;
        }

    }

    private void saveSelectedUnit() {
        // The stored string is "true" for Fahrenheit and "false" for Celsius; if neither button is
        // checked, nothing is saved.
        if (_fahrenhietRb.isChecked()) {
            Util.savePreferences("selectedUnit", "true", SelectUnit.this);
        } else if (_clesiusRb.isChecked()) {
            Util.savePreferences("selectedUnit", "false", SelectUnit.this);
        }
    }

    private void openNextActivity() {
        Constant.loadPreference(SelectUnit.this);
        // Taken from the radio state at the moment Done is tapped, replacing whatever
        // SelectLanguage set.
        Constant.isCelsius = _clesiusRb.isChecked();
        // The flag is rewritten only while it reads 1: it stays 1 when Celsius is chosen and
        // becomes 0 for Fahrenheit.
        if (Constant.isFirstTimeLaunched() == 1) {
            if (Constant.isCelsius) {
                Constant.saveFlageForFirstTimeAppLaunch(1);
            } else {
                Constant.saveFlageForFirstTimeAppLaunch(0);
            }
        }
        Intent Home = new Intent(SelectUnit.this, HomeTabActivity.class);
        startActivity(Home);
        // Finishing removes this screen from the back stack, so Back from HomeTabActivity does not
        // return here.
        finish();
    }
}
