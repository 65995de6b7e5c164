/*
 * Builds the navigation request that leaves the moon screen for the home destination. actionHome
 * creates an ActionHome, setReload may store a flag in its argument map, and navigation reads
 * getActionId and getArguments. The map holds "reload" only after setReload, so only then does the
 * Bundle carry it. equals, hashCode and toString all combine the flag with the action id.
 */
package fr.ixvetia.apps.android.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import fr.ixvetia.apps.android.R;

import java.util.HashMap;

/**
 * Navigation request from the moon screen. Each call to actionHome returns a new request with
 * reload unset.
 */
public class FragmentMoonDirections {
    @NonNull
    public static ActionHome actionHome() {
        return new ActionHome();
    }

    public static class ActionHome implements NavDirections {
        private final HashMap arguments = new HashMap();

        @NonNull
        public ActionHome setReload(boolean reload) {
            // Storing the key marks the flag as explicitly set; returning this lets calls chain,
            // as in actionHome().setReload(true).
            this.arguments.put("reload", reload);
            return this;
        }

        @Override
        @SuppressWarnings("unchecked")
        @NonNull
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            // With no setReload call the Bundle is empty and the destination falls back to its own
            // default.
            if (this.arguments.containsKey("reload")) {
                boolean reload = (boolean) this.arguments.get("reload");
                __result.putBoolean("reload", reload);
            }
            return __result;
        }

        /**
         * False until setReload is called, the home destination's default. equals, hashCode and
         * toString call this too.
         */
        @SuppressWarnings("unchecked")
        public boolean getReload() {
            return arguments.containsKey("reload") ? (boolean) arguments.get("reload") : false;
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object != null && getClass() == object.getClass()) {
                ActionHome that = (ActionHome) object;
                // A request set to false differs from one never set, although both read false;
                // hashCode still gives them the same value.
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
            return false;
        }

        @Override
        public int hashCode() {
            int result = 1;
            // With reload true: 31 * 1 + 1 = 32, then 992 plus the action id.
            result = 31 * result + (getReload() ? 1 : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionHome(actionId=" + getActionId() + "){"
                    + "reload=" + getReload()
                    + "}";
        }

        @Override
        public int getActionId() {
            return R.id.actionHome;
        }
    }
}
