package com.pelvitec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    @Test
    public void runsACommandAndReturnsItsOutput() {
        assertEquals("first", Shell.execWithOneLineResult(Arrays.asList("sh", "-c", "echo first; echo second")));
        assertEquals("out\n\nerr\n",
                Shell.execWithCompleteResult(Arrays.asList("sh", "-c", "echo out; echo err >&2")));
        assertNull("a command that can't start gives no result",
                Shell.execWithOneLineResult(Arrays.asList("/nonexistent/command")));
    }

    @Test
    public void rootCheckAnswersFromTheMachine() {
        // this host has no su or Superuser.apk in the Android system paths the checks probe
        assertFalse(RootCheckUtils.isDeviceRooted());
    }
}
