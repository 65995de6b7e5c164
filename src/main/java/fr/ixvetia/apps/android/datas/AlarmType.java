package fr.ixvetia.apps.android.datas;

/**
 * The alarm stages run in the order pre-alarm, alarm, then post-alarm.
 */
public enum AlarmType {
	SCHEDULE,			// Trigger alarm with new schedule 
	PRE_ALARM,			// Trigger pre-alarm
	ALARM,				// Trigger alarm
	POST_ALARM,			// Trigger immediately after alarm
	CANCEL;
}
