/*
 * Shows the user's saved keyword entries and lets them add new ones, using the shared in-memory
 * list Global.bookmarkDatas, which is saved under the "bookmark" preferences key. onCreate loads
 * that list if it is not yet in memory, then gives the adapter both the full list and its kind-8
 * subset. Tapping a row sends its URL back to MainActivity as a search. A toolbar menu item shows
 * or hides the add form. The add button appends a kind-8 entry, refreshes the adapter and saves
 * the whole list. Back hides the form before it closes the screen.
 */
package com.syrodex.cobrabrowser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.adapter.SuggestAdapter;
import com.syrodex.cobrabrowser.adapter.SuggestBookmarkAdapter;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.model.KeywordData;
import com.syrodex.cobrabrowser.util.NoticeUtil;
import com.syrodex.cobrabrowser.util.SharedPreferencesUtil;
import com.syrodex.cobrabrowser.util.Util;

import java.util.ArrayList;

public class SettingsKeywordActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Kind-8 subset given to the adapter as its second list; it is filled once in onCreate, and
     * entries that onClick adds later are not put into it.
     */
    private ArrayList<KeywordData> mAddSuggestKeywords;
    private RecyclerView mKeywordRv;
    private SuggestAdapter mAdapter;

    private LinearLayout mSuggestAddLl;
    private RecyclerView mSuggestBookmarkRv;
    private SuggestBookmarkAdapter mRemoveAdapter;
    private ArrayList<KeywordData> mBookmarkKewyords;
    private EditText mSuggestNameEt;
    private EditText mSuggestUrlEt;
    private Button mSuggestAddBt;

    private Util mUtil;
    private NoticeUtil mNoticeUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_keyword);

        initToolbar();

        mKeywordRv = findViewById(R.id.keyword_rv);
        mKeywordRv.setLayoutManager(new LinearLayoutManager(this));
        mKeywordRv.setHasFixedSize(true);

        mNoticeUtil = new NoticeUtil(this);
        mUtil = new Util(this);

        mSuggestBookmarkRv = findViewById(R.id.suggest_bookmark_rv);
        mSuggestBookmarkRv.setLayoutManager(new LinearLayoutManager(this));
        mSuggestBookmarkRv.setHasFixedSize(true);

        mSuggestAddLl = findViewById(R.id.suggest_add_ll);
        mSuggestNameEt = findViewById(R.id.suggest_name_et);
        mSuggestUrlEt = findViewById(R.id.suggest_url_et);
        mSuggestAddBt = findViewById(R.id.suggest_add_bt);
        mSuggestAddBt.setOnClickListener(this);

        mAddSuggestKeywords = new ArrayList<>();
        // The global list is shared across screens, so preferences are read only when it is not
        // already in memory; the empty-list fallback keeps the later size() and add() calls away
        // from null.
        if (Global.bookmarkDatas == null){
            Global.bookmarkDatas = SharedPreferencesUtil.getKeywordDataToArray(this, "bookmark");
            if (Global.bookmarkDatas == null){
                Global.bookmarkDatas = new ArrayList<KeywordData>();
            }
        }
        mBookmarkKewyords = new ArrayList<>();
        // Collects entries of kind 8, the same value onClick passes when it builds a new
        // entry, and hands them to the adapter alongside the full list, however the list was
        // found.
        for (int i=0; i < Global.bookmarkDatas.size(); i++){
            if (Global.bookmarkDatas.get(i).getKind() == 8){
                mAddSuggestKeywords.add(Global.bookmarkDatas.get(i));
            }
        }


        // The adapter holds the global list itself, so an entry that onClick adds to it shows once
        // notifyDataSetChanged runs.
        mAdapter = new SuggestAdapter(this, Global.bookmarkDatas, mAddSuggestKeywords);
        mKeywordRv.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new SuggestAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(KeywordData data, int position) {
                // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a
                // new one; the row's URL goes as "search_keyword", and the "where" and "kind"
                // extras are passed as they stand.
                Intent intent = new Intent(SettingsKeywordActivity.this, MainActivity.class);
                intent.putExtra("search_keyword", data.getUrl());
                intent.putExtra("where", 1003);
                intent.putExtra("kind", 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
    }

    private void initToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_keyword_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item other than home toggles the add form, since the item id is not checked
        // further.
        if(item.getItemId() == android.R.id.home){
            finish();
        }else{
            if (mSuggestAddLl.getVisibility() == View.VISIBLE){
                mSuggestAddLl.setVisibility(View.GONE);
            }else{
                mSuggestAddLl.setVisibility(View.VISIBLE);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if (view == mSuggestAddBt){
            // If either field is empty, the tap does nothing and shows no toast.
            if (!mSuggestNameEt.getText().toString().isEmpty()
                    && !mSuggestUrlEt.getText().toString().isEmpty()){
                hideKeyboard();

                // Kind 8 matches the filter in onCreate; the value 10 is passed as it stands.
                KeywordData keywordData = new KeywordData(mSuggestNameEt.getText().toString(), mSuggestUrlEt.getText().toString(), 10, 8);
                // The duplicate check uses KeywordData equality through contains; on a match the
                // fields keep their text so the user can change it.
                if (!Global.bookmarkDatas.contains(keywordData)) {
                    Global.bookmarkDatas.add(keywordData);

                    mSuggestNameEt.setText("");
                    mSuggestUrlEt.setText("");
                    mAdapter.notifyDataSetChanged();
                    // The whole list is written back under the same "bookmark" key that onCreate
                    // reads, so the new entry survives a restart.
                    SharedPreferencesUtil.setArrayToKeywordData(this, "bookmark", Global.bookmarkDatas);

                    mNoticeUtil.showCustomToast(mUtil.getIdToString(R.string.add), Toast.LENGTH_SHORT);
                }else{
                    mNoticeUtil.showCustomToast(mUtil.getIdToString(R.string.settings_already_added), Toast.LENGTH_SHORT);
                }
            }
        }
    }

    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSuggestNameEt.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        // When the add form is open, the first back press only hides it, and a second press
        // finishes the screen.
        if (mSuggestAddLl.getVisibility() == View.VISIBLE){
            mSuggestAddLl.setVisibility(View.GONE);
        }else{
            finish();
        }
    }
}
