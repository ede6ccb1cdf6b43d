/*
 * Single-method callback that reports, with one flag, whether an operation succeeded.
 */
package com.pelvitec.util;

public interface ShellCommandCallback {
    public abstract void done(boolean success);
}
