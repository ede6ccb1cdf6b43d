/* Stand-in for the Instabug SDK (outside bug-report service): feature states. */
package com.instabug.library;

public class Feature {
    public enum State { ENABLED, DISABLED }
}
