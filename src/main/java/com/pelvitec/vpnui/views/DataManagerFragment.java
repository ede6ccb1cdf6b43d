/*
 * Shows how much mobile, Wi-Fi and roaming data has been used over a chosen time range (the last
 * day or the data plan period), how much of the plan or daily limit is left or exceeded, a
 * per-category usage list, restriction badges, a VPN status or help panel, and a bar that pauses
 * or resumes restrictions. onActivityCreated and onResume call refreshLoader, which starts or
 * reuses a TrafficDataLoader for timeRange; finished data goes through onLoadFinished into
 * updateTrafficStats, which fills the text views and the DataControlAdapter. updateVpnState sets
 * connectionState, which onClick then reads to decide what the shared action button does. Pause
 * and resume requests register pauseRestrictionReceiver before calling the service, and the
 * receiverRegistered flag keeps registration and unregistration paired. Most service calls go
 * through AppService.getInstance() inside try blocks, so a failing service leaves default values
 * or an unchanged view rather than an exception.
 */
package com.pelvitec.vpnui.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.text.SpannableStringBuilder;
import android.text.format.Formatter;
import android.text.style.BulletSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvitec.adclear.china.R;
import com.pelvitec.app.AppService;
import com.pelvitec.asimov.ocengine.datacontrol.AppTrafficInfo;
import com.pelvitec.asimov.ocengine.datacontrol.CategoryTrafficInfo;
import com.pelvitec.asimov.ocengine.datacontrol.DataCategory;
import com.pelvitec.asimov.ocengine.datacontrol.DataCondition;
import com.pelvitec.asimov.ocengine.datacontrol.AppTrafficInfo.NetworkType;
import com.pelvitec.logging.Logger;
import com.pelvitec.vpnui.adapter.DataControlAdapter;
import com.pelvitec.vpnui.activity.Analytics;
import com.pelvitec.vpnui.activity.DataManagerPerAppActivity;
import com.pelvitec.vpnui.activity.HomeScreen;
import com.pelvitec.vpnui.activity.InstallCertificate;
import com.pelvitec.vpnui.activity.VPNBaseActivity;
import com.pelvitec.vpnui.activity.VPNStatusReceiver;
import com.pelvitec.vpnui.activity.VpnStatusListener;
import com.pelvitec.vpnui.loader.TrafficDataLoader;
import com.pelvitec.vpnui.util.Utils;
import com.pelvitec.vpnui.util.VpnUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own loader callback, click listener for every button, VPN status listener and
 * warning panel. The loader callbacks are raw-typed, so onLoadFinished must cast its data back to
 * a list of CategoryTrafficInfo.
 */
public class DataManagerFragment extends Fragment implements LoaderCallbacks, OnClickListener, VpnStatusListener,WarningPanel
{
	
	static final Logger logger = Logger.getLogger(DataManagerFragment.class);
	
	private TextView usedText;
	
	ImageView timeButton;
	private Button mobileButton;
	private Button wifiButton;
	private Button roamingButton;
	private Button setDataPlanButton;
	
	/**
	 * Task set through setRefreshTask. When non-null, it takes over the next action_button click
	 * instead of the VPN status handling.
	 */
	private RefreshTask statusListener;
	
	private VPNStatusReceiver vpnStatusReceiver;
	
	private ImageView lowerThresholdBadge;
	private ImageView dailyLimitBadge;
	private ImageView roamingBadge;
	private TextView noRestrictionText;
	private TextView roamingInfoText;
	
	/**
	 * Created together with the fragment and reused, so registerPauseReceiver and
	 * unregisterPauseReceiver always deal with the same instance.
	 */
	private DataManagerFragment$ReceiverPauseRestriction pauseRestrictionReceiver = new DataManagerFragment$ReceiverPauseRestriction(this);
	
	/**
	 * Package-private because the DATESET receiver reads it to reload the current range. It also
	 * decides which loader refreshLoader uses and which icon the time button shows.
	 */
	TimeFilter timeRange = TimeFilter.LASTDAY;
	private DataControlAdapter adapter = null;
	private ListView listView = null;
	private RelativeLayout statisticsGroup = null;
	private RelativeLayout leftTextLayout = null;
	private RelativeLayout usedTextLayout = null;
	private View warningView = null; 
	private RelativeLayout radioInfoLayout = null;
	private RelativeLayout dataUsedGroup = null;
	private RelativeLayout remainingGroup = null;
	private RelativeLayout planNotSetGroup = null;
	private LinearLayout badgesLayout = null;
	private LinearLayout noRestrictionLayout = null;
	
	/**
	 * True while pauseRestrictionReceiver is registered on HomeScreen.instance. It prevents a
	 * second registration and an unregister call for a receiver that was never registered.
	 */
	private boolean receiverRegistered = false;
	
	private Button rightRegionButton = null;
	
	private TextView warningTitle = null;
	private TextView warningDescription = null;
	private Button actionButton = null;
	private ImageView closeIcon = null;
	private ImageView warningIcon = null;
	
	private RelativeLayout dataTabWarning = null;
	private TextView dataTabWarningText = null;
	Button dataActionButton = null;
	private ImageView lowerThresholdWarningBadge = null;
	private ImageView upperThresholdWarningBadge = null;
	private ImageView dailyWarningBadge = null;
	private ImageView roamingWarningBadge = null;
	
	/**
	 * Set in onPause and cleared in onResume, so the data is reloaded only when coming back from a
	 * pause and not on the first resume.
	 */
	private boolean paused = false;
	
	/**
	 * One loader per time range, created lazily in onCreateLoader. A null value tells
	 * refreshLoader that initLoader must still be called for that range.
	 */
	TrafficDataLoader lastDayLoader = null;
	TrafficDataLoader secondaryLoader = null;
	TrafficDataLoader planLoader = null;
	
	private TextView wifiUsedText = null;
	private TextView mobileUsedText = null;
	private TextView roamingUsedText = null;
	private TextView remainingText = null;
	private TextView leftText = null;
	
	ProgressBar progressBar = null;
	
	Drawable dayButtonIcon;
	Drawable planButtonIcon;
	
	/** Flag indicates whether showing data plan setting is in queue. */
	private boolean dataPlanDialogPending = false;
	
	/**
	 * Elapsed-realtime timestamp of the last click that onClick accepted. Ignored clicks do not
	 * update it.
	 */
	private long lastClickTime = 0;
	
