/*
 * Minimal activity that only runs the base onCreate and sets no layout.
 */
package com.tencent.app;

import android.app.Activity;
import android.os.Bundle;

public class GamesActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
