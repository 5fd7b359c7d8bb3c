/*
 * Provides an on/off switch, a preamp slider, one slider per libVLC equalizer band and a gallery
 * of presets ending in "Custom". The edited equalizer is applied to the shared media player from
 * PlayerHolder. onCreate logs a page view, loads any stored equalizer and the custom band values,
 * builds the band sliders from the static band count, and wires the listeners. The equalizer field
 * is the one object that the gallery, preamp slider and band sliders edit, and while the switch is
 * off a covering view swallows clicks. onPause stores the equalizer and preset, and onStop stores
 * the custom band values.
 */
package com.brasavan.vumusic.ui.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brasavan.vumusic.android.R;
import com.brasavan.vumusic.ui.customview.EcoGallery;
import com.brasavan.vumusic.ui.customview.EcoGalleryAdapterView;
import com.brasavan.vumusic.ui.customview.EqualizerBar;

import java.util.ArrayList;

import org.videolan.libvlc.MediaPlayer;

import unnamed.AnalyticsEvent;
import unnamed.Analytics;
import unnamed.AppHelper;
import unnamed.BandValueListener;
import unnamed.EqualizerPresetAdapter;
import unnamed.EqualizerStore;
import unnamed.PlayerHolder;

public class ActivityEqualizer extends AppCompatActivity {

    private SwitchCompat equalizerSwitch;
    private SeekBar preAmpSeekBar;
    private LinearLayout bandsLayout;
    private EcoGallery presetGallery;

    private MediaPlayer.Equalizer equalizer;
    /**
     * Static, so shared by every instance; it is set in initBandCount before any slider is built
     * or any band loop runs.
     */
    private static int bandCount;
    /**
     * Band gains of the custom preset, kept apart from the equalizer so choosing other presets
     * does not change them; saved on stop.
     */
    private ArrayList<Float> bandValues;

    private View disableView;
    private TextView titleView;

