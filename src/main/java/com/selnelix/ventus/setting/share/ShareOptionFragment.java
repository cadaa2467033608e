/*
 * Lets the user share the current temperature and humidity of the selected home tab to Facebook or
 * Twitter. Each click reads the saved readings for the tab named by HomeTabActivity.tag from
 * preferences and builds one share text. It then starts FacebookActivity or TwitterActivity for a
 * result. onActivityResult shows a success or login-failed alert, and the alert id passed with it
 * comes back to onSuccess, which closes this screen only after a success.
 */
package com.selnelix.ventus.setting.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.aetrion.flickr.Flickr;
import com.aetrion.flickr.REST;
import com.aetrion.flickr.RequestContext;
import com.selnelix.ventus.Facebook.FacebookActivity;
import com.selnelix.ventus.HomeTabActivity;
import com.selnelix.ventus.R;
import com.selnelix.ventus.Twitter.TwitterActivity;
import com.selnelix.ventus.interfcae.AlertDialogCallBack;
import com.selnelix.ventus.util.AlertDialogManager;
import com.selnelix.ventus.util.Constant;
import com.selnelix.ventus.util.Util;

/**
 * The Class ShareOptionFragment.
 */
public class ShareOptionFragment extends Activity implements View.OnClickListener,
		AlertDialogCallBack {
	
	/** logoBytes. */
	byte[] logoBytes;		
	
	/** logoPath. */
	String logoPath;		
	
	/** f. */
	Flickr f;				
	
	/** temperature. */
	String temperature;		
	
	/** humidity. */
	String humidity;		
	
	/** rest. */
	REST rest;				
	
	/** requestContext. */
	RequestContext requestContext;     
	
	/** The Instagram package. */
	private String INSTAGRAM_PACKAGE = "com.instagram.android";
	
	/** The logo bitmap. */
	private Bitmap logoBitmap;
	
	/** The temperature label. */
	private String temperatureLabel = "Current Temperature :";
	
	/** The humidity label. */
	private String humidityLabel = "Current Humidity :";
	
	/** The Constant REQUEST_TYPE_FACEBOOK. */
	private final int REQUEST_TYPE_FACEBOOK=1;
	
	/** The Constant REQUEST_TYPE_TWITTER. */
	private final int REQUEST_TYPE_TWITTER=2;
	
	/** The alert. */
	private AlertDialogManager alert=new AlertDialogManager();
	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate( @Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The share layout must contain fb, twitter and back_btn, because calling
		// setOnClickListener on a missing view throws NullPointerException.
		setContentView(R.layout.share);	
		
		findViewById(R.id.fb).setOnClickListener(this);
		findViewById(R.id.twitter).setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		// Readings are reloaded on every click, the back button included, so the text matches the
		// tab selected at click time.
		String temperature=getTempData();
		String humidity=getHumidityData();

		switch (v.getId()) {
		case R.id.fb:
			
			// Only the Facebook branch checks connectivity before starting the share screen; the
			// Twitter branch starts it directly.
			if(Util.isOnline(this)){
				intent=new Intent(this, FacebookActivity.class);
				// The labels end in a colon with no space. For example, temperature "25.0℃" and
				// humidity "60" give "Current Temperature :25.0℃ And Current Humidity :60".
				intent.putExtra("sharetext", temperatureLabel+temperature+" And "+humidityLabel+humidity);	
				intent.putExtra("sharetype",1 );
				intent.putExtra("extra","loginandshare" );
				// The request code is how onActivityResult tells which service reported back.
				startActivityForResult(intent, REQUEST_TYPE_FACEBOOK);

			}else{
				// Alert id "0" is ignored by onSuccess, so the user stays on this screen and can
				// retry.
				alert.showAlertDialog(this,
						"Internet Connection Error",
						"Please connect to working Internet connectionDetector", false,false ,this,"0");
			}
			break;

		case R.id.twitter:
				intent=new Intent(this, TwitterActivity.class);
				intent.putExtra("sharetext", temperatureLabel+temperature+" And "+humidityLabel+humidity);	
				intent.putExtra("extra","loginandshare" );
				startActivityForResult(intent, REQUEST_TYPE_TWITTER);
			break;
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK shows the login-failed alert, whatever the request code.
		// This includes the cancelled result Android returns when the user backs out.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_TYPE_FACEBOOK:
				// Id "1" makes onSuccess finish this activity once the alert is confirmed.
				alert
						.showAlertDialog(this,
								"Success",
								"Facebook data Shared Successfully", false,true, this,"1");
				break;
			case REQUEST_TYPE_TWITTER:
				alert
				.showAlertDialog(this,
						"Success",
						"Twitter data Shared Successfully", false,true, this,"2");
			break;
			default:
				break;

			}
		} else {
			// failed to login
			alert.showAlertDialog(this,
					"Error!!",
					"Login failed. Please try again later.",
					false,false,this,"0");
		}
	}
	


	/**
	 * Maps tags "1" to "4" (case-insensitive) to one saved-temperature key per tab. Any other tag
	 * returns "". A null tag throws NullPointerException at equalsIgnoreCase, which is caught here
	 * and also gives "".
	 */
	private String getTempData() {
		String data="";
		try {

			String tTag=HomeTabActivity.tag;
			if(tTag.equalsIgnoreCase("1")){
				data=Util.loadPrefrence("tabOneTemperature","", this);   	
			}else if(tTag.equalsIgnoreCase("2")){
				data=Util.loadPrefrence("tabTwoTemperature","", this);   	
			}else if(tTag.equalsIgnoreCase("3")){
				data=Util.loadPrefrence("tabThreeTemperature","", this);   	
			}else if(tTag.equalsIgnoreCase("4")){
				data=Util.loadPrefrence("tabFourTemperature","", this);   	
			}

		} catch (NullPointerException e) {
			data = "";			
		}
		return data;
		
	}
	/**
	 * Same tag-to-key lookup as getTempData, but for humidity keys. Keys are used exactly as
	 * written, and an unmatched or null tag gives "".
	 */
	private String getHumidityData() {
		String data="";
		try {

			String tTag=HomeTabActivity.tag;
			if(tTag.equalsIgnoreCase("1")){
				data=Util.loadPrefrence("tabOneHumidity","", this);   	
			}else if(tTag.equalsIgnoreCase("2")){
				data=Util.loadPrefrence("tabTeoHumidity","", this);   	
			}else if(tTag.equalsIgnoreCase("3")){
				data=Util.loadPrefrence("tabThreeHumidity","", this);   	
			}else if(tTag.equalsIgnoreCase("4")){
				data=Util.loadPrefrence("tabFourHumidity","", this);   	
			}

		} catch (NullPointerException e) {
			data = "";			
		}
		return data;
		
	}
	
	/**
	 * getSavedTemperatureAndHumidity
	 */
	private void getSavedTemperatureAndHumidity(String tempOrHum, String label, int id) {

		try {
			boolean isFahrenheit=false;
			String temperatureUnit=Util.loadPrefrence("selectedUnit","", this);
			
			if(temperatureUnit.equalsIgnoreCase("true")){
				isFahrenheit=true;
			}else{
				isFahrenheit=false;
			}

			float te = 0;

			if(!TextUtils.isEmpty(Util.loadPrefrence(tempOrHum, "", this))){
				String temp=Util.loadPrefrence(tempOrHum, "", this);
				if (temp.endsWith("℉")) {
					temp = temp.replace("℉", "");
				} else {
					temp = temp.replace("℃", "");
				}
				te = Float.parseFloat(temp);

			}

			if(isFahrenheit){
				te = 1.8F * te + 32.0F;
				temperature = te+" ℉";
			}else{
				temperature = te+" ℃";
			}

			temperature=Constant.CURRENT_TEMPERATURE;
			humidity=Constant.CURRENT_HUMIDITY;

			shareOnSocialMedia(id);
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}

	}

	
	/**
	 * Share on social medias.
	 *
	 * @param id the id
	 */
	private void shareOnSocialMedia(int id) {		
		Intent intent;
		switch (id) {
		case 1: //for Twitter
			intent=new Intent(this, TwitterActivity.class);
			intent.putExtra("sharetext", temperatureLabel+Constant.CURRENT_TEMPERATURE+" And "+humidityLabel+Constant.CURRENT_HUMIDITY);	
			intent.putExtra("extra","loginandshare" );
			startActivity(intent);
			break;
		case 2:	//for facebook
			intent=new Intent(this, FacebookActivity.class);
			intent.putExtra("sharetext", temperatureLabel+Constant.CURRENT_TEMPERATURE+" And "+humidityLabel+Constant.CURRENT_HUMIDITY);	
			intent.putExtra("sharetype","1" );
			intent.putExtra("extra","loginandshare" );
			startActivity(intent);
			break;

		default:			
			break;
		}		
	}

	/* (non-Javadoc)
	 * @see com.selnelix.ventus.interfcae.AlertDialogCallBack#onSuccess(java.lang.String, java.lang.Object)
	 */
	@Override
	public void onSuccess(String id, Object object) {		
		// Ids "1" and "2" come only from the two success alerts, so error alerts never close the
		// screen.
		if(id.equals("1")){
			finish();
		}else if(id.equals("2")){
			finish();
		}
		
	}

	/* (non-Javadoc)
	 * @see com.selnelix.ventus.interfcae.AlertDialogCallBack#onCancel()
	 */
	@Override
	public void onCancel() {
		
	}

}
