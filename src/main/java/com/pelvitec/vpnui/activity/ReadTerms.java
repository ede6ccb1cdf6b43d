/*
 * Loads the bundled terms and conditions page from the app's assets into a WebView. The back
 * button behaves like the system Back key.
 */
package com.pelvitec.vpnui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.pelvitec.adclear.china.R;
import com.umeng.analytics.MobclickAgent;

public class ReadTerms extends Activity implements  View.OnClickListener{
	
	
	WebView     webView;
	Button      backButton;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_terms);				
		webView = (WebView)findViewById(R.id.webView);			
		String terms = "file:///android_asset/terms_and_conditions.htm";		
		webView.loadUrl(terms);
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(this);
	}
	
	
	

	@Override
	public void onClick(View v) {
		// Every click on a view registered here goes back; only the back button is registered.
		super.onBackPressed();		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	

}
