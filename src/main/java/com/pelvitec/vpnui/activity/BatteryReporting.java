/*
 * Screen for reporting a battery issue, either by sharing a bug-report zip into it or by asking
 * the accessibility service to take one. When launched with ACTION_SEND_MULTIPLE, onCreate copies
 * the first shared stream whose URI contains ".zip" into app storage and hands the copy to
 * ReportingHelper. onResume redraws a single card in one of three states, chosen from a stored
 * success flag and whether the accessibility service is enabled. onDestroy clears that flag, so
 * the next visit starts again from the first check. Both setBatteryCard overloads write to the
 * ButterKnife-bound views, so bind must run in onCreate before any resume.
 */
package com.pelvitec.vpnui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvitec.adclear.R;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.preference.UIPreferenceProvider;
import com.pelvitec.vpnui.service.BaseAccessibilityService;
import com.pelvitec.vpnui.util.ReportingHelper;
import com.pelvitec.vpnui.util.Utils;
import com.pelvitec.vpnui.util.Z7Prefs;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class BatteryReporting extends SettingsBaseActivity {


	private static final Logger logger = Logger.getLogger(ReportingHelper.class);

    @BindView(com.pelvitec.util.R.id.icon)
    ImageView icon;
    @BindView(com.pelvitec.util.R.id.title)
    TextView title;
    @BindView(R.id.description)
    TextView descriton;
    @BindView(R.id.hint)
    TextView hint;
    @BindView(R.id.button)
    Button button;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logger.finetrace("onCreate");
		setContentView(R.layout.activity_battery_reporting);
        ButterKnife.bind(this);
        getToolbar(getString(R.string.menu_item_report_battery_issue),true);

        //check for an ACTION_SEND_MULTIPLE intent
        Intent receivedIntent = getIntent();
        // These start as empty strings so the equals check below is false when no intent was
        // delivered; getAction and getType may still return null, which equals and the null check
        // handle.
        String receivedAction = "";
        String receivedType = "";
        if (receivedIntent != null) {
            receivedAction = receivedIntent.getAction();
            receivedType = receivedIntent.getType();
        }
        // Only a multi-file share with a MIME type triggers the copy; whatever copyBugReportZip
        // returns, including null, is passed to reportIssueInstabug unchanged.
        if (Intent.ACTION_SEND_MULTIPLE.equals(receivedAction) && receivedType != null) {
            logger.debug("ACTION_SEND_MULTIPLE");
            File newInstabugFile = copyBugReportZip(receivedIntent);
            ReportingHelper.getInstance().reportIssueInstabug("generate_bug_report", this, newInstabugFile);
        }

	}

	@Override
	protected void onResume() {
		super.onResume();

        // The card state is re-checked on every resume, so coming back from the accessibility
        // settings screen switches the card from the enable button to the create-report button.
        if (UIPreferenceProvider.getInstance().isBatteryReportSuccessful()){
            setBatteryCard(R.string.menu_item_report_battery_issue, R.string.bug_report_send_instabug_description);
        } else if (!Utils.isAccessibilitySettingsEnabled(this,
                 BaseAccessibilityService.class.getCanonicalName())) {
            setBatteryCard(R.string.menu_item_report_battery_issue, R.string.enable_auto_bug_report_content,
                    R.string.bug_report_battery_information, R.string.enable_auto_bug_report, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            enableAccessibilityService();
                        }
                    });
        } else {
            setBatteryCard(R.string.menu_item_report_battery_issue, R.string.generate_bug_report_content,
                    R.string.bug_report_battery_information, R.string.button_create_bug_report, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sendInstabugBatteryIssue(view);
                        }
                    });
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the success flag here means a later visit shows one of the button cards instead
		// of the finished card.
		UIPreferenceProvider.getInstance().setBatteryReportSuccessful(false);
	}

    /**
     * The hint and button are made visible again because the two-argument overload may have hidden
     * them on an earlier resume; the new listener replaces whatever was attached before.
     */
    public void setBatteryCard(@StringRes Integer title, @StringRes Integer description, @StringRes Integer hint, @StringRes Integer button, View.OnClickListener buttonListener) {
        this.hint.setVisibility(View.VISIBLE);
        this.button.setVisibility(View.VISIBLE);
        this.title.setText(title);
        this.descriton.setText(description);
        this.hint.setText(hint);
        this.button.setText(button);


        icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_battery_alert_black_24dp));
        this.button.setOnClickListener(buttonListener);
    }

    /**
     * The hint and button are hidden, but the button's previous listener stays attached while the
     * button is gone.
     */
    public void setBatteryCard(@StringRes Integer title, @StringRes Integer description) {
        this.hint.setVisibility(View.GONE);
        this.button.setVisibility(View.GONE);
        this.title.setText(title);
        this.descriton.setText(description);
        icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_battery_alert_black_24dp));
    }

	public void sendInstabugBatteryIssue(View view) {
        /**
		 * user tapped the create bug report button:
		 * (re)starts the accessibility service with the bug report action
		 */
		UIPreferenceProvider.getInstance().setBatteryReportingActivated(true);

        Intent instabugIntent = new Intent(this, BaseAccessibilityService.class);
        // The extra tells BaseAccessibilityService which action to run; the same intent serves for
        // stop and start because stopService only needs the component.
        instabugIntent.putExtra("CURRENT_ACTION", "TAKE_BUG_REPORT");

        stopService(instabugIntent);
        startService(instabugIntent);
	}


	public void enableAccessibilityService() {
		// openAccessibilitySettings returning false means the settings screen could not be opened,
		// and the user gets a short toast instead.
		if (!Utils.openAccessibilitySettings(BatteryReporting.this)) {
			logger.error("Cannot open accessibility settings");
			showMessage(getString(R.string.accessibility_not_supported), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Returns null when there is no EXTRA_STREAM list or no matching URI. Only one zip is handled,
	 * because the loop breaks after the first match whether the copy worked or failed. After an
	 * exception the result is null if it came before the target path was set, otherwise the target
	 * File, whose contents may be incomplete.
	 */
	File copyBugReportZip(Intent intent) {
		logger.info("handleSendMultipleFiles");
		File instabugFile = null;
		ArrayList<Uri> extraStream = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		if (extraStream == null) return null;
		for (Uri uri : extraStream) {
			String file_paths = uri.toString();
			if (file_paths.contains(".zip")) {
				ParcelFileDescriptor parcelFileDescriptor = null;
				InputStream inputStream = null;
				try {
					parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
					FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
					inputStream = new FileInputStream(fileDescriptor);
					instabugFile = new File(getFilesDir() + File.separator + "bugreport.zip");
					// A copy left by an earlier share is deleted and recreated; FileOutputStream
					// would also truncate it.
					if (instabugFile.exists()) {
						instabugFile.delete();
						instabugFile.createNewFile();
					}
					OutputStream output = new FileOutputStream(instabugFile);
					// The copy uses 1 KB chunks until read returns -1, writing only the bytes
					// actually read, so a final partial chunk of 300 bytes writes exactly 300.
					byte[] buffer = new byte[1024];
					int read;
					while ((read = inputStream.read(buffer)) != -1) {
						output.write(buffer, 0, read);
					}
					if (output != null) {
						output.close();
					}
					// These two flags are set only when the copy finished without an exception.
					Z7Prefs.setBugReportAttaching(this, true);
					Z7Prefs.setReportingBatteryDrain(Z7Shared.context, true);
				} catch (Exception e) {
					logger.error("Error when writing to file: " + e.toString());
					break;
				} finally {
					try {
						if (inputStream != null) {
							inputStream.close();
						}
					} catch (IOException e) {
						logger.error("Error when closing input stream: " + e.toString());
					}
					try {
						if (parcelFileDescriptor != null) {
							parcelFileDescriptor.close();
						}
					} catch (IOException e) {
						logger.error("Error when closing file descriptor: " + e.toString());
					}
				}
				break;
			}
		}
		return instabugFile;
	}

}
