/*
 * Shows the terms of service page bundled with the app in a WebView under a toolbar with an up
 * button. Leaving by the back key or by up closes this screen and starts the enable-VPN screen
 * again.
 */
package com.pelvitec.vpnui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.pelvitec.adclear.china.R;

public class AdBlockTermsOfService
  extends AppCompatActivity
{
  public void onBackPressed()
  {
    // super finishes the activity; the explicit start then puts the enable-VPN screen on top, so
    // leaving always ends there.
    super.onBackPressed();
    Intent localIntent = new Intent(this, AdBlockEnableVPN.class);
    startActivity(localIntent);
    finish();
  }
  
  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    setContentView(R.layout.ad_block_view);
    setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
    ActionBar localActionBar = getSupportActionBar();
    localActionBar.setTitle("Terms of Service");
    localActionBar.setDisplayHomeAsUpEnabled(true);
    FrameLayout localFrameLayout = (FrameLayout)findViewById(R.id.content);
    // attachToRoot is false, so the view is attached only by the addView call that follows.
    View localView = getLayoutInflater().inflate(R.layout.fragment_terms_of_service, localFrameLayout, false);
    ((WebView)localView.findViewById(R.id.webView)).loadUrl("file:///android_asset/terms.htm");
    localFrameLayout.addView(localView);
  }
  
  public boolean onOptionsItemSelected(MenuItem menuItem) {
	    boolean retValue = false;
	    
	    switch(menuItem.getItemId()) {
	        case android.R.id.home:
	            // Up goes through onBackPressed and therefore also leads to the enable-VPN screen;
	            // it reports the item as handled.
	            onBackPressed();
	            retValue = true;
	            break;
	            
	        default:
	            retValue = super.onOptionsItemSelected(menuItem);
	            break;
	    }
	    
	    return retValue;
	}
}
