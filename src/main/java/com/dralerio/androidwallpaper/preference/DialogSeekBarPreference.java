/*
 * A dialog preference that edits a delay as a seek bar step, persists step times DEU_VALUE as an
 * int and also offers a no-delay check box. The constructor reads min and max from the android
 * attributes (defaults 0 and 100) and seeds the step from AppPrefs.getDelay. onBindDialogView maps
 * the step onto bar progress and wires both listeners, and onDialogClosed turns the final progress
 * back into a step that setValue clamps and persists. The check box writes straight to AppPrefs
 * and disables the bar while checked.
 */
package com.dralerio.androidwallpaper.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dralerio.androidwallpaper.R;
import com.dralerio.util.AppPrefs;

public class DialogSeekBarPreference extends DialogPreference
        implements SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {
    private SeekBar seekBar;
    private CheckBox checkBox;
    private TextView valueText;

    private final static int DEU_VALUE = 25;
    private int value = 0;
    private final int maxValue;
    private final int minValue;

    public DialogSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPersistent(true);
        minValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "min", 0);
        maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
        // Integer division rounds down, so a stored delay of 110 gives step 4.
        value = AppPrefs.getDelay(context) / DEU_VALUE;
        setDialogLayoutResource(R.layout.seek_bar_preference_dialog_layout);
    }

    /**
     * Clamps to minValue..maxValue before persisting; with the defaults a request of 150 becomes
     * 100 and is stored as 2500.
     */
    public void setValue(int value) {
        if (value > maxValue) {
            value = maxValue;
        } else if (value < minValue) {
            value = minValue;
        }
        this.value = value;

        // The stored value is the seek bar step multiplied by DEU_VALUE.
        persistInt(this.value * DEU_VALUE);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        ((TextView) view.findViewById(R.id.dialogMessage)).setText(getDialogMessage());
        valueText = (TextView) view.findViewById(R.id.seekBarValue);
        seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        checkBox = (CheckBox) view.findViewById(R.id.noDelay);
        // The label shows value * DEU_VALUE, and the bar progress is value - minValue, which
        // onProgressChanged shows as the same label.
        valueText.setText(String.valueOf(value*DEU_VALUE));
        // The bar spans only the range width, so with min 2 and max 10 it has 8 steps and progress
        // 0 means step 2.
        seekBar.setMax(maxValue - minValue);
        seekBar.setProgress(value - minValue);
        seekBar.setIndeterminate(false);
        // Keeps the bar state consistent with the flag, as onCheckedChanged does later when the
        // box toggles.
        seekBar.setEnabled(!AppPrefs.isNoDelay());
        checkBox.setChecked(AppPrefs.isNoDelay());
        seekBar.setOnSeekBarChangeListener(this);
        checkBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The flag is saved at once, even if the dialog is then cancelled, while the bar value
        // only persists on a positive close.
        AppPrefs.setNoDelay(isChecked);
        seekBar.setEnabled(!isChecked);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // Undoes the minValue offset applied in onBindDialogView; a change listener that
            // returns false vetoes the new step.
            int v = seekBar.getProgress() + minValue;
            if (callChangeListener(v)) {
                setValue(v);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        valueText.setText(String.valueOf((progress + minValue)*DEU_VALUE));
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // The default is in persisted units, so it is divided too: a default of 50 yields step 2.
        value = getPersistedInt(defaultValue == null ? 0 : (Integer) defaultValue) / DEU_VALUE;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
