package com.pelvitec.asimov.ocengine;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvitec.client.core.Z7Shared;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceDBHelperTest {

    private static String value(SQLiteDatabase db, String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** Puts the tables back as a database of the given era had them. */
    private static void oldSchema(SQLiteDatabase db, String appColumns) {
        for (String table : new String[] { "engine_preference", "app_package_info", "block_history", "block_logs" }) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        db.execSQL(EnginePreferenceProvider.createTable());
        db.execSQL("CREATE TABLE app_package_info (name TEXT PRIMARY KEY, label TEXT, installed INTEGER, uid INTEGER,"
                + " shared_user_id INTEGER, version_code INTEGER, version_name TEXT, last_updated_time INTEGER,"
                + " user_cert_trusted INTEGER, adnetworkssl INTEGER, adnetworks TEXT, ad_clear_time TEXT,"
                + " firewall_init_m_block INTEGER, firewall_init_w_block INTEGER, firewall_disable_time TEXT,"
                + " https_notify_time TEXT, " + appColumns + ")");
        db.execSQL(TableBlockHistory.createTable());
        db.execSQL(TableBlockLogs.createTable());
        db.execSQL("INSERT INTO engine_preference (key, value) VALUES ('DOZE_MOBILE_DEFAULT', 'false')");
        db.execSQL("INSERT INTO engine_preference (key, value) VALUES ('DOZE_WIFI_DEFAULT', 'false')");
    }

    @Test
    public void upgradesFromOldVersionsKeepSettingsAndReachTheCurrentColumns() {
        Z7Shared.setContextIfNull(RuntimeEnvironment.getApplication());
        PreferenceDBHelper helper = PreferenceDBHelper.getInstance();
        SQLiteDatabase db = helper.getWritableDatabaseEx();

        // version 13: per-screen-state columns, renamed on upgrade
        oldSchema(db, "pkt_block_w_scr_on INTEGER, pkt_block_w_scr_off INTEGER, pkt_block_m_scr_on INTEGER,"
                + " pkt_block_m_scr_off INTEGER, pkt_block_ipv6 INTEGER, pkt_block_notify INTEGER");
        db.execSQL("INSERT INTO app_package_info (name, installed, uid, adnetworks, pkt_block_w_scr_on, pkt_block_m_scr_on,"
                + " pkt_block_m_scr_off) VALUES ('com.example.news', 1, 10123, 'admob', 0, 1, 1)");
        helper.onUpgrade(db, 13, PreferenceDBHelper.DATABASE_VERSION);
        assertEquals("1", value(db, "SELECT pkt_block_firewall_mobile FROM app_package_info WHERE name='com.example.news'"));
        assertEquals("1", value(db, "SELECT pkt_block_snooze FROM app_package_info WHERE name='com.example.news'"));
        assertEquals("1", value(db, "SELECT adnetworkfound FROM app_package_info WHERE name='com.example.news'"));
        assertEquals("0", value(db, "SELECT pkt_block_firewall_bypass FROM app_package_info WHERE name='com.example.news'"));
        assertEquals("0", value(db, "SELECT uid FROM app_package_info WHERE name='DNS service'"));
        // the mobile snooze default lives on under its new key
        assertEquals("false", value(db, "SELECT value FROM engine_preference WHERE key='SNOOZE_DEFAULT'"));
        assertEquals(null, value(db, "SELECT value FROM engine_preference WHERE key='DOZE_WIFI_DEFAULT'"));

        // version 5: the app table is rebuilt with the firewall columns and filled from the device
        oldSchema(db, "pkt_block_w_scr_on INTEGER");
        helper.onUpgrade(db, 5, PreferenceDBHelper.DATABASE_VERSION);
        assertEquals("0", value(db, "SELECT uid FROM app_package_info WHERE name='DNS service'"));
        assertEquals("0", value(db, "SELECT value FROM engine_preference WHERE key='KEY_OPT_FORCE_DISABLE_REASON'"));
    }
}
