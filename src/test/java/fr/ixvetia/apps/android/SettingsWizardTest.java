/*
 * Runs MainActivity's settings wizard from a clean install under Robolectric, pressing Next,
 * toggles and picker dialogs, then checks what lands in default SharedPreferences and on screen.
 * start() makes AsyncTask bodies run inline, so searches and calculations finish inside the click
 * that starts them, and click() then idles the main looper. The picker helper lays out the latest
 * dialog's RecyclerView by hand, so its rows exist to be clicked. One test replaces the platform
 * Geocoder with a shadow that always answers Oran, under a country code that the test sets.
 */
package fr.ixvetia.apps.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import androidx.navigation.Navigation;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;

import fr.ixvetia.apps.android.datas.CountryName;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The settings wizard on a clean install, driven through its buttons and pickers. */
@RunWith(RobolectricTestRunner.class)
public class SettingsWizardTest {

    private MainActivity activity;

    @Before
    public void start() {
        // Runnable::run executes each AsyncTask body on the calling thread, so its result is in
        // before the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void click(View view) {
        view.performClick();
        // idle() runs only the tasks already due, without moving the looper's clock on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void next(int times) {
        // Each Next click is idled before the next one, so every page change completes in order.
        for (int i = 0; i < times; i++) click(activity.findViewById(R.id.GlobalSettingsNextScreen));
    }

