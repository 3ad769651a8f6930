package com.drarerel.ecsh.component;

import android.support.v4.app.Fragment;

/**
 * Fragment 基类，页面可见时调用 lazyLoad() 延迟加载
 * 
 * @ClassName: BaseFragment
 * 
 */
public abstract class BaseFragment extends Fragment
{
	/** 当前是否对用户可见 */
	protected boolean isVisible;

	/**
	 * A pager calls this as pages change, possibly before the view exists, so lazyLoad() must
	 * check its own readiness and subclasses call it again once their view is ready.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		if (isVisibleToUser)
		{
			lazyLoad();
		}
	}

	/**
	 * 延迟加载，可见时调用
	 */
	protected abstract void lazyLoad();
}
