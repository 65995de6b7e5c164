package fr.ixvetia.apps.android.models;

/**
 * One line of a cities/<CODE> asset: name, latitude, longitude and altitude, kept as the text read
 * from the file. Callers parse the numbers themselves.
 */
public class City {

    private final String name;
    private final String latitude;
    private final String longitude;
    private final String altitude;

    public City(String name, String latitude, String longitude, String altitude) {
        this(name, latitude, longitude, altitude, "");
    }

    /**
     * The fifth value is accepted for the list adapter's call and not kept.
     */
    public City(String name, String latitude, String longitude, String altitude, String extra) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public String getName() {
        return name;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getAltitude() {
        return altitude;
    }
}
