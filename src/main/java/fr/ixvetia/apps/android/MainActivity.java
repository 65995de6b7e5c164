/*
 * Single activity that hosts every page through a NavController and serves its fragments through
 * AbstractFragment.IAbstractFragment: shared Settings, Prayers, fonts, audio playback and the
 * drawer. Startup loads the fonts and Settings, inflates the navigation host, then either opens
 * the settings page when settings.isSetup() is true or loads prayer data. reload() rebuilds
 * Settings and Prayers; a failed Prayers load hands over to recalculate(), whose background
 * DataService calls reload() again after a successful load, while a good load broadcasts to
 * AlarmReceiver to schedule the next alarm. Drawer handlers reach a page either through the
 * registered home fragment or by navigating to home first.
 */
package fr.ixvetia.apps.android;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import fr.ixvetia.apps.android.datas.AlarmTone;
import fr.ixvetia.apps.android.datas.PrayerName;
import fr.ixvetia.apps.android.fragments.AbstractFragment;
import fr.ixvetia.apps.android.fragments.FragmentHome;
import fr.ixvetia.apps.android.fragments.FragmentHomeDirections;
import fr.ixvetia.apps.android.models.Prayers;
import fr.ixvetia.apps.android.models.Settings;
import fr.ixvetia.apps.android.receivers.AlarmReceiver;
import fr.ixvetia.apps.android.services.AudioService;
import fr.ixvetia.apps.android.services.DataService;

public class MainActivity extends AppCompatActivity implements AbstractFragment.IAbstractFragment {

    /**
     * Loaded once in onCreate from bundled assets and handed out through getArabicFont() and
     * getLatinFont(), so every fragment gets the same Typeface objects.
     */
    protected Typeface arabicFont, latinFont;

    private Prayers prayers;
    private Settings settings;

    private AudioService audioService;
    private NavController navController;

    /**
     * Registered by the home fragment through setHome(); the drawer handlers call it only when the
     * current destination's label is the home label "fragment_page_0".
     */
    private FragmentHome home;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        arabicFont = Typeface.createFromAsset(getAssets(), "fonts/jfflat.ttf");
        latinFont = Typeface.createFromAsset(getAssets(), "fonts/comfortaa_bold.ttf");
        // Fonts and settings come before the layout: inflating the NavHostFragment builds the
        // start page (home) at once, and that page reads them.
        settings = new Settings(this);
        setContentView(R.layout.activity_main);

        fullscreen();

        audioService = new AudioService();

        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // When isSetup() is true the settings page opens and no Prayers object is built here, so
        // prayers() returns null until reload() is called.
        if (settings.isSetup()) {
            navController.navigate(R.id.actionSettings);
        } else {
            // A saved state carrying "reload" true builds Prayers directly and skips reload():
            // Settings is not rebuilt, recalculate() is not tried on failure and no alarm
            // broadcast is sent. A missing state or key counts as false.
            boolean refresh = savedInstanceState != null ? savedInstanceState.getBoolean("reload", false) : false;
            if (refresh) {
                this.prayers = new Prayers(this, true);
            } else {
                reload();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume so the immersive mode holds when the activity comes back; any
        // exception from it is swallowed and resuming goes on.
        try {
            fullscreen();
        } catch (Exception e) {}
    }

    @Override
    public void fullscreen() {

        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen edges, behind the system
        // bars; it is set only from KitKat up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        // Hides the navigation bar; IMMERSIVE_STICKY makes a swipe show it only for a while, and
        // the two LAYOUT flags keep the content laid out as if the bar were hidden, so it does not
        // shift when the bar appears.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Sends an explicit broadcast to AlarmReceiver with the "mode" extra set to the SCHEDULE
     * constant's name as a string; called only from reload() after Prayers loads without failure.
     */
    private void scheduleNextAlarm() {
        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.putExtra("mode", AlarmReceiver.Mode.SCHEDULE.name());
        sendBroadcast(intent);
    }

    /*******************************************************************
    * I N T E R F A C E   I M P L E M E N T A T I O N                  *
    *******************************************************************/

    @Override
    public void setHome(FragmentHome home) {
        this.home = home;
    }

    /**
     * DataService runs in the background. Only a load that stored its table runs reload(), so a
     * failed load does not start another one; the home page is always shown again.
     */
    @Override
	public void recalculate() {
        Toast.makeText(this, "Loading data...", Toast.LENGTH_SHORT).show();
        // The anonymous subclass receives the service's Boolean result in onPostExecute; execute()
        // starts the work with no arguments.
        new DataService(this) {
            @Override
            public void onPostExecute(Boolean result) {
                if (result) MainActivity.this.reload();
                Toast.makeText(MainActivity.this, result ? "Load success" : "Load failed", Toast.LENGTH_SHORT).show();
                MainActivity.this.navController.navigate(R.id.actionHomeReload);
            }
        }.execute();
    }

    @Override
	public Settings settings() {
        return settings;
    }

    @Override
	public Prayers prayers() {
        return prayers;
    }

    @Override
	public void reload() {
        this.settings = new Settings(this);
        this.prayers = new Prayers(this, true);
        // On failure recalculate() fetches data and, if it stores it, calls reload() again, so the
        // two alternate until a Prayers load succeeds or a fetch fails.
        if (prayers.failed) {
            recalculate();
        } else {
            scheduleNextAlarm();
        }
    }

    @Override
    public Typeface getArabicFont() {
        return arabicFont;
    }

    @Override
    public Typeface getLatinFont() {
        return latinFont;
    }

    /*******************************************************************
    * M E N U                                                          *
    *******************************************************************/

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // While isSetup() is true every key is left unhandled: false is returned without calling
        // the superclass.
        if (settings.isSetup()) {
            return false;
        }

        // Back on any page but home goes to home and consumes the key; back on home finishes the
        // activity and then falls through to the superclass call.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!"fragment_page_0".equals(navController.getCurrentDestination().getLabel())) {
                navController.navigate(R.id.actionHome);
                return true;
            }
            finish();
        }

