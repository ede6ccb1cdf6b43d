package com.pelvitec.vpnui.views;

/**
 * A paged screen whose swiping between pages can be locked.
 */
public interface SwipeLockable {

    void lockSwipe();

    void unlockSwipe();

    boolean isSwipeLocked();
}
