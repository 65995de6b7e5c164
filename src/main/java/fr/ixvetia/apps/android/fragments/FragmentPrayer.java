/*
 * Lets the user edit one prayer's alarm settings across the pages of a ViewPager, then store them
 * on leaving the last page. init looks up the PrayerTime by the navigation id, and setView builds
 * PrayerSettingsPager, whose constructor makes a new PrayerPreferences from that prayer's
 * preferences and keeps it in newAlarmsPrefs. Every page, dialog, ringtone picker and permission
 * callback then writes into that object. Before each page change, by button or swipe, saveSettings
 * reads the current page's widgets back into it. Next on position 3 stores it, reloads the
 * listener and goes home, while Prev on position 0 goes home without storing.
 */
package fr.ixvetia.apps.android.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import fr.ixvetia.apps.android.R;
import fr.ixvetia.apps.android.adapters.ToneListAdapter;
import fr.ixvetia.apps.android.datas.AlarmTone;
import fr.ixvetia.apps.android.datas.PrayerPageSetting;
import fr.ixvetia.apps.android.models.PrayerPreferences;
import fr.ixvetia.apps.android.models.PrayerTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Fills the AbstractFragment hooks init, setAction, setView and getLayout. setAction and setView
 * return early when init has left prayerTime null, so no listener or adapter is set up for a
 * missing prayer.
 */
public class FragmentPrayer extends AbstractFragment {

    /**
     * Each request code is used twice: first as the permission request code, then, once granted,
     * as the ringtone picker's activity request code. Both callbacks therefore route by the same
     * value to either the main alarm tone or the pre-alarm tone.
     */
    private static final int ASK_PERMISSION_MEDIA_ALARM = 3333;
    private static final int ASK_PERMISSION_MEDIA_PRE_ALARM = 3334;
    /**
     * The only permission asked before opening either ringtone picker; both result branches read
     * grantResults[0] alone.
     */
    private static final String[] PERMISSION_MEDIA = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    private PrayerTime prayerTime;
    private SimpleDateFormat formater;
    /**
     * Working preferences for this screen, created by the PrayerSettingsPager constructor. It
     * stays null until setView has run, and only commitSettings writes it to storage.
     */
    private PrayerPreferences newAlarmsPrefs;
    /**
     * time is the prayer's user-adjusted time, shown as the current time. rawTime is the
     * unadjusted time: delay mode adds minutes to it, and it seeds the fixed-time label.
     */
    private Calendar rawTime, time;
    private ViewPager settingViewPager;
    /**
     * Position of the prayer in the listener's prayer list, taken from the navigation arguments.
     */
    private int index;
    private String name;
    /**
     * Last progress from either page's volume bar. Both bars write it through setVolume, and both
     * test-play buttons read it.
     */
    private int volume;

    @Override
    protected void init() {
        // The id argument picks the prayer. When the listener or its prayer list is missing, the
        // early return leaves prayerTime null, which the later hooks check.
        index = FragmentPrayerArgs.fromBundle(getArguments()).getId();
        if (mListener == null || mListener.prayers() == null) {
            Navigation.findNavController(fragmentView).navigate(R.id.actionHome);
            return;
        }
        // The user time, raw time and display name are read once here and reused by every page, so
        // a page rebuilt later shows the same base times.
        prayerTime = mListener.prayers().indexOf(index);
        time = prayerTime.getUserTime();
        rawTime = prayerTime.getRawTime();
        name = prayerTime.getName().getName();

        // The pattern comes from the user's time-format setting and formats every time label on
        // the clock page.
        formater = new SimpleDateFormat(settings.timeFormat());
        settingViewPager = fragmentView.findViewById(R.id.salatSettingPager);
    }

