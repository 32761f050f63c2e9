package android.support.design.widget;

import android.view.View;
import android.widget.Toast;

/** Stand-in for the design library's Snackbar: shows its message as a framework Toast. */
public class Snackbar {
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;

    private final Toast toast;

    private Snackbar(Toast toast) {
        this.toast = toast;
    }

    /** Makes a message for the view's window. */
    public static Snackbar a(View view, int textId, int duration) {
        return new Snackbar(Toast.makeText(view.getContext(), textId, duration));
    }

    /** Sets an action; a Toast has none. */
    public Snackbar a(CharSequence text, View.OnClickListener listener) {
        return this;
    }

    /** Shows the message. */
    public void e() {
        toast.show();
    }
}
