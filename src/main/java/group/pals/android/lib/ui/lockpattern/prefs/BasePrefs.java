package group.pals.android.lib.ui.lockpattern.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base of the lock-pattern library's preference classes: all of them share one preference file.
 */
public class BasePrefs {

	/**
	 * @return the library's own SharedPreferences (not the app's default ones)
	 */
	public static SharedPreferences getPrefs(Context ctx) {
		return ctx.getSharedPreferences("group.pals.android.lib.ui.lockpattern", Context.MODE_PRIVATE);
	}
}
