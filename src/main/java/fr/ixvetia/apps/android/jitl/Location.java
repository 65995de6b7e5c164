package fr.ixvetia.apps.android.jitl;

/**
 * A place: degrees (north and east positive), altitude in metres, standard offset from GMT in
 * hours, and whether daylight saving time (one hour) is added to the computed times.
 */
public class Location {
    final double latitude;
    final double longitude;
    final double altitude;
    final double gmt;
    final boolean dst;

    public Location(double latitude, double longitude, double gmt, boolean dst) {
        this(latitude, longitude, 0, gmt, dst);
    }

    public Location(double latitude, double longitude, double altitude, double gmt, boolean dst) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.gmt = gmt;
        this.dst = dst;
    }
}