    /** Clicks the row at position in the list of the dialog shown last. */
    private void pick(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Nothing lays this list out in the test, so it has no row views yet. Scrolling to the
        // position, then measuring and laying it out at 480×800, creates the holder for that row;
        // without this, findViewHolderForAdapterPosition would return null.
        RecyclerView list = dialog.findViewById(R.id.dialog_picker_list);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        click(list.findViewHolderForAdapterPosition(position).itemView);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void finishingWithAPickedCityStoresItsCoordinatesAndRecalculates() {
        next(1);
        // The first Next click reaches the page with isAlarmClock; this click turns it off, and it
        // is stored false.
        click(activity.findViewById(R.id.isAlarmClock));    // off, then the page is left by a swipe
        ViewPager pager = activity.findViewById(R.id.globalSettingPager);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll();    // the frames that end Next's scroll to page 1
        pager.computeScroll();
        // A fake drag of 70 % of the width to the left carries the pager on to page 2.
        pager.beginFakeDrag();
        pager.fakeDragBy(-0.7f * pager.getWidth());
        pager.endFakeDrag();
        assertEquals(2, pager.getCurrentItem());
        click(activity.findViewById(R.id.locationMode));
        click(activity.findViewById(R.id.btn_select_country));
        // The first picker is indexed by CountryName's order, so MA's ordinal is Morocco's row;
        // row 1 of the city list is Casablanca.
        pick(CountryName.MA.ordinal());
        pick(1);
        assertEquals("Casablanca", text(activity.getWindow().getDecorView(), R.id.textView3));

        // Five more Next clicks end the wizard.
        next(5);
        // The home page stays up once the pages built while setup ran poll for the new prayers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertFalse(prefs.getBoolean("setup", true));
        assertFalse(prefs.getBoolean("isAlarmClock", true));
        assertEquals("Morocco", prefs.getString("EditText01", null));
        assertEquals("Casablanca", prefs.getString("EditText02", null));
        // Coordinates are stored as floats, so they are compared within 1e-4.
        assertEquals(33.5731f, prefs.getFloat("EditText03", 0), 1e-4);
        assertEquals(-7.5898f, prefs.getFloat("EditText04", 0), 1e-4);
        assertEquals(27f, prefs.getFloat("EditText05", 0), 1e-4);
        assertNotNull(prefs.getString("D001", null));
        // D180's value must split into 7 comma-separated parts.
        assertEquals(7, prefs.getString("D180", "").split(",").length);
        // Finishing leaves navigation on the home destination.
        assertEquals(R.id.home, Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
        // west of Greenwich: -7.5898 is 7°35'W
        assertEquals("33\u00b034'N , 7\u00b035'W", text(activity.getWindow().getDecorView(), R.id.txtLoc));
        // Both printers drop the sign of a negative angle: -12.5 prints as 12°30' and -0.25 as
        // 0°15'.
        assertEquals("12\u00b030'0.0''", new fr.ixvetia.apps.android.jitl.astro.Dms(-12.5).toString());
        assertEquals("0\u00b015'0.0''", new fr.ixvetia.apps.android.models.Angle(-0.25).toString());
    }

    @Test
    public void manualAngleButtonsStayInsideTheirBounds() {
        // Three Next clicks reach the calculation page.
        next(3);
        View calcMode = activity.findViewById(R.id.calcMode);
        // calcMode shows the manual pane, lManualPref.
        click(calcMode);
        View page = (View) calcMode.getParent();
        assertEquals(View.VISIBLE, page.findViewById(R.id.lManualPref).getVisibility());

        // Each run presses more often than needed, so the shown angle must rest on its limit: Fajr
        // at 20° going up, then 10° going down.
        for (int i = 0; i < 12; i++) click(page.findViewById(R.id.button3));
        assertEquals("20°", text(page, R.id.txtFajrAngle));
        for (int i = 0; i < 12; i++) click(page.findViewById(R.id.button2));
        assertEquals("10°", text(page, R.id.txtFajrAngle));
        for (int i = 0; i < 6; i++) click(page.findViewById(R.id.Button01));
        assertEquals("20°", text(page, R.id.txtIshaAngle));
        // Clicking the Isha angle's own text takes it from 20° back to 10°.
        click(page.findViewById(R.id.txtIshaAngle));
        assertEquals("10°", text(page, R.id.txtIshaAngle));
        click(page.findViewById(R.id.Button04s));
        assertEquals("30 min", text(page, R.id.txtIshaDelay));
        // Ninety-one presses from 30 min must stop at 120 min.
        for (int i = 0; i < 91; i++) click(page.findViewById(R.id.Button01s));
        assertEquals("120 min", text(page, R.id.txtIshaDelay));
    }

    /** Stands in for the geocoding service: every search finds Oran, reported under the code below. */
    @Implements(Geocoder.class)
    public static class OranGeocoder {
        /**
         * Static, so the test can set it between searches, and each shadow Geocoder built by
         * Robolectric reads it.
         */
        static String countryCode;

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // A search by name ignores the name and returns the same fixed address as a reverse
            // lookup.
            return getFromLocation(0, 0, max);
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            // Only the country code is set, not a country name, so the shown country must come
            // from the code.
            Address address = new Address(Locale.US);
            address.setCountryCode(countryCode);
            address.setLocality("Oran");
            address.setLatitude(35.6971);
            address.setLongitude(-0.6308);
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = OranGeocoder.class)
    public void searchByNameOrByPositionShowsTheFoundPlace() {
        next(2);
        // The code "dz" must be shown as Algeria.
        OranGeocoder.countryCode = "dz";
        ((EditText) activity.findViewById(R.id.txtSearch)).setText("Oran");
        click(activity.findViewById(R.id.btnSearch));
        View root = activity.getWindow().getDecorView();
        assertEquals("Algeria", text(root, R.id.textView2));
        // The latitude sits in the view's tag as a Double, cast here to double.
        assertEquals(35.6971, (double) root.findViewById(R.id.textView4).getTag(), 1e-9);

        // An empty field asks the device's position; an unknown country code shows as Unknown.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        // A GPS fix near Oran; with an empty field, the search looks up this position.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.7);
        here.setLongitude(-0.6);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // A null code must be shown as Unknown, while the city name still comes through.
        OranGeocoder.countryCode = null;
        ((EditText) activity.findViewById(R.id.txtSearch)).setText("");
        click(activity.findViewById(R.id.btnSearch));
        assertEquals("Unknown", text(root, R.id.textView2));
        assertEquals("Oran", text(root, R.id.textView3));
    }
}
