/*
 * Holds a partial wake lock for the caller, so the CPU keeps running while the screen may be off.
 * acquirePartialWakeLock must run before releasePartialWakeLock on the same instance, because
 * release reads the lock that acquire stored.
 */
package fr.ixvetia.apps.android.receivers;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

/**
 * Acquires and releases a partial wakelock
 */
public class WakeLockManager {
    private static final String TAG = "WakeLockManager";
    /**
     * The tag passed to the power manager, built as the app prefix, a colon, then the class tag.
     */
    private static final String WAKELOCK_TAG = "Time4Salat" + ':' + TAG;

    private final PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    /**
     * Returns a new manager on each call, so every caller keeps its own lock.
     */
    public static WakeLockManager getInstance(Context context) {
        return new WakeLockManager(context);
    }
    private WakeLockManager(Context context) {
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    // Acquire partial wakelock.
    public void acquirePartialWakeLock() {
        // Each call creates a fresh lock and overwrites the field, so a later release acts only on
        // the most recent lock.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_TAG);
        wakeLock.acquire();
        Log.d(TAG, wakeLock.toString() + " " + WAKELOCK_TAG + " was acquired");
    }

    public void releasePartialWakeLock() {
        if (wakeLock.isHeld()) {
            // Errors from release are ignored, and the released message is still logged.
            try { wakeLock.release(); } catch (Exception e) { /* ignore */ }
            Log.d(TAG, wakeLock.toString() + " " + WAKELOCK_TAG + " was released");
        } else {
            Log.d(TAG, wakeLock.toString() + " " + WAKELOCK_TAG + " was already released!");
        }
    }
}
