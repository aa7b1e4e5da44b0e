package group.pals.android.lib.ui.lockpattern.util;

import java.util.List;
import java.util.Random;

import group.pals.android.lib.ui.lockpattern.collections.ListPool;

public class PatternRandom {
	private static final Random random = new Random();

	/**
	 * Gets random int, bounded by a value taken from
	 * {@link System#nanoTime()}.
	 */
	public static int nextRandomInt() {
		// The bound is recomputed from the clock on every call, so the range changes from call to
		// call.
		return random.nextInt((int) (System.nanoTime() % Integer.MAX_VALUE));
	}

	/**
	 * Gets random int, which less than 'bound' specified in the argument.
	 * 
	 * @param bound
	 *            the bound (exclusive)
	 * @return a random int; or 0 if 'bound' is not positive
	 */
	public static int nextBoundedInt(int bound) {
		// A bound of zero or less gives 0 without drawing a number.
		return bound > 0 ? nextRandomInt() % bound : 0;
	}

	/**
	 * Produces shuffled integers from the range ['start', 'until'].
	 * 
	 * @param start
	 *            the lower bound (inclusive)
	 * @param until
	 *            the upper bound (exclusive)
	 * @return the shuffled integers; empty if 'until' is not above 'start'
	 */
	public static int[] shuffledRange(int start, int until) {
		// An empty or inverted range gives an empty array, never null.
		if (until <= start)
			return new int[0];
		
		List<Integer> list = ListPool.newList();
		while(start < until)
			list.add(start++);
		
		// Each pass draws from the values that remain and removes the one it picked, so every
		// value appears exactly once. For example, (3, 6) gives some order of 3, 4 and 5.
		int[] result = new int[list.size()];
		int idx;
		for (int i = 0; i < result.length; i++) {
			idx = nextBoundedInt(list.size());
			result[i] = list.get(idx);
			// The int argument selects remove-by-index, not remove-by-value on the Integer list.
			list.remove(idx);
		}
		
		return result;
	}

	/**
	 * Produces shuffled integers (indices) from the range ['0', 'end'].
	 * 
	 * @param end
	 *            the upper bound (exclusive)
	 * @return the shuffled indices
	 */
	public static int[] shuffledIndices(int end) {
		return shuffledRange(0, end);
	}
}
