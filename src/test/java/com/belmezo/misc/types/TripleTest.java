/*
 * Checks deep copies of Triple and Pair: elements that implement Copyable get their state copied
 * through copyTo, either into new objects or into target elements already present, while a String
 * element keeps the same reference. Counter is a minimal Copyable that holds one int.
 */
package com.belmezo.misc.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class TripleTest {

	public static class Counter implements Copyable<Counter> {
		int count;

		@Override
		public Counter copyTo(Counter target, boolean deep) {
			// Only the count is copied; the deep flag does not matter because Counter holds
			// nothing nested.
			target.count = count;
			return target;
		}
	}

	private static Counter counter(int count) {
		Counter c = new Counter();
		c.count = count;
		return c;
	}

	@Test
	public void deepCopyCopiesTheStateOfCopyableElements() throws Exception {
		Triple<Counter, String, Counter> t = new Triple<>(counter(3), "a", counter(5));
		Triple<Counter, String, Counter> copy = t.copy(true);
		assertNotSame(t.first, copy.first);
		assertEquals(3, copy.first.count);
		assertSame("a", copy.second);
		assertEquals(5, copy.third.count);

		// a target element already present takes the source's state
		Triple<Counter, String, Counter> target = new Triple<>(counter(9), null, counter(9));
		// The counts of the existing targets change from 9 to 3 and from 9 to 5.
		t.copyTo(target, true);
		assertEquals(3, target.first.count);
		assertEquals(5, target.third.count);

		Pair<Counter, Integer> p = new Pair<>(counter(7), 1).copy(true);
		assertEquals(7, p.first.count);
	}
}
