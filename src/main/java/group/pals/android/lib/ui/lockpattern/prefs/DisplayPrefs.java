package group.pals.android.lib.ui.lockpattern.prefs;

import android.content.Context;

/**
 * Display settings of the lock-pattern library: stealth mode.
 * In stealth mode the compare screen shows neither the selected dots nor the trail.
 */
public class DisplayPrefs {
	private static final String KEY_STEALTH_MODE = "alp_pkey_display_stealth_mode";

	/**
	 * @return true if stealth mode is on (the trail is hidden); false by default
	 */
	public static boolean isStealthMode(Context ctx) {
		return BasePrefs.getPrefs(ctx).getBoolean(KEY_STEALTH_MODE, false);
	}

	public static void setStealthMode(Context ctx, boolean stealthMode) {
		BasePrefs.getPrefs(ctx).edit().putBoolean(KEY_STEALTH_MODE, stealthMode).commit();
	}
}
