/*
 * Shows a sponsor page titled from the intent; tapping its text view opens WishesActivity with a
 * fixed title.
 */
package com.drarerel.ecsh;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import com.drarerel.ecsh.component.MyActivity;

public class GreenAgriculture extends MyActivity {

	private TextView textView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		setHeader(title);
		textView=(TextView) findViewById(R.id.textview_lijianming);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new screen gets its own fixed title rather than this screen's title.
				Intent intent=new Intent(getActivity(),WishesActivity.class);
				intent.putExtra("title", "王志强先生寄语");
				startActivity(intent);
			}
		});
	}
	@Override
	protected int getContentView() {
		return R.layout.activity_greenagriculture;
	}
}
