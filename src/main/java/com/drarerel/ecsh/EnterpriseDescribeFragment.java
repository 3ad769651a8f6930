package com.drarerel.ecsh;

import android.os.Bundle;
import android.widget.TextView;

import com.drarerel.ecsh.component.MyFragment;
import com.drarerel.ecsh.model.Enterprise;

/**
 * Shows the enterprise's nearby text. ent must be non-null with a nearby value before onCreate.
 */
public class EnterpriseDescribeFragment extends MyFragment {
	protected TextView txt_enterprisedescribe;
	protected Enterprise ent;
	
	public EnterpriseDescribeFragment(Enterprise ent){
		this.ent=ent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		txt_enterprisedescribe = (TextView) findViewById(R.id.txt_enterprisedescribe);
		txt_enterprisedescribe.setText(ent.getNearby().toString());
	}

	@Override
	public int getContentView() {
		return R.layout.fragment_enterprise_describe;
	}
}
