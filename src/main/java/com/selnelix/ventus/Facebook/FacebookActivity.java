package com.selnelix.ventus.Facebook;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hands the "sharetext" extra to the Facebook app on the phone and passes RESULT_OK back when that
 * app answers RESULT_OK, RESULT_CANCELED otherwise (also when the app is not installed).
 */
public class FacebookActivity extends Activity {
    private static final int REQUEST_SHARE = 1;

    /**
     * The package of the app that shares the text.
     */
    protected String appPackage() {
        return "com.facebook.katana";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(appPackage())
                    .putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("sharetext"));
            try {
                startActivityForResult(share, REQUEST_SHARE);
            } catch (ActivityNotFoundException e) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode == RESULT_OK ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
