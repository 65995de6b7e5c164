package fr.ixvetia.apps.android.jitl;

/**
 * Fajr and Isha depression angles in degrees, or an Isha interval in minutes after Maghrib
 * (used when above 0), the Asr mathhab and the rounding. A night portion above 0 keeps Fajr and
 * Isha within that part of the night (or of the day) from sunrise and sunset, for high latitudes
 * where the angle comes late or is never reached.
 */
public class Method {
    public static final Method MUSLIM_LEAGUE = new Method(18, 17, 0);
    public static final Method NORTH_AMERICA = new Method(15, 15, 0);
    public static final Method KARACHI_SHAF = new Method(18, 18, 0);
    public static final Method EGYPT_SURVEY = new Method(19.5, 17.5, 0);
    public static final Method UOIF = new Method(12, 12, 0);
    public static final Method UMM_ALQURRA = new Method(18.5, 0, 90);
    /** Institute of Geophysics, University of Tehran. */
    public static final Method IGUT = new Method(17.7, 14, 0);
    public static final Method GRANDE_MOSQUE_PARIS = new Method(18, 18, 0);
    /** Muslim World League angles, Fajr and Isha at most a seventh of the night away from sunrise and sunset. */
    public static final Method ONE_SEVENTH_NIGHT = new Method(18, 17, 0, 1 / 7D, false);
    /** The same, bounded by a seventh of the daylight instead. */
    public static final Method ONE_SEVENTH_DAY = new Method(18, 17, 0, 1 / 7D, true);
    /** The same, bounded by the middle of the night. */
    public static final Method HALF = new Method(18, 17, 0, 1 / 2D, false);

    final double fajrAngle;
    final double ishaAngle;
    final int ishaInterval;
    final double portion;
    final boolean ofDay;
    Mathhab mathhab = Mathhab.SHAAFI;
    Rounding round = Rounding.NORMAL;

    private Method(double fajrAngle, double ishaAngle, int ishaInterval) {
        this(fajrAngle, ishaAngle, ishaInterval, 0, false);
    }

    private Method(double fajrAngle, double ishaAngle, int ishaInterval, double portion, boolean ofDay) {
        this.fajrAngle = fajrAngle;
        this.ishaAngle = ishaAngle;
        this.ishaInterval = ishaInterval;
        this.portion = portion;
        this.ofDay = ofDay;
    }

    public static Method MANUAL(int fajrAngle, int ishaAngle, int ishaDelay) {
        return new Method(fajrAngle, ishaAngle, ishaDelay);
    }

    public Method copy() {
        Method method = new Method(fajrAngle, ishaAngle, ishaInterval, portion, ofDay);
        method.mathhab = mathhab;
        method.round = round;
        return method;
    }

    public void setMathhab(Mathhab mathhab) {
        this.mathhab = mathhab;
    }

    public void setRound(Rounding round) {
        this.round = round;
    }
}
