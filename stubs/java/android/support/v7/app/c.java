package android.support.v7.app;

import android.app.Activity;
import android.app.Fragment;
import android.widget.Toolbar;

/** Stand-in for the support library's activity base: hands on to the framework Activity. */
public class c extends Activity {

    /** Sets the toolbar as the action bar. */
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** The action bar. */
    public a e() {
        return new a(getActionBar());
    }

    /** The fragment manager. */
    public Fragments d() {
        return new Fragments();
    }

    public class Fragments {
        public Fragment a(int id) {
            return getFragmentManager().findFragmentById(id);
        }
    }
}
