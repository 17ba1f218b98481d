/*
 * A one-method callback that carries the chosen icon as an int resource id.
 */
package app.listeners;

/**
 * Told by IconAdapter which drawable resource id was picked.
 */
public interface DropdownListener {
    void onIconSelected(int icon);
}
