package com.dalteren.anqi;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
