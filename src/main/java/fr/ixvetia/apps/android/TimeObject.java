package fr.ixvetia.apps.android;

/**
 * A text with its start and end times
 * 
 */
public class TimeObject {

	public final CharSequence text;
	public final long startTime;
	public final long endTime;

	/**
	 * Holds the values exactly as given; start and end are not checked against each other.
	 */
	public TimeObject(CharSequence text, long startTime, long endTime) {
		this.text = text;
		this.startTime = startTime;
		this.endTime = endTime;
	}
}
