package com.ibm.apc.helpers;

public class NumHelpers {

	/**
	 * Base 10 logarithm of x, computed as ln x / ln 10.
	 */
	public static double log10(double x) { 
		return Math.log(x) / Math.log(10);
	}
	
	private NumHelpers() {
		// ok peeps lets not create a instance of us. we're cool, we just are.
	}
	
	/**
	 * Simple random num between 2 numbers, inclusive. 
	 * @return Int between min and max inclusive.
	 */
	public static int getRandom(int min, int max) {
		return min+(int)Math.floor(Math.random() * ((max-min)+1));
	}
	
	/**
	 * Simple double in range between two values.
	 * @return Double between min and max.
	 */
	public static double getRandom(double min, double max) {
		return min+ (Math.random()*(max-min));
	}
}
