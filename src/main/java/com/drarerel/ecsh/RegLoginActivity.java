/*
 * Hosts a login screen and a registration screen as embedded child activities inside one activity
 * group, switching between them like tabs. The login child is started under the id "allfb" and
 * shown in layoutAllfb, and the registration child is started under "myfb" and shown in
 * layoutMyfb, each by adding its decor view. Clicking txtAllfb or txtMyfb swaps the tab
 * backgrounds and visibility, and starts a child only when its loaded flag is 0. The "type" extra
 * picks the starting tab, and the "title" extra replaces the default header text.
 */
package com.drarerel.ecsh;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarerel.ecsh.component.TopMenuHeader;

public class RegLoginActivity extends ActivityGroup {
	private LinearLayout layoutMyfb, layoutAllfb;
	
	/**
	 * regLoaded and loginLoaded act as 0/1 flags: 0 means the child must be started on its next
	 * selection, and 1 means its view is already embedded and only needs showing.
	 */
	private int regLoaded = 0, loginLoaded = 0, flag = 0;
	private TextView txtAllfb, txtMyfb;
	/**
	 * While true, finish shows a confirmation dialog instead of closing; nothing in this class
	 * sets it, so it changes only through setReging.
	 */
	private boolean reging = false;
	
	public void setReging(boolean _reging) {
		this.reging = _reging;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);	//去掉窗口标题
			// setContentView comes after requestWindowFeature because window features cannot be
			// requested once content has been set.
			setContentView(R.layout.activity_reglogin);
		 
			TopMenuHeader topMenu = new TopMenuHeader(this.getWindow().getDecorView());
			String title = "注册/登录";
			Intent intent = this.getIntent();
			if (intent.getStringExtra("title") != null) {
				title = intent.getStringExtra("title");
			}
			topMenu.topMenuTitle.setText(title);
			topMenu.topMenuLeft.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {  
					// This calls the overridden finish below, so the back arrow also gets the
					// registration confirmation.
					finish();  
				}  
	       }); 
			
			topMenu.topMenuRight.setVisibility(View.INVISIBLE);
			layoutMyfb = (LinearLayout)findViewById(R.id.layoutMyfb);
			layoutAllfb = (LinearLayout)findViewById(R.id.layoutAllfb);
			
			txtAllfb = (TextView)findViewById(R.id.txtAllfb);
			txtMyfb = (TextView)findViewById(R.id.txtMyfb);
			
			txtAllfb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					flag = 0;
					txtAllfb.setBackgroundResource(R.drawable.reg_login_y);
					txtMyfb.setBackgroundResource(R.drawable.reg_login_n);
					layoutAllfb.setVisibility(View.VISIBLE);
					layoutMyfb.setVisibility(View.INVISIBLE);
					
					// Only the first click starts LoginActivity; later clicks just make the
					// existing view visible again.
					if (loginLoaded == 0) {
						initLogin();
					}
				}
			});
			
			txtMyfb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					flag = 1;
					selectReg();
				}
			});
			
			// A "myfb" type opens on the registration tab with both flags cleared, so selectReg is
			// sure to call initReg; any other value, or no extra, starts on login.
			String type = intent.getStringExtra("type");
			if (type != null && type.equals("myfb")) {
				regLoaded = 0;
				loginLoaded = 0;
				selectReg();
			} else {
				initLogin();
			}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1 with result 100 is handled: clearing regLoaded makes selectReg restart
		// the registration child with fresh state; other codes are ignored.
		switch (requestCode) {
			case (1) :
				switch (resultCode) {
					case(100) :
						regLoaded = 0;
						selectReg();
						break;
				}
			break;
		}
	}
	
	private void initLogin() {
		getLocalActivityManager().getActivity("allfb");  
		// Old views are removed first so the container never holds two decor views when the child
		// is embedded again.
		layoutAllfb.removeAllViews();
		Intent intent = new Intent();
		intent.setClass(RegLoginActivity.this, LoginActivity.class);
		layoutAllfb.addView(getLocalActivityManager().startActivity("allfb", intent).getDecorView());
		// Minimum width is set to the full display width so the embedded screen is not narrower
		// than the window.
		layoutAllfb.setMinimumWidth(getWindowManager().getDefaultDisplay().getWidth());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE); 
		loginLoaded = 1;
	}
	
	private void initReg() {
		 // Unlike initLogin, this destroys any existing "myfb" child before starting RegActivity,
		 // so every call begins registration from a clean state.
		 if (getLocalActivityManager().getActivity("myfb") != null) {
			 getLocalActivityManager().destroyActivity("myfb", true);
         }
		 layoutMyfb.removeAllViews();
		 Intent intent = new Intent();
		 intent.setClass(RegLoginActivity.this, RegActivity.class);
		 intent.putExtra("type", "myfb");
		 layoutMyfb.addView(getLocalActivityManager().startActivity("myfb", intent).getDecorView());
		 layoutMyfb.setMinimumWidth(getWindowManager().getDefaultDisplay().getWidth());
		 RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		 params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE); 
		 regLoaded = 1; 
	}
	
	private void selectReg() {
		txtMyfb.setBackgroundResource(R.drawable.reg_login_y);
		txtAllfb.setBackgroundResource(R.drawable.reg_login_n);
		layoutAllfb.setVisibility(View.INVISIBLE);
		layoutMyfb.setVisibility(View.VISIBLE);
		
		// The child starts only on the first showing or after onActivityResult cleared regLoaded;
		// otherwise the tab just becomes visible.
		if (regLoaded == 0) {
			initReg();
		}
	}
	
	@Override
    public void finish() {
		if (this.reging) {
	    	AlertDialog.Builder bd=new AlertDialog.Builder(this);
    		bd.setMessage("您确定要退出注册吗??");  
    		bd.setTitle(R.string.tip);
    		bd.setPositiveButton(R.string.Confirm,new DialogInterface.OnClickListener(){
    			public void onClick(DialogInterface dialog,int which){
    				dialog.dismiss();
    				// super.finish skips this override, which would otherwise open the same dialog
    				// again; Cancel only dismisses, so the screen stays.
    				RegLoginActivity.super.finish();
    			}
    		});
    		bd.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() { 
    			public void onClick(DialogInterface dialog, int which) {
    				dialog.dismiss(); 
    			}                                         
    		});
    		bd.create().show();
		} else {
			super.finish();
		}	
    }
}
