/*
 * Shows the usage-guide screen, whose right-hand image button opens brand adding for a logged-in
 * user and otherwise shows a toast and sends the user to login.
 */
package com.drarerel.ecsh;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.drarerel.ecsh.component.MyActivity;
import com.drarerel.ecsh.component.Session;

public class InstructionsActivity extends MyActivity {
	private ImageView instructions_r2;// 右侧按钮图片
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeader("使用指南");
		instructions_r2 = (ImageView) findViewById(R.id.instructions_r2);
		// Logged in means Session holds a user whose uid is not null. HomeFragmentActivity uses
		// the same test before it refreshes the profile.
		instructions_r2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Session.getUserInfo() != null && Session.getUserInfo().getUid() != null) {
		    		startActivity(new Intent(InstructionsActivity.this, BrandAddActivity.class));
		    	} else {
		    		Toast.makeText(InstructionsActivity.this, "您还未登陆或登陆已失效!", Toast.LENGTH_LONG).show();
		    		startActivity(new Intent(InstructionsActivity.this, RegLoginActivity.class));
		    	}
			}
		});
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_instructions;
	}
}
