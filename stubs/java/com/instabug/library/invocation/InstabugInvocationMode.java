/* Stand-in for the Instabug SDK (outside bug-report service): which of its screens to open. */
package com.instabug.library.invocation;

public enum InstabugInvocationMode { NEW_BUG, NEW_FEEDBACK, NEW_CHAT, CHATS_LIST }
