package com.selnelix.ventus.Twitter;

import com.selnelix.ventus.Facebook.FacebookActivity;

/**
 * Shares the "sharetext" extra as FacebookActivity does, through the Twitter app on the phone.
 */
public class TwitterActivity extends FacebookActivity {

    @Override
    protected String appPackage() {
        return "com.twitter.android";
    }
}
