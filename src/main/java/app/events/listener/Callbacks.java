package app.events.listener;

/**
 * ItemListener declares no methods, so any class can implement it.
 */
public final class Callbacks {
    /** Marks the object that a PermissionHelper reports to. */
    public interface ItemListener {
    }
}
