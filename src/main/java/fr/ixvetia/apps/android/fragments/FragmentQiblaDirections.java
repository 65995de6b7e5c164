/*
 * Builds the three navigation requests available from the qibla screen. Home takes an optional
 * boolean reload argument, while the masjeed and mecca requests take none. Each factory returns a
 * new object, and the navigation library reads its action id and the Bundle from getArguments when
 * the object is passed to navigate. Equality and hash codes come from the action id and, for home
 * only, the reload argument.
 */
package fr.ixvetia.apps.android.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import fr.ixvetia.apps.android.R;

import java.util.HashMap;

public class FragmentQiblaDirections {
    @NonNull
    public static ActionHome actionHome() {
        return new ActionHome();
    }

    @NonNull
    public static ActionMasjeed actionMasjeed() {
        return new ActionMasjeed();
    }

    @NonNull
    public static ActionMecca actionMecca() {
        return new ActionMecca();
    }

    public static class ActionHome implements NavDirections {
        /**
         * Gains a key only once setReload runs; when the key is absent, the destination uses its
         * own default.
         */
        private final HashMap arguments = new HashMap();

        @NonNull
        public ActionHome setReload(boolean reload) {
            this.arguments.put("reload", reload);
            return this;
        }

        @Override
        @SuppressWarnings("unchecked")
        @NonNull
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            // Leaving the key out when it is unset keeps the Bundle empty instead of forcing false
            // on the destination.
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
            // The cast is needed because the map is raw; only setReload writes this key, so the
            // value is always a Boolean.
            return arguments.containsKey("reload") ? (boolean) arguments.get("reload") : false;
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object != null && getClass() == object.getClass()) {
                ActionHome that = (ActionHome) object;
                // Compares whether each side set the argument before comparing values, so an
                // explicit false differs from an unset one even though both give the same hash.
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
            // With reload false and an action id of N, the result is 31 * 31 + N = 961 + N; with
            // true it is 992 + N. Large ids wrap around in int arithmetic.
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

    public static class ActionMasjeed implements NavDirections {
        private final HashMap arguments = new HashMap();

        @Override
        @SuppressWarnings("unchecked")
        @NonNull
        public Bundle getArguments() {
            // This destination takes no arguments, so the Bundle is always empty.
            Bundle __result = new Bundle();
            return __result;
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            // Only the fixed action id is compared, so any two ActionMasjeed objects are equal.
            if (object != null && getClass() == object.getClass()) {
                ActionMasjeed that = (ActionMasjeed) object;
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
            // Always 31 plus the action id, which keeps it consistent with equals.
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionMasjeed(actionId=" + getActionId() + "){"
                    + "}";
        }

        @Override
        public int getActionId() {
            return R.id.actionMasjeed;
        }
    }

    public static class ActionMecca implements NavDirections {
        private final HashMap arguments = new HashMap();

        @Override
        @SuppressWarnings("unchecked")
        @NonNull
        public Bundle getArguments() {
            // Always empty, because this destination takes no arguments.
            Bundle __result = new Bundle();
            return __result;
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            // Every ActionMecca equals every other, since the only thing compared is the constant
            // action id.
            if (object != null && getClass() == object.getClass()) {
                ActionMecca that = (ActionMecca) object;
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
            // 31 plus the action id, the same for every instance.
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionMecca(actionId=" + getActionId() + "){"
                    + "}";
        }

        @Override
        public int getActionId() {
            return R.id.actionMecca;
        }
    }
}
