package com.pelvitec.vpnui.adapter;

/**
 * How a cookie group row shows: the group a detail screen is about (HEADER), an app in that
 * screen's list (DETAIL), or a cookie domain in an app's list, which opens its detail (LIST).
 */
public enum CookieListLayout {
    HEADER, DETAIL, LIST
}
