/*
 * Mutable holder for five double values, dec, dra, ra, rsum and sidtime, each with a plain getter
 * and setter and no checks or derived logic.
 */
package fr.ixvetia.apps.android.jitl.astro;

public class AstroDay {
    /**
     * Every field defaults to 0.0, so a getter called before its setter returns zero rather than
     * failing.
     */
    private double dec;
    private double dra;
    private double ra;
    private double rsum;
    private double sidtime;

    public double getDec() {
        return dec;
    }

    public void setDec(final double dec) {
        this.dec = dec;
    }

    public double getDra() {
        return dra;
    }

    public void setDra(final double dra) {
        this.dra = dra;
    }

    public double getRa() {
        return ra;
    }

    public void setRa(final double ra) {
        this.ra = ra;
    }

    public double getRsum() {
        return rsum;
    }

    public void setRsum(final double rsum) {
        this.rsum = rsum;
    }

    public double getSidtime() {
        return sidtime;
    }

    public void setSidtime(final double sidtime) {
        this.sidtime = sidtime;
    }
}
