/*
 * Tests the share screen's round trip to Facebook and Twitter under Robolectric. Setup fixes the
 * tab tag and saves the tabOne readings that make up SHARED. shareThrough plays the whole chain:
 * the click starts the share activity for a result, and that activity starts the app's intent. The
 * test then answers for the app, and the share activity's result code goes back to the screen,
 * which shows an alert. The tests check the intent sent to the app, the alert text, whether OK
 * closes the screen, and that an offline Facebook click starts nothing.
 */
package com.selnelix.ventus.setting.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.selnelix.ventus.AppState;
import com.selnelix.ventus.Facebook.FacebookActivity;
import com.selnelix.ventus.HomeTabActivity;
import com.selnelix.ventus.R;
import com.selnelix.ventus.Twitter.TwitterActivity;
import com.selnelix.ventus.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ShareOptionFragmentTest {
    /**
     * Built from the two preferences saved in setup. It is expected both as the "sharetext" extra
     * and as the app's EXTRA_TEXT.
     */
    private static final String SHARED = "Current Temperature :23.1℃ And Current Humidity :45%";
    private ShareOptionFragment share;

    @Before
    public void openShareWithATabReading() {
        AppState.reset();
        // Set before the activity is built. Tag "1" goes with the tabOne preference keys saved
        // below.
        HomeTabActivity.tag = "1";
        share = Robolectric.buildActivity(ShareOptionFragment.class).setup().get();
        // These are saved after setup(), so the screen must read them when a button is clicked,
        // not when it is created.
        Util.savePreferences("tabOneTemperature", "23.1℃", share);
        Util.savePreferences("tabOneHumidity", "45%", share);
    }

    /**
     * Clicks the button, lets the started share activity hand the text to its app, and answers
     * with the app's result; returns the intent that reached the app.
     */
    private Intent shareThrough(int button, Class<? extends Activity> shareActivity, int appResult) {
        share.findViewById(button).performClick();
        // Taking the started intent removes it from the shadow's queue, so a second shareThrough
        // on the same screen sees only its own start.
        Intent started = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals(shareActivity.getName(), started.getComponent().getClassName());
        assertEquals(SHARED, started.getStringExtra("sharetext"));
        // The share activity is built with the very intent the screen sent, so it receives the
        // sharetext extra.
        Activity sharing = Robolectric.buildActivity(shareActivity, started).setup().get();
        Intent toApp = shadowOf(sharing).getNextStartedActivityForResult().intent;
        // Delivers the app's answer (appResult, no data) to the share activity as an activity
        // result.
        shadowOf(sharing).receiveResult(toApp, appResult, null);
        assertTrue(sharing.isFinishing());
        // Forwards the result code the share activity set when finishing, as the system would on
        // its return.
        shadowOf(share).receiveResult(started, shadowOf(sharing).getResultCode(), null);
        // Lets the screen's posted work run, so the alert is showing before alertMessage reads it.
        ShadowLooper.idleMainLooper();
        return toApp;
    }

    private static String alertMessage() {
        // Reads only the latest alert, so after two rounds it gives the second round's message.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void facebookOnlineSendsTheReadingToTheFacebookAppAndReportsSuccess() {
        Intent toApp = shareThrough(R.id.fb, FacebookActivity.class, Activity.RESULT_OK);
        assertEquals(Intent.ACTION_SEND, toApp.getAction());
        assertEquals("text/plain", toApp.getType());
        assertEquals("com.facebook.katana", toApp.getPackage());
        assertEquals(SHARED, toApp.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Facebook data Shared Successfully", alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After a successful share, OK closes the screen.
        assertTrue(share.isFinishing());
    }

    @Test
    public void facebookOfflineShowsTheConnectionAlertAndStartsNothing() {
        ConnectivityManager connectivity = (ConnectivityManager) share.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the Facebook button act as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        share.findViewById(R.id.fb).performClick();
        assertEquals("Please connect to working Internet connectionDetector", alertMessage());
        // Null shows that no activity was started at all, not even one for a result.
        assertNull(shadowOf(share).getNextStartedActivity());
    }

    @Test
    public void twitterSendsTheReadingToTheTwitterAppAndARefusalShowsLoginFailed() {
        Intent toApp = shareThrough(R.id.twitter, TwitterActivity.class, Activity.RESULT_OK);
        assertEquals("com.twitter.android", toApp.getPackage());
        assertEquals("Twitter data Shared Successfully", alertMessage());

        // A second round on the same screen. RESULT_CANCELED from the app comes back as the
        // login-failed alert.
        shareThrough(R.id.twitter, TwitterActivity.class, Activity.RESULT_CANCELED);
        assertEquals("Login failed. Please try again later.", alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After a failure, OK leaves the screen open, unlike the success path.
        assertFalse(share.isFinishing());
    }
}
