// Stand-in for the support library's compat activity, under the name the screen imports;
// it hands on to the framework's own action bar.
package android.supporta.v7.app;

import android.app.Activity;
import android.supporta.v7.widget.Toolbar;

public class c extends Activity {

    /** Installs the toolbar as this activity's action bar. */
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** The action bar the toolbar became. */
    public a g() {
        return new a(getActionBar());
    }
}
