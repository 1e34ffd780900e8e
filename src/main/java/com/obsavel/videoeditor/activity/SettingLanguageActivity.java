/*
 * Shows the language choices from the language_select string array in a list, saves each tapped
 * index through LocaleManager right away, and logs MobclickAgent events. The index read when the
 * screen opens is kept in selectedLanguage. On leaving, onBackPressed compares it with the
 * adapter's current selection: if they differ it relaunches MainActivity in a cleared task,
 * otherwise it just finishes.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.funcamerastudio.jalvomex.R;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.adapter.LanguageAdapter;
import com.obsavel.videoeditor.util.locale.LocaleManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 设置语言界面
 * @ClassName: SettingLanguageActivity
 * @Description: 设置语言界面
 */
public class SettingLanguageActivity extends BaseActivity{
    private List<HashMap<String, String>> languageList = new ArrayList<>();
    private LanguageAdapter adapter;
    private RecyclerView recyclerView;
    private Context context;
    private Toolbar toolbar;
    /**
     * Index stored when the screen opened; onBackPressed uses it as the baseline to decide whether
     * MainActivity must be relaunched.
     */
    private int selectedLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_language_activity);
        MobclickAgent.onEvent(this,"LANGUAGE_SETTING_INTO");
        context = this;
        initViews();
    }

    public void initViews() {
        toolbar = (Toolbar) findViewById(com.facebook.ads.R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.setting_language));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (RecyclerView) findViewById(R.id.rv_setting_language);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new LanguageAdapter(context, getResources().getStringArray(R.array.language_select));
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new LanguageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped index is highlighted and persisted at once, not when the screen is
                // left.
                adapter.setSelectedPosition(position);
                LocaleManager.setLanguageIndex(context, position);
                LocaleManager.setLocaleFlag(context,true);
                // Position 0 sends no report; any other pick logs the device default locale as
                // language_country, for example "en_US".
                if(position != 0) {
                    reportDefaultLanguage();
                }
            }
        });
        // Runs after the adapter exists, so the stored index both highlights its row and becomes
        // the baseline.
        selectedLanguage = LocaleManager.getLanguageIndex(context);
        adapter.setSelectedPosition(selectedLanguage);
    }

    @Override
    public void onBackPressed() {
        // Example: opened at index 2 and tapped 3, so 3 != 2 and MainActivity is relaunched.
        // Tapping 3 and then 2 again gives equal values, so nothing is relaunched even though
        // LocaleManager was written twice.
        if(adapter != null && adapter.getSelectedPosition() != selectedLanguage){
            MobclickAgent.onEvent(this,"LANGUAGE_SETTING_CONFIRM");
            Intent intent = new Intent(context, MainActivity.class);
            //清除任务栈中已有的Activity
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so the same relaunch check applies.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void reportDefaultLanguage(){
        String country = Locale.getDefault().getCountry();
        String language = Locale.getDefault().getLanguage();
        MobclickAgent.onEvent(context,"SETTING_LANGUAGE_DEFAULT",language + "_" + country);
    }
}
