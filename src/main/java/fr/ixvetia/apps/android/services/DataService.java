/*
 * Precomputes a year of prayer times in the background and stores them, with the qibla direction,
 * in the default shared preferences. doInBackground builds the calculation method from the saved
 * Settings and hands both to Jitl. It then writes one comma-separated string per day and commits
 * everything in one step, and the Boolean result is the commit result.
 */
package fr.ixvetia.apps.android.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import fr.ixvetia.apps.android.jitl.DayPrayers;
import fr.ixvetia.apps.android.jitl.Jitl;
import fr.ixvetia.apps.android.jitl.Mathhab;
import fr.ixvetia.apps.android.jitl.Method;
import fr.ixvetia.apps.android.jitl.Rounding;
import fr.ixvetia.apps.android.jitl.astro.Dms;
import fr.ixvetia.apps.android.models.Settings;

import java.util.Calendar;

/**
 * Runs off the main thread when executed; the context passed in is kept for the whole task.
 */
public class DataService extends AsyncTask<Void, Void, Boolean> {

    private Context context;

    public DataService(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // One editor collects all 368 writes, and readers see none of them until commit.
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(context).edit();

        Settings settings = new Settings(context);
        Method method = getMethod(settings);
        Calendar cal = Calendar.getInstance();

        Jitl jitl = new Jitl(settings, method);
        Dms qibla = jitl.getNorthQibla();

        preferences.putBoolean("perpetual", true);
        // The Dms angle is stored as a decimal float under the key qibla.
        preferences.putFloat("qibla", (float) qibla.decimal());

        // Day 0 rolls back to the last day of the previous year, so the first add below lands on
        // January 1, stored as D001 like Calendar.DAY_OF_YEAR, which the readers use.
        cal.set(Calendar.DAY_OF_YEAR, 0);
        // 366 entries cover leap years. In other years D366 holds January 1 of the next year.
        for (int i = 0; i < 366; i++) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
            DayPrayers dayPrayers = jitl.getPrayerTimes(cal);
            // Each day holds seven minute values in a fixed order: imsaak, fajr, shuruq, dhuhr,
            // asr, maghrib, ishaa. Readers must split on commas in that order.
            String prayerTimes = String.format("%d,%d,%d,%d,%d,%d,%d",
                    dayPrayers.imsaak().rawInMinutes(),
                    dayPrayers.fajr().rawInMinutes(),
                    dayPrayers.shuruq().rawInMinutes(),
                    dayPrayers.dhuhr().rawInMinutes(),
                    dayPrayers.asr().rawInMinutes(),
                    dayPrayers.maghrib().rawInMinutes(),
                    dayPrayers.ishaa().rawInMinutes()
            );
            // Keys run from D001 to D366.
            preferences.putString(String.format("D%03d", i + 1), prayerTimes);
        }

        // commit writes synchronously and returns true on success, which becomes the task result.
        return preferences.commit();
    }

    private Method getMethod(Settings settings) {
        Method method;

        // Manual settings take precedence over the preset chosen in the spinner.
        if (settings.isMethodManual()) {
            // Delay mode passes an Isha angle of 0 plus a delay, and angle mode passes a delay of
            // 0, so only one Isha rule is set at a time.
            if (settings.isDelayIsha()) {
                method = Method.MANUAL(settings.getAngleFajr(), 0, settings.getDelayIsha());
            } else {
                method = Method.MANUAL(settings.getAngleFajr(), settings.getAngleIsha(), 0);
            }
        } else {
            // Index 2 and any other unlisted index fall through to the MUSLIM_LEAGUE default.
            switch (settings.getSpinCalcFjarIsha()) {
                case 0:
                    method = Method.UMM_ALQURRA.copy();
                    break;
                case 1:
                    method = Method.NORTH_AMERICA.copy();
                    break;
                case 3:
                    method = Method.KARACHI_SHAF.copy();
                    break;
                case 4:
                    method = Method.EGYPT_SURVEY.copy();
                    break;
                case 5:
                    method = Method.UOIF.copy();
                    break;
                case 6:
                    method = Method.IGUT.copy();
                    break;
                case 7:
                    method = Method.ONE_SEVENTH_NIGHT.copy();
                    break;
                case 8:
                    method = Method.ONE_SEVENTH_DAY.copy();
                    break;
                case 9:
                    method = Method.HALF.copy();
                    break;
                case 10:
                    method = Method.GRANDE_MOSQUE_PARIS.copy();
                    break;
                default:
                    method = Method.MUSLIM_LEAGUE.copy();
                    break;
            }
        }

        // Applied after the method is chosen, so the Hanafi school and normal rounding hold for
        // manual and preset methods alike.
        if (settings.isHanafi())
            method.setMathhab(Mathhab.HANAFI);
        method.setRound(Rounding.NORMAL);

        return method;
    }

}
