/*
 * Shows one settings card described by an InformationItem sent as a serializable intent extra, and
 * acts on the card's button according to the item's id. add_widget brings up the home screen and
 * device_admin toggles device administration. Turning admin off goes through a confirmation
 * dialog. If the extra is missing, the activity shows a toast and goes back without setting a
 * layout. onResume refreshes the device-admin button label from the current admin state.
 */
package com.pelvitec.vpnui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvitec.adclear.R;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.vpnui.util.OCDeviceAdminUtil;
import com.pelvitec.vpnui.views.cards.SettingsCard;

import java.io.Serializable;

public class InformationActivity extends SettingsBaseActivity {

    /**
     * Intent extra key under which the InformationItem arrives.
     */
    public static final String INFORMATION_ITEM_EXTRA = "INFORMATION_ITEM_EXTRA";

    /**
     * The two ids that onButtonClick and onResume compare against InformationItem.id; with any
     * other id the button does nothing.
     */
    public static final String ADD_WIDGET_ID = "add_widget";
    public static final String DEVICE_ADMIN_ID = "device_admin";

    /**
     * Stays null unless onCreate finds the extra and it deserializes to an item.
     */
    InformationItem informationItem = null;
    /**
     * Created in bindCard; later calls change only its button text.
     */
    SettingsCard settingsCard;

    private static final String logTag = InformationActivity.class.getSimpleName();

    @BindView(R.id.information_card)
    View cardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(INFORMATION_ITEM_EXTRA)) {
            informationItem = (InformationItem) intent.getSerializableExtra(INFORMATION_ITEM_EXTRA);
        }

        if (informationItem == null) {
            Toast.makeText(this, getString(R.string.instabug_error), Toast.LENGTH_SHORT).show();
            LOG.error("The informationItem is null, return");
            // No layout is set on this path, so cardView and settingsCard stay unset.
            onBackPressed();
        } else {
            // The layout must be set before ButterKnife.bind, which finds cardView inside it, and
            // bindCard needs that view.
            setContentView(R.layout.activity_add_widget);
            getToolbar(informationItem.cardTitle, true);

            ButterKnife.bind(this);
            bindCard(cardView);
        }
    }

    /**
     * Copies the item's fields onto the card. drawableRes is an Integer and is unboxed when passed
     * to getDrawable.
     */
    private void bindCard(View cardView) {
        settingsCard = new SettingsCard(cardView);
        settingsCard.setTitle(informationItem.title);
        settingsCard.setDescription(informationItem.content);
        settingsCard.setButtonText(informationItem.buttonText);
        settingsCard.setIcon(ContextCompat.getDrawable(this, informationItem.drawableRes));
        settingsCard.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonClick(view);
            }
        });
    }

    public void onButtonClick(View view) {
        switch (informationItem.id) {
            case ADD_WIDGET_ID:
                AnalyticsLogger.logContentSelected(logTag,"onOptionsItemSelected, add_widget");
                // ACTION_MAIN with CATEGORY_HOME in a new task brings up the launcher's home
                // screen.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case DEVICE_ADMIN_ID:
                AnalyticsLogger.logContentSelected(logTag,"onOptionsItemSelected, device_admin");
                enableDeviceAdmin();
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only device-admin items update the label, choosing the disable or enable text from
        // isActiveAdmin each time the screen resumes.
        if (informationItem.id.equals(DEVICE_ADMIN_ID)) {
            OCDeviceAdminUtil mOCDM = new OCDeviceAdminUtil(this);
            settingsCard.setButtonText(mOCDM.isActiveAdmin() ? getString(R.string.disable_device_admin_title) : getString(com.pelvitec.proxy.R.string.enable_device_admin_text));
        }
    }

    /**
     * Acts as a toggle. An active admin goes to the confirmation dialog; otherwise openDeviceAdmin
     * is asked with request code 2, and a false result is logged and reported with a long toast.
     */
    public final void enableDeviceAdmin() {
        OCDeviceAdminUtil mOCDM = new OCDeviceAdminUtil(this);
        if (mOCDM.isActiveAdmin()) {
            showDisableDialog(mOCDM);
        } else {
            AnalyticsLogger.logContentSelected(logTag,"press_enable_device_admin");
            boolean result = mOCDM.openDeviceAdmin(this, 2);
            if (!result) {
                LOG.error("Device Admin setting not found");
                Toast.makeText(getApplicationContext(),
                        getString(R.string.device_admin_not_supported), Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * Yes removes the admin through uninstallSelf, logs the event, shows a toast and switches the
     * card label to the enable title. No only closes the dialog.
     */
    public void showDisableDialog(final OCDeviceAdminUtil mOCDM) {

        AnalyticsLogger.logContentSelected(logTag,"device_admin_disable_dialog_shown");
        new AlertDialog.Builder(this)
                .setTitle(R.string.disable_device_admin_title)
                .setIcon(R.drawable.ic_error_outline_black_24dp)
                .setMessage(R.string.disable_device_admin_confirmation)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                mOCDM.uninstallSelf();
                                AnalyticsLogger.logDeviceAdminEvent("device_admin_disabled");
                                LOG.debug("Device Admin disabled");
                                String stringText = getString(R.string.device_admin_disable);
                                Toast.makeText(getApplicationContext(),
                                        stringText, Toast.LENGTH_SHORT)
                                        .show();

                                if (informationItem.id.equals(DEVICE_ADMIN_ID)) {
                                    settingsCard.setButtonText(getString(R.string.enable_device_admin_title));
                                }
                            }
                        })
                .setNegativeButton(android.R.string.no,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    /**
     * Serializable holder for the card text, the id and the icon, so it can travel as an intent
     * extra. Its fields are private and are read only by the enclosing activity; the constructors
     * are package-private.
     */
    public static class InformationItem implements Serializable {
        private String title;
        private String content;
        private String buttonText;
        private String cardTitle;
        private String id;
        @DrawableRes
        private Integer drawableRes;

        InformationItem() {
        }

        InformationItem(String cardTitle, String title, String content, String buttonText,
                        String id, @DrawableRes Integer drawableRes) {
            this.title = title;
            this.content = content;
            this.buttonText = buttonText;
            this.cardTitle = cardTitle;
            this.id = id;
            this.drawableRes = drawableRes;
        }
    }
}
