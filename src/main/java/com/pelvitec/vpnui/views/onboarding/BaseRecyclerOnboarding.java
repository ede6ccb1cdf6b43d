package com.pelvitec.vpnui.views.onboarding;

/**
 * Abstract BaseOnboarding subclass that adds no members of its own.
 */
public abstract class BaseRecyclerOnboarding extends BaseOnboarding { }
