/*
 * Base for settings screens built from preference XML: it sets the activity toolbar on resume and
 * opens sub-screens chosen from a preference. Subclasses supply the title through getToolbarTitle
 * and may hide the back button by overriding showsBackButton. A preference that names a fragment
 * class is turned into a new instance of that class, which replaces the activity's fragment
 * container and is added to the back stack.
 */
package com.pelvitec.vpnui.views.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.pelvitec.adclear.R;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.activity.BaseActivity;

import java.lang.reflect.InvocationTargetException;

public abstract class BasePreferenceFragment extends PreferenceFragmentCompat implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {
    protected String className;
    protected Logger LOG;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The logger is set before super.onCreate, because PreferenceFragmentCompat builds the
        // preferences inside that call and subclass code run then may already log.
        className = getClass().getSimpleName();
        LOG = Logger.getLogger(getClass());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // The host activity must be a BaseActivity, or this cast fails on resume.
        BaseActivity activity = (BaseActivity) getActivity();
        activity.getToolbar(getToolbarTitle(), showsBackButton());
        super.onResume();
    }

    boolean showsBackButton() {
        return true;
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        return super.onPreferenceTreeClick(preference);
    }

    /**
     * The class named by the preference is created through its public no-argument constructor.
     * True means this method handled the click; any reflection failure is only logged and gives
     * false, as does a preference without a fragment.
     */
    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        LOG.finetrace("onprefstartfragment: pref clicked " + pref.getTitle() + "fragment: " + pref.getFragment());
        if (null != pref.getFragment()) {
            try {
                Fragment fragment = (Fragment) Class.forName(pref.getFragment())
                        .getConstructor()
                        .newInstance();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, fragment, pref.getKey())
                        .addToBackStack(caller.getTag())
                        .commit();
                return true;
            } catch (IllegalAccessException e) {
                LOG.error(e);
            } catch (java.lang.InstantiationException e) {
                LOG.error(e);
            } catch (InvocationTargetException e) {
                LOG.error(e);
            } catch (NoSuchMethodException e) {
                LOG.error(e);
            } catch (ClassNotFoundException e) {
                LOG.error(e);
            }
        }
        return false;
    }

    abstract String getToolbarTitle();
}
