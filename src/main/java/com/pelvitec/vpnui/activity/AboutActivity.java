/*
 * Shows the About screen: a version card built from the package and version name, a release-notes
 * card whose button starts an update check, and links to feedback, past releases, privacy, terms
 * and legal pages. The activity registers with the APKUpdateHelper singleton in onCreate and
 * unregisters in onDestroy, receiving check and download callbacks in between. Pressing the card
 * button shows a blocking progress dialog and calls forceUpdateCheck; a successful check reporting
 * a different version switches the dialog message and calls forceDownload, and a successful
 * download closes the dialog and opens ReleaseNotesActivity. Failure callbacks close the dialog
 * and show a toast.
 */
package com.pelvitec.vpnui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvitec.adclear.R;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Logger;
import com.pelvitec.util.prefs.SharedPrefs;
import com.pelvitec.vpnui.util.APKUpdateHelper;
import com.pelvitec.vpnui.views.cards.SettingsCard;

public class AboutActivity extends SettingsBaseActivity implements APKUpdateHelper.APKUpdateListener, APKUpdateHelper.ForceAPKUpdateListener {

    private static final Logger log = Logger.getLogger(AboutActivity.class);

    @BindView(R.id.version_info)
    View versionInfoView;

    /**
     * Created in bindVersionInfo around versionInfoView, so it stays null until onCreate has bound
     * the views.
     */
    SettingsCard versionInfoCard = null;

    @BindView(R.id.release_notes)
    View releaseNotesView;

    SettingsCard releaseNotesCard = null;

    @BindView(R.id.feedback_item)
    TextView feedbackItem;

    @BindView(R.id.past_releases)
    TextView pastReleasesItem;

    @BindView(R.id.privacy_policy)
    TextView privacyPolicyItem;

    @BindView(R.id.terms_of_service)
    TextView termsOfServiceItem;

    @BindView(R.id.legal_information)
    TextView legalInformationItem;

    /**
     * Null until the first button press; each press replaces it with a new dialog.
     */
    ProgressDialog progressDialog;

    /**
     * Sent as the screen name with every analytics event from the row click listener.
     */
    private final String simpleName = this.getClass().getSimpleName();

    @Override
    public void onAPKAvailableForDownload(String version, String downloadURL) {
        // Only logs; this screen acts on onAPKCheckSuccess instead.
        log.info("onAPKAvailableForDownload");
    }

