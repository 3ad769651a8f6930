/*
 * Displays the fixed wishes layout under a header taken from the "title" extra; nothing is loaded
 * or bound in code.
 */
package com.drarerel.ecsh;

import android.os.Bundle;

import com.drarerel.ecsh.component.MyActivity;

/**
 * Shows one picture under the title that the caller passes in "title".
 */
public class WishesActivity extends MyActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeader(getIntent().getStringExtra("title"));
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_wishes;
	}
}
