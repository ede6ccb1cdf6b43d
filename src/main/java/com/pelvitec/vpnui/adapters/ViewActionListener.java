/*
 * Contract for row clicks by position and for following an about URL.
 */
package com.pelvitec.vpnui.adapters;

interface ViewActionListener {
    void onViewClicked(final int position);
    void followLink(final String aboutUrl);
}
