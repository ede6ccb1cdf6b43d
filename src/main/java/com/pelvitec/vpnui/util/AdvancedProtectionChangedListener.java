/*
 * Single callback that hands the listener a switch's new on or off state.
 */
package com.pelvitec.vpnui.util;

public interface AdvancedProtectionChangedListener
{
	void onSwitchChanged(boolean on);
}
