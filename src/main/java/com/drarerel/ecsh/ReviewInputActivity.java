/*
 * Posts a review for the shop named by the "shop_id" extra. A submit click checks the rating and
 * text, shows a progress dialog and runs postThread off the UI thread. That thread creates a fresh
 * Model, sends the insert request, and signals handler. handler hides the progress dialog and, on
 * status 1, shows a dialog whose button returns result 1 to the caller and closes the screen; on
 * failure it shows the server's message or a fixed fallback text.
 */
package com.drarerel.ecsh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.drarerel.ecsh.common.Model;
import com.drarerel.ecsh.common.PostData;
import com.drarerel.ecsh.component.MyActivity;

public class ReviewInputActivity extends MyActivity {

	private String shop_id; 
	
	private EditText content;
	private RatingBar score;
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgressDialog();
			// mModel is assigned in postThread before the message is sent, so by the time this
			// runs it holds that request's reply.
			if (mModel.getStatus() == 1) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(ReviewInputActivity.this);
		        // Because the dialog cannot be cancelled, the button is the only way out, so
		        // setResult always runs after a successful post.
		        dialog.setCancelable(false);
		        dialog.setTitle("温馨提示");
		        dialog.setMessage(mModel.getInfo());    
		        dialog.setNegativeButton("确定",new DialogInterface.OnClickListener() {
		        	@Override
		        	public void onClick(DialogInterface dialogInterface, int i) {
		        		Intent intent = ReviewInputActivity.this.getIntent();
		    			setResult(1, intent);
		    			finish();
		        	}
		        });
		        dialog.create().show(); 
			} else {
				// An empty info string falls back to the fixed failure text, so the user always
				// sees a message.
				showToast((!mModel.getInfo().equals("")) ? mModel.getInfo() : "评论提交失败!");
			}
		}
	};
	
	Runnable postThread = new Runnable() {
		@Override
		public void run() {
			mModel = new Model(ReviewInputActivity.this, true);
			// The rating becomes text by concatenation, for example 3.5 gives "3.5"; the content
			// is sent untrimmed, exactly as typed.
			mModel.select(new PostData().add("m", "Review").add("a", "insert").add("shop_id", shop_id).add("content", content.getText().toString()).add("overall", score.getRating() + ""));
			handler.sendEmptyMessage(0);
		}
	}; 
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		this.setHeader("我要评论");
		shop_id = this.getIntent().getStringExtra("shop_id");
		
		score = (RatingBar)findViewById(R.id.score);
		content = (EditText)findViewById(R.id.content);
		Button btnSubmit = (Button)findViewById(R.id.btnSubmit);
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {	 
			@Override
			public void onClick(View view) {
				if (!isFastDoubleClick()) {
					// A rating of 0 means no star was chosen; the content is checked after
					// trimming, so text made only of spaces is rejected.
					if (score.getRating() == 0) {
						showToast("请选择分数");
					} else if (content.getText().toString().trim().length() == 0) {
						showToast("请输入评论内容");
					} else { 
						createProgressDialog("数据提交中..", false);
						showProgressDialog();
						Thread thread = new Thread(postThread);
						thread.start(); 
					}
				} 
			}
		});
	}
	 
	@Override
	public int getContentView() {
		return R.layout.activity_review_input;
	}
}
