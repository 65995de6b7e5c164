/*
 * Shows a compass that turns toward the qibla bearing from the Prayers model, and turns green
 * while the phone points along that bearing. setView reads the bearing, locks the screen rotation,
 * records its offset and registers the listener with the orientation sensor. After that, each
 * sensor reading rotates both images and updates the heading text and the found state. onPause
 * releases the lock and unregisters the listener, and onResume calls setView again once a sensor
 * manager exists. The listener and setView share orientation, qiblaPosition and lastPosition.
 */
package fr.ixvetia.apps.android.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.navigation.Navigation;

import fr.ixvetia.apps.android.R;
import fr.ixvetia.apps.android.models.Prayers;

public class FragmentQibla extends AbstractFragment {

    ImageView compassImage;
    ImageView ivQibla;
    View compassLayout;
    /**
     * Null until setView first runs; onResume relies on that to tell whether setView has run
     * before.
     */
    SensorManager mySensorManager;

    /**
     * Offset in degrees for the locked screen rotation: 0, -90, -180 or -270. setView sets it, and
     * every bearing that is drawn or shown adds it.
     */
    int orientation = 0;
    boolean sensorRunning = false;
    /**
     * Whether the last handled reading fell inside the match window; the image and the background
     * colour change only when this flips.
     */
    boolean qiblaFound = false;
    /**
     * Qibla bearing in degrees from north, copied from the Prayers model on each setView.
     */
    private int qiblaPosition = 0;

    private Prayers prayers;
    /**
     * Rounded heading of the last handled reading. Each rotation starts from it, and readings
     * within one degree of it are skipped.
     */
    private int lastPosition = 0;

    private SensorEventListener mySensorEventListener =
            new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    if (compassImage == null) {
                        return;
                    }
                    // Rounded to whole degrees, so a reading of 45.6 becomes 46 and every angle
                    // below stays an integer.
                    int position = Math.round(event.values[0]);
                    // With a bearing of 120 and the screen at ROTATION_90, this is 120 - 90 = 30.
                    int realQibla = qiblaPosition + orientation;
                    // ignore changes of less than 2 degrees
                    if (lastPosition + 2 > position && position > lastPosition - 2) {
                        // With lastPosition at 100, readings of 99, 100 and 101 return here, while
                        // 98 and 102 go on. Skipped readings leave lastPosition unchanged, so a
                        // slow drift is still handled once it reaches two degrees.
                        return;
                    }
                    // Shows the heading corrected by the screen offset: a reading of 10 with
                    // orientation -90 displays 100.
                    setText(
                            R.id.txtCompassDir,
                            getString(R.string.format_gps_north, position - orientation));
                    // The window is inclusive, counted round the dial: readings 88 to 92 match a
                    // realQibla of 90, and 178 matches -182 (a bearing of 88 turned by -270).
                    if (Math.abs((realQibla - position + 900) % 360 - 180) <= 2) {
                        // Changing the image and colour only when the state changes keeps a steady
                        // reading from reloading the image on every event.
                        if (!qiblaFound) {
                            compassImage.setImageResource(R.drawable.direction_ok);
                            compassLayout.setBackgroundColor(Color.rgb(39, 174, 96));
                            qiblaFound = true;
                        }
                    } else {
                        if (qiblaFound) {
                            compassImage.setImageResource(R.drawable.direction_ko);
                            compassLayout.setBackgroundColor(Color.rgb(192, 57, 43));
                            qiblaFound = false;
                        }
                    }

                    // Turns the dial image about its centre, from where the last reading left it
                    // to -position + orientation. With orientation 0, lastPosition 100 and
                    // position 110, it turns from -100 to -110.
                    Animation an = new RotateAnimation(
                            0 + (orientation - lastPosition),
                            -position + (orientation),
                            Animation.RELATIVE_TO_SELF,
                            0.5f,
                            Animation.RELATIVE_TO_SELF,
                            0.5f);

                    // Fill-after keeps the end angle once the animation finishes, so the image
                    // holds its position until the next reading replaces the animation.
                    an.setDuration(10);
                    an.setFillAfter(true);
                    // Start animating the image
                    ivQibla.startAnimation(an);

