/*
 * Drives the per-prayer settings pager for Fajr. startHome writes a finished setup, a place and a
 * timetable straight into the default preferences, then launches MainActivity; openFajr taps
 * Fajr's home tile, and Next clicks walk the pages to Finish. Results are read back through a new
 * Settings, the home tile, the shared media player or the intents that the pages start. Further
 * tests cover the drawer while setup still runs, a stored pre-alarm tone, and preferences written
 * by the older AlarmPrefs class, including values that hold an apostrophe.
 */
package fr.ixvetia.apps.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Checkable;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;

import fr.ixvetia.apps.android.AlarmPrefs;
import fr.ixvetia.apps.android.MainActivity;
import fr.ixvetia.apps.android.R;
import fr.ixvetia.apps.android.datas.AlarmTone;
import fr.ixvetia.apps.android.datas.PrayerName;
import fr.ixvetia.apps.android.models.PrayerPreferences;
import fr.ixvetia.apps.android.models.Settings;
import fr.ixvetia.apps.android.services.AudioService;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The per-prayer settings wizard, opened from home on Fajr. */
@RunWith(RobolectricTestRunner.class)
public class PrayerSettingsTest {

    /**
     * Set by startHome, or by a test that launches the activity itself.
     */
    private MainActivity activity;

    /** A set-up app with a timetable for today and tomorrow (Fajr at 05:20), on home. */
    private void startHome() {
        Calendar c = Calendar.getInstance();
        // The day is capped at 365, and %03d pads the key, e.g. day 45 gives "D045".
        int day = Math.min(c.get(Calendar.DAY_OF_YEAR), 365);
        // setup false lets the app open on home; the drawer test, which writes nothing, stays in
        // setup.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("setup", false)
                .putString("textView1", "Paris").putString("EditText01", "FR").putString("EditText02", "Paris")
                .putFloat("EditText03", 48.85f).putFloat("EditText04", 2.35f)
                .putString(String.format("D%03d", day), "300,320,400,780,1000,1200,1300")
                .putString(String.format("D%03d", day + 1), "300,320,400,780,1000,1200,1300")
                .commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private void idle() {
        // Two seconds of main-looper time after each step let posted work and animations finish
        // before views are read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Taps Fajr's row on home: the four pages open for Fajr. */
    private void openFajr() {
        click(R.id.lFjar);
        assertEquals(PrayerName.FAJR.getName(), ((TextView) activity.findViewById(R.id.salatSettingPagerTitle)).getText());
    }

    /** Taps a tone of the list on the ALARM page. */
    private void chooseTone(AlarmTone tone) {
        RecyclerView list = activity.findViewById(R.id.tone);
        // RecyclerView binds only rows near the visible area, so the list is scrolled to the tone
        // first; otherwise findViewHolderForAdapterPosition could return null.
        list.scrollToPosition(tone.ordinal());
        idle();
        // The row position used is the tone's ordinal in AlarmTone.
        list.findViewHolderForAdapterPosition(tone.ordinal()).itemView.findViewById(R.id.dialog_picker_item_title).performClick();
        idle();
    }

    @Test
    public void finishingStoresDelayAndToneAndHomeShowsShiftedTime() {
        startHome();
        String before = ((TextView) activity.findViewById(R.id.mnuFjarf)).getText().toString();
        openFajr();
        click(R.id.button4);    // +10
        click(R.id.button3);    // +1
        // The +10 and +1 taps give a delay of 11, shown through format_short_minute.
        assertEquals(activity.getString(R.string.format_short_minute, "11"), ((TextView) activity.findViewById(R.id.adhanDelay)).getText());
        // This Next moves to the tone page, and three more clicks reach Finish, which stores the
        // choices.
        click(R.id.SalatSettingsNextScreen);
        chooseTone(AlarmTone.TAKBIR);
        click(R.id.SalatSettingsNextScreen);
        click(R.id.SalatSettingsNextScreen);
        click(R.id.SalatSettingsNextScreen);    // Finish

        // A new Settings reads from storage, so this checks what Finish saved, not the pager's
        // in-memory state.
        PrayerPreferences stored = new Settings(activity).prayerPreferences.get(PrayerName.FAJR.index());
        assertEquals(11, stored.getDelay());
        assertEquals(AlarmTone.TAKBIR.ordinal(), stored.getType());
        // The expected home time is the earlier text plus 11 minutes, with minutes over 59 carried
        // into the hour: 05:20 gives 05:31, and 05:55 gives m = 66, so 06:06.
        int h = Integer.parseInt(before.substring(0, 2)), m = Integer.parseInt(before.substring(3, 5)) + 11;
        assertEquals(String.format("%02d:%02d", h + m / 60, m % 60), ((TextView) activity.findViewById(R.id.mnuFjarf)).getText().toString());
    }

    /** A swipe to the next page keeps the edits of the page it leaves. */
    @Test
    public void swipingOnKeepsTheEditsOfThePageLeft() {
        startHome();
        openFajr();
        click(R.id.button4);    // +10
        ViewPager pager = activity.findViewById(R.id.salatSettingPager);
        pager.beginFakeDrag();
        // A drag of 70% of the width to the left leaves page 0 for page 1 by swipe rather than by
        // Next.
        pager.fakeDragBy(-0.7f * pager.getWidth());
        pager.endFakeDrag();
        idle();
        assertEquals(1, pager.getCurrentItem());
        // From page 1, three Next clicks reach Finish.
        for (int i = 0; i < 3; i++) click(R.id.SalatSettingsNextScreen);
        // The 10 entered on page 0 before the swipe was kept.
        assertEquals(10, new Settings(activity).prayerPreferences.get(PrayerName.FAJR.index()).getDelay());
    }

    @Test
    public void tonePreviewPlaysThenStops() {
        startHome();
        openFajr();
        click(R.id.SalatSettingsNextScreen);
        chooseTone(AlarmTone.ADHAN);
        DataSource adhan = DataSource.toDataSource(activity, AlarmTone.ADHAN.uri(null));
        // ShadowMediaPlayer needs info registered for a data source before it plays it; a length
        // of 60 000 ms with no preparation delay keeps the preview playing while it is checked.
        ShadowMediaPlayer.addMediaInfo(adhan, new ShadowMediaPlayer.MediaInfo(60000, 0));
        click(R.id.button5);
        // AudioService keeps its player in a static field, which is read by reflection so the
        // check sees the very player the page started.
        MediaPlayer player = ReflectionHelpers.getStaticField(AudioService.class, "mediaPlayer");
        assertTrue(player.isPlaying());
        assertEquals(adhan, shadowOf(player).getDataSource());
        // button6 stops the preview that button5 started.
        click(R.id.button6);
        assertFalse(player.isPlaying());
    }

    /** Choosing a custom tone twice, for a prayer never saved: the picker opens on the tone just picked. */
    @Test
    public void customToneTwiceOpensThePickerOnTheLastPick() {
        startHome();
        // Granted before the pages open, so that choosing the custom tone starts the system
        // ringtone picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        openFajr();
        click(R.id.SalatSettingsNextScreen);
        Uri picked = Uri.parse("content://media/internal/audio/media/7");
        chooseTone(AlarmTone.CUSTOM);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // The picker's answer is simulated: RESULT_OK together with the picked Uri.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
        idle();
        chooseTone(AlarmTone.CUSTOM);
        picker = shadowOf(activity).getNextStartedActivity();
        // The second picker is handed the first pick as the existing ringtone, although Fajr was
        // never saved by Finish.
        assertEquals(picked, picker.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
    }

    /** During setup no prayer is loaded: the drawer's Fajr item leads home instead of crashing. */
    @Test
    public void drawerPrayerDuringSetupGoesHome() {
        // No preferences are written, so the app is still in setup.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The drawer's Fajr item is found by its tag.
        activity.findViewById(R.id.drawer_panel).findViewWithTag("FAJR").performClick();
        idle();
        assertEquals("fragment_page_0", Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getLabel());
    }

    /** The pre-alarm picker opens on the stored pre-alarm tone, handed as a Uri. */
    @Test
    public void preAlarmPickerOpensOnTheStoredTone() {
        Uri tone = Uri.parse("content://media/internal/audio/media/9");
        PrayerPreferences fajr = new PrayerPreferences(PrayerName.FAJR);
        fajr.setPreAdhanTone(tone.toString());
        // Stored before startHome, so the pages open on this saved Fajr.
        new Settings(RuntimeEnvironment.getApplication()).store(fajr);
        startHome();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        openFajr();
        click(R.id.SalatSettingsNextScreen);
        // Two Next clicks reach the page that holds the pre-alarm sound button.
        click(R.id.SalatSettingsNextScreen);
        click(R.id.pre_sound_select);
        // The Uri handed to the picker equals the one stored as text and parsed back.
        assertEquals(tone, shadowOf(activity).getNextStartedActivity().getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
    }

    /** Settings saved by the older version (AlarmPrefs, no alarmBox) keep their vibrate and volume. */
    @Test
    public void olderVersionSettingsAreKept() {
        // The older AlarmPrefs takes its own PrayerName, from the root package.
        AlarmPrefs old = new AlarmPrefs(fr.ixvetia.apps.android.PrayerName.FAJR);
        old.setVibrate(false);
        old.setVolume(40);
        // Written in the older format into the default preferences before the app starts, so the
        // pages must read it from there.
        old.store(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
        startHome();
        openFajr();
        click(R.id.SalatSettingsNextScreen);
        // bFjar and vFjar, on the second page, show the older vibrate and volume values.
        assertFalse(((Checkable) activity.findViewById(R.id.bFjar)).isChecked());
        assertEquals(40, ((SeekBar) activity.findViewById(R.id.vFjar)).getProgress());
    }

    /** A sound whose name holds an apostrophe: both versions store it so that it reads back whole. */
    @Test
    public void soundNamesWithAnApostropheReadBack() {
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        AlarmPrefs old = new AlarmPrefs(fr.ixvetia.apps.android.PrayerName.FAJR);
        old.setCustom("file:///sdcard/Music/Qur'an.mp3");
        old.store(prefs);
        // The older format reads the custom tone back whole from the same preferences.
        assertEquals("file:///sdcard/Music/Qur'an.mp3", new AlarmPrefs(fr.ixvetia.apps.android.PrayerName.FAJR, prefs).getCustom());
        PrayerPreferences fajr = new PrayerPreferences(PrayerName.FAJR);
        fajr.setVolume(40);
        fajr.setPreAdhanToneName("L'appel");
        new Settings(RuntimeEnvironment.getApplication()).store(fajr);
        PrayerPreferences read = new PrayerPreferences(PrayerName.FAJR);
        new Settings(RuntimeEnvironment.getApplication()).load(read);
        // Stored and loaded through Settings, the name with its apostrophe and the volume stored
        // beside it both come back unchanged.
        assertEquals("L'appel", read.getPreAdhanToneName());
        assertEquals(40, read.getVolume());
    }
}
