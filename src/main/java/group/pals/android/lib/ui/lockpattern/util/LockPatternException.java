/*
 * Unchecked exception that adds nothing beyond a serialization id.
 */
package group.pals.android.lib.ui.lockpattern.util;

public class LockPatternException extends RuntimeException {

	private static final long serialVersionUID = -1709666714042537187L;

}
