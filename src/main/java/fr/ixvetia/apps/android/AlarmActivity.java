/*
 * Runs the full-screen alarm for one prayer time, named by the "name" extra, and closes itself
 * after 70 seconds. The adhan text, Arabic beside a transliteration, scrolls one entry every five
 * seconds while the title switches between short Latin and Arabic names. A ring with three pulsing
 * glows is dragged left to mute, which broadcasts STOP_ALARM to AlarmReceiver, or right to close.
 * The ring's measured width is read on its first pre-draw, before redraw and animateGlow run. The
 * ring and glows share one LayoutParams object, so moving one moves all.
 */
package fr.ixvetia.apps.android;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import fr.ixvetia.apps.android.datas.PrayerName;
import fr.ixvetia.apps.android.receivers.AlarmReceiver;

import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class AlarmActivity extends AppCompatActivity {

    private static final String TAG = "T4S";
    private static final String END_OF_FAJR = "الشروق ليست صلاة\n\n" + "الشروق علامة نهاية وقت الفجر";

    /**
     * Parallel tables of 14 string resources: entry i of the Arabic table is shown beside entry i
     * of the transliteration table, and both are read with the same index.
     */
    private static final int[] adhanArabic = {R.string.adhan_ar_00, R.string.adhan_ar_01, R.string.adhan_ar_02, R.string.adhan_ar_03, R.string.adhan_ar_04, R.string.adhan_ar_05, R.string.adhan_ar_06, R.string.adhan_ar_07, R.string.adhan_ar_08, R.string.adhan_ar_09, R.string.adhan_ar_10, R.string.adhan_ar_11, R.string.adhan_ar_12, R.string.adhan_ar_13};
    private static final int[] adhanTranslit = {R.string.adhan_tr_00, R.string.adhan_tr_01, R.string.adhan_tr_02, R.string.adhan_tr_03, R.string.adhan_tr_04, R.string.adhan_tr_05, R.string.adhan_tr_06, R.string.adhan_tr_07, R.string.adhan_tr_08, R.string.adhan_tr_09, R.string.adhan_tr_10, R.string.adhan_tr_11, R.string.adhan_tr_12, R.string.adhan_tr_13};

    /**
     * Index of the adhan entry to scroll to next; the updater advances it and it survives
     * recreation through the saved state.
     */
    private int adhanPosition;

    private Handler handler;
    private Timer timer;
    private TextView salatName;
    private PrayerName prayerName;
    /**
     * Area to display prayer spoken in Arabic
     */
    private TextView adhanAr;
    /**
     * Area to display prayer spoken Transliteration
     */
    private TextView adhanTr;

    /**
     * Measured pixel width of the ring, zero until the first pre-draw; redraw and every drag
     * calculation depend on it.
     */
    private int ringWidth;
    private int screenWidth;

    /**
     * Three glow images that pulse around the ring's spot while the ring itself is hidden.
     */
    ImageView[] glows;
    ImageView ring;
    /**
     * One-shot guard so the pre-draw listener, which fires before every frame, sets up the ring
     * only once.
     */
    private boolean refresh = false;
    /**
     * Number of adhan entries shown: 14 for Fajr, 12 for other prayers and 2 for Chourouk; it
     * bounds the updater.
     */
    private int maxLines;
    private AnimationSet fadeInFadeOut;

    @Override
    protected void onSaveInstanceState( final Bundle outState ) {
        super.onSaveInstanceState( outState );
        // Keeps the scroll position so a recreated screen resumes at the same entry rather than at
        // the start.
        outState.putInt( "adhanPosition", this.adhanPosition );
    }

    @Override
    protected void onCreate( final Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // Wakes the screen, shows over the lock screen and keeps the display on while the alarm is
        // showing.
        this.getWindow().addFlags( WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON );
        this.getWindow().addFlags( WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED );
        this.getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        this.setContentView( R.layout.activity_alarm );

        if ( savedInstanceState != null ) {
            // Without a saved state the position keeps its default of 0.
            this.adhanPosition = savedInstanceState.getInt( "adhanPosition", 0 );
        }

        final Typeface font = Typeface.createFromAsset( this.getAssets(), "fonts/jfflat.ttf" );
        final Bundle bundle = this.getIntent().getExtras();
        String name = "", time = "";
        if ( bundle != null ) {
            name = bundle.getString( "name" );
            time = bundle.getString( "time" );
            // valueOf needs the exact constant name; a null or unknown name throws and the screen
            // is not built.
            this.prayerName = PrayerName.valueOf( name );
        } else {
            // With no extras the Fajr text is shown and the name and time views stay empty.
            this.prayerName = PrayerName.FAJR;
        }
        this.adhanAr = findViewById( R.id.adhan_ar );
        this.adhanTr = findViewById( R.id.adhan_tr );
        this.adhanAr.setTypeface( font );
        this.adhanTr.setTypeface( font );
        // Scrolling movement lets the text be scrolled programmatically through scrollY, which the
        // updater animates.
        this.adhanAr.setMovementMethod( new ScrollingMovementMethod() );
        this.adhanTr.setMovementMethod( new ScrollingMovementMethod() );
        if ( this.prayerName == PrayerName.CHOUROUK ) {
            // Sunrise is not a prayer: fixed text instead of the adhan
            this.adhanAr.setText( END_OF_FAJR );
            this.adhanTr.setText( R.string.alarm_box_end_fajr );
            // The fixed text has two entries, so the updater cycles over positions 0 to 2.
            this.maxLines = 2;
        } else {
            final StringBuilder adhanAr = new StringBuilder();
            final StringBuilder adhanTr = new StringBuilder();
            this.maxLines = adhanArabic.length;
            for ( int i = 0; i < adhanArabic.length; i++ ) {
                // Lines 10 and 11 are only recited for Fajr
                if ( ( i == 10 ) && ( this.prayerName != PrayerName.FAJR ) ) {
                    // Jumps from index 10 to 12, so this pass appends entry 12; non-Fajr prayers
                    // get entries 0 to 9, 12 and 13, which is 12 entries.
                    i = 12;
                    this.maxLines -= 2;
                }
                adhanAr.append( this.getString( adhanArabic[i] ) ).append( "\n\n" );
                adhanTr.append( this.getString( adhanTranslit[i] ) ).append( "\n\n" );

            }
            this.adhanAr.setText( adhanAr.toString() );
            this.adhanTr.setText( adhanTr.toString() );
        }

        this.salatName = findViewById( R.id.textView1 );
        this.salatName.setTypeface( font );
        // The raw intent name shows only until the updater's first run replaces it.
        this.salatName.setText( name );
        final TextView timeSet = findViewById( R.id.textView2 );
        timeSet.setTypeface( font );
        timeSet.setText( time );

        // Rings
        final DisplayMetrics metrics = new DisplayMetrics();
        // Screen width in pixels is needed to centre the ring and to place the mute and close
        // zones.
        getWindowManager().getDefaultDisplay().getMetrics( metrics );
        this.screenWidth = metrics.widthPixels;

        this.glows = new ImageView[3];
        this.glows[0] = findViewById( R.id.glow_0 );
        this.glows[1] = findViewById( R.id.glow_1 );
        this.glows[2] = findViewById( R.id.glow_2 );
        this.ring = findViewById( R.id.imageView40 );

        // The ring starts hidden and only the glows show; animateGlow runs only while the ring is
        // not visible.
        this.ring.setVisibility( View.INVISIBLE );
        // Posting waits until the ring is attached, and the pre-draw listener then waits until it
        // has a measured width.
        this.ring.post( new Runnable() {
            @Override
            public void run() {

                AlarmActivity.this.ring.getViewTreeObserver().addOnPreDrawListener( new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if ( AlarmActivity.this.refresh ) {
                            return true;
                        }
                        AlarmActivity.this.refresh = true;
                        // Read here, after measuring, because before layout the width would be
                        // zero and redraw would centre wrongly.
                        AlarmActivity.this.ringWidth = AlarmActivity.this.ring.getMeasuredWidth();
                        // Init
                        AlarmActivity.this.redraw();
                        AlarmActivity.this.animateGlow();
                        return true;
                    }
                } );
            }
        } );

        // Close after 70 sec, unless it closed before (onDestroy)
        this.timer = new Timer();
        // The TimerTask runs on the Timer's own thread after 70000 ms; onDestroy cancels it when
        // the screen closes earlier.
        this.timer.schedule( new TimerTask() {
            public void run() {
                AlarmActivity.this.actionRight();
            }
        }, 70000 );

        // Text "animation"
        // fade in
        final Animation fadeIn = new AlphaAnimation( 0.0f, 1.0f );
        fadeIn.setDuration( 1000 );
        // fade out
        final Animation fadeOut = new AlphaAnimation( 1.0f, 0.0f );
        fadeOut.setStartOffset( 4000 );
        fadeOut.setDuration( 1000 );
        // AnimationSet(false) lets each child keep its own interpolator: fade in from 0 to 1 s,
        // fade out from 4 to 5 s, one five-second cycle like the updater period.
        this.fadeInFadeOut = new AnimationSet( false );
        this.fadeInFadeOut.addAnimation( fadeIn );
        this.fadeInFadeOut.addAnimation( fadeOut );

        this.handler = new Handler();
        // First run happens right away; every later run is reposted by the updater itself.
        this.handler.post( this.adhanUpdater );
    }

    @Override
    protected void onDestroy() {
        // The updater and the close timer go with the screen
        this.handler.removeCallbacks( this.adhanUpdater );
        this.timer.cancel();
        super.onDestroy();
    }

    /**
     * Stop the alarm<br/>
     * end activity
     */
    protected void actionLeft() {
        final Intent intent = new Intent( getApplicationContext(), AlarmReceiver.class );
        // The mode is sent as the enum constant's name in an explicit broadcast to AlarmReceiver.
        intent.putExtra( "mode", AlarmReceiver.Mode.STOP_ALARM.name() );
        sendBroadcast( intent );
        finish();
    }

    /**
     * End activity
     */
    protected void actionRight() {
        finish();
    }

    /**
     * Every five seconds switches the title between Latin and Arabic short names and scrolls both
     * text views to the entry at adhanPosition.
     */
    final Runnable adhanUpdater = new Runnable() {
        private boolean toggle = false;

        @Override
        public void run() {
            if ( this.toggle ) {
                // The toggle belongs to this Runnable, so the name alternates on each run whatever
                // the scroll position is.
                AlarmActivity.this.salatName.setText( AlarmActivity.this.prayerName.getLatinShort() );
            } else {
                AlarmActivity.this.salatName.setText( AlarmActivity.this.prayerName.getArabicShort() );
            }
            this.toggle = !this.toggle;

            try {
                if ( AlarmActivity.this.adhanAr.onPreDraw() ) {
                    final int currentLine = AlarmActivity.this.adhanAr.getLayout().getLineTop( AlarmActivity.this.adhanPosition * 2 );
                    // The Arabic view stops 5 pixels above the entry's line top; the
                    // transliteration view below uses the exact top.
                    final ObjectAnimator animator = ObjectAnimator.ofInt( AlarmActivity.this.adhanAr, "scrollY", currentLine - 5 );
                    animator.setInterpolator( new DecelerateInterpolator() );
                    animator.setDuration( 700 );
                    animator.start();
                }
            } catch ( final Exception e ) {
                // Layout not ready yet: skip scrolling this time
            }
            try {
                if ( AlarmActivity.this.adhanTr.onPreDraw() ) {
                    final int currentLine = AlarmActivity.this.adhanTr.getLayout().getLineTop( AlarmActivity.this.adhanPosition * 2 );
                    final ObjectAnimator animator = ObjectAnimator.ofInt( AlarmActivity.this.adhanTr, "scrollY", currentLine );
                    animator.setInterpolator( new DecelerateInterpolator() );
                    animator.setDuration( 700 );
                    animator.start();
                }
            } catch ( final Exception e ) {
                // Layout not ready yet: skip scrolling this time
            }
            AlarmActivity.this.adhanPosition++;
            // For Chourouk the position wraps from 3 back to 0, so it cycles 0, 1, 2 and the
            // updater reposts itself until onDestroy removes it. For other prayers the position only grows, and the
            // updater stops after it passes maxLines (14 for Fajr, 12 otherwise). The name
            // toggling stops at the same time.
            if ( ( AlarmActivity.this.prayerName == PrayerName.CHOUROUK ) && ( AlarmActivity.this.adhanPosition > AlarmActivity.this.maxLines ) ) {
                AlarmActivity.this.adhanPosition = 0;
            }
            // For Fajr the runs post at positions up to 14, then the chain ends and nothing
            // reposts it.
            if ( AlarmActivity.this.adhanPosition <= AlarmActivity.this.maxLines ) {
                AlarmActivity.this.handler.postDelayed( this, 5000 );
            }
        }
    };

    /**
     * Starts the infinite scale pulse on all three glows unless the ring is showing, so the pulse
     * never runs under a visible ring.
     */
    protected void animateGlow() {
        if ( this.ring.getVisibility() == View.VISIBLE ) {
            return;
        }
        int index = 0;
        for ( final ImageView glow : this.glows ) {
            final Animation animation = AnimationUtils.loadAnimation( this, R.anim.scale_ring );
            // Infinite repeat with no fill-after keeps each glow pulsing and returns it to its
            // normal scale between runs.
            animation.setRepeatCount( Animation.INFINITE );
            animation.setFillAfter( false );
            // Offsets of 0, 200 and 400 ms stagger the three glows into a rippling pulse.
            animation.setStartOffset( index++ * 200L );
            glow.startAnimation( animation );
            // index reaches 2 right after the second glow is started, so only that glow's animation
            // gets the listener. When it ends, animateGlow runs again and restarts all glows
            // unless the ring is showing.
            if ( index == 2 ) {
                animation.setAnimationListener( new Animation.AnimationListener() {
                    public void onAnimationEnd( final Animation animation ) {
                        AlarmActivity.this.animateGlow();
                    }

                    public void onAnimationRepeat( final Animation animation ) {
                    }

                    public void onAnimationStart( final Animation animation ) {
                    }
                } );
            }
        }
    }

    public void redraw() {
        final RelativeLayout.LayoutParams ringParams = ( RelativeLayout.LayoutParams ) this.ring.getLayoutParams();
        // Centres the ring: with a 1080 pixel screen and a 200 pixel ring, the left margin is 440.
        ringParams.leftMargin = ( this.screenWidth - this.ringWidth ) / 2;
        this.ring.setLayoutParams( ringParams );
        for ( final ImageView glow : this.glows ) {
            // Every glow gets the ring's own LayoutParams object, so any later margin change
            // applies to the ring and all glows.
            glow.setLayoutParams( ringParams );
        }
        this.glows[0].setOnTouchListener( new View.OnTouchListener() {
            public boolean onTouch( final View v, final MotionEvent event ) {
                AlarmActivity.this.ring.setVisibility( View.VISIBLE );
                for ( final ImageView glow : AlarmActivity.this.glows ) {
                    glow.setVisibility( View.INVISIBLE );
                }
                // Returning false leaves the touch unconsumed; the glow only swaps the pulsing
                // glows for the draggable ring.
                return false;
            }
        } );

        this.ring.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch( final View view, final MotionEvent event ) {
                final RelativeLayout.LayoutParams ringParams = ( RelativeLayout.LayoutParams ) AlarmActivity.this.ring.getLayoutParams();

                final int xCoord = ( int ) event.getRawX();
                // 20 dp in pixels, which is 60 pixels at a density of 3.0; it is the gap left when
                // the ring snaps to either edge.
                final int edgeMargin = ( int ) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 20, AlarmActivity.this.getResources().getDisplayMetrics() );
                switch ( event.getAction() ) {
                    case MotionEvent.ACTION_MOVE:
                        // Keeps the ring centered under the finger, with the finger position
                        // capped at screenWidth - ringWidth.
                        ringParams.leftMargin = Math.min( xCoord, AlarmActivity.this.screenWidth - AlarmActivity.this.ringWidth ) - AlarmActivity.this.ringWidth / 2;
                        // Close zone: left margin greater than screenWidth - 1.7 * ringWidth. For
                        // example, with 1080 and 200 the threshold is 740, and the ring snaps to
                        // 1080 - 200 - edgeMargin.
                        if ( ringParams.leftMargin > ( AlarmActivity.this.screenWidth - AlarmActivity.this.ringWidth * 1.7 ) ) {
                            ( ( ImageView ) findViewById( R.id.imageAction1 ) ).setImageResource( R.drawable.salatbox_close );
                            ringParams.leftMargin = AlarmActivity.this.screenWidth - AlarmActivity.this.ringWidth - edgeMargin;
                        } else {
                            ( ( ImageView ) findViewById( R.id.imageAction1 ) ).setImageResource( R.drawable.salatbox_close_0 );
                        }
                        // Mute zone: a margin below one ring width. With a 200 pixel ring, a
                        // finger at x 250 gives margin 150, so the ring snaps to edgeMargin.
                        if ( ringParams.leftMargin < AlarmActivity.this.ringWidth ) {
                            ( ( ImageView ) findViewById( R.id.imageAction0 ) ).setImageResource( R.drawable.salatbox_mute_1 );
                            ringParams.leftMargin = edgeMargin;
                        } else {
                            ( ( ImageView ) findViewById( R.id.imageAction0 ) ).setImageResource( R.drawable.salatbox_mute_0 );
                        }

                        // Reapplying the changed params makes the ring and glows lay out again at
                        // the new margin.
                        AlarmActivity.this.ring.setLayoutParams( ringParams );
                        for ( final ImageView glow : AlarmActivity.this.glows ) {
                            glow.setLayoutParams( ringParams );
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        AlarmActivity.this.ring.setVisibility( View.VISIBLE );
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.d( TAG, "LEFT : " + ringParams.leftMargin );
                        // Mute is tested before close, so a margin that meets both conditions
                        // mutes.
                        if ( ringParams.leftMargin < AlarmActivity.this.ringWidth ) {
                            Log.d( TAG, "MUTING" );
                            // A fixed 60 pixel margin, not edgeMargin, is used for the final
                            // position on release.
                            ringParams.leftMargin = 60;
                            AlarmActivity.this.ring.setLayoutParams( ringParams );
                            for ( final ImageView glow : AlarmActivity.this.glows ) {
                                glow.setLayoutParams( ringParams );
                            }
                            // The short delay lets the snapped ring draw before actionLeft runs on
                            // the timer's thread.
                            final Timer timer = new Timer();
                            timer.schedule( new TimerTask() {
                                public void run() {
                                    AlarmActivity.this.actionLeft();
                                }
                            }, 100 );
                            break;
                        }
                        if ( ringParams.leftMargin > ( AlarmActivity.this.screenWidth - AlarmActivity.this.ringWidth * 1.7 ) ) {
                            Log.d( TAG, "CLOSING" );
                            // Snaps 60 pixels from the right edge: 1080 - 200 - 60 = 820 for the
                            // example sizes.
                            ringParams.leftMargin = AlarmActivity.this.screenWidth - AlarmActivity.this.ringWidth - 60;
                            AlarmActivity.this.ring.setLayoutParams( ringParams );
                            for ( final ImageView glow : AlarmActivity.this.glows ) {
                                glow.setLayoutParams( ringParams );
                            }
                            final Timer timer = new Timer();
                            timer.schedule( new TimerTask() {
                                public void run() {
                                    AlarmActivity.this.actionRight();
                                }
                            }, 100 );
                            break;
                        }
                        // A release outside both zones recentres the ring, hides it, shows the
                        // glows again and restarts their pulse.
                        ringParams.leftMargin = ( AlarmActivity.this.screenWidth - AlarmActivity.this.ringWidth ) / 2;
                        AlarmActivity.this.ring.setLayoutParams( ringParams );
                        for ( final ImageView glow : AlarmActivity.this.glows ) {
                            glow.setLayoutParams( ringParams );
                        }
                        AlarmActivity.this.ring.setVisibility( View.INVISIBLE );
                        for ( final ImageView glow : AlarmActivity.this.glows ) {
                            glow.setVisibility( View.VISIBLE );
                        }
                        // The ring is now invisible, so animateGlow passes its visibility check
                        // and restarts the pulse.
                        AlarmActivity.this.animateGlow();
                        break;
                }
                // Consuming every event keeps the following MOVE and UP events coming to this
                // listener during a drag.
                return true;
            }
        } );
    }

}
