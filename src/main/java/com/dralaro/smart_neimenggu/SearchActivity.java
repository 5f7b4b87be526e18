/*
 * Runs a search screen that shows hot search tags fetched through SearchHotAPI and the user's
 * saved search history, and opens SearchListActivity with the chosen keyword under the extra "sq".
 * Typing non-empty text swaps the tag area for a suggestion list that is fetched again on each
 * change, and clearing the text brings the tags back. Keywords searched through the button or a
 * suggestion row are added to history, while tapping a tag opens results without changing history.
 * Both tag lists are restored from ACache in init and written back in onPause, so jiluDatas and
 * hotDatas are the state shared by all the callbacks.
 */
package com.dralaro.smart_neimenggu;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.apis.SearchHotAPI;
import com.dralaro.apis.SearchLatestAPI;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.utils.ACache;
import com.dralaro.values.SearchInfo;
import com.dralaro.views.tag.Tag;
import com.dralaro.views.tag.TagListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends StyleSlidingBackAnimActivity {

    private EditText ed_search;
    private Context context;
    private TagListView tag_hot, tag_jilu;
    private List<Tag> hotDatas, jiluDatas;
    /**
     * Both lists live in the cache named searchCache, with history under the key searchCache and
     * hot tags under hotCache, so removing the searchCache key on clear leaves the hot tags in
     * place.
     */
    private final String searchCache = "searchCache", hotCache = "hotCache";
    private ListView lv_search;
    private LinearLayout ll_tag, ll_jilu;

    private SearchHotAPI.searchHotIF hotIf = new SearchHotAPI.searchHotIF() {

        @Override
        public void onPostExecute(List<SearchInfo> result, int allPage) {
            // A null result leaves hotDatas and any cached tags untouched; a non-null result
            // replaces hotDatas, so an empty result becomes an empty list that onPause then
            // stores.
            if (result != null) {
                hotDatas = new ArrayList<Tag>();
                for (int i = 0; i < result.size(); i++) {
                    Tag tag = new Tag();
                    tag.setId(result.get(i).getId());
                    tag.setTitle(result.get(i).getSearchKey());
                    hotDatas.add(tag);
                }
                tag_hot.setTags(hotDatas);
            }
        }
    };

    @Override
    public int layoutResID() {
        return R.layout.activity_search;
    }

    @Override
    public void findView() {
        ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
        Button bn_searck = (Button) findViewById(R.id.bn_search);
        ed_search = (EditText) findViewById(R.id.ed_search);
        ll_tag = (LinearLayout) findViewById(R.id.ll_tag);
        ll_jilu = (LinearLayout) findViewById(R.id.ll_jilu);
        tag_jilu = (TagListView) findViewById(R.id.tag_jilu);
        LinearLayout ll_remove = (LinearLayout) findViewById(R.id.ll_remove);
        tag_hot = (TagListView) findViewById(R.id.tag_hot);
        lv_search = (ListView) findViewById(R.id.lv_search);

        tag_jilu.setTagViewTextColorRes(getResources().getColor(R.color.huise_text));
        tag_hot.setTagViewTextColorRes(getResources().getColor(R.color.huise_text));

        ib_back.setOnClickListener(this);
        bn_searck.setOnClickListener(this);
        ll_remove.setOnClickListener(this);
        MyOnTagClickListener myOnTagClickListener = new MyOnTagClickListener();
        tag_hot.setOnTagClickListener(myOnTagClickListener);
        tag_jilu.setOnTagClickListener(myOnTagClickListener);
        ed_search.addTextChangedListener(new MTextChangeListener());
    }

    private class MyOnTagClickListener implements TagListView.OnTagClickListener {
        @Override
        public void onTagClick(TextView tagView, Tag tag) {
            startActivity(tag.getTitle());
        }
    }

    @Override
    public void init() {
        context = this;
        // Must run after findView, because searchCache writes into tag_jilu and tag_hot; cached
        // hot tags are shown first and are replaced when the request returns.
        searchCache();
        new SearchHotAPI(1, 12, hotIf).request();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.ib_back) {
            finish();
        } else if (vid == R.id.bn_search) {
            search();
        } else if (vid == R.id.ll_remove) {
            // The list is emptied in place, so later addTag calls and the next onPause save start
            // from nothing; the cached entry is removed at once rather than at the next pause.
            jiluDatas.clear();
            ACache.get(context, searchCache).remove(searchCache);
            ll_jilu.setVisibility(View.GONE);
        }
    }

    private void searchCache() {
        // A missing entry yields null and becomes an empty list, so addTag and the clear handler
        // can rely on jiluDatas being non-null; the history row stays hidden unless at least one
        // tag was restored.
        jiluDatas = (List<Tag>) ACache.get(this, searchCache).getAsObject(searchCache);
        if (jiluDatas == null) {
            jiluDatas = new ArrayList<Tag>();
        }
        if (jiluDatas.size() > 0) {
            tag_jilu.setTags(jiluDatas);
            ll_jilu.setVisibility(View.VISIBLE);
        }

        hotDatas = (List<Tag>) ACache.get(this, searchCache).getAsObject(hotCache);
        if (hotDatas != null) {
            if (hotDatas.size() > 0) {
                tag_hot.setTags(hotDatas);
            }
        }
    }

    /**
     * Titles are compared exactly, so "abc" and "ABC" become two entries while a repeated "abc"
     * changes nothing, not even its position. With two saved tags, a new keyword gets id 2 and is
     * inserted at index 0, so the newest search is shown first.
     */
    private void addTag(String keyword) {
        boolean contains = false;
        for (int i = 0; i < jiluDatas.size(); i++) {
            if (jiluDatas.get(i).getTitle().equals(keyword)) {
                contains = true;
            }
        }
        if (!contains) {
            Tag tag = new Tag();
            tag.setId(jiluDatas.size());
            tag.setTitle(keyword);
            jiluDatas.add(0,tag);
            tag_jilu.setTags(jiluDatas);
            ll_jilu.setVisibility(View.VISIBLE);
        }
    }

    private void saveSearchCache() {
        if (jiluDatas != null) {
            // The cast needs a serializable list; the lists held here are either new ArrayList
            // instances or lists read back from this same cache.
            ACache.get(this, searchCache).put(searchCache, (Serializable) jiluDatas);
        }
        if (hotDatas != null) {
            ACache.get(this, searchCache).put(hotCache, (Serializable) hotDatas);
        }
    }

    private void search() {
        String keyword = ed_search.getText().toString().trim();
        // Because the text is trimmed, input made only of spaces counts as empty and just shows
        // the toast.
        if (keyword.equals("")) {
            Toast.makeText(context, "请输入搜索内容", Toast.LENGTH_SHORT).show();
        } else {
            addTag(keyword);
            startActivity(keyword);
        }
    }

    /**
     * Overloads Activity.startActivity with a String; every path into the results screen goes
     * through here with the keyword as the sq extra.
     */
    private void startActivity(String sq) {
        Intent intent = new Intent(context, SearchListActivity.class);
        intent.putExtra("sq", sq);
        startActivity(intent);
    }

    @Override
    public void onPause() {
        // Saving here also runs when SearchListActivity is opened, so a keyword added to history
        // just before a search is already stored by then.
        saveSearchCache();
        super.onPause();
    }

    private class MTextChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit with non-empty trimmed text fires a new SearchLatestAPI request and shows
            // the suggestion list instead of the tag area; the list keeps its old adapter until a
            // response arrives.
            String sq = s.toString().trim();
            if (!sq.equals("")) {
                new SearchLatestAPI(sq, 1, 10, latestIf).request();
                lv_search.setVisibility(View.VISIBLE);
                ll_tag.setVisibility(View.GONE);
            } else {
                lv_search.setVisibility(View.GONE);
                ll_tag.setVisibility(View.VISIBLE);
            }
        }
    }
    private SearchLatestAPI.searchLatestIF latestIf = new SearchLatestAPI.searchLatestIF() {

        @Override
        public void onPostExecute(List<SearchInfo> result, int allPage, String sq) {
            // A null result keeps the current suggestions. An empty result gets one synthetic row
            // whose search key is the typed text and whose title quotes it, so typing "abc" with
            // no matches still offers a row that searches "abc". Every response sets a new
            // adapter.
            if (result != null) {
                if(result.size()==0){
                    SearchInfo info = new SearchInfo();
                    info.setId(1);
                    info.setSearchKey(sq);
                    info.setTitle("查找 \"" + sq + "\"");
                    result.add(info);
                }
                lv_search.setAdapter(new MyAdapter(context, result));
            }
        }
    };

    private class MyAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<SearchInfo> infos;

        public MyAdapter(Context context, List<SearchInfo> infos) {
            inflater = LayoutInflater.from(context);
            this.infos = infos;
        }

        @Override
        public int getCount() {
            return infos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.item_textview, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.tv_searchKey);
                convertView.setTag(holder);
            }
            holder.textView.setText(infos.get(position).getTitle());

            // A fresh listener is set on each bind because recycled rows move to other positions;
            // the captured position picks that row's search key, which goes into history before
            // the results open.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addTag(infos.get(position).getSearchKey());
                    startActivity(infos.get(position).getSearchKey());
                }
            });

            return convertView;
        }

        private class ViewHolder {
            TextView textView;
        }

    }
}
