/*
 * Keeps the most recently created activity in a static field so other code can reach a context.
 */
package com.dorvovio.newlinedrawing.gptouchplus;

import android.app.Activity;
import android.os.Bundle;

public class GpTouchActivity extends Activity {
	public static GpTouchActivity myActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myActivity = this;
	}
}
