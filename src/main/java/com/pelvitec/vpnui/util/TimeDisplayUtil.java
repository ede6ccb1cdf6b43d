/*
 * Splits a duration given in whole minutes into days, hours and minutes, and prints the two
 * largest units counting from days.
 */
package com.pelvitec.vpnui.util;

import java.util.concurrent.TimeUnit;

public class TimeDisplayUtil {
    int days = 0;
    int hours = 0;
    int minutes = 0;

    /**
     * Example: 1500 minutes gives 1 day, 25 − 24 = 1 hour and 1500 − 25 × 60 = 0 minutes, printed
     * as "1d 1h". 90 minutes prints "1h 30m" and 45 prints "45 mins".
     */
    public TimeDisplayUtil(int minutes){
        days = (int) TimeUnit.MINUTES.toDays(minutes);
        hours = (int) TimeUnit.MINUTES.toHours(minutes) - (days * 24);
        this.minutes = (int) TimeUnit.MINUTES.toMinutes(minutes) - ((int)TimeUnit.MINUTES.toHours(minutes) * 60);
    }

    @Override
    public String toString(){
        if(days != 0) return days + "d " + hours + "h";
        else if(hours != 0) return hours + "h " + minutes + "m";
        else return minutes + " mins";
    }
}
