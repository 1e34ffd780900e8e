/*
 * Subclass of BaseActivity2 built with a null context and theme 0; onStop only delegates.
 */
package com.obsavel.videoeditor.activity;

import com.obsavel.videoeditor.tool.BaseActivity2;

public class ActivityStubA extends BaseActivity2{
	@Override
	protected void onStop() {
		super.onStop();
	}

	protected ActivityStubA() {
		super(null, 0);
	}
}
