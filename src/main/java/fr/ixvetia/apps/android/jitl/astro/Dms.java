/*
 * Holds an angle as whole degrees, whole minutes and fractional seconds, converts it to and from a
 * decimal value, and can sign it from a compass direction. All three text forms are built from the
 * absolute value.
 */
package fr.ixvetia.apps.android.jitl.astro;

public class Dms {
    private int degree;

    private int minute;

    private double second;

    public int getDegree() {
        return degree;
    }

    public int getMinute() {
        return minute;
    }

    public double getSecond() {
        return second;
    }

    public Dms(final double decimal) {
        // Flooring keeps minute and second non-negative even for negative input: -12.5 gives
        // degree -13, minute 30, second 0, and decimal() returns -12.5 again.
        this.degree = (int) Math.floor(decimal);
        final double minutes = (decimal - this.degree) * 60D;
        this.minute = (int) Math.floor(minutes);
        this.second = (minutes - this.minute) * 60D;
    }

    public Dms(final int degree, final int minute, final double second) {
        super();
        this.degree = degree;
        this.minute = minute;
        this.second = second;
    }

    public double decimal() {
        return this.degree + ((this.minute / 60D) + (this.second / 3600D));
    }

    public double getDecimalValue(final Direction dir) {
        final double retour = this.degree + ((this.minute / 60D) + (this.second / 3600D));
        // The sign comes only from dir and is applied to whatever the parts sum to, so a negative
        // angle with WEST becomes positive.
        if ((dir == Direction.WEST) || (dir == Direction.SOUTH)) {
            return retour * -1D;
        }
        return retour;
    }

    @Override
    public String toString() {
        final Dms magnitude = new Dms(Math.abs(decimal()));
        return "" + magnitude.degree + "°" + magnitude.minute + "'" + magnitude.second + "''";
    }

    /**
     * The text shows the magnitude's own parts (-12.5 is 12°30'), and the cast truncates the
     * seconds, so 59.9 shows as 59.
     */
    public String humanReable() {
        final Dms magnitude = new Dms(Math.abs(decimal()));
        return "" + magnitude.degree + "°" + magnitude.minute + "'" + (int) magnitude.second + "''";
    }

    public String smallHumanReable() {
        final Dms magnitude = new Dms(Math.abs(decimal()));
        // Seconds are dropped, not rounded, so 12.999 shows as 12°59'.
        return "" + magnitude.degree + "°" + magnitude.minute + "'";
    }
}
