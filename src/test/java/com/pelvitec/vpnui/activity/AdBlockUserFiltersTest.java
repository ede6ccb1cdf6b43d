package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.asimov.ocengine.ad.AdditionalFilter;
import com.pelvitec.asimov.ocengine.common.DomainSSLInfo;
import com.pelvitec.vpnui.app.ServiceAPIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AdBlockUserFiltersTest {

    private AdBlockUserFilters screen;

    /** The list on the tab shown (the pager names its pages by position). */
    private RecyclerView list() {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.fragment_view_pager);
        android.support.v4.app.Fragment page = screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
        return (RecyclerView) page.getView().findViewById(R.id.additional_filters_list);
    }

    private void tab(int position) {
        ((ViewPager) screen.findViewById(R.id.fragment_view_pager)).setCurrentItem(position);
        UiTestSupport.idle();
    }

    /** Types into the dialog the screen shows and presses OK. */
    private static void answer(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UiTestSupport.idle();
    }

    private static EditText editText(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void add(String filter) {
        screen.findViewById(R.id.floating_action_button).performClick();
        answer(filter);
    }

    /** The row at the position once the list has laid out (and run its animations). */
    private android.view.View row(final int position) throws Exception {
        UiTestSupport.awaitLoopers("row " + position, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list().findViewHolderForAdapterPosition(position) != null;
            }
        });
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> shown() throws Exception {
        List<String> texts = new ArrayList<>();
        RecyclerView list = list();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(i).findViewById(R.id.filter_text)).getText().toString());
        }
        return texts;
    }

    /** Opens the screen on the tab. */
    private ActivityController<AdBlockUserFilters> open(int tab) {
        ActivityController<AdBlockUserFilters> controller = Robolectric.buildActivity(AdBlockUserFilters.class).setup();
        screen = controller.get();
        UiTestSupport.idle();
        tab(tab);
        return controller;
    }

    @Test
    public void filtersAreEditedOnEachTabAndTheEngineLoadsThemBack() throws Exception {
        UiTestSupport.services();
        ActivityController<AdBlockUserFilters> controller = open(AdBlockUserFilters.BLOCKING_TAB);

        // blocking filters: add two, edit the first, disable the second, add and delete a third
        add("||ads.example.com^");
        add("||track.example.net^");
        add("||spare.example.org^");
        assertEquals(3, shown().size());
        row(0).findViewById(R.id.filter_text).performClick();
        row(0).findViewById(R.id.edit_button).performClick();
        answer("||ads.example.com^$third-party");
        EasyListActivityTest.tap(row(1).findViewById(R.id.filter_switch));
        row(2).findViewById(R.id.filter_text).performClick();
        row(2).findViewById(R.id.delete_button).performClick();
        UiTestSupport.idle();
        assertEquals(2, shown().size());

        tab(AdBlockUserFilters.WHITELIST_TAB);
        add("example.org");
        tab(AdBlockUserFilters.SSL_BYPASS_TAB);
        add("bank.example.com");

        // leaving the screen saves the lists in the engine
        controller.pause();
        UiTestSupport.await("saved filters", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ServiceAPIManager.getInstance().loadAdditionalFilters().size() == 2
                        && !ServiceAPIManager.getInstance().loadWhiteListFilters().isEmpty()
                        && ssl().contains("bank.example.com");
            }
        });
        List<AdditionalFilter> block = ServiceAPIManager.getInstance().loadAdditionalFilters();
        assertEquals("||ads.example.com^$third-party", block.get(0).getContent());
        assertTrue(block.get(0).isEnabled());
        assertEquals("||track.example.net^", block.get(1).getContent());
        assertFalse(block.get(1).isEnabled());
        assertEquals("example.org", ServiceAPIManager.getInstance().loadWhiteListFilters().get(0).getContent());
    }

    @Test
    public void anAllowedDomainSwitchedOffIsOffWhenTheTabIsOpenedAgain() throws Exception {
        UiTestSupport.services();
        ActivityController<AdBlockUserFilters> controller = open(AdBlockUserFilters.WHITELIST_TAB);
        add("shop.bars.example");
        EasyListActivityTest.tap(row(0).findViewById(R.id.filter_switch));
        controller.pause();
        UiTestSupport.await("saved whitelist", () -> !ServiceAPIManager.getInstance().loadWhiteListFilters().isEmpty());

        open(AdBlockUserFilters.WHITELIST_TAB);
        assertFalse(((SwitchCompat) row(0).findViewById(R.id.filter_switch)).isChecked());
        assertFalse(ServiceAPIManager.getInstance().loadWhiteListFilters().get(0).isEnabled());
    }

    @Test
    public void aDeletedHttpsExceptionIsGoneWhenTheTabIsOpenedAgain() throws Exception {
        UiTestSupport.services();
        ActivityController<AdBlockUserFilters> controller = open(AdBlockUserFilters.SSL_BYPASS_TAB);
        add("bank.bars2.example");
        add("mail.bars.example");
        controller.pause();
        UiTestSupport.await("saved exceptions", () -> ssl().contains("mail.bars.example"));

        controller = open(AdBlockUserFilters.SSL_BYPASS_TAB);
        row(0);
        int mail = shown().indexOf("mail.bars.example");
        row(mail).findViewById(R.id.filter_text).performClick();
        row(mail).findViewById(R.id.delete_button).performClick();
        controller.pause();
        UiTestSupport.await("deleted exception", () -> !ssl().contains("mail.bars.example"));

        open(AdBlockUserFilters.SSL_BYPASS_TAB);
        row(0);
        assertFalse(shown().contains("mail.bars.example"));
        assertTrue(shown().contains("bank.bars2.example"));
    }

    private static List<String> ssl() throws Exception {
        List<String> domains = new ArrayList<>();
        DomainSSLInfo[] infos = ServiceAPIManager.getInstance().getDomainSSLInfo();
        if (infos != null) {
            for (DomainSSLInfo info : infos) {
                domains.add(info.domain);
            }
        }
        return domains;
    }
}
