/*
 * Drives the protect tab. onCreateView binds the views, registers a VPNStatusReceiver, creates the
 * adapter and calls updateState. onActivityCreated calls refresh, which starts the loader on first
 * use and otherwise reuses it; results reach the list through onDataLoaded, which also updates the
 * summary line and the warning state. VPN status callbacks and onResume call updateState again.
 * onPause sets a flag so the next onResume invalidates the loader and reloads. The warning
 * button's clicks go through onClick, which chooses its action from the state field that
 * updateState last wrote.
 */
package com.pelvitec.vpnui.protect;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvitec.adclear.china.R;
import com.pelvitec.app.AppService;
import com.pelvitec.asimov.ocengine.common.AppProfileInfo;
import com.pelvitec.log.Logger;
import com.pelvitec.vpnui.activity.Analytics;
import com.pelvitec.vpnui.activity.HomeScreen;
import com.pelvitec.vpnui.activity.VPNBaseActivity;
import com.pelvitec.vpnui.activity.VPNStatusReceiver;
import com.pelvitec.vpnui.activity.VpnStatusListener;
import com.pelvitec.vpnui.util.Utils;
import com.pelvitec.vpnui.util.VpnUtils;
import com.pelvitec.vpnui.views.RefreshTask;
import com.pelvitec.vpnui.views.WarningPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * Protect tab: an app list fed by ProtectLoader plus a warning panel that reflects the VPN
 * state. onCreate sets the instance to be retained, so fields such as loader and paused outlive
 * configuration changes.
 */
public class ProtectFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener, VpnStatusListener, WarningPanel {

    final static Logger logger = Logger.forClass(ProtectFragment.class);
    /**
     * Holds the elapsedRealtime of the last click onClick accepted; at 0 the first click passes
     * once the device has been up for more than 800 ms.
     */
    private long lastClickTime = 0;
    /**
     * This is set from outside through setRefreshTask. While it is non-null, the action button
     * dismisses the task instead of acting on the VPN.
     */
    private RefreshTask refreshTask ;
    ProtectAdapter adapter = null;
    private VPNStatusReceiver statusReceiver ;
    private ListView dayList = null;
    private View statisticsGroup = null;
    private ReceiverPauseRestriction pauseRestrictionReceiver = new ReceiverPauseRestriction(this);
    private View warningView = null;
    /**
     * unregisterPauseReceiver acts only while this is true, and it clears the flag afterwards.
     */
    private boolean receiverRegistered = false;
    private TextView warningTitle = null;
    private TextView warningDescription = null;
    private Button actionButton = null;
    private ImageView warningIcon = null;
    /**
     * onPause sets this and onResume clears it, so the first resume after creation skips the
     * reload that onActivityCreated has already done.
     */
    private boolean paused = false;
    /**
     * onCreateLoader sets this; while it is null, refresh goes through LoaderManager.initLoader
     * instead of reusing the loader.
     */
    ProtectLoader loader = null ;
    private boolean pendingRefresh = false;
    private ImageView lowerThresholdBadge;
    private ImageView dailyLimitBadge;
    private ImageView roamingBadge;
    private TextView warningTitleText;
    private TextView noResultsText;
    private Drawable dayButtonDrawable;
    private Drawable planButtonDrawable;
    /**
     * updateState writes this and onClick reads it to decide between restoring limits and
     * reconnecting.
     */
    private int state = com.pelvitec.vpnui.protect.ProtectState.NORMAL;

    public ProtectFragment() {
    	
    }


    /**
     * It unregisters through the static HomeScreen.instance rather than this fragment's activity.
     * Clearing the flag makes a second call do nothing.
     */
    final void unregisterPauseReceiver() {
        if (receiverRegistered) {
            logger.debug("unregisterReceiverPauseRestriction");
            HomeScreen.instance.unregisterReceiver(pauseRestrictionReceiver);
            receiverRegistered = false;
        }
    }


