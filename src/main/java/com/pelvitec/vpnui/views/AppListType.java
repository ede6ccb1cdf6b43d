package com.pelvitec.vpnui.views;

/**
 * Which apps a list of apps shows.
 */
public enum AppListType {
    ALLAPPS
}
