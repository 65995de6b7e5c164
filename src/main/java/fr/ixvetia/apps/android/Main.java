/*
 * Runs the app's main screen: a ViewFlipper whose home child shows the clock, today's prayer
 * times, moon, sun and next event, and whose second child, page2, receives one detail layout at a
 * time (moon phases, sun times, events, qibla compass, week calendar, or one of two ViewPager
 * settings wizards). The show* methods inflate a layout into page2, record its id in
 * currentAnimationViewId and animate the flipper; showHomePage reads a view id to choose the
 * reverse slide. Settings widgets keep their numeric values in view tags, which each adapter's
 * saveSettings copies into preferences on every page turn and commitSettings persists. A bound
 * service reschedules notifications after a commit, and a Handler redraws the clock every second.
 */
package fr.ixvetia.apps.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.adapters.CityWheelAdapter;
import antistatic.spinnerwheel.adapters.CountryWheelAdapter;
import antistatic.spinnerwheel.adapters.MethodWheelAdapter;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;
import antistatic.spinnerwheel.adapters.ToneWheelAdapter;

import com.googlecode.melvono.widgets.gridcalendar.GridCalendar;

import fr.ixvetia.apps.android.receivers.Time4SalatAlarmController;
import fr.ixvetia.apps.android.services.ITime4SalatService;
import fr.ixvetia.apps.android.services.Time4SalatService;
import fr.ixvetia.apps.android.services.Time4SalatServiceBinder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import fr.ixvetia.apps.android.jitl.Jitl;
import fr.ixvetia.apps.android.jitl.Location;
import fr.ixvetia.apps.android.datas.CountryName;
import fr.ixvetia.apps.android.models.City;
import fr.ixvetia.apps.android.models.IslamicCalendar;

/**
 * Activity that owns the flipper, the shared facade, the compass sensor state and both settings
 * adapters; inner classes and listeners reach its fields directly, so they must run on the UI
 * thread.
 */
@SuppressLint("NewApi")
public class Main extends Activity {

    public static final String TAG="TIME4SALAT";
    /**
     * Shared source of preferences and computed times; it is replaced by a RELOAD instance after
     * global settings are committed so later reads see the new values.
     */
    private Time4SalatImpl facade; 
    private ViewFlipper flipper;
    private LayoutInflater layoutInflater;
    private LinearLayout page2;
    private SimpleDateFormat clockFormatter;
    /**
     * Screen rotation offset in degrees set by showQiblaPage: 0, -90, -180 or -270. The sensor
     * listener adds it to every dial and marker angle and subtracts it from the shown heading.
     */
    private int orientation;
    /* If animation Holder */ 
    private int currentAnimationViewId;
     /* if there is a Key associated with the holder */
    private String currentAnimationViewIdKey;

    // The viewpager
    private ViewPager mViewPager;
    /**
     * Fonts loaded from assets in onCreate; digital is used for times and dates, oriental for the
     * prayer names.
     */
    Typeface digital,oriental;
    /**
     * Set asynchronously by the ServiceConnection once binding completes, so it can still be null
     * right after onCreate; both commitSettings methods check it before rescheduling.
     */
    private ITime4SalatService time4SalatService;

    public static ITime4SalatService service;
    private Locale locale;
    /**
     * Moon state labels indexed by the value of moon().state(); the resources are listed in the
     * order 1, 8, 7, 6, 5, 4, 3, 2, so index 1 maps to moon_8.
     */
    private String[] moonStates;
    long delay;
    long nextPrayerTime;
    
    
    /**
     * Saves which detail page is open (and, for the salat settings page, which prayer), so
     * onCreate can rebuild that page after the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    outState.putInt("page2", currentAnimationViewId);
	    outState.putString("page2Key", currentAnimationViewIdKey);
    }

    
    /**
     * Sets up fonts, views, the clock tick, the facade and the home page in that order; updateUI
     * needs both the facade and moonStates, so it must come after them, and the saved page is only
     * rebuilt once the home page is filled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    setContentView(R.layout.today);
	    locale = Locale.getDefault();
	    
	    // hide notification if user hit them.
	    String from = getIntent().getStringExtra("from");
	    // When the activity is opened from the alarm receiver's notification, every notification
	    // of the app is cleared and any adhan still playing is stopped.
	    if("Time4SalatAlarmReceiver".equals(from)){
	       NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	       nm.cancelAll(); 
	       Time4SalatAlarmController.stopSoundNotification();
	    }
	    // connect to service :
	    Intent intent = new Intent(this, Time4SalatService.class);
	    // Binding is asynchronous; time4SalatService is filled later by
	    // connection.onServiceConnected, and onStop/onRestart unbind and bind again.
	    bindService(intent, connection, Context.BIND_AUTO_CREATE);
	    
	    digital    = Typeface.createFromAsset(getAssets(),"fonts/civic.ttf");
	    oriental   = Typeface.createFromAsset(getAssets(), "fonts/alquran.ttf");
	    layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    flipper    = (ViewFlipper) findViewById(R.id.details);
	    page2      = (LinearLayout) findViewById(R.id.page_2);
	    
	    // Removing before posting guarantees a single self-reposting tick chain, even if onCreate
	    // runs again on the same handler.
	    mHandler.removeCallbacks(mUpdateTimeTask);
	    mHandler.postDelayed(mUpdateTimeTask, 1000);
	    
	    // Initialize all
	    facade  = Time4SalatImpl.getInstance(this, Time4SalatImpl.InstanceMode.RELOAD);
	    facade.forceWidgetUpdate(this);

	    // The clock pattern is chosen once here: with time24h true a time reads 14:05:09,
	    // otherwise 02:05:09. updateUI also uses this formatter for sunrise and sunset.
	    clockFormatter = new SimpleDateFormat(facade.preferences.time24h ? "HH:mm:ss" : "hh:mm:ss", locale);
	    // moonStates must be built before updateUI and showMoonPage, which both index it.
	    moonStates= new String[] 
				               {getString(R.string.moon_1),getString(R.string.moon_8),getString(R.string.moon_7),getString(R.string.moon_6),
				                getString(R.string.moon_5),getString(R.string.moon_4),getString(R.string.moon_3),getString(R.string.moon_2)};
	    
	    // update interface display.
	    updateUI();
	    
	    // Rebuilds the open detail page from the saved id using a throwaway View; ids not listed
	    // here, such as the week page or 0 for home, leave the home page showing.
	    if(savedInstanceState!=null){
	        View v = new View(this);
	        switch (savedInstanceState.getInt("page2")) {
	        case R.id.eventsPage:
	        	showEventsPage(v);
	            break;
	        case R.id.globalSettingPager:
	        	showSettingsPage(v);
	            break;
	        case R.id.moonPage:
	        	showMoonPage(v);
	            break;
	        case R.id.qiblaPage:
	        	showQiblaPage(v);
	            break;
	        case R.id.salatSettingPager:
	        	// showSalatSettings reads the prayer key from the view tag, so the saved key is
	        	// put back there before the call.
	        	String s = savedInstanceState.getString("page2Key");
	        	v.setTag(s);
	        	showSalatSettings(v);
	            break;
	        case R.id.sunPage:
	        	showSunPage(v);
	            break;
	            
	        }
	        
	    }
	    StatusBarTintApi.sendColorChangeIntent(0xFF098C34,0xFFFFFFFF, 0xFF098C34, 0xFFFFFFFF, this);
    }

    
    /**
     * On back button, back to previous screen, (if not the home page), else
     * finish.
     * 
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on a detail page returns home instead of leaving; back on the home page finishes
		// the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (flipper.getCurrentView().getId() != R.id.page_1) {
				View v = new View(this);
				// The KEYCODE_BACK tag tells showHomePage not to relaunch the external app on the
				// kuran page, and the id makes it choose the reverse animation of the page being
				// left.
				v.setTag("KEYCODE_BACK");
				v.setId(currentAnimationViewId);
				showHomePage(v);
				// Returns before super.onKeyDown, so the default back handling is not started for
				// this press.
				return false;
			} else {
				// After finish() the method still falls through to super.onKeyDown below.
				finish();
			}
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (flipper.getCurrentView().getId() == R.id.page_1){
				// A real view is passed so showSettingsPage slides the settings in vertically
				// rather than calling a plain showNext.
				showSettingsPage(findViewById(R.id.lBottom));
			} else {
				// Leaving the compass page stops its sensor and releases its lock, as showHomePage does.
				if (currentAnimationViewId == R.id.qiblaPage) {
					if (sensorrunning) mySensorManager.unregisterListener(mySensorEventListener);
					sensorrunning = false;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				}
				// Any open detail page leaves with the downward slide, whichever way it came in.
				goBackVertical();
			}
		}
	    return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause(){
    	// update the widget /service when Main.java is paused...
    	if(facade==null) facade  = Time4SalatImpl.getInstance(this, Time4SalatImpl.InstanceMode.NORMAL);
    	facade.forceWidgetUpdate(this);
    	// The compass sensor stops while paused; onResume starts it again.
    	if (sensorrunning) mySensorManager.unregisterListener(mySensorEventListener);
    	super.onPause();
    }
    
    @Override
    public void onResume(){
    	super.onResume();
	    if(facade==null) facade  = Time4SalatImpl.getInstance(this, Time4SalatImpl.InstanceMode.NORMAL);
	    // Pairs with onPause, which unregisters without clearing sensorrunning; the flag still
	    // being true means the compass page is open and needs its listener back.
	    if (sensorrunning) mySensorManager.registerListener(mySensorEventListener,
	    		mySensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
    	// Times, highlight and next event may have moved on while the activity was paused, so the
    	// home page is refilled on every resume.
    	updateUI();
    	StatusBarTintApi.sendColorChangeIntent(0xFF098C34,0xFFFFFFFF, 0xFF098C34, 0xFFFFFFFF, this);
    }
    
    @Override
    protected void onStop() {
    	// Unbinding throws when no binding is registered, for example if stop happens twice; the
    	// exception is ignored so onStop always reaches super.
    	try {unbindService(connection);} catch (Exception e) {}
    	super.onStop();    
    }
	
    
	/**
	 * Hides the manual preference panel; the view argument is not used.
	 */
	public void switchAutomaticPrefPanel(View v){
		findViewById(R.id.lManualPref).setVisibility(View.GONE);
	}
	
	public void switchManualPrefPanel(View v){
		findViewById(R.id.lManualPref).setVisibility(View.VISIBLE);
	}
    
	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop unbound the service; coming back binds it again.
		bindService(new Intent(this, Time4SalatService.class), connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		// Without this, mUpdateTimeTask would keep reposting itself every second after the
		// activity is gone.
		mHandler.removeCallbacks(mUpdateTimeTask);
		super.onDestroy();
	}
	
	private void unHighlight(int viewId,boolean enlarge){
		// Grey, with time labels reset to 30 sp on density below 2.0 or 40 sp otherwise; name
		// labels keep their size because enlarge is false.
		float textSize = isLowDensity()?30:40;
		TextView text = ((TextView)findViewById(viewId));
		text.setTextColor(Color.parseColor("#ffcecece"));
		if(enlarge) 
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
	}

	private void highlight(int viewId,boolean enlarge){
		// White, with time labels enlarged to 40 sp on low density or 50 sp otherwise, always 10
		// sp more than unHighlight.
		float textSize = isLowDensity()?40:50;
		TextView text = ((TextView)findViewById(viewId));
		text.setTextColor(Color.WHITE);
		if(enlarge)
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
	}

	/**
	 * The id is ignored; it always slides the next flipper child in from the right.
	 */
	public void switchOffAnimator( int id ) {
    	goNext();
	}

	/**
	 * Animate view in to the LEFT.
	 * @param id
	 *            The view id, no reliable, use to remove view programmatically
	 *            if necessary.
	 */
	public void switchLeftAnimator( int id ) {
	    goBack();
	}

	/**
	 * Animate view in to the RIGHT.
	 * @param id
	 *            The view id, no reliable, use to remove view programmatically
	 *            if necessary.
	 */
	public void switchRightAnimator( int id ) {
	    // Shows the next child but with the left-to-right slide normally used for going back.
	    Animation animation = inFromLeftAnimation();
	    flipper.setInAnimation( animation );
	    flipper.setOutAnimation( outToRightAnimation() );
	    flipper.showNext();
	}

