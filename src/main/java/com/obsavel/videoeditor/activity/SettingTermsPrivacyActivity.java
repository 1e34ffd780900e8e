/*
 * Shows the terms and privacy page in a WebView, loading one of five pages chosen by the first of
 * isFirstBrand through isFifthBrand that returns true. The cache mode follows connectivity: no
 * cache when online, cache only when offline, so a page viewed before can still appear. Back moves
 * through the WebView history before closing the screen.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.funcamerastudio.jalvomex.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.util.CommonUtil;

/**
 * @ClassName: SettingTermsPrivacyActivity
 * @Description: 服务条款隐私政策界面
 */
@SuppressLint({ "JavascriptInterface" })
public class SettingTermsPrivacyActivity extends BaseActivity {
	private Context context;

	private Toolbar toolbar;
	private Handler handler;
	private ProgressDialog progressDialog = null;
	private WebView webView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_terms_privacy_layout);
		context = this;

		initViews();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The up arrow closes the screen directly, skipping the WebView history that the back
			// key walks.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void initViews() {
		toolbar = (Toolbar) findViewById(com.facebook.ads.R.id.toolbar);
		toolbar.setTitle(getResources().getText(R.string.setting_terms_privacy_info));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		handler = new Handler();
		webView = (WebView) findViewById(R.id.webview);
		// Cache mode is set before the load is posted, so the first request already uses it.
		if(CommonUtil.isNetworkAvailable(context)){
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		}else {
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		}
		// Posting to the main-thread Handler delays the load until after initViews and onCreate
		// have returned.
		handler.post(new Runnable() {

			@Override
			public void run() {
				// 按应用版本加载对应的条款页面
				if (VideoEditorApplication.getInstance().isFirstBrand()) {
					webView.loadUrl("http://files.example/privacy/Terms_of_Use_Agreement_and_Privacy_Policy_Brand1.html");
				}else if(VideoEditorApplication.getInstance().isSecondBrand()){
					webView.loadUrl("http://files.example/privacy/Terms_of_Use_Agreement_and_Privacy_Policy_Brand2.html");
				}else if(VideoEditorApplication.getInstance().isThirdBrand()){
					webView.loadUrl("http://files.example/privacy/Terms_of_Use_Agreement_and_Privacy_Policy_Brand3.html");
				}else if(VideoEditorApplication.getInstance().isFourthBrand()){
					webView.loadUrl("http://files.example/privacy/Terms_of_Use_Agreement_and_Privacy_Policy_Brand4.html");
				}else if(VideoEditorApplication.getInstance().isFifthBrand()){
					webView.loadUrl("http://files.example/privacy/Terms_of_Use_Agreement_and_Privacy_Policy_Brand5.html");
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Goes back through pages opened inside the WebView; the screen closes only when there is
		// no history left.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}
}
