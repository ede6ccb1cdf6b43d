/*
 * Allow state for apps, hosts and ports; Ask covers mixed or undecided children.
 */
package com.pelvitec.asimov.ocengine.profilingNprivacy;

public enum State {
    Disabled, Enabled, Ask
}
