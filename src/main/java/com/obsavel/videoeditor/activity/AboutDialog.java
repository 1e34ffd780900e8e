/*
 * Shows an about screen that puts the application name and installed version name into a text
 * view, and closes when its OK button is tapped.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.funcamerastudio.jalvomex.R;
import com.obsavel.videoeditor.tool.BaseActivity2;

public class AboutDialog extends BaseActivity2 {

	private Context context;

	/**
	 * The layout is set first because showAppVersion and the button lookup both find views inside
	 * it.
	 */
	public AboutDialog(Context context2, int theme) {
		super(context2, theme);
		setContentView(R.layout.about_activity);

		this.context = context2;

		showAppVersion();

		Button okBut = (Button) findViewById(R.id.bt_dialog_ok);
		okBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	/**
	 * Builds the text as the app name, a space, then versionName from the package manager. If the
	 * package lookup fails, the trace is printed and the layout's own text stays.
	 */
	public void showAppVersion() {
		try {
			PackageInfo mPkgInfo = context
					.getApplicationContext()
					.getPackageManager()
					.getPackageInfo(context.getPackageName(),
							PackageManager.GET_CONFIGURATIONS);
			TextView tx_version1 = (TextView) findViewById(R.id.about_tx1);
			TextView tx_version3 = (TextView) findViewById(R.id.about_tx3);

			tx_version1.setText(context.getResources().getString(
					es.dmoral.toasty.R.string.app_name)
					+ " " + mPkgInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

}
