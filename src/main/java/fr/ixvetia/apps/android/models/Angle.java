/*
 * Splits an angle into degree, minute and second in the same way as the astro Dms class, but also
 * keeps the decimal value in its own field. The decimal constructor stores that value as given and
 * the part constructor derives it. toString, the text forms and decimal() read that field, while
 * getDecimalValue re-sums the parts.
 */
package fr.ixvetia.apps.android.models;

import fr.ixvetia.apps.android.datas.CardinalDir;

public class Angle {
    private double decimal;
    private int degree;
    private int minute;
    private double second;

    public Angle(int degree, int minute, double second) {
        this.degree = degree;
        this.minute = minute;
        this.second = second;
        // Parts are summed as given, so Angle(-12, 30, 0) yields -11.5, not -12.5.
        decimal = degree + (minute / 60D + second / 3600D);
    }

    public Angle(double decimal) {
        this.decimal = decimal;
        degree = (int) Math.floor(decimal);
        double minutes = (decimal - degree) * 60D;
        minute = (int) Math.floor(minutes);
        second = (minutes - minute) * 60D;
    }

    public int getDegree() {
        return degree;
    }
    public int getMinute() {
        return minute;
    }
    public double getSecond() {
        return second;
    }
    public double getDecimalValue(CardinalDir compassdir) {
        // Recomputes from the parts rather than reading the decimal field, and negates for WEST or
        // SOUTH whatever the sign of the sum.
        double d = degree + (minute / 60D + second / 3600D);
        if(compassdir == CardinalDir.WEST || compassdir == CardinalDir.SOUTH)
            return d * -1D;
        else
            return d;
    }

    public String toString() {
        // "\260" is the octal escape for the degree sign. The text shows the magnitude's own parts.
        Angle magnitude = new Angle(Math.abs(decimal));
        return "" + magnitude.degree + "\260" + magnitude.minute + "'" + magnitude.second + "''";
    }

    public String humanReable() {
        // The text shows the magnitude's own parts: -7.2575 is 7°15'27'', not |-8|°44'.
        Angle magnitude = new Angle(Math.abs(decimal));
        return "" + magnitude.degree + "\260" + magnitude.minute + "'" + (int) magnitude.second + "''";
    }

    public String smallHumanReable() {
        Angle magnitude = new Angle(Math.abs(decimal));
        return "" + magnitude.degree + "\260" + magnitude.minute + "'";
    }

    public int position() {
        // Only the floored degree counts: -30.5 floors to -31 and gives 31, 0 gives 0, and 30.5
        // gives 330.
        return degree <= 0 ? degree * -1 : 360 - degree;
    }

    public double decimal() {
        return decimal;
    }

}
