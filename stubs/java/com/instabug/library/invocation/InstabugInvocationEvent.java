/* Stand-in for the Instabug SDK (outside bug-report service): what opens its screens. */
package com.instabug.library.invocation;

public enum InstabugInvocationEvent { NONE }
