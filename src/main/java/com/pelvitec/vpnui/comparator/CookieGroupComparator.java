package com.pelvitec.vpnui.comparator;

import com.pelvitec.asimov.ocengine.common.CookieGroup;

import java.util.Comparator;

/**
 * Orders cookie groups most blocked first, then by name.
 */
public class CookieGroupComparator implements Comparator<CookieGroup> {

    public static final CookieGroupComparator INSTANCE = new CookieGroupComparator();

    @Override
    public int compare(CookieGroup lhs, CookieGroup rhs) {
        if (lhs.getBlockedCount() != rhs.getBlockedCount()) {
            return lhs.getBlockedCount() > rhs.getBlockedCount() ? -1 : 1;
        }
        return lhs.getName().compareTo(rhs.getName());
    }
}
