/*
 * Lists hospital news articles from request type 3074 and opens each one in BannerActivity, with
 * the article title as the header and its URL as the data. A successful load with at least one
 * article stores the first article's created time and sets the new-news flag to 0 in AppConfig.
 * ArticleAdapter is public and static so that other lists of MediaArticleListData can reuse it.
 */
package com.wellebex.lib.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellebex.lib.R;
import com.wellebex.lib.adapter.TwoLinesAdapter;
import com.wellebex.med.annotation.inject.BaseActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.MediaArticleListData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 动态消息：医院动态文章列表（请求3074），打开时记下最新一条的时间，首页角标随之消失
 */
public class DynamicMessageActivity extends BaseActivity {

	private ListView mListView;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject json) {
		addMainView(R.layout.screens_list);
		mListView = (ListView) findViewById(R.id.scr_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MediaArticleListData article = (MediaArticleListData) parent.getItemAtPosition(position);
				// The URL is passed as the raw data string, which BannerActivity loads directly.
				openActivity(makeStyle(BannerActivity.class, mModuleType, article.getTitle(), "back", "返回", null, null), article.getUrl());
			}
		});
		requestMessages();
	}

	private void requestMessages() {
		JSONObject jsonReq = JsonUtils.put(new JSONObject(), "request_type", 3074);
		// An empty entity is sent, so the request has no parameters.
		JsonUtils.put(jsonReq, "request_entity", new JSONObject());
		CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {
			@Override
			protected void onSuccess(int statusCode, JSONObject json) {
				List<MediaArticleListData> list = MediaArticleListData.parseMediaArticleListData(json);
				if (list.size() > 0) {
					// 第一条为最新，保存其时间，首页据此判断有无新动态
					AppConfig.setHospitalDynamicNewData(mThis, list.get(0).getCreatedTime());
					// The flag is cleared only when the list is non-empty; an empty reply leaves
					// the stored time and flag as they were.
					AppConfig.setHosDynamicIsNew(mThis, 0);
				} else {
					MessageUtils.showMessage(mThis, "暂无动态消息！");
				}
				// The adapter is set even for an empty list, which clears any earlier rows.
				mListView.setAdapter(new ArticleAdapter(mThis, list));
			}

			@Override
			protected void onFailure(int statusCode, JSONObject json) {
				MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
			}
		});
	}

	/**
	 * 文章列表行：标题和时间（健康百科共用）
	 */
	public static class ArticleAdapter extends TwoLinesAdapter<MediaArticleListData> {

		public ArticleAdapter(Context context, List<MediaArticleListData> data) {
			super(context, data);
		}

		@Override
		protected String title(MediaArticleListData article) {
			return article.getTitle();
		}

		@Override
		protected String subtitle(MediaArticleListData article) {
			return article.getCreatedTime();
		}
	}
}
