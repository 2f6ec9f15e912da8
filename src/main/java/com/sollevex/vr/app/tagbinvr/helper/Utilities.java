package com.sollevex.vr.app.tagbinvr.helper;

import java.util.Locale;

public class Utilities {

    /**
     * Formats a time in milliseconds as m:ss, or as h:mm:ss from one hour on. For example, 125400
     * gives "2:05" and 3725000 gives "1:02:05".
     */
    public String milliSecondsToTimer(long milliseconds) {
        long hours = milliseconds / (1000 * 60 * 60);
        long minutes = (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (milliseconds % (1000 * 60)) / 1000;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
