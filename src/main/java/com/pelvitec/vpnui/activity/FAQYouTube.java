/*
 * Shows a help screen about YouTube ads whose numbered instructions depend on whether a
 * certificate is installed and on the Android version. It also links to the YouTube app's system
 * settings and to the HTTPS filtering settings. onCreate picks the intro text and the step
 * numbers, then updateAdsText fills in the last step. When the screen is opened from its
 * notification, it also dismisses that notification.
 */
package com.pelvitec.vpnui.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvitec.adclear.R;
import com.pelvitec.util.Utils;

public class FAQYouTube extends BaseActivity  {

    TextView explainText;
    TextView explainTextSecond;
    TextView explainTextThird;
    TextView titleText;
    TextView introText;
    Button installCertButton;

    /**
     * Compared with the youtube_notification_id launch extra and used as the id to cancel, so it
     * has to match the id the notification was posted under.
     */
    private final int notificationId = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_youtube);
        getToolbar(getString(R.string.faq_toolbar), true);

        explainText = (TextView) findViewById(R.id.text_explain);
        explainTextSecond = (TextView) findViewById(R.id.text_explain_1);
        explainTextThird = (TextView) findViewById(R.id.text_explain_2);
        titleText = (TextView) findViewById(R.id.text_title);
        introText = (TextView) findViewById(R.id.text_explain_intro);
        installCertButton = (Button) findViewById(R.id.btn_install_cert);

        // With the certificate present its install step is hidden, so the remaining steps are
        // numbered 1 and 2; without it the install step comes first and the later steps become 2
        // and 3.
        if (isCertInstalled()) {
            introText.setText(getString(R.string.content_youtube_intro));
            explainText.setVisibility(View.GONE);
            installCertButton.setVisibility(View.GONE);
            explainTextSecond.setText(getString(R.string.content_youtube_ads_2, 1));
            updateAdsText(2);
        } else {
            introText.setText(getString(R.string.content_youtube_intro_no_cert));
            explainTextSecond.setText(getString(R.string.content_youtube_ads_2, 2));
            updateAdsText(3);
        }

        // Launches without the extra read 0, which never equals 1001, so the notification is
        // cancelled only when the activity was opened from it.
        int notFromNotificationDefault = 0;
        int notFromNotificationCheck = getIntent().getIntExtra("youtube_notification_id", notFromNotificationDefault);
        if (notFromNotificationCheck == notificationId){
            NotificationManager mNotifMgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            mNotifMgr.cancel(notificationId);
        }
    }

    /**
     * step is the number formatted into the last instruction; Marshmallow and above get their own
     * title and wording.
     */
    private void updateAdsText(int step){
        if (Utils.isMarshmallowAndAbove()) {
            titleText.setText(getString(R.string.title_youtube_ads_marshmallow));
            explainTextThird.setText(getString(R.string.content_youtube_ads_marshmallow, step));
        }else{
            titleText.setText(getString(R.string.title_youtube_ads));
            explainTextThird.setText(getString(R.string.content_youtube_ads_3, step));
        }
    }

    /**
     * Opens the system app-details screen for the YouTube package, where its cache can be cleared;
     * if starting it throws, a short toast is shown and the error is logged.
     */
    public void onClearChache(View v){
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", "com.google.android.youtube", null);
            intent.setData(uri);
            startActivity(intent);
        }catch (Exception e){
            showMessage("YouTube application is not installed", Toast.LENGTH_SHORT);
            LOG.error(e);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    public void openAdvancedProtection(View v){
        startActivity(new Intent(this, SettingsActivity.class)
                .putExtra(SettingsActivity.FRAGMENT_EXTRA, SettingsActivity.HTTPSFilteringFragment.HTTPS_TAG));
    }

}
