/*
 * Robolectric tests for the widget configuration activity and the four widget providers, all on
 * the shadow AppWidgetManager. setUp puts a place and a table of seven daily times into the
 * default preferences, so the widgets have data to draw. configure, bitmapOf and updatesSent are
 * shared helpers: the first opens the configuration activity for one widget id, the second reads
 * the bitmap a widget drew into image view Widget0, and the third lists every update broadcast
 * sent so far. The tests check three things: confirming stores settings under keys built from the
 * widget id and updates only that widget; cancelling stores nothing; and each provider draws its
 * own size, opens MainActivity on a tap and is refreshed by WidgetReceiver.
 */
package fr.ixvetia.apps.android.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import fr.ixvetia.apps.android.MainActivity;
import fr.ixvetia.apps.android.R;
import fr.ixvetia.apps.android.receivers.WidgetReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The shadow lets the tests bind ids, create widgets and read back the views each widget
        // was last given.
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // A place and a year's table as models.Settings reads them (minutes from midnight).
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("EditText01", "France").putString("EditText02", "Lyon")
                .putFloat("EditText03", 45.76f).putFloat("EditText04", 4.83f);
        // The bound is inclusive, so 367 keys exist, "D000" to "D366"; d = 5, for example, gives
        // "D005".
        for (int d = 0; d <= 366; d++) {
            // The values are minutes from midnight: 300 is 05:00 and 1300 is 21:40.
            e.putString(String.format("D%03d", d), "300,360,480,800,1000,1200,1300");
        }
        // commit writes synchronously, so the values are in place before any test builds an
        // activity or widget.
        e.commit();
    }

    private ActivityController<ConfigTime4SalatSmallWidgetProvider> configure(int id) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // setup() runs create, start and resume, so the views exist and can take clicks at once.
        return Robolectric.buildActivity(ConfigTime4SalatSmallWidgetProvider.class, intent).setup();
    }

    private Bitmap bitmapOf(int id) {
        // getViewFor throws if no widget exists for the id, and the cast fails if Widget0 holds
        // anything other than a BitmapDrawable.
        ImageView image = (ImageView) widgets.getViewFor(id).findViewById(R.id.Widget0);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** The APPWIDGET_UPDATE broadcasts sent so far, as "provider class:ids". */
    private List<String> updatesSent() {
        List<String> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
                // The short class name is relative to the app package, for example
                // ".widgets.Time4SalatSmallWidgetProvider:[7]".
                sent.add(intent.getComponent().getShortClassName() + ":"
                        + Arrays.toString(intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)));
            }
        }
        return sent;
    }

    @Test
    public void confirmStoresTheSettingsAndRedrawsThatWidget() {
        // Binding id 7 to the small provider lets the update broadcast checked below name that
        // provider.
        widgets.bindAppWidgetId(7, new ComponentName(app, Time4SalatSmallWidgetProvider.class));
        Activity config = configure(7).get();

        // Per the check below, this click must turn the divider off: the key is read with default
        // true and must come back false.
        config.findViewById(R.id.color_divider_text).performClick();
        ((SeekBar) config.findViewById(R.id.vCorner)).setProgress(40);
        config.findViewById(R.id.color_background).performClick();
        // Idling runs the queued fragment transaction, so the colour dialog can be found by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((FragmentActivity) config).getSupportFragmentManager()
                .findFragmentByTag("color-picker-dialog"));
        ((ConfigWidgetProvider) config).onColorSelected(R.id.color_background, 0xFF123456);
        assertNotNull(((ImageView) config.findViewById(R.id.Widget0)).getDrawable());

        config.findViewById(R.id.widget_confirm).performClick();
        // This runs the posted work from confirm, such as the broadcast and the widget redraw,
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertTrue(config.isFinishing());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertFalse(prefs.getBoolean("widget_7_divider", true));
        // The key has two underscores as it stands, so this check breaks if the key is renamed.
        assertEquals(40, prefs.getInt("widget_7__radius", 0));
        assertEquals(0xFF123456, prefs.getInt("widget_7_background_color", 0));
        // List equality means exactly one update was sent, for id 7 alone.
        assertEquals(Arrays.asList(".widgets.Time4SalatSmallWidgetProvider:[7]"), updatesSent());
        assertNotNull(bitmapOf(7));
    }

    @Test
    public void cancelReturnsCanceledAndStoresNothing() {
        // Id 8 is never bound, so the cancel path runs without any provider.
        Activity config = configure(8).get();
        config.findViewById(R.id.widget_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("widget_8_divider"));
    }

    @Test
    public void eachKindDrawsItsSizeTheReceiverRefreshesAllAndATapOpensTheApp() {
        List<Class<? extends AppWidgetProvider>> kinds = Arrays.asList(Time4SalatSmallWidgetProvider.class,
                Time4SalatHorizontalWidgetProvider.class, Time4SalatVerticalWidgetProvider.class,
                Time4SalatFullWidgetProvider.class);
        // Width and height follow the order of kinds; for example, the horizontal kind must draw
        // 1000 by 250.
        int[][] sizes = {{250, 250}, {1000, 250}, {500, 500}, {1000, 750}};
        List<String> expected = new ArrayList<>();
        int first = 0;
        for (int i = 0; i < kinds.size(); i++) {
            // createWidget allocates an id and runs the provider's update, so a bitmap is drawn by
            // the time it returns.
            int id = widgets.createWidget(kinds.get(i), R.layout.widget);
            // This keeps the small widget's id for the tap test below.
            first = i == 0 ? id : first;
            Bitmap bitmap = bitmapOf(id);
            assertEquals(kinds.get(i).getSimpleName(), sizes[i][0], bitmap.getWidth());
            assertEquals(kinds.get(i).getSimpleName(), sizes[i][1], bitmap.getHeight());
            expected.add(".widgets." + kinds.get(i).getSimpleName() + ":[" + id + "]");
        }

        // The click fires the pending intent set on Widget0; the started activity is read back on
        // the next line.
        widgets.getViewFor(first).findViewById(R.id.Widget0).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        app.sendBroadcast(new Intent(app, WidgetReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> sent = updatesSent();
        // Both lists are sorted because the test does not fix the order of the broadcasts.
        // Expected holds one entry per kind, so creating the widgets must not have sent any update
        // broadcasts of their own.
        Collections.sort(sent);
        Collections.sort(expected);
        assertEquals(expected, sent);
    }
}