    /**
     * Follows the switch state; onDestroy logs the selected preset only when it is true.
     */
    private boolean equalizerEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);

        initialize();
    }

    private void initialize() {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setName("Equalizer");
        Analytics.logEvent(this, "Page View", event);

        bindViews();
        // initBandCount must precede setupEqualizer, whose slider loop uses bandCount.
        initBandCount();
        setupEqualizer();
        setupListeners();
        setupTitleIcon();
    }

    private void bindViews() {
        equalizerSwitch = (SwitchCompat) findViewById(R.id.equalizer_button);
        preAmpSeekBar = (SeekBar) findViewById(R.id.equalizer_preamp);
        bandsLayout = (LinearLayout) findViewById(R.id.equalizer_bands);
        presetGallery = (EcoGallery) findViewById(R.id.equalizePresetsGallery);
        titleView = (TextView) findViewById(R.id.titleTv);
        disableView = findViewById(R.id.view_disable);
        presetGallery.setCallbackDuringFling(false);
    }

    private void initBandCount() {
        // The player is fetched and the result dropped before the static band count is read.
        PlayerHolder.getMediaPlayer();
        bandCount = MediaPlayer.Equalizer.getBandCount();
    }

    private void setupTitleIcon() {
        Drawable img = getResources().getDrawable(R.drawable.back_icon);
        // Shrinks the back icon to 70% of its natural size, so a 40x40 icon gets 28x28 bounds,
        // then draws it left of the title.
        img.setBounds(0, 0, (int) (img.getIntrinsicWidth() * 0.7),
                (int) (img.getIntrinsicHeight() * 0.7));
        titleView.setCompoundDrawablePadding(10);
        titleView.setCompoundDrawables(img, null, null, null);
    }

    private void setupListeners() {
        // Swallows clicks so the controls below stay disabled
        disableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        presetGallery.setOnItemSelectedListener(new EcoGalleryAdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int position, long id) {
                // Position 18 is the user's custom preset
                if (position == 18) {
                    // The custom entry restores the stored preamp onto the current equalizer
                    // object and does not replace it.
                    float value = AppHelper.getPreAmp(ActivityEqualizer.this);
                    equalizer.setPreAmp(value);
                    // setProgress calls preAmpListener when the value changes, which writes the
                    // preamp back and applies the equalizer while the switch is on.
                    preAmpSeekBar.setProgress((int) value + 20);
                    for (int i = 0; i < bandCount; ++i) {
                        EqualizerBar bar = (EqualizerBar) bandsLayout.getChildAt(i);
                        // For the custom entry the sliders take their values from bandValues, not
                        // from the equalizer's amps.
                        bar.setValue(bandValues.get(i));
                    }
                } else {
                    // Any other position builds a fresh equalizer from that preset index and
                    // replaces the field, so later slider edits change the new object.
                    equalizer = MediaPlayer.Equalizer.createFromPreset(position);
                    preAmpSeekBar.setProgress((int) equalizer.getPreAmp() + 20);
                    for (int i = 0; i < bandCount; ++i) {
                        EqualizerBar bar = (EqualizerBar) bandsLayout.getChildAt(i);
                        bar.setValue(equalizer.getAmp(i));
                    }
                }
            }

            @Override
            public void onNothingSelected(EcoGalleryAdapterView<?> parent) {

            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadBandValues(Context ctx) {
        bandValues = new ArrayList<>();
        String bandValuesPref = AppHelper.getEqualizerBands(ctx);
        if (!AppHelper.isBlank(bandValuesPref)) {
            // Stored as comma-separated floats such as "1.5,0.0,-2.0", the same form
            // saveBandValues writes.
            String[] bands = bandValuesPref.split(",");
            for (String s : bands) {
                bandValues.add(Float.parseFloat(s));
            }
        }
        // A missing or blank preference leaves the list empty, so it is filled with 11 zero gains.
        if (bandValues.size() == 0) {
            for (int i = 0; i < 11; ++i) {
                bandValues.add(0.0f);
            }
        }
    }

    private void setupEqualizer() {
        loadBandValues(this);
        equalizer = EqualizerStore.load(this);
        // Only a stored equalizer starts the screen enabled; otherwise a new one is created, the
        // switch stays off and the controls stay covered.
        boolean activate = false;
        if (equalizer != null) {
            activate = true;
        }
        if (equalizer == null) {
            // create a new equalizer
            equalizer = MediaPlayer.Equalizer.create();
        }

        if (activate) {
            this.equalizerEnabled = true;
            disableView.setVisibility(View.GONE);
        } else {
            disableView.setVisibility(View.VISIBLE);
        }
        // The switch is set before its listener is attached, so restoring the state does not
        // reapply the equalizer.
        equalizerSwitch.setChecked(activate);
        equalizerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Turning the switch on hands the current equalizer to the player; turning it off
                // passes null.
                PlayerHolder.getMediaPlayer().setEqualizer(isChecked ? equalizer : null);
                if (isChecked) {
                    equalizerEnabled = true;
                    disableView.setVisibility(View.GONE);
                } else {
                    equalizerEnabled = false;
                    disableView.setVisibility(View.VISIBLE);
                }
            }
        });

        // set up preset gallery
        setupPresets();

        // set up preamp slider
        preAmpSeekBar.setMax(40);
        // A preamp of -20..+20 maps onto progress 0..40, truncated: a stored preamp of -3.7 gives
        // (int) -3.7 + 20 = 17.
        preAmpSeekBar.setProgress((int) equalizer.getPreAmp() + 20);
        preAmpSeekBar.setOnSeekBarChangeListener(preAmpListener);

        // set up band sliders
        for (int i = 0; i < bandCount; ++i) {
            float freq = MediaPlayer.Equalizer.getBandFrequency(i);
            // Each slider is labelled with its band frequency, shows the current gain and reports
            // edits through a BandListener bound to its index; weight 1 spreads the sliders evenly
            // across the row.
            EqualizerBar bar = new EqualizerBar(this, freq);
            bar.setValue(equalizer.getAmp(i));
            bar.setListener(new BandListener(i));
            bandsLayout.addView(bar);
            bar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }

    private final SeekBar.OnSeekBarChangeListener preAmpListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The preamp is saved as the custom preamp only while the custom entry is selected;
            // progress 25 stores and applies 5.
            if (presetGallery.getSelectedItemPosition() == 18) {
                AppHelper.setPreAmp(ActivityEqualizer.this, progress - 20);
            }
            equalizer.setPreAmp(progress - 20);
            if (equalizerSwitch.isChecked()) {
                PlayerHolder.getMediaPlayer().setEqualizer(equalizer);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    class BandListener implements BandValueListener {
        private int band;

        public BandListener(int band) {
            this.band = band;
        }

        @Override
        public void onValueChanged(float value) {
            // Band edits apply only while the switch is on. They update bandValues only for the
            // custom entry, then push the equalizer to the player.
            if (equalizerSwitch.isChecked()) {
                equalizer.setAmp(band, value);
                if (presetGallery.getSelectedItemPosition() == 18) {
                    bandValues.set(band, value);
                }
                PlayerHolder.getMediaPlayer().setEqualizer(equalizer);
            }
        }
    }

    private void setupPresets() {
        String[] presets = getPresetNames();
        EqualizerPresetAdapter ad = new EqualizerPresetAdapter(this, presets);
        presetGallery.setAdapter(ad);
        int preset = EqualizerStore.getPreset(this);
        // Restores the stored preset position in the gallery.
        presetGallery.setSelection(preset);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (equalizerSwitch.isChecked()) {
            // The selected position is stored with the equalizer; with the switch off, both are
            // cleared to null and 0.
            EqualizerStore.save(this, equalizer, presetGallery.getSelectedItemPosition());
        } else {
            EqualizerStore.save(this, null, 0);
        }
    }

    private static String[] getPresetNames() {
        int count = MediaPlayer.Equalizer.getPresetCount();
        String[] result = null;
        // No presets gives null; otherwise the libVLC preset names are followed by "Custom", so
        // with 3 presets the array has 4 names and Custom sits at index 3.
        if (count <= 0) {
            result = null;
        } else {
            result = new String[count + 1];
            for (int i = 0; i < count; i++) {
                result[i] = MediaPlayer.Equalizer.getPresetName(i);
            }
            result[count] = "Custom";
        }
        return result;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Band values are written on every stop, whether or not the equalizer is on.
        saveBandValues();
    }

    private void saveBandValues() {
        StringBuffer values = new StringBuffer();
        int size = bandValues.size();
        // Joins the values with commas and no trailing comma: 1.5 and -2.0 become "1.5,-2.0".
        for (int i = 0; i < size; ++i) {
            values.append(bandValues.get(i));
            if (i != size - 1) {
                values.append(",");
            }
        }
        AppHelper.setEqualizerBands(this, values.toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.equalizerEnabled) {
            AnalyticsEvent event = new AnalyticsEvent();
            event.setName("Equalizer Mode");
            // The label is the selected gallery item's string form.
            event.setLabel(presetGallery.getSelectedItem().toString());
            Analytics.logEvent(this, "Clicks", event);
        }
    }
}
