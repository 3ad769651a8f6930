/*
 * Lets the user pick a city from a server list grouped by first letter. onCreate shows a progress
 * dialog and starts dataThread, which fetches City getCityList through Model and then messages
 * handler. On success, handler builds a ListAdapter, whose constructor stores the rows in list and
 * records where each letter group begins. The side letter strip uses that index to jump the list
 * and briefly show the letter in overlay. Choosing a row saves its id and name in Session and
 * finishes with result code 1.
 */
package com.drarerel.ecsh;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarerel.ecsh.common.Model;
import com.drarerel.ecsh.common.PostData;
import com.drarerel.ecsh.component.MyActivity;
import com.drarerel.ecsh.component.Session;
import com.drarerel.views.MyLetterListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class CityActivity extends MyActivity {
    private ListView cityList;
    private MyLetterListView letterListView;
    /**
     * Maps each first letter to the position of its first row; every ListAdapter construction
     * rebuilds it.
     */
    private HashMap<String, Integer> alphaIndexer;
    private TextView overlay;
    /**
     * Has the same length as list. Only positions that start a letter group hold the letter; the
     * rest stay null.
     */
    private String[] sections;
    private OverlayThread overlayThread;
    private BaseAdapter adapter;
    /**
     * The rows currently shown, assigned in the ListAdapter constructor. The row click handler
     * reads ids and names from it.
     */
    private List<Map<String, Object>> list;

    Map<String, String> phoneMap = new HashMap<String, String>();

    LinearLayout loading;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHeader("选择城市");

        // The right top-menu button closes without calling setResult, so the caller gets the
        // default canceled result.
        topMenu.topMenuRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView txtGPSCity=(TextView)findViewById(R.id.txtGPSCity);
        txtGPSCity.setText(Session.getCityName(CityActivity.this));
        txtGPSCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = getIntent();
                // Returns result code 1 with Session unchanged, so the city already stored there
                // stays selected.
                setResult(1, intent);
                finish();			//关闭当前界面
            }
        });

        loading = (LinearLayout) findViewById(R.id.loading);
        cityList = (ListView) findViewById(R.id.list_view);
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(
                    AdapterView<?> arg0,            //the AdapterView where the click happened.
                    View arg1,                      //the view within the AdapterView that was clicked (this will be a view provided by the adapter)
                    int arg2,                       //the position of the view in the adapter.
                    long arg3                       //the row id of the item that was clicked.
            ) {
                // The chosen row's cat_id and cat_name become the session city before result code
                // 1 is returned.
                Session.setCityId(list.get(arg2).get("cat_id").toString(), CityActivity.this);
                Session.setCityName(list.get(arg2).get("cat_name").toString(), CityActivity.this);

                Intent intent = getIntent();
                setResult(1, intent);
                finish();			//关闭当前界面
            }
        });
        letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
        letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
        overlay = (TextView) findViewById(R.id.overlay);
        alphaIndexer = new HashMap<String, Integer>();
        overlayThread = new OverlayThread();
        createProgressDialog("数据加载中..");
        showProgressDialog();

        Thread thread = new Thread(dataThread);
        thread.start();
    }

    Runnable dataThread = new Runnable() {
        public void run() {
            mModel = new Model(CityActivity.this,networkState);
            mModel.select(
                    new PostData().add("m", "City")
                            .add("a","getCityList")
            );
            // Message 1 is sent only for status 1 with at least one row; an error status and an
            // empty list both lead to the failure toast.
            if(mModel.getStatus()==1&&mModel.getList().size()>0) {
                handler.sendEmptyMessage(1);
            } else {
                handler.sendEmptyMessage(0);
            }
        }
    };

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Runs on the main thread; the letter-strip listener also uses this same handler to
            // schedule overlayThread.
            hideProgressDialog();
            if(msg.what==1) {
                setAdapter(mModel.getList());
            } else {
                showToast("数据获取失败");
            }
        };
    };

    private void setAdapter(List<Map<String, Object>> list) {
        adapter = new ListAdapter(this, list);
        cityList.setAdapter(adapter);
    }

    private class ListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ListAdapter(Context context, List<Map<String, Object>> data) {
            inflater = LayoutInflater.from(context);
            list = data;
            alphaIndexer = new HashMap<String, Integer>();
            sections = new String[list.size()];

            // A row starts a group when its letter differs from the previous row's. For first
            // values anqing, beijing, baoding, chengdu this maps A to 0, B to 1 and C to 3, and
            // sections becomes A, B, null, C. If a letter reappears after another group, its later
            // position overwrites the earlier one.
            for (int i = 0; i < list.size(); i++) {
                // 当前汉语拼音首字母
                String currentStr = getAlpha(list.get(i).get("first").toString());
                // 上一个汉语拼音首字母，如果不存在为“ ”
                String previousStr = (i - 1) >= 0 ? getAlpha(list.get(i - 1).get("first").toString()) : " ";
                if (!previousStr.equals(currentStr)) {
                    String name = getAlpha(list.get(i).get("first").toString());
                    alphaIndexer.put(name, i);
                    sections[i] = name;
                }
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled row views keep their ViewHolder in the tag, so the three TextViews are
            // looked up only when a row is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_city, null);
                holder = new ViewHolder();
                holder.dotted = (TextView) convertView.findViewById(R.id.dotted);
                holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Map<String, Object> cityItem = list.get(position);

            holder.name.setText(cityItem.get("cat_name").toString());

            // Uses the same comparison as the constructor, so the rows showing a letter header are
            // exactly the positions stored in alphaIndexer; all other rows show the dotted divider
            // instead.
            String currentStr = getAlpha(list.get(position).get("first").toString());
            String previousStr = (position - 1) >= 0 ? getAlpha(list.get(position - 1).get("first").toString()) : " ";
            if (!previousStr.equals(currentStr)) {
                holder.alpha.setVisibility(View.VISIBLE);
                holder.alpha.setText(currentStr);
                holder.dotted.setVisibility(View.INVISIBLE);
            } else {
                holder.alpha.setVisibility(View.GONE);
                holder.dotted.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        private class ViewHolder {
            TextView dotted;
            TextView alpha;
            TextView name;
        }
    }

    private void initOverlay() {
        // Builds a separate overlay window: a translucent, wrap-sized TextView added through
        // WindowManager with flags that keep it from taking touches or focus. It replaces the
        // overlay field taken from the layout in onCreate.
        overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlay, lp);
    }

    private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(final String s) {
            // Letters with no city are ignored. For a known letter, sections at its start position
            // holds that same letter, so the overlay always shows the touched letter.
            if (alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                cityList.setSelection(position);
                overlay.setText(sections[position]);
                overlay.setVisibility(View.VISIBLE);
                // Removing the pending hide before posting a new one means the overlay disappears
                // 1.5 seconds after the last letter change, not the first.
                handler.removeCallbacks(overlayThread);
                handler.postDelayed(overlayThread, 1500);
            }
        }
    }

    private class OverlayThread implements Runnable {
        public void run() {
            overlay.setVisibility(View.GONE);
        }
    }
    private String getAlpha(String str) {
        String sortStr;
        if (str == null) {
            sortStr = "#";
            return sortStr;
        }
        if (str.trim().length() == 0) {
            sortStr = "#";
            return sortStr;
        }
        // Only the first non-blank character decides the group; null or blank input has already
        // returned # by this point.
        char c = str.trim().substring(0, 1).charAt(0);

        sortStr = "#";
        try{
            Pattern pattern = Pattern.compile("^[A-Za-z]{1}");
            // ASCII letters are upper-cased, so beijing gives B; anything else, such as a digit or
            // a Chinese character, gives #.
            if (pattern.matcher(c + "").matches()) {
                sortStr = (c + "").toUpperCase();
            } else {
                sortStr = "#";
            }
        }catch (PatternSyntaxException e){

        }

        return sortStr;
    }

    public int getContentView(){
        return R.layout.activity_city;
    }
}
