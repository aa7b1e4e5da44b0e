package group.pals.android.lib.ui.lockpattern.prefs;

import android.content.Context;

/**
 * Security settings of the lock-pattern library, written by
 * LockPatternLauncher.setupLockPattern(ctx, timeout, failLimit): the retry limit of the compare
 * screen and the timeout.
 */
public class SecurityPrefs extends BasePrefs {
	private static final String KEY_MAX_RETRIES = "alp_pkey_sys_max_retries";
	private static final String KEY_TIMEOUT = "alp_pkey_sys_timeout";

	/**
	 * 验证手势时允许的最多尝试次数
	 */
	public static void setMaxRetries(Context ctx, int maxRetries) {
		getPrefs(ctx).edit().putInt(KEY_MAX_RETRIES, maxRetries).commit();
	}

	/**
	 * 超时。只保存，LockPatternActivity 不读取它。
	 */
	public static void setTimeout(Context ctx, int timeout) {
		getPrefs(ctx).edit().putInt(KEY_TIMEOUT, timeout).commit();
	}

	/**
	 * @return the retry limit set by {@link #setMaxRetries(Context, int)}; 5 if none is set
	 */
	public static int getMaxRetries(Context ctx) {
		return getPrefs(ctx).getInt(KEY_MAX_RETRIES, 5);
	}
}
