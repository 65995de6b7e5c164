/*
 * Reads and writes the prayer destination's int argument "id". fromBundle copies it out of a
 * Bundle or throws IllegalArgumentException when it is absent, and toBundle puts it back.
 */
package fr.ixvetia.apps.android.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.HashMap;

/**
 * Typed wrapper around the required int argument "id" of the prayer destination: the index of the
 * prayer whose settings are edited.
 */
public class FragmentPrayerArgs {
  private final HashMap arguments = new HashMap();

  private FragmentPrayerArgs() {
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static FragmentPrayerArgs fromBundle(@NonNull Bundle bundle) {
    FragmentPrayerArgs __result = new FragmentPrayerArgs();
    bundle.setClassLoader(FragmentPrayerArgs.class.getClassLoader());
    if (bundle.containsKey("id")) {
      int id;
      id = bundle.getInt("id");
      __result.arguments.put("id", id);
    } else {
      // A missing id is reported here, when the Bundle is read, so getId never sees an empty map.
      throw new IllegalArgumentException("Required argument \"id\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public int getId() {
    // Instances come only from fromBundle, which always stores "id", so this unboxing finds a
    // value.
    return (int) arguments.get("id");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("id")) {
      int id = (int) arguments.get("id");
      __result.putInt("id", id);
    }
    return __result;
  }

  @Override
  public String toString() {
    return "FragmentPrayerArgs{"
        + "id=" + getId()
        + "}";
  }
}
