/*
 * Runs a paged settings wizard in which a ViewPager shows one page per PrefPageSetting value, and
 * each page is filled from newSettings, a working Settings copy. Widget values flow back into
 * newSettings when a page is left through Prev, Next or a swipe. Pickers, steppers and the
 * location-mode switch write into it at once. Next on the last index stores the copy, then asks
 * the listener to recalculate when a calculation input differs from the stored settings, or only
 * to reload otherwise. Location search, runtime permissions and the battery-optimisation exemption
 * go through platform services and feed their results back into the page widgets.
 */
package fr.ixvetia.apps.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import fr.ixvetia.apps.android.R;
import fr.ixvetia.apps.android.adapters.CityListAdapter;
import fr.ixvetia.apps.android.adapters.CountryListAdapter;
import fr.ixvetia.apps.android.adapters.MethodListAdapter;
import fr.ixvetia.apps.android.datas.CountryName;
import fr.ixvetia.apps.android.datas.MethodType;
import fr.ixvetia.apps.android.datas.PrefPageSetting;
import fr.ixvetia.apps.android.models.City;
import fr.ixvetia.apps.android.models.Settings;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Uses fragmentView, settings (the stored values that newSettings is compared against), mListener
 * and view helpers such as setText, isChecked and getDoubleTag, none of which are declared in this
 * class.
 */
public class FragmentSettings extends AbstractFragment {

    /**
     * Request codes that onRequestPermissionsResult switches on; any other code is passed to the
     * superclass.
     */
    private static final int ASK_PERMISSION_LOCATION = 3331;
    private static final int ASK_PERMISSION_PHONE = 3332;
    /**
     * onRequestPermissionsResult counts this group as granted only when indexes 0 and 1 both come
     * back granted, so the size and order of this array matter.
     */
    private static final String[] PERMISSION_PHONE_STATE = new String[]{
            android.Manifest.permission.ACCESS_NETWORK_STATE,
            android.Manifest.permission.READ_PHONE_STATE,
    };
    /**
     * The same two-entry rule as the phone group applies; searchCity checks this group before
     * reverse geocoding the device location.
     */
    private static final String[] PERMISSION_LOCATION = new String[]{
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
    };

    /**
     * Working copy edited by every page; nothing reaches storage until store() is called on the
     * final Next.
     */
    private Settings newSettings;
    private SimpleDateFormat formater;
    private ViewPager settingViewPager;
    /**
     * Request code sent with the battery-optimisation intent; onActivityResult does not check it
     * and refreshes the doze switch for any result.
     */
    private final int PERMISSION_RESULT = 13370;

    @Override
    protected void init() {
        // settingViewPager is assigned here and dereferenced in setView and settingsScreenChange,
        // so init has to run before either of them.
        settingViewPager = fragmentView.findViewById(R.id.globalSettingPager);
        // Built from the context and kept apart from the inherited settings object, which lets
        // hasChanged compare old and new values at the end.
        newSettings = new Settings(getContext());
        formater = new SimpleDateFormat(newSettings.timeFormat());
    }