	/**
	 * Fills the moon page: current state, age, distance, an image per day of age, and a nine-row
	 * table of upcoming phase dates, times and states.
	 */
	@SuppressWarnings("deprecation")
	public void showMoonPage( View view ) {
		StatusBarTintApi.sendColorChangeIntent(0xFF34495E,0xFFFFFFFF, 0xFFE3E3E3, 0xFF000000, this);
	    currentAnimationViewId=R.id.moonPage;
	    switchOffAnimator(R.id.lMoon);
	    
	    View v = layoutInflater.inflate(R.layout.moon, null);
	    LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	    v.setLayoutParams(params);
	    // page2 holds exactly one detail layout; clearing it first stops pages from stacking up.
	    page2.removeAllViews();

	    TextView t = ((TextView)v.findViewById(R.id.txt0));
	    // state() must be 0 to 7 to index moonStates.
	    t.setText(moonStates[facade.moon().state()]);

	    t = ((TextView)v.findViewById(R.id.txt1));
	    t.setText(facade.moon().age()+" "+getString(R.string.day));

	    t = ((TextView)v.findViewById(R.id.txt2));
	    t.setText(getString(R.string.moon_12)+"\n"+facade.moon().distance()+" "+getString(R.string.km));

	    // Three parallel arrays: row j shows the date, the time and the state of
	    // monthStates().get(j), so monthStates must have at least nine entries.
	    int[] lbls = new int[]{R.id.lbl3, R.id.lbl4, R.id.lbl5, R.id.lbl6, R.id.lbl7, R.id.lbl8, R.id.lbl9, R.id.lbl10, R.id.lbl11};
	    int[] hxts = new int[]{R.id.hxt3, R.id.hxt4, R.id.hxt5, R.id.hxt6, R.id.hxt7, R.id.hxt8, R.id.hxt9, R.id.hxt10, R.id.hxt11};
	    int[] txts = new int[]{R.id.txt3, R.id.txt4, R.id.txt5, R.id.txt6, R.id.txt7, R.id.txt8, R.id.txt9, R.id.txt10, R.id.txt11};
	    
	    ImageView moonImage = (ImageView) v.findViewById(R.id.moonImg);
	    int age = facade.moon().age();
	    int[] moonImages = new int[]{R.drawable.moon0,R.drawable.moon1,R.drawable.moon2,
	                             R.drawable.moon3,R.drawable.moon4,R.drawable.moon5,
	                             R.drawable.moon6,R.drawable.moon7,R.drawable.moon8,
	                             R.drawable.moon9,R.drawable.moon10,R.drawable.moon11,
	                             R.drawable.moon12,R.drawable.moon13,R.drawable.moon14,
	                             R.drawable.moon15,R.drawable.moon16,R.drawable.moon17,
	                             R.drawable.moon18,R.drawable.moon19,R.drawable.moon20,
	                             R.drawable.moon21,R.drawable.moon22,R.drawable.moon23,
	                             R.drawable.moon24,R.drawable.moon25,R.drawable.moon26,
	                             R.drawable.moon27,R.drawable.moon28,R.drawable.moon29};
	    
	    // One image per day of moon age: age must be 0 to 29, e.g. age 14 shows moon14.
	    moonImage.setImageResource(moonImages[age]);

	    for(int j=0;j<lbls.length;j++){
		Date d = facade.moon().monthStates().get(j).date().getTime();
	        // The date pattern comes from a string resource so each language can order day, month
	        // and year.
	        String dateText = new SimpleDateFormat(getString(R.string.ddmmyyyy),locale).format(d);
    		t = (TextView) v.findViewById(lbls[j]);
 		t.setTypeface(digital);
    		t.setText(dateText);

    		// Rebuilt per row from the current time24h, so these times follow the preference even
    		// though clockFormatter does not.
    		SimpleDateFormat format = new SimpleDateFormat(facade.preferences.time24h ? "HH:mm" : "hh:mm",locale);
    		String timeText = format.format(d);
    		t = (TextView) v.findViewById(hxts[j]);
 		t.setTypeface(digital);
    		t.setText(timeText);

    		t = (TextView) v.findViewById(txts[j]);
 		t.setTypeface(digital);
    		t.setText(moonStates[facade.moon().monthStates().get(j).state()]);
	    }

	    page2.addView(v);
	}


	/**
	 * Fills the sun page: place, today's date and day of year, then eight times in order, three
	 * dawn variants, sunrise, sunset and three twilight variants.
	 */
	public void showSunPage( View view ) {
		StatusBarTintApi.sendColorChangeIntent(0xFFF39C12,0xFFFFFFFF, 0xFFE3E3E3, 0xFF000000, this);
	    currentAnimationViewId=R.id.sunPage;
	    switchOffAnimator(R.id.lSun);
	    
	    View v = layoutInflater.inflate(R.layout.sun, null);
	    LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	    v.setLayoutParams(params);
	    page2.removeAllViews();

	    TextView t = ((TextView)v.findViewById(R.id.txt0));
	    // City, country and coordinates, one per line, the coordinates joined with commas.
	    t.setText(facade.preferences.city+" \n "+facade.preferences.country+" \n "+facade.preferences.getHumanLocation(","));

	    t = ((TextView)v.findViewById(R.id.txt0Day));
	    SimpleDateFormat formatter = new SimpleDateFormat(getString(R.string.ddmmmmyyyy), locale);
	    t.setText(formatter.format(Calendar.getInstance().getTime()));

	    t = ((TextView)v.findViewById(R.id.txt1Day));
	    // Day of year from the current calendar, e.g. 1 February gives "Jour 32 de l'année".
	    t.setText("Jour "+Calendar.getInstance().get(Calendar.DAY_OF_YEAR)+" de l'ann\u00e9e");
	    
	    t = ((TextView)v.findViewById(R.id.txt1));
 	    t.setTypeface(digital);
	    t.setText(facade.sun().getAstronomicalDawn());
	    
	    t = ((TextView)v.findViewById(R.id.txt2));
 	    t.setTypeface(digital);
	    t.setText(facade.sun().getBoatingDawn());

	    t = ((TextView)v.findViewById(R.id.txt3));
 	    t.setTypeface(digital);
	    t.setText(facade.sun().getCivilDawn());

	    t = ((TextView)v.findViewById(R.id.txt4));
 	    t.setTypeface(digital);
	    t.setText(facade.sun().getSunrise());

	    t = ((TextView)v.findViewById(R.id.txt5));
 	    t.setTypeface(digital);
	    t.setText(facade.sun().getSunset());
	    
	    t = ((TextView)v.findViewById(R.id.txt6));
 	    t.setTypeface(digital);
	    t.setText(facade.sun().getCivilTwilight());

	    t = ((TextView)v.findViewById(R.id.txt7));
 	    t.setTypeface(digital);
	    t.setText(facade.sun().getNauticalTwilight());

	    t = ((TextView)v.findViewById(R.id.txt8));
 	    t.setTypeface(digital);
	    t.setText(facade.sun().getAstronomicalTwilight());
	    

	    page2.addView(v);
	}


	/**
	 * Fills the events page with eight events; index 0 to 7 of getEventName and getEvent must
	 * follow the label order, and the labels' ids are what showCustomDialog switches on.
	 */
	public void showEventsPage( View view ) {
		StatusBarTintApi.sendColorChangeIntent(0xFF8E44AD,0xFFFFFFFF, 0xFFE3E3E3, 0xFF000000, this);
	    currentAnimationViewId=R.id.eventsPage;
	    switchOffAnimator(R.id.lEvents);
	    
	    View v = layoutInflater.inflate(R.layout.events, null);
	    LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	    v.setLayoutParams(params);
	    page2.removeAllViews();

	    TextView lblACHOURA = ((TextView)v.findViewById(R.id.lblACHOURA));
	    TextView lblCHAABANE = ((TextView)v.findViewById(R.id.lblCHAABANE));
	    TextView lblRAMADAN = ((TextView)v.findViewById(R.id.lblRAMADAN));
	    TextView lblLEILA_AL_QADR = ((TextView)v.findViewById(R.id.lblLEILA_AL_QADR));
	    TextView lblAID_EL_FITR = ((TextView)v.findViewById(R.id.lblAID_EL_FITR));
	    TextView lblCHAWAL = ((TextView)v.findViewById(R.id.lblCHAWAL));
	    TextView lblARAFATE = ((TextView)v.findViewById(R.id.lblARAFATE));
	    TextView lblAID_EL_ADHA = ((TextView)v.findViewById(R.id.lblAID_EL_ADHA));

	    TextView txtACHOURA = ((TextView)v.findViewById(R.id.txtACHOURA));
	    TextView txtCHAABANE = ((TextView)v.findViewById(R.id.txtCHAABANE));
	    TextView txtRAMADAN = ((TextView)v.findViewById(R.id.txtRAMADAN));
	    TextView txtLEILA_AL_QADR = ((TextView)v.findViewById(R.id.txtLEILA_AL_QADR));
	    TextView txtAID_EL_FITR = ((TextView)v.findViewById(R.id.txtAID_EL_FITR));
	    TextView txtCHAWAL = ((TextView)v.findViewById(R.id.txtCHAWAL));
	    TextView txtARAFATE = ((TextView)v.findViewById(R.id.txtARAFATE));
	    TextView txtAID_EL_ADHA = ((TextView)v.findViewById(R.id.txtAID_EL_ADHA));
	    
	    ((TextView)v.findViewById(R.id.txtEventsYear)).setText(facade.events().getGYear()+"/"+facade.events().getHYear());
	    // Names and dates use the same indices, so label i and date i always describe the same
	    // event.
	    lblACHOURA.setText(facade.events().getEventName(0));
	    lblCHAABANE.setText(facade.events().getEventName(1));
	    lblRAMADAN.setText(facade.events().getEventName(2));
	    lblLEILA_AL_QADR.setText(facade.events().getEventName(3));
	    lblAID_EL_FITR.setText(facade.events().getEventName(4));
	    lblCHAWAL.setText(facade.events().getEventName(5));
	    lblARAFATE.setText(facade.events().getEventName(6));
	    lblAID_EL_ADHA.setText(facade.events().getEventName(7));
	    
	    txtACHOURA.setText(facade.events().getEvent(0));
	    txtCHAABANE.setText(facade.events().getEvent(1));
	    txtRAMADAN.setText(facade.events().getEvent(2));
	    txtLEILA_AL_QADR.setText(facade.events().getEvent(3));
	    txtAID_EL_FITR.setText(facade.events().getEvent(4));
	    txtCHAWAL.setText(facade.events().getEvent(5));
	    txtARAFATE.setText(facade.events().getEvent(6));
	    txtAID_EL_ADHA.setText(facade.events().getEvent(7));
	    
	    page2.addView(v);
	}
	
