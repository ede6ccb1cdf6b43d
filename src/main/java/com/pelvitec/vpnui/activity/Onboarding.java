/*
 * Four-slide introduction, built on AppIntroBase, that runs before the home screen. onCreate
 * stores the install time on first run, adds the slides, records the night-mode default from
 * resources and styles the pager. Done and skip both mark onboarding as shown, which
 * OCLauncherActivity reads to send later launches straight to HomeScreenActivity. Both then open
 * the home screen in a cleared task. Static lists hold the app cards of the protection page across
 * instances.
 */
package com.pelvitec.vpnui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.pelvitec.adclear.R;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.preference.UIPreferenceProvider;
import com.pelvitec.vpnui.util.Z7Prefs;
import com.pelvitec.vpnui.views.onboarding.FirewallOnboarding;
import com.pelvitec.vpnui.views.onboarding.InitialOnboarding;
import com.pelvitec.vpnui.views.onboarding.ProtectionOnboarding;
import com.pelvitec.vpnui.views.onboarding.SnoozeOnboarding;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

import it.gmariotti.cardslib.library.internal.Card;

public class Onboarding extends AppIntroBase {
  
  /**
   * Each slide is created once per activity; onSkipPressed compares tags against snoozeSlide to
   * tell a finish from a real skip.
   */
  private final InitialOnboarding initialSlide = new InitialOnboarding();
  private final FirewallOnboarding firewallSlide = new FirewallOnboarding();
  private final ProtectionOnboarding protectionSlide = new ProtectionOnboarding();
  private final SnoozeOnboarding snoozeSlide = new SnoozeOnboarding();
  
  private static Logger logger = Logger.getLogger(Onboarding.class);
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // A value of zero or less means no time was stored. Only the first run writes it, so later
    // visits keep the original install time.
    if (UIPreferenceProvider.getInstance().getInstallTime() <= 0) {
      logger.debug("DateTime.now().getMillis(): " + DateTime.now().getMillis());
      UIPreferenceProvider.getInstance().setInstallTime(DateTime.now().getMillis());
    }
    
    // Adding the slides
    addSlide(initialSlide);
    // addSlide order sets the page order: initial, protection, firewall, snooze.
    addSlide(protectionSlide);
    addSlide(firewallSlide);
    addSlide(snoozeSlide);
    
    Z7Prefs.setNightModeInitialSetting(getApplicationContext(), getResources().getBoolean(R.bool.is_night_mode));
    
    setImmersiveMode(true);
    setGoBackLock(false);
    setColorTransitionsEnabled(true);

    setColorSkipButton(ContextCompat.getColor(getApplicationContext(), R.color.md_black_1000));
    setColorDoneText(ContextCompat.getColor(getApplicationContext(), R.color.md_black_1000));
    setDoneText(getString(R.string.get_started_btn));
    setIndicatorColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent),
        ContextCompat.getColor(getApplicationContext(), R.color.textColorSecondary));
    
    setNextArrowColor(ContextCompat.getColor(getApplicationContext(), R.color.md_black_1000));

    // Although the skip button is hidden, getStarted still clicks it, so onSkipPressed can run.
    showSkipButton(false);
    showStatusBar(false);
    
    // The start event is tagged with the first slide's class name.
    AnalyticsLogger.logTutorialStatus("tutorial_begin", initialSlide.getClass().getSimpleName());
  }
  
  @Override
  protected void onResume() {
    super.onResume();
  }
  
  @Override
  public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
    super.onSlideChanged(oldFragment, newFragment);
  }
  
  @Override
  public void onDonePressed(Fragment currentFragment) {
    super.onDonePressed(currentFragment);
    
    // Only the completion event and the shown flag are recorded here; no skip flag is set.
    AnalyticsLogger.logTutorialStatus("tutorial_complete", currentFragment.getClass().getSimpleName());
    Z7Prefs.setOnboardingShown(getApplicationContext(), true);

    launchHomeScreen();
  }
  
  
  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }
  
  @Override
  public void onSkipPressed(Fragment currentFragment) {
    super.onSkipPressed(currentFragment);

    // Skipping from the snooze slide counts as completion. Skipping from any other slide also sets
    // the skipped-tutorial flag.
    if(currentFragment.getTag().equals(snoozeSlide.getTag())){
      AnalyticsLogger.logTutorialStatus("tutorial_complete", currentFragment.getClass().getSimpleName());
      Z7Prefs.setOnboardingShown(getApplicationContext(), true);
    } else {
      AnalyticsLogger.logTutorialStatus("tutorial_skipped", currentFragment.getClass().getSimpleName());
      Z7Prefs.setOnboardingShown(getApplicationContext(), true);
      Z7Prefs.setSkippedTutorial(this, true);
    }
    launchHomeScreen();
  }
  
  private void launchHomeScreen() {
    Intent intent = new Intent(this, HomeScreenActivity.class);
    // make sure back button doesn't get us back onto the onboarding screen
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    // NEW_TASK with CLEAR_TASK empties the current task, so this activity is removed without an
    // explicit finish().
    startActivity(intent);
  }
  
  /**
   * Takes a View to match a click-handler signature. Clicking the skip button routes to
   * onSkipPressed with the current slide.
   */
  public void getStarted(View v){
    skipButton.performClick();
  }

  /**
   * The app cards of the protection selection page, with each card's toggle and enable state.
   */
  public static List<Card> mApps = new ArrayList<>();
  /**
   * Static, so these lists are shared by every instance and outlive a single Onboarding screen.
   */
  public static List<Boolean> mAppCardToggleStates = new ArrayList<>();
  public static List<Boolean> mEnableStates = new ArrayList<>();
}
