/*
 * Shows an alarm pop-up that turns the screen on and appears over the lock screen. It displays the
 * prayer name and time passed in the launching intent. The user drags a ring left to stop the
 * sound and close, or right to just close. onCreate reads the extras and the screen width, then
 * waits for the first pre-draw to measure the ring; after that, redraw centres the ring and
 * installs the touch handlers, and animateGlow starts the pulsing glows. The ring and the three
 * glows are positioned by a shared leftMargin; the ring is shown while dragging and the glows
 * while idle.
 */
package fr.ixvetia.apps.android.salatbox;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.ixvetia.apps.android.R;
import fr.ixvetia.apps.android.receivers.Time4SalatAlarmController;

import java.util.Timer;
import java.util.TimerTask;

public class AlarmPopUpModal extends AppCompatActivity {

	/**
	 * Measured width of the ring in pixels, set on the first pre-draw. It stays zero until then,
	 * so redraw and all the drag arithmetic rely on that listener having run.
	 */
	private int ringWidth;
	/**
	 * Makes the pre-draw listener measure, redraw and start the glows only once, even though the
	 * listener stays attached and runs before every frame.
	 */
	private boolean refresh = false;
	private int windowWidth;

	/**
	 * The three glow images. They receive the ring's layout params so they move with it, and their
	 * animations are staggered.
	 */
	ImageView[] glows;
	ImageView ring;
	/**
	 * Auto-close timer started in onCreate and cancelled in onDestroy.
	 */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These flags light the screen, show the window above the lock screen and keep the screen
		// on while the pop-up is displayed.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The orientation is fixed so that windowWidth, read once below, stays valid for all drag
		// calculations.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

		setContentView(R.layout.salatbox);

		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/civic.ttf");

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// The launching intent must carry extras, since getExtras() returns null otherwise and
		// this call would throw.
		String name = extras.getString("name");
		String time = extras.getString("time");

		TextView view = findViewById(R.id.textView1);
		view.setText(name);
		view = findViewById(R.id.textView2);
		view.setTypeface(font);
		view.setText(time);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Read once; every margin computed in the touch handler is measured against this pixel
		// width.
		windowWidth = displayMetrics.widthPixels;

		glows = new ImageView[3];
		glows[0] = findViewById(R.id.glow_0);
		glows[1] = findViewById(R.id.glow_1);
		glows[2] = findViewById(R.id.glow_2);
		ring = findViewById(R.id.imageView40);

		// Idle state: the ring is hidden and the glows pulse until the user touches them.
		ring.setVisibility(View.INVISIBLE);


