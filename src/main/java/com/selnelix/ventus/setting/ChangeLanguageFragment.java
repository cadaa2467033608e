/*
 * Shows a language picker whose only choice is English. Once the activity exists, it builds a
 * DbQuery over a DatabaseHelper and reads the stored language id from the units bean. It applies
 * that id through Util.changeLanguage and ticks English, then reloads the header and done texts
 * from resources so they appear in the applied language. Choosing English stores id 0, loads "en"
 * and refreshes the texts again. The back button returns through Util.goBack.
 */
package com.selnelix.ventus.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selnelix.ventus.R;
import com.selnelix.ventus.bean.UnitLanguageSelectionBean;
import com.selnelix.ventus.database.DatabaseHelper;
import com.selnelix.ventus.database.DbQuery;
import com.selnelix.ventus.util.Util;

public class ChangeLanguageFragment extends Fragment implements View.OnClickListener {
    RadioButton _englishRb;
    TextView _headerTv, _doneTv;
    DatabaseHelper databaseHelper;
    DbQuery dbQuery;
    String TAG;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.select_language, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TAG = this.getClass().getSimpleName();
        try {
            databaseHelper = new DatabaseHelper(getActivity());
            dbQuery = new DbQuery(databaseHelper);
        } catch (Exception e) {
        }
        // initView calls getView(), which returns the layout only after onCreateView has returned,
        // so it runs here and not in onCreateView.
        initView();
        displayData();
    }

    private void displayData() {
        UnitLanguageSelectionBean languageSelectionBean = dbQuery.getUnits();
        int languageId = languageSelectionBean.getSelected_language();
        // The language is applied before changeText, so the strings that changeText reads resolve
        // in the stored language.
        Util.changeLanguage(languageId, getActivity());
        changeSelection(languageId);

        changeText();
    }

    private void changeText() {
        // Texts are set again from resource ids rather than left as inflated, so they follow a
        // language change made while the fragment is showing.
        _headerTv.setText(R.string.choose_language);
        _doneTv.setText(R.string.done);
    }

    private void changeSelection(int languageId) {
        // Every id, including any unknown one, ends up ticking English.
        switch (languageId) {
            case 0:
                _englishRb.setChecked(true);
                break;
            default:
                _englishRb.setChecked(true);
                break;
        }
    }

    private void initView() {
        View view = getView();
        _headerTv = (TextView) view.findViewById(R.id.header_tv);
        _doneTv = (TextView) view.findViewById(R.id.language_done);
        // The done text starts hidden, and only the back button and the English option get click
        // listeners here.
        _doneTv.setVisibility(View.GONE);
        _englishRb = (RadioButton) view.findViewById(R.id.english_rb);
        _englishRb.setOnClickListener(this);
        Button backBtn = (Button) view.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                Util.goBack(this);
                break;
            case R.id.language_done:
                Util.goBack(this);
                break;
            case R.id.english_rb:
                // The choice is saved as id 0 before the locale is loaded. changeText then redraws
                // the labels in the new locale.
                dbQuery.updateLanguage(0);
                Util.loadLanguage("en", getActivity());
                changeText();
                break;
            default:
                break;
        }
    }
}
