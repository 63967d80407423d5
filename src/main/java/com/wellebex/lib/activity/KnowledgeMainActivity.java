/*
 * Lists health articles from the reply passed in as data, using the shared ArticleAdapter, and
 * opens a tapped article's URL in BannerActivity under its title.
 */
package com.wellebex.lib.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.object.MediaArticleListData;
import com.wellebex.medclientengine.utils.MessageUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 健康百科：文章列表（data为1280请求的应答），点击打开文章页面
 */
public class KnowledgeMainActivity extends BaseActivity2 {

	private ListView mListView;

	@Override
	protected void initView() {
		addMainView(R.layout.screens_list);
		mListView = (ListView) findViewById(R.id.scr_list);
	}

	@Override
	protected void fillData(JSONObject data) {
		// Unlike DynamicMessageActivity, nothing is fetched here; the list comes wholly from the
		// data that BaseActivity2 parsed.
		List<MediaArticleListData> list = MediaArticleListData.parseMediaArticleListData(data);
		// An empty list still gets an adapter, after a notice that there are no articles.
		if (list.size() == 0) {
			MessageUtils.showMessage(mThis, "暂无健康百科文章！");
		}
		mListView.setAdapter(new DynamicMessageActivity.ArticleAdapter(mThis, list));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MediaArticleListData article = (MediaArticleListData) parent.getItemAtPosition(position);
				openActivity(makeStyle(BannerActivity.class, mModuleType, article.getTitle(), "back", "返回", null, null), article.getUrl());
			}
		});
	}
}
