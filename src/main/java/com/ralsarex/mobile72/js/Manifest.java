/*
 * Holds the provider's read and write permission names as string constants.
 */
package com.ralsarex.mobile72.js;

public final class Manifest {
	public static final class permission {
		public static final String READ_ONLY = "com.ralsarex.mobile72.js.provider.READ_ONLY";
		public static final String WRITE_ONLY = "com.ralsarex.mobile72.js.provider.WRITE_ONLY";
	}
}
