/*
 * Shows the detail screen for one app profile. start() puts the AppProfileInfo in the intent under
 * "appProfileInfo", and onCreate reads it back under the same key. onCreate then fills the header
 * through ProtectAdapter.setup, gives the list an empty ProtectDetailAdapter and runs
 * LoadDetailTask with this activity and the profile. The action bar's up arrow closes the screen.
 */
package com.pelvitec.vpnui.protect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.pelvitec.adclear.china.R;
import com.pelvitec.asimov.ocengine.common.AppProfileInfo;
import com.pelvitec.log.Logger;

import java.util.ArrayList;

public class ProtectDetailActivity extends Activity {
	static final Logger logger = Logger.forClass(ProtectDetailActivity.class);
	
	ListView listView ;
	
	/**
	 * The extra key here must match the key read in onCreate, or the profile arrives as null.
	 */
	public static void start(Context context, AppProfileInfo info) {
		Intent intent = new Intent(context, ProtectDetailActivity.class);
		intent.putExtra("appProfileInfo", info);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protect_detail);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		Intent intent = getIntent();
		
		final AppProfileInfo appProfileInfo = intent.getParcelableExtra("appProfileInfo");
		
		ProtectAdapter.setup(this, findViewById(R.id.mainBar), appProfileInfo);
		
		listView = (ListView) findViewById(R.id.list_pretect_detail);
		// The list starts with an empty adapter; LoadDetailTask gets this activity and the
		// profile.
		listView.setAdapter(new ProtectDetailAdapter(this, new ArrayList<>()));
		
		new LoadDetailTask(this).execute(appProfileInfo);
		
	}
	  
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the action bar's home item is handled here; any other item goes to the superclass.
		boolean handled = false;
		switch (item.getItemId()) {
		    case android.R.id.home: {
				finish();
				handled = true;
				break;
			}
		}

		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}  

}
