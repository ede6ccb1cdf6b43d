/*
 * Shows the terms of service and the privacy policy as two action bar tabs. The "type" extra of
 * the starting intent picks which tab opens first. Each tab holds its own TermsFragment, whose
 * "type" argument tells it what to show. Its listener, on selection, sets the screen title and
 * records an analytics event.
 */
package com.pelvitec.vpnui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.pelvitec.adclear.china.R;
import com.pelvitec.vpnui.views.FragmentTabListener;
import com.pelvitec.vpnui.views.TermsFragment;
import com.umeng.analytics.MobclickAgent;

public class PrivacyPolicyTerms extends Activity {	

	ActionBar.Tab	termsTab;
	ActionBar.Tab	policyTab;
	
	/**
	 * The two fragments share one class and differ only by the "type" argument set in onCreate.
	 */
	Fragment		termsFragment	= new TermsFragment();
	Fragment		policyFragment	= new TermsFragment();

	final void showTerms() {
		setTitle("Terms of Service");
		Analytics.trackEvent("Provisioning", "Prov_Terms");
	}

	final void showPrivacyPolicy() {
		setTitle("Privacy Policy");
		Analytics.trackEvent("Provisioning", "Prov_PrivacyPolicy");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		String  url = i.getStringExtra("type");
		setContentView(R.layout.activity_terms_tab);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		termsTab = actionBar.newTab().setText(R.string.terms_of_service);
		Bundle bundle = new Bundle();
		bundle.putString("type", "terms_of_service");
		termsFragment.setArguments(bundle);

		policyTab = actionBar.newTab().setText(R.string.privacy_policy);
		bundle = new Bundle();
		bundle.putString("type", "privacy_policy");
		policyFragment.setArguments(bundle);

		termsTab.setTabListener(new TermsTabListener(this, termsFragment));
		policyTab.setTabListener(new PolicyTabListener(this, policyFragment));
		// Tabs are added unselected, so that no listener fires before selectTab picks the tab the
		// intent asks for.
		actionBar.addTab(termsTab, false);
		actionBar.addTab(policyTab, false);
		// Any value other than "terms_of_service" opens the privacy policy tab.
		if (url.equals("terms_of_service")) {
			actionBar.selectTab(termsTab);
		} else {
			actionBar.selectTab(policyTab);
		}

	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Every item is reported as handled, including ones other than Home.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Analytics.trackEvent("Foreground", "Entering_Privacy_Terms_Screen");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Analytics.trackEvent("Background", "Leaving_Privacy_Terms_Screen");
	}

	/** Shows the terms while their tab is selected. */
	static final class TermsTabListener extends FragmentTabListener {
		private final PrivacyPolicyTerms activity;

		TermsTabListener(PrivacyPolicyTerms activity, Fragment fragment) {
			super(fragment);
			this.activity = activity;
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			super.onTabSelected(tab, ft);
			activity.showTerms();
		}
	}

	/** Shows the privacy policy while its tab is selected. */
	static final class PolicyTabListener extends FragmentTabListener {
		private final PrivacyPolicyTerms activity;

		PolicyTabListener(PrivacyPolicyTerms activity, Fragment fragment) {
			super(fragment);
			this.activity = activity;
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			super.onTabSelected(tab, ft);
			activity.showPrivacyPolicy();
		}
	}
}
