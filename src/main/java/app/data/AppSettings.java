/*
 * Holds one process-wide static flag shared by every screen; it is false until something sets it.
 */
package app.data;

/**
 * App-wide theme flag: true while the dark theme is in use. MainActivity and SettingsActivity set
 * it from the stored "darkTheme" preference; DarkModeListener sets it from the settings screen.
 */
public final class AppSettings {
    public static boolean darkMode;
}
