package com.drarerel.ecsh;

import android.os.Bundle;
import android.widget.TextView;

import com.drarerel.ecsh.component.MyFragment;
import com.drarerel.ecsh.model.Enterprise;

/**
 * Shows the enterprise's nearby text. ent comes from the arguments, which the constructor sets, and
 * must have a nearby value.
 */
public class EnterpriseDescribeFragment extends MyFragment {
	protected TextView txt_enterprisedescribe;
	protected Enterprise ent;
	
	public EnterpriseDescribeFragment() {
	}

	public EnterpriseDescribeFragment(Enterprise ent){
		this.ent=ent;
		// Kept in the arguments too, so the fragment the framework rebuilds gets it back.
		Bundle bundle = new Bundle();
		bundle.putSerializable("ent", ent);
		setArguments(bundle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ent = (Enterprise) getArguments().getSerializable("ent");
		txt_enterprisedescribe = (TextView) findViewById(R.id.txt_enterprisedescribe);
		txt_enterprisedescribe.setText(ent.getNearby().toString());
	}

	@Override
	public int getContentView() {
		return R.layout.fragment_enterprise_describe;
	}
}
