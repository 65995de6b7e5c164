/*
 * Describes the navigation from the events screen to home as a NavDirections object with an
 * optional boolean reload argument. actionHome() creates the object, setReload optionally records
 * the flag in a map, and navigation reads getActionId and getArguments. equals, hashCode and
 * toString compare and print the action by its id and reload value.
 */
package fr.ixvetia.apps.android.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import fr.ixvetia.apps.android.R;

import java.util.HashMap;

public class FragmentEventsDirections {
  @NonNull
  public static ActionHome actionHome() {
    return new ActionHome();
  }

  public static class ActionHome implements NavDirections {
    /**
     * Holds only the arguments that were set; an absent key means reload was never given.
     */
    private final HashMap arguments = new HashMap();

    @NonNull
    public ActionHome setReload(boolean reload) {
        this.arguments.put("reload", reload);
        return this;
    }

    @Override
    @NonNull
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // The bundle includes "reload" only when it was set, so the destination falls back to its
      // own default otherwise.
      if (arguments.containsKey("reload")) {
        boolean reload = (boolean) arguments.get("reload");
        __result.putBoolean("reload", reload);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.actionHome;
    }

    @SuppressWarnings("unchecked")
    public boolean getReload() {
      // Unset reads as false, so getReload alone cannot tell an unset flag from false.
      return arguments.containsKey("reload") ? (boolean) arguments.get("reload") : false;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionHome that = (ActionHome) object;
      // Checking presence first makes an object with reload unset differ from one with reload set
      // to false, even though both return false from getReload.
      if (arguments.containsKey("reload") != that.arguments.containsKey("reload")) {
        return false;
      }
      if (getReload() != that.getReload()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      // value-based, consistent with equals()
      int result = 1;
      // Built from the value only, so objects with reload unset or set to false share a hash; this
      // is allowed because equal objects still get equal hashes.
      result = 31 * result + (getReload() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // Produces text of the form ActionHome(actionId=<id>){reload=false}.
      return "ActionHome("
          + "actionId=" + getActionId()
          +  "){"
          + "reload=" + getReload()
          + "}";
    }
  }
}