		// Measure the ring once it is laid out, then position and animate it
		ring.post(new Runnable() {
			@Override
			public void run() {
				ViewTreeObserver vto =  ring.getViewTreeObserver();
				// Posting defers this until the ring is attached; by the pre-draw callback the
				// ring has been measured, so getMeasuredWidth is meaningful.
				vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override public boolean onPreDraw() {
						if(!refresh) {
							refresh = true;
							ringWidth = ring.getMeasuredWidth();
							redraw();
							animateGlow();
						}
						// Returning true lets each frame draw normally.
						return true;
					} });
			}
		});


		// Close the pop-up automatically after one minute, unless it closed before (onDestroy)
		timer = new Timer();
		// After 60000 ms the pop-up closes through actionRight, which finishes without calling
		// stopSoundNotification.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				actionRight();
			}
		}, 1000*60);


	}

	@Override
	protected void onDestroy() {
		// Cancelling keeps the pending one-minute close from running after the activity is gone.
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Mute path: stops the alarm controller's sound first, then closes.
	 */
	protected void actionLeft() {
		Time4SalatAlarmController.stopSoundNotification();
		finish();		
	}

	protected void actionRight() {
		finish();
	}

	/**
	 * Runs only while the ring is hidden, so it does nothing during a drag. Each glow gets a fresh
	 * infinite scale animation. Only the second glow's animation gets an end listener, which calls
	 * this method again.
	 */
	protected void animateGlow() {
		if(ring.getVisibility()!=View.VISIBLE) {
			int i = 0;
			for(final ImageView glow : glows) {
				Animation glowAnimation= AnimationUtils.loadAnimation(this, R.anim.salatbox_scale_ring);
				glowAnimation.setRepeatCount(Animation.INFINITE);
				glowAnimation.setFillAfter(false);
				i++;
				// i runs 1, 2, 3, so the glows start at 0, 200 and 400 ms.
				glowAnimation.setStartOffset((i-1)*200);
				glow.startAnimation(glowAnimation);
				if(i==2) {
					glowAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {}
						@Override
						public void onAnimationRepeat(Animation animation) {}
						@Override
						public void onAnimationEnd(Animation animation) {
							animateGlow();
						}
					});
				}
			}
		}
	}

	/**
	 * Centres the ring: with windowWidth 1080 and ringWidth 200, leftMargin is (1080-200)/2 = 440.
	 * The glows take the same params.
	 */
	public void redraw() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)ring.getLayoutParams();
		lp.leftMargin = (windowWidth-ringWidth)/2;
		ring.setLayoutParams(lp);//ring
		for(final ImageView glow : glows) {
			glow.setLayoutParams(lp); //glow
		}
		// Touching the first glow switches to drag mode: the ring is shown and the glows hidden.
		// Returning false leaves the event unconsumed.
		glows[0].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				ring.setVisibility(View.VISIBLE);
				for(ImageView glow : glows) {
					glow.setVisibility(View.INVISIBLE);
				}
				return false;
			}
		});

		// Drag handler. ACTION_DOWN shows the ring, ACTION_MOVE tracks the finger, and ACTION_UP
		// picks mute, close or reset from the final margin.
		ring.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent e) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)ring.getLayoutParams();
				switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN:
					ring.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_MOVE:
					// Raw X is in screen coordinates, the same space as windowWidth.
					int xCoord = (int)e.getRawX();

					//PIXELS
					int edgeMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());

					xCoord = Math.min(xCoord, windowWidth-ringWidth);
					// Centres the ring under the finger. With windowWidth 1080 and ringWidth 200,
					// a finger at 1000 is clamped to 880, giving a margin of 780.
					lp.leftMargin = xCoord-(ringWidth/2);
					// Right zone starts past windowWidth-1.7*ringWidth, which is 1080-340 = 740 in
					// the example. A margin of 780 highlights the close icon and snaps the ring to
					// 880 minus the edge inset.
					if(lp.leftMargin>windowWidth-(ringWidth*1.7)) {
						((ImageView)findViewById(R.id.imageAction1)).setImageResource(R.drawable.salatbox_close);
						lp.leftMargin = (windowWidth-ringWidth)-edgeMargin;
					}
					else {
						((ImageView)findViewById(R.id.imageAction1)).setImageResource(R.drawable.salatbox_close_0);
					}

					// Left zone is any margin below ringWidth, 200 in the example. It highlights
					// the mute icon and snaps the ring to the edge inset.
					if(lp.leftMargin<ringWidth) {
						((ImageView)findViewById(R.id.imageAction0)).setImageResource(R.drawable.salatbox_mute_1);
						lp.leftMargin = edgeMargin;
					}
					else {
						((ImageView)findViewById(R.id.imageAction0)).setImageResource(R.drawable.salatbox_mute_0);
					}
					ring.setLayoutParams(lp);
					for(ImageView glow : glows) {
						glow.setLayoutParams(lp);
					}
					break;
				case MotionEvent.ACTION_UP:
					Log.d("T4S", "LEFT : "+lp.leftMargin);
					if(lp.leftMargin<ringWidth) {
						Log.d("T4S", "MUTING");
						// On release the ring snaps to a fixed 60 pixels here, not to the dp-based
						// inset used while dragging.
						lp.leftMargin = 60;
						ring.setLayoutParams(lp);//ring
						for(ImageView glow : glows) {
							glow.setLayoutParams(lp); //glow
						}
						// actionLeft runs 100 ms later on this Timer's thread.
						Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								actionLeft();
							}
						}, 100);
					}
					else if(lp.leftMargin>windowWidth-(ringWidth*1.7)) {
						Log.d("T4S", "CLOSING");
						lp.leftMargin = (windowWidth-ringWidth)-60;
						ring.setLayoutParams(lp);//ring
						for(ImageView glow : glows) {
							glow.setLayoutParams(lp); //glow
						}
						Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								actionRight();
							}
						}, 100);
					}
					else {
						lp.leftMargin = (windowWidth-ringWidth)/2;
						ring.setLayoutParams(lp);//ring
						for(ImageView glow : glows) {
							glow.setLayoutParams(lp); //glow
						}
						// Back to idle. The ring must be hidden before animateGlow, which only
						// animates while the ring is not visible.
						ring.setVisibility(View.INVISIBLE);
						for(ImageView glow : glows) {
							glow.setVisibility(View.VISIBLE);
						}
						animateGlow();
					}
					break;
				}
				// Consuming every event, including ACTION_DOWN, is what makes the following MOVE
				// and UP events reach this listener.
				return true;
			}
		});
	}
}
