package group.pals.android.lib.ui.lockpattern.collections;

import java.util.ArrayList;
import java.util.List;

/**
 * List factory of the lock-pattern library (used by PatternRandom).
 */
public class ListPool {

	/**
	 * @return a new, empty, modifiable list
	 */
	public static <T> List<T> newList() {
		return new ArrayList<T>();
	}
}