                    // Same turn for the other image, offset by realQibla instead. With realQibla
                    // 120, lastPosition 100 and position 110, it turns from 20 to 10, so it keeps
                    // its angle relative to the bearing as the phone turns.
                    an = new RotateAnimation(
                            0 + (realQibla - lastPosition),
                            -position + (realQibla),
                            Animation.RELATIVE_TO_SELF,
                            0.5f,
                            Animation.RELATIVE_TO_SELF,
                            0.5f);

                    an.setDuration(10);
                    an.setFillAfter(true);
                    // Start animating the image
                    compassImage.startAnimation(an);
                    // Updated only after both animations are built, because each one uses the
                    // previous value as its start angle.
                    lastPosition = position;
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {}
            };

    @Override
    protected void init() {
        // Kept for setView, which reads the bearing and the city from it.
        prayers = mListener.prayers();
        compassImage = fragmentView.findViewById(R.id.imgCompass);
        compassLayout = fragmentView.findViewById(R.id.imgCompassColor);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hands rotation control back to the system, undoing the lock that setView took.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        if (mySensorManager != null && mySensorEventListener != null) {
            mySensorManager.unregisterListener(mySensorEventListener);
        }
        // Cleared so that onResume knows it must register again.
        sensorRunning = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause released the lock and stopped the sensor; a page shown again takes both back.
        if (mySensorManager != null && !sensorRunning && mySensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION) != null) {
            setView();
        }
    }

    @Override
    protected void setAction() {
        // A tap on the qiblaPage view goes home, and the two tabs each lead to their own
        // destination.
        fragmentView
                .findViewById(R.id.qiblaPage)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Navigation.findNavController(view).navigate(R.id.actionHome);
                            }
                        });
        fragmentView
                .findViewById(R.id.tab_mecca)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Navigation.findNavController(view).navigate(R.id.actionMecca);
                            }
                        });
        fragmentView
                .findViewById(R.id.tab_masjeed)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Navigation.findNavController(view).navigate(R.id.actionMasjeed);
                            }
                        });
    }

    private boolean requestLocationPermission() {

        // Below Android 6.0, location permissions are granted at install time, so there is nothing
        // to ask for.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // Asks for both permissions when either one is missing. A false result tells the caller it
        // cannot go on yet; request code 1 is the value a result handler would match.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {

            // The user's answer arrives asynchronously.
            ActivityCompat.requestPermissions(
                    getActivity(),
                    new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    },
                    1);
            return false;
        }
        return true;
    }

    @Override
    protected void setView() {
        fragmentView
                .findViewById(R.id.tab_compass_selection)
                .setBackgroundColor(getResources().getColor(R.color.settings_value));
        // Read again on every call, so a bearing that changed while the screen was away shows on
        // resume.
        qiblaPosition = prayers.getQibla().position();
        setText(R.id.txtCompassLoc, prayers.getCity());
        setText(R.id.txtQiblaDir, getString(R.string.qibleInfo) + " " + qiblaPosition + getString(R.string.fromNorth));
        setText(R.id.txtCompassDir, getString(R.string.format_gps_north, 0));

        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        ivQibla = fragmentView.findViewById(R.id.imgCompassDir);

        // Locks the screen to its current orientation so the offset stays valid while this screen
        // is shown. onPause releases the lock and onResume takes it again.
        orientation = 0;
        // The reset just above stops a second call from adding onto the last offset. For example,
        // ROTATION_90 locks landscape and leaves orientation at -90, while the natural rotation
        // falls to the default case with 0.
        switch (display.getRotation()) {
            case Surface.ROTATION_270:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                orientation -= 270;
                break;

            case Surface.ROTATION_180:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                orientation -= 180;
                break;

            case Surface.ROTATION_90:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                orientation -= 90;
                break;

            default:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
        }

        // Kept in a field so that onPause can unregister the listener and onResume can see that
        // setView has run.
        mySensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);

        Sensor orientationSensor = mySensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        // Without the sensor, nothing is registered and sensorRunning stays false; onResume also
        // checks for the sensor, so it does not call setView again in that case.
        if (orientationSensor != null) {
            mySensorManager.registerListener(mySensorEventListener, orientationSensor, SensorManager.SENSOR_DELAY_GAME);
            sensorRunning = true;
            Toast.makeText(getContext(), "Start ORIENTATION Sensor ", Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(getContext(), "No ORIENTATION Sensor", Toast.LENGTH_LONG).show();
            sensorRunning = false;
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_qibla;
    }
}
