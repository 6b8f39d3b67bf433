/*
 * Custom permission names, kept as string constants so code can refer to them.
 */
package com.velteza.c2g929;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String MAPS_RECEIVE="com.velteza.c2g929.permission.MAPS_RECEIVE";
		public static final java.lang.String C2D_MESSAGE="com.velteza.c2g929.permission.C2D_MESSAGE";
	}
}
