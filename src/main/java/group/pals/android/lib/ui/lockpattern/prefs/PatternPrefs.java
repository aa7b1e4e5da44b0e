package group.pals.android.lib.ui.lockpattern.prefs;

import android.content.Context;

import group.pals.android.lib.ui.lockpattern.R;

/**
 * Lock pattern preferences.
 * 
 */
public class PatternPrefs extends BasePrefs {
	/**
	 * Is auto-save pattern enabled?
	 * 
	 * @param ctx
	 * @see #setAutoSavePattern(Context, boolean)
	 */
	public static boolean isAutoSavePattern(Context ctx) {
		// The default comes from a boolean resource, so it applies until setAutoSavePattern writes
		// a value.
		return getPrefs(ctx)
				.getBoolean(
						ctx.getString(R.string.alp_pkey_sys_auto_save_pattern),
						ctx.getResources().getBoolean(
								R.bool.alp_pkey_sys_auto_save_pattern_default));
	}

	/**
	 * Sets auto-save pattern.
	 * 
	 * @param ctx
	 * @param autoSavePattern
	 * @see #isAutoSavePattern(Context)
	 */
	public static void setAutoSavePattern(Context ctx, boolean autoSavePattern) {
		/*
		 * Save the new policy
		 */
		getPrefs(ctx)
				.edit()
				.putBoolean(
						ctx.getString(R.string.alp_pkey_sys_auto_save_pattern),
						autoSavePattern).commit();

		/*
		 * Remove the saved pattern
		 */
		if (!autoSavePattern) {
			String prefix = ctx.getString(R.string.alp_pkey_sys_pattern) + "-";
			for (String key : getPrefs(ctx).getAll().keySet()) {
				if (key.startsWith(prefix)) {
					getPrefs(ctx).edit().remove(key).commit();
				}
			}
		}
	}

	/**
	 * Loads pattern from the preference.
	 * 
	 * @param ctx
	 * @param managerId
	 *            suffix of the preference key
	 * @return pattern stored in the preference; or null if there is none
	 * 
	 * @see #savePattern(Context, char[], String)
	 */
	public static char[] loadPattern(Context ctx, String managerId) {
		// The key is the resource string plus "-" plus managerId. For example, id "main" gives
		// "<key>-main". Each id keeps its own pattern.
		String chars = getPrefs(ctx).getString(
				ctx.getString(R.string.alp_pkey_sys_pattern) + "-" + managerId,
				null);

		return chars != null ? chars.toCharArray() : null;
	}

	/**
	 * Save the pattern to the preference.
	 * 
	 * @param ctx
	 * @param pattern
	 *            pattern to save; or null to remove
	 * @param managerId
	 *            suffix of the preference key
	 * @see #loadPattern(Context, String)
	 */
	public static void savePattern(Context ctx, char[] pattern,
			String managerId) {
		// A null value passed to putString removes the key rather than storing an empty string.
		String chars = pattern != null ? new String(pattern) : null;
		getPrefs(ctx)
				.edit()
				.putString(
						ctx.getString(R.string.alp_pkey_sys_pattern) + "-"
								+ managerId, chars).commit();
	}

	/**
	 * Gets encrypter class to encrypt the {@linkplain #savePattern(Context, char[], String) saved pattern}.
	 * 
	 * @param ctx
	 * @return the stored encrypter class name; or null if there is none
	 */
	public static char[] getEncrypterClass(Context ctx) {
		// The value is returned as a char array, not a String; null means none is stored.
		String chars = getPrefs(ctx).getString(
				ctx.getString(R.string.alp_pkey_sys_encrypter_class), null);

		return chars != null ? chars.toCharArray() : null;
	}
}
