package fr.ixvetia.apps.android;

import android.content.Context;

import java.util.Timer;

/**
 * Asks the status-bar tint module for the page's colours: the broadcast is sent by a ColorTask on
 * a timer thread, shortly after the page is shown.
 */
public class StatusBarTintApi {
    public static void sendColorChangeIntent(int statusBarTint, int iconColorTint, int navBarTint, int navBarIconTint, Context context) {
        new Timer(true).schedule(new ColorTask(statusBarTint, iconColorTint, navBarTint, navBarIconTint, context), 100);
    }
}