	/**
	 * Written by updateVpnState from the VPN disabled reason and read by onClick to pick the
	 * action button's behaviour, so the two must agree about the panel on screen.
	 */
	private int connectionState = ConnectionState.CONNECTED;
	
	/**
	 * Fills the shared warning panel. isVisible controls only the action button, and heightDip is
	 * converted to pixels for the current display. For example, 120 dip on a density of 2.0 gives
	 * 240 px, and any fraction is truncated by the int cast.
	 */
	private void applyWarning(String title, CharSequence description, String buttonText,
			boolean isVisible, int heightDip) {
		warningTitle.setText(title);
		warningDescription.setText(description);
		actionButton.setText(buttonText);
		
		if (isVisible) {
			actionButton.setVisibility(View.VISIBLE);
		} else {
			actionButton.setVisibility(View.GONE);
		}
		
		// Set warning layout to suitable height.
		ViewGroup.LayoutParams layout = warningView.getLayoutParams();
		layout.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDip,
				getResources().getDisplayMetrics());
		warningView.setLayoutParams(layout);
	}
	
	/**
	 * Expects dataList to be non-empty, with its first entry holding an "all" key in its app bytes
	 * map; the Wi-Fi, mobile and roaming totals are read from that entry. Zero byte counts are
	 * written as "0 B" directly, and other counts are formatted by Formatter. Before filling the
	 * views, it refreshes the activity progress, the VPN panel and the statistics visibility.
	 */
	private void updateTrafficStats(List<CategoryTrafficInfo> dataList) {
		
		logger.d("onLoadFinished Called");
		
		notifyActivity();
		updateVpnState();	
		updateStatisticsVisibility();
		long wifiBytesUsed = ((AppTrafficInfo) dataList.get(0).getAppBytesMap().get("all")).getBytes(NetworkType.WIFI);
		long mobileBytesUsed = ((AppTrafficInfo) dataList.get(0).getAppBytesMap().get("all")).getBytes(NetworkType.MOBILE);
		long roamingBytesUsed = ((AppTrafficInfo) dataList.get(0).getAppBytesMap().get("all")).getBytes(NetworkType.ROAMING);
		
		logger.d("Mobile Bytes used "+  mobileBytesUsed);	
		
		if(wifiBytesUsed == 0)
		{
			wifiUsedText.setText("0 B");
		}
		else
		{
			wifiUsedText.setText(Formatter.formatShortFileSize(HomeScreen.instance, wifiBytesUsed));
		}
		
		if(mobileBytesUsed == 0)
		{
			mobileUsedText.setText("0 B");
		}
		else
		{
			mobileUsedText.setText(Formatter.formatShortFileSize(HomeScreen.instance, mobileBytesUsed));
		}
		
		// Roaming figures and their label appear only when some roaming bytes were counted.
		// Otherwise the plain "used" label takes their place.
		if(roamingBytesUsed != 0)
		{
			roamingUsedText.setVisibility(View.VISIBLE);
			roamingInfoText.setVisibility(View.VISIBLE);
			usedText.setVisibility(View.INVISIBLE);
			
			if(roamingBytesUsed == 0)
			{
				roamingUsedText.setText("0 B");
			}
			else
			{
				roamingUsedText.setText(Formatter.formatShortFileSize(HomeScreen.instance, roamingBytesUsed));
			}
		}
		else
		{
			roamingUsedText.setVisibility(View.INVISIBLE);
			roamingInfoText.setVisibility(View.INVISIBLE);
			usedText.setVisibility(View.VISIBLE);
			usedText.setText("used");
		}
		
			
		// In plan mode the remaining amount is measured against the data plan. dataPlan stays 0
		// when the service is unavailable or throws, so every mobile byte then counts as over. For
		// example, 5 MB used gives "5 MB over".
		if(timeRange == TimeFilter.PLAN)
		
		{
			long dataPlan = 0; 
			try
			{
				if(AppService.getInstance().isAvailable())
				{
					dataPlan = AppService.getInstance().getDataPlanBytes(); 
				}
			}
			catch (Exception e) 
			{
			}
			
			
			// A strictly smaller usage shows plan minus usage in green with "left". Usage equal to
			// the plan falls into the "over" branch and shows "0 B over" in red.
			if(mobileBytesUsed < dataPlan)
			{
				long remainingBytes = dataPlan - mobileBytesUsed;
				if(remainingBytes == 0)
				{
					remainingText.setText("0 B");
				}
				else
				{
					remainingText.setText(Formatter.formatShortFileSize(HomeScreen.instance, remainingBytes));
				}
				leftText.setText("left");
				remainingText.setTextColor(getResources().getColor(R.color.circle_green));
				leftText.setTextColor(getResources().getColor(R.color.circle_green));
			}
			else
			{
				long overBytes = mobileBytesUsed - dataPlan;
				
				if(overBytes == 0)
				{
					remainingText.setText("0 B");
				}
				else
				{
					remainingText.setText(Formatter.formatShortFileSize(HomeScreen.instance, overBytes));
				}
				leftText.setText("over");
				leftText.setTextSize(22);
				remainingText.setTextColor(getResources().getColor(R.color.sysRed));
				leftText.setTextColor(getResources().getColor(R.color.sysRed));	
			}
			
		}
		else
		{
			// Outside plan mode the figure is the daily limit minus today's daily usage. If the
			// service throws, the value stays 0 and the view shows "0 B left".
			long totalMobileLeft = 0;
			try
			{
				long used = AppService.getInstance().getDailyUsedBytes(); 
				totalMobileLeft  = AppService.getInstance().getDailyLimitBytes() - used; 
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			
			
			// Zero or more is shown as left in green. A negative value is negated and shown as
			// over in red. For example, a 100 MB limit with 120 MB used gives -20 MB, which is
			// shown as "20 MB over".
			if(totalMobileLeft >= 0)
			{
				if(totalMobileLeft == 0)
				{
					remainingText.setText("0 B");
				}
				else
				{
					remainingText.setText(Formatter.formatShortFileSize(HomeScreen.instance, totalMobileLeft));
				}
				leftText.setText("left");
				remainingText.setTextColor(getResources().getColor(R.color.circle_green));
				leftText.setTextColor(getResources().getColor(R.color.circle_green));
			}
			else
			{
				long overBytes = 0- totalMobileLeft;
				
				if(overBytes == 0)
				{
					remainingText.setText("0 B");
				}
				else
				{
					remainingText.setText(Formatter.formatShortFileSize(HomeScreen.instance, overBytes));
				}
				leftText.setText("over");
				leftText.setTextColor(getResources().getColor(R.color.sysRed));
				remainingText.setTextColor(getResources().getColor(R.color.sysRed));
			}
			
		}
		
		
		// Remove ALL from the final list
		final List<CategoryTrafficInfo> listWithoutAll = new ArrayList<CategoryTrafficInfo>();
		// The ALL entry already fed the totals above, so only the individual categories are handed
		// to the list adapter.
		for (CategoryTrafficInfo categoryTrafficInfo : dataList) {
			if(categoryTrafficInfo.getCategory() != DataCategory.DATA_CATEGORY_ALL) {
				listWithoutAll.add(categoryTrafficInfo);
			}
		}
		this.adapter.setCategoryTrafficInfos(listWithoutAll);
		
	}
	
	
	
	/**
	 * Decodes the service's restriction bit mask for a category into {lower threshold, upper
	 * threshold, daily, roaming}, using bits 0 to 3 in that order. For example, a mask of 10
	 * (binary 1010) gives {false, true, false, true}. If the service is unavailable or throws, the
	 * defaults {true, false, true, true} are returned. The order must match the four option
	 * strings built in onClick and the indices read in updateBadges.
	 */
	private static boolean[] getRestrictionFlags(DataCategory category) {
		// Restriction states
		boolean isActive = true;
		boolean isOverPlan = false;
		boolean isDaily = true;
		boolean isRoaming = true;
		try
		{
			if(AppService.getInstance().isAvailable())
			{
				int restrictionFlags = AppService.getInstance().getRestrictionFlags(category);
				for(int i = 0; i < 4; i++)
				{
					boolean isSet = (restrictionFlags & 1 << i) != 0;
					switch(i)
					{
					case 0: isActive = isSet; break;
					case 1: isOverPlan = isSet; break;
					case 2: isDaily = isSet; break;
					case 3: isRoaming = isSet; break;
					}
				}
			}
		}
		catch (Exception e) 
		{
		}
		
		return new boolean[] { isActive, isOverPlan, isDaily, isRoaming };
	}
	
	/**
	 * Clears the list and updates the activity progress before loading. A range with no loader yet
	 * goes through initLoader, using the filter's ordinal as the id, and its result comes back
	 * through onLoadFinished. An existing loader either reloads with forceLoad, which also ends in
	 * onLoadFinished, or has its cached data applied straight away.
	 */
	void refreshLoader(TimeFilter filter) {
		
		
		logger.d("refreshLoader Called");
		logger.d("refreshStarted Called");
		adapter.setCategoryTrafficInfos(new ArrayList<CategoryTrafficInfo>());
		notifyActivity();
		
		if ((TimeFilter.LASTDAY == filter && lastDayLoader == null)|| 
				(TimeFilter.PLAN == filter && planLoader == null)) {
			getLoaderManager().initLoader(filter.ordinal(), null /*bundle*/, this);
		} 
		else 
		{
			// Starts from lastDayLoader, so any filter other than LASTDAY or PLAN falls back to
			// the last-day loader.
			TrafficDataLoader loader = lastDayLoader;
			
			if (filter == TimeFilter.LASTDAY) 
			{
				loader = lastDayLoader;
				// The loader of the other range is marked stale, so switching back to that range
				// later asks it for fresh data.
				if(planLoader != null)
				{
					planLoader.markStale();
				}
			} 
			else if(filter == TimeFilter.PLAN)
			{
				loader = planLoader;
				if(lastDayLoader != null)
				{
					lastDayLoader.markStale();
				}
			}
			
			if (loader.needsRefresh()) {
				logger.d("Get the new Data so call forceload " + filter);
				loader.forceLoad();
			} else {
				// No need to refresh. Use old data.
				logger.d("No need to refresh. return old data " + filter);
				updateTrafficStats(loader.getData());
			}
		}
		
	}
	
	/**
	 * GONE, rather than INVISIBLE, so the hidden warning bar takes no space in the layout.
	 */
	private void setDataTabWarningVisible(boolean isVisible) 
	{
		if (isVisible) 
		{
			dataTabWarning.setVisibility(View.VISIBLE);
			
			
		} 
		else 
		{
			dataTabWarning.setVisibility(View.GONE);
		}
	}
	
	
	
	
	/**
	 * Shows the pause state in the data tab warning with the minutes left, using "min" for exactly
	 * 1 and "mins" otherwise (for example, 5 gives "Limiting paused for 5 mins"). It turns the
	 * action button into "Resume". If the service throws, the text and button stay as they were.
	 */
	final void showPauseRestriction()
	{
		
		
		logger.d("show_pause_restriction");
		try
		{
			// Set warning data- Time left
			int timeLeft = AppService.getInstance().getPauseMinutesLeft();
			
			if(timeLeft == 1)
			{
				dataTabWarningText.setText("Limiting paused for " + timeLeft + " min");
			}
			else
			{
				dataTabWarningText.setText("Limiting paused for " + timeLeft + " mins");
			}
			
			
			dataActionButton.setOnClickListener(this);
		    dataTabWarning.setOnClickListener(this);
			dataActionButton.setVisibility(View.VISIBLE);
			dataActionButton.setText("Resume");
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	
	}
	
	
	/**
	 * Returns true when no pause minutes are left, meaning restrictions are in force. A service
	 * exception returns false, so a failure is treated the same as a running pause.
	 */
	private static boolean isRestrictionActive()
	{
		try 
		{
			int timeLeft = AppService.getInstance().getPauseMinutesLeft();
			if(timeLeft <= 0)
			{
				return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			
		}
		return false;
	}
	
	
	
	
	/**
	 * Without a data plan, all statistics parts are hidden and only the "plan not set" group, with
	 * its button wired to onClick, is shown. Otherwise the statistics are shown, the right region
	 * is wired to the limits dialog, and the badges are refreshed.
	 */
	final void updateStatisticsVisibility()
	{
		if(!VpnUtils.isDataPlanSet(HomeScreen.instance))
		{
			
			dataUsedGroup.setVisibility(View.INVISIBLE);
			remainingGroup.setVisibility(View.INVISIBLE);
			radioInfoLayout.setVisibility(View.INVISIBLE);
			rightRegionButton.setVisibility(View.INVISIBLE);
			usedTextLayout.setVisibility(View.INVISIBLE);
			leftTextLayout.setVisibility(View.INVISIBLE);
			badgesLayout.setVisibility(View.INVISIBLE);
			noRestrictionLayout.setVisibility(View.INVISIBLE);
			planNotSetGroup.setVisibility(View.VISIBLE);
			
			setDataPlanButton.setOnClickListener(this);
			
			
		}
		else
		{
			dataUsedGroup.setVisibility(View.VISIBLE);
			remainingGroup.setVisibility(View.VISIBLE);
			radioInfoLayout.setVisibility(View.VISIBLE);
			rightRegionButton.setVisibility(View.VISIBLE);
			usedTextLayout.setVisibility(View.VISIBLE);
			leftTextLayout.setVisibility(View.VISIBLE);
			badgesLayout.setVisibility(View.VISIBLE);
			noRestrictionLayout.setVisibility(View.VISIBLE);
			planNotSetGroup.setVisibility(View.INVISIBLE);
			rightRegionButton.setOnClickListener(this);
			
			
			updateBadges();
		}
	}
	
	
	/**
	 * Describes the restricted categories in the data tab warning and offers an allow-data button.
	 * An empty or null list shows a non-clickable "Not limiting mobile data" bar with the button
	 * hidden.
	 */
	final void showResumeRestriction()
	{
		
		
		logger.d("show_resume_restriction");
		try
		{
			List<DataCategory> categories = AppService.getInstance().getRestrictedCategories();
			if(categories == null || categories.isEmpty())
			{
				dataTabWarningText.setText("Not limiting mobile data");
				dataActionButton.setVisibility(View.INVISIBLE);
				dataTabWarning.setClickable(false);
			}
			else
			{
				// Joins the names in list order: no prefix for the first, ", " for the middle ones
				// and " and " for the last, giving "A, B and C" for three categories. The position
				// counter advances even for categories that add no name.
				String limitedCategory = "";
				int length = categories.size();
				int i = 0;
				String addition = "";
				for (DataCategory dataCategory : categories) 
				{
					if(i==0)
					{
						addition = ""; 
					}
					else if(i != length -1)
					{
						addition = ", ";
					}
					else
					{
						addition = " and ";
					}
					i++;
					
					// An ALL entry replaces whatever was collected so far with "all mobile data"
					// and ends the loop.
					if(dataCategory == DataCategory.DATA_CATEGORY_ALL)
					{
						limitedCategory = "all mobile data";
						break;
					}
					else if((dataCategory == DataCategory.DATA_CATEGORY_ADS)){
					limitedCategory += addition + DataCategory.DATA_CATEGORY_ADS.getName();
					}
					else if((dataCategory == DataCategory.DATA_CATEGORY_AUDIO)){
					limitedCategory += addition + DataCategory.DATA_CATEGORY_AUDIO.getName();
					}
					else if((dataCategory == DataCategory.DATA_CATEGORY_VIDEO)){
					limitedCategory += addition + DataCategory.DATA_CATEGORY_VIDEO.getName();
					}
					else if((dataCategory == DataCategory.DATA_CATEGORY_BACKGROUND)){
					limitedCategory += addition + DataCategory.DATA_CATEGORY_BACKGROUND.getName();
					}
					else if((dataCategory == DataCategory.DATA_CATEGORY_IMAGE))
					{
					limitedCategory += addition + DataCategory.DATA_CATEGORY_IMAGE.getName();
					}
					else if(dataCategory == DataCategory.DATA_CATEGORY_APK)
					{
						limitedCategory += addition + DataCategory.DATA_CATEGORY_APK.getName();
					}
				}
				// Show warning.
				dataTabWarningText.setText("Limiting " + limitedCategory.toLowerCase());
				dataActionButton.setVisibility(View.VISIBLE);
				dataActionButton.setOnClickListener(this);
				
			    dataTabWarning.setOnClickListener(this);
				
				dataActionButton.setText(R.string.Allow_data);
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Registers on HomeScreen.instance, so unregisterPauseReceiver must use the same context. The
	 * flag stops a second registration of the same receiver.
	 */
	private void registerPauseReceiver() {
		if (!this.receiverRegistered) {
			logger.d("registerReceiverPauseRestriction");
			HomeScreen.instance.registerReceiver(this.pauseRestrictionReceiver, new IntentFilter("com.pelvitec.asimov.ocengine.datacontrol.notify"));
			this.receiverRegistered = true;
		}
	}
	
/**
 * Unregistering a receiver that is not registered throws on Android, so the flag check guards that
 * call.
 */
final void unregisterPauseReceiver() {
		
		if (this.receiverRegistered) {
			logger.d("unregisterReceiverPauseRestriction");
			HomeScreen.instance.unregisterReceiver(this.pauseRestrictionReceiver);
			this.receiverRegistered = false;
		}
	}
	
	/**
	 * Each call registers a new DATESET receiver. That receiver unregisters itself on the first
	 * DATESET broadcast, then reloads the data and refreshes the toggles, VPN panel and
	 * statistics. The pending flag is cleared so onResume does not show the dialog again.
	 */
	private void showDataPlanSetting() {
		logger.d("showDataPlanSetting");

		DataPlanDialog dialog = new DataPlanDialog(HomeScreen.instance);
		
		dialog.build().show();
		
		// Refresh the statistics once the data plan date has been set
		HomeScreen.instance.registerReceiver(new DataManagerFragment$MyReceiver(this), new IntentFilter("com.pelvitec.asimov.DATESET"));
		this.dataPlanDialogPending = false;
	}
	
	private void notifyActivity()
	{
		getActivity();
		VPNBaseActivity.updateProgress();
	}
	
	
	
	
	
	
	
	/**
	 * Returns false when the service call throws, so a failure never switches the panel into the
	 * user-enabled mobile data state.
	 */
	private static boolean isUserEnabledMobileData()
	{
		boolean isEnabled = false;
		try
		{
			isEnabled = AppService.getInstance().isMobileDataEnabledByUser();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return isEnabled;
	}
	
	// Helper methods
	final void updateToggleButtons()
	{
		// The shown or hidden flags are read through static DataControlAdapter methods, so the
		// button backgrounds reflect those flags and not a particular adapter field.
		if(DataControlAdapter.isWifiShown())
		{
			wifiButton.setBackgroundResource(R.drawable.data_control_button_wifi);
		}
		else
		{
			wifiButton.setBackgroundResource(R.drawable.data_control_button_wifi_disabled);
		}
		
		if(DataControlAdapter.isMobileShown())
		{
			mobileButton.setBackgroundResource(R.drawable.data_control_button_mobile);
		}
		else
		{
			mobileButton.setBackgroundResource(R.drawable.data_control_button_mobile_disabled);
		}
		
		if(DataControlAdapter.isRoamingShown())
		{
			roamingButton.setBackgroundResource(R.drawable.data_control_button_roaming);
		}
		else
		{
			roamingButton.setBackgroundResource(R.drawable.data_control_button_roaming_disabled);
		}
		
	}
	
/**
 * Reads the ALL category's restriction flags. A single badge slot shows the lower threshold icon,
 * or, if that is off, the upper threshold icon. The daily and roaming badges follow their own
 * flags. When all four flags are off, the "set restrictions" prompt is shown instead of the
 * threshold badge.
 */
final void updateBadges() {
		
		boolean lowerThreshold, upperThreshold, dailyLimit, roamingLimit;
		int dailyLimitVisibility, roamingVisibility;
		boolean[] restrictionFlags = getRestrictionFlags(DataCategory.DATA_CATEGORY_ALL);
		lowerThreshold = restrictionFlags[0];
		upperThreshold = restrictionFlags[1];
		dailyLimit = restrictionFlags[2];
		roamingLimit = restrictionFlags[3];
		
		// Show/hide daily limit and roaming badge.
		dailyLimitVisibility = dailyLimit ? View.VISIBLE : View.INVISIBLE;
		roamingVisibility = roamingLimit ? View.VISIBLE : View.INVISIBLE;
		
		
		
		if(lowerThreshold == false && upperThreshold == false && dailyLimit == false && roamingLimit == false)
		{
			// Hide lower and upper threshold badge only.
			lowerThresholdBadge.setVisibility(View.INVISIBLE);
			dailyLimitBadge.setVisibility(dailyLimitVisibility);
			roamingBadge.setVisibility(roamingVisibility);
			
			noRestrictionText.setText(R.string.Set_Restrictions);
			noRestrictionLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			// Show lower and upper threshold badge based on priority
			if (lowerThreshold) 
			{
				lowerThresholdBadge.setImageResource(VpnUtils.getFirstThresholdIcon(HomeScreen.instance));
				lowerThresholdBadge.setVisibility(View.VISIBLE);
			} 
			else if (upperThreshold) 
			{
				lowerThresholdBadge.setImageResource(VpnUtils.getSecondThresholdIcon(HomeScreen.instance));
				lowerThresholdBadge.setVisibility(View.VISIBLE);
			} else {
				lowerThresholdBadge.setVisibility(View.INVISIBLE);
			}
			
			
			// Show/hide daily limit and roaming badge.
			dailyLimitBadge.setVisibility(dailyLimitVisibility);
			roamingBadge.setVisibility(roamingVisibility);
			
			noRestrictionLayout.setVisibility(View.GONE);
		}
	}
	
	//Overrides
	@Override
	public final void onStatusChanged() {
		updateVpnState();
	}
	
	@Override
	public final void onVpnError(int reason) {
		logger.d("VPN Reason " + reason);
		updateVpnState();
		
	}
	
	@Override
	public final void setWarningIcon(Drawable icon) {
		warningIcon.setImageDrawable(icon);
	}
	
	public final void setTimeRange(TimeFilter range) {
		this.timeRange = range;
	}
	
	@Override
	public final void setRefreshTask(RefreshTask listener) {
		this.statusListener = listener;
	}
	
	/**
	 * Uses the standard 120 dip panel height. showsIcon is passed on as the action button's
	 * visibility.
	 */
	@Override
	public final void showWarning(String title, CharSequence description,
			String buttonLabel, boolean showsIcon) {
		applyWarning(title, description, buttonLabel, showsIcon, 120);
	}
	
	@Override
	public final void setWarningVisible(boolean visible) {
		if (visible) {
			warningView.setVisibility(View.VISIBLE);
		} else {
			warningView.setVisibility(View.GONE);
		}
	}
	
	public final TimeFilter getTimeRange() {
		return this.timeRange;
	}
	
	/**
	 * Sets editability of data plan setting. If set query pending, later the query setting will be
	 * shown when the data manager fragment is resumed.
	 * @param planSettingPending boolean indicates data plan setting whether will be queried.
	 */
	public final void setDataPlanDialogPending(boolean planSettingPending) {
		this.dataPlanDialogPending = planSettingPending;
	}
	

	/**
	 * The close icon is hidden first and shown again only for the certificate warning. After tip 2
	 * has been shown, the VPN disabled reason is mapped to connectionState and the matching
	 * warning is shown. Before that, the panel shows the help text instead.
	 */
	public final void updateVpnState() {
		closeIcon.setVisibility(View.GONE);
		
		
		if(VpnUtils.isTipShown(HomeScreen.instance, 2))
		{
			
			setWarningVisible(false);
			setDataTabWarningVisible(false);
			switch (Utils.getVPNDisabledReason()) 
			{
            // Reason 0 normally means connected, unless the user turned mobile data on, which gets
            // its own state. Reason 4 means disconnected. Any other value is treated as connected.
            case 0:
                    connectionState = ConnectionState.CONNECTED;
 
                    // If we have a scenario where mobile data is enabled by user but we have VPN running
                    if (isUserEnabledMobileData()) 
                    {
                            connectionState = ConnectionState.USER_ENABLED_MOBILE_DATA;
                    }
                    break;
            case 4:
                    connectionState = ConnectionState.DISCONNECTED;
                    break;
            default:
                    connectionState = ConnectionState.CONNECTED;
                    break;
			}
			if(connectionState == ConnectionState.DISCONNECTED)
			{
				// Disconnected mode
				setWarningVisible(true);
				applyWarning("VPN Disconnected", "Open Channel uses a VPN to manage traffic on your device." ,"Connect", true, 120);
				setWarningIcon(getActivity().getResources().getDrawable(R.drawable.warningsign));
				
			}
			
			else if(connectionState == ConnectionState.CONNECTED)
			{
	               //VPN Certificate Warning
	            
				if(HomeScreen.shouldPromptCertificate())
				{
					closeIcon.setVisibility(View.VISIBLE);
					setWarningVisible(true);
					applyWarning("Security Certificate","Open Channel needs to install a security certificate to better optimize battery life, protect privacy and control mobile data.", "Learn more", true, 120);
					setWarningIcon(getActivity().getResources().getDrawable(R.drawable.small_certificate_color));
				}
				else
				{
					// In the plain connected state, the data tab warning appears only when the
					// service reports at least one data condition. Each badge is reset to
					// INVISIBLE first, so only conditions in the current list are shown. Any
					// exception from the service ends this branch silently.
					progressBar.setVisibility(View.GONE);
					try
					{
						if(AppService.getInstance().isAvailable())
						{
							// Connected
							List<DataCondition> conditionList = AppService.getInstance().getDataConditions();
							if(conditionList != null && !conditionList.isEmpty()) // Connected with Warning(s)
							{
								setDataTabWarningVisible(true);
								
								lowerThresholdWarningBadge.setVisibility(View.INVISIBLE);
								upperThresholdWarningBadge.setVisibility(View.INVISIBLE);
								dailyWarningBadge.setVisibility(View.INVISIBLE);
								roamingWarningBadge.setVisibility(View.INVISIBLE);
								
								for (DataCondition dataCondition : conditionList) 
								{
									// PLAN_LOW uses the second threshold icon and PLAN_HIGH the
									// first, while updateBadges maps the lower flag to the first
									// icon.
									if(dataCondition == DataCondition.PLAN_LOW)
									{
										lowerThresholdWarningBadge.setVisibility(View.VISIBLE);
										lowerThresholdWarningBadge.setImageResource(VpnUtils.getSecondThresholdIcon(HomeScreen.instance));
									}
									else if(dataCondition == DataCondition.PLAN_HIGH)
									{
										upperThresholdWarningBadge.setVisibility(View.VISIBLE);
										upperThresholdWarningBadge.setImageResource(VpnUtils.getFirstThresholdIcon(HomeScreen.instance));
									}
									else if(dataCondition == DataCondition.DAILY_LIMIT)
									{
										dailyWarningBadge.setVisibility(View.VISIBLE);
									}
									else if(dataCondition == DataCondition.ROAMING)
									{
										roamingWarningBadge.setVisibility(View.VISIBLE);
									}
								}	
								
								// The bar offers to pause when restrictions are in force and to
								// resume when a pause is running.
								if(isRestrictionActive())
								{
									showResumeRestriction();
								}
								else
								{
									showPauseRestriction();
								}
							}
						}
					}
					catch (Exception e) 
					{
					}
				
				
				}
				
				
			}
			
			else if(connectionState == ConnectionState.USER_ENABLED_MOBILE_DATA)
			{
				// Mobile Data - User Enabled
				setWarningVisible(true);
				setWarningVisible(true);
				applyWarning("Mobile data enabled by user", "Open Channel Limits inactive", "Restore\nLimits", true, 120);
				setWarningIcon(getActivity().getResources().getDrawable(R.drawable.warningsign));
			}
			
		}
		else
		{
			// Statistics help screen
			setWarningVisible(true);
			// Each bullet span covers the text from the length recorded before its append up to
			// the new length. BulletSpan(20) sets the gap between bullet and text, and the longer
			// text gets a 240 dip panel.
			SpannableStringBuilder description = new SpannableStringBuilder();
			description
					.append("As you use data, we show here where it is being used. Touch on a category, e.g. Background Data, to view details of individual apps.");
			description
					.append("\n\nUse Set Limits to control when data in a category will be restricted. You can choose to \n");
			final int bullet1Start = description.length();
			description
					.append("limit when exceeding a % of your data plan (e.g. 80%) \n");
			description.setSpan(new BulletSpan(20), bullet1Start, description.length(),
					0);
			final int bullet2Start = description.length();
			description
					.append("keep data usage in control on daily basis with Daily Limits, which are calculated as a daily part of your monthly plan \n");
			description.setSpan(new BulletSpan(20), bullet2Start, description.length(),
					0);
			final int bullet3Start = description.length();
			description.append("limit when roaming");
			description.setSpan(new BulletSpan(20), bullet3Start, description.length(), 0);
			description
					.append("\n\nYou can control which apps and sites are affected by limits from Settings menu.");
			applyWarning("What's this?", description, "OK", true, 240);
			setWarningIcon(getActivity().getResources().getDrawable(R.drawable.icon06));
		}
		
		

	}
	
	/**
	 * First load for the current range. The view, and with it the adapter, already exist at this
	 * point because onCreateView has run.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		refreshLoader(timeRange);
	}
	
	
	@Override
	public void onClick(View v)
	{
		//防止快速点击
		if(SystemClock.elapsedRealtime() - lastClickTime >= 800)
		{
			lastClickTime = SystemClock.elapsedRealtime();
			switch (v.getId())
			{
			
				case R.id.wifi_button: 
				{
					// Flips the adapter's Wi-Fi flag, sets the background from the new state, and
					// redraws the list.
					adapter.setShowWifi(!DataControlAdapter.isWifiShown());
					if(!DataControlAdapter.isWifiShown())
					{
						v.setBackgroundResource(R.drawable.data_control_button_wifi_disabled);
					}
					else
					{
						v.setBackgroundResource(R.drawable.data_control_button_wifi);
					}
					adapter.notifyDataSetChanged();
					
				}
				break;	
					
				case R.id.mobile_button:
					{
						adapter.setShowMobile(!DataControlAdapter.isMobileShown());
						if(!DataControlAdapter.isMobileShown())
						{
							v.setBackgroundResource(R.drawable.data_control_button_mobile_disabled);
						}
						else
						{
							v.setBackgroundResource(R.drawable.data_control_button_mobile);
						}
						adapter.notifyDataSetChanged();
						
					}
					break;
				
				case R.id.roaming_button: 
					{
						adapter.setShowRoaming(!DataControlAdapter.isRoamingShown());
						if(!DataControlAdapter.isRoamingShown())
						{
							v.setBackgroundResource(R.drawable.data_control_button_roaming_disabled);
						}
						else
						{
							v.setBackgroundResource(R.drawable.data_control_button_roaming);
						}
						adapter.notifyDataSetChanged();
						
					}
					break;		
					
				case R.id.action_button:
				{
					// A task set through setRefreshTask handles exactly one action click
					// and is then dropped.
					if (statusListener != null) 
					{
						statusListener.performAction();
						// Discard the listener.
						statusListener = null;
					}
					else 
					{
						// VPN Status warning view
						if (VpnUtils.isTipShown(HomeScreen.instance, 2)) 
						{
							// The host activity must be a VPNBaseActivity for the cast to succeed.
							// updateVpnState then recomputes the panel after the reconnect
							// request.
							if (connectionState == ConnectionState.DISCONNECTED) 
							{
								// Reconnect
								((VPNBaseActivity) getActivity()).reconnectVpn();
								updateVpnState();
							} 
							else if (connectionState == ConnectionState.CONNECTED) // User tries to accept the VPN certificate
							{
								if (HomeScreen.shouldPromptCertificate())
								{
									Intent i = new Intent();
								    i.setClass(HomeScreen.instance, InstallCertificate.class);
								    startActivity(i);
								}
								
							} 
							else if (connectionState == ConnectionState.USER_ENABLED_MOBILE_DATA) 
							{
								// User tries to accept the mobile data limit
								try 
								{
									// A failure here is ignored, and the panel is recomputed from
									// whatever the service now reports.
									AppService.getInstance().restoreLimits();
								} 
								catch (Exception e) 
								{
								}
								updateVpnState();
							}
						}
						else
						{
							// Help text acknowledged
							VpnUtils.setTipShown(HomeScreen.instance, 2);
							updateVpnState();
						}
						
					}
					
					
				}
				break;
					
				case R.id.statistics_group:
				case R.id.SetDataPlanButton:
					{
						// The statistics area opens the data plan dialog until a plan exists.
						// After that it opens the per-app screen, passing the time range and the
						// ALL category as ordinals.
						if (!VpnUtils.isDataPlanSet(HomeScreen.instance))
						{
							showDataPlanSetting();
						}else{
							Intent i = new Intent(HomeScreen.instance, DataManagerPerAppActivity.class);
							i.putExtra("TIME_RANGE_KEY", timeRange.ordinal());
							i.putExtra("DATA_TYPE_KEY", DataCategory.DATA_CATEGORY_ALL.ordinal());
							HomeScreen.instance.startActivity(i);
						}
					}
					break;
				case R.id.right_region:
					{
						// The four options follow the index order of getRestrictionFlags. The same
						// flags array is checked in the dialog and passed to both the choice and
						// confirm listeners. If the threshold percentages throw, options 0 and 1
						// stay null.
						final CategoryTrafficInfo info = new CategoryTrafficInfo(DataCategory.DATA_CATEGORY_ALL);
						boolean[] restrictionFlags = getRestrictionFlags(DataCategory.DATA_CATEGORY_ALL);
						final String[] options = new String[4];
						
						try {
							options[0] = AppService.getInstance().getLowerThresholdPercent() + "% of plan";
							options[1] = AppService.getInstance().getUpperThresholdPercent() + "% of plan";
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						options[2] = "Daily limit";
						options[3] = "Roaming";
						AlertDialog.Builder builder = new AlertDialog.Builder(HomeScreen.instance);
						builder.setTitle("Limit " + info.getCategoryName() + " on mobile at:");
						builder.setMultiChoiceItems(options, restrictionFlags, new LimitChoiceListener(this, restrictionFlags));
						//data control
						builder.setPositiveButton("OK", new LimitConfirmListener(this, restrictionFlags, info));
						builder.setNegativeButton("Cancel", new LimitCancelListener(this));
						builder.create().show();
					}
					break;
				case R.id.homescreen_close_icon:
				{
						AlertDialog.Builder sendErrorAlert = new AlertDialog.Builder(
								getActivity());
						sendErrorAlert.setMessage(R.string.ca_warn_dismiss_dialog_msg);
						
						sendErrorAlert.setPositiveButton("OK",new CloseWarningListener(this));
						sendErrorAlert.create().show();
					}
					break;
			
				case R.id.data_tab_warning:
				case R.id.data_action_button:
				{
						// The pause receiver is registered before the service call, so the
						// service's notify broadcast can reach this fragment. The progress bar
						// replaces the action button while the request is pending. If the call
						// throws, the receiver stays registered but the views are not changed.
						if (isRestrictionActive()) 
						{
							logger.d("User Clicked pause_restriction()");
							try 
							{
								registerPauseReceiver();
								AppService.getInstance().pauseRestriction();
								progressBar.setVisibility(View.VISIBLE);
								dataActionButton.setVisibility(View.GONE);
							} 
							catch (Exception e) 
							{
							}
					} 
					else 
					{
						logger.d("User Clicked resume_restriction()");
						try 
						{
							registerPauseReceiver();
							AppService.getInstance().resumeRestriction();
							progressBar.setVisibility(View.VISIBLE);
							dataActionButton.setVisibility(View.GONE);
						} 
						catch (Exception e) 
						{
						}
					}
					
				}
				break;
				
				default:
					break;
			}
		}
		
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logger.d("onCreate");
		// Keeps this instance, with its loaders, time range and flags, across configuration
		// changes. Only the views are rebuilt through onCreateView.
		setRetainInstance(true);
	}
	
	// Loader callbacks
	@Override
	public Loader<List<CategoryTrafficInfo>> onCreateLoader(
			int id, Bundle args) {
		
		Loader<List<CategoryTrafficInfo>> loader = null;
		
		// Id 0 creates the last-day loader and id 2 the plan loader. These ids must equal the
		// ordinals refreshLoader passes for LASTDAY and PLAN, and any other id yields null.
		switch(id)
		{
		case 0:
			this.lastDayLoader = new TrafficDataLoader(this.getActivity(), TimeFilter.LASTDAY);
			loader = this.lastDayLoader;
			break;
			
		case 2:
			this.planLoader = new TrafficDataLoader(this.getActivity(), TimeFilter.PLAN);
			loader = this.planLoader;
			break;
		default:
			loader = null;
			break;
		}
		
		
		return loader;
		
	}
	
	
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		logger.d("onCreateView Called");
		
		// Registered each time the view is created and unregistered in onDestroyView, so it lives
		// as long as the view.
		vpnStatusReceiver = new VPNStatusReceiver((VpnStatusListener)this);
		vpnStatusReceiver.register(this.getActivity());
		
		View v = inflater.inflate(R.layout.fragment_data_manager_stats, container, false);
		
		this.listView = (ListView) v.findViewById(R.id.list_day);
		this.usedTextLayout = (RelativeLayout) v.findViewById(R.id.Used_Text_Layout);
		this.leftTextLayout = (RelativeLayout) v.findViewById(R.id.Left_Text_Layout);
		this.badgesLayout = (LinearLayout) v.findViewById(R.id.badges);
		this.noRestrictionLayout = (LinearLayout) v.findViewById(R.id.Norestriction);
		this.radioInfoLayout = (RelativeLayout) v.findViewById(R.id.Radio_I);
		roamingInfoText  = (TextView) v.findViewById(R.id.Roaming_I);
		usedText = (TextView) v.findViewById(R.id.Used_Text);
		// Kept hidden until updateTrafficStats decides between the "used" label and the roaming
		// figures.
		usedText.setVisibility(View.INVISIBLE);
		
		this.dataUsedGroup = (RelativeLayout) v.findViewById(R.id.data_used_group);
		this.remainingGroup = (RelativeLayout) v.findViewById(R.id.remaining_group);
		this.planNotSetGroup = (RelativeLayout) v.findViewById(R.id.PlanNotSet);
		this.statisticsGroup = (RelativeLayout) v.findViewById(R.id.statistics_group);
		this.statisticsGroup.setOnClickListener(this);
		
		this.setDataPlanButton = (Button) v.findViewById(R.id.SetDataPlanButton);
		
		
		this.rightRegionButton = (Button) v.findViewById(R.id.right_region);
		
		this.lowerThresholdBadge = (ImageView) v.findViewById(R.id.lower_threshold_badge);
		this.dailyLimitBadge = (ImageView) v.findViewById(R.id.daily_limit_badge);
		this.roamingBadge = (ImageView) v.findViewById(R.id.roaming_badge);
		this.noRestrictionText = (TextView) v.findViewById(R.id.txtNoRes);
		
		this.warningView = v.findViewById(R.id.homescreen_warning); 
		this.warningTitle = (TextView) v.findViewById(R.id.homescreen_warning_title);
		this.warningDescription = (TextView) v.findViewById(R.id.homescreen_warning_description);
		this.warningView.setOnClickListener(this);
		this.actionButton = (Button) v.findViewById(R.id.action_button);
		this.actionButton.setOnClickListener(this);
		
		this.closeIcon = (ImageView) v.findViewById(R.id.homescreen_close_icon);
		this.closeIcon.setOnClickListener(this);
		
		this.progressBar = (ProgressBar) v.findViewById(R.id.progressRestrictions);
		progressBar.setVisibility(View.GONE);
		
		this.warningIcon = (ImageView) v.findViewById(R.id.homescreen_warning_icon);
		
		this.dataTabWarning = (RelativeLayout) v.findViewById(R.id.data_tab_warning);
		this.dataTabWarningText = (TextView) v.findViewById(R.id.datatab_warning_description);
		this.dataActionButton = (Button) v.findViewById(R.id.data_action_button);
		this.lowerThresholdWarningBadge = (ImageView) v.findViewById(R.id.lower_threshold_badge_warning);
		this.upperThresholdWarningBadge = (ImageView) v.findViewById(R.id.upper_threshold_badge_warning);
		this.dailyWarningBadge = (ImageView) v.findViewById(R.id.daily_warning);
		this.roamingWarningBadge =(ImageView) v.findViewById(R.id.roaming_badge_warning);
		
		this.wifiUsedText = (TextView) v.findViewById(R.id.Wifi_used);
		this.mobileUsedText = (TextView) v.findViewById(R.id.Mobile_used);
		this.roamingUsedText = (TextView) v.findViewById(R.id.Roaming_used);
		this.remainingText = (TextView) v.findViewById(R.id.remaining_data_label);
		this.leftText = (TextView) v.findViewById(R.id.Left_Text);
		

		
		
		timeButton = (ImageView) v.findViewById(R.id.time_button);
		dayButtonIcon = getActivity().getResources().getDrawable(R.drawable.day_button);
		planButtonIcon = getActivity().getResources().getDrawable(R.drawable.plan_button);
		// The icon follows timeRange, which survives view re-creation because the instance is
		// retained.
		if (timeRange == TimeFilter.LASTDAY) {
			timeButton.setImageDrawable(dayButtonIcon);
		}
		else {
			timeButton.setImageDrawable(planButtonIcon);
		}
		timeButton.setOnClickListener(new TimeRangeToggleListener(this));
		adapter = new DataControlAdapter(this.getActivity(), new ArrayList<CategoryTrafficInfo>());
		listView.setAdapter(adapter);
		adapter.setListener(this);
		wifiButton = (Button) v.findViewById(R.id.wifi_button);
		mobileButton = (Button) v.findViewById(R.id.mobile_button);
		roamingButton = (Button) v.findViewById(R.id.roaming_button);
		
		// Runs after the three toggle buttons are bound, since it sets their backgrounds.
		updateToggleButtons();
		
		wifiButton.setOnClickListener(this);
		mobileButton.setOnClickListener(this);
		roamingButton.setOnClickListener(this);
		
		// Called last, because it touches most of the views bound above.
		updateVpnState();
		
		
		return v;
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		logger.d("onDestroy");
		// The field is always non-null. unregisterPauseReceiver's own flag decides whether
		// anything is actually unregistered.
		if (pauseRestrictionReceiver != null) {
			unregisterPauseReceiver();
		}
	}
	
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		VPNStatusReceiver receiver = this.vpnStatusReceiver;
		Context activity = getActivity();
		try {
			// Any exception from unregistering, for example when the receiver is not registered on
			// this activity, is swallowed so view teardown continues.
			activity.unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onLoadFinished(Loader loader, Object data) {
		
		updateTrafficStats((List<CategoryTrafficInfo>)data);
		
	}
	
	
	
	
	@Override
	public void onLoaderReset(Loader loader) {
		
		// Drops the list's data, since the loader's data is no longer available.
		adapter.setCategoryTrafficInfos(new ArrayList<CategoryTrafficInfo>());
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		this.paused = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		Analytics.trackEvent("Tab", "Tab_Data");
		
		logger.d("OnResume Called");
		
		// Only after a pause is the loader for the current range marked stale and reloaded. The
		// first resume relies on the load started in onActivityCreated.
		if(this.paused == true)
		{
			this.paused = false;
			if(this.timeRange == TimeFilter.LASTDAY && lastDayLoader != null)
			{
				lastDayLoader.markStale();
			}
			else if(this.timeRange == TimeFilter.PLAN && planLoader != null)
			{
				planLoader.markStale();
			}
			refreshLoader(this.timeRange);
			
		}
		
		
		
		updateVpnState();	
		updateToggleButtons();
		updateStatisticsVisibility();
		// Shows the data plan dialog requested through setDataPlanDialogPending, which clears the
		// flag.
		if (this.dataPlanDialogPending)
		{
			showDataPlanSetting();
		}
		// A new RefreshTask is started on every resume, with a single null argument.
		RefreshTask rTask = new RefreshTask(getActivity(), this);
		rTask.execute(new Object[]{null});
	}
	
}
