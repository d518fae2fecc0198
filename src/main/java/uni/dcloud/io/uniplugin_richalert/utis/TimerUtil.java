package uni.dcloud.io.uniplugin_richalert.utis;

import java.util.Locale;

public class TimerUtil {

    /**
     * Formats a time in milliseconds as mm:ss, the form of the API's format_duration.
     */
    public static String timeParse(long duration) {
        // Truncates: 8999 ms gives 00:08, and an hour gives 60:00.
        long seconds = duration / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
