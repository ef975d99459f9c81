/*
 * Search entry screen: a fixed grid of category keywords and a history list read from
 * mSearchDaoImpl, each opening SearchItemActivity with the chosen keyword. Typing switches the
 * action label between its search and cancel texts, and onClick checks that label to decide what
 * to do. A typed search is saved to history after any older row with the same text is deleted. The
 * new row waits in the dao field until onResume, which puts it at the head of the displayed list
 * when the user comes back.
 */
package com.obrilin.ziwo.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obrilin.ziwo.R;
import com.obrilin.ziwo.adpater.SearchAdapter;
import com.obrilin.ziwo.db.dao.SearchDao;
import com.obrilin.ziwo.widget.EditTextWithDel;
import com.obrilin.ziwo.widget.NonScrollGridView;
import com.obrilin.ziwo.widget.NonScrollListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener  {
    private NonScrollGridView mGridView;
    private NonScrollListView mListView;
    private  TextView mTvSearch;
    private TextView mTvClear;
    private EditTextWithDel mEt;
    /**
     * onItemClick indexes this array by grid position, which matches because getData builds
     * data_list in the same order.
     */
    private String[] item = {"酒店","景点","KTV","餐饮","民宿","农家","休闲","特产"};
    private List<Map<String, Object>> data_list;
    private String search;
    private SearchDao dao;
    /**
     * History in display order, newest first; the same list is handed to mAdapter, so list
     * positions index it directly.
     */
    private ArrayList<SearchDao> mAllSearch;
    private SearchAdapter mAdapter;
    private SearchDao oldDao;
    private SimpleAdapter mGrideAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
    }
    private void initView() {
        mGridView = (NonScrollGridView) findViewById(R.id.grid_view);
        mListView = (NonScrollListView) findViewById(R.id.list_view);
        mTvSearch = (TextView) findViewById(R.id.tv_search);
        mTvClear = (TextView) findViewById(R.id.tv_clear);
        mEt = (EditTextWithDel) findViewById(R.id.et_search);
        setView();
        getHistoryData();
    }
    
    private void getHistoryData(){
        // A null result is replaced with an empty list so the later add, remove and clear calls
        // have a list to work on.
        mAllSearch = mSearchDaoImpl.queryForAll();
        if(mAllSearch==null){
            mAllSearch = new ArrayList<SearchDao>();
        }
        // Reversed for display so the row queryForAll returns last is shown first.
        Collections.reverse(mAllSearch);
        mAdapter = new SearchAdapter(this, mAllSearch);
        mListView.setAdapter(mAdapter);
        dismissProgressDialog();
    }

    private void setView() {
        // data_list must exist before getData appends to it.
        data_list = new ArrayList<Map<String, Object>>();
        getData(item);
        // Key "text" matches the key getData writes, and R.id.text is the view in gride_item that
        // receives it.
        String[] from ={"text"};
        int[] to = {R.id.text};
        
        mGrideAdapter = new SimpleAdapter(this, data_list, R.layout.gride_item, from, to);
        
        mGridView.setAdapter(mGrideAdapter);
        mTvClear.setOnClickListener(this);
        mGridView.setOnItemClickListener(this);
        mListView.setOnItemClickListener(this);
        mTvSearch.setOnClickListener(this);
        mEt.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text sets the search label and empty text sets the cancel label;
                // onClick compares against the same search string.
                if(s.toString().length()>0){
                    mTvSearch.setText("搜索");
                }else{
                    mTvSearch.setText("取消");
                }
            }
        });
        mEt.setOnEditorActionListener(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // dao is set only by doSearch for non-empty text. Reversing, appending and reversing again
        // puts it at the front: [c,b,a] becomes [a,b,c], then [a,b,c,d], then [d,c,b,a].
        if(dao!=null){
            Collections.reverse(mAllSearch);
            mAllSearch.add(dao);
            Collections.reverse(mAllSearch);
            mAdapter.refresh(mAllSearch);
            // the new entry is shown once only
            dao = null;
        }
    }
    /**
     * Adds one map per keyword under "text" to data_list and returns that same list, so each call
     * appends another full set.
     */
    public List<Map<String, Object>> getData(String[] item){
        for(int i = 0 ; i < item.length ; i++){
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("text", item[i]);
            data_list.add(map);
        }
        return data_list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_search:
            // The label set by the text watcher decides: the search label runs doSearch, and any
            // other label closes the screen.
            if(mTvSearch.getText().toString().equals("搜索")){
                doSearch();
            }else{
                finish();
            }
            break;
        case R.id.tv_clear:
            // Rows are deleted from storage first, then the in-memory list is emptied and the
            // adapter refreshed so both agree.
            mSearchDaoImpl.deteleAll(mAllSearch);
            mAllSearch.clear();
            mAdapter.refresh(mAllSearch);
            break;
        default:
            break;
        }
    }
    private void doSearch() {
        Bundle bundle =new Bundle();
        // The result screen opens even for empty text; only non-empty text is written to history.
        search = mEt.getText().toString();
        bundle.putString("search", search);
        activityStart(SearchItemActivity.class, bundle);
        if(search.length()>0){
            dao = new SearchDao();
            // An earlier row with the same text is removed from storage and from mAllSearch so the
            // keyword appears once. The adapter is not refreshed here; onResume does that when it
            // adds the new row at the front.
            oldDao = mSearchDaoImpl.queryForSearch(search);
            if(oldDao!=null){
                mSearchDaoImpl.delete(oldDao);
                mAllSearch.remove(oldDao);
            }
            dao.setSearch(mEt.getText().toString());
            mSearchDaoImpl.create(dao);
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        switch (parent.getId()) {
            case R.id.grid_view:
                // Grid taps open results but are not written to history.
                search = item[position];
                bundle.putString("search", search);
                activityStart(SearchItemActivity.class, bundle);
                break;
            case R.id.list_view:
                search = mAllSearch.get(position).getSearch();
                bundle.putString("search", search);
                activityStart(SearchItemActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
       // Only a non-null Enter key-down event triggers the search, so editor actions that arrive
       // without a key event are ignored; returning false leaves default handling in place.
       if(event!=null&&event.getKeyCode()==KeyEvent.KEYCODE_ENTER&&event.getAction()==KeyEvent.ACTION_DOWN){
           doSearch();
       }
       return false;
    }

}
