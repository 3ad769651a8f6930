package com.drarerel.ecsh;

import android.support.v4.app.Fragment;

/**
 * Fragment 基类，无额外样式与功能
 * 
 * @ClassName: BaseFragment
 * 
 */
public class BaseFragment extends Fragment
{

}
