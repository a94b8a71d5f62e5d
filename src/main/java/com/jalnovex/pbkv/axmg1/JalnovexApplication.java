/*
 * Application subclass holding shared constants: a push registration name and the intent extra
 * keys for push message fields.
 */
package com.jalnovex.pbkv.axmg1;

import android.app.Application;

public class JalnovexApplication extends Application{

	public static final String PUSH_REGISTER_NAME = "YOOICPUSH";
	
	// push 메시지 항목 키
	public static final String PUSH_MESSAGE_IMAGE = "ig";
	public static final String PUSH_MESSAGE_AD = "ad";
	public static final String PUSH_MESSAGE_HEADER = "h";
	public static final String PUSH_MESSAGE_LINK = "pl";
	/**
	 * Boolean intent extra; MainActivity acts on push extras only when it is true, then resets it
	 * to false in onResume.
	 */
	public static final String PUSH_MESSAGE_FROM_BACKGROUND = "PUSH_MESSAGE_FROM_BACKGROUND";
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
