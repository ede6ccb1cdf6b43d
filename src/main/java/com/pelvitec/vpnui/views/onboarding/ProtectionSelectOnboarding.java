/*
 * Shows an onboarding page that lists installed apps with detected ad networks, each as a card
 * with a block switch, plus a header switch that blocks or unblocks every non-forbidden app at
 * once. Once the activity exists, LoadAppsTask fetches the app list and the preferred, forbidden
 * and blocked package lists from ServiceAPIManager off the main thread. It filters them and fills
 * appCards together with the shared Onboarding lists of cards, toggle states and enable states,
 * which stay parallel by index. When it finishes it builds an AppCardAdapter over those same
 * lists, and until then the header switch flips itself back.
 */
package com.pelvitec.vpnui.views.onboarding;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.instabug.library.Instabug;
import com.instabug.library.user.UserEventParam;
import com.pelvitec.adclear.R;
import com.pelvitec.asimov.ocengine.common.SSLAppInfo;
import com.pelvitec.util.AdNetworkAnalyzer;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Logger;
import com.pelvitec.util.StringUtils;
import com.pelvitec.vpnui.activity.Onboarding;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.views.cards.AppSwitchCard;
import com.pelvitec.vpnui.views.dialogs.GeneralDialogFragment;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.view.CardListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ProtectionSelectOnboarding extends BaseOnboarding {
    public final static Logger LOG = Logger.getLogger(ProtectionSelectOnboarding.class);

	public static final String NOTIFY_PROTECTION_DIALOG_TAG = "notifyUserProtectionDialog";
	public static final String ENABLE_ALL_DIALOG = "enableAllDialog";

	CardListView cardList;
	Toolbar enableBar;
	TextView enableBarTitle;
	SwitchCompat enableSwitch;

    /**
     * Set true each time the page becomes visible and the dialog is requested; cleared along with
     * dialogHandled when the page is hidden. Both flags are written to and restored from the
     * instance state.
     */
    private Boolean dialogShown = false;
    private Boolean dialogHandled = false;
	private LoadAppsTask loadAppsTask;
	private List<AppSwitchCard> appCards = new ArrayList<>();
	AppCardAdapter cardAdapter;
	private CompoundButton.OnCheckedChangeListener checkedChangeListener;

	/**
	 * Static, so every instance shares it; each call to filterSslApps replaces it with a fresh
	 * list from ServiceAPIManager.
	 */
	private static List<String> adBlockPreferredApps = new ArrayList<>();
	private List<String> forbiddenApps = new ArrayList<>();
	private List<String> blockedApps = new ArrayList<>();
	/**
	 * Static; assigned in onActivityCreated before the load task starts, and read in
	 * doInBackground to fetch app icons.
	 */
	private static PackageManager packageManager;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.onboarding_protection_selection, container, false);
		cardList = (CardListView)v.findViewById(R.id.cardList);

		// Toolbar
		layoutContainer = (RelativeLayout)v.findViewById(R.id.main_layout);
		AppBarLayout appBarLayout = (AppBarLayout)v.findViewById(R.id.appbar);
		appBarLayout.setBackgroundColor(getDefaultBackgroundColor());
		enableBar = (Toolbar)v.findViewById(R.id.enable_bar);
		enableBarTitle = (TextView)v.findViewById(R.id.enable_bar_title);
		enableBarTitle.setText(getString(R.string.app_tutorial_switch_label));

		enableSwitch = (SwitchCompat)v.findViewById(R.id.enable_switch);
		enableSwitch.setChecked(true);
		// The listener reads the switch state after it has already changed, so enableAll sees the
		// new value.
		checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Until the load task finishes there is no adapter, so the switch flips back.
				if (loadAppsTask.getStatus() == AsyncTask.Status.FINISHED) {
					enableAll();
				} else {
					cancelEnableALl();
				}
			}
		};
		enableSwitch.setOnCheckedChangeListener(checkedChangeListener);

		return v;
	}

	/**
	 * Reverts the switch to its previous state. The listener is detached during setChecked so the
	 * revert does not call onCheckedChanged again and trigger another revert.
	 */
	public void cancelEnableALl() {
		enableSwitch.setOnCheckedChangeListener(null);
		enableSwitch.setChecked(!enableSwitch.isChecked());
		enableSwitch.setOnCheckedChangeListener(checkedChangeListener);
	}

	/**
	 * Checked means block every non-forbidden app, unchecked means unblock them; nothing happens
	 * to the apps before the adapter exists.
	 */
	public void enableAll() {

		if (enableSwitch.isChecked()) {
			if (cardAdapter != null) {
				cardAdapter.blockAll();
			}
		} else  {
			if (cardAdapter != null) {
				cardAdapter.unblockAll();
			}
		}

		if (cardAdapter != null) {
			// Both calls are needed so rows already on screen run getView again and pick up the
			// new toggle states.
			cardAdapter.notifyDataSetChanged();
			cardList.invalidateViews();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// A new dialog is built every time the page becomes visible, so returning to the page
			// shows it again.
			GeneralDialogFragment dialogFragment = GeneralDialogFragment.newInstance(
            getString(R.string.attention),
            getString(R.string.onboarding_protection_dialog_content),
            getString(R.string.got_it_button),
            getString(com.pelvitec.proxy.R.string.learn_more));
			// If the activity is finishing the dialog is skipped, but dialogShown is still set to
			// true.
			if (!getActivity().isFinishing()) {
				dialogFragment.showAllowingStateLoss(getActivity().getFragmentManager(), NOTIFY_PROTECTION_DIALOG_TAG);
			}
			dialogShown = true;
		} else {
			dialogShown = false;
			dialogHandled = false;
		}
	}

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("dialogShown", dialogShown);
        savedInstanceState.putBoolean("dialogHandled", dialogHandled);
    }


	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must be set before execute, because doInBackground reads this static field to load
		// icons.
		packageManager = getContext().getPackageManager();
		loadAppsTask = new LoadAppsTask(getView());
		loadAppsTask.execute();
		// The flags are restored after the task starts; the task does not read them.
		if (savedInstanceState != null){
			dialogShown = savedInstanceState.getBoolean("dialogShown");
			dialogHandled = savedInstanceState.getBoolean("dialogHandled");
		}
	}

	@Override
	public int getDefaultBackgroundColor() {
		return ContextCompat.getColor(getContext(), R.color.sysWhite);
	}

	@Override
	public boolean isPolicyRespected() {
		// Returns true unconditionally; this page imposes no condition before moving on.
		return true;
	}

	@Override
	public void onUserIllegallyRequestedNextPage() {

	}

    /**
     * The value set here is saved with the instance state and reset to false when the page is
     * hidden.
     */
    public void setDialogHandled(Boolean dialogHandled) {
        this.dialogHandled = dialogHandled;
    }


	public class LoadAppsTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Stays empty until filterSslApps succeeds, so if every attempt fails the card loop below
		 * builds nothing.
		 */
		private List<SSLAppInfo> sslApps = Collections.emptyList();
		View rootView;
		View progressView;
		Context context;
		String adNetworkMessage;

		LoadAppsTask(View rootView) {
			this.rootView = rootView;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before the background work and clears the shared lists and
			// appCards, so a reload does not append a second copy of each card or state.
			Onboarding.mApps.clear();
			Onboarding.mAppCardToggleStates.clear();
			Onboarding.mEnableStates.clear();
			appCards.clear();
			context = getContext();
			adNetworkMessage = getString(R.string.ad_network_message);
			progressView = rootView.findViewById(R.id.progressView);
			progressView.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... voids) {
			Boolean gotValue = true;
			int counter = 0;

			LOG.finetrace("Getting apps");
			// Up to ten attempts with a two-second sleep after each failure except the last. If
			// every attempt fails, the counter reaches 10 on the tenth try and breaks after nine
			// sleeps, about 18 seconds. An empty filtered list counts as a failure. An interrupted
			// sleep is only logged and the loop goes on.
			while (gotValue) {
				if (isCancelled()) {
					break;
				}
				if (filterSslApps()) {
					gotValue = false;
					LOG.finetrace("Got apps");
				} else {
					counter++;
					if (counter == 10) {
						gotValue = false;
						LOG.error("Could not get apps");
						break;
					}
					try {
						LOG.finetrace("Try to get apps again");
						Thread.sleep(TimeUnit.SECONDS.toMillis(2));
					} catch (InterruptedException e) {
						LOG.error(e);
					}
				}
			}

			for (SSLAppInfo app : sslApps) {
				if (isCancelled()) {
					break;
				}

				// Stays null if the lookup throws, and is then treated the same as no ad networks.
				List<AdNetworkAnalyzer.AdNetwork> adCount = null;


				try {
					adCount = ServiceAPIManager.getInstance().getAdNetworks(app.appName);
				} catch (Exception e) {
					LOG.error("Could not get ad networks", e);
				}

				String appName;
				Drawable appIcon;

				// The app gets no card if the icon lookup throws, the label is empty or the icon
				// is null. Skipping here adds nothing to any list, so cards and states stay
				// aligned by index.
				try {
					appIcon = packageManager.getApplicationIcon
							(packageManager.getApplicationInfo(app.appName, 0));
					appName = ServiceAPIManager.getInstance().getAppLabel(app.appLabel);
					if (StringUtils.isEmpty(appName) || appIcon == null) {
						throw new Exception("Invalid app input");
					}
				} catch (Exception e) {
					LOG.error("Could not get app: " + app, e);
					continue;
				}

				AppSwitchCard card;
				// Forbidden apps keep preferred and blocked as false whatever the server lists
				// say.
				Boolean forbidden = forbiddenApps.contains(app.appName);
				Boolean preferredApp = false;
				Boolean appBlocked = false;
				if(!forbidden){
					preferredApp = adBlockPreferredApps.contains(app.appName);
					appBlocked = blockedApps.contains(app.appName);
				}

				// Java binds && before ||, so the ad message appears when the app has at least one
				// ad network and is not forbidden, or when it is preferred. Preferred is only true
				// for non-forbidden apps, so forbidden apps never show it.
				if (adCount != null && adCount.size() > 0 && !forbidden || preferredApp) {
					card = new AppSwitchCard(context, getActivity(),
							app.appName,
							appName,
							adNetworkMessage,
							appIcon, app.appName,
							forbidden,
							preferredApp, appBlocked
					);
				} else {
					card = new AppSwitchCard(context, getActivity(),
							app.appName,
							appName,
							"",
							appIcon, app.appName,
							forbidden,
							preferredApp, appBlocked
					);
				}

				// A non-forbidden card starts switched on when the app is preferred or already
				// blocked. Forbidden cards start off and disabled.
				if(!forbidden) {
					Onboarding.mAppCardToggleStates.add(preferredApp || appBlocked);
					Onboarding.mEnableStates.add(true);
				}else{
					Onboarding.mAppCardToggleStates.add(false);
					Onboarding.mEnableStates.add(false);
				}

				appCards.add(card);
				Onboarding.mApps.add(card);
				// The index equals the position in the toggle and enable lists, because a card and
				// its two states are always appended together after all lists were cleared.
				card.setIndex(appCards.indexOf(card));
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void avoid) {
			// After cancellation no adapter is built and the progress view stays visible.
			if (!isCancelled()) {
				super.onPostExecute(avoid);
				cardAdapter = new AppCardAdapter(ProtectionSelectOnboarding.this.getContext(),
						Onboarding.mApps,
						appCards,
						Onboarding.mAppCardToggleStates,
						Onboarding.mEnableStates
				);
				cardList.setAdapter(cardAdapter);
				progressView.setVisibility(View.GONE);
			}
		}

		/**
		 * Drops packages that are not installed and system apps that are not updated or have no
		 * launch intent. Then it drops any remaining app with no ad networks unless it is
		 * preferred. Returns false on any exception or when nothing is left, which makes
		 * doInBackground retry.
		 */
		private boolean filterSslApps() {
			try {
				// This local variable shadows the static packageManager field.
				PackageManager packageManager = context.getPackageManager();
				sslApps = ServiceAPIManager.getInstance().getAllSslApps();
				adBlockPreferredApps = ServiceAPIManager.getInstance().getAdBlockPreferredApps();
				forbiddenApps = ServiceAPIManager.getInstance().getAdBlockForbiddenApps();
				blockedApps = ServiceAPIManager.getInstance().getAdBlockedApps();


				// Removal goes through the iterator so the list can be pruned while it is walked.
				for (Iterator<SSLAppInfo> iter = sslApps.iterator(); iter.hasNext(); ) {
					SSLAppInfo app = iter.next();
					ApplicationInfo applicationInfo;
					try {
						applicationInfo = packageManager.getApplicationInfo(app.appName, 0);
					} catch (PackageManager.NameNotFoundException e) {
						LOG.finetrace("app is not installed: " + app.appName);
						iter.remove();
						continue;
					}
					if (((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {
						if ((applicationInfo.flags & (ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 0) {
							LOG.finetrace("app is not updated system app: " + app.appName);
							iter.remove();
							continue;
						}

						if (packageManager.getLaunchIntentForPackage(app.appName) == null) {
							LOG.finetrace("app has no launch intent: " + app.appName);
							iter.remove();
							continue;
						}
					}

					if (ServiceAPIManager.getInstance().getAdNetworks(app.appName) == null || ServiceAPIManager.getInstance().getAdNetworks(app.appName).size() <= 0) {
						if (!adBlockPreferredApps.contains(app.appName)) {
							LOG.finetrace("no ads detected in: " + app.appName);
							iter.remove();
						}
					}
				}

			} catch (Exception e) {
				LOG.error("Failed to set the list", e);
				return false;
			}
			return (sslApps.size() >= 1);
		}
	}

	/**
	 * Holds the same list objects the fragment and Onboarding use, so changes made in blockAll and
	 * unblockAll are what getView reads.
	 */
	static class AppCardAdapter extends CardArrayAdapter {

		List<Boolean> toggleStates;
		List<Boolean> enableStates;
		List<AppSwitchCard> switchCards;
		List<Card> apps;

		AppCardAdapter(Context context, List<Card> apps, List<AppSwitchCard> cards, List<Boolean> toggleStates, List<Boolean> enableStates) {
			super(context, apps);
			this.toggleStates = toggleStates;
			this.enableStates = enableStates;
			this.switchCards = cards;
			this.apps = apps;
		}

		@NonNull
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// Views may be reused, so the switch state is reapplied from the toggle and enable
			// lists for each position.
			View view = super.getView(position, v, parent);
			SwitchCompat switchCompat = view.findViewById(R.id.enable_switch);
			switchCompat.setChecked(getToggleState(position));
			switchCompat.setEnabled(getEnableState(position));

			return view;
		}

		Boolean getToggleState(int position) {
			return toggleStates.get(position);
		}

		Boolean getEnableState(int position) {
			return enableStates.get(position);
		}

		/**
		 * For each non-forbidden card, blockAll marks the card, updates its toggle state, saves
		 * the block through ServiceAPIManager and logs an event. A failed save is logged and the
		 * loop continues, but the card and toggle have already changed. Afterwards the apps list
		 * is rebuilt from switchCards in the same order.
		 */
		void blockAll() {
			for (AppSwitchCard card : switchCards) {
				if (!card.getForbidden()) {
					card.setBlocked(true);
					// indexOf scans the list, so each card costs a linear lookup to find its
					// toggle slot.
					toggleStates.set(switchCards.indexOf(card), true);
					try {
						ServiceAPIManager.getInstance().setAppAdBlocked(card.packageName, true);
						Instabug.logUserEvent("USER_UPDATED_BLOCK_APP_EVENT",
								new UserEventParam().setKey("APP_PACKAGE").setValue(card.packageName),
								new UserEventParam().setKey("BLOCK_STATE").setValue("true")
						);
					} catch (Exception e) {
						LOG.error(e);
					}
				}
			}
			AnalyticsLogger.logUserBlockAllApps(true);
			apps.clear();
			apps.addAll(switchCards);
		}

		/**
		 * Mirror of blockAll with the value false; forbidden cards are left untouched.
		 */
		void unblockAll() {
			for (AppSwitchCard card : switchCards) {
				if (!card.getForbidden()) {
					card.setBlocked(false);
					toggleStates.set(switchCards.indexOf(card), false);
					try {
						ServiceAPIManager.getInstance().setAppAdBlocked(card.packageName, false);
						Instabug.logUserEvent("USER_UPDATED_BLOCK_APP_EVENT",
								new UserEventParam().setKey("APP_PACKAGE").setValue(card.packageName),
								new UserEventParam().setKey("BLOCK_STATE").setValue("false")
						);
					} catch (Exception e) {
						LOG.error(e);
					}
				}
			}
			AnalyticsLogger.logUserBlockAllApps(false);
			apps.clear();
			apps.addAll(switchCards);
		}
	}

    /**
     * Only rebuilds once the first load has produced an adapter, creating a new adapter over the
     * same shared lists.
     */
    public void updateAdapter() {
		if (cardAdapter != null) {
			cardAdapter = new AppCardAdapter(this.getContext(),
					Onboarding.mApps,
					appCards,
					Onboarding.mAppCardToggleStates,
					Onboarding.mEnableStates
			);
			cardList.setAdapter(cardAdapter);
			cardAdapter.notifyDataSetChanged();
		}
    }

	@Override
	public void onDestroy() {
		if (loadAppsTask != null) {
			// cancel(false) does not interrupt a running retry sleep. It stops onPostExecute from
			// building the adapter, and the background loops stop at their next check.
			loadAppsTask.cancel(false);
		}
		super.onDestroy();
	}
}
