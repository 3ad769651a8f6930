/*
 * Shows one news item as a page in the web view inherited from WebActivity. When the intent
 * carries a serialized News, the page URL is built at once; when it carries only a "newsId", a
 * progress dialog is shown and DataThread fetches the item through Model.select on a background
 * thread. The thread reports to the handler with message 1 for found or 0 for not found. The
 * handler dismisses the dialog and then either calls init or shows the model's info text. With
 * neither extra present, only the header is set.
 */
package com.drarerel.ecsh;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.drarerel.ecsh.common.Common;
import com.drarerel.ecsh.common.Model;
import com.drarerel.ecsh.common.PostData;
import com.drarerel.ecsh.model.News;

import java.util.Map;

public class NewsShowActivity extends WebActivity{
	private News news;
	protected ProgressDialog progressDialog;
	private AlertDialog mDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		title = "详细内容";
		if(intent.getStringExtra("title")!=null) {
			title = intent.getStringExtra("title");
		}
		setHeader(title);

		news = (News)intent.getSerializableExtra("news");

		//通过id查找新闻
		String newsId = intent.getStringExtra("newsId");

		// A passed-in News takes priority, so "newsId" is ignored whenever both extras are
		// present.
		if(news!=null) {
			init();
		} else if (newsId!=null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("数据加载中..");
			progressDialog.show();
			Thread thread = new Thread(new DataThread(newsId));
			thread.start();
		}
	}

	class DataThread implements Runnable {
		String news_id = null;

		public DataThread(String news_id) {
			this.news_id = news_id;
		}

		@Override
		public void run() {
			// mModel is shared with the handler, which reads getInfo from it after a failure, so
			// it has to be assigned before the message is sent.
			mModel = new Model(NewsShowActivity.this, true);
			PostData postData = new PostData();
			mModel.select(postData.add("m", "News").add("id", news_id)
					.add("ukey", Common.getUkey(NewsShowActivity.this.getActivity())));

			// A lookup counts as found only when the status is 1 and at least one row came back;
			// only the first row is turned into the News.
			if(mModel.getStatus()==1 && mModel.getList().size()>0) {
				//如果找到新闻则跳转
				news = (News) Common.MapToBean(mModel.getList().get(0), News.class);
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(0);
			}
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// progressDialog is created only on the "newsId" path, and this handler is messaged
			// only from DataThread, which is started on that same path.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (msg.what == 1) {
				init();
			} else {
				Toast.makeText(NewsShowActivity.this, mModel.getInfo(), Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * init does nothing while news is null, so super.init runs only once url has been set from the
	 * item's id.
	 */
	public void init() {
		if(news!=null) {
			url = Common.getHostName()+"News/show/?ukey="+Common.getUkey(this)+"&publish="+Common.PUBLISH+"&id="+news.getId();
			super.init();
		}
	}

}
