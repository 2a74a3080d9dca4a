package com.galvedex.mountainwatch;

public class Constants {
	public static final String ACTION_ERROR_CONNECT = "com.galvedex.mountainwatch.action_error_connect";
	public static final String FONT_FILE = "font/cooper-hewitt.book.otf";

	public static final String AD_ID_ADMOB_BANNER = "YOUR_ADMOB_BANNER_ID";
	public static final String AD_ID_ADLIB = "YOUR_ADLIB_ID";
	public static final String AD_ID_ADAM_BANNER = "YOUR_ADAM_BANNER_ID";

	/**
	 * Temperature unit codes, stored as the temp_display setting and passed to ConnectionManager.
	 * The screens always pass TEMP_CEL to ConnectionManager.
	 */
	public static final int TEMP_CEL = 100;
	public static final int TEMP_FAR = 200;

	public static final int PAGE_COUNT = 3;
}
