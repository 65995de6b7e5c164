/*
 * Shows a screen of Islamic events for the current date, with the Hijri calendar shifted by the
 * correction from settings. init builds the IslamicEvents model, setView writes eight event names
 * and their dates plus a combined year line, and setAction wires the page to go back home and each
 * event label to open an explanatory dialog. These methods run in the order the base class sets,
 * init, setAction, setView, so the model exists before anything reads it.
 */
package fr.ixvetia.apps.android.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import fr.ixvetia.apps.android.R;
import fr.ixvetia.apps.android.models.IslamicEvents;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class FragmentEvents extends AbstractFragment {

    /**
     * Created in init; setView relies on it already being set.
     */
    private IslamicEvents islamicEvents;

    @Override
    protected int getLayout() {
        return R.layout.fragment_events;
    }

    @Override
    protected void init() {
        // Get Islamic Events
        islamicEvents = new IslamicEvents(
                (GregorianCalendar) Calendar.getInstance(),
                settings.getHijriCorrection()
        );
    }

    @Override
    protected void setView() {
        // LABLES
        this.setText(R.id.lblACHOURA, islamicEvents.getEventName(0));
        this.setText(R.id.lblCHAABANE, islamicEvents.getEventName(1));
        this.setText(R.id.lblRAMADAN, islamicEvents.getEventName(2));
        this.setText(R.id.lblLEILA_AL_QADR, islamicEvents.getEventName(3));
        this.setText(R.id.lblAID_EL_FITR, islamicEvents.getEventName(4));
        this.setText(R.id.lblCHAWAL, islamicEvents.getEventName(5));
        this.setText(R.id.lblARAFATE, islamicEvents.getEventName(6));
        this.setText(R.id.lblAID_EL_ADHA, islamicEvents.getEventName(7));

        // TEXTS Jour/Mois
        this.setText(R.id.txtACHOURA, islamicEvents.getEvent(0));
        this.setText(R.id.txtCHAABANE, islamicEvents.getEvent(1));
        this.setText(R.id.txtRAMADAN, islamicEvents.getEvent(2));
        this.setText(R.id.txtLEILA_AL_QADR, islamicEvents.getEvent(3));
        this.setText(R.id.txtAID_EL_FITR, islamicEvents.getEvent(4));
        this.setText(R.id.txtCHAWAL, islamicEvents.getEvent(5));
        this.setText(R.id.txtARAFATE, islamicEvents.getEvent(6));
        this.setText(R.id.txtAID_EL_ADHA, islamicEvents.getEvent(7));

        // TEXT Year
        this.setText(R.id.txtEventsYear, islamicEvents.getGYear() + "/" + islamicEvents.getHYear());

    }

    @Override
    protected void setAction() {
        // GO BACK HOME
        this.fragmentView.findViewById(R.id.eventsPage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavController nav = Navigation.findNavController(FragmentEvents.this.fragmentView);
                nav.navigate(R.id.actionHome);
            }
        });

        // LISTNER DIALOG
        for (int res : new int[]{
                R.id.lblACHOURA,
                R.id.lblCHAABANE,
                R.id.lblRAMADAN,
                R.id.lblLEILA_AL_QADR,
                R.id.lblAID_EL_FITR,
                R.id.lblCHAWAL,
                R.id.lblARAFATE,
                R.id.lblAID_EL_ADHA
        }) {
            this.fragmentView.findViewById(res).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCustomDialog(v);
                }
            });
        }
    }

    public void showCustomDialog(View v) {
        String msg, head;
        // Each label maps to a pair of title and body strings; the numbering of those strings does
        // not follow the on-screen order, for example CHAWAL uses events_30 and ARAFATE events_10.
        // Any other id falls through to the default pair.
        switch (v.getId()) {
            case R.id.lblACHOURA:
                head = getString(R.string.events_00);
                msg = getString(R.string.events_01);
                break;
            case R.id.lblCHAABANE:
                head = getString(R.string.events_20);
                msg = getString(R.string.events_21);
                break;
            case R.id.lblRAMADAN:
                head = getString(R.string.events_50);
                msg = getString(R.string.events_51);
                break;
            case R.id.lblLEILA_AL_QADR:
                head = getString(R.string.events_60);
                msg = getString(R.string.events_61);
                break;
            case R.id.lblAID_EL_FITR:
                head = getString(R.string.events_70);
                msg = getString(R.string.events_71);
                break;
            case R.id.lblCHAWAL:
                head = getString(R.string.events_30);
                msg = getString(R.string.events_31);
                break;
            case R.id.lblARAFATE:
                head = getString(R.string.events_10);
                msg = getString(R.string.events_11);
                break;
            case R.id.lblAID_EL_ADHA:
                head = getString(R.string.events_80);
                msg = getString(R.string.events_81);
                break;
            default:
                head = "oops";
                msg = "Erreur";
                break;
        }

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.customdialog, (ViewGroup) this.fragmentView.findViewById(R.id.body));
        // The dialog views were not part of the fragment tree when onViewCreated applied the font,
        // so the Arabic typeface is set on them here.
        this.setArabicTypeFace(layout);
        this.setText(layout, R.id.msg, msg);
        this.setText(layout, R.id.head, head);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(layout);

        // The dialog has only the custom view and no buttons added here.
        AlertDialog alert = builder.create();
        alert.show();
    }
}
