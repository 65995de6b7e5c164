/*
 * Holds the home destination's navigation arguments: a single optional boolean "reload", kept in a
 * map whose key exists only when it was set. fromBundle and toBundle copy the key only if it is
 * present, so an absent value stays absent across a round trip. The Builder assembles a new
 * instance, either empty or from an existing one.
 */
package fr.ixvetia.apps.android.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.HashMap;

public class FragmentHomeArgs {
  private final HashMap arguments = new HashMap();

  private FragmentHomeArgs() {
  }

  @SuppressWarnings("unchecked")
  private FragmentHomeArgs(HashMap argumentsMap) {
    // Copies the entries, so later Builder changes do not reach this instance.
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static FragmentHomeArgs fromBundle(@NonNull Bundle bundle) {
    FragmentHomeArgs __result = new FragmentHomeArgs();
    // Lets the bundle resolve classes with this class's loader before it is read.
    bundle.setClassLoader(FragmentHomeArgs.class.getClassLoader());
    if (bundle.containsKey("reload")) {
      boolean reload;
      reload = bundle.getBoolean("reload");
      __result.arguments.put("reload", reload);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public boolean getReload() {
    // An absent "reload" reads as false, the home destination's default. hashCode and toString
    // call this as well.
    return arguments.containsKey("reload") ? (boolean) arguments.get("reload") : false;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("reload")) {
      boolean reload = (boolean) arguments.get("reload");
      __result.putBoolean("reload", reload);
    }
    return __result;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    FragmentHomeArgs that = (FragmentHomeArgs) object;
    // Presence counts: an explicit false does not equal an absent key, even though getReload
    // returns false for both.
    if (arguments.containsKey("reload") != that.arguments.containsKey("reload")) {
      return false;
    }
    if (getReload() != that.getReload()) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Gives 32 for true and 31 for false. Absent and explicit false hash alike, which fits equals
    // being stricter.
    result = 31 * result + (int)(getReload() ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "FragmentHomeArgs{"
        + "reload=" + getReload()
        + "}";
  }

  public static class Builder {
    private final HashMap arguments = new HashMap();

    public Builder() {
    }

    public Builder(FragmentHomeArgs original) {
      // Starts from a copy of the original's map, so setting values here leaves the original
      // unchanged.
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public FragmentHomeArgs build() {
      FragmentHomeArgs result = new FragmentHomeArgs(arguments);
      return result;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setReload(boolean reload) {
      this.arguments.put("reload", reload);
      return this;
    }

    @SuppressWarnings({"unchecked","GetterOnBuilder"})
    public boolean getReload() {
      return arguments.containsKey("reload") ? (boolean) arguments.get("reload") : false;
    }
  }
}
