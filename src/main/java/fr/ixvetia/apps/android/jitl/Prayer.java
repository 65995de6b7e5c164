package fr.ixvetia.apps.android.jitl;

/**
 * A time of day. The hour is not wrapped, so a time after midnight reads 24 or more.
 */
public class Prayer {
    private int hour;
    private int minute;
    private int second;

    Prayer(double hours, Rounding round) {
        int seconds = (int) (round == Rounding.NONE ? Math.floor(hours * 3600) : Math.round(hours * 60) * 60);
        hour = Math.floorDiv(seconds, 3600);
        minute = Math.floorMod(seconds, 3600) / 60;
        second = Math.floorMod(seconds, 60);
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getSecond() {
        return second;
    }

    /**
     * Minutes after midnight, seconds dropped.
     */
    public int rawInMinutes() {
        return hour * 60 + minute;
    }
}
