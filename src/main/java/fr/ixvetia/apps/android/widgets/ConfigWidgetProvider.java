/*
 * Lets the user pick colours, visible elements and corner radius for one home-screen widget, shows
 * a live preview and saves the choices on confirm. onCreate reads the widget id from the launching
 * intent, loads that id's WidgetPreferences through Settings, wires the controls in setView and
 * schedules the first preview. Each switch, colour pick and seek-bar move edits the single shared
 * widgetPreferences object in memory, then calls preview(), which renders it through the
 * subclass's getBitmap. Nothing is written to storage until the confirm button calls
 * commitSettings.
 */
package fr.ixvetia.apps.android.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import fr.ixvetia.apps.android.R;
import fr.ixvetia.apps.android.customview.ImageGenerator;
import fr.ixvetia.apps.android.models.Settings;
import fr.ixvetia.apps.android.models.WidgetPreferences;
import fr.ixvetia.apps.android.receivers.WidgetReceiver;

/**
 * Subclasses supply only getBitmap, which picks the widget layout to render. The class implements
 * ColorPickerDialogListener so that picker results come back to onColorSelected.
 */
abstract class ConfigWidgetProvider extends AppCompatActivity implements ColorPickerDialogListener {

    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent carries EXTRA_APPWIDGET_ID. It is the
     * key of the WidgetPreferences loaded and stored here.
     */
    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    ImageGenerator imageGenerator;
    ImageView preview;
    /**
     * The only copy of the user's edits. Listeners change it, preview() renders it, and it reaches
     * storage only through commitSettings.
     */
    WidgetPreferences widgetPreferences;
    /**
     * Kept so that the same launching intent, with its widget id extra, is handed back in
     * setResult on both cancel and confirm.
     */
    Intent intent;
    private Settings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A bundle without the key yields INVALID_APPWIDGET_ID, the same as having no extras
            // at all.
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // With no usable id, the caller receives RESULT_CANCELED and the activity is asked to
        // finish.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            setResult(RESULT_CANCELED, intent);
            finish();
        }

        setContentView(R.layout.widget_settings);
        imageGenerator = ImageGenerator.getInstance();

        settings = new Settings(this);
        // A fresh object keyed by the id is filled by settings.load, so the form starts from the
        // values stored for this widget.
        widgetPreferences = new WidgetPreferences(appWidgetId);
        settings.load(widgetPreferences);

        // Must follow the load, because setView copies the loaded flags and colours into the
        // switches and swatches.
        setView();

        // preview is assigned before the delayed task is posted, because that task dereferences it
        // when it runs.
        preview = findViewById(R.id.Widget0);
        // Handler() with no argument uses the looper of the current thread, here the UI thread, so
        // the first preview is drawn there 1000 ms after onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                preview();
            }
        }, 1000);
    }

    /**
     * Renders the given preferences into a bitmap. It is called on every change, so each edit
     * redraws the whole preview.
     */
    abstract Bitmap getBitmap(WidgetPreferences preferences);

    @Override
    public void onColorSelected(int dialogId, int color) {

        // dialogId is the view id of the tapped swatch, passed in openDialogPicker. For example,
        // tapping R.id.color_date sets the date colour, repaints that swatch and redraws the
        // preview.
        switch (dialogId) {
            case R.id.color_arabic:
                widgetPreferences.setArabicColor(color);
                break;
            case R.id.color_background:
                widgetPreferences.setBackgroundColor(color);
                break;
            case R.id.color_city:
                widgetPreferences.setCityColor(color);
                break;
            case R.id.color_current_time:
                widgetPreferences.setHighlightColor(color);
                break;
            case R.id.color_date:
                widgetPreferences.setDateColor(color);
                break;
            case R.id.color_divider:
                widgetPreferences.setDividerColor(color);
                break;
            case R.id.color_latin:
                widgetPreferences.setLatinColor(color);
                break;
            case R.id.color_time:
                widgetPreferences.setTimeColor(color);
                break;
        }

        // The same id finds the swatch view, so its circle shows the newly chosen colour.
        findViewById(dialogId).setBackgroundDrawable(drawable(color));

        preview();
    }

    /**
     * Closing the picker without choosing leaves the preferences and swatches unchanged.
     */
    @Override
    public void onDialogDismissed(int dialogId) {
    }

    /**
     * Opens the colour picker for a tapped swatch, preset to that swatch's current colour, and
     * uses the swatch's id as the dialog id so that onColorSelected can route the result.
     */
    private void openDialogPicker(View view) {

        // Stays 0 only for an unmatched id. All eight swatches wired in setView have a case.
        int color = 0;

        switch (view.getId()) {
            case R.id.color_arabic:
                color = widgetPreferences.getArabicColor();
                break;
            case R.id.color_background:
                color = widgetPreferences.getBackgroundColor();
                break;
            case R.id.color_city:
                color = widgetPreferences.getCityColor();
                break;
            case R.id.color_current_time:
                color = widgetPreferences.getHighlightColor();
                break;
            case R.id.color_date:
                color = widgetPreferences.getDateColor();
                break;
            case R.id.color_divider:
                color = widgetPreferences.getDividerColor();
                break;
            case R.id.color_latin:
                color = widgetPreferences.getLatinColor();
                break;
            case R.id.color_time:
                color = widgetPreferences.getTimeColor();
                break;
        }

        // The alpha slider lets the chosen colour carry transparency. That colour is passed to the
        // setters unchanged.
        ColorPickerDialog.newBuilder()
                .setDialogId(view.getId())
                .setColor(color)
                .setAllowCustom(true)
                .setAllowPresets(true)
                .setShowAlphaSlider(true)
                .show(this);
    }

    /**
     * Replaces the preview image with a freshly rendered bitmap of the current in-memory
     * preferences.
     */
    private void preview() {
        preview.setImageBitmap(getBitmap(widgetPreferences));
    }

    /**
     * Writes the edited preferences through Settings. The widget providers load them with
     * settings.load for the same id on their next onUpdate.
     */
    public void commitSettings() {
        settings.store(widgetPreferences);
    }

    private void setView() {
        View backgroundView = findViewById(R.id.color_background);
        View dateView = findViewById(R.id.color_date);
        View cityView = findViewById(R.id.color_city);
        View arabicView = findViewById(R.id.color_arabic);
        View latinView = findViewById(R.id.color_latin);
        View timeView = findViewById(R.id.color_time);
        View currentTimeView = findViewById(R.id.color_current_time);
        View dividerView = findViewById(R.id.color_divider);

        Switch backgroundViewText = findViewById(R.id.color_background_text);
        Switch dateViewText = findViewById(R.id.color_date_text);
        Switch cityViewText = findViewById(R.id.color_city_text);
        Switch arabicViewText = findViewById(R.id.color_arabic_text);
        Switch latinViewText = findViewById(R.id.color_latin_text);
        Switch currentTimeViewText = findViewById(R.id.color_current_time_text);
        Switch dividerViewText = findViewById(R.id.color_divider_text);

        // The switches are set before any listener is attached, so loading the stored state fires
        // no setter and no preview.
        backgroundViewText.setChecked(widgetPreferences.isBackground());
        dateViewText.setChecked(widgetPreferences.isDate());
        cityViewText.setChecked(widgetPreferences.isCity());
        arabicViewText.setChecked(widgetPreferences.isArabic());
        latinViewText.setChecked(widgetPreferences.isLatin());
        currentTimeViewText.setChecked(widgetPreferences.isHighlight());
        dividerViewText.setChecked(widgetPreferences.isDivider());

        // Each swatch starts out painted with its stored colour. The time swatch has a colour but
        // no visibility switch.
        backgroundView.setBackgroundDrawable(drawable(widgetPreferences.getBackgroundColor()));
        dateView.setBackgroundDrawable(drawable(widgetPreferences.getDateColor()));
        cityView.setBackgroundDrawable(drawable(widgetPreferences.getCityColor()));
        arabicView.setBackgroundDrawable(drawable(widgetPreferences.getArabicColor()));
        latinView.setBackgroundDrawable(drawable(widgetPreferences.getLatinColor()));
        timeView.setBackgroundDrawable(drawable(widgetPreferences.getTimeColor()));
        currentTimeView.setBackgroundDrawable(drawable(widgetPreferences.getHighlightColor()));
        dividerView.setBackgroundDrawable(drawable(widgetPreferences.getDividerColor()));

        // Cancel skips commitSettings, so edits made in this session are dropped and the stored
        // settings stay as they were.
        findViewById(R.id.widget_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });

        // The settings are stored before the broadcast, so the refresh that follows reads the new
        // values.
        findViewById(R.id.widget_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commitSettings();
                setResult(RESULT_OK, intent);
                // An explicit intent that targets WidgetReceiver within this app.
                sendBroadcast(new Intent(ConfigWidgetProvider.this, WidgetReceiver.class));

                finish();
            }
        });

        // Each switch listener writes its flag into widgetPreferences and redraws the preview at
        // once.
        backgroundViewText.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                widgetPreferences.setBackground(isChecked);
                preview();
            }
        });

        dateViewText.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                widgetPreferences.setDate(isChecked);
                preview();
            }
        });

        cityViewText.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                widgetPreferences.setCity(isChecked);
                preview();
            }
        });

        arabicViewText.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                widgetPreferences.setArabic(isChecked);
                preview();
            }
        });

        latinViewText.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                widgetPreferences.setLatin(isChecked);
                preview();
            }
        });

        currentTimeViewText.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                widgetPreferences.setHighlight(isChecked);
                preview();
            }
        });

        dividerViewText.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                widgetPreferences.setDivider(isChecked);
                preview();
            }
        });

        // Every swatch click goes through openDialogPicker, which tells the swatches apart by view
        // id.
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialogPicker(view);
            }
        });

        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialogPicker(view);
            }
        });

        cityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialogPicker(view);
            }
        });

        arabicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialogPicker(view);
            }
        });

        latinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialogPicker(view);
            }
        });

        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialogPicker(view);
            }
        });


        currentTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialogPicker(view);
            }
        });

        dividerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogPicker(v);
            }
        });

        // The seek bar's position is not set from the loaded radius here. It starts wherever the
        // layout places it.
        SeekBar radius = findViewById(R.id.vCorner);
        radius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The progress value is stored as the radius without scaling. onProgressChanged
                // also fires for changes made in code, since fromUser is not checked, and every
                // drag step redraws the preview.
                widgetPreferences.setRadius(progress);
                preview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Builds a swatch background: the fill colour, a 100 px corner radius and a 5 px white
     * outline. The radius is half of a 200 px side, so a 200 px square swatch is drawn as a
     * circle.
     */
    private Drawable drawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(100);
        drawable.setStroke(5, Color.WHITE);
        return drawable;
    }
}