        // The menu key opens the drawer, and the event still goes on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            openDrawer();
        }

        return super.onKeyDown(keyCode, event);
    }


    /*******************************************************************
    * A U D I O                                                        *
    *******************************************************************/

    @Override
    public void playAudio(AlarmTone alarmTone, String filename, int volume) {
        // All three audio methods forward to the one AudioService made in onCreate, passing this
        // activity as context where the service takes one.
        audioService.playAudio(this, alarmTone, filename, volume);
    }

    @Override
    public void stopAudio() {
        audioService.stopAudio(this);
    }

    @Override
    public void volumeAudio(int volume) {
        audioService.volumeAudio(volume);
    }

    /*******************************************************************
    * D R A W E R                                                      *
    *******************************************************************/

    @Override
    public void openDrawer() {
        ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer((RelativeLayout) findViewById(R.id.drawer_panel));
    }

    /**
     * Like openDrawer(), looks up the layout and panel by id on each call instead of keeping
     * references to them.
     */
    public void closeDrawer() {
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer((RelativeLayout) findViewById(R.id.drawer_panel));
    }

    /**
     * Pattern shared by the show*Page handlers: close the drawer, do nothing if the page is
     * already current, otherwise navigate to home and then to the page, or, when home is current,
     * let the home fragment run the action bound to one of its views, here R.id.lMoon.
     */
    public void showMoonPage(View view) {
        closeDrawer();
        if ("fragment_moon".equals(navController.getCurrentDestination().getLabel())) {
            return;
        }
        if (!"fragment_page_0".equals(navController.getCurrentDestination().getLabel())) {
            navController.navigate(R.id.actionHome);
            navController.navigate(R.id.actionMoon);
        } else {
            home.performAction(R.id.lMoon);
        }
    }

    /**
     * Same pattern as showMoonPage; from home the sun page opens through R.id.lSun.
     */
    public void showSunPage(View view) {
        closeDrawer();
        if ("fragment_sun".equals(navController.getCurrentDestination().getLabel())) {
            return;
        }
        if (!"fragment_page_0".equals(navController.getCurrentDestination().getLabel())) {
            navController.navigate(R.id.actionHome);
            navController.navigate(R.id.actionSun);
        } else {
            home.performAction(R.id.lSun);
        }
    }

    /**
     * Same pattern; from home the events page opens through R.id.lEvents.
     */
    public void showEventsPage(View view) {
        closeDrawer();
        if ("fragment_events".equals(navController.getCurrentDestination().getLabel())) {
            return;
        }
        if (!"fragment_page_0".equals(navController.getCurrentDestination().getLabel())) {
            navController.navigate(R.id.actionHome);
            navController.navigate(R.id.actionEvents);
        } else {
            home.performAction(R.id.lEvents);
        }
    }

    /**
     * Same pattern; from home the qibla page opens through the R.id.lCompass view.
     */
    public void showQiblaPage(View view) {
        closeDrawer();
        if ("fragment_qibla".equals(navController.getCurrentDestination().getLabel())) {
            return;
        }
        if (!"fragment_page_0".equals(navController.getCurrentDestination().getLabel())) {
            navController.navigate(R.id.actionHome);
            navController.navigate(R.id.actionQibla);
        } else {
            home.performAction(R.id.lCompass);
        }
    }

    /**
     * Same pattern; from home the week page opens through the R.id.txtDatehijri view, and the
     * current label is also printed to standard error.
     */
    public void showWeekPage(View view) {
        closeDrawer();
        System.err.println(navController.getCurrentDestination().getLabel());
        if ("fragment_week".equals(navController.getCurrentDestination().getLabel())) {
            return;
        }
        if (!"fragment_page_0".equals(navController.getCurrentDestination().getLabel())) {
            navController.navigate(R.id.actionHome);
            navController.navigate(R.id.actionWeek);
        } else {
            home.performAction(R.id.txtDatehijri);
        }
    }

    /**
     * Same pattern; from home the settings page opens through the R.id.lBottom view.
     */
    public void showSettingsPage(View view) {
        closeDrawer();
        if ("fragment_settings".equals(navController.getCurrentDestination().getLabel())) {
            return;
        }
        if (!"fragment_page_0".equals(navController.getCurrentDestination().getLabel())) {
            navController.navigate(R.id.actionHome);
            navController.navigate(R.id.actionSettings);
        } else {
            home.performAction(R.id.lBottom);
        }
    }

    /**
     * The clicked view's tag must be the name of a PrayerName constant, as PrayerName.valueOf
     * throws for a null or unknown name. Unlike the page handlers there is no early return, so the
     * prayer settings open even when they are already shown.
     */
    public void showSalatSettings(View view) {
        closeDrawer();
        PrayerName prayerName = PrayerName.valueOf((String) view.getTag());
        if (!"fragment_page_0".equals(navController.getCurrentDestination().getLabel())) {
            navController.navigate(R.id.actionHome);
            // The prayer's index travels as the Safe Args argument of the home-to-prayer action;
            // from home, prayerPreferences() receives the same index.
            FragmentHomeDirections.ActionPrayer prayerSettings = FragmentHomeDirections.actionPrayer(prayerName.index());
            navController.navigate(prayerSettings);
        } else {
            home.prayerPreferences(prayerName.index());
        }
    }

    public void exit(View view) {
        closeDrawer();
        finish();
    }

    /**
     * Opens the developer's store page in whichever app handles ACTION_VIEW for that address.
     */
    public void openPlayStore(View view) {
        Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=sample-dev");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(goToMarket);
    }

    public void open(View view) {
        // The clicked view's tag is appended as the package id, so each button names its target
        // app in its tag.
        Uri uri = Uri.parse("https://market.android.com/details?id=" + (String) view.getTag());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(goToMarket);
    }

    /**
     * Launches another app by explicit package and class name; if it is not installed
     * startActivity throws and the catch opens that package's store page instead.
     */
    public void openQuran(View view) {
        closeDrawer();
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName("fr.ixvetia.apps.time4quranhd", "fr.ixvetia.apps.time4quranhd.Main"));
            startActivity(intent);
        } catch (Exception e) {
            Uri uri = Uri.parse("https://play.google.com/details?id=fr.ixvetia.apps.time4quranhd");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);
        }
    }

    /**
     * Same launch-or-store fallback as openQuran, for a different package.
     */
    public void openDhikr(View view) {
        closeDrawer();
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName("fr.ixvetia.apps.time4dhikr", "fr.ixvetia.apps.time4dhikr.Main"));
            startActivity(intent);
        } catch (Exception e) {
            Uri uri = Uri.parse("https://play.google.com/details?id=fr.ixvetia.apps.time4dhikr");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);
        }
    }

    /**
     * Same launch-or-store fallback as openQuran, for a different package.
     */
    public void openReminder(View view) {
        closeDrawer();
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName("fr.ixvetia.apps.time4reminder", "fr.ixvetia.apps.time4reminder.Main"));
            startActivity(intent);
        } catch (Exception e) {
            Uri uri = Uri.parse("https://play.google.com/details?id=fr.ixvetia.apps.time4reminder");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);
        }
    }

    /**
     * Same launch-or-store fallback as openQuran, for a different package.
     */
    public void openSalatJanaza(View view) {
        closeDrawer();
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName("fr.ixvetia.apps.salatjanaza", "fr.ixvetia.apps.salatjanaza.Main"));
            startActivity(intent);
        } catch (Exception e) {
            Uri uri = Uri.parse("https://play.google.com/details?id=fr.ixvetia.apps.salatjanaza");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);
        }
    }

    /**
     * Opens the store listing for the package this activity belongs to.
     */
    public void rateMe(View view) {
        closeDrawer();
        Uri uri = Uri.parse("https://market.android.com/details?id=fr.ixvetia.apps.android");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(goToMarket);
    }
}
