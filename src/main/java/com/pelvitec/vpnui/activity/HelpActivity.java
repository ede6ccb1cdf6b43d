/*
 * Shows one help page inside the faq container, chosen by a layout id from the launching intent. A
 * fixed layout is used instead when the intent is a multi-item send that carries a type. It also
 * handles results from screens it starts. For request 2, a toast reports whether device admin is
 * now active. For request 1005, a missing CA certificate swaps in the screen-lock removal page.
 */
package com.pelvitec.vpnui.activity;

import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvitec.adclear.R;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.util.OCDeviceAdminUtil;

public class HelpActivity extends BaseActivity {
	private boolean faqShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faqitem);
		
		getToolbar(getString (R.string.faq_toolbar), true);
		// Sets a static flag on ManageCertificate to true each time this screen opens.
		ManageCertificate.isFirefoxCertInstalled = true;

		// Support message sharing with Instabug
		String action = "";
		String type = "";
		Intent intent = getIntent();
		if(null != intent) {
			action = intent.getAction();
			type = intent.getType();
		}
		if(Intent.ACTION_SEND_MULTIPLE.equals(action) && null != type) {
			showFaqItem(R.layout.faq_battery_report_send_instabug);
		}
		else {
			// Without a RESOURCE_ID extra, the default -1 skips inflation and leaves only the base
			// layout.
			showFaqItem(getIntent().getIntExtra("RESOURCE_ID", -1));
		}

	}

	private void showFaqItem(final int rsId) {
		if (rsId > -1) {
			final LinearLayout faqView = (LinearLayout) findViewById(R.id.faq);
			faqView.addView(getLayoutInflater().inflate(
					getResources().getLayout(rsId), null));
		}

		// LinkMovementMethod makes the links in text_explain clickable. If the page has no such
		// view, the lookup yields null and the call throws, and the catch logs it so the page
		// still opens.
		try {
			((TextView) findViewById(R.id.text_explain))
					.setMovementMethod(LinkMovementMethod.getInstance());
		} catch (Exception e) {
			LOG.error(e.toString());
		}
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not consulted here; isActiveAdmin alone decides which toast and analytics
		// event appear.
		if (2 == requestCode) {
			OCDeviceAdminUtil dbu = new OCDeviceAdminUtil(this);
			if (dbu.isActiveAdmin() ) {
				AnalyticsLogger.logContentSelected(mClassname, "device_admin_enabled");
				Toast.makeText(this, R.string.device_admin_enable, Toast.LENGTH_LONG).show();
			} else {
				AnalyticsLogger.logContentSelected(mClassname, "device_admin_canceled");
				Toast.makeText(this, R.string.device_admin_cancel, Toast.LENGTH_LONG).show();
			}
		} else if(1005 == requestCode) {
			try {
				if (!ServiceAPIManager.getInstance().isCACertInstalled()) {
					final LinearLayout faqView = (LinearLayout) findViewById(R.id.faq);
					faqView.removeAllViews();
					faqView.addView(getLayoutInflater().inflate(
							getResources().getLayout(R.layout.faq_delete_screen_lock),
							null));
				}
			} catch (Exception e) {
				LOG.error(e);
			}

		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Taking a View lets this serve as an onClick handler declared in an inflated layout. It opens
	 * the system screen for setting a new password.
	 */
	public void openScreenLock(View view) {

		Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
        startActivity(intent);

	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
	
	
}