	/**
	 * Opens a dialog explaining the tapped event; the title and message are chosen by the label id
	 * from the events page.
	 */
	public void showCustomDialog(View v){
		String msg; String title;
		switch (v.getId()) {
		case R.id.lblAID_EL_FITR: title= getString(R.string.events_70); msg = getString(R.string.events_71); break;
		case R.id.lblAID_EL_ADHA: title= getString(R.string.events_80); msg =getString(R.string.events_81); break;
		case R.id.lblRAMADAN:     title= getString(R.string.events_50); msg =getString(R.string.events_51);break;
		case R.id.lblLEILA_AL_QADR:title=getString(R.string.events_60); msg=getString(R.string.events_61); break;
		case R.id.lblACHOURA:     title=getString(R.string.events_00); msg=getString(R.string.events_01); break;
		case R.id.lblCHAABANE:    title=getString(R.string.events_20); msg=getString(R.string.events_21);break;
		case R.id.lblCHAWAL:      title=getString(R.string.events_30); msg=getString(R.string.events_31);break;
		case R.id.lblARAFATE:     title=getString(R.string.events_10); msg=getString(R.string.events_11);break;
		// Any view that is not one of the eight event labels gets a generic title and message.
		default: msg="Erreur"; title="oops";
			break;
		}
		LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Inflated with the activity's body view as parent, then filled with the chosen text and
		// the app icon.
		View layout = inflater.inflate(R.layout.customdialog, (ViewGroup) findViewById(R.id.body));

		((TextView)layout.findViewById(R.id.msg)).setText(msg);
		((TextView)layout.findViewById(R.id.head)).setText(title); 
		((ImageView)layout.findViewById(R.id.img)).setImageResource(R.drawable.t4s);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	
	/**
	 * Qibla bearing as shown on the compass page: a positive degree d becomes 360 - d and a
	 * negative one is negated, e.g. 45 becomes 315, -30 becomes 30, 0 stays 0.
	 */
	private int qiblaPos = 0;
	/**
	 * Heading of the last redraw; it is the start angle of the next rotation and the centre of the
	 * ignore band.
	 */
	private int lastPos = 0;
	/**
	 * Whether the found images are showing, so they are swapped only when the state changes rather
	 * than on every reading.
	 */
	boolean isGreen=false;
	
	/**
	 * Opens the qibla compass: computes the bearing, locks the screen in its current rotation, and
	 * starts the orientation sensor when one exists.
	 */
	public void showQiblaPage( View view ) {
		StatusBarTintApi.sendColorChangeIntent(0xFFC0392B,0xFFFFFFFF, 0xFFE3E3E3, 0xFF000000, this);
		currentAnimationViewId=R.id.qiblaPage;
	    switchOffAnimator(R.id.lCompass);
	    
	    View v = layoutInflater.inflate(R.layout.qibla, null);
	    LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	    v.setLayoutParams(params);

	    page2.removeAllViews();
	    
	    dir = ((TextView)v.findViewById(R.id.txtCompassDir));
	    // Converted once per visit; the listener reads qiblaPos on every sensor event.
	    qiblaPos = facade.qibla.getDegree();
	    if(qiblaPos > 0) qiblaPos = 360 - (qiblaPos);
	    else qiblaPos *= -1;

	    // Adjust the correct rotation
	    Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        ivQibla         = ((ImageView)v.findViewById(R.id.imgCompassDir));
	    orientation = 0;
	    // Locking the orientation keeps the sensor's frame and the offset fixed while the compass
	    // is open, e.g. ROTATION_90 locks landscape and sets orientation to -90.
	    switch (display.getRotation())
	    {
	        case Surface.ROTATION_90:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        	orientation -= 90;
	            break;
	        case Surface.ROTATION_180:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	        	orientation -= 180;
	            break;
	        case Surface.ROTATION_270:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
	        	orientation -= 270;
	            break;
	        default:
	        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	            break;
	    }   
	    ((TextView)v.findViewById(R.id.txtCompassLoc)).setText(facade.preferences.city); 
	    ((TextView)v.findViewById(R.id.txtQiblaDir)).setText(getString(R.string.qibleInfo)+" "+qiblaPos+getString(R.string.fromNorth));
	    
		// The manager is only obtained here, so onPause, onResume and onKeyDown touch it only
		// after this page has been opened once.
		mySensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		Sensor mSensor = mySensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		// On a device without this sensor the page still shows the bearing, but sensorrunning
		// stays false so no later step tries to unregister.
		if(mSensor != null){
			mySensorManager.registerListener(mySensorEventListener,
				mSensor,
				SensorManager.SENSOR_DELAY_GAME);
			sensorrunning = true;
			Toast.makeText(this, "Start ORIENTATION Sensor ", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(this, "No ORIENTATION Sensor", Toast.LENGTH_LONG).show();
			sensorrunning = false;
	    }    

	    page2.addView(v);
	}
	
	/**
	 * Compass state shared between showQiblaPage, the listener and the lifecycle methods; dir and
	 * ivQibla point into the current qibla layout.
	 */
	SensorManager mySensorManager;
	boolean sensorrunning;
	TextView dir;
	ImageView ivQibla;
	LocationManager mlocManager;
	
	/**
	 * Redraws the compass on each heading change: text, found colour, dial and qibla marker all
	 * rotate from lastPos to the new heading.
	 */
	private SensorEventListener mySensorEventListener = new SensorEventListener(){
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}
		
		@Override
		public void onSensorChanged(SensorEvent evt) {
			// values[0] is the azimuth in degrees, rounded to an int.
			int curPos = Math.round(evt.values[0]);
			
			// tolerate -2 / +2 
			int min = curPos - 2;
			int max = curPos + 2; 
			// Readings within 1 degree of the last drawn heading are ignored: lastPos 100 skips
			// curPos 101 (99 < 100 < 103) but redraws at 102 (100 < 100 fails).
			if(min < lastPos && lastPos < max) {} else {
				// The shown heading removes the rotation offset, e.g. curPos 30 in ROTATION_90
				// reads 120.
				dir.setText(String.valueOf(curPos-orientation)+getString(R.string.fromNorth));
				// The qibla counts as found when its bearing, shifted by the rotation offset, lies
				// inside the same plus or minus 2 degree band around the heading, counted round the dial.
				if(Math.abs((qiblaPos+orientation-curPos+900)%360-180) <= 2) {
					// Example: qiblaPos 1, orientation 0, curPos 359 gives (1 - 359 + 900) % 360 =
					// 182, minus 180 is 2, so the wrap past north still counts as found.
					if(!isGreen){
						((ImageView)findViewById(R.id.imgCompass)).setImageResource(R.drawable.direction_ok);
						findViewById(R.id.imgCompassColor).setBackgroundColor(Color.rgb(39,174,96));
						isGreen=true;
					}
				} else {
					if(isGreen){
						((ImageView)findViewById(R.id.imgCompass)).setImageResource(R.drawable.direction_ko);
						findViewById(R.id.imgCompassColor).setBackgroundColor(Color.rgb(192,57,43));
						isGreen=false;
					}
				}
				// The dial turns by the negative heading plus the offset; 10 ms with fillAfter
				// keeps the final angle so the next rotation starts where this one ended.
				Animation dialTurn = new RotateAnimation(lastPos*-1+orientation, curPos*-1+orientation,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
						0.5f);
				dialTurn.setDuration(10L);
				dialTurn.setFillAfter(true);
				ivQibla.startAnimation(dialTurn);
				// The marker uses the same rotation shifted by the qibla bearing, so it sits
				// qiblaPos degrees from the dial's north.
				Animation markerTurn = new RotateAnimation(lastPos*-1+(qiblaPos+orientation), curPos*-1+(qiblaPos+orientation),
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
						0.5f);
				markerTurn.setDuration(10L);
				markerTurn.setFillAfter(true);
				
				// Looked up in the activity on every event; the null check covers events arriving
				// while the qibla layout is not in page2.
				ImageView marker  = ((ImageView)findViewById(R.id.imgCompass));
				if(marker != null) {
					marker.startAnimation(markerTurn);
				}
				// Updated only after a redraw, so small jitter never accumulates into a skipped
				// turn.
				lastPos = curPos; 
			}
		}
	};
	
	/**
	 * Opens the seven-page global settings wizard; a null view means it was opened by updateUI
	 * during first setup, where a plain showNext runs with whatever animations were last set on
	 * the flipper.
	 */
	public void showSettingsPage(View view){
		StatusBarTintApi.sendColorChangeIntent(0xFFF1F1F1,0xFF2759A7, 0xFFF1F1F1, 0xFF2759A7, this);
	    View v = layoutInflater.inflate(R.layout.global_settings, null);
	    page2.removeAllViews();
	    page2.addView(v);

	    // Found through page2 after addView, so this is the pager of the layout just added.
	    mViewPager  = (ViewPager) page2.findViewById(R.id.globalSettingPager);
	    mViewPager.setAdapter(new GlobalSettingPagerAdapter());
	    mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override public void onPageSelected(int position) {
				Log.d("PAGER","POSITION : "+position);
				updateGlobalSettingsAction(position);
			}
			@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override public void onPageScrollStateChanged(int state) {}
		});
	    currentAnimationViewId=R.id.globalSettingPager;
	    // The id is recorded before the slide so a save during the animation already names this
	    // page.
	    if(view==null) flipper.showNext();
	    else goNextVertical();
	}

	
	/**
	 * Opens the four-page settings wizard of one prayer; the prayer key arrives as the tag of the
	 * clicked view.
	 */
	public void showSalatSettings(View v){
		StatusBarTintApi.sendColorChangeIntent(0xFFD35400,0xFFE3E3E3, 0xFFE3E3E3, 0xFF2759A7, this);
		// The tag must be set: a null key would fail at toUpperCase below.
		String prayerKey = (String) v.getTag();
		v = layoutInflater.inflate(R.layout.salat_settings, null);
	    page2.removeAllViews();
	    page2.addView(v);

	    mViewPager  = (ViewPager) page2.findViewById(R.id.salatSettingPager);
	    // The key is uppercased with the English locale to match the PrayerName constant, e.g.
	    // "fajr" becomes FAJR; a name with no constant makes valueOf throw.
	    mViewPager.setAdapter(new SalatSettingPagerAdapter(PrayerName.valueOf(prayerKey.toUpperCase(Locale.ENGLISH))));
	    mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override public void onPageSelected(int position) {
				Log.d("PAGER","POSITION : "+position);
				updateSalatSettingsAction(position);
			}
			@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override public void onPageScrollStateChanged(int state) {}
		});
	    currentAnimationViewId=R.id.salatSettingPager;  
	    // Kept so onSaveInstanceState can reopen the same prayer's settings.
	    currentAnimationViewIdKey=prayerKey;
	    // Salat settings slide down from the top, and showHomePage sends them back up with
	    // goNextVertical.
	    goBackVertical();

	}
	
	
	/**
	 * The first page (0) and last page (6) get alternative button texts; every page between uses
	 * the default pair.
	 */
	private void updateGlobalSettingsAction(int position){
		
		switch (position) {
			case 0: 
				((Button)findViewById(R.id.GlobalSettingsPrevScreen)).setText(R.string.global_2a);
				((Button)findViewById(R.id.GlobalSettingsNextScreen)).setText(R.string.global_1);
				break;
			case 6:
				((Button)findViewById(R.id.GlobalSettingsPrevScreen)).setText(R.string.global_2);
				((Button)findViewById(R.id.GlobalSettingsNextScreen)).setText(R.string.global_1a);
				break;
			default:
				((Button)findViewById(R.id.GlobalSettingsPrevScreen)).setText(R.string.global_2);
				((Button)findViewById(R.id.GlobalSettingsNextScreen)).setText(R.string.global_1);
				break;
		}
	}
	
	/**
	 * Same button labelling for the salat wizard, whose last page is 3.
	 */
	private void updateSalatSettingsAction(int position){
		
		switch (position) {
			case 0: 
				((Button)findViewById(R.id.SalatSettingsPrevScreen)).setText(R.string.global_2a);
				((Button)findViewById(R.id.SalatSettingsNextScreen)).setText(R.string.global_1);
				break;
			case 3:
				((Button)findViewById(R.id.SalatSettingsPrevScreen)).setText(R.string.global_2);
				((Button)findViewById(R.id.SalatSettingsNextScreen)).setText(R.string.global_1a);
				break;
			default:
				((Button)findViewById(R.id.SalatSettingsPrevScreen)).setText(R.string.global_2);
				((Button)findViewById(R.id.SalatSettingsNextScreen)).setText(R.string.global_1);
				break;
		}
	}



	/**
	 * Handles the wizard's previous and next buttons; the current page is saved into prefs before
	 * any move, so values from every visited page are kept.
	 */
	public void GlobalSettingsScreenChange(View v){
		ViewPager pager = (ViewPager) findViewById(R.id.globalSettingPager);
		int page = pager.getCurrentItem();
		((GlobalSettingPagerAdapter)pager.getAdapter()).saveSettings(page);
		if(v.getId()==R.id.GlobalSettingsPrevScreen){
			// Previous on the first page reloads the facade from storage, then returns home only
			// when first setup is not pending; during setup the wizard stays open.
			if(page==0) {
				facade  = Time4SalatImpl.getInstance(this, Time4SalatImpl.InstanceMode.RELOAD);
				if(!facade.preferences.setup){
					v.setId(R.id.globalSettingPager);
					showHomePage(v);
				}
			}
			else
				pager.setCurrentItem(page-1);
		}
		else{
			// Next on the last page persists everything and returns home.
			if(page==6) {
				// commit all
				((GlobalSettingPagerAdapter)pager.getAdapter()).commitSettings();
				// The id makes showHomePage choose goBackVertical, the reverse of how settings
				// came in.
				v.setId(R.id.globalSettingPager);
				showHomePage(v);
			}
			else pager.setCurrentItem(page+1);
		}
	}
	
	/**
	 * Same flow for the salat wizard, with 3 as the last page and commit only on next from there.
	 */
	public void SalatSettingsScreenChange(View v){
		ViewPager pager = (ViewPager) findViewById(R.id.salatSettingPager);
		int page = pager.getCurrentItem();
		((SalatSettingPagerAdapter)pager.getAdapter()).saveSettings(page);
		if(v.getId()==R.id.SalatSettingsPrevScreen){
			// Previous on page 0 leaves without committing, so the copied preferences are dropped.
			if(page==0) {
				v.setId(R.id.salatSettingPager);
				showHomePage(v);
			}
			else
				pager.setCurrentItem(page-1);
		}
		else{
			// Next on page 3 commits the edited copy and leaves.
			if(page==3) {
				// commit all
				((SalatSettingPagerAdapter)pager.getAdapter()).commitSettings();
				v.setId(R.id.salatSettingPager);
				showHomePage(v);
			}
			else pager.setCurrentItem(page+1);
		}
	}
	

    
    /**
     * Opens the week page with a date slider and a grid calendar, kept in step, and a table of
     * prayer times for the chosen day.
     */
    public void showWeekPage(View view){
    	StatusBarTintApi.sendColorChangeIntent(0xFFE85243,0xFFFFFFFF, 0xFFE3E3E3, 0xFF000000, this);
	    currentAnimationViewId=R.id.weekPage;
	    View v = layoutInflater.inflate(R.layout.week, null);
	    LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	    v.setLayoutParams(params);
	    // Slides the page in from the left; the id argument is ignored.
	    switchLeftAnimator(R.id.weekPage);
		((TextView)v.findViewById(R.id.weekFjarh)).setTypeface(oriental);
		((TextView)v.findViewById(R.id.weekChouroukh)).setTypeface(oriental);
		((TextView)v.findViewById(R.id.weekDhuhrh)).setTypeface(oriental);
		((TextView)v.findViewById(R.id.weekAsrh)).setTypeface(oriental);
		((TextView)v.findViewById(R.id.weekMaghribh)).setTypeface(oriental);
		((TextView)v.findViewById(R.id.weekIshah)).setTypeface(oriental);
	    page2.removeAllViews();
	    page2.addView(v);
	    
		// Looked up in the activity only after addView, since the new layout is not reachable
		// until it is attached.
		dateSliderText = ((TextView) findViewById(R.id.dateSliderTitleText));
		dateHijriSliderText = ((TextView) findViewById(R.id.hijridateSliderTitleText));
		dateSlider = ((SliderContainer) findViewById(R.id.dateSliderContainer));

		GregorianCalendar gc = new GregorianCalendar();
		dateSlider.setTime(gc);
		dateSliderText.setText(new SimpleDateFormat("EEEE dd MMM yyyy", locale).format(gc.getTime()));
		// The Hijri date is computed with the user's day correction from preferences.
		String hijri = IslamicCalendar.getInstance(gc, facade.preferences.getHijriCorrection()).getLatin();
		dateHijriSliderText.setText(hijri);

		// Table starts on today's date before any listener is attached.
		updatePerpetualTable(gc);
		GridCalendar gridCalendar = (GridCalendar) findViewById(R.id.gridCalendar);
		// A tap on a grid day moves the slider and both titles to that day, then schedules the
		// table update.
		gridCalendar.getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				GridCalendar gridCalendar =  (GridCalendar) parent.getParent();
				gridCalendar.fireEvent(parent, v, position, id);
				dateSlider.setTime(gridCalendar.getDateDisplay());
				dateSliderText.setText(new SimpleDateFormat("EEEE dd MMM yyyy", locale).format(gridCalendar.getDateDisplay().getTime()));
				String hijri = IslamicCalendar.getInstance((GregorianCalendar) gridCalendar.getDateDisplay(), facade.preferences.getHijriCorrection()).getLatin();
				dateHijriSliderText.setText(hijri);
				// Removing then posting debounces the table: several changes within 150 ms lead to
				// one recomputation, using the latest slider time.
				mHandler.removeCallbacks(tableRunnable);
				mHandler.postDelayed(tableRunnable, 150);
			}
		});

		// Slider moves update the grid and both titles the same way, and share the same debounced
		// table update.
		dateSlider.setOnTimeChangeListener(new SliderContainer.OnTimeChangeListener() {
			@Override public void onTimeChange(Calendar time) {
				Calendar c = dateSlider.getTime();
				GridCalendar gridCalendar = (GridCalendar) findViewById(R.id.gridCalendar);
				gridCalendar.notifyChanges(c);
				dateSliderText.setText(new SimpleDateFormat("EEEE dd MMM yyyy", locale).format(c.getTime()));
				String hijri = IslamicCalendar.getInstance((GregorianCalendar) c, facade.preferences.getHijriCorrection()).getLatin();
				dateHijriSliderText.setText(hijri);
				mHandler.removeCallbacks(tableRunnable);
				mHandler.postDelayed(tableRunnable, 150);
			}
		});

    }

    
    /**
     * Opens the developer's store listing through ACTION_VIEW.
     */
    public void openPlayStore(View view){
    	Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=exampledev");
    	startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public void open(View v){
    	// The package name to show is read from the clicked view's tag.
    	Uri uri = Uri.parse("https://market.android.com/details?id="+(String)v.getTag());
    	startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

	
	public void openQuran(View view){
		// Launches the companion app by explicit component; if startActivity throws, such as when
		// it is not installed, its store page is opened instead.
		try{
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setComponent( new ComponentName("fr.ixvetia.apps.time4quranhd", "fr.ixvetia.apps.time4quranhd.Main") );
			startActivity( intent );			    
		}
		catch(Exception e){
	    	Uri uri = Uri.parse("https://market.android.com/details?id=fr.ixvetia.apps.time4quranhd");
	    	startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
	}
	
	/**
	 * Puts the kuran layout into page2 and returns home at once; 600 ms later a timer launches the
	 * companion app and slides the flipper forward again.
	 */
	public void showKuranPage(View view){
		currentAnimationViewId=R.id.kuranPage;
	    View v = layoutInflater.inflate(R.layout.kuran, null);
	    LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	    v.setLayoutParams(params);
	    
		// Timer runs on a background thread; the activity start happens there, but flipper changes
		// are handed to runOnUiThread.
		new Timer().schedule(new TimerTask() {
			@Override public void run() {
				try {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setComponent( new ComponentName("fr.ixvetia.apps.time4dhikr", "fr.ixvetia.apps.time4dhikr.Main") );
					startActivity( intent );			    			
				}
				catch(Exception e){
					Uri uri = Uri.parse("https://market.android.com/details?id=fr.ixvetia.apps.time4dhikr");
			    	startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
				runOnUiThread(new Runnable() {
					@Override public void run() {
						Animation slideIn = inFromBottomAnimation();
						flipper.setInAnimation(slideIn);
						flipper.setOutAnimation(outToTopAnimation());
						flipper.showNext();
					}
				});
			}
		}, 600);
		// Done synchronously before the timer fires, so the flipper already has this layout when
		// it slides.
		page2.removeAllViews();
		page2.addView(v);
		// This id makes showHomePage take the goNextVertical branch rather than the kuranPage
		// branch.
		v.setId(R.id.salatSettingPager);
		showHomePage(v);
	}
	
	public void rateMe(View view){
    	Uri uri = Uri.parse("https://market.android.com/details?id=fr.ixvetia.apps.android");
    	startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
	
	/**
	 * Returns to the home child, choosing the reverse of how the given page was entered from the
	 * view's id; unknown ids only reset colours and state.
	 */
	public void showHomePage( View view ) {
		flipper.setBackgroundColor(0xFF098C34);
	    // Reset so onSaveInstanceState stores 0 and no detail page is rebuilt after recreation.
	    currentAnimationViewId=0;
	    // Horizontal pages go back with goBack, the week page with goNext, settings with
	    // goBackVertical and salat settings with goNextVertical.
	    switch (view.getId()) {
    		case R.id.eventsPage:
    			                  goBack(); break;
    		case R.id.globalSettingPager: 
    			                  goBackVertical(); break;
    		case R.id.kuranPage:
    			                  Animation slideIn = inFromBottomAnimation();
    			                  flipper.setInAnimation(slideIn);
				                  flipper.setOutAnimation(outToTopAnimation());
				                  flipper.showNext();
				                  // Unless this came from the back key, the companion app is
				                  // launched once the slide-in has finished.
				                  if(!"KEYCODE_BACK".equals(view.getTag()))
					                  slideIn.setAnimationListener(new Animation.AnimationListener() {
						                  @Override public void onAnimationStart(Animation animation) {}
						                  @Override public void onAnimationRepeat(Animation animation) {}
						                  @Override public void onAnimationEnd(Animation animation) {
							                  try {
								                  Intent intent = new Intent(Intent.ACTION_MAIN);
								                  intent.setComponent(new ComponentName("fr.ixvetia.apps.time4dhikr", "fr.ixvetia.apps.time4dhikr.Main"));
								                  startActivity(intent);
					    					  } catch(Exception e){
					    						  Uri uri = Uri.parse("https://market.android.com/details?id=fr.ixvetia.apps.time4dhikr");
					    						  startActivity(new Intent(Intent.ACTION_VIEW, uri));
					    					  }
					                  }
				                  });
    			                  break;
    		case R.id.moonPage:   
    			                  goBack(); break;
    		case R.id.qiblaPage:
    			                  try{
    			                     // Unregisters only if showQiblaPage registered the listener,
    			                     // and releases that page's orientation lock in any case.
    			                     if(sensorrunning){
				                 		mySensorManager.unregisterListener(mySensorEventListener);
				                 		sensorrunning = false;
				                 		Toast.makeText(this, "Stopping ORIENTATION Sensor ", Toast.LENGTH_SHORT).show();		           
				                 	 }
				    			     // Inside the try so any failure while leaving the compass
				    			     // still lets goBack run.
				    			     setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    			                  } catch(Exception e){}
    			                  goBack(); 
    			                  break;
    		case R.id.salatSettingPager:
    								goNextVertical(); break;
    		case R.id.sunPage:    goBack(); break;
    		case R.id.weekPage:   
    			                  goNext(); break;
	    }
		StatusBarTintApi.sendColorChangeIntent(0xFF098C34,0xFFFFFFFF, 0xFF098C34, 0xFFFFFFFF, this);
	}

	/**
	 * ViewPager clamps the index, so next on the last page and previous on the first do nothing.
	 */
	public void nextSettingPage(View v){
		ViewPager vp  = (ViewPager) findViewById(R.id.salatSettingPager);
		vp.setCurrentItem(vp.getCurrentItem()+1, true);
	}

	public void prevSettingPage(View v){
		ViewPager vp  = (ViewPager) findViewById(R.id.salatSettingPager);
		vp.setCurrentItem(vp.getCurrentItem()-1, true);
	}

	
	/**
	 * Created as a field, so it uses the thread that builds the activity, the main thread; its
	 * runnables can touch views.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Redraws the clock and reposts itself every 1000 ms; the chain stops only at removeCallbacks
	 * in onDestroy.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		@Override public void run() {
			TextView clock = ((TextView) findViewById(R.id.mnuClkf));
		    clock.setText(clockFormatter.format(new Date()));
		    mHandler.postDelayed(this, 1000);
		}
	};

	public int[] tabs = {R.id.lFjar, R.id.lChourouk, R.id.lDhuhr,
			R.id.lMoon, R.id.lSun, R.id.lAsr, R.id.lMaghrib, R.id.lIsha,
			R.id.lEvents, R.id.lCompass};
	
	/**
	 * Refills the home page from the facade: fonts, place, both dates, six times, the current
	 * prayer highlight, five alarm icons, moon, sun and next event, then starts first setup if
	 * pending.
	 */
	void updateUI(){
        ((TextView)findViewById( R.id.mnuFjarh  )).setTypeface(oriental);
        ((TextView)findViewById( R.id.mnuChouroukh )).setTypeface(oriental);
        ((TextView)findViewById( R.id.mnuDhuhrh ) ).setTypeface(oriental);
        ((TextView)findViewById( R.id.mnuAsrh )).setTypeface(oriental);
        ((TextView)findViewById( R.id.mnuMaghribh  ) ).setTypeface(oriental);
        ((TextView)findViewById( R.id.mnuIshah )).setTypeface(oriental);

		((TextView)findViewById( R.id.mnuFjarf  )).setTypeface(digital);
		((TextView)findViewById( R.id.mnuChouroukf )).setTypeface(digital);
		((TextView)findViewById( R.id.mnuDhuhrf ) ).setTypeface(digital);
		((TextView)findViewById( R.id.mnuAsrf )).setTypeface(digital);
		((TextView)findViewById( R.id.mnuMaghribf  ) ).setTypeface(digital);
		((TextView)findViewById( R.id.mnuIshaf )).setTypeface(digital);
		((TextView)findViewById( R.id.mnuClkf )).setTypeface(digital);

		
		TextView txtCity    = ((TextView)findViewById( R.id.txtCity )); 
		TextView txtLoc     = ((TextView)findViewById( R.id.txtLoc )); 
		TextView txtDate    = ((TextView)findViewById( R.id.txtDate )); 
		TextView txtDateHij = ((TextView)findViewById( R.id.txtDatehijri ));
		
		txtDate.setTypeface(digital);
		txtDateHij.setTypeface(digital);
		txtCity.setText(facade.preferences.city);
		txtLoc.setText(facade.preferences.getSmallHumanLocation(" , "));		

	    txtDate.setText(facade.dateGregorian());
	    txtDateHij.setText(facade.dateHijri());

            // prayer times
		boolean is24h = facade.preferences.time24h;
		// Times are formatted with the same 24-hour flag used for the labels elsewhere.
		DayPrayersFacade salats = facade.salats();
		((TextView)findViewById( R.id.mnuFjarf  )).setText(salats.getTime4Fajr(is24h));
		((TextView)findViewById( R.id.mnuChouroukf)).setText(salats.getTime4Chourouk(is24h));
		((TextView)findViewById( R.id.mnuDhuhrf)).setText(salats.getTime4Dhuhur(is24h));
		((TextView)findViewById( R.id.mnuAsrf)).setText(salats.getTime4Asr(is24h));
		((TextView)findViewById( R.id.mnuMaghribf)).setText(salats.getTime4Maghrib(is24h));
		((TextView)findViewById( R.id.mnuIshaf)).setText(salats.getTime4Isha(is24h));
		// The highlight follows the facade's current prayer each time updateUI runs, i.e. on
		// create, resume and commit.
		highlightCurrentPray(salats.currentPrayer().info().getId());

		    // prayer images.
		    AlarmPrefs fajrPref = facade.preferences.alarmPrefs.get(PrayerName.FAJR.id);
		    int fajrImg = fajrPref.getNotificationDrawable();
		    ((ImageView)findViewById(R.id.mnuFajrImg)).setImageResource(fajrImg);
	
		    AlarmPrefs dhuhurPref = facade.preferences.alarmPrefs.get(PrayerName.DHUHUR.id);
		    int dhuhurImg = dhuhurPref.getNotificationDrawable();
		    ((ImageView)findViewById(R.id.mnuDhuhrImg)).setImageResource(dhuhurImg);
	
		    AlarmPrefs asrPref = facade.preferences.alarmPrefs.get(PrayerName.ASR.id);
		    int asrImg = asrPref.getNotificationDrawable();
		    ((ImageView)findViewById(R.id.mnuAsrImg)).setImageResource(asrImg);
	
		    AlarmPrefs maghribPref = facade.preferences.alarmPrefs.get(PrayerName.MAGHRIB.id);
		    int maghribImg = maghribPref.getNotificationDrawable();
		    ((ImageView)findViewById(R.id.mnuMaghribImg)).setImageResource(maghribImg);
	
		    AlarmPrefs ishaPref = facade.preferences.alarmPrefs.get(PrayerName.ISHA.id);
		    int ishaImg = ishaPref.getNotificationDrawable();
		    ((ImageView)findViewById(R.id.mnuIshaImg)).setImageResource(ishaImg);
    		
		    // Moon 
		    ((TextView)findViewById( R.id.txtMoonState )).setText(moonStates[facade.moon().state()]);
		    ((TextView)findViewById( R.id.txtMoonAge   )).setText(facade.moon().age()+" "+getString(R.string.day));
		    
		    // Sun 
		    ((TextView)findViewById( R.id.txtSunRise )).setText(clockFormatter.format(facade.sun().sunrise.getTime()));
		    ((TextView)findViewById( R.id.txtSunSet  )).setText(clockFormatter.format(facade.sun().sunset.getTime()));
		    
		    // Events :
    		int nextEvent= facade.events().getNextEvents();
		    ((TextView)findViewById( R.id.txtNextEventDate   )).setText(facade.events().getEvent(nextEvent));
		    ((TextView)findViewById( R.id.txtNextEventName   )).setText(facade.events().getEventName(nextEvent));

		// With setup pending, settings open with orientation locked; the check for globalSettings
		// already in page2 stops repeated updateUI calls from reopening it.
		if(facade.preferences.setup && page2.findViewById(R.id.globalSettings)==null){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			showSettingsPage(null);
		}
	}
	
	/**
	 * Greys out and shrinks all eighteen labels (time, name and third label of six prayers), then
	 * brightens the three of the current prayer.
	 */
	private void highlightCurrentPray(int currentPray){
		unHighlight(R.id.mnuMaghribf,true);
		unHighlight(R.id.mnuAsrf, true);
		unHighlight(R.id.mnuDhuhrf, true);
		unHighlight(R.id.mnuFjarf, true);
		unHighlight(R.id.mnuIshaf, true);
		unHighlight(R.id.mnuChouroukf, true);

		unHighlight(R.id.mnuMaghribh, false);
		unHighlight(R.id.mnuAsrh, false);
		unHighlight(R.id.mnuDhuhrh, false);
		unHighlight(R.id.mnuFjarh, false);
		unHighlight(R.id.mnuIshah, false);
		unHighlight(R.id.mnuChouroukh, false);

		unHighlight(R.id.mnuMaghribt, false);
		unHighlight(R.id.mnuAsrt, false);
		unHighlight(R.id.mnuDhuhrt, false);
		unHighlight(R.id.mnuFjart, false);
		unHighlight(R.id.mnuIshat, false);
		unHighlight(R.id.mnuChouroukt, false);
		
		// Ids are compared to PrayerName ids; any value not matched below falls to the Fajr row.
		if(currentPray==PrayerName.ISHA.getId()) 
		{
			highlight(R.id.mnuIshaf,true);
			highlight(R.id.mnuIshat,false);
			highlight(R.id.mnuIshah,false);
		}
		else if(currentPray==PrayerName.MAGHRIB.getId()) 
		{
			highlight(R.id.mnuMaghribf,true);
			highlight(R.id.mnuMaghribt,false);
			highlight(R.id.mnuMaghribh,false);
		}
		else if(currentPray==PrayerName.ASR.getId()) 
		{
			highlight(R.id.mnuAsrf,true);
			highlight(R.id.mnuAsrt,false);
			highlight(R.id.mnuAsrh,false);
		}
		else if(currentPray==PrayerName.DHUHUR.getId()) 
		{
			highlight(R.id.mnuDhuhrf,true);
			highlight(R.id.mnuDhuhrt,false);
			highlight(R.id.mnuDhuhrh,false);
		}
		else{
			// Fajr is also the choice for every other id.
			highlight(R.id.mnuFjarf,true);
			highlight(R.id.mnuFjart,false);
			highlight(R.id.mnuFjarh,false);
		}
	}

	

	/**
	 * Pager of the global settings wizard over seven layouts; instantiateItem writes prefs into a
	 * page's widgets, saveSettings reads them back by the same page index, and commitSettings
	 * stores and applies them.
	 */
	class GlobalSettingPagerAdapter extends PagerAdapter {

		/**
		 * Text views of page 2, kept so the wheel listeners can write the chosen country, city and
		 * coordinates into them.
		 */
		private TextView tCountry,tCity,tLatitude,tLongitude,tAltitude;
		/**
		 * True while the country wheel is being dragged; change listeners then ignore intermediate
		 * items and the scroll-finished callback loads the cities once.
		 */
		private boolean scrolling = false;
		/**
		 * Index of the selected city in the current city adapter.
		 */
		private int mActiveCities;
		private String mActiveCountryKey;
		GregorianCalendar computedTime,reviewedTime;
		
		/**
		 * Position in this array is the page index used by instantiateItem, saveSettings and the
		 * activity's button handlers; 0 and 6 carry no settings.
		 */
		final int[] pages = new int[] { 
				R.layout.global_settings_p1,
				R.layout.global_settings_p1b,
				R.layout.global_settings_p2,
				R.layout.global_settings_p3,
				R.layout.global_settings_p4,
				R.layout.global_settings_p5, 
				R.layout.global_settings_p6
		};
		
	    private Context  context = getApplicationContext();
	    /**
	     * The preferences object captured when the adapter is created; all pages edit it until
	     * commitSettings stores it.
	     */
	    private Preferences prefs = facade.preferences(); 
		
		public GlobalSettingPagerAdapter() {
		}

		/**
		 * Persists prefs, reloads the facade so times are recomputed, refreshes the widget,
		 * unlocks the orientation locked during setup, reschedules the next notification when the
		 * service is bound, and refills home.
		 */
		public void commitSettings(){
		    SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		    prefs.storeGlobalSettings(p);
		    // Reload has to follow the store, since it reads what was just written.
		    facade  = Time4SalatImpl.getInstance(Main.this, Time4SalatImpl.InstanceMode.RELOAD);
		    facade.forceWidgetUpdate(Main.this);
		    // Releases the lock set by updateUI before opening settings during setup.
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		    if(time4SalatService!=null) time4SalatService.scheduleNextNotification();
		    
			updateUI();
		}
		
		/**
		 * Reads the widgets of one page into prefs; findViewById searches the whole activity, so
		 * that page must still be attached, which holds for the page being left.
		 */
		public void saveSettings(int page){
		       switch (page) {
		       case 1:
		    	   prefs.persistentNotification = ((ToggleButton)findViewById(R.id.persistentNotification)).isChecked();
		    	   prefs.adhanSalatBox = ((ToggleButton)findViewById(R.id.adhanSalatBox)).isChecked();
			break;
		    case 2:
		    		// The wheel listeners write the chosen country and city into these text views,
		    		// so their text is what gets saved.
		    		prefs.country=(String)((TextView) findViewById(R.id.textView2)).getText();
		    		prefs.city=(String)((TextView) findViewById(R.id.textView3)).getText();
		    		// Coordinates are read from Double tags rather than parsed from the shown
		    		// text, so the format used for display does not matter.
		    		prefs.lattitude=((Double)findViewById(R.id.textView4).getTag());
		    		prefs.longitude=((Double)findViewById(R.id.textView5).getTag());
		    		prefs.altitude=((Double)findViewById(R.id.textView6).getTag());
		    		prefs.locationMode=(((ToggleButton)findViewById(R.id.locationMode)).isChecked());
			break;
		    case 3:
		    		prefs.isMethodManual=(((RadioButton)findViewById(R.id.radio1)).isChecked());
		    		// Angle and delay values sit in keyed tags written by instantiateItem and
		    		// timeCorrection.
		    		prefs.angleFajr=(Integer)findViewById(R.id.txtFajrAngle).getTag(R.id.txtFajrAngle);
		    		prefs.angleIsha=(Integer)findViewById(R.id.txtIshaAngle).getTag(R.id.txtIshaAngle);
		    		prefs.delayIsha=(Integer)findViewById(R.id.txtIshaDelay).getTag(R.id.txtIshaDelay);
		    		prefs.isDelayIsha=(((ToggleButton)findViewById(R.id.chkIshaDelay)).isChecked());
		    		prefs.spinCalcFjarIsha=(((AbstractWheel) findViewById(R.id.method)).getCurrentItem());
			break;
		    case 4:
		    		prefs.hanafi=(((RadioButton)findViewById(R.id.radioMeth2)).isChecked());
			break;
		    case 5:
		    		prefs.hijriCorrection=(Integer)findViewById(R.id.spinHijriCorrections).getTag(R.id.spinHijriCorrections);
		    		prefs.time24h = (((RadioButton)findViewById(R.id.radioTime2)).isChecked());
			break;
		    }
		}
		
		
		@Override
		public int getCount() {
			return pages.length;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			View v = layoutInflater.inflate(pages[position], null);
			
			// Cases 1 to 5 match saveSettings; pages 0 and 6 need no filling.
			switch (position) {
			case 1:
				ToggleButton persistentNotification = ((ToggleButton)v.findViewById(R.id.persistentNotification));
				persistentNotification.setChecked(prefs.persistentNotification);
				ToggleButton adhanSalatBox = ((ToggleButton)v.findViewById(R.id.adhanSalatBox));
				adhanSalatBox.setChecked(prefs.adhanSalatBox);
				break;
			case 2:
				// Enter in the search box runs the same lookup as the search button.
				EditText edittext = (EditText) v.findViewById(R.id.txtSearch);
				edittext.setOnKeyListener(new View.OnKeyListener() {
				    public boolean onKey(View v, int keyCode, KeyEvent event) {
				        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
				            (keyCode == KeyEvent.KEYCODE_ENTER)) {
				           searchCity(null);
				           return true;
				        }
				        return false;
				    }
				});
				// Runs before the stored values are written below, so those values end up in the
				// text views even though the wheel listeners write into the same views.
				prepareGlobalSettingsCountryCity(v);
	    		((TextView) v.findViewById(R.id.textView2)).setText(prefs.country);
	    		((TextView) v.findViewById(R.id.textView3)).setText(prefs.city);
	    		((TextView) v.findViewById(R.id.textView4)).setText(String.format(Locale.US,"%02f", prefs.lattitude));
	    		((TextView) v.findViewById(R.id.textView5)).setText(String.format(Locale.US,"%02f", prefs.longitude));
	    		((TextView) v.findViewById(R.id.textView6)).setText(String.format(Locale.US,"%02f", prefs.altitude));
	    		((TextView) v.findViewById(R.id.textView4)).setTag(prefs.lattitude);
	    		((TextView) v.findViewById(R.id.textView5)).setTag(prefs.longitude);
	    		((TextView) v.findViewById(R.id.textView6)).setTag(prefs.altitude);
	    		
	    		// Switching location mode updates prefs immediately and swaps the manual and
	    		// automatic panels inside the same page.
	    		ToggleButton locationMode = ((ToggleButton)v.findViewById(R.id.locationMode));
	    		locationMode.setChecked(prefs.locationMode);
	    		locationMode.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						prefs.locationMode = ((ToggleButton)v).isChecked();
						View page = (View)v.getParent();
						if(prefs.locationMode){
							page.findViewById(R.id.manualLocationSetting).setVisibility(View.GONE);
							page.findViewById(R.id.automaticLocationSetting).setVisibility(View.VISIBLE);
						}
						else{
							page.findViewById(R.id.manualLocationSetting).setVisibility(View.VISIBLE);
							page.findViewById(R.id.automaticLocationSetting).setVisibility(View.GONE);
						}
					}
				});
	    		// Initial panel visibility follows the stored mode, matching what the click
	    		// listener would show.
	    		if(prefs.locationMode){
	    			v.findViewById(R.id.manualLocationSetting).setVisibility(View.GONE);
	    			v.findViewById(R.id.automaticLocationSetting).setVisibility(View.VISIBLE);
	    		}
	    		else{
	    			v.findViewById(R.id.manualLocationSetting).setVisibility(View.VISIBLE);
	    			v.findViewById(R.id.automaticLocationSetting).setVisibility(View.GONE);
	    		}

				break;
			case 3:
	    		((RadioButton)v.findViewById(R.id.radio0)).setChecked(!prefs.isMethodManual);
	    		((RadioButton)v.findViewById(R.id.radio1)).setChecked(prefs.isMethodManual);
				AbstractWheel method  = (AbstractWheel) v.findViewById(R.id.method);
				MethodWheelAdapter methodAdapter = new MethodWheelAdapter(Main.this);
				method.setViewAdapter(methodAdapter);
				method.setCurrentItem(prefs.spinCalcFjarIsha);
		        
				((RadioGroup)v.findViewById(R.id.calcMode)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {						
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Swaps the manual angle panel and the automatic method panel when the
						// radio choice changes.
						View v =(View)group.getParent();
						if(checkedId==R.id.radio1){ 
							v.findViewById(R.id.lManualPref).setVisibility(View.VISIBLE);
							v.findViewById(R.id.lAutoPref).setVisibility(View.GONE);
						}
						else {
							v.findViewById(R.id.lManualPref).setVisibility(View.GONE);
							v.findViewById(R.id.lAutoPref).setVisibility(View.VISIBLE);
						}
					}
				});
				
				// The tag holds the number that saveSettings and timeCorrection use; the text is
				// only the formatted display.
				TextView t= (TextView)v.findViewById(R.id.txtFajrAngle);
				t.setTag(R.id.txtFajrAngle, prefs.angleFajr);
			    t.setText(getString(R.string.global_11,prefs.angleFajr));

				TextView t1= (TextView)v.findViewById(R.id.txtIshaAngle);
				t1.setTag(R.id.txtIshaAngle, prefs.angleIsha);
			    t1.setText(getString(R.string.global_11,prefs.angleIsha));

				TextView t2= (TextView)v.findViewById(R.id.txtIshaDelay);
				t2.setTag(R.id.txtIshaDelay, prefs.delayIsha);
			    t2.setText(getString(R.string.global_12,prefs.delayIsha));
				
				((ToggleButton)v.findViewById(R.id.chkIshaDelay)).setChecked(prefs.isDelayIsha);
				
				// Initial panel visibility follows the stored method mode, as the radio listener
				// would show it.
				if(prefs.isMethodManual){
					v.findViewById(R.id.lManualPref).setVisibility(View.VISIBLE);
					v.findViewById(R.id.lAutoPref).setVisibility(View.GONE);
				}
				else{
					v.findViewById(R.id.lManualPref).setVisibility(View.GONE);
					v.findViewById(R.id.lAutoPref).setVisibility(View.VISIBLE);
				}
				break;
			case 4:
				((RadioButton)v.findViewById(R.id.radioMeth1)).setChecked(!prefs.hanafi);
				((RadioButton)v.findViewById(R.id.radioMeth2)).setChecked(prefs.hanafi);
				break;
			case 5:
	    		// Hijri correction shown as days, with the number kept in the keyed tag that
	    		// timeCorrection steps.
	    		t= (TextView)v.findViewById(R.id.spinHijriCorrections);
				t.setTag(R.id.spinHijriCorrections, prefs.hijriCorrection);
			    t.setText(String.valueOf(prefs.hijriCorrection)+" jour(s)");
			    
			    ((RadioButton)v.findViewById(R.id.radioTime1)).setChecked(!prefs.time24h);
			    ((RadioButton)v.findViewById(R.id.radioTime2)).setChecked(prefs.time24h);
				break;
			default:
				break;
			}
			((ViewPager) collection).addView(v);
			return v;
		}
		
	    /**
	     * Wires the country and city wheels of page 2 to the text views kept in the adapter's
	     * fields.
	     */
	    private void prepareGlobalSettingsCountryCity(View rootView) {
	    	        
	        tCountry = (TextView)rootView.findViewById(R.id.textView2);
	        tCity = (TextView)rootView.findViewById(R.id.textView3); 
	        tLatitude = (TextView)rootView.findViewById(R.id.textView4); 
	        tLongitude = (TextView)rootView.findViewById(R.id.textView5); 
	        tAltitude = (TextView)rootView.findViewById(R.id.textView6); 

	        final AbstractWheel country  = (AbstractWheel) rootView.findViewById(R.id.country);
	        CountryWheelAdapter countryAdapter = new CountryWheelAdapter(context);
	        country.setViewAdapter(countryAdapter);
	        final AbstractWheel city     = (AbstractWheel) rootView.findViewById(R.id.city);
	        // On a city change, shows its name and coordinates and tags the coordinates as
	        // Doubles; the city's strings must parse as numbers.
	        city.addChangingListener(new OnWheelChangedListener() {
	            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
	                if (!scrolling) {
	                    mActiveCities=newValue;
	                    CityWheelAdapter cityAdapter = ((CityWheelAdapter)wheel.getViewAdapter());
	                    City chosenCity = cityAdapter.getCity(mActiveCities);
	                    tCity.setText(chosenCity.getName());
	                    tLatitude.setText(chosenCity.getLatitude());
	                    tLongitude.setText(chosenCity.getLongitude());
	                    tAltitude.setText(chosenCity.getAltitude());
	                    // The tags are what saveSettings stores, so a wheel choice replaces any
	                    // coordinates found by searchCity.
	                    tLatitude.setTag(Double.parseDouble(chosenCity.getLatitude()));
	                    tLongitude.setTag(Double.parseDouble(chosenCity.getLongitude()));
	                    tAltitude.setTag(Double.parseDouble(chosenCity.getAltitude()));
	                }
	            }
	        });

	        // Country changes made without dragging, such as taps or programmatic moves, reload
	        // the city list at once.
	        country.addChangingListener(new OnWheelChangedListener() {
	            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
	                if (!scrolling) {
	                    updateCities(city, newValue);
	                }
	            }
	        });

	        // During a drag the flag holds back the change listener; the city list is loaded once
	        // when the wheel stops, for the item it stopped on.
	        country.addScrollingListener(new OnWheelScrollListener() {
	            public void onScrollingStarted(AbstractWheel wheel) {
	                scrolling = true;
	            }
	            public void onScrollingFinished(AbstractWheel wheel) {
	                scrolling = false;
	                updateCities(city, country.getCurrentItem());
	            }
	        });
	        country.setCurrentItem(48);
	    }
	    
		/**
		 * The page view itself is the key returned by instantiateItem, so removing it is enough.
		 */
		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		/**
		 * Keys are the page views, so identity is the right test.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Nothing is saved: after recreation pages are rebuilt from prefs.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}
		
		@Override public void restoreState(Parcelable state, ClassLoader loader) {}
		@Override public void startUpdate(View container) {}
		@Override public void finishUpdate(View container) {}
		
	    
        /**
         * Updates the city wheel
         */
        private void updateCities(AbstractWheel city, int index) {
        	// Finds the country wheel as a sibling of the city wheel, shows the country name, then
        	// rebuilds the city wheel from that country's asset.
        	AbstractWheel country = (AbstractWheel)((View)city.getParent()).findViewById(R.id.country);
            CountryWheelAdapter countryAdapter = (CountryWheelAdapter)(country.getViewAdapter());
            mActiveCountryKey = countryAdapter.getName(index);
            tCountry.setText(mActiveCountryKey);
	        // City lists are assets named after the country code of the wheel index, for example
	        // cities/FR. Each '#'-separated record must carry at least four
	        // ';'-separated fields, or indexing fields throws.
	        String citiesData = readFromFile("cities/"+CountryName.values()[index].code(),Main.this);
	        // readFromFile ends every line with '#', so each line becomes one record; split drops
	        // the trailing empty element, e.g. "a;b;c;d#e;f;g;h#" gives two records.
	        String[] records = citiesData.split("#");
	        LinkedList<City> cities = new LinkedList<City>(); 
	        for(String record : records){
	             String[] fields = record.split(";");
	             City c = new City(fields[0],fields[1],fields[2],fields[3]);
	             cities.add(c);
	        }
	        CityWheelAdapter cityAdapter = new CityWheelAdapter(context,cities);
	        cityAdapter.setTextSize(18);
	        city.setViewAdapter(cityAdapter);
	        // After loading, item 1, the second city, is selected rather than the first.
	        mActiveCities = 1;
	        city.setCurrentItem(mActiveCities);
        }

	    /**
	     * Reads a text asset and returns its lines each followed by '#'; on any exception it
	     * returns what was read so far, possibly an empty string.
	     */
	    public String readFromFile(String fileName, Context context) {
            StringBuilder returnString = new StringBuilder();
            InputStream fIn = null;
            InputStreamReader isr = null;
            BufferedReader input = null;
            try {
                // ACCESS_UNKNOWN leaves the read pattern to the asset manager.
                fIn = context.getResources().getAssets().open(fileName, AssetManager.ACCESS_UNKNOWN);
                isr = new InputStreamReader(fIn);
                input = new BufferedReader(isr);
                String line = "";
                while ((line = input.readLine()) != null) {
            		returnString.append(line);
            		returnString.append("#");
                }
            } catch (Exception e) {
                // The exception is dropped; the caller gets the partial text.
                e.getMessage();
            } finally {
                // Closing happens in finally so the asset stream is released on success or
                // failure; close errors are ignored.
                try {
                    if (isr != null)
                        isr.close();
                    if (fIn != null)
                        fIn.close();
                    if (input != null)
                    	input.close();
                } catch (Exception e2) {
                    e2.getMessage();
                }
            }
            return returnString.toString();
	    }
	}
	
	
	/**
	 * Pager of one prayer's four settings pages; it edits a copy of that prayer's alarm
	 * preferences and only swaps it in when committed.
	 */
	class SalatSettingPagerAdapter extends PagerAdapter {
		
		private PrayerFacade prayer;
		private AlarmPrefs alarmsPrefs;
		private AlarmPrefs newAlarmsPrefs;
		
		private final int[] pages = new int[] {
				R.layout.salat_settings_p1, 
				R.layout.salat_settings_p2,		
				R.layout.salat_settings_p3, 
				R.layout.salat_settings_p4
				};
		
		
		/**
		 * Called after showSalatSettings has added the layout to page2, so the title view can be
		 * found in the activity.
		 */
		public SalatSettingPagerAdapter(PrayerName prayerName) {
			((TextView)findViewById(R.id.salatSettingPagerTitle)).setText(prayerName.name);
			alarmsPrefs = facade.preferences().alarmPrefs.get(prayerName.getId());
			// Edits go into a copy so leaving without commit keeps the current preferences
			// unchanged.
			newAlarmsPrefs = new AlarmPrefs(alarmsPrefs);
			SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// The copy is refreshed from SharedPreferences before any page shows it.
			newAlarmsPrefs.restore(p);
			prayer = facade.salats().getSalat(prayerName);
		}

		
		/**
		 * Makes the edited copy the current preferences, stores it, hands it to the facade,
		 * reschedules the next notification when the service is bound, and refills home.
		 */
		public void commitSettings(){
			SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// From here both fields refer to the same object.
			alarmsPrefs = newAlarmsPrefs;
			alarmsPrefs.store(p);
			// The facade gets the new preferences before updateUI reads icons and times from it.
			facade.update(alarmsPrefs);
			if(time4SalatService!=null) time4SalatService.scheduleNextNotification();
			updateUI();
		}
		
		/**
		 * Copies one page's widgets into the copy; page 0 falls to the default branch.
		 */
		public void saveSettings(int page){
			switch (page) {
		    case 1: 
		    		int i = ((SeekBar) findViewById(R.id.vFjar)).getProgress();
		    		newAlarmsPrefs.setVolume(i);
		    		boolean b = ((ToggleButton) findViewById(R.id.bFjar)).isChecked();
		    		newAlarmsPrefs.setVibrate(b);
		    		b = ((ToggleButton) findViewById(R.id.fFjar)).isChecked();
		    		newAlarmsPrefs.setForceRing(b);
		    		i = ((AbstractWheel) findViewById(R.id.tone)).getCurrentItem();
		    		newAlarmsPrefs.setType(i);
		    		// The custom tone URI lives in the tone wheel's tag, set by onActivityResult
		    		// after the picker; null means none was picked.
		    		String s = (String) findViewById(R.id.tone).getTag();
		    		newAlarmsPrefs.setCustom(s);
		    	break;	
		     case 2: 
		    		 b = ((ToggleButton) findViewById(R.id.bPreAdhan)).isChecked();
			    	 newAlarmsPrefs.setPreAdhan(b);
			    	 b = ((ToggleButton) findViewById(R.id.bPreAdhanForce)).isChecked();
			    	 newAlarmsPrefs.setPreAdhanForce(b);
			    	 // Minutes are read from keyed tags that timeCorrection keeps inside their
			    	 // ranges.
			    	 i = (Integer)((TextView)findViewById(R.id.preAdhanDelay)).getTag(R.id.preAdhanDelay);
			    	 newAlarmsPrefs.setPreAdhanDelay(i);
			    	 i = (Integer)((TextView)findViewById(R.id.preAdhanDuration)).getTag(R.id.preAdhanDuration);
			    	 newAlarmsPrefs.setPreAdhanDuration(i);
			    	 i = ((SeekBar) findViewById(R.id.vPreAdhan)).getProgress();
			    	 newAlarmsPrefs.setPreAdhanVolume(i);
		    	break;
		     case 3:
			    		 b = ((ToggleButton) findViewById(R.id.salatMuteAll )).isChecked();
			    		 newAlarmsPrefs.setSalatSilent(b);
			    		 b = ((ToggleButton) findViewById(R.id.salatAllowVibrate)).isChecked();
			    		 newAlarmsPrefs.setSalatAllowVibration(b);
			    		 i = (Integer) ((TextView)findViewById(R.id.salatSilentStart)).getTag(R.id.salatSilentStart);
			    		 newAlarmsPrefs.setSalatSilentStart(i);
			    		 i = (Integer) ((TextView)findViewById(R.id.salatSilentEnd)).getTag(R.id.salatSilentEnd);
			    		 newAlarmsPrefs.setSalatSilentEnd(i);
		    	break;
			// Page 0: the delay radio chooses between a fixed time and a delay after the computed
			// time, and the wheels give the fixed hour and minute.
			default:
					      b = ((RadioButton) findViewById(R.id.salatSettingRadioDelay)).isChecked();
					 newAlarmsPrefs.setFixedSalat(!b);
					      
					 // The wheels run 0 to 23 and 0 to 59, so the item index equals the hour or
					 // minute.
					 int hour = ((AbstractWheel) findViewById(R.id.hour)).getCurrentItem();
					 int minute = ((AbstractWheel) findViewById(R.id.mins)).getCurrentItem();
					 newAlarmsPrefs.setFixedHour(hour);
					 newAlarmsPrefs.setFixedMinute(minute);
					 int adhanDelay = (Integer)((TextView)findViewById(R.id.adhanDelay)).getTag(R.id.adhanDelay);
					 newAlarmsPrefs.setDelay(adhanDelay);
				break;
			}
		}

		@Override
		public int getCount() {
			return pages.length;
		}

		
		@Override
		public Object instantiateItem(View collection, final int position) {
			final View v = layoutInflater.inflate(pages[position], null);
			switch (position) {
			case 1:
				AbstractWheel tone  = (AbstractWheel) v.findViewById(R.id.tone);
				ToneWheelAdapter ca = new ToneWheelAdapter(Main.this);
				tone.setViewAdapter(ca);
				// Picking is triggered when a scroll ends on the CUSTOM item, not on every change.
				tone.addScrollingListener(new OnWheelScrollListener() {
					@Override public void onScrollingStarted(AbstractWheel wheel) {}
					@Override
					public void onScrollingFinished(AbstractWheel wheel) {
						// Opens the system notification-sound picker preselected with the current
						// custom URI; request code 5 is what onActivityResult checks.
						if(wheel.getCurrentItem()==AlarmPrefs.CUSTOM){
				            Uri uri = null;
				            if(wheel.getTag()!=null)
				            	uri = Uri.parse((String)wheel.getTag());
				            Intent intentRingtone = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				            intentRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
				            intentRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
				            intentRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
				            startActivityForResult(intentRingtone, 5);				
				        }						
					}
				});
				tone.setCurrentItem(newAlarmsPrefs.getType());
				// The tag holds the custom URI string; testAdhan and saveSettings read it back
				// from here.
				tone.setTag(newAlarmsPrefs.getCustom());
				((ToggleButton)v.findViewById(R.id.bFjar)).setChecked(newAlarmsPrefs.isVibrate());
				((ToggleButton)v.findViewById(R.id.fFjar)).setChecked(newAlarmsPrefs.isForceRing());
				((SeekBar)v.findViewById(R.id.vFjar)).setProgress(newAlarmsPrefs.getVolume());
				break;
			case 2:			
				((ToggleButton)v.findViewById(R.id.bPreAdhan)).setChecked(newAlarmsPrefs.isPreAdhan());
				((ToggleButton)v.findViewById(R.id.bPreAdhanForce)).setChecked(newAlarmsPrefs.isPreAdhanForce());
				TextView t = ((TextView)v.findViewById(R.id.preAdhanDelay));
				t.setText(String.valueOf(newAlarmsPrefs.getPreAdhanDelay())+" min.");
				t.setTag(R.id.preAdhanDelay, newAlarmsPrefs.getPreAdhanDelay());
				t =((TextView)v.findViewById(R.id.preAdhanDuration));
				t.setText(String.valueOf(newAlarmsPrefs.getPreAdhanDuration())+" min.");
				t.setTag(R.id.preAdhanDuration, newAlarmsPrefs.getPreAdhanDuration());
				((SeekBar)v.findViewById(R.id.vPreAdhan)).setProgress(newAlarmsPrefs.getPreAdhanVolume());
				break;
			case 3: 
				((ToggleButton)v.findViewById(R.id.salatMuteAll )).setChecked(newAlarmsPrefs.isSalatSilent());
				((ToggleButton)v.findViewById(R.id.salatAllowVibrate)).setChecked(newAlarmsPrefs.isSalatAllowVibration());
				TextView u =((TextView)v.findViewById(R.id.salatSilentStart));
				u.setText(String.valueOf(newAlarmsPrefs.getSalatSilentStart())+" min.");
				u.setTag(R.id.salatSilentStart, newAlarmsPrefs.getSalatSilentStart());
				u = ((TextView)v.findViewById(R.id.salatSilentEnd));
				u.setText(String.valueOf(newAlarmsPrefs.getSalatSilentEnd())+" min.");
				u.setTag(R.id.salatSilentEnd, newAlarmsPrefs.getSalatSilentEnd());					
				break;
			// Page 0: shows the computed and reviewed times, the adhan delay and the fixed-time
			// wheels.
			default:
			
			    TextView tt= (TextView)v.findViewById(R.id.txtTTime);
			    TextView tc= (TextView)v.findViewById(R.id.txtCTime);
			
			    // The reviewed time goes in txtCTime and is recomputed by toggleSalatSettingRadio
			    // as the user edits.
			    tc.setText(prayer.reviewedString());
			    tt.setText(prayer.computedString());
			    // The computed date is kept as the tag; toggleSalatSettingRadio adds the delay to
			    // a copy of it.
			    tc.setTag(prayer.computedDate());
		    
			    TextView w= (TextView)v.findViewById(R.id.adhanDelay);
			    w.setText( String.valueOf(newAlarmsPrefs.getDelay()) +" min." );
			    w.setTag(R.id.adhanDelay, newAlarmsPrefs.getDelay());
			    
			    AbstractWheel hours = (AbstractWheel)v.findViewById(R.id.hour);
			    // Cyclic wheels, so scrolling past 23 or 59 wraps to 0.
			    hours.setViewAdapter(new NumericWheelAdapter(Main.this, 0, 23, " %02d "));
			    hours.setCyclic(true);			
			    AbstractWheel mins = (AbstractWheel)v.findViewById(R.id.mins);
			    mins.setViewAdapter(new NumericWheelAdapter(Main.this, 0, 59, " %02d "));
			    mins.setCyclic(true);
			   
			    // Fixed mode starts the wheels on the stored fixed time.
			    if(newAlarmsPrefs.isFixedSalat()){
			    	hours.setCurrentItem(newAlarmsPrefs.getFixedHour()); 
			    	mins.setCurrentItem(newAlarmsPrefs.getFixedMinute());
			    	((RadioButton)v.findViewById(R.id.salatSettingRadioFixed)).setChecked(true);
			    	((RadioButton)v.findViewById(R.id.salatSettingRadioDelay)).setChecked(false);
			    }
			    else{
			    	((RadioButton)v.findViewById(R.id.salatSettingRadioFixed)).setChecked(false);
			    	((RadioButton)v.findViewById(R.id.salatSettingRadioDelay)).setChecked(true);
			    	// In delay mode a stored fixed hour above 0 is shown; an hour of 0 counts as
			    	// unset, so the wheels start on the prayer's computed time instead.
			    	if(newAlarmsPrefs.getFixedHour()>0){
			           hours.setCurrentItem(newAlarmsPrefs.getFixedHour()); 
			           mins.setCurrentItem(newAlarmsPrefs.getFixedMinute());
			    	}
			    	else{
			           hours.setCurrentItem(prayer.getHours()); 
				       mins.setCurrentItem(prayer.getMinutes());
			    	}
			    }
			   
			    // Any wheel change selects fixed mode and shows the wheel time as the reviewed
			    // time.
			    OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			   	public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
			   		toggleSalatSettingRadio(findViewById(R.id.salatSettingRadioFixed));
			   	}
			   };
			   hours.addChangingListener(wheelListener);
			   mins.addChangingListener(wheelListener);
			   break;
			}
			((ViewPager) collection).addView(v);
			return v;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
		
		@Override public void restoreState(Parcelable state, ClassLoader loader) {}
		@Override public void startUpdate(View container) {}
		@Override public void finishUpdate(View container) {}
		
	}

	/**
	 * Buttons of the value steppers; each passes a step to timeCorrection, and 0 resets.
	 */
	public void spinMTen(View v){
		timeCorrection(v,-10);		
	}

	public void spinMOne(View v){
		timeCorrection(v,-1);		
	}

	public void spinPOne(View v){
		timeCorrection(v,+1);
	}
	
	public void spinReset(View v){
		timeCorrection(v,0);
	}

	public void spinPTen(View v){
		timeCorrection(v,+10);		
	}
	
	
	/**
	 * Steps the value of the field named by the button's tag: a non-zero step is added to the
	 * current tag value (0 if none), a step of 0 resets to 0, then the value is clamped to the
	 * field's range.
	 */
	public void timeCorrection(View button , int step){
		String key = (String)button.getTag();
		if("adhanDelay".equals(key)){
		    TextView v= (TextView)findViewById(R.id.adhanDelay);
		    int value = step;
		    // The adhan delay has no range limit, so it can go negative.
		    if(value!=0)  value+= (v.getTag(R.id.adhanDelay)!=null)?(Integer)v.getTag(R.id.adhanDelay):0;
		    v.setText(String.format("%d min.", value));
		    v.setTag(R.id.adhanDelay, value);
		    // Changing the delay switches to delay mode and recomputes the shown time.
		    toggleSalatSettingRadio(findViewById(R.id.salatSettingRadioDelay));   
		} else if("preAdhanDelay".equals(key)){
		    TextView v= (TextView)findViewById(R.id.preAdhanDelay);
		    int value = step;
		    if(value!=0)  value+= (v.getTag(R.id.preAdhanDelay)!=null)?(Integer)v.getTag(R.id.preAdhanDelay):0;
		    // Pre-adhan delay stays within 10 to 30 minutes: 25 + 10 gives 35, clamped to 30, and
		    // a reset gives 0, raised to 10.
		    value = Math.min(30, value);
		    value = Math.max(10, value);
		    v.setTag(R.id.preAdhanDelay, value);
		    v.setText(String.format("%d min.", value));   
		   } else if("preAdhanDuration".equals(key)){
		    TextView v= (TextView)findViewById(R.id.preAdhanDuration);
		    int value = step;
		    if(value!=0)  value+= (v.getTag(R.id.preAdhanDuration)!=null)?(Integer)v.getTag(R.id.preAdhanDuration):0;
		    // Pre-adhan duration stays within 1 to 10 minutes.
		    value = Math.min(10, value);
		    value = Math.max( 1, value);
		    v.setTag(R.id.preAdhanDuration, value);
		    v.setText(String.format("%d min.", value));  
		   } else if("salatSilentStart".equals(key)){
		    TextView v= (TextView)findViewById(R.id.salatSilentStart);
		    int value = step;
		    if(value!=0)  value+= (v.getTag(R.id.salatSilentStart)!=null)?(Integer)v.getTag(R.id.salatSilentStart):0;
		    // Silence start and end both stay within 1 to 30 minutes.
		    value = Math.min(30, value);
		    value = Math.max( 1, value);
		    v.setTag(R.id.salatSilentStart, value);
		    v.setText(String.format("%d min.", value));  
		   } else if("salatSilentEnd".equals(key)){
		    TextView v= (TextView)findViewById(R.id.salatSilentEnd);
		    int value = step;
		    if(value!=0)  value+= (v.getTag(R.id.salatSilentEnd)!=null)?(Integer)v.getTag(R.id.salatSilentEnd):0;
		    value = Math.min(30, value);
		    value = Math.max( 1, value);
		    v.setTag(R.id.salatSilentEnd, value);
		    v.setText(String.format("%d min.", value));  
		   } else if("spinHijriCorrections".equals(key)){
			    TextView v= (TextView)findViewById(R.id.spinHijriCorrections);
			    int value = step;
			    if(value!=0)  value+= (v.getTag(R.id.spinHijriCorrections)!=null)?(Integer)v.getTag(R.id.spinHijriCorrections):0;
			    // Hijri correction stays within -5 to +5 days; a reset gives 0.
			    value = Math.min(5, value);
			    value = Math.max(-5, value);
			    v.setTag(R.id.spinHijriCorrections, value);
			    v.setText(String.format("%d jour(s)", value)); 
		   } else if("txtIshaAngle".equals(key)){
			    TextView v= (TextView)findViewById(R.id.txtIshaAngle);
			    int value = step;
			    if(value!=0)  value+= (v.getTag(R.id.txtIshaAngle)!=null)?(Integer)v.getTag(R.id.txtIshaAngle):0;
			    // Fajr and Isha angles stay within 10 to 20, so a reset gives 10.
			    value = Math.min(20, value);
			    value = Math.max(10, value);
			    v.setTag(R.id.txtIshaAngle, value);
			    v.setText(getString(R.string.global_11,value)); 
		   } else if("txtFajrAngle".equals(key)){
			    TextView v= (TextView)findViewById(R.id.txtFajrAngle);
			    int value = step;
			    if(value!=0)  value+= (v.getTag(R.id.txtFajrAngle)!=null)?(Integer)v.getTag(R.id.txtFajrAngle):0;
			    value = Math.min(20, value);
			    value = Math.max(10, value);
			    v.setTag(R.id.txtFajrAngle, value);
			    v.setText(getString(R.string.global_11,value)); 
		   } else if("txtIshaDelay".equals(key)){
			    TextView v= (TextView)findViewById(R.id.txtIshaDelay);
			    int value = step;
			    if(value!=0)  value+= (v.getTag(R.id.txtIshaDelay)!=null)?(Integer)v.getTag(R.id.txtIshaDelay):0;
			    // Isha delay stays within 30 to 120 minutes.
			    value = Math.min(120, value);
			    value = Math.max(30, value);
			    v.setTag(R.id.txtIshaDelay, value);
			    v.setText(getString(R.string.global_12,value)); 
		   }
	}
	

    /**
     * Length in milliseconds of every flipper slide.
     */
    private long ANIM_DURATION = 300;  

	/**
	 * New child enters from below while the old one leaves upward.
	 */
	private void goNextVertical(){
	   	flipper.setInAnimation(inFromBottomAnimation());
	   	flipper.setOutAnimation(outToTopAnimation());
	   	flipper.showNext();   		
	}
	
	/**
	 * New child enters from the right while the old one leaves to the left.
	 */
	private void goNext(){
	   	flipper.setInAnimation(inFromRightAnimation());
	   	flipper.setOutAnimation(outToLeftAnimation());
	   	flipper.showNext();   		
	}
	
	/**
	 * The view argument is ignored; it only lets a clicked view call goBackVertical.
	 */
	public void goBackVertical(View v) {
	    goBackVertical();
	}
	
	/**
	 * Previous child enters from above while the current one leaves downward.
	 */
	public void goBackVertical() {
	       flipper.setInAnimation(inFromTopAnimation());
	       flipper.setOutAnimation(outToBottomAnimation());
	       flipper.showPrevious();
	}
	public void goBack(View v) {
	    goBack();
	}
    	
	/**
	 * Previous child enters from the left while the current one leaves to the right.
	 */
	public void goBack() {
	    	flipper.setInAnimation(inFromLeftAnimation());
	    	flipper.setOutAnimation(outToRightAnimation());
	    	flipper.showPrevious();
	}


	/**
	 * Fresh animation objects are built per call, so listeners added by one transition do not leak
	 * into the next.
	 */
	private Animation inFromBottomAnimation() {
	    // Y starts at +1.0 parent height, one full height below, and ends at 0.
	    Animation inFromBottom = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
			0.0f, Animation.RELATIVE_TO_PARENT, +1.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f);
	    
	    inFromBottom.setDuration(ANIM_DURATION);
	    inFromBottom.setInterpolator(new AccelerateInterpolator());
	    return inFromBottom;
	}

	private Animation outToTopAnimation() {
	    // Y goes from 0 to -1.0 parent height, fully above.
	    Animation outToTop = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
			0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, -1.0f);
	    
	    outToTop.setDuration(ANIM_DURATION);
        outToTop.setInterpolator(new AccelerateInterpolator());
        return outToTop;
	}	

	private Animation inFromTopAnimation() {
	    // Y starts at -1.0 parent height, fully above, and ends at 0.
	    Animation inFromTop = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
			0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f);
	    
	    inFromTop.setDuration(ANIM_DURATION);
	    inFromTop.setInterpolator(new AccelerateInterpolator());
	    return inFromTop;
	}

	private Animation outToBottomAnimation() {
	    // Y goes from 0 to +1.0 parent height, fully below.
	    Animation outToBottom = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
			0.0f, Animation.RELATIVE_TO_PARENT,0.0f,
			Animation.RELATIVE_TO_PARENT, 1.0f);
	    
	    outToBottom.setDuration(ANIM_DURATION);
        outToBottom.setInterpolator(new AccelerateInterpolator());
        return outToBottom;
	}
	
	private Animation inFromRightAnimation() {
	    // X starts at +1.0 parent width, fully to the right.
	    Animation inFromRight = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT,
			0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f);
	    inFromRight.setDuration(ANIM_DURATION);
	    inFromRight.setInterpolator(new AccelerateInterpolator());
	    return inFromRight;
	}

	private Animation outToLeftAnimation() {
	    // X goes from 0 to -1.0 parent width.
	    Animation outToLeft = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, -1.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f);
	    outToLeft.setDuration(ANIM_DURATION);
	    outToLeft.setInterpolator(new AccelerateInterpolator());
	    return outToLeft;
	}
	
	private Animation inFromLeftAnimation() {
	    // X starts at -1.0 parent width, fully to the left.
	    Animation inFromLeft = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT, -1.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f);
	    inFromLeft.setDuration(ANIM_DURATION);
	    inFromLeft.setInterpolator(new AccelerateInterpolator());
	    return inFromLeft;
	}

	private Animation outToRightAnimation() {
	    // X goes from 0 to +1.0 parent width.
	    Animation outToRight = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, +1.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f);
	    outToRight.setDuration(ANIM_DURATION);
        outToRight.setInterpolator(new AccelerateInterpolator());
        return outToRight;
	}

	
	///////////////////////////////////////////////////////////////////////////
	////// Perpetual Calendar managing :
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Table title elements (date & date hijri)
	 */
	private SliderContainer dateSlider;
	private TextView dateHijriSliderText;
	private TextView dateSliderText;

	
	/**
	 * Computes the six prayer times of the chosen date with the user's place, time zone and method
	 * and writes them into the week page's table.
	 */
	private void updatePerpetualTable(GregorianCalendar perpetualCalendar) {
	    // Daylight saving is checked for the chosen date, not today, so weeks across a change get
	    // the right offset.
	    boolean dst = facade.preferences.timeZone.inDaylightTime(perpetualCalendar.getTime());
	    // Raw offset in hours, partial hours kept: +5:30 (19 800 000 ms) gives 5.5.
	    double gmt  = (facade.preferences.timeZone.getRawOffset()/3600000.0);
	    // A new calculator is built for each date from the stored latitude, longitude and method.
	    Jitl itl = new Jitl(new Location(facade.preferences.lattitude, facade.preferences.longitude, gmt, dst), facade.preferences.methode);
	    // The facade is built without the two last arguments, only to read formatted times.
	    DayPrayersFacade salats = new DayPrayersFacade(itl, perpetualCalendar, facade.preferences.alarmPrefs, null, null);
	    boolean is24h = facade.preferences.time24h;
	    
	    ((TextView)findViewById( R.id.weekFjarf  )).setText(salats.getTime4Fajr(is24h));
		((TextView)findViewById( R.id.weekChouroukf)).setText(salats.getTime4Chourouk(is24h));
		((TextView)findViewById( R.id.weekDhuhrf)).setText(salats.getTime4Dhuhur(is24h));
		((TextView)findViewById( R.id.weekAsrf)).setText(salats.getTime4Asr(is24h));
		((TextView)findViewById( R.id.weekMaghribf)).setText(salats.getTime4Maghrib(is24h));
		((TextView)findViewById( R.id.weekIshaf)).setText(salats.getTime4Isha(is24h));
	}
	

	/**
	 * Debounced table update posted by the grid and slider listeners.
	 */
	private final Runnable tableRunnable =  new Runnable() {
		@Override public void run() {
			Log.e("Time4Salat","do the jobs");			
			// The slider time is read when the runnable runs, so it reflects the last change
			// before the 150 ms delay ended.
			GregorianCalendar c = (GregorianCalendar) dateSlider.getTime();
			if(c != null) {
				updatePerpetualTable(c);
			}
		}
	};	
	
	
	
	
	/**
	 * Sound management :
	 * */
	String chosenRingtone;
	int chosenSequence;
    
    /**
     * Plays a preview of the selected tone, or stops the one being played.
     * @param v
     */
	public void testAdhan(View v){
		String s = (String)v.getTag();
		// The button's tag tracks the preview: "on" while started, so a press stops it only if the
		// sound is still playing; otherwise a new preview starts.
		if("on".equals(s) && Time4SalatAlarmController.isPlaying()) {
			Time4SalatAlarmController.stopSoundNotification();
			v.setTag("off");
		} else {
			String customUri = (String)findViewById(R.id.tone).getTag();
	    	int vol = ((SeekBar)findViewById(R.id.vFjar)).getProgress();
	    	Uri notificationSound=null;
	    	// The tone wheel item selects a bundled raw sound; items with no case leave the sound
	    	// null and nothing plays.
	    	int mode = ((AbstractWheel) findViewById(R.id.tone)).getCurrentItem();
	        switch (mode){
	  			case AlarmPrefs.THREE_BEEP : notificationSound= Uri.parse("android.resource://fr.ixvetia.apps.android/raw/three_beep");break;
	  			case AlarmPrefs.MECCA : notificationSound= Uri.parse("android.resource://fr.ixvetia.apps.android/raw/athan");break;
	  			case AlarmPrefs.ADHAN : notificationSound= Uri.parse("android.resource://fr.ixvetia.apps.android/raw/adhan");break;
	  			case AlarmPrefs.FJAR : notificationSound= Uri.parse("android.resource://fr.ixvetia.apps.android/raw/fjar");break;
	  			case AlarmPrefs.WASSILA : notificationSound= Uri.parse("android.resource://fr.ixvetia.apps.android/raw/wassila");break; 
	  			case AlarmPrefs.FAJR_MECCA : notificationSound= Uri.parse("android.resource://fr.ixvetia.apps.android/raw/azan_fajr");break; 
	  			case AlarmPrefs.TAKBIR : notificationSound= Uri.parse("android.resource://fr.ixvetia.apps.android/raw/takbir");break; 
	  			// A custom choice with no picked URI plays the three-beep sound instead.
	  			case AlarmPrefs.CUSTOM : 
	  				     if(customUri==null) notificationSound= Uri.parse("android.resource://fr.ixvetia.apps.android/raw/three_beep");
	  				     else notificationSound= Uri.parse(customUri);
	  			         break;
	        }
	    	// Volume and force-ring come from page 1's widgets, so that page must be attached.
	    	if(notificationSound!=null){
	    	   boolean forceRing = ((ToggleButton)findViewById(R.id.fFjar)).isChecked();
	           Time4SalatAlarmController.playSoundNotification(this, notificationSound, vol,forceRing);
	    	}
	    	 // Set even when no sound was started, so the next press with nothing playing tries
	    	 // again.
	    	 v.setTag("on");
    	}
	}

	

	/**
	 * Receives the ringtone picker's result and stores it on the tone wheel's tag for saveSettings
	 * and testAdhan.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    // Only request code 5, started by the tone wheel, is handled; a cancelled pick keeps the
	    // old tag.
	    if (resultCode == Activity.RESULT_OK && requestCode == 5) {
	        Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
	        View view = findViewById(R.id.tone);
	        // A null URI means the silent choice, so the custom tag is cleared.
	        if(uri!=null)
	            view.setTag(uri.toString());
	        else
	            view.setTag(null);
	    }
	}

	
	/**
	 * Fills time4SalatService when binding completes.
	 */
	private ServiceConnection connection = new ServiceConnection() {
		
		@Override public void onServiceConnected(ComponentName className, IBinder service) {
            // Bound to Time4SalatService, cast the IBinder and get the service instance
			Time4SalatServiceBinder binder = (Time4SalatServiceBinder) service;
			// The binder is cast directly, so this only works with the service running in this
			// process.
			time4SalatService = binder.getService();
		}

		// Nothing is cleared on disconnect; the field keeps the last instance.
		@Override public void onServiceDisconnected(ComponentName className) {}		
	};

		
	/**
	 * Fills page 2's location fields, from the device's last known position when the search text
	 * is empty or equals the settings_026 string, otherwise by looking up the typed name.
	 */
	public void searchCity(View v){
    	String searchCity =  ((EditText) findViewById(R.id.txtSearch)).getText().toString();
    	if(getString(R.string.settings_026).equals(searchCity) || "".equals(searchCity)){
    		android.location.Location loc = getCurrentLocation(); 		
    	  	// With no known position only the text shows placeholders; the tags keep their earlier
    	  	// values, so saveSettings stores the previous coordinates.
    	  	if(loc == null) {
    	  		((TextView)findViewById(R.id.textView4)).setText("--.---");
    	  		((TextView)findViewById(R.id.textView5)).setText("--.---");
    	  		((TextView)findViewById(R.id.textView6)).setText("--.---");
    	  	} else {
    	  		((TextView)findViewById(R.id.textView4)).setText(String.format(Locale.US,"%8.4f",loc.getLatitude()));
    	  		((TextView)findViewById(R.id.textView5)).setText(String.format(Locale.US,"%8.4f",loc.getLongitude()));
    	  		((TextView)findViewById(R.id.textView6)).setText(String.format(Locale.US,"%8.4f",loc.getAltitude()));
    	  		// The tags are what saveSettings stores, so the shown position is kept even when
    	  		// the lookup below finds no place.
    	  		findViewById(R.id.textView4).setTag(loc.getLatitude());
    	  		findViewById(R.id.textView5).setTag(loc.getLongitude());
    	  		findViewById(R.id.textView6).setTag(loc.getAltitude());
    	  		// The coordinates are passed to the lookup task together with this activity.
    	  		new GetLocationTask(null,loc,Main.this).execute();
    	  	}
    	}
    	else{
    		// The typed name is passed to the lookup task with no position.
    		new GetLocationTask(searchCity,null,Main.this).execute();
    	}
    }
	
	
	/**
	 * Returns the last known position from GPS, then network, then passive provider, or null when
	 * none has one; it does not request a new fix.
	 */
	public android.location.Location getCurrentLocation(){
		android.location.Location location = null;
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if(location==null){
	    	location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); 
	    	if(location==null)
		    	location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER); 
		}
		return location;
	}


	
	/**
	 * Hands preference changes to the facade, then refills home so the screen reflects them.
	 */
	protected void storeSharedPreferences(){
		facade.updatePrefs(this);
		updateUI();
	}
	
	
	/**
	 * Switches the salat page between fixed time and delay mode and recomputes the reviewed time
	 * shown.
	 */
	public void toggleSalatSettingRadio(View v){
		if(v.getId() == R.id.salatSettingRadioFixed){
    	   ((RadioButton)findViewById(R.id.salatSettingRadioFixed)).setChecked(true);
    	   ((RadioButton)findViewById(R.id.salatSettingRadioDelay)).setChecked(false);
    	   TextView tc= (TextView)findViewById(R.id.txtCTime);
    	   AbstractWheel hours = (AbstractWheel)findViewById(R.id.hour);
    	   AbstractWheel mins = (AbstractWheel)findViewById(R.id.mins);
    	   // Fixed time is always shown as two-digit 24-hour style, e.g. wheels at 7 and 5 give
    	   // "07:05".
    	   tc.setText(String.format("%02d:%02d", hours.getCurrentItem(),mins.getCurrentItem()));
		}
		else{
    	   ((RadioButton)findViewById(R.id.salatSettingRadioFixed)).setChecked(false);
    	   ((RadioButton)findViewById(R.id.salatSettingRadioDelay)).setChecked(true);
		   
		   // Delay mode adds the adhan delay to the computed time kept as txtCTime's tag, e.g.
		   // 12:58 plus 5 gives 13:03, shown as 01:03 without 24-hour time.
		   TextView tc= (TextView)findViewById(R.id.txtCTime);
		   int adhanDelay = (Integer) findViewById(R.id.adhanDelay).getTag(R.id.adhanDelay);   
		   // Cloned so adding minutes never changes the stored base; repeated toggles always start
		   // from the computed time.
		   GregorianCalendar time = (GregorianCalendar) ((GregorianCalendar)tc.getTag()).clone();
		   time.add(Calendar.MINUTE, adhanDelay);
		   boolean time24h = facade.preferences.time24h;
		   String pattern = time24h ? "HH:mm" : "hh:mm" ;
		   tc.setText(new SimpleDateFormat(pattern, locale).format(time.getTime()));
		}
	}
	
		
	/**
	 * Density below 2.0 counts as low, e.g. 1.5 gives true and 2.0 gives false; it picks the
	 * smaller highlight text sizes.
	 */
	private boolean isLowDensity(){
		float density = getResources().getDisplayMetrics().density;
		return ((density >= 2.0) ? false : true);
	}
}
