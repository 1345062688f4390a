package unnamed;

import android.view.View;

import pro.fennovio.MainActivity;

/**
 * Click handler chosen by kind: 0 copies a text (a dialog's neutral button).
 */
public final class CopyClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    /**
     * The text put on the clipboard; from CopyButtonShowListener it is the label given there.
     */
    public final String text;

    public CopyClickListener(MainActivity activity, String text, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void onClick(View view) {
        ViewFactory.copyToClipboard(this.activity, this.text);
    }
}