    @Override
    protected void setAction() {
        // Nothing to edit when init sent the user home.
        if (prayerTime == null) return;
        // Prev and Next share one handler, which saves the current page first and then tells the
        // two apart by view id.
        fragmentView.findViewById(R.id.SalatSettingsPrevScreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                salatSettingsScreenChange(view);
            }
        });
        fragmentView.findViewById(R.id.SalatSettingsNextScreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                salatSettingsScreenChange(view);
            }
        });
        // Page changes relabel the buttons; drags save the page being left, so swiping and
        // pressing Prev or Next keep edits alike.
        settingViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Runs after the new page is selected, so the captions match the page now shown.
                FragmentPrayer.this.updateSalatSettingsAction(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A swipe leaves the page as Prev/Next do, so its edits are saved first.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    ((PrayerSettingsPager) settingViewPager.getAdapter()).saveSettings(settingViewPager.getCurrentItem());
                }
            }
        });
    }

    @Override
    protected void setView() {
        if (prayerTime == null) return;

        // Building the adapter creates newAlarmsPrefs, so the counters, pickers and permission
        // callbacks that touch it only work after this line.
        settingViewPager.setAdapter(new PrayerSettingsPager(index, name));
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_prayer;
    }

    /**
     * Position 0 gets an alternate Prev caption and position 3 an alternate Next caption, marking
     * them as the pages where those buttons leave the screen. Every other position gets the plain
     * pair.
     */
    private void updateSalatSettingsAction(int position) {
        switch (position) {
            case 0:
                ((Button) fragmentView.findViewById(R.id.SalatSettingsPrevScreen)).setText(R.string.global_2a);
                ((Button) fragmentView.findViewById(R.id.SalatSettingsNextScreen)).setText(R.string.global_1);
                break;
            case 3:
                ((Button) fragmentView.findViewById(R.id.SalatSettingsPrevScreen)).setText(R.string.global_2);
                ((Button) fragmentView.findViewById(R.id.SalatSettingsNextScreen)).setText(R.string.global_1a);
                break;
            default:
                ((Button) fragmentView.findViewById(R.id.SalatSettingsPrevScreen)).setText(R.string.global_2);
                ((Button) fragmentView.findViewById(R.id.SalatSettingsNextScreen)).setText(R.string.global_1);
                break;
        }
    }

    /**
     * Acts as a radio group by hand: the clicked choice is checked and the other cleared. In fixed
     * mode, the current-time label copies the fixed-time label's text. In delay mode, it shows
     * rawTime plus the adhanDelay tag.
     */
    public void toggleSalatSettingRadio(View v) {
        if (v.getId() == R.id.salatSettingRadioFixed) {
            setChecked(R.id.salatSettingRadioFixed, true);
            setChecked(R.id.salatSettingRadioDelay, false);
            setText(R.id.txtCTime, ((TextView) fragmentView.findViewById(R.id.fix_time_select)).getText().toString());
        } else {
            setChecked(R.id.salatSettingRadioDelay, true);
            setChecked(R.id.salatSettingRadioFixed, false);
            // The delay comes from the tag, not the label text. timeCorrection and
            // instantiateItem1 keep that tag as a plain minute count.
            int delay = (int) getView().findViewById(R.id.adhanDelay).getTag(R.id.adhanDelay);
            // Cloned so adding the delay leaves rawTime itself unchanged for later toggles.
            // Example: raw 13:05 with a tag of 10 shows 13:15.
            Calendar cal = (Calendar) rawTime.clone();
            cal.add(Calendar.MINUTE, delay);
            setText(R.id.txtCTime, formater.format(cal.getTime()));
        }
    }

    /**
     * Steps one counter chosen by the clicked view's String tag. Value 0 resets it to 0; any other
     * value is added to the count stored on the target view under its own id, taken as 0 when no
     * tag is set. Every branch but adhanDelay then clamps, stores the new tag and relabels. A tag
     * matching no branch changes nothing.
     */
    public void timeCorrection(View v, int value) {
        String tag = (String) v.getTag();
        int corrections;
        TextView textv;
        if ("adhanDelay".equals(tag)) {
            textv = fragmentView.findViewById(R.id.adhanDelay);
            // Example: a stored 12 with -10 gives 2, and a second -10 gives -8, since this counter
            // has no clamp.
            corrections = (value == 0 ? value :
                    value + (textv.getTag(R.id.adhanDelay) != null ? (int) textv.getTag(R.id.adhanDelay) : 0)
            );

            textv.setText(getString(R.string.format_short_minute, String.valueOf(corrections)));
            textv.setTag(R.id.adhanDelay, corrections);
            // After the tag changes, switching to delay mode recomputes the current-time label
            // from the new sum.
            toggleSalatSettingRadio(fragmentView.findViewById(R.id.salatSettingRadioDelay));
        } else if ("preAdhanDelay".equals(tag)) {
            textv = fragmentView.findViewById(R.id.preAdhanDelay);
            corrections = (value == 0 ? value :
                    value + (textv.getTag(R.id.preAdhanDelay) != null ? (int) textv.getTag(R.id.preAdhanDelay) : 0)
            );
            // Kept between 5 and 30 minutes: a reset lands on 5, and 30 plus 1 stays 30.
            corrections = Math.max(5, Math.min(30, corrections));
            textv.setTag(R.id.preAdhanDelay, corrections);
            textv.setText(getString(R.string.format_short_minute, String.valueOf(corrections)));
        } else if ("preAdhanDuration".equals(tag)) {
            textv = fragmentView.findViewById(R.id.preAdhanDuration);
            corrections = (value == 0 ? value :
                    value + (textv.getTag(R.id.preAdhanDuration) != null ? (int) textv.getTag(R.id.preAdhanDuration) : 0)
            );
            // Kept between 1 and 4, so a reset gives 1.
            corrections = Math.max(1, Math.min(4, corrections));
            textv.setTag(R.id.preAdhanDuration, corrections);
            textv.setText(getString(R.string.format_short_minute, String.valueOf(corrections)));
        } else if ("salatSilentStart".equals(tag)) {
            textv = fragmentView.findViewById(R.id.salatSilentStart);
            corrections = (value == 0 ? value :
                    value + (textv.getTag(R.id.salatSilentStart) != null ? (int) textv.getTag(R.id.salatSilentStart) : 0)
            );
            // Kept between 0 and 30, so a reset keeps 0.
            corrections = Math.max(0, Math.min(30, corrections));
            textv.setTag(R.id.salatSilentStart, corrections);
            textv.setText(getString(R.string.format_short_minute, String.valueOf(corrections)));
        } else if ("salatSilentEnd".equals(tag)) {
            textv = fragmentView.findViewById(R.id.salatSilentEnd);
            corrections = (value == 0 ? value :
                    value + (textv.getTag(R.id.salatSilentEnd) != null ? (int) textv.getTag(R.id.salatSilentEnd) : 0)
            );
            // Kept between 1 and 30, so a reset gives 1.
            corrections = Math.max(1, Math.min(30, corrections));
            textv.setTag(R.id.salatSilentEnd, corrections);
            textv.setText(getString(R.string.format_short_minute, String.valueOf(corrections)));
        } else if ("spinHijriCorrections".equals(tag)) {
            textv = fragmentView.findViewById(R.id.spinHijriCorrections);
            corrections = (value == 0 ? value :
                            value + (textv.getTag(R.id.spinHijriCorrections) != null ? (int) textv.getTag(R.id.spinHijriCorrections) : 0)
            );
            // Kept between -5 and 5 and shown with the global_9 format rather than as minutes. A
            // reset keeps 0.
            corrections = Math.max(-5, Math.min(5, corrections));
            textv.setTag(R.id.spinHijriCorrections, corrections);
            textv.setText(getString(R.string.global_9, String.valueOf(corrections)));
        } else if ("txtIshaAngle".equals(tag)) {
            textv = fragmentView.findViewById(R.id.txtIshaAngle);
            corrections = (value == 0 ? value :
                    value + (textv.getTag(R.id.txtIshaAngle) != null ? (int) textv.getTag(R.id.txtIshaAngle) : 0)
            );
            // Both angle counters share the range 10 to 20 and the global_11 format. A reset gives
            // 10, and 19 plus 10 gives 20.
            corrections = Math.max(10, Math.min(20, corrections));
            textv.setTag(R.id.txtIshaAngle, corrections);
            textv.setText(getString(R.string.global_11, String.valueOf(corrections)));
        } else if ("txtFajrAngle".equals(tag)) {
            textv = fragmentView.findViewById(R.id.txtFajrAngle);
            corrections = (value == 0 ? value :
                    value + (textv.getTag(R.id.txtFajrAngle) != null ? (int) textv.getTag(R.id.txtFajrAngle) : 0)
            );
            corrections = Math.max(10, Math.min(20, corrections));
            textv.setTag(R.id.txtFajrAngle, corrections);
            textv.setText(getString(R.string.global_11, String.valueOf(corrections)));
        } else if ("txtIshaDelay".equals(tag)) {
            textv = fragmentView.findViewById(R.id.txtIshaDelay);
            corrections = (value == 0 ? value :
                    value + (textv.getTag(R.id.txtIshaDelay) != null ? (int) textv.getTag(R.id.txtIshaDelay) : 0)
            );
            // Kept between 30 and 120. A reset gives 30, and 115 plus 10 stops at 120.
            corrections = Math.max(30, Math.min(120, corrections));
            textv.setTag(R.id.txtIshaDelay, corrections);
            textv.setText(getString(R.string.global_12, String.valueOf(corrections)));
        }

    }

    /**
     * Saves the current page into newAlarmsPrefs before moving, so leaving any page by button
     * keeps its edits in memory. Prev on position 0 goes home without commitSettings, which drops
     * the working preferences. Next on position 3 stores them, asks the listener to reload, then
     * goes home.
     */
    public void salatSettingsScreenChange(View v) {
        int current = settingViewPager.getCurrentItem();
        ((PrayerSettingsPager) settingViewPager.getAdapter()).saveSettings(current);
        if (v.getId() == R.id.SalatSettingsPrevScreen) {
            if (current == 0) {
                Navigation.findNavController(fragmentView).navigate(R.id.actionHome);
            } else {
                settingViewPager.setCurrentItem(current - 1);
            }
        } else {
            if (current == 3) {
                ((PrayerSettingsPager) settingViewPager.getAdapter()).commitSettings();
                mListener.reload();
                Navigation.findNavController(fragmentView).navigate(R.id.actionHome);
            } else {
                settingViewPager.setCurrentItem(current + 1);
            }
        }
    }

    /**
     * Plays the tone of the given AlarmTone id at the last volume set by a seek bar. custom is the
     * URI string handed over for the custom tone.
     */
    public void testAudio(int type, String custom) {
        mListener.playAudio(AlarmTone.getById(type), custom, volume);
    }

    public void stopAudio() {
        mListener.stopAudio();
    }

    /**
     * Keeps the level for later test plays and also sends it to the listener at once, so a test
     * already playing follows the bar.
     */
    private void setVolume(int volume) {
        this.volume = volume;
        mListener.volumeAudio(volume);
    }

    /**
     * Handles both ringtone picker results. The listener is put back to fullscreen first, whatever
     * the outcome. A cancelled pick, a null URI or any other request code leaves newAlarmsPrefs
     * unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mListener.fullscreen();
        Uri uri;
        if (resultCode == Activity.RESULT_OK && requestCode == ASK_PERMISSION_MEDIA_ALARM) {
            uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

            if (uri == null) {
                return;
            }
            RecyclerView tones = fragmentView.findViewById(R.id.tone);
            ToneListAdapter adapter = (ToneListAdapter) tones.getAdapter();
            // The tone list highlights the CUSTOM row, and the working preferences record both the
            // picked URI string and the CUSTOM ordinal as their type.
            adapter.setSelected(AlarmTone.CUSTOM.ordinal());
            adapter.notifyDataSetChanged();

            newAlarmsPrefs.setCustom(uri.toString());
            newAlarmsPrefs.setType(AlarmTone.CUSTOM.ordinal());
        } else if (resultCode == Activity.RESULT_OK && requestCode == ASK_PERMISSION_MEDIA_PRE_ALARM) {

            uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri == null) {
                return;
            }
            // The URI is resolved to a Ringtone only to read its title. When that resolves to
            // null, nothing is stored and the label keeps the previous tone's name.
            Ringtone ringtone = RingtoneManager.getRingtone(getContext(), uri);
            if (ringtone != null) {
                String tone = ringtone.getTitle(getContext());
                newAlarmsPrefs.setPreAdhanTone(uri.toString());
                newAlarmsPrefs.setPreAdhanToneName(tone);
                setText(R.id.pre_sound_select, tone);
                // The title lookup is all this Ringtone is used for, so it is stopped right after.
                ringtone.stop();
            }

        }
    }

    /**
     * On a grant, opens the same ringtone picker the click handlers open. It preselects the stored
     * URI, or an empty URI when none is set, and the pick then arrives in onActivityResult under
     * the same code. The listener is put back to fullscreen first.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        mListener.fullscreen();
        Intent pickIntent;
        Uri url;
        switch (requestCode) {
            case ASK_PERMISSION_MEDIA_ALARM: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    url = Uri.parse(newAlarmsPrefs.getCustom() == null ? "" : newAlarmsPrefs.getCustom());
                    pickIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    pickIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                    pickIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.salat_8));
                    pickIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, url);
                    startActivityForResult(pickIntent, ASK_PERMISSION_MEDIA_ALARM);
                } else { // Permission was Denied
                    Toast.makeText(getContext(), R.string.audio_custom_denied, Toast.LENGTH_LONG).show();
                    RecyclerView tones = fragmentView.findViewById(R.id.tone);
                    ToneListAdapter adapter = (ToneListAdapter) tones.getAdapter();
                    // On denial, the list highlight returns to the type saved in prayerTime's own
                    // preferences, not the working copy's type.
                    adapter.setSelected(prayerTime.getPrayerPreferences().getType());
                    adapter.notifyDataSetChanged();
                    Toast.makeText(getContext(), "Permission mmedia denied\n can't play custom sound", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case ASK_PERMISSION_MEDIA_PRE_ALARM: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    url = Uri.parse(newAlarmsPrefs.getPreAdhanTone() == null ? "" : newAlarmsPrefs.getPreAdhanTone());
                    pickIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    pickIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                    pickIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.salat_8));
                    pickIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, url);
                    startActivityForResult(pickIntent, ASK_PERMISSION_MEDIA_PRE_ALARM);
                } else { // Permission was Denied
                    Toast.makeText(getContext(), "Permission mmedia denied\n can't play custom sound", Toast.LENGTH_LONG).show();
                }
                break;
            }
            default:
                // Codes other than the two picker codes go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Builds one page per PrayerPageSetting value and reads each page back into newAlarmsPrefs. It
     * keeps no state of its own: saveState returns null and restoreState ignores its input. Edits
     * live in newAlarmsPrefs and in the widgets' tags.
     */
    class PrayerSettingsPager extends PagerAdapter {

        /**
         * Page order follows the enum declaration order. Positions 0 and 3 are what the Prev/Next
         * handlers treat as first and last.
         */
        PrayerPageSetting pages[] = PrayerPageSetting.values();
        LayoutInflater inflater;

        PrayerSettingsPager(int index, String name) {
            // The inflater is fetched once from the activity and reused for every page.
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            PrayerPreferences prayerPreferences = prayerTime.getPrayerPreferences();
            // Edits go to this new PrayerPreferences built from the prayer's preferences; only
            // commitSettings stores it.
            newAlarmsPrefs = new PrayerPreferences(prayerPreferences);
            setText(R.id.salatSettingPagerTitle, prayerTime.getName().getName());
        }

        /**
         * Called only from the Next press on position 3.
         */
        void commitSettings() {
            settings.store(newAlarmsPrefs);
        }

        /**
         * Reads the widgets of the page at position back into newAlarmsPrefs. Counters come from
         * view tags, not label text; switches and bars come from their own state. It is looked up
         * through fragmentView, so it needs the page at position to still be attached.
         */
        void saveSettings(int position) {
            boolean delay;
            int del;
            int vol;
            switch (pages[position]) {
                case CLOCK:
                    // Fixed mode is stored as the opposite of the delay radio, so the delay radio
                    // alone decides it.
                    delay = ((RadioButton) fragmentView.findViewById(R.id.salatSettingRadioDelay)).isChecked();
                    newAlarmsPrefs.setFixedSalat(!delay);
                    del = (int) fragmentView.findViewById(R.id.adhanDelay).getTag(R.id.adhanDelay);
                    newAlarmsPrefs.setDelay(del);
                    break;
                case ALARM:
                    boolean alarm = ((Checkable) fragmentView.findViewById(R.id.adhanSalatBox)).isChecked();
                    newAlarmsPrefs.setAlarmBox(alarm);
                    boolean notification = ((Checkable) fragmentView.findViewById(R.id.adhanNotificaton)).isChecked();
                    newAlarmsPrefs.setAlarmNotification(notification);
                    // The volume comes from the bar's progress, in the same units setProgress
                    // received when the page was built.
                    vol = ((SeekBar) fragmentView.findViewById(R.id.vFjar)).getProgress();
                    newAlarmsPrefs.setVolume(vol);
                    boolean vibrate = ((Checkable) fragmentView.findViewById(R.id.bFjar)).isChecked();
                    newAlarmsPrefs.setVibrate(vibrate);
                    boolean force = ((Checkable) fragmentView.findViewById(R.id.fFjar)).isChecked();
                    newAlarmsPrefs.setForceRing(force);
                    break;
                case PRE_ALARM:
                    alarm = ((Checkable) fragmentView.findViewById(R.id.bPreAdhan)).isChecked();
                    newAlarmsPrefs.setPreAdhan(alarm);
                    alarm = ((Checkable) fragmentView.findViewById(R.id.bPreAdhanForce)).isChecked();
                    newAlarmsPrefs.setPreAdhanForce(alarm);
                    del = (int) fragmentView.findViewById(R.id.preAdhanDelay).getTag(R.id.preAdhanDelay);
                    newAlarmsPrefs.setPreAdhanDelay(del);
                    del = (int) fragmentView.findViewById(R.id.preAdhanDuration).getTag(R.id.preAdhanDuration);
                    newAlarmsPrefs.setPreAdhanDuration(del);
                    vol = ((SeekBar) fragmentView.findViewById(R.id.vPreAdhan)).getProgress();
                    newAlarmsPrefs.setPreAdhanVolume(vol);
                    break;
                case POST_ALARM:
                    alarm = ((Checkable) fragmentView.findViewById(R.id.salatMuteAll)).isChecked();
                    newAlarmsPrefs.setSalatSilent(alarm);
                    alarm = ((Checkable) fragmentView.findViewById(R.id.salatAllowVibrate)).isChecked();
                    newAlarmsPrefs.setSalatAllowVibration(alarm);
                    // Start and end are stored from tags kept clamped to 0..30 and 1..30 by
                    // timeCorrection.
                    del = (int) fragmentView.findViewById(R.id.salatSilentStart).getTag(R.id.salatSilentStart);
                    newAlarmsPrefs.setSalatSilentStart(del);
                    del = (int) fragmentView.findViewById(R.id.salatSilentEnd).getTag(R.id.salatSilentEnd);
                    newAlarmsPrefs.setSalatSilentEnd(del);
                    break;
            }
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup collection, int position) {
            // Inflated without a parent, added to the collection below, and returned as the key
            // that isViewFromObject compares by identity.
            View view = inflater.inflate(pages[position].layout, null);
            setLatinTypeFace(view);
            // Each enum value gets its own filler that sets the widgets from newAlarmsPrefs and
            // attaches their listeners.
            switch (pages[position]) {
                case CLOCK:
                    instantiateItem1(view);
                    break;
                case ALARM:
                    instantiateItem2(view);
                    break;
                case PRE_ALARM:
                    instantiateItem3(view);
                    break;
                case POST_ALARM:
                    instantiateItem4(view);
                    break;
            }
            collection.addView(view);
            return view;
        }

        /**
         * Clock page: shows time and rawTime, seeds the delay counter and its tag from
         * newAlarmsPrefs, checks the saved mode's radio and fills the fixed-time label.
         */
        private void instantiateItem1(View view) {
            setText(view, R.id.txtCTime, formater.format(time.getTime()));
            setText(view, R.id.txtTTime, formater.format(rawTime.getTime()));
            TextView tv = view.findViewById(R.id.adhanDelay);
            tv.setText(getString(R.string.format_short_minute, String.valueOf(newAlarmsPrefs.getDelay())));
            tv.setTag(R.id.adhanDelay, newAlarmsPrefs.getDelay());

            if (newAlarmsPrefs.isFixedSalat()) {
                setChecked(view, R.id.salatSettingRadioFixed, true);
            } else {
                setChecked(view, R.id.salatSettingRadioDelay, true);
            }

            // An hour of 0 counts as no fixed time. The label then shows rawTime, and
            // newAlarmsPrefs is given rawTime's hour and minute, so the preferences hold a fixed
            // time even if the picker is never opened.
            if (newAlarmsPrefs.getFixedHour() > 0) {
                setText(view, R.id.fix_time_select, String.format("%02d:%02d", newAlarmsPrefs.getFixedHour(), newAlarmsPrefs.getFixedMinute()));
            } else {
                setText(view, R.id.fix_time_select, formater.format(rawTime.getTime()));
                newAlarmsPrefs.setFixedHour(rawTime.get(Calendar.HOUR_OF_DAY));
                newAlarmsPrefs.setFixedMinute(rawTime.get(Calendar.MINUTE));
            }

            // On Click initialization
            view.findViewById(R.id.salatSettingRadioDelay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentPrayer.this.toggleSalatSettingRadio(view);
                }
            });
            view.findViewById(R.id.salatSettingRadioFixed).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentPrayer.this.toggleSalatSettingRadio(view);
                }
            });

            // The four step buttons pass -10, -1, +1 and +10, and the counter itself passes 0 to
            // reset. timeCorrection picks the counter from each clicked view's tag.
            view.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentPrayer.this.timeCorrection(view, -10);
                }
            });

            view.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentPrayer.this.timeCorrection(view, -1);
                }
            });

            view.findViewById(R.id.adhanDelay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentPrayer.this.timeCorrection(view, 0);
                }
            });
            view.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentPrayer.this.timeCorrection(view, 1);
                }
            });
            view.findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentPrayer.this.timeCorrection(view, 10);
                }
            });
            view.findViewById(R.id.fix_time_select).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picker opens at the raw time. When newAlarmsPrefs holds a fixed hour
                    // above 0, updateTime moves it there before show. The last argument follows
                    // the user's 24-hour setting.
                    TimePickerDialog picker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hours, int minutes) {
                            mListener.fullscreen();
                            // Choosing a time forces fixed mode and stores hour and minute. The
                            // label is set before the toggle because the toggle copies this label
                            // into the current-time text.
                            newAlarmsPrefs.setFixedSalat(true);
                            newAlarmsPrefs.setFixedHour(hours);
                            newAlarmsPrefs.setFixedMinute(minutes);
                            setText(R.id.fix_time_select, String.format("%02d:%02d", hours, minutes));
                            toggleSalatSettingRadio(fragmentView.findViewById(R.id.salatSettingRadioFixed));
                        }
                    }, prayerTime.getRawTime().get(Calendar.HOUR_OF_DAY), prayerTime.getRawTime().get(Calendar.MINUTE), settings.isTime24h());
                    if (newAlarmsPrefs.getFixedHour() > 0) {
                        picker.updateTime(newAlarmsPrefs.getFixedHour(), newAlarmsPrefs.getFixedMinute());
                    }
                    picker.show();

                }
            });

        }

        /**
         * Alarm page: test play and stop buttons, a volume bar, the tone list and four switches,
         * all filled from newAlarmsPrefs.
         */
        private void instantiateItem2(View view) {
            view.findViewById(R.id.fFjar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            view.findViewById(R.id.bFjar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            view.findViewById(R.id.button5).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Test play uses the pending type and custom URI, so an unsaved choice can be
                    // heard before the page is saved.
                    FragmentPrayer.this.testAudio(newAlarmsPrefs.getType(), newAlarmsPrefs.getCustom());
                }
            });
            view.findViewById(R.id.button6).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentPrayer.this.stopAudio();
                }
            });
            SeekBar bar = view.findViewById(R.id.vFjar);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekbar, int progress, boolean fromTouch) {
                    setVolume(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seek) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seek) {
                }
            });

            // Choosing CUSTOM does not change the type here; the type becomes CUSTOM only in
            // onActivityResult once a URI comes back. Any other tone is set in newAlarmsPrefs and
            // highlighted at once.
            ToneListAdapter adapter = new ToneListAdapter(getActivity(), new ToneListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RadioButton button, AlarmTone tone, ToneListAdapter adapter) {
                    if (tone == AlarmTone.CUSTOM) {
                        Uri url = null;
                        // The picker opens on the pending custom tone, if any.
                        if (newAlarmsPrefs.getCustom() != null) {
                            url = Uri.parse(newAlarmsPrefs.getCustom());
                        }
                        // Without the permission, the request goes out first, and
                        // onRequestPermissionsResult opens this same picker on a grant.
                        if (hasPermission(PERMISSION_MEDIA)) {
                            Intent pickIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                            pickIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                            pickIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.salat_8));
                            pickIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, url);
                            startActivityForResult(pickIntent, ASK_PERMISSION_MEDIA_ALARM);
                        } else {
                            requestPermissions(PERMISSION_MEDIA, ASK_PERMISSION_MEDIA_ALARM);
                        }
                    } else {
                        newAlarmsPrefs.setType(tone.ordinal());
                        adapter.setSelected(tone.ordinal());
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            setChecked(view, R.id.adhanSalatBox, newAlarmsPrefs.isAlarmBox());
            setChecked(view, R.id.adhanNotificaton, newAlarmsPrefs.isAlarmNotification());
            setChecked(view, R.id.bFjar, newAlarmsPrefs.isVibrate());
            setChecked(view, R.id.fFjar, newAlarmsPrefs.isForceVolume());

            // The adapter is told the saved type before it is attached, so the right row is
            // highlighted on first draw.
            adapter.setSelected(newAlarmsPrefs.getType());
            RecyclerView tones = view.findViewById(R.id.tone);
            tones.setTag(R.id.tone, newAlarmsPrefs.getType());
            tones.setTag(R.id.toolbar, newAlarmsPrefs.getCustom());
            tones.setAdapter(adapter);
            tones.setLayoutManager(new LinearLayoutManager(getContext()));
            tones.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

            // Set after the listener is attached, so when this changes the bar's progress,
            // onProgressChanged runs and setVolume sends the saved level to the listener.
            bar.setProgress(newAlarmsPrefs.getVolume());
        }

        /**
         * Pre-alarm page: delay and duration counters, the pre-alarm switch that shows or hides
         * the disabled view, tone picking and test play, and a volume bar, all filled from
         * newAlarmsPrefs.
         */
        private void instantiateItem3(View view) {
            view.findViewById(R.id.preAdhanDelay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentPrayer.this.timeCorrection(view, 0);
                }
            });
            view.findViewById(R.id.preAdhanDuration).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentPrayer.this.timeCorrection(view, 0);
                }
            });
            // Button01, Button04, button2 and button3 each step by one. Which counter moves
            // depends on the tag each button carries, which timeCorrection reads.
            view.findViewById(R.id.Button01).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentPrayer.this.timeCorrection(view, 1);
                }
            });
            view.findViewById(R.id.Button04).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentPrayer.this.timeCorrection(view, -1);
                }
            });
            view.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentPrayer.this.timeCorrection(view, -1);
                }
            });
            view.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentPrayer.this.timeCorrection(view, 1);
                }
            });
            // The disabled view is hidden while the switch is on; the same rule is applied once
            // below for the saved value.
            view.findViewById(R.id.bPreAdhan).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((Checkable) v).isChecked()) {
                        view.findViewById(R.id.disabled).setVisibility(View.GONE);
                    } else {
                        view.findViewById(R.id.disabled).setVisibility(View.VISIBLE);
                    }
                }
            });
            view.findViewById(R.id.pre_sound_select).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (hasPermission(PERMISSION_MEDIA)) {
                        Intent pickIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                        pickIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                        pickIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.salat_8));
                        // A null stored tone becomes an empty URI so the picker always receives a
                        // Uri.
                        pickIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(newAlarmsPrefs.getPreAdhanTone() == null ? "" : newAlarmsPrefs.getPreAdhanTone()));
                        startActivityForResult(pickIntent, ASK_PERMISSION_MEDIA_PRE_ALARM);
                    } else {
                        requestPermissions(PERMISSION_MEDIA, ASK_PERMISSION_MEDIA_PRE_ALARM);
                    }
                }
            });
            view.findViewById(R.id.pre_sound_play).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Test play treats the pre-alarm URI as a CUSTOM tone and uses the shared
                    // volume field, which is the last level from either bar.
                    mListener.playAudio(AlarmTone.CUSTOM, newAlarmsPrefs.getPreAdhanTone(), volume);
                }
            });

            view.findViewById(R.id.pre_sound_stop).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.stopAudio();
                }
            });
            SeekBar bar = view.findViewById(R.id.vPreAdhan);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekbar, int progress, boolean fromTouch) {
                    setVolume(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seek) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seek) {
                }
            });

            // Applies the saved switch state to the overlay before the switch is set, matching
            // what the click listener does on later toggles.
            if (newAlarmsPrefs.isPreAdhan()) {
                view.findViewById(R.id.disabled).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.disabled).setVisibility(View.VISIBLE);
            }
            ((Checkable) view.findViewById(R.id.bPreAdhan)).setChecked(newAlarmsPrefs.isPreAdhan());
            ((Checkable) view.findViewById(R.id.bPreAdhanForce)).setChecked(newAlarmsPrefs.isPreAdhanForce());
            TextView tv = view.findViewById(R.id.preAdhanDelay);
            tv.setText(getString(R.string.format_short_minute, String.valueOf(newAlarmsPrefs.getPreAdhanDelay())));
            tv.setTag(R.id.preAdhanDelay, newAlarmsPrefs.getPreAdhanDelay());

            tv = view.findViewById(R.id.preAdhanDuration);
            tv.setText(getString(R.string.format_short_minute, String.valueOf(newAlarmsPrefs.getPreAdhanDuration())));
            tv.setTag(R.id.preAdhanDuration, newAlarmsPrefs.getPreAdhanDuration());

            ((SeekBar) view.findViewById(R.id.vPreAdhan)).setProgress(newAlarmsPrefs.getPreAdhanVolume());

            // A missing name, or the literal text null, falls back to the no-sound string.
            String name = newAlarmsPrefs.getPreAdhanToneName();
            if (name == null || "null".equals(name)) {
                name = getString(R.string.prayer_no_pre_alarm_sound);
            }
            setText(view, R.id.pre_sound_select, name);
        }

        /**
         * Post-alarm page: the same pattern as the pre-alarm page, for the silent start and end
         * counters, the mute switch and its disabled view, and the vibration switch.
         */
        private void instantiateItem4(View view) {
            view.findViewById(R.id.salatSilentStart).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentPrayer.this.timeCorrection(view, 0);
                }
            });
            view.findViewById(R.id.salatSilentEnd).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentPrayer.this.timeCorrection(view, 0);
                }
            });
            view.findViewById(R.id.Button01).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentPrayer.this.timeCorrection(view, 1);
                }
            });
            view.findViewById(R.id.Button04).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentPrayer.this.timeCorrection(view, -1);
                }
            });
            view.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentPrayer.this.timeCorrection(view, -1);
                }
            });
            view.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentPrayer.this.timeCorrection(view, 1);
                }
            });
            // The disabled view is hidden while mute is on, and the saved value gets the same
            // treatment below.
            view.findViewById(R.id.salatMuteAll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((Checkable) v).isChecked()) {
                        view.findViewById(R.id.disabled).setVisibility(View.GONE);
                    } else {
                        view.findViewById(R.id.disabled).setVisibility(View.VISIBLE);
                    }
                }
            });

            if (newAlarmsPrefs.isSalatSilent()) {
                view.findViewById(R.id.disabled).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.disabled).setVisibility(View.VISIBLE);
            }
            ((Checkable) view.findViewById(R.id.salatMuteAll)).setChecked(newAlarmsPrefs.isSalatSilent());
            ((Checkable) view.findViewById(R.id.salatAllowVibrate)).setChecked(newAlarmsPrefs.isSalatAllowVibration());

            // Both tags are set here so saveSettings and timeCorrection find an Integer on these
            // views.
            TextView tv = view.findViewById(R.id.salatSilentStart);
            tv.setText(getString(R.string.format_short_minute, String.valueOf(newAlarmsPrefs.getSalatSilentStart())));
            tv.setTag(R.id.salatSilentStart, newAlarmsPrefs.getSalatSilentStart());
            tv = view.findViewById(R.id.salatSilentEnd);
            tv.setText(getString(R.string.format_short_minute, String.valueOf(newAlarmsPrefs.getSalatSilentEnd())));
            tv.setTag(R.id.salatSilentEnd, newAlarmsPrefs.getSalatSilentEnd());
        }

        /**
         * Left empty; pages are added and removed directly in instantiateItem and destroyItem.
         */
        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Detaches the page. Its widgets and tags go with it, and the page is rebuilt from
            // newAlarmsPrefs if it comes back.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Matches by identity, since instantiateItem returns the page view itself as its key.
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * No pager state is saved; edits are kept in newAlarmsPrefs and the fragment's fields.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(ViewGroup container) {
        }


    }
}
