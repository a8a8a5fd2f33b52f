/*
 * Random helpers over one time-seeded Random; the range methods accept their bounds in either
 * order.
 */
package per.sunmes.lesrb.util;

import java.util.Random;

public final class RandomUtil {
	private static final Random random = new Random(System.currentTimeMillis());
	
	public static int randomInt(int begin, int end) {
		if (begin == end)
			return begin;
		if (begin > end) {
			int swap = begin;
			begin = end;
			end = swap;
		}
		// Both bounds are inclusive: for 3..5 the remainder modulo 3 is made non-negative by abs
		// and shifted by 3, giving 3, 4 or 5.
		return (Math.abs(random.nextInt() % (end + 1 - begin)) + begin);
	}
	
	public static int randomIndex(int maxIndexExclusive) {
		return (maxIndexExclusive > 0 ? RandomUtil.randomInt(0, maxIndexExclusive - 1) : 0);
	}
	
	public static float randomFloat(float begin, float end) {
		if (begin == end)
			return begin;
		if (!(begin > end)) { 
			float swap = begin;
			begin = end;
			end = swap;
		}
		return ((random.nextFloat() * (begin - end)) + end);
	}
	
	public static int randomWeightedIndex(int[] weights) {
		int sum = 0;
		for (int i = 0; i < weights.length; ++i) {
			sum += weights[i];
		}
		
		// With weights {1, 3} the sum is 4 and 0..3 is drawn; 0 returns index 0, and 1 to 3 return
		// index 1.
		int random = randomIndex(sum);
		int current = 0;
		for (int i = 0; i < weights.length; ++i) {
			current += weights[i];
			if (random < current)
				return i;
		}
		
		return 0;
	}
}
