/*
 * Builds the NavDirections objects for the home screen's actions. Each factory returns a new
 * object whose getActionId names a navigation action and whose getArguments builds a fresh Bundle.
 * The six no-argument actions inherit their empty Bundle, equality, hash and text from NoArgs.
 * ActionPrayer keeps its id in a map that the constructor always fills and setId overwrites, and
 * copies it into the Bundle as an int.
 */
package fr.ixvetia.apps.android.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import fr.ixvetia.apps.android.R;

import java.util.HashMap;

/**
 * Navigation requests from the home screen: the moon, sun, qibla, week, settings and events pages
 * (no arguments), and one prayer's settings (int "id", a PrayerName index).
 */
public class FragmentHomeDirections {
    @NonNull
    public static ActionMoon actionMoon() {
        return new ActionMoon();
    }

    @NonNull
    public static ActionSun actionSun() {
        return new ActionSun();
    }

    @NonNull
    public static ActionQibla actionQibla() {
        return new ActionQibla();
    }

    @NonNull
    public static ActionWeek actionWeek() {
        return new ActionWeek();
    }

    @NonNull
    public static ActionSettings actionSettings() {
        return new ActionSettings();
    }

    @NonNull
    public static ActionEvents actionEvents() {
        return new ActionEvents();
    }

    @NonNull
    public static ActionPrayer actionPrayer(int id) {
        return new ActionPrayer(id);
    }

    /**
     * An action with no arguments: an empty Bundle, and two instances are equal when their action
     * ids are.
     */
    private abstract static class NoArgs implements NavDirections {
        @Override
        @NonNull
        public Bundle getArguments() {
            return new Bundle();
        }

        @Override
        public boolean equals(Object object) {
            // Only the runtime classes are compared, so any two ActionMoon objects are equal and
            // an ActionMoon never equals an ActionSun. Each subclass returns one fixed id, so this
            // gives the same result as comparing action ids.
            return object != null && getClass() == object.getClass();
        }

        @Override
        public int hashCode() {
            // Same formula as ActionPrayer without its argument term: 31 * 1 + actionId.
            return 31 + getActionId();
        }

        @Override
        public String toString() {
            // Uses the subclass's simple name, so an ActionMoon prints as
            // ActionMoon(actionId=<id>){}.
            return getClass().getSimpleName() + "(actionId=" + getActionId() + "){}";
        }
    }

    public static class ActionMoon extends NoArgs {
        @Override
        public int getActionId() {
            return R.id.actionMoon;
        }
    }

    public static class ActionSun extends NoArgs {
        @Override
        public int getActionId() {
            return R.id.actionSun;
        }
    }

    public static class ActionQibla extends NoArgs {
        @Override
        public int getActionId() {
            return R.id.actionQibla;
        }
    }

    public static class ActionWeek extends NoArgs {
        @Override
        public int getActionId() {
            return R.id.actionWeek;
        }
    }

    public static class ActionSettings extends NoArgs {
        @Override
        public int getActionId() {
            return R.id.actionSettings;
        }
    }

    public static class ActionEvents extends NoArgs {
        @Override
        public int getActionId() {
            return R.id.actionEvents;
        }
    }

    public static class ActionPrayer implements NavDirections {
        /**
         * Raw map holding the boxed id under "id"; the unchecked casts below rely on only Integer
         * values being put here.
         */
        private final HashMap arguments = new HashMap();

        @SuppressWarnings("unchecked")
        private ActionPrayer(int id) {
            this.arguments.put("id", id);
        }

        @NonNull
        @SuppressWarnings("unchecked")
        public ActionPrayer setId(int id) {
            this.arguments.put("id", id);
            return this;
        }

        @SuppressWarnings("unchecked")
        public int getId() {
            // The constructor always stores "id", so this unboxing never meets a missing key.
            return (int) arguments.get("id");
        }

        @Override
        @NonNull
        public Bundle getArguments() {
            // A new Bundle is built on each call, so changes the receiver makes to it do not reach
            // this object.
            Bundle __result = new Bundle();
            __result.putInt("id", getId());
            return __result;
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object != null && getClass() == object.getClass()) {
                ActionPrayer that = (ActionPrayer) object;
                return getId() == that.getId() && getActionId() == that.getActionId();
            }
            return false;
        }

        @Override
        public int hashCode() {
            int result = 1;
            // For id 2: 31 * 1 + 2 = 33, then 33 * 31 + actionId = 1023 + actionId.
            result = 31 * result + getId();
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionPrayer(actionId=" + getActionId() + "){"
                    + "id=" + getId()
                    + "}";
        }

        @Override
        public int getActionId() {
            return R.id.actionPrayer;
        }
    }
}
