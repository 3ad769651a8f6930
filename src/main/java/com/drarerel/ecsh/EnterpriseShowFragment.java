package com.drarerel.ecsh;

import android.os.Bundle;
import android.widget.GridView;

import com.drarerel.ecsh.adapter.EnterpriseGridViewAdapter;
import com.drarerel.ecsh.component.MyFragment;
import com.drarerel.ecsh.model.Enterprise;

/**
 * Lays the enterprise out in a grid. ent, from the arguments that the constructor sets, goes
 * straight to the adapter, with the host activity as the context.
 */
public class EnterpriseShowFragment extends MyFragment {
	private GridView enterprise_gridView;
	private EnterpriseGridViewAdapter adapter;
	private Enterprise ent;
	
	public EnterpriseShowFragment() {
	}

	public EnterpriseShowFragment(Enterprise ent){
		this.ent=ent;
		// Kept in the arguments too, so the fragment the framework rebuilds gets it back.
		Bundle bundle = new Bundle();
		bundle.putSerializable("ent", ent);
		setArguments(bundle);
	}
	
	@Override
	protected int getContentView() {
		return R.layout.fragment_enterprise_show;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ent = (Enterprise) getArguments().getSerializable("ent");
		enterprise_gridView = (GridView) findViewById(R.id.enterprise_gridView);
		adapter = new EnterpriseGridViewAdapter(ent,getActivity());
		enterprise_gridView.setAdapter(adapter);
	}
}
