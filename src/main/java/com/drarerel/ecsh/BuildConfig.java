package com.drarerel.ecsh;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