    /**
     * height is in dp and is converted to pixels for the current display; for example, 120 dp at
     * density 2.0 gives 240 px, and the cast truncates any fraction. When visible is false the
     * button is GONE, so it takes no space in the panel.
     */
    private void showPanel(String title, CharSequence body, String button, boolean visible,
                           int height) {

        warningTitle.setText(title);
        warningDescription.setText(body);

        actionButton.setText(button);
        if (visible)
            actionButton.setVisibility(View.VISIBLE);
        else
            actionButton.setVisibility(View.GONE);

        ViewGroup.LayoutParams params = warningView.getLayoutParams();
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height,
                getResources().getDisplayMetrics());
        params.height = pixels;
        warningView.setLayoutParams(params);
    }


    /**
     * data must be non-null because its size is read at once. For example, 3 entries give "3
     * applications blocked" in sysRed. The adapter is filled last, after updateState has set the
     * panel.
     */
    private void onDataLoaded(final List<AppProfileInfo> data) {
        logger.debug("onLoadFinished Called, data size:" + data.size());

        warningTitleText.setText(data.size() + " applications blocked");
        warningTitleText.setTextColor(getResources().getColor(R.color.sysRed));

        resetBaseActivity();

        updateState();


        adapter.setData(data);
    }

    /**
     * The list is cleared first so rows from the last load don't show while new data comes. There
     * are three paths. With no loader, initLoader with id 0 leads to onCreateLoader and later
     * onLoadFinished. A loader that needsRefresh is forced to load and answers through
     * onLoadFinished. Otherwise its cached getData is handed to onDataLoaded at once.
     */
    final void refresh() {
        logger.debug("refreshLoader Called");
        logger.debug("refreshStarted Called");

        adapter.setData(new ArrayList<AppProfileInfo>());
        resetBaseActivity();
        if(loader == null){
            getLoaderManager().initLoader(0, null, this);
        }
        else{
            ProtectLoader loader = this.loader;
            if (loader.needsRefresh()) {
                logger.debug("Get the new Data so call forceload ");
                loader.forceLoad();
            }
            else {
                logger.debug("No need to refresh. return old data ");
                onDataLoaded(loader.getData());
            }
        }
    }

    private void resetBaseActivity() {
        getActivity();
        VPNBaseActivity.reset();
    }


    /**
     * Any exception from AppService is caught and counts as false, so updateState falls back to
     * NORMAL instead of MOBILE_DATA.
     */
    private static boolean checkLimitsEnabled() {
        boolean enabled = false;
        try {
            enabled = (AppService.getInstance().isMobileDataEnabledByUser());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return enabled;
    }


    @Override
    public final void onStatusChanged() {
        // The panel is worked out again from the current VPN status each time the receiver reports
        // a change.
        updateState();
    }

    @Override
    public final void onVpnError(int reason) {
        // The reason is only logged; updateState reads the disabled reason again through Utils
        // itself.
        logger.debug("VPN Reason " + reason);
        updateState();
    }

    @Override
    public final void setWarningIcon(Drawable icon) {
        warningIcon.setImageDrawable(icon);
    }

    @Override
    public final void setRefreshTask(RefreshTask task) {
        this.refreshTask = task;
    }

    @Override
    public final void showWarning(String title, CharSequence body, String button, boolean visible) {
        // Status warnings use a 120 dp panel; the first-run help panel in updateState calls
        // showPanel directly with 240 dp.
        final int default_panel_height = 120;
        showPanel(title, body, button, visible, default_panel_height);
    }

    @Override
    public final void setWarningVisible(boolean visible) {
        if (visible)
            warningView.setVisibility(View.VISIBLE);
        else
            warningView.setVisibility(View.GONE);
    }

    /**
     * Derives state and the warning panel. With tip 4 shown (VpnUtils.isTipShown), VPN disabled
     * reason 0 gives NORMAL, or MOBILE_DATA when the user enabled mobile data; reason 4 (the VPN
     * needs the user's consent) gives DISCONNECTED;
     * anything else gives NORMAL. NORMAL keeps the panel hidden. Otherwise a taller panel is
     * shown. Views from onCreateView must exist before this runs.
     */
    public final void updateState() {

    	// getActivity() is used below to load icons, so this needs the fragment to be attached.
    	if (VpnUtils.isTipShown(HomeScreen.instance, 4))
    	{
    		setWarningVisible(false);
    		
    		// MOBILE_DATA can only come from reason 0, and only when checkLimitsEnabled returns
    		// true.
    		switch (Utils.getVPNDisabledReason()) {
    			case 0:
    				state = com.pelvitec.vpnui.protect.ProtectState.NORMAL;
    		    	
    		    	if (checkLimitsEnabled()) {
    		    		state = ProtectState.MOBILE_DATA;
    		    	}
    				break;
    				
    			case 4:
    		    	state = ProtectState.DISCONNECTED;
    		    	break;

    			default:
    				state = com.pelvitec.vpnui.protect.ProtectState.NORMAL;
    				break;
    		        
    		}
    		if (state != com.pelvitec.vpnui.protect.ProtectState.NORMAL) {
    			if (state == ProtectState.DISCONNECTED) {
    				setWarningVisible(true);
    	    		showWarning("VPN Disconnected", "Open Channel uses a VPN to manage traffic on your device.", "Connect", true);
    	            setWarningIcon(getActivity().getResources().getDrawable(R.drawable.warningsign));
    	    	}
    			else if (state == ProtectState.MOBILE_DATA) {
    	    		setWarningVisible(true);
    	    		setWarningVisible(true);
    	    		showWarning("Mobile data enabled by user", "Open Channel Limits inactive", "Restore\nLimits", true) ;
    	    		setWarningIcon(getActivity().getResources().getDrawable(R.drawable.warningsign));
    	    	}
    		}
    	}
    	else
    	{
    		// Until tip 4 is marked shown, the help panel stays up with an "OK" button; pressing
    		// it marks the tip shown in onClick, and after that this method switches to the status
    		// panel.
    		setWarningVisible(true);
    		SpannableStringBuilder ssb = new SpannableStringBuilder();
    		
            ssb.append("TODOTODOTODOTODOTODOTODOTODO");
    		showPanel("What's this?", ssb, "OK", true, 240);
    		setWarningIcon(getActivity().getResources().getDrawable(R.drawable.icon06));
            
    	}

    
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts here, after onCreateView has created the adapter that refresh
        // clears.
        refresh(); 
    }

    @Override
    public void onClick(View view) {
        // Ignore clicks that follow the previous one too quickly.
        if (SystemClock.elapsedRealtime() - lastClickTime < 800)
            return;

        lastClickTime = SystemClock.elapsedRealtime();

        // warningView and statisticsGroup share this listener, but only action_button has a case.
        // Their clicks still pass the 800 ms check and reset lastClickTime.
        switch (view.getId()) {
            case R.id.action_button:
                // A pending RefreshTask takes the press: it is dismissed and cleared, and the VPN
                // is not touched.
                if (null != refreshTask) {
                    refreshTask.dismiss();
                    refreshTask = null;
                } else {
                	if (VpnUtils.isTipShown(HomeScreen.instance, 4))
                	{
                   	  	  logger.info("Proect onClick helpdismissed");
                   	  	  // In MOBILE_DATA the press restores limits, and a failure there is
                   	  	  // ignored; in every other state (the "Connect" of DISCONNECTED) it
                   	  	  // connects the VPN. updateState then re-reads the state either way.
                   	  	  if (state == ProtectState.MOBILE_DATA) {
                   	  	  	try { 
                   	  	  		AppService.getInstance().restoreLimits();
                   	  	  	}
                   	  	  	catch (Exception ex) {
                   	  	  		
                   	  	  	}
                   	  	  	updateState();
                   	  	  }
                   	  	  else {
                   	  		  ((VPNBaseActivity)getActivity()).reconnectVpn();
                   	  		  updateState();
                   	  	  }
                	}
                	else
                	{
                		// The first press only marks tip 4 shown; updateState then replaces the
                		// help panel with the status panel.
                		VpnUtils.setTipShown(HomeScreen.instance, 4);
                		updateState();
                	}
               
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.debug("onCreate");
        // Keep this fragment instance across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public Loader<List<AppProfileInfo>> onCreateLoader(int id, Bundle args) {
        logger.debug("onCreateLoader");
        // The loader is kept in the field so refresh and onResume can reuse it; id and args are
        // not read.
        loader = new ProtectLoader(getActivity());
        return loader; 
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	logger.debug("onCreateView Called");
    	
    	// A receiver is created and registered each time the view is built, and onDestroyView
    	// unregisters it.
    	statusReceiver = new VPNStatusReceiver(this);
    	statusReceiver.register(getActivity());

        View rootView = inflater.inflate(R.layout.protect_fragment, container, false);

        dayList = (ListView) rootView.findViewById(R.id.list_day);

        warningTitleText = (TextView) rootView.findViewById(R.id.textViewSummary);

        statisticsGroup = rootView.findViewById(R.id.statistics_group);
        statisticsGroup.setOnClickListener(this);

        lowerThresholdBadge = (ImageView) rootView.findViewById(R.id.lower_threshold_badge);
        dailyLimitBadge = (ImageView) rootView.findViewById(R.id.daily_limit_badge);
        roamingBadge = (ImageView) rootView.findViewById(R.id.roaming_badge);

        noResultsText = (TextView) rootView.findViewById(R.id.txtNoRes);

        warningView = rootView.findViewById(R.id.homescreen_warning);
        warningTitle = (TextView) rootView.findViewById(R.id.homescreen_warning_title);
        warningDescription = (TextView) rootView.findViewById(R.id.homescreen_warning_description);
        warningView.setOnClickListener(this);
        actionButton = (Button) rootView.findViewById(R.id.action_button);
        actionButton.setOnClickListener(this);

        warningIcon = (ImageView) rootView.findViewById(R.id.homescreen_warning_icon);

        dayButtonDrawable = getActivity().getResources().getDrawable(R.drawable.day_button);
        planButtonDrawable = getActivity().getResources().getDrawable(R.drawable.plan_button);

        // refresh, onDataLoaded and onLoaderReset all need this adapter, so the view must be
        // created before any of them run.
        adapter = new ProtectAdapter(this.getActivity(), new ArrayList<AppProfileInfo>());

        dayList.setAdapter(adapter);
		dayList.setOnItemClickListener(new DayItemClickListener(this));

		
        // updateState writes to the warning views, so it has to run after they are bound above.
        updateState();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        logger.debug("onDestroy");
        if (pauseRestrictionReceiver != null) {
            unregisterPauseReceiver();
        }
    }
    
    @Override
    public void onDestroyView () {
    	super.onDestroyView();
    	VPNStatusReceiver receiver = statusReceiver;
    	Context context = getActivity();
    	try {
    		// unregisterReceiver throws if the receiver is not registered; that exception and any
    		// other are ignored here.
    		context.unregisterReceiver(receiver);
    	}
    	catch (Exception ex) {
    		
    	}
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The cast is unchecked; ProtectLoader is the only loader created here and is declared to
        // give List<AppProfileInfo>.
        onDataLoaded((List<AppProfileInfo>) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // The adapter gets an empty list so it keeps no rows from the released data.
        adapter.setData(new ArrayList<AppProfileInfo>());
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackEvent("Tab", "Tab_Protect");
        logger.debug("OnResume Called");
        if (paused) {
            paused = false;
            // After a pause the loader is invalidated before refresh, so refresh sees needsRefresh
            // and forces a new load.
            loader.invalidate();
            refresh();
        }
        updateState();
        // A new RefreshTask starts on every resume, with this fragment passed as its WarningPanel.
        new RefreshTask(getActivity(), this).execute((Object) null);
    }


}
