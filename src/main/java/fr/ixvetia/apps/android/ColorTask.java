/*
 * Timer task that, on each run, broadcasts an intent with a fixed action carrying four colours:
 * status bar, status bar icons, navigation bar and navigation bar icons.
 */
package fr.ixvetia.apps.android;

import android.content.Context;
import android.content.Intent;

import java.util.TimerTask;

class ColorTask extends TimerTask {
    private final int statusBarTint;
    private final int iconColorTint;
    private final int navBarTint;
    private final int navBarIconTint;
    /**
     * Held for the task's whole life; run uses it on the Timer's own thread.
     */
    private final Context context;

    public ColorTask(int statusBarTint, int iconColorTint, int navBarTint, int navBarIconTint, Context context) {
        this.statusBarTint = statusBarTint;
        this.iconColorTint = iconColorTint;
        this.navBarTint = navBarTint;
        this.navBarIconTint = navBarIconTint;
        this.context = context;
    }

    @Override
    public void run() {
        Intent intent = new Intent("com.mohammadag.colouredstatusbar.ChangeStatusBarColor");
        intent.putExtra("status_bar_color", statusBarTint);
        intent.putExtra("status_bar_icons_color", iconColorTint);
        intent.putExtra("navigation_bar_color", navBarTint);
        intent.putExtra("navigation_bar_icon_tint", navBarIconTint);
        // Adds the current time on each run, so repeated broadcasts differ by timestamp.
        intent.putExtra("time", System.currentTimeMillis());
        context.sendBroadcast(intent);
    }
}
