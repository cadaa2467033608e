/*
 * First-run language screen. onCreate first checks the first-launch flag kept through Constant
 * and, unless this is the first launch, sends the user to HomeTabActivity. Otherwise the stored
 * language index is read from the database, applied, and shown as the checked radio button.
 * Tapping English stores index 0 and reloads the labels, and Done moves on to SelectUnit and
 * records the first-time state in the database. Constant.isCelsius is static state that SelectUnit
 * later overwrites.
 */
package com.selnelix.ventus.installation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnelix.PermissionManager.ActivityManagePermission;
import com.selnelix.ventus.HomeTabActivity;
import com.selnelix.ventus.R;
import com.selnelix.ventus.bean.UnitLanguageSelectionBean;
import com.selnelix.ventus.database.DatabaseHelper;
import com.selnelix.ventus.database.DbQuery;
import com.selnelix.ventus.util.Constant;
import com.selnelix.ventus.util.Util;

public class SelectLanguage extends ActivityManagePermission implements View.OnClickListener {
    String TAG;
    RadioButton _englishRb;
    RadioButton _espanolRb;
    RadioButton _chineseRb;
    RadioButton _dutchRb;
    TextView _headerTv;
    TextView _doneTv;
    DatabaseHelper databaseHelper;
    DbQuery dbQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView. On a later launch it starts HomeTabActivity and calls
        // finish(), yet the rest of onCreate still runs for this finishing activity.
        checkforFirstTimeLaunch();
        setContentView(R.layout.select_language);
        TAG = getLocalClassName();
        // An exception here is dropped and dbQuery stays null, so the dbQuery.getUnits() call in
        // displayData would throw.
        try {
            databaseHelper = new DatabaseHelper(this);
            dbQuery = new DbQuery(databaseHelper);
        } catch (Exception e) {
        }
        // initView must come first because displayData writes to the view fields it fills.
        initView();
        displayData();


    }

    private void checkforFirstTimeLaunch() {
        Constant.loadPreference(SelectLanguage.this);
        // A value of 1 marks the first launch; the flag is then saved back as 0 and isCelsius
        // defaults to true.
        if (Constant.isFirstTimeLaunched() == 1) {
            Constant.isCelsius = true;
            Constant.saveFlageForFirstTimeAppLaunch(0);
        } else {
            Constant.isCelsius = false;
            Intent i = new Intent(SelectLanguage.this, HomeTabActivity.class);
            startActivity(i);
            finish();
        }
    }

    private void displayData() {
        UnitLanguageSelectionBean DTO = dbQuery.getUnits();
        int selectedLanguage = DTO.getSelected_language();
        // The stored index goes to changeLanguage before changeText reads the string resources.
        Util.changeLanguage(selectedLanguage, SelectLanguage.this);
        changeSelection(selectedLanguage);
        changeText();
    }

    private void changeText() {
        _headerTv.setText(R.string.choose_language);
        _doneTv.setText(R.string.done);
    }

    private void changeSelection(int index) {
        // The index order differs from the field order: 0 is English, 1 Chinese, 2 Dutch and 3
        // Español, and any other value, such as 7 or -1, checks English.
        switch (index) {
            case 0:
                _englishRb.setChecked(true);
                break;
            case 1:
                _chineseRb.setChecked(true);
                break;
            case 2:
                _dutchRb.setChecked(true);
                break;
            case 3:
                _espanolRb.setChecked(true);
                break;
            default:
                _englishRb.setChecked(true);
                break;
        }

    }

    private void initView() {
        _headerTv = (TextView) findViewById(R.id.header_tv);
        _doneTv = (TextView) findViewById(R.id.language_done);
        _doneTv.setOnClickListener(this);
        _englishRb = (RadioButton) findViewById(R.id.english_rb);
        _englishRb.setOnClickListener(this);
        _chineseRb = (RadioButton) findViewById(R.id.chinese_rb);
        _dutchRb = (RadioButton) findViewById(R.id.dutch_rb);
        _espanolRb = (RadioButton) findViewById(R.id.espanol_rb);
        RelativeLayout _headerRl = (RelativeLayout) findViewById(R.id.header_rl);
        // The shared header bar is hidden on this screen.
        _headerRl.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.language_done:
                openHome();
                break;
            case R.id.english_rb:
                // Index 0 matches case 0 of changeSelection, and loadLanguage("en") runs before
                // changeText so the two labels are refreshed in English.
                dbQuery.updateLanguage(0);
                Util.loadLanguage("en", SelectLanguage.this);
                changeText();
                break;

            default:
                break;
        }
    }

    private void openHome() {
        Intent unit = new Intent(SelectLanguage.this, SelectUnit.class);
        startActivity(unit);
        finish();
        // Runs after finish(), which only schedules the activity's destruction, so the write still
        // happens.
        dbQuery.updateFirstTime(1);
    }
}
