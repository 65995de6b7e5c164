/*
 * Gives every screen fragment a fixed setup sequence and shared view helpers. onAttach stores the
 * host activity as the listener, onCreateView inflates the subclass layout and keeps it in
 * fragmentView, and onViewCreated reads the settings from the listener and then calls init,
 * applies the Arabic typeface, then setAction and setView. Because both lifecycle methods are
 * final, subclasses only supply those four hooks. The remaining helpers find views by id to set or
 * read text, check state, visibility and tags, and they also check runtime permissions.
 */
package fr.ixvetia.apps.android.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import fr.ixvetia.apps.android.R;
import fr.ixvetia.apps.android.datas.AlarmTone;
import fr.ixvetia.apps.android.models.Prayers;
import fr.ixvetia.apps.android.models.Settings;

public abstract class AbstractFragment extends Fragment {

    /**
     * Set in onAttach and never cleared, so it is available from onViewCreated onward.
     */
    protected IAbstractFragment mListener;
    protected View fragmentView;
    protected Settings settings;

    /**
     * Contract the hosting activity must implement; it supplies settings, prayers, fonts,
     * navigation and audio control to every fragment.
     */
    public interface IAbstractFragment {
        Settings settings();

        Prayers prayers();

        Typeface getArabicFont();

        Typeface getLatinFont();

        void reload();

        void recalculate();

        void fullscreen();

        void setHome(FragmentHome fragmentHome);

        void openDrawer();

        void playAudio(AlarmTone alarmTone, String customTone, int volume);

        void stopAudio();

        void volumeAudio(int volume);
    }

    protected abstract int getLayout();

    protected abstract void init();

    protected abstract void setView();

    protected abstract void setAction();

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        this.fragmentView = inflater.inflate(this.getLayout(), container, false);
        return this.fragmentView;
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Settings are read before init so that every hook can use the settings field.
        settings = this.mListener.settings();
        init();
        // The typeface is applied after init and before setView, so it covers the whole inflated
        // tree; views added later, such as dialogs, need their own call.
        setArabicTypeFace(view);
        setAction();
        setView();
    }

    public final void goBackHome(View view) {
        NavController nav = Navigation.findNavController(view);
        nav.navigate(R.id.actionHome);
    }

    public void setArabicTypeFace(View root) {
        setTypeFace(root, this.mListener.getArabicFont());
    }

    public void setLatinTypeFace(View root) {
        setTypeFace(root, this.mListener.getLatinFont());
    }

    /**
     * Walks the tree depth first, setting the font on each TextView (including subclasses such as
     * Button) and recursing into nested groups. The root itself is cast to ViewGroup without a
     * check, so it must be a ViewGroup.
     */
    private void setTypeFace(View root, Typeface typeface) {
        if (root == null) {
            return;
        }
        ViewGroup vg = (ViewGroup) root;
        for (int i = 0; i < vg.getChildCount(); i++) {
            if (vg.getChildAt(i) instanceof TextView) {
                ((TextView) vg.getChildAt(i)).setTypeface(typeface);
            } else if (vg.getChildAt(i) instanceof ViewGroup) {
                setTypeFace(vg.getChildAt(i), typeface);
            }
        }
    }

    // SET VISIBLE
    public void setVisible(View view, int resId) {
        // The id must exist under view, because findViewById returns null otherwise and the call
        // on it would fail.
        view.findViewById(resId).setVisibility(View.VISIBLE);
    }

    // SET INVISIBLE
    public void setInvisible(View view, int resId) {
        view.findViewById(resId).setVisibility(View.INVISIBLE);
    }

    // SET GONE
    public void setGone(View view, int resId) {
        view.findViewById(resId).setVisibility(View.GONE);
    }

    // SET TEXT
    public void setText(int resId, int strResId) {
        setText(resId, getString(strResId));
    }

    // SET TEXT
    public void setText(int resId, String text) {
        // getView() is null before onCreateView has returned and after the view is destroyed; in
        // that case the overload below does nothing.
        this.setText(getView(), resId, text);
    }

    // SET TEXT
    public void setText(View view, int resId, int strResId) {
        setText(view, resId, getString(strResId));
    }

    // SET TEXT
    public void setText(View view, int resId, String text) {
        if (view == null) {
            return;
        }
        TextView txt = view.findViewById(resId);
        txt.setText(text);
    }

    // SET CHECKED
    public void setChecked(int resId, boolean checked) {
        this.setChecked(getView(), resId, checked);
    }

    // SET CHECKED
    public void setChecked(View view, int resId, boolean checked) {
        if (view == null) {
            return;
        }
        // The found view must implement Checkable, for example a CheckBox or Switch, or the
        // assignment fails with a ClassCastException.
        Checkable checkable = view.findViewById(resId);
        checkable.setChecked(checked);
    }

    // IS CHECKED
    public boolean isChecked(int resId) {
        return isChecked(getView(), resId);
    }

    public boolean isChecked(View view, int resId) {
        if (view == null) {
            // A missing view reads as unchecked rather than throwing.
            return false;
        }
        Checkable checkable = view.findViewById(resId);
        return checkable.isChecked();
    }

    // GET TEXT
    public String getText(View view, int resId) {
        // Unlike the setters, this has no null guard, so view must be non-null and contain resId.
        TextView txt = view.findViewById(resId);
        return txt.getText().toString();
    }

    // GET TAG
    public String getStringTag(View view, int resId) {
        return (String) view.findViewById(resId).getTag();
    }

    // GET TAG
    public int getIntTag(View view, int resId) {
        // The cast unboxes, so the tag must be an Integer: a String tag throws ClassCastException
        // and a missing tag throws NullPointerException; the double and float variants below need
        // a Double and a Float in the same way.
        return (int) view.findViewById(resId).getTag();
    }

    // GET TAG
    public double getDoubleTag(View view, int resId) {
        return (double) view.findViewById(resId).getTag();
    }

    // GET TAG
    public float getFloatTag(View view, int resId) {
        return (float) view.findViewById(resId).getTag();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing fast here ensures mListener is non-null in onViewCreated, which calls it
        // immediately.
        if (context instanceof IAbstractFragment) {
            mListener = (IAbstractFragment) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement IAbstractFragment");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Returns true when every permission is granted. The loop stops at the first denied one, and
     * an empty array gives true.
     */
    protected boolean hasPermission(String[] permissions) {
        // Before Android M, permissions are granted at install time, so no runtime check is
        // needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        boolean result = true;
        for (int i = 0; i < permissions.length && result; i++) {
            result = ContextCompat.checkSelfPermission(getContext(), permissions[i]) == PackageManager.PERMISSION_GRANTED;
        }
        return result;
    }
}
