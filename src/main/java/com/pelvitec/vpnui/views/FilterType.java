package com.pelvitec.vpnui.views;

/**
 * Типы фильтров по времени, доступные в приложении
 */
public class FilterType {
    /**
     * Constants are compared by identity. Reordering them changes their ordinal() values.
     */
    public enum TimeFilter {
        LASTDAY,
        LASTWEEK,
        PLAN
    }
}
