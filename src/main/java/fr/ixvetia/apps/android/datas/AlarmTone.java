/*
 * Lists the selectable alarm sounds, pairing each with a bundled raw audio resource, a display
 * string resource and a duration text. A stored number is turned back into a constant through
 * getById, which falls back to SILENCE. uri then gives something playable: a resource address
 * built from the raw id, the caller's string for CUSTOM, or the device's default notification
 * sound for SYSTEM, and null otherwise.
 */
package fr.ixvetia.apps.android.datas;

import android.media.RingtoneManager;
import android.net.Uri;

import fr.ixvetia.apps.android.MainActivity;
import fr.ixvetia.apps.android.R;

public enum AlarmTone {

	// NAME															Raw Id				String Id					Duration

	SILENCE															(0,					R.string.alarm_type_0, 		""),
	SYSTEM															(0,					R.string.alarm_type_1,		""),
	THREE_BEEP														(R.raw.three_beep,	R.string.alarm_type_2,		"0:03"),
	TAKBIR															(R.raw.takbir,		R.string.alarm_type_3,		"0:10"),
	ADHAN															(R.raw.adhan,		R.string.alarm_type_4,		"0:27"),
	FJAR															(R.raw.fjar,		R.string.alarm_type_5,		"0:28"),
	WASSILA															(R.raw.wassila,		R.string.alarm_type_6,		"0:13"),
	DISABLED														(0,					R.string.alarm_type_7,		""),
	CUSTOM															(0,					R.string.alarm_type_8,		""),
	MECCA															(R.raw.fajr_mecca,	R.string.alarm_type_9,		""),
	FAJR_MECCA														(R.raw.fajr_mecca,	R.string.alarm_type_10,		"4:44"),
	ADHAN_ABDUL_BASIT												(R.raw.adhan_abdul_basit,	R.string.alarm_type_11,	"3:25"),
	ADHAN_ABDUL_GHAFFAR												(R.raw.adhan_abdul_ghaffar,	R.string.alarm_type_12,	"3:06"),
	ADHAN_ABDUL_HAKAM												(R.raw.adhan_abdul_hakam,	R.string.alarm_type_13,	"3:10"),
	ADHAN_ALAQSA													(R.raw.adhan_alaqsa,		R.string.alarm_type_14,	"3:45"),
	ADHAN_AL_HOSSAINI												(R.raw.adhan_al_hossaini,	R.string.alarm_type_15,	"3:16"),
	ADHAN_BAKIR_BASH												(R.raw.adhan_bakir_bash,	R.string.alarm_type_16,	"5:47"),
	ADHAN_EGYPT														(R.raw.adhan_egypt,			R.string.alarm_type_17,	"3:02"),
	ADHAN_HAFEZ														(R.raw.adhan_hafez,			R.string.alarm_type_18,	"2:46"),
	ADHAN_HAFIZ_MURAD												(R.raw.adhan_hafiz_murad,	R.string.alarm_type_19,	"1:42"),
	ADHAN_HALAB														(R.raw.adhan_halab,			R.string.alarm_type_20,	"3:42"),
	ADHAN_MADINA													(R.raw.adhan_madina,		R.string.alarm_type_21,	"1:35"),
	ADHAN_MAKKAH													(R.raw.adhan_makkah,		R.string.alarm_type_22,	"3:21"),
	ADHAN_MENSHAVI													(R.raw.adhan_menshavi,		R.string.alarm_type_23,	"3:55"),
	ADHAN_NAGHSHBANDI												(R.raw.adhan_naghshbandi,	R.string.alarm_type_24,	"2:42"),
	ADHAN_SABER														(R.raw.adhan_saber,			R.string.alarm_type_25,	"2:29"),
	ADHAN_SHARIF_DOMAN												(R.raw.adhan_sharif_oman,	R.string.alarm_type_26,	"4:41"),
	ADHAN_YUSUF_ISLAM												(R.raw.adhan_yusuf_islam,	R.string.alarm_type_27,	"1:38"),
	
	IW1003															(R.raw.ad1003,		R.string.alarm_type_146,	"3:07"),
	IW1005															(R.raw.ad1005,		R.string.alarm_type_129,	"3:08"),
	IW1006															(R.raw.ad1006,		R.string.alarm_type_132,	"2:58"),
	IW1026															(R.raw.ad1026,		R.string.alarm_type_62,		"3:20"),
	IW1030															(R.raw.ad1030,		R.string.alarm_type_64,		"2:07"),
	IW1033															(R.raw.ad1033,		R.string.alarm_type_125,	"2:31"),
	IW1038															(R.raw.ad1038,		R.string.alarm_type_124,	"1:48"),
	IW1040															(R.raw.ad1040,		R.string.alarm_type_122,	"3:20"),
	IW4011															(R.raw.ad4011,		R.string.alarm_type_88,		"3:16"),
	IW4015															(R.raw.ad4015,		R.string.alarm_type_92,		"1:58"),
	IW4037															(R.raw.ad4017,		R.string.alarm_type_94,		"2:52"),
	IW4019															(R.raw.ad4019,		R.string.alarm_type_96,		"2:13"),
	IW4024															(R.raw.ad4024,		R.string.alarm_type_101,	"2:00"),
	IW4025															(R.raw.ad4025,		R.string.alarm_type_46,		"1:08"),
	IW4028															(R.raw.ad4028,		R.string.alarm_type_73,		"3:04"),
	IW4030															(R.raw.ad4030,		R.string.alarm_type_136,	"2:24");
	
	/**
	 * Each constant holds its own copy, and uri appends the raw id in decimal to it.
	 */
	private final String BASE_URI = "android.resource://" + MainActivity.class.getPackage().getName() + "/";	// android.resource://
	
	public final int id;
	public final int rawId;
	public final int stringId;
	/**
	 * Minutes and seconds as text, empty for SILENCE, SYSTEM, DISABLED, CUSTOM and MECCA.
	 */
	public final String duration;
	
	private AlarmTone(int rawId, int stringId, String duration) {
		// Ids follow declaration order, so THREE_BEEP is 2 and IW1003 is 28. Reordering constants
		// or inserting one changes what a saved id means.
		this.id  = this.ordinal();
		this.rawId = rawId;
		this.stringId = stringId;
		this.duration =duration;
	}
	
	/**
	 * Return AlarmTone with a corresponding ID
	 */
	public static AlarmTone getById(int id) {
		// Linear scan over all 44 constants.
		for (AlarmTone tone : AlarmTone.values()) {			
			if (tone.id == id) {
				return tone;
			}
		}
		// Any id outside 0 to 43, such as -1 or 44, maps to SILENCE rather than failing.
		return SILENCE;
	}
	
	/**
	 * Return the current Uri afferent to the Alarm Tone type 
	 * whatever the device
	 */
	public Uri uri(String uri) {
		// Checked first, so any constant with a bundled file resolves to it whatever the argument.
		// ADHAN, for example, gives the base address followed by the value of R.raw.adhan.
		if (this.rawId > 0) {
			return Uri.parse(BASE_URI + String.valueOf(this.rawId));
		} else if (this == CUSTOM && uri != null) {
			// The string argument is used only here and is ignored for every other constant.
			return Uri.parse(uri);
		} else if (this == SYSTEM) {
			return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		} else {
			// SILENCE, DISABLED, and CUSTOM with a null string end here, so callers must handle a
			// null Uri.
			return null;
		}
	}
}
