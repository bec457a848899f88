/*
 * Holds a MainActivity reference for an ItemListener and adds no methods of its own.
 */
package app.store;

import com.lordator.appstore.MainActivity;

import app.events.listener.Callbacks.ItemListener;

public class MainActivityListener implements ItemListener {
    public final MainActivity activity;

    public MainActivityListener(MainActivity activity) {
        this.activity = activity;
    }
}
