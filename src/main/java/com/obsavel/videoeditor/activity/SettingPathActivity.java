/*
 * Lists output path options from the set_path_list string array in a ListView with radio icons. It
 * saves the tapped index under the "output_path_type" preference and then calls
 * onOutputPathChanged on the application. Each row is a HashMap with the keys "text", "check" and
 * "ispress". The adapter draws from these maps, while the click listener and loadPathOptions
 * change the same maps and call notifyDataSetChanged to redraw. onCreate must call initViews
 * before loadPathOptions, because loadPathOptions attaches the adapter to pathListView.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.funcamerastudio.jalvomex.R;
import com.obsavel.videoeditor.VideoEditorApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置界面
 * @ClassName: SettingPathActivity
 * @Description: 设置界面
 */
public class SettingPathActivity extends BaseActivity{
    /**
     * setItems stores the list reference itself, so the adapter and pathItems share the same row
     * maps.
     */
    PathAdapter adapter;
    private Context context;
    private Toolbar toolbar;
    private List<HashMap<String, String>> pathItems = new ArrayList<>();
    private ListView pathListView;
    /**
     * Index of the last enabled row that was tapped; starts at 0 and is the value written to
     * preferences.
     */
    private int selectedPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_path_activity);
        context = this;
        initViews();
        loadPathOptions();
    }

    public void initViews () {
        toolbar = (Toolbar) findViewById(com.facebook.ads.R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.setting));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pathListView = (ListView) findViewById(R.id.st_path_listview);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * getCount reads items directly, so setItems must be called before the adapter is attached to
     * the list.
     */
    public class PathAdapter extends BaseAdapter {
        private final Context context;
        private List<HashMap<String, String>> items;

        public PathAdapter(Context context) {
            this.context = context;
        }
        @Override
        public int getCount() {
            return items.size();
        }

        public Map<String, String> getItemAt(int position) {
            return items.get(position);
        }

        public void setItems(List<HashMap<String, String>> it) {
            items = it;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View grid;
            LayoutInflater inflater = LayoutInflater.from(context);
            grid = inflater.inflate(R.layout.setting_editor_item, null);

            TextView textView = (TextView) grid.findViewById(R.id.tx_st_item);
            ImageView imageView = (ImageView) grid.findViewById(R.id.img_st_item);
            Map<String, String> tableItem = getItemAt(position);
            textView.setText(tableItem.get("text"));
            imageView.setVisibility(View.VISIBLE);
            // A "check" value of "true" shows the filled radio, while "" and "false" both show the
            // empty one. Calling equals requires every map to hold the key, which loadPathOptions
            // ensures by putting "" first.
            if (tableItem.get("check").equals("true")) {
                imageView.setImageResource(R.drawable.radio_enable);
            } else {
                imageView.setImageResource(R.drawable.radio_disable);
            }
            // An "ispress" value of "false" marks a disabled row: its text turns grey and the
            // radio is hidden, overriding the VISIBLE set above. An empty value counts as enabled.
            if (tableItem.get("ispress").equals("false")) {
                textView.setTextColor(Color.GRAY);
                imageView.setVisibility(View.GONE);
            }
            return grid;
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    public void loadPathOptions() {
        String[] pathStr = context.getResources().getStringArray(R.array.set_path_list);

        int itemCount = pathStr.length;
        // When multiple output paths are disabled, only the first string becomes a row, so
        // pathItems has size 1.
        if (!VideoEditorApplication.multiOutputPathEnabled) {
            itemCount = 1;
        }

        pathItems.clear();
        HashMap<String, String> tableItem;
        for (int i = 0; i < itemCount; i++) {
            tableItem = new HashMap<>();
            tableItem.put("text", String.valueOf(pathStr[i]));
            tableItem.put("check", "");
            tableItem.put("ispress", "");
            pathItems.add(tableItem);
        }

        // 生成动态数组，并且转载数据
        adapter = new PathAdapter(context);
        adapter.setItems(pathItems);
        pathListView.setAdapter(adapter);
        // 添加点击
        pathListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int arg2, long arg3) {
                        // Walks every row, marking the tapped one "true" and all others "false",
                        // so only one radio is filled after a successful tap.
                        for (int i = 0; i < pathItems.size(); i++) {
                            Map<String, String> tableItem = adapter.getItemAt(i);
                            if (arg2 == i) {
                                // Tapping a disabled row returns here, before the preference is
                                // written or the application is notified.
                                if (tableItem.get("ispress").equals("false")) {
                                    return;
                                } else {
                                    tableItem.put("check", "true");
                                }
                                selectedPath = arg2;
                            } else {
                                tableItem.put("check", "false");
                            }
                        }
                        adapter.notifyDataSetChanged();

                        // commit() writes synchronously, so the value is stored before
                        // onOutputPathChanged is called.
                        VideoEditorApplication.getAppPreferences().edit()
                                .putInt("output_path_type", selectedPath).commit();
                        VideoEditorApplication.getInstance().onOutputPathChanged();
                    }
                });

        // 判断默认位置
        int pathType = VideoEditorApplication.getAppPreferences()
                .getInt("output_path_type", 0);
        // A stored index past the end falls back to 0; for example, 1 saved earlier while only one
        // row now exists.
        if (pathType >= pathItems.size()) {
            pathType = 0;
        }
        Map<String, String> tab = adapter.getItemAt(pathType);
        tab.put("check", "true");

        // In single-path mode, row 0 is forced to checked whatever the stored preference says.
        if (!VideoEditorApplication.multiOutputPathEnabled) {
            if (pathItems.size() > 1) {
                Map<String, String> tab2 = adapter.getItemAt(1);
                tab2.put("ispress", "false");
                tab2.put("check", "");
            }

            Map<String, String> tab3 = adapter.getItemAt(0);
            tab3.put("check", "true");

        }

        // Redraws the list so the default marks set above are shown.
        adapter.notifyDataSetChanged();
    }
}
