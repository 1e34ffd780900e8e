/*
 * Shows the activity_uad layout and closes itself about a second after each resume, logging every
 * lifecycle step to logcat and to UAD.txt through FileLogUtil.
 */
package com.obsavel.videoeditor.activity;

import android.os.Bundle;

import com.funcamerastudio.jalvomex.R;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.FileLogUtil;

public class UADActivity extends BaseActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d("UADActivity", "Thread test start.....onCreate");
		FileLogUtil.getInstance().write("UAD.txt","Thread test start.....onCreate");
		VideoEditorApplication.registerActivity(this, "UADActivity");
		setContentView(R.layout.activity_uad);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		LogUtil.d("UADActivity", "Thread test start.....onResume");
		FileLogUtil.getInstance().write("UAD.txt","Thread test start.....onResume");
		// Each onResume starts a new thread that sleeps 1000 ms and then calls finish from that
		// thread; an interrupted sleep is printed and finish still runs.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				LogUtil.d("UmengReportReceiver", "Thread test start.....");
				FileLogUtil.getInstance().write("UAD.txt","Thread test start.....");
				try {
					Thread.sleep(1000);
					// Inside run, this is the Runnable, not the activity.
					LogUtil.d("UmengReportReceiver", "Thread test this....." + this);
					FileLogUtil.getInstance().write("UAD.txt","Thread test this....." + this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				LogUtil.d("UmengReportReceiver", "Thread test end.....");
				FileLogUtil.getInstance().write("UAD.txt","Thread test end.....");
				finish();
			}
		}).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.d("UADActivity", "Thread test start.....onPause");
		FileLogUtil.getInstance().write("UAD.txt","Thread test start.....onPause");
		// Pairs with the MobclickAgent.onResume call for session tracking.
		MobclickAgent.onPause(this);
	}
}