    @Override
    public void onAPKDownloaded() {
        log.info("onAPKDownloaded");
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onAPKCheckSuccess(String version, String downloadURL) {
        log.info("onAPKCheckSuccess");
        // For example a reported "2.1" while running "2.0" with a URL starts the download; the
        // same version or a null URL takes the else branch, which closes the dialog without a
        // toast.
        if (version != null && !version.equals(Z7Shared.getVersionName()) && downloadURL != null) {
            // The dialog exists only if checkForUpdates ran here; a check started elsewhere may
            // find it null.
            if (progressDialog != null) {
                progressDialog.setMessage(getString(R.string.downloading));
            }
            APKUpdateHelper.getInstance().forceDownload(version, downloadURL);
        } else {
            log.error("Update not available version: " + version + ", downloadURL: " + downloadURL);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onAPKCheckFail() {
        log.error("onAPKCheckFail");
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Toast.makeText(this, "Could not get updates", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAPKDownloadSuccess() {
        log.info("onAPKDownloadSuccess");
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The release notes screen opens only after a successful download, not after a check
        // alone.
        openReleaseNotes();
    }

    @Override
    public void onAPKDownloadFail() {
        log.error("onAPKDownloadFail");
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Toast.makeText(this, "Could not get updates", Toast.LENGTH_LONG).show();
    }

    private void openReleaseNotes() {
        startActivity(new Intent(this, ReleaseNotesActivity.class));
    }

    private String getReleaseNotesText() {
        // SharedPrefs returns an empty string for both missing and empty notes, so either case
        // falls back to the bundled text.
        String releaseNotes = SharedPrefs.getStringPreference(SharedPrefs.KEY_RELEASE_NOTES, "");

        if (TextUtils.isEmpty(releaseNotes)) {
            releaseNotes = getString(R.string.release_notes);
        }

        return releaseNotes;
    }
    private void checkForUpdates()
    {
        // Not cancelable by back or outside touch, so it stays until a callback or onPause
        // dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.checking_update_message));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        APKUpdateHelper.getInstance().forceUpdateCheck();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        getToolbar(getString(R.string.pref_help_about_title), true);
        // Must run before the bind and listener calls below, which read the view fields that stay
        // null until binding.
        ButterKnife.bind(this);

        bindVersionInfo(versionInfoView);
        bindReleaseNotes(releaseNotesView);

        setUpClickListeners();
        // Paired with removeListener in onDestroy so callbacks stop once the activity is gone.
        APKUpdateHelper.getInstance().addListener(this);
    }

    private void bindVersionInfo(final View view) {
        final StringBuilder builder = new StringBuilder();

        // Produces two lines: the package label with the package name, then the version label with
        // the running version name.
        builder.append(getString(R.string.package_label))
                .append(Z7Shared.getPackageName())
                .append("\n")
                .append(getString(R.string.version_label))
                .append(Z7Shared.getVersionName());

        versionInfoCard = new SettingsCard(view);
        versionInfoCard.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_info_black_24dp));
        versionInfoCard.setTitle(getString(R.string.version_info));
        versionInfoCard.setDescription(builder.toString());

    }

    private void bindReleaseNotes(final View view) {
        releaseNotesCard = new SettingsCard(view);
        releaseNotesCard.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_widgets_black_24dp));
        releaseNotesCard.setTitle(getString(R.string.release_notes_group_title));
        releaseNotesCard.setDescription(getReleaseNotesText());
        releaseNotesCard.setButtonText(getString(R.string.check_update));
        releaseNotesCard.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkForUpdates();
            }
        });

    }

    private void setUpClickListeners() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's resource entry name, such as "privacy_policy", is logged with
                // simpleName before the id is dispatched.
                String resourceName = v.getResources().getResourceEntryName(v.getId());
                AnalyticsLogger.logContentSelected(simpleName, "onOptionsItemSelected, " + resourceName);

                switch (v.getId()) {
                    case R.id.feedback_item:
                        final Intent intent = new Intent(v.getContext(), SettingsActivity.class);
                        // SettingsActivity reads FRAGMENT_EXTRA to choose the feedback fragment to
                        // show.
                        intent.putExtra("FRAGMENT_EXTRA", "FeedbackFragment");
                        startActivity(intent);
                        break;
                    case R.id.past_releases:
                        // Past releases uses a literal address, while the privacy and terms rows
                        // take theirs from string resources.
                        showWebview(getString(R.string.release_notes_group_title), "https://code.example/project/releases");
                        break;
                    case R.id.privacy_policy:
                        showWebview(getString(R.string.privacy), getString(R.string.url_privacy));
                        break;
                    case R.id.terms_of_service:
                        showWebview(getString(R.string.terms), getString(R.string.url_terms));
                        break;
                    case R.id.legal_information:
                        final Intent legalInformationActivityIntent = new Intent(AboutActivity.this, LegalInformation.class);
                        startActivity(legalInformationActivityIntent);
                        break;
                    default:
                        break;
                }
            }
        };
        // All five rows share the one listener, which tells them apart by view id.
        feedbackItem.setOnClickListener(clickListener);
        legalInformationItem.setOnClickListener(clickListener);
        pastReleasesItem.setOnClickListener(clickListener);
        privacyPolicyItem.setOnClickListener(clickListener);
        termsOfServiceItem.setOnClickListener(clickListener);
    }

    @Override
    public void onPause() {
        // Closes a showing dialog when the screen leaves the foreground; a check still running may
        // call back later and find the dismissed dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters after the superclass teardown, ending the registration made in onCreate.
        APKUpdateHelper.getInstance().removeListener(this);
    }
}
