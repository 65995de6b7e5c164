/*
 * Home screen that shows today's six prayer times, the next prayer, the Hijri date, moon, sun and
 * next Islamic event, with tappable panels that open other screens. init reads the views and the
 * TV-layout flag. setView fills every label from the listener's prayers and settings and starts a
 * one-second ticker runnable on a Handler; onPause and onDetach remove that runnable. The ticker
 * alternates Arabic and Latin labels and refreshes the clock and progression ring once a minute.
 * Navigation goes through zoomIn, which plays a colored circle animation, stores its color in
 * settings and navigates when it ends; zoomOut plays the reverse the next time setView runs.
 */
package fr.ixvetia.apps.android.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.navigation.Navigation;

import fr.ixvetia.apps.android.R;
import fr.ixvetia.apps.android.customview.ProgressionDrawable;
import fr.ixvetia.apps.android.datas.PrayerName;
import fr.ixvetia.apps.android.models.IslamicCalendar;
import fr.ixvetia.apps.android.models.IslamicEvents;
import fr.ixvetia.apps.android.models.PrayerTime;
import fr.ixvetia.apps.android.models.Prayers;
import fr.ixvetia.apps.android.models.moon.Moon;
import fr.ixvetia.apps.android.models.sun.Sun;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class FragmentHome extends AbstractFragment {

    /**
     * Day's prayer times from the listener. While it is null, setView polls the listener once a
     * second.
     */
    private Prayers prayers;
    private TextView time;
    /**
     * Built in setView and read by the ticker to alternate the Hijri label, so setView must run
     * before the ticker.
     */
    private IslamicCalendar islamicCalendar;
    private GregorianCalendar date;
    /**
     * Ring drawn in the time_progression image. It is recreated on every setView and updated by
     * the ticker once a minute.
     */
    private ProgressionDrawable progressionDrawable;
    private Handler handler;
    private SimpleDateFormat timeFormat;
    /**
     * True when the loaded layout tags prayerPanel11 with "tv". It switches the ticker to a
     * 10-second cycle that also rewrites the prayer row.
     */
    private boolean tvMode;
    /**
     * Overlay view that the zoom animations paint with a colored circle.
     */
    private View transition;

    @Override
    protected int getLayout() {
        return R.layout.fragment_home;
    }

    @Override
    protected void init() {
        this.prayers = mListener.prayers();
        transition = fragmentView.findViewById(R.id.transition);
        final View tv = fragmentView.findViewById(R.id.prayerPanel11);
        // The layout variant marks itself through the view's tag. A null tag gives false, because
        // equals is called on the literal.
        this.tvMode = "tv".equals(tv.getTag());

        this.handler = new Handler();
        time = fragmentView.findViewById(R.id.time);
        // Built once here from the settings pattern. setView does not rebuild it, while the labels
        // in setView and the ticker read settings.timeFormat() each time.
        timeFormat = new SimpleDateFormat(settings.timeFormat());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registers this fragment with the host listener.
        mListener.setHome(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the one-second loop so it no longer reposts itself once the fragment is detached.
        if (handler != null) handler.removeCallbacks(ticker);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the loop while the fragment is hidden; onResume restarts it through setView.
        if (handler != null) handler.removeCallbacks(ticker);
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the prayers' current day differs from today (the clock passed midnight while away),
        // the data is stale, so reload settings and prayers before redrawing.
        if (prayers != null && prayers.now().getRawTime().get(Calendar.DAY_OF_YEAR) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
            // Order matters: the host reloads first, then the fresh settings and prayers are read
            // back from it.
            mListener.reload();
            settings = mListener.settings();
            prayers = mListener.prayers();
            setView();
        } else setView();
    }

    /**
     * Simulates a tap on the view with the given id, running whichever click handler setAction
     * attached to it.
     */
    public void performAction(int id) {
        fragmentView.findViewById(id).performClick();
    }


    // Runs every second, alternating between arabic and latin labels
    private Runnable ticker = new Runnable() {
        // Tick counter from 0 to 599. Every cycle below divides 600, so wrapping keeps their
        // phase.
        private int cron;
        @Override
        public void run() {
            // TV layout: labels change every 10 ticks. Multiples of 20 (0, 20, 40) show Arabic and
            // odd multiples of 10 (10, 30) show Latin, so each language stays 10 seconds.
            if (tvMode) {
                if ((cron % 10) == 0) {
                    final PrayerTime time = prayers.next();
                    setText(R.id.nextPrayerTimeTxt, time.toString());
                    setText(R.id.nextPrayerTimeTxt, time.userTime(settings.timeFormat()));
                    if ((cron % 20) == 0) {
                        setText(R.id.nextPrayerNameTxt, time.getName().getArabic());
                        setText(R.id.islamStarTxt, getString(R.string.arabic_next_prayer));
                        setText(R.id.txtDatehijri, islamicCalendar.getArabic());
                        // In the Arabic pass the six times fill the row slots in reverse order,
                        // fajr into the Isha slot through ishaa into the Fajr slot.
                        setText(R.id.mnuIshaf, prayers.fajr().userTime(settings.timeFormat()));
                        setText(R.id.mnuMaghribf, prayers.shuruq().userTime(settings.timeFormat()));
                        setText(R.id.mnuAsrf, prayers.dhuhur().userTime(settings.timeFormat()));
                        setText(R.id.mnuDhuhrf, prayers.asr().userTime(settings.timeFormat()));
                        setText(R.id.mnuChouroukf, prayers.maghrib().userTime(settings.timeFormat()));
                        setText(R.id.mnuFjarf, prayers.ishaa().userTime(settings.timeFormat()));
                        // Names are reversed the same way. The colors set after them keep sunrise
                        // dimmed: its time now sits in the Maghrib slot, which gets alpha 0x11,
                        // while the Chourouk slot gets full opacity.
                        setText(R.id.mnuIshat, PrayerName.FAJR.getArabicShort());
                        setText(R.id.mnuMaghribt, PrayerName.CHOUROUK.getArabicShort());
                        setText(R.id.mnuAsrt, PrayerName.DHUHUR.getArabicShort());
                        setText(R.id.mnuDhuhrt, PrayerName.ASR.getArabicShort());
                        setText(R.id.mnuChouroukt, PrayerName.MAGHRIB.getArabicShort());
                        setText(R.id.mnuFjart, PrayerName.ISHAA.getArabicShort());
                        ((TextView) fragmentView.findViewById(R.id.mnuChouroukf)).setTextColor(0xFFFFFFFF);
                        ((TextView) fragmentView.findViewById(R.id.mnuMaghribf)).setTextColor(0x11FFFFFF);
                        ((TextView) fragmentView.findViewById(R.id.mnuChouroukt)).setTextColor(0xFF7383B7);
                        ((TextView) fragmentView.findViewById(R.id.mnuMaghribt)).setTextColor(0x117383B7);
                    } else {
                        setText(R.id.nextPrayerNameTxt, time.getName().getLatin());
                        setText(R.id.islamStarTxt, getString(R.string.translit_next_prayer));
                        setText(R.id.txtDatehijri, islamicCalendar.getLatin());
                        // Latin pass puts each time back into its own slot.
                        setText(R.id.mnuFjarf, prayers.fajr().userTime(settings.timeFormat()));
                        setText(R.id.mnuChouroukf, prayers.shuruq().userTime(settings.timeFormat()));
                        setText(R.id.mnuDhuhrf, prayers.dhuhur().userTime(settings.timeFormat()));
                        setText(R.id.mnuAsrf, prayers.asr().userTime(settings.timeFormat()));
                        setText(R.id.mnuMaghribf, prayers.maghrib().userTime(settings.timeFormat()));
                        setText(R.id.mnuIshaf, prayers.ishaa().userTime(settings.timeFormat()));
                        // Names return to natural order. The colors after them dim the Chourouk
                        // slot again and restore the Maghrib slot.
                        setText(R.id.mnuIshat, PrayerName.ISHAA.getLatinShort());
                        setText(R.id.mnuMaghribt, PrayerName.MAGHRIB.getLatinShort());
                        setText(R.id.mnuAsrt, PrayerName.ASR.getLatinShort());
                        setText(R.id.mnuDhuhrt, PrayerName.DHUHUR.getLatinShort());
                        setText(R.id.mnuChouroukt, PrayerName.CHOUROUK.getLatinShort());
                        setText(R.id.mnuFjart, PrayerName.FAJR.getLatinShort());
                        ((TextView) fragmentView.findViewById(R.id.mnuChouroukf)).setTextColor(0x11FFFFFF);
                        ((TextView) fragmentView.findViewById(R.id.mnuMaghribf)).setTextColor(0xFFFFFFFF);
                        ((TextView) fragmentView.findViewById(R.id.mnuChouroukt)).setTextColor(0x117383B7);
                        ((TextView) fragmentView.findViewById(R.id.mnuMaghribt)).setTextColor(0xFF7383B7);
                    }
                }
            } else if ((cron % 4) == 0) {
                // Phone layout: labels change every 4 ticks, Arabic on multiples of 8 and Latin
                // otherwise, so cron 0 shows Arabic, 4 Latin and 8 Arabic.
                final PrayerTime time = prayers.next();
                setText(R.id.nextPrayerTimeTxt, time.toString());
                setText(R.id.nextPrayerTimeTxt, time.userTime(settings.timeFormat()));
                if ((cron % 8) == 0) {
                    setText(R.id.nextPrayerNameTxt, time.getName().getArabic());
                    setText(R.id.islamStarTxt, getString(R.string.arabic_next_prayer));
                    setText(R.id.txtDatehijri, islamicCalendar.getArabic());
                } else {
                    setText(R.id.nextPrayerNameTxt, time.getName().getLatin());
                    setText(R.id.islamStarTxt, getString(R.string.translit_next_prayer));
                    setText(R.id.txtDatehijri, islamicCalendar.getLatin());
                }
            }
            if (cron % 60 == 0) {
                // Redrawn once a minute (cron 0, 60, 120 …), and only while the drawable is
                // visible.
                if (progressionDrawable.isVisible()) progressionDrawable.update(prayers);
            }
            if (cron % 60 == 0) {
                // time here is the clock TextView field, because the PrayerTime locals are scoped
                // to the blocks above. It updates on multiples of 60, so a run with cron 0 sets it
                // at once.
                if (time != null) time.setText(timeFormat.format(Calendar.getInstance().getTime()));
            }
            // Pre-increment, then wrap: 599 becomes 600 and then 0.
            cron = ++cron % 600;
            // Reposts itself. Only removeCallbacks(ticker) in setView, onPause and onDetach breaks
            // or resets the chain.
            handler.postDelayed(ticker, 1000);
        }
    };

    @Override
    protected void setView() {
        if (prayers == null) {
            // Prayers not ready: try again after a second, refetching prayers and settings from
            // the listener, until they arrive.
            handler.postDelayed(() -> {prayers = mListener.prayers(); settings = mListener.settings(); setView();}, 1000);
            return;
        }
        // Today's date, for the Hijri line.
        date = (GregorianCalendar) GregorianCalendar.getInstance();
        setText(R.id.nextPrayerNameTxt, prayers.next().getName().getArabic());
        setText(R.id.nextPrayerTimeTxt, prayers.next().userTime(settings.timeFormat()));
        // Hijri date for today, shifted by the user's Hijri correction from settings. The ticker
        // reads it to swap languages.
        islamicCalendar = IslamicCalendar.getInstance(date, settings.getHijriCorrection());
        setText(R.id.txtDatehijri, islamicCalendar.getLatin());
        setText(R.id.mnuFjarf, prayers.fajr().userTime(settings.timeFormat()));
        setText(R.id.mnuChouroukf, prayers.shuruq().userTime(settings.timeFormat()));
        setText(R.id.mnuDhuhrf, prayers.dhuhur().userTime(settings.timeFormat()));
        setText(R.id.mnuAsrf, prayers.asr().userTime(settings.timeFormat()));
        setText(R.id.mnuMaghribf, prayers.maghrib().userTime(settings.timeFormat()));
        setText(R.id.mnuIshaf, prayers.ishaa().userTime(settings.timeFormat()));
        setText(R.id.txtCity, settings.getCity());
        setText(R.id.txtLoc, settings.getSmallHumanLocation(" , "));
        final Moon moon = new Moon(settings);
        // moon.state() is used as an index into the Moon.phases labels.
        setText(R.id.txtMoonState, Moon.phases[moon.state()]);
        setText(R.id.txtMoonAge, moon.toString(getString(R.string.day)));
        final Sun sun = new Sun(settings);
        setText(R.id.txtSunRise, sun.getSunrise());
        setText(R.id.txtSunSet, sun.getSunset());
        final IslamicEvents islamicEvents = new IslamicEvents(date, settings.getHijriCorrection());
        setText(R.id.txtNextEventName, islamicEvents.getNextEventName());
        setText(R.id.txtNextEventDate, islamicEvents.getNextEventDate());

        // Created only once prayers is non-null. The ticker calls update on it, so it must exist
        // before ticker.run below.
        progressionDrawable = new ProgressionDrawable(getResources(), prayers, settings, mListener.getArabicFont(), !tvMode);
        ((ImageView) fragmentView.findViewById(R.id.time_progression))
                .setImageDrawable(progressionDrawable);

        // Draws the alternating labels right away instead of waiting a second, and starts the
        // one-second loop, dropping any loop already posted so only one runs.
        handler.removeCallbacks(ticker);
        ticker.run();
        // Plays the closing half of a transition if zoomIn left one pending before navigating
        // away.
        zoomOut();
    }

    @Override
    protected void setAction() {
        // Each panel tap runs zoomIn with its own color, and the navigation happens in
        // postExecture once the animation ends.
        fragmentView.findViewById(R.id.lMoon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Action action = new Action() {
                    @Override
                    public void postExecture() {
                        FragmentHomeDirections.ActionMoon directions = FragmentHomeDirections.actionMoon();
                        Navigation.findNavController(fragmentView).navigate(directions);
                    }
                };
                zoomIn(0xFF8E44AD, action);
            }
        });
        fragmentView.findViewById(R.id.lSun).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Action action = new Action() {
                    @Override
                    public void postExecture() {
                        FragmentHomeDirections.ActionSun directions = FragmentHomeDirections.actionSun();
                        Navigation.findNavController(fragmentView).navigate(directions);
                    }
                };
                zoomIn(0xFFD35400, action);
            }
        });
        fragmentView.findViewById(R.id.lCompass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Action action = new Action() {
                    @Override
                    public void postExecture() {
                        FragmentHomeDirections.ActionQibla directions = FragmentHomeDirections.actionQibla();
                        Navigation.findNavController(fragmentView).navigate(directions);
                    }
                };
                zoomIn(0xFFC0392B, action);
            }
        });
        fragmentView.findViewById(R.id.txtDatehijri).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Action action = new Action() {
                    @Override
                    public void postExecture() {
                        FragmentHomeDirections.ActionWeek directions = FragmentHomeDirections.actionWeek();
                        Navigation.findNavController(fragmentView).navigate(directions);
                    }
                };
                zoomIn(0xFFE85243, action);
            }
        });
        // The drawer opens directly, with no transition animation.
        fragmentView.findViewById(R.id.imageView6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.openDrawer();
            }
        });
        fragmentView.findViewById(R.id.lBottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Action action = new Action() {
                    @Override
                    public void postExecture() {
                        FragmentHomeDirections.ActionSettings directions = FragmentHomeDirections.actionSettings();
                        Navigation.findNavController(fragmentView).navigate(directions);
                    }
                };
                zoomIn(0xFF212026, action);
            }
        });
        fragmentView.findViewById(R.id.lEvents).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Action action = new Action() {
                    @Override
                    public void postExecture() {
                        FragmentHomeDirections.ActionEvents directions = FragmentHomeDirections.actionEvents();
                        Navigation.findNavController(fragmentView).navigate(directions);
                    }
                };
                zoomIn(0xFF2980B9, action);
            }
        });
        // All six prayer rows go to the same prayer screen, passing the prayer's index as the
        // argument.
        fragmentView.findViewById(R.id.lFjar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prayerPreferences(PrayerName.FAJR.index());
            }
        });
        fragmentView.findViewById(R.id.lChourouk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prayerPreferences(PrayerName.CHOUROUK.index());
            }
        });
        fragmentView.findViewById(R.id.lDhuhr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prayerPreferences(PrayerName.DHUHUR.index());
            }
        });
        fragmentView.findViewById(R.id.lAsr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prayerPreferences(PrayerName.ASR.index());
            }
        });
        fragmentView.findViewById(R.id.lMaghrib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prayerPreferences(PrayerName.MAGHRIB.index());
            }
        });
        fragmentView.findViewById(R.id.lIsha).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prayerPreferences(PrayerName.ISHAA.index());
            }
        });
    }

    /**
     * id is the PrayerName index given to actionPrayer. The transition uses the same dark color as
     * the settings panel.
     */
    public void prayerPreferences(final int id) {
        zoomIn(0xFF212026, new Action() {
            @Override
            public void postExecture() {
                FragmentHomeDirections.ActionPrayer directions = FragmentHomeDirections.actionPrayer(id);
                Navigation.findNavController(fragmentView).navigate(directions);
            }
        });
    }

    /**
     * Callback that zoomIn runs once the circle animation finishes.
     */
    public interface Action {
        void postExecture();
    }

    public void zoomIn(final int color, final Action action) {
        // Saved in settings so that zoomOut, on the next setView, replays the transition in this
        // color.
        settings.transitionColor = color;
        final Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.circle_animation_in);
        // Keeps the overlay in its final, covering state after the animation instead of snapping
        // back before navigation.
        animation.setFillAfter(true);
        final Drawable draw = ContextCompat.getDrawable(getContext(), R.drawable.circle_plain);
        // DARKEN keeps the darker of the color and each drawable pixel per channel, tinting the
        // circle.
        draw.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.DARKEN));
        // setBackground exists from API 16; older devices fall back to the deprecated
        // setBackgroundDrawable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            transition.setBackground(draw);
        } else {
            transition.setBackgroundDrawable(draw);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Navigation runs only after the zoom ends, so the screen is fully covered first.
                action.postExecture();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        transition.startAnimation(animation);
    }

    public void zoomOut() {
        final int color = settings.transitionColor;
        // 0 means no transition is pending, so nothing plays on a first open or after the color
        // has been cleared.
        if (color == 0) return;
        final Drawable draw = ContextCompat.getDrawable(getContext(), R.drawable.circle_plain);
        draw.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.DARKEN));
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            transition.setBackground(draw);
        } else {
            transition.setBackgroundDrawable(draw);
        }
        final Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.circle_animation_out);
        animation.setFillAfter(true);
        // Overrides the duration from the animation resource with 500 ms.
        animation.setDuration(500);
        transition.startAnimation(animation);
        // Cleared so the reverse animation plays only once per zoomIn.
        settings.transitionColor = 0;
    }
}
