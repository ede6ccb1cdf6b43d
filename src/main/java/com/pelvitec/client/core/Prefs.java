/*
 * Wraps the default SharedPreferences in a lazily built singleton and offers static typed getters
 * and putters. The instance is created from Z7Shared.context on first use, so that context must be
 * set before any call. Each put opens an editor, writes one key and commits.
 */
package com.pelvitec.client.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Singleton access to the app's default shared preferences.
 */
public class Prefs {
  /**
   * Created on the first getInstance call and reused afterwards.
   */
  private static Prefs instance;
  private SharedPreferences prefs;

  private Prefs(Context context) {
    this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
  }

  public static Prefs getInstance() {
    if (instance == null) {
      // A null Z7Shared.context here makes getDefaultSharedPreferences throw.
      instance = new Prefs(Z7Shared.context);
    }
    return instance;
  }

  public SharedPreferences getPrefs() {
    return this.prefs;
  }

  public static boolean getBoolean(String key, boolean defaultValue) {
    return Prefs.getInstance().getPrefs().getBoolean(key, defaultValue);
  }

  public static Long getLong(String key, Long defaultValue) {
    // defaultValue is unboxed, so passing null throws NullPointerException; getInt behaves the
    // same.
    return Prefs.getInstance().getPrefs().getLong(key, defaultValue);
  }

  public static Integer getInt(String key, Integer defaultValue) {
    return Prefs.getInstance().getPrefs().getInt(key, defaultValue);
  }


  public static String getString(String key, String defaultValue) {
    return Prefs.getInstance().getPrefs().getString(key, defaultValue);
  }

  /**
   * Returns null when the key is absent.
   */
  public static String getString(String key) {
    return Prefs.getInstance().getPrefs().getString(key,  null);
  }

  public static void putString(String key, String value) {
    SharedPreferences.Editor e = Prefs.getInstance().getPrefs().edit();
    e.putString(key, value);
    // commit writes to storage synchronously before returning.
    e.commit();
  }

  public static void putLong(String key, Long value) {
    SharedPreferences.Editor e = Prefs.getInstance().getPrefs().edit();
    // value is unboxed, so a null Long throws before anything is stored.
    e.putLong(key, value);
    e.commit();
  }

  public static void putInt(String key, int value) {
    SharedPreferences.Editor e = Prefs.getInstance().getPrefs().edit();
    e.putInt(key, value);
    e.commit();
  }

  public static void putBoolean(String key, boolean value) {
    SharedPreferences.Editor e = Prefs.getInstance().getPrefs().edit();
    e.putBoolean(key, value);
    e.commit();
  }
}
