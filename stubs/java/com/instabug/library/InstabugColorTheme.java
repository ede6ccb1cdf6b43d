/* Stand-in for the Instabug SDK (outside bug-report service): the theme of its screens. */
package com.instabug.library;

public enum InstabugColorTheme { InstabugColorThemeLight, InstabugColorThemeDark }
