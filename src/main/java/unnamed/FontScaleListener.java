/*
 * Turns user moves of a SeekBar into a stored chat font scale and shows the stored scale as a
 * whole percentage in the label; programmatic changes are ignored.
 */
package unnamed;

import android.widget.SeekBar;
import android.widget.TextView;

import pro.fennovio.MainActivity;

public final class FontScaleListener implements SeekBar.OnSeekBarChangeListener {
    public final MainActivity activity;
    public final TextView label;

    public FontScaleListener(MainActivity activity, TextView label) {
        this.activity = activity;
        this.label = label;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) return;

        // Each step adds 0.05 to 0.85, clamped to [0.85, 1.35]: progress 3 gives 1.0, and progress
        // 10 or more gives 1.35.
        this.activity.getSession().prefs.edit().putFloat("chatFontScale", ChatUtilsKt.clampFloat(((float) progress) * 0.05f + 0.85f, 0.85f, 1.35f)).apply();
        // Reads the value back from the session and rounds half up, so 1.0 shows as "100%" despite
        // float error in 0.85 + 0.15.
        String percent = (int) (this.activity.getSession().getChatFontScale() * 100.0f + 0.5f) + "%";
        this.label.setText(percent);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
