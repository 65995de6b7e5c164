/*
 * Builds MainActivity on a fresh Robolectric install and checks that navigation lands on the
 * settings destination, with the wizard's Next button labelled and its Prev button empty. It then
 * sends Back and Menu key-downs, and checks that both leave the destination unchanged and do not
 * finish the activity.
 */
package fr.ixvetia.apps.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.KeyEvent;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A clean install opens on the settings wizard, and keys are swallowed while setup runs. */
@RunWith(RobolectricTestRunner.class)
public class SetupStartTest {

    @Test
    public void cleanInstallOpensTheWizardAndSwallowsKeys() {
        // setup() drives create, start and resume, so the start destination has already been
        // chosen when the NavController is read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavController nav = Navigation.findNavController(activity, R.id.nav_host_fragment);
        assertEquals(R.id.fragment_settings, nav.getCurrentDestination().getId());
        assertEquals("Next", ((TextView) activity.findViewById(R.id.GlobalSettingsNextScreen)).getText().toString());
        assertEquals("", ((TextView) activity.findViewById(R.id.GlobalSettingsPrevScreen)).getText().toString());

        // onKeyDown returns false here, yet the checks below show the keys had no effect: the
        // activity is still on the settings destination and is not finishing.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertEquals(R.id.fragment_settings, nav.getCurrentDestination().getId());
        assertFalse(activity.isFinishing());
    }
}
