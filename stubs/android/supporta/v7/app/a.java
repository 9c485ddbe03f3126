// Stand-in for the support library's action bar, wrapping the framework ActionBar.
package android.supporta.v7.app;

import android.app.ActionBar;

public class a {
    private final ActionBar actionBar;

    a(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /** Sets the home-as-up indicator. */
    public void a(int resId) {
        actionBar.setHomeAsUpIndicator(resId);
    }

    /** Shows or hides home as up. */
    public void a(boolean show) {
        actionBar.setDisplayHomeAsUpEnabled(show);
    }

    /** Shows or hides the title. */
    public void b(boolean show) {
        actionBar.setDisplayShowTitleEnabled(show);
    }
}
