/*
 * Activity whose creation runs only the base class setup, with no layout of its own.
 */
package cn.veldanor.video.app.activity;

import android.os.Bundle;

import cn.veldanor.video.app.BaseActivity;

public class FullScreenActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
