/*
 * Maps the sign of a coordinate to a compass letter or word, giving north or east for positive
 * values and south or west otherwise.
 */
package fr.ixvetia.apps.android.datas;

public enum CardinalDir {

	NORTH("N", "NORTH"),
	SOUTH("S", "SOUTH"),
	EAST("E", "EAST"),
	WEST("W", "WEST");

	String code;
	String name;

	private CardinalDir(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public static String lattitudeCode(int value) {
		// Zero is not positive, so 0 gives S, and a longitude of 0 likewise gives W.
		return (value > 0) ? NORTH.code : SOUTH.code;
	}
	public static String longitudeCode(int value) {
		return (value > 0) ? EAST.code : WEST.code;
	}

	public static String lattitudeName(int value) {
		return (value > 0) ? NORTH.name : SOUTH.name;
	}
	public static String longitudeName(int value) {
		return (value > 0) ? EAST.name : WEST.name;
	}
}
