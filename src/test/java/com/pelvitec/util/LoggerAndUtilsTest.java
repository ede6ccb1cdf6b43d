package com.pelvitec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LoggerAndUtilsTest {

    @Test
    public void logLevelOpensEachLevelAndThoseBelowIt() {
        Logger.setLogLevel(Logger.INFO);
        assertTrue(Logger.isError() && Logger.isWarn() && Logger.isInfo());
        assertFalse(Logger.isDebug());
        Logger.setLogLevel(Logger.FINETRACE);
        assertTrue(Logger.isTrace() && Logger.isFineTrace());
        Logger.setLogLevel(Logger.OFF);
        assertFalse(Logger.isFatal());
        assertEquals(Logger.OFF, Logger.getLogLevel());
    }

    @Test
    public void storedLanguageIndexGivesItsLocaleAndUnknownOnesEnglish() {
        assertEquals("ru", Utils.localeFromInt(1).getLanguage());
        assertEquals(Locale.SIMPLIFIED_CHINESE, Utils.localeFromInt(5));
        assertEquals(Locale.ENGLISH, Utils.localeFromInt(-1));
        assertEquals(Locale.ENGLISH, Utils.localeFromInt(6));
    }

    @Test
    public void intArrayMapConvertsNumbersAndFallsBackOnMissingOrOtherTypes() {
        IntArrayMap map = new IntArrayMap();
        map.put(1, Short.valueOf((short) 3));
        map.put(2, "text");
        map.put(3, Boolean.TRUE);
        assertEquals(3L, map.getLong(1, 0L));
        assertEquals(3, map.getInt(1, 0));
        assertEquals("3", map.getString(1));
        assertEquals(-1, map.getInt(2, -1));
        assertFalse(map.getBoolean(2, false));
        assertTrue(map.getBoolean(3, false));
        assertNull(map.getString(9));
        assertEquals("NA", map.getString(9, "NA"));
    }

    @Test
    public void writtenStringWithNulAndEmojiReadsBackUnchanged() throws Exception {
        EncoderByteArrayOutputStream out = new EncoderByteArrayOutputStream(16);
        out.writeUTF("a\u0000\uD83D\uDE00");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        out.dumpTo(bytes);
        assertEquals("a\u0000\uD83D\uDE00", new DecoderInputStream(new ByteArrayInputStream(bytes.toByteArray())).readUtf());
    }
}