    @Override
    protected void setAction() {
        // Both buttons go to settingsScreenChange, which tells Prev from Next by the clicked
        // view's id.
        fragmentView.findViewById(R.id.GlobalSettingsPrevScreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSettings.this.settingsScreenChange(v);
            }
        });
        fragmentView.findViewById(R.id.GlobalSettingsNextScreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSettings.this.settingsScreenChange(v);
            }
        });

    }

    @Override
    protected void setView() {
        // Pages are built by GlobalSettingsPager from newSettings, so newSettings must already
        // exist when the adapter is set.
        settingViewPager.setAdapter(new GlobalSettingsPager());
        settingViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only relabels the Prev and Next buttons; saving happens on drag start and in
                // settingsScreenChange.
                FragmentSettings.this.updateGlobalSettingsAction(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A swipe leaves the page as Prev/Next do, so its values are saved first.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    ((GlobalSettingsPager) settingViewPager.getAdapter()).saveSettings(settingViewPager.getCurrentItem());
                }
            }
        });
        // The page-change listener is not called for the page shown first, so page 0 gets its
        // button labels here.
        updateGlobalSettingsAction(0);

    }


    /**
     * Page values are copied into newSettings here, for the page being left, before moving (and
     * when a swipe starts, in setView).
     */
    public void settingsScreenChange(View v) {
        // The current page is saved before the index changes, because saveSettings reads the
        // widgets of the page at the index it is given.
        int pos = settingViewPager.getCurrentItem();
        ((GlobalSettingsPager) settingViewPager.getAdapter()).saveSettings(pos);
        if (v.getId() == R.id.GlobalSettingsPrevScreen) {
            // Prev on page 0 leaves the wizard only before setup is done; once isSetup is true it
            // asks for index -1, which ViewPager clamps to 0, so the screen stays where it is.
            if (pos == 0 && !newSettings.isSetup())
                Navigation.findNavController(fragmentView).navigate(R.id.actionHome);
            else
                settingViewPager.setCurrentItem(pos - 1);
        } else {
            // The last page is identified by this literal index, so it has to match the position
            // of the final PrefPageSetting value; Next there finishes instead of moving on.
            if (pos == 6) {

                // Both branches store first and then notify the listener; a difference in any
                // field that hasChanged checks takes the recalculate path and shows a notice.
                if (hasChanged(this.newSettings, this.settings)) {
                    Toast.makeText(getContext(), "Calculation in progress...", Toast.LENGTH_LONG).show();
                    newSettings.store();
                    mListener.recalculate();
                } else {
                    newSettings.store();
                    mListener.reload();
                }
                Navigation.findNavController(fragmentView).navigate(R.id.actionHome);
            } else
                settingViewPager.setCurrentItem(pos + 1);
        }
    }

    /**
     * Returns true at the first differing field among city name, method index, Fajr and Isha
     * angles, Isha delay, Hanafi flag and manual-method flag. Other fields, including country,
     * coordinates, altitude, the Isha-delay switch and the display or notification options, are
     * stored but lead only to a reload. Example: same city and a Fajr angle of 18 against 19
     * returns true.
     */
    private boolean hasChanged(Settings newSettings, Settings oldSettings) {
        if (!newSettings.getCity().equals(oldSettings.getCity())) return true;
        if (newSettings.getSpinCalcFjarIsha() != oldSettings.getSpinCalcFjarIsha()) return true;
        if (newSettings.getAngleFajr() != oldSettings.getAngleFajr()) return true;
        if (newSettings.getAngleIsha() != oldSettings.getAngleIsha()) return true;
        if (newSettings.getDelayIsha() != oldSettings.getDelayIsha()) return true;
        if (newSettings.isHanafi() != oldSettings.isHanafi()) return true;
        return newSettings.isMethodManual() != oldSettings.isMethodManual();
    }

    /**
     * Chooses button labels by page; position indexes PrefPageSetting.values(), the same array the
     * adapter uses, so page and label always agree. CONFIRMATION and ABOUT get their own strings,
     * and on ABOUT the Prev label depends on isSetup.
     */
    private void updateGlobalSettingsAction(int position) {
        switch (PrefPageSetting.values()[position]) {
            case CONFIRMATION:
                setText(R.id.GlobalSettingsPrevScreen, R.string.global_2);
                setText(R.id.GlobalSettingsNextScreen, R.string.global_1a);
                break;
            case ABOUT:
                setText(R.id.GlobalSettingsPrevScreen, newSettings.isSetup() ? R.string.empty : R.string.global_2a);
                setText(R.id.GlobalSettingsNextScreen, R.string.global_1);
                break;
            default:
                setText(R.id.GlobalSettingsPrevScreen, R.string.global_2);
                setText(R.id.GlobalSettingsNextScreen, R.string.global_1);
                break;
        }
    }

    /**
     * Opens the system details screen for this app, addressed by a package URI built from the
     * app's own package name.
     */
    private void openAppSetting() {
        Context context = getContext();
        Intent intent = new Intent();
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Runs on each click of the postponed-adhan switch. Permission is requested only when the
     * switch is now on and the phone group is missing; a refusal later unchecks the switch in
     * onRequestPermissionsResult.
     */
    public void askPhonePermission(View view) {
        if (isChecked(fragmentView, R.id.postponedAdhan)) {
            if (!hasPermission(PERMISSION_PHONE_STATE))
                requestPermissions(PERMISSION_PHONE_STATE, ASK_PERMISSION_PHONE);
        }
    }

    /**
     * A grant comes back through onRequestPermissionsResult, which reruns searchCity.
     */
    private void askLocationPermission() {
        if (!hasPermission(PERMISSION_LOCATION))
            requestPermissions(PERMISSION_LOCATION, ASK_PERMISSION_LOCATION);
    }


    /**
     * Tries the last known fix from GPS, then network, then the passive provider, and returns the
     * first non-null one or null. No new fix is requested, so the result can be stale or absent. A
     * SecurityException from a missing permission shows a toast and returns null.
     */
    public Location getCurrentLocation() {
        Location currentLocation = null;
        try {
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (currentLocation != null) return currentLocation;
            currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (currentLocation != null) return currentLocation;
            currentLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        } catch (SecurityException e) {
            Toast.makeText(getContext(), getString(R.string.permission_gps_denied), Toast.LENGTH_LONG).show();
        }
        return currentLocation;
    }


    /**
     * Fills the location page from the Geocoder. With an empty search box it reverse-geocodes the
     * device location; otherwise it looks up the typed name. The view argument is never read, so
     * callers pass null. Results go into the page's country, city and coordinate views, and
     * saveSettings later stores the tags of those views.
     */
    public void searchCity(View view) {
        mListener.fullscreen();
        String locationSearch = getText(fragmentView, R.id.txtSearch);
        Geocoder geoCoder = new Geocoder(getContext(), Locale.getDefault());
        Location currentLocation = getCurrentLocation();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard before the lookup, whether the search came from the Enter key or
        // from the search button.
        imm.hideSoftInputFromWindow(fragmentView.getWindowToken(), 0);

        // The empty-box branch needs both the location permission and a last known fix; a missing
        // permission triggers a request, and its grant reruns this method.
        if (locationSearch.isEmpty()) {
            if (!hasPermission(PERMISSION_LOCATION)) {
                Toast.makeText(getContext(), "can't access location service\npermission denied.", Toast.LENGTH_LONG).show();
                askLocationPermission();
                return;
            }
            if (currentLocation == null) {
                Toast.makeText(getContext(), "can't access location service\ngps is disabled.", Toast.LENGTH_LONG).show();
                return;
            }


            // Placeholders show during the lookup. If the lookup finds nothing, the texts stay as
            // placeholders but the tags keep their earlier values, and the tags are what
            // saveSettings stores.
            fragmentView.findViewById(R.id.country_flag).setVisibility(View.INVISIBLE);
            setText(R.id.textView4, "--.---");
            setText(R.id.textView5, "--.---");
            setText(R.id.textView6, "--.---");

            List<Address> search;
            try {
                // Only the first match is requested; getFromLocation can throw IOException when
                // the geocoding service is unavailable, which is caught below with the same toast
                // as an empty result.
                search = geoCoder.getFromLocation(currentLocation.getLatitude(), currentLocation.getLongitude(), 1);
                if (search.size() > 0) {
                    Address address = search.get(0);
                    CountryName countryName = countryOf(address);
                    setText(R.id.textView2, countryName.fullName());
                    setText(R.id.textView3, address.getLocality());
                    // Locale.US keeps the decimal separator a dot; %8.4f pads to width 8 with four
                    // decimals, so 2.3522 becomes two spaces followed by 2.3522.
                    setText(R.id.textView4, String.format(Locale.US, "%8.4f", address.getLatitude()));
                    setText(R.id.textView5, String.format(Locale.US, "%8.4f", address.getLongitude()));
                    setText(R.id.textView6, String.format(Locale.US, "%8.4f", currentLocation.getAltitude()));
                    // The raw doubles go into the tags because saveSettings reads coordinates
                    // through getDoubleTag, not from the formatted text.
                    fragmentView.findViewById(R.id.textView4).setTag(address.getLatitude());
                    fragmentView.findViewById(R.id.textView5).setTag(address.getLongitude());
                    // Altitude comes from the device fix, since the address only supplies latitude
                    // and longitude.
                    fragmentView.findViewById(R.id.textView6).setTag(currentLocation.getAltitude());
                    ImageView flag = fragmentView.findViewById(R.id.country_flag);
                    flag.setVisibility(View.VISIBLE);
                    flag.setImageResource(countryName.drawable());
                } else {
                    Toast.makeText(getContext(), "sorry no location found\n try manual preset", Toast.LENGTH_LONG).show();
                }
            } catch (IOException e) {
                Toast.makeText(getContext(), "sorry no location found\n try manual preset", Toast.LENGTH_LONG).show();
            }


        } else {
            fragmentView.findViewById(R.id.country_flag).setVisibility(View.INVISIBLE);
            setText(R.id.textView4, "--.---");
            setText(R.id.textView5, "--.---");
            setText(R.id.textView6, "--.---");

            List<Address> search;
            try {
                // A typed search has no altitude of its own, so the device's last fix supplies it,
                // or 0 when none is known; getCurrentLocation may show its permission toast here.
                double altitude = currentLocation == null ? 0 : currentLocation.getAltitude();
                search = geoCoder.getFromLocationName(locationSearch, 1);
                if (search.size() > 0) {
                    Address address = search.get(0);
                    CountryName countryName = countryOf(address);
                    setText(R.id.textView2, countryName.fullName());
                    setText(R.id.textView3, address.getLocality());
                    setText(R.id.textView4, String.format(Locale.US, "%8.4f", address.getLatitude()));
                    setText(R.id.textView5, String.format(Locale.US, "%8.4f", address.getLongitude()));
                    setText(R.id.textView6, String.format(Locale.US, "%8.4f", altitude));
                    fragmentView.findViewById(R.id.textView4).setTag(address.getLatitude());
                    fragmentView.findViewById(R.id.textView5).setTag(address.getLongitude());
                    fragmentView.findViewById(R.id.textView6).setTag(altitude);
                    ImageView flag = fragmentView.findViewById(R.id.country_flag);
                    flag.setVisibility(View.VISIBLE);
                    flag.setImageResource(countryName.drawable());
                } else {
                    Toast.makeText(getContext(), "sorry no location found\n try manual preset", Toast.LENGTH_LONG).show();
                }
            } catch (IOException e) {
                Toast.makeText(getContext(), "sorry no location found\n try manual preset", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The address's country; a missing or unknown country code falls back to ZZ.
     */
    private static CountryName countryOf(Address address) {
        // getCountryCode can be null, and valueOf throws for codes outside CountryName; both cases
        // land in the catch, so every address yields some country.
        try {
            return CountryName.valueOf(address.getCountryCode().toUpperCase());
        } catch (Exception e) {
            return CountryName.ZZ;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Calls fullscreen on the listener first, as searchCity and the picker selections also do.
        mListener.fullscreen();

        switch (requestCode) {

            case ASK_PERMISSION_LOCATION:
                // Location counts as granted only if at least two results came back and the first
                // two are granted; searchCity then reruns and reads the search box again.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    searchCity(null);
                } else {
                    Toast.makeText(getContext(), "Permission denied\n can't access location service", Toast.LENGTH_LONG).show();
                }
                break;
            case ASK_PERMISSION_PHONE:
                // On refusal the postponed-adhan switch is turned off, so saveSettings stores 0
                // for it when the page is left.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getContext(), "Permission granted", Toast.LENGTH_LONG).show();
                } else {
                    setChecked(fragmentView, R.id.postponedAdhan, false);
                    Toast.makeText(getContext(), "Permission denied\n can't access phone state", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * With request false, returns whether the app is exempt from battery optimisation, and true
     * below Android M. With request true on M and later, it launches the system exemption request
     * and returns false; the outcome arrives in onActivityResult.
     */
    private boolean checkBatteryOptimisation(boolean request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = getActivity().getPackageName();
            PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            if (request) {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                startActivityForResult(intent, PERMISSION_RESULT);
            } else if (pm.isIgnoringBatteryOptimizations(packageName))
                return true;
            else
                return false;
        } else return true;
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Rechecks the exemption after the system screen closes, whatever the request code, and
        // updates the doze switch if its page is currently attached.
        boolean checked = checkBatteryOptimisation(false);
        Switch isAlarmDoze = fragmentView.findViewById(R.id.isAlarmDoze);
        if (null != isAlarmDoze)
            isAlarmDoze.setChecked(checked);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_settings;
    }

    /**
     * Serves one page per PrefPageSetting value, in declaration order, so pager positions index
     * the same array as updateGlobalSettingsAction.
     */
    class GlobalSettingsPager extends PagerAdapter {

        private PrefPageSetting[] pages;

        GlobalSettingsPager() {
            pages = PrefPageSetting.values();
        }

        /* stores the values shown on the given page into newSettings */
        void saveSettings(int page) {
            // Reads widgets through settingViewPager, which holds the current page and its
            // attached neighbours; a value with no case here, such as CONFIRMATION, saves nothing.
            // The Hijri correction, angles, delay value and method index are not read here,
            // because timeCorrection and the method picker write them straight into newSettings.
            switch (pages[page]) {
                case NOTIFICATION:
                    newSettings.setPersistentNotification(isChecked(settingViewPager, R.id.persistentNotification));
                    // Stored as an int flag, 1 when on and 0 when off, matching the
                    // getPostponedAdhan() == 1 test used when filling the page.
                    newSettings.setPostponedAdhan(isChecked(settingViewPager, R.id.postponedAdhan) ? 1 : 0);
                    newSettings.setAlarmClock(isChecked(settingViewPager, R.id.isAlarmClock));
                    break;
                case LOCATION:
                    newSettings.setCountry(getText(settingViewPager, R.id.textView2));
                    newSettings.setCity(getText(settingViewPager, R.id.textView3));
                    // Coordinates come from the tags set by instantiateItem2, searchCity or the
                    // city picker.
                    newSettings.setLattitude(getDoubleTag(settingViewPager, R.id.textView4));
                    newSettings.setLongitude(getDoubleTag(settingViewPager, R.id.textView5));
                    newSettings.setAltitude(getDoubleTag(settingViewPager, R.id.textView6));
                    newSettings.setLocationMode(isChecked(settingViewPager, R.id.locationMode));
                    break;
                case METHOD:
                    // The calcMode switch means automatic, so its state is inverted into the
                    // manual flag.
                    newSettings.setMethodManual(!isChecked(settingViewPager, R.id.calcMode));
                    newSettings.setDelayIsha(isChecked(settingViewPager, R.id.chkIshaDelay));
                    break;
                case CALCULATION:
                    // radioMeth2 checked means Hanafi, matching how instantiateItem4 sets the
                    // pair.
                    newSettings.setHanafi(isChecked(settingViewPager, R.id.radioMeth2));
                    break;
                case CORRECTION:
                    // radioTime2 checked means 24-hour time, matching instantiateItem5.
                    newSettings.setTime24h(isChecked(settingViewPager, R.id.radioTime2));
                    break;
                case ABOUT:
                    break;
            }
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @NonNull
        @Override
        public Object instantiateItem(ViewGroup parent, int position) {
            LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = li.inflate(pages[position].layout, null);
            FragmentSettings.this.setLatinTypeFace(v);

            switch (pages[position]) {
                case NOTIFICATION:
                    instantiateItem1(v);
                    break;
                case LOCATION:
                    instantiateItem2(v);
                    break;
                case METHOD:
                    instantiateItem3(v);
                    break;
                case CALCULATION:
                    instantiateItem4(v);
                    break;
                case CORRECTION:
                    instantiateItem5(v);
                    break;
                case ABOUT:
                    break;
            }
            parent.addView(v);
            return v;
        }

        /**
         * Fills the notification page. The postponed-adhan switch shows on only when the stored
         * flag is 1 and the phone permissions are held. The doze switch mirrors the system
         * exemption rather than a stored value, and tapping it opens the system request.
         */
        private void instantiateItem1(View v) {
            Switch persistentNotification = v.findViewById(R.id.persistentNotification);
            persistentNotification.setChecked(newSettings.isPersistentNotification());
            Switch postponedAdhan = v.findViewById(R.id.postponedAdhan);
            boolean checked = hasPermission(PERMISSION_PHONE_STATE) && newSettings.getPostponedAdhan() == 1;
            postponedAdhan.setChecked(checked);
            postponedAdhan.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    askPhonePermission(view);
                }
            });
            Switch isAlarmClock = v.findViewById(R.id.isAlarmClock);
            isAlarmClock.setChecked(newSettings.isAlarmClock());

            Switch isAlarmDoze = v.findViewById(R.id.isAlarmDoze);
            {
                // Reads the current exemption without prompting the user.
                checked = checkBatteryOptimisation(false);

                isAlarmDoze.setChecked(checked);
            }
            // The result returns through onActivityResult, which resets the switch to the actual
            // exemption state.
            isAlarmDoze.setOnClickListener(view -> {
                checkBatteryOptimisation(true);
            });
            v.findViewById(R.id.toubleCheck).setOnClickListener(view -> {
                // Inside the lambda, this is the adapter, so outerFragment is used to reach the
                // enclosing fragment's private openAppSetting.
                this.outerFragment().openAppSetting();
            });
        }

        /**
         * Fills the location page and wires the search box, the location-mode switch and the
         * country and city pickers. The tag of btn_select_city holds the CountryName constant
         * name, which the city picker reads back.
         */
        private void instantiateItem2(View v) {
            EditText editText = v.findViewById(R.id.txtSearch);
            editText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    // Only the key-down Enter event starts a search and is consumed; key-up events
                    // and other keys pass through.
                    if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        searchCity(null);
                        return true;
                    }
                    return false;
                }
            });

            // The stored country is kept as a name and resolved with findByName; its enum name
            // then seeds the city button's tag.
            CountryName countryName = CountryName.findByName(newSettings.getCountry());
            v.findViewById(R.id.btn_select_city).setTag(countryName.name());

            ImageView flag = v.findViewById(R.id.country_flag);
            flag.setImageResource(countryName.drawable());

            setText(v, R.id.textView2, countryName.fullName());
            setText(v, R.id.textView3, newSettings.getCity());

            // %02f keeps the default six decimals, so 48.8566 shows as 48.856600; searchCity and
            // the city picker format these views differently.
            setText(v, R.id.textView4, String.format(Locale.US, "%02f", newSettings.lattitude().decimal()));
            setText(v, R.id.textView5, String.format(Locale.US, "%02f", newSettings.longitude().decimal()));
            setText(v, R.id.textView6, String.format(Locale.US, "%02f", newSettings.getAltitude()));

            // Tags are seeded with the stored values, so leaving the page without a search saves
            // the same coordinates back.
            v.findViewById(R.id.textView4).setTag(newSettings.lattitude().decimal());
            v.findViewById(R.id.textView5).setTag(newSettings.longitude().decimal());
            v.findViewById(R.id.textView6).setTag(newSettings.getAltitude());


            Switch locationMode = v.findViewById(R.id.locationMode);
            locationMode.setChecked(newSettings.isLocationMode());
            // Writes the mode into newSettings at once and swaps the manual and automatic sections
            // inside the switch's parent.
            locationMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    newSettings.setLocationMode(((Switch) view).isChecked());
                    View parent = (View) view.getParent();
                    if (newSettings.isLocationMode()) {
                        setGone(parent, R.id.manualLocationSetting);
                        setVisible(parent, R.id.automaticLocationSetting);
                    } else {
                        setGone(parent, R.id.automaticLocationSetting);
                        setVisible(parent, R.id.manualLocationSetting);
                    }
                }
            });
            // setChecked does not fire the click listener, so the sections are set here for the
            // stored mode.
            if (newSettings.isLocationMode()) {
                setGone(v, R.id.manualLocationSetting);
                setVisible(v, R.id.automaticLocationSetting);
            } else {
                setGone(v, R.id.automaticLocationSetting);
                setVisible(v, R.id.manualLocationSetting);
            }

            View btnSearch = v.findViewById(R.id.btnSearch);
            btnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchCity(view);
                }
            });

            // Country picker showing a filterable list. Choosing a country updates the name and
            // flag and puts the constant name in the tag of btn_select_city. It then clicks that
            // button, so the city picker opens for the new country. The country text is what
            // saveSettings stores.
            v.findViewById(R.id.btn_select_country).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View viewPicker = ((LayoutInflater) FragmentSettings.this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.dialog_picker, (ViewGroup) fragmentView.findViewById(R.id.body));
                    ((EditText) viewPicker.findViewById(R.id.dialog_picker_search)).setHint("Search a country...");

                    FragmentSettings.this.setArabicTypeFace(viewPicker);
                    final AlertDialog alertDialog = new AlertDialog.Builder(FragmentSettings.this.getContext()).create();
                    RecyclerView rv = viewPicker.findViewById(R.id.dialog_picker_list);
                    CountryListAdapter adapter = new CountryListAdapter(new CountryListAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(CountryName item) {
                            FragmentSettings.this.setText(R.id.textView2, item.fullName());
                            ((ImageView) fragmentView.findViewById(R.id.country_flag)).setImageResource(item.drawable());
                            FragmentSettings.this.fragmentView.findViewById(R.id.btn_select_city).setTag(item.name());
                            alertDialog.cancel();
                            FragmentSettings.this.fragmentView.findViewById(R.id.btn_select_city).performClick();
                            mListener.fullscreen();
                        }
                    });

                    LinearLayoutManager layoutManager = new LinearLayoutManager(FragmentSettings.this.getContext());
                    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rv.getContext(),
                            layoutManager.getOrientation());
                    rv.setAdapter(adapter);

                    // A layout manager and a divider are added only when the list has none, so a
                    // list that already has them does not get a second one.
                    if (rv.getLayoutManager() == null)
                        rv.setLayoutManager(layoutManager);
                    if (rv.getItemDecorationCount() == 0)
                        rv.addItemDecoration(dividerItemDecoration);

                    TextView txtSearch = viewPicker.findViewById(R.id.dialog_picker_search);
                    txtSearch.setHint("Search a country");
                    txtSearch.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            // Each text change filters the adapter with the whole current text.
                            adapter.getFilter().filter(charSequence.toString());
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                        }
                    });

                    alertDialog.setView(viewPicker);
                    alertDialog.show();


                }
            });

            // City picker for the country named by this button's tag. Choosing a city fills the
            // name and coordinate views and stores the coordinates as Double tags for
            // saveSettings.
            v.findViewById(R.id.btn_select_city).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // valueOf throws for a tag that is not a CountryName constant; in this class
                    // the tag is set only from enum names.
                    CountryName countryName = CountryName.valueOf((String) v.getTag());
                    View viewPicker = ((LayoutInflater) FragmentSettings.this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.dialog_picker, (ViewGroup) fragmentView.findViewById(R.id.body));
                    ((EditText) viewPicker.findViewById(R.id.dialog_picker_search)).setHint("Search a city...");

                    FragmentSettings.this.setArabicTypeFace(viewPicker);
                    final AlertDialog alertDialog = new AlertDialog.Builder(FragmentSettings.this.getContext()).create();
                    RecyclerView rv = viewPicker.findViewById(R.id.dialog_picker_list);
                    CityListAdapter adapter = new CityListAdapter(FragmentSettings.this.getContext(), countryName, new CityListAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(City city) {
                            FragmentSettings.this.setText(R.id.textView3, city.getName());
                            FragmentSettings.this.setText(R.id.textView4, city.getLatitude());
                            FragmentSettings.this.setText(R.id.textView5, city.getLongitude());
                            FragmentSettings.this.setText(R.id.textView6, city.getAltitude());
                            // Double.valueOf gives the boxed Double that getDoubleTag reads back,
                            // while the text views receive the city's values without formatting.
                            fragmentView.findViewById(R.id.textView4).setTag(Double.valueOf(city.getLatitude()));
                            fragmentView.findViewById(R.id.textView5).setTag(Double.valueOf(city.getLongitude()));
                            fragmentView.findViewById(R.id.textView6).setTag(Double.valueOf(city.getAltitude()));
                            alertDialog.cancel();
                            mListener.fullscreen();
                        }
                    });

                    LinearLayoutManager layoutManager = new LinearLayoutManager(FragmentSettings.this.getContext());
                    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rv.getContext(),
                            layoutManager.getOrientation());
                    rv.setAdapter(adapter);

                    if (rv.getLayoutManager() == null)
                        rv.setLayoutManager(layoutManager);
                    if (rv.getItemDecorationCount() == 0)
                        rv.addItemDecoration(dividerItemDecoration);

                    TextView txtSearch = viewPicker.findViewById(R.id.dialog_picker_search);
                    txtSearch.setHint("Search a city");
                    txtSearch.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            adapter.getFilter().filter(charSequence.toString());
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                        }
                    });

                    alertDialog.setView(viewPicker);
                    alertDialog.show();
                }
            });

        }

        /**
         * Fills the method page: calcMode on means automatic with a picked method, and off shows
         * the manual angle and delay controls. The method picker writes the chosen MethodType's
         * ordinal into newSettings at once, and that ordinal indexes MethodType.values() when the
         * label is shown.
         */
        private void instantiateItem3(View v) {
            setChecked(v, R.id.calcMode, !newSettings.isMethodManual());
            setText(v, R.id.lbl_select_method, MethodType.values()[newSettings.getSpinCalcFjarIsha()].label);

            v.findViewById(R.id.btn_select_method).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View viewPicker = ((LayoutInflater) FragmentSettings.this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.dialog_picker, (ViewGroup) fragmentView.findViewById(R.id.body));

                    // The method picker hides the search box and wires no filter.
                    viewPicker.findViewById(R.id.dialog_picker_search).setVisibility(View.GONE);
                    final AlertDialog alertDialog = new AlertDialog.Builder(FragmentSettings.this.getContext()).create();
                    RecyclerView rv = viewPicker.findViewById(R.id.dialog_picker_list);
                    rv.addItemDecoration(new DividerItemDecoration(FragmentSettings.this.getContext(), DividerItemDecoration.VERTICAL));

                    MethodListAdapter adapter = new MethodListAdapter(FragmentSettings.this.getContext(), new MethodListAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(MethodType item) {
                            setText(R.id.lbl_select_method, item.label);
                            newSettings.setSpinCalcFjarIsha(item.ordinal());
                            alertDialog.cancel();
                            mListener.fullscreen();
                        }
                    });
                    rv.setAdapter(adapter);
                    rv.setLayoutManager(new LinearLayoutManager(FragmentSettings.this.getContext()));
                    alertDialog.setView(viewPicker);
                    alertDialog.show();
                }
            });


            Switch calcMode = v.findViewById(R.id.calcMode);
            // Only swaps visibility while the user toggles; the manual flag itself is updated from
            // this switch in saveSettings.
            calcMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton sender, boolean checked) {
                    View parent = (View) sender.getParent();
                    if (checked) {
                        setGone(parent, R.id.lManualPref);
                        setVisible(parent, R.id.lAutoPref);
                    } else {
                        setVisible(parent, R.id.lManualPref);
                        setGone(parent, R.id.lAutoPref);
                    }
                }
            });

            // String.format fills the global_11 and global_12 templates with the current values;
            // timeCorrection later renders the same texts with getString and an argument.
            setText(v, R.id.txtFajrAngle, String.format(getString(R.string.global_11), String.valueOf(newSettings.getAngleFajr())));
            setText(v, R.id.txtIshaAngle, String.format(getString(R.string.global_11), String.valueOf(newSettings.getAngleIsha())));
            setText(v, R.id.txtIshaDelay, String.format(getString(R.string.global_12), String.valueOf(newSettings.getDelayIsha())));
            setChecked(v, R.id.chkIshaDelay, newSettings.isDelayIsha());

            // Initial visibility is set here because the change listener was attached after the
            // setChecked above, so it did not run for the stored value.
            if (newSettings.isMethodManual()) {
                setVisible(v, R.id.lManualPref);
                setGone(v, R.id.lAutoPref);
            } else {
                setGone(v, R.id.lManualPref);
                setVisible(v, R.id.lAutoPref);
            }

            // Each value has a minus button, its label and a plus button, which pass -1, 0 and +1.
            // timeCorrection chooses the value to change from the clicked view's tag, so each of
            // these views needs its target's name as a string tag in the layout.
            v.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timeCorrection(v, -1);
                }
            });
            v.findViewById(R.id.txtFajrAngle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timeCorrection(v, 0);
                }
            });
            v.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timeCorrection(v, +1);
                }
            });

            v.findViewById(R.id.Button04).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timeCorrection(v, -1);
                }
            });
            v.findViewById(R.id.txtIshaAngle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timeCorrection(v, 0);
                }
            });
            v.findViewById(R.id.Button01).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timeCorrection(v, +1);
                }
            });

            v.findViewById(R.id.Button04s).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timeCorrection(v, -1);
                }
            });
            v.findViewById(R.id.txtIshaDelay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timeCorrection(v, 0);
                }
            });
            v.findViewById(R.id.Button01s).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timeCorrection(v, +1);
                }
            });
        }

        /**
         * Radio pair for the Hanafi flag; radioMeth2 means Hanafi, and saveSettings reads only
         * that button.
         */
        private void instantiateItem4(View v) {
            setChecked(v, R.id.radioMeth1, !newSettings.isHanafi());
            setChecked(v, R.id.radioMeth2, newSettings.isHanafi());
        }

        /**
         * Fills the correction page with the Hijri correction stepper and the time-format choice,
         * where radioTime2 means 24-hour.
         */
        private void instantiateItem5(View v) {
            TextView hijri = v.findViewById(R.id.spinHijriCorrections);
            hijri.setText(getString(R.string.global_9, String.valueOf(newSettings.getHijriCorrection())));

            ((RadioButton) v.findViewById(R.id.radioTime1)).setChecked(!newSettings.isTime24h());
            ((RadioButton) v.findViewById(R.id.radioTime2)).setChecked(newSettings.isTime24h());

            // Button04 and Button01 ids also appear on the method page; listeners are set on this
            // page's own views, and the tags decide which value changes.
            v.findViewById(R.id.Button04).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timeCorrection(v, -1);
                }
            });
            v.findViewById(R.id.spinHijriCorrections).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timeCorrection(v, 0);
                }
            });
            v.findViewById(R.id.Button01).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timeCorrection(v, +1);
                }
            });
        }

        /**
         * Adjusts one numeric setting chosen by the clicked view's string tag, writes it into
         * newSettings right away and refreshes its label. add is -1 or +1 to step, or 0 to reset
         * to 0 before clamping, which yields the range minimum for angles and delay. A tag that
         * matches none of the four names changes nothing.
         */
        public void timeCorrection(View v, int add) {


            String key = (String) v.getTag();

            if ("spinHijriCorrections".equals(key)) {

                // The label is looked up from fragmentView rather than taken from the clicked
                // view, because the click may come from a button.
                TextView labelView = fragmentView.findViewById(R.id.spinHijriCorrections);


                {
                    int value = add == 0 ? 0 : newSettings.getHijriCorrection() + add;
                    // Stays within -5 to 5: 5 + 1 gives 6, clamped to 5, and a reset gives 0.
                    value = Math.max(-5, Math.min(5, value));

                    newSettings.setHijriCorrection(value);

                    labelView.setText(getString(R.string.global_9, String.valueOf(value)));
                }


            } else if ("txtIshaAngle".equals(key)) {
                TextView labelView = fragmentView.findViewById(R.id.txtIshaAngle);


                int value = add == 0 ? 0 : newSettings.getAngleIsha() + add;
                // Stays within 10 to 20: 18 + 1 gives 19, 20 + 1 is clamped to 20, and a reset
                // gives 0, raised to 10.
                value = Math.max(10, Math.min(20, value));

                newSettings.setAngleIsha(value);

                labelView.setText(getString(R.string.global_11, String.valueOf(value)));

            } else if ("txtFajrAngle".equals(key)) {
                TextView labelView = fragmentView.findViewById(R.id.txtFajrAngle);


                int value = add == 0 ? 0 : newSettings.getAngleFajr() + add;
                // Same 10 to 20 range as the Isha angle, with a reset landing on 10.
                value = Math.max(10, Math.min(20, value));

                newSettings.setAngleFajr(value);

                labelView.setText(getString(R.string.global_11, String.valueOf(value)));
            } else if ("txtIshaDelay".equals(key)) {
                TextView labelView = fragmentView.findViewById(R.id.txtIshaDelay);


                int value = add == 0 ? 0 : newSettings.getDelayIsha() + add;
                // Stays within 30 to 120: 120 + 1 is clamped to 120, and a reset gives 0, raised
                // to 30.
                value = Math.max(30, Math.min(120, value));

                newSettings.setDelayIsha(value);

                labelView.setText(getString(R.string.global_12, String.valueOf(value)));
            }
        }

        @Override
        public void destroyItem(@NonNull ViewGroup parent, int position, @NonNull Object object) {
            // Removes the page view; if the page comes back it is inflated afresh from
            // newSettings, so widget values survive only if saveSettings ran for it first.
            parent.removeView((View) object);
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself, so identity is the match.
            return view == object;
        }

        @Override
        public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
        }

        /**
         * No adapter state is saved or restored; pages are always rebuilt from newSettings.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(@NonNull ViewGroup container) {
        }

        /**
         * Gives lambdas inside the adapter, where this refers to the adapter, access to the
         * enclosing fragment.
         */
        private FragmentSettings outerFragment() {
            return FragmentSettings.this;
        }
    }
}
