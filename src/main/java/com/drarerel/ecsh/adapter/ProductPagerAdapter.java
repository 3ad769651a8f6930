/*
 * Shows each map in a list as one page of a pager. instantiateItem inflates the page layout and
 * finds the views listed in mTo. bindView fills each of those views from the map entry whose key
 * sits at the same index in mFrom. setAction then sets click listeners that switch between a short
 * and a full description section. mFrom and mTo must be paired index by index, and mViewBinder,
 * when set, can handle any view before the default binding runs.
 */
package com.drarerel.ecsh.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.drarerel.ecsh.R;
import com.drarerel.ecsh.component.ImageLoader;
import com.drarerel.views.PhotoView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductPagerAdapter extends PagerAdapter {
	
	
	protected LayoutInflater mInflater;
	//辅助绘制以及从xml文件布局转化为view对象的功能
	protected List<? extends Map<String, ?>> mData; 
	//Adapter构造函数传入的数据源
	protected int mResource; 
	//每页所显示的布局资源id
	protected int[] mTo; 
	//每页布局中所需要填充的UI控件的ID
	protected String[] mFrom; 
	//数据源中将数据映射到UI控件的键
	protected SimpleAdapter.ViewBinder mViewBinder; 
	//可自定义viewBinder来实现setView
	protected ImageLoader mImageLoader;
	/**
	 * Added to the end of image URLs that contain no "!" in bindView; it comes from the first
	 * extra constructor argument and is otherwise empty.
	 */
	protected String imgSize="";//要加的url后缀
	/**
	 * 保存对应位置绘制好的view,key-position
	 */
	protected Map<Integer,View> viewMap = new HashMap<Integer,View>();
	
	protected Context context;
		/**
		 * Constructor
		 * 
		 * @param context
		 *            调用该Adapter对象的Context对象。
		 * @param data
		 *            包含每一项要显示的数据的集合。它必须是一个从映射键名称到应用在对应项上的数据对象的定义。
		 * @param resource
		 *            每页的布局文件的id。该布局文件至少必须包含到参数to中的映射。
		 * @param from
		 *            用于构建每一项所要动态添加的数据对应的映射键的列表。
		 * @param to
		 *            资源id的列表，是布局文件中数据域的id集合。该列表必须跟from列表是一对一匹配关系。
		 */
		public ProductPagerAdapter(Context context, List<? extends Map<String, Object>> data,
				int resource, String[] from, int[] to,
				String...param) {
			mData = data;
			mResource = resource;
			mFrom = from;
			mTo = to;
			
			// The inflater is taken from the context's system service, so the context must be able
			// to supply one.
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;
			// Only the first extra argument is read; any others are ignored.
			if(param.length>0){
				imgSize = param[0];
			}
			// Each adapter builds its own ImageLoader, which callers can reach through
			// getImageLoader.
			mImageLoader = new ImageLoader(context);
		}

		/**
		 * 获取图片加载器
		 * 
		 * @return 返回图片加载器
		 */
		public ImageLoader getImageLoader() {
			return mImageLoader;
		}
		
		
		/**
		 * 绑定view到数据
		 * @param position
		 * @param view
		 */
		private void bindView(int position, View view) {
			// Throws if position is outside mData; a null map leaves the page's views as they were
			// inflated.
			final Map dataSet = mData.get(position);
			if (dataSet == null) {
				return;
			}
			final SimpleAdapter.ViewBinder binder = mViewBinder;
			// Reads the holder array that instantiateItem stores as the tag, so the tag must be
			// set before this call; holder[i] pairs with mTo[i] and mFrom[i].
			final View[] holder = (View[])view.getTag();
			final String[] from = mFrom;
			final int[] to = mTo;
			// The loop length comes from mTo, so mFrom must be at least as long.
			final int count = to.length;

			for (int i = 0; i < count; i++) {
				final View v = holder[i];
				// Ids missing from the layout give null holder entries, and those entries are
				// skipped.
				if (v != null) {
					final Object data = dataSet.get(from[i]);
					// Null data turns into empty text, which is then passed to the binder and used
					// for a TextView.
					String text = data == null ? "" : data.toString();
					boolean bound = false;
					
					if (binder != null) {
						// When the binder returns true the view counts as handled, and the default
						// binding below is skipped.
						bound = binder.setViewValue(v, data, text);
					}

					if (!bound) {
						// Checkable is tested before TextView because a CheckBox is also a
						// TextView; a checkable view gets setChecked and never gets setText.
						if (v instanceof Checkable) {
							if (data instanceof Boolean) {
								((Checkable) v).setChecked((Boolean) data);
							} else {
								// Any data that is not a Boolean throws for a Checkable view, and
								// so does null.
								throw new IllegalStateException(v.getClass()
										.getName()
										+ " should be bound to a Boolean, not a "
										+ (data == null ? "<unknown type>" : data.getClass()));
							}
						} else if (v instanceof TextView) {
							// 将源数据关联到视图
							((TextView) v).setText(text);
						} else if (v instanceof ImageView) {
							
							// For the "poid" key the image is visible only when the value is null
							// or empty, and INVISIBLE otherwise, so it keeps its space; loading
							// still goes on below.
							if(from[i].equals("poid")){
								if(data==null||"".equals(data.toString())){
									v.setVisibility(View.VISIBLE);
								}else v.setVisibility(View.INVISIBLE);
							}
							// An Integer is used as a drawable resource id.
							if (data instanceof Integer) {
								((ImageView) v)
										.setImageResource((Integer) data);
							} else {
								// The suffix is added only when the URL has no "!": with imgSize
								// "_m", "a.jpg" becomes "a.jpg_m". Null data becomes "" plus the
								// suffix.
								if(text.indexOf("!")<0){
									text +=imgSize;
								}
								// 加载图片
								mImageLoader.DisplayImage(text, (ImageView) v, false);
								Log.e("ecshdata","图片路径"+text);
							}
						} else {
							// Any other view type throws.
							throw new IllegalStateException(
									v.getClass().getName()
											+ " is not a "
											+ " view that can be bounds by this SimpleAdapter");
						}
					}
				}
			}
		}
		
		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// The cached view is overwritten on the next line, so every call inflates a new page
			// with no parent and adds it to the container at the end.
			View view = viewMap.get(position);
			// 每次都重新生成view
			view = mInflater.inflate(mResource, null);

			final int[] to = mTo;
			final int count = to.length;
			// The holder is built once per page so that bindView can index views without calling
			// findViewById again.
			final View[] holder = new View[count];
			for (int i = 0; i < count; i++) {
				holder[i] = view.findViewById(to[i]);
			}
			// The tag must be set before bindView, which reads it back.
			view.setTag(holder);
			//把该view绑定数据
			bindView(position, view);
			// Runs after binding and reads "describe" from the same map to decide whether the
			// image toggles the short description.
			this.setAction(view, position);
			// Keeps the latest view for each position; destroyItem leaves the entry in place.
			viewMap.put(position, view);//缓存view，已绑定好数据的view
			// The added view is also the key that isViewFromObject compares against.
			container.addView(view);
			return view;
		}
		
		/**
		 * The page layout must contain all of these ids, and product_image must be a PhotoView,
		 * because the cast and the listener calls need them.
		 */
		public void setAction(View mView,final int position){
			// 点击商品项切换详情按钮的显隐
			final Map dataSet = mData.get(position);
			if (dataSet == null) {
				return;
			}
			final ImageView product_image = (PhotoView)mView.findViewById(R.id.product_image);
			final LinearLayout desc_section = (LinearLayout)mView.findViewById(R.id.desc_section);
			final LinearLayout desc_section_full = (LinearLayout)mView.findViewById(R.id.desc_section_full);
			final LinearLayout desc_section_full_content = (LinearLayout)mView.findViewById(R.id.desc_section_full_content);
			final LinearLayout layout = (LinearLayout)mView.findViewById(R.id.image_section);
			final TextView product_desc = (TextView)mView.findViewById(R.id.product_desc);
			final ImageView show_more = (ImageView)mView.findViewById(R.id.show_more);
			final ImageView hide_more = (ImageView)mView.findViewById(R.id.hide_more);
			// show_more and product_desc expand the description (full shown, short GONE);
			// hide_more, desc_section_full and its content collapse it again.
			show_more.setOnClickListener(new  View.OnClickListener() {
				@Override
				public void onClick(View v) {
					desc_section_full.setVisibility(View.VISIBLE);
					desc_section.setVisibility(View.GONE);
				}
			});
			hide_more.setOnClickListener(new  View.OnClickListener() {
				@Override
				public void onClick(View v) {
					desc_section_full.setVisibility(View.GONE);
					desc_section.setVisibility(View.VISIBLE);
				}
			});
			product_desc.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					desc_section_full.setVisibility(View.VISIBLE);
					desc_section.setVisibility(View.GONE);
				};
			});
			desc_section_full.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					desc_section_full.setVisibility(View.GONE);
					desc_section.setVisibility(View.VISIBLE);
				};
			});
			desc_section_full_content.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					desc_section_full.setVisibility(View.GONE);
					desc_section.setVisibility(View.VISIBLE);
				};
			});
			// With a null or blank "describe", the short section is INVISIBLE and the image gets
			// no listener; otherwise each tap switches the short section between GONE and VISIBLE.
			if(dataSet.get("describe") == null || dataSet.get("describe").toString().trim().equals("")){
				desc_section.setVisibility(View.INVISIBLE);
			}else{
				product_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.e("ecshdata","product_image葵花点穴手");
						// isShown is also false when an ancestor is hidden, and in that case the
						// tap makes the section VISIBLE.
						if (desc_section.isShown()) {
							Log.e("ecshdata","product_image葵花点穴手1");
							desc_section.setVisibility(View.GONE);
						} else {
							Log.e("ecshdata","product_image葵花点穴手2");
							desc_section.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the page from the container; viewMap still refers to it.
			container.removeView((View)object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}


		@Override
		public int getCount() {
			// The page count follows the current size of mData.
			return mData.size();
		}
		
}
