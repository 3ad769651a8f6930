/*
 * Builds the home screen: a city label that opens a city picker, an ad banner, four fixed tiles
 * sized from the screen width, and a grid of 16 category tiles twice the screen's width.
 * Categories are fetched with Volley for the session's city id, parsed with Gson, and passed
 * through categoryHandler into datas, which grid taps search by name. Ads come from the Session
 * cache when present, otherwise from runAd on a worker thread, which reports its status to handler
 * so the banner is built on the main thread. onResume compares the stored cityId with the
 * session's to decide whether to run runCategory again.
 */
package com.drarerel.ecsh;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarerel.ecsh.adapter.HomeAdapter;
import com.drarerel.ecsh.adapter.ViewPagerAdapter;
import com.drarerel.ecsh.common.Common;
import com.drarerel.ecsh.common.Model;
import com.drarerel.ecsh.common.PostData;
import com.drarerel.ecsh.component.MyFragment;
import com.drarerel.ecsh.component.Session;
import com.drarerel.ecsh.model.Ad;
import com.drarerel.ecsh.model.Category;
import com.drarerel.ecsh.model.CategoryData;
import com.drarerel.ecsh.model.ShopCategory;
import com.drarerel.views.AdViewPager;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Uses mView, widthOfScreen, heightOfScreen, networkState, findViewById and showToast without
 * declaring them, so they come from MyFragment or above.
 */
public class HomeFragment extends MyFragment{
	
	ImageView QRCode;
	
	private AdViewPager advertisement;
	private GridView mGridView;
	private ListView main_list;
	TextView txtCityName;
	Button btnLogin;
	/**
	 * Stays null until filled from Session or by runAd; getAd does nothing once it is set, so a
	 * loaded ad list is never fetched again.
	 */
	private List<Ad> ad_list = null;
    private ViewPagerAdapter viewPagerAdapter;
    private Model model;
    private CategoryData categoryData;
    private RequestQueue requestQueue;
    private HomeAdapter hAdapter;
    /**
     * Kept as a field so onResume can start the same category request on a new thread after a city
     * change.
     */
    private Runnable runCategory;
     @Override
     public void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);
	 
	txtCityName =(TextView)findViewById(R.id.txtCityName);
	txtCityName.setText(Session.getCityName(getActivity()));
	
	LinearLayout layoutCity = (LinearLayout)findViewById(R.id.layoutCity);
	layoutCity.setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			Intent intent = new Intent(getActivity(),CityActivity.class);
			// Request code 1 is the one onActivityResult checks, together with result code 1.
			startActivityForResult(intent,1);

		}
		
	});
    
	getAd();	
	
	new Thread(//加载商家分类数据  
            runCategory = new Runnable() {  
                @Override  
                public void run() {  
                    // The city id is read on each run: here, and again from onResume after a city
                    // change. One request queue serves every run and stops in onDestroy.
                    String shopCategoryUrl = "http://shop.example/Api/ShopCategory/index?city_id="+ Session.getCityId().toString();  
                    System.out.println(shopCategoryUrl);  
                    // Created lazily on the first run; this thread only builds and enqueues the
                    // request, while Volley does the network work on its own threads.
                    if (requestQueue == null)
                        requestQueue = Volley.newRequestQueue(getActivity());  
                    final JsonObjectRequest refreshRequest = new JsonObjectRequest(  
                            Request.Method.GET,  
                            shopCategoryUrl,  
                            null,  
                            new Response.Listener<JSONObject>() {  
                                // Volley delivers this callback on the main thread, and categoryHandler
                                // was created with the fragment, so the adapter is notified on the
                                // UI thread.
                                @Override  
                                public void onResponse(JSONObject response) {  
                                    // 刷新成功  
                                    Gson gson = new Gson();  
                                    // The whole response maps onto CategoryData; categoryHandler
                                    // never reads msg.what, only msg.obj.
                                    categoryData = gson.fromJson(response.toString(), new TypeToken<CategoryData>() {}.getType());  
                                    Message msg = categoryHandler.obtainMessage();  
                                    msg.what = 32;  
                                    msg.obj = categoryData;  
                                    categoryHandler.sendMessage(msg);  
                                }  
                            }, new Response.ErrorListener() {  
                        @Override  
                        public void onErrorResponse(VolleyError error) {  
                            // A failed request only prints; datas keeps whatever an earlier
                            // response put there.
                            System.out.println("sorry,Error");  
  
                        }  
                    });  
                    requestQueue.add(refreshRequest);  
                }  
            }  
    ).start();  
    
	 RelativeLayout home_btn_1 = (RelativeLayout)mView.findViewById(R.id.home_btn_1);
	 RelativeLayout home_btn_2 = (RelativeLayout)mView.findViewById(R.id.home_btn_2);
	 RelativeLayout home_btn_4 = (RelativeLayout)mView.findViewById(R.id.home_btn_4);
	 RelativeLayout home_btn_6 = (RelativeLayout)mView.findViewById(R.id.home_btn_6);
	 
	// Tile 1 is a square just under half the screen wide; for a 720 px screen and dip2px returning
	// 12 for 6.0f, width_1 and height_1 are 360 - 12 = 348.
	int width_1 =this.widthOfScreen/2-Common.dip2px(getActivity(), 6.0f);
	int height_1 = width_1;
	home_btn_1.getLayoutParams().width =width_1;
	home_btn_1.getLayoutParams().height =height_1;
	int width_2=width_1;
	// Tile 2 matches tile 1's width at just under half its height: 348 / 2 - 10 = 164 in the
	// example above.
	int height_2=height_1/2-10;
	home_btn_2.getLayoutParams().width = width_2;
	home_btn_2.getLayoutParams().height =height_2;
	// Tiles 4 and 6 share a row below tile 2, each about half of width_1 and as tall as tile 2;
	// with dip2px giving 6 for 3.0f, that is 174 - 6 = 168 wide.
	int width_4=width_1/2-Common.dip2px(getActivity(), 3.0f);
	int height_4 =height_2;
	home_btn_4.getLayoutParams().width =width_4;
	home_btn_4.getLayoutParams().height =height_4;
	home_btn_6.getLayoutParams().width =width_4;
	home_btn_6.getLayoutParams().height =height_4;
	 
	home_btn_1.setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View v) {				
			   Intent intent = new Intent(getActivity(), WebActivity.class);
			   intent.putExtra("title", "诚信品牌万里行");
			   intent.putExtra("url", "http://shop.example:8080/sincerity1.jsp");
			   startActivity(intent);
		}
		});
	home_btn_2.setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), EConvenienceActivity.class); 
			startActivity(intent);
		}
	   });
	home_btn_4.setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), BusinessActivity.class); 
			intent.putExtra("title","商企直达");
			startActivity(intent);			
		}
	   });
	home_btn_6.setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), NewsActivity.class); 
			intent.putExtra("title","E诚资讯");
			startActivity(intent);
		}});

	Log.d("buju", "分辨率：" + widthOfScreen + " " + heightOfScreen);
	// Multiplying before dividing keeps precision in integer math: a 720 px screen gives 108000 /
	// 320 = 337 px.
	int height =widthOfScreen*150/320;//广告条高度
	mView.findViewById(R.id.banner).getLayoutParams().height =height;
	
	// changeTextHandler's handleMessage is empty, so this message and the one sent in onResume
	// have no effect.
	changeTextHandler.sendEmptyMessage(0);
	
	// Height left below tile 1, the banner and a 125dp allowance, handed to HomeAdapter; with a
	// 1280 px screen, 348, 337 and 250 for the dp part, it is 345.
	int gridHeight=heightOfScreen-width_1-height-Common.dip2px(getActivity(), 125.0f);
	
	mGridView = (GridView) findViewById(R.id.mHomeGridView);
	
	// The grid is two screens wide with 8 columns of width/8, so each column is a quarter of the
	// screen and the 16 entries fill two rows of 8.
	int width=widthOfScreen*2;
	
	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.WRAP_CONTENT); 
	
	mGridView.setLayoutParams(params);
	
	mGridView.setColumnWidth(width/8);// 设置列表项宽
	mGridView.setStretchMode(GridView.NO_STRETCH);
	mGridView.setNumColumns(8); // 设置列数量=列表集合数

    // GridViewName and GridViewImg are parallel arrays of 16 entries, so a grid position indexes
    // both.
    hAdapter = new HomeAdapter(getActivity(), GridViewName,GridViewImg,gridHeight);
	mGridView.setAdapter(hAdapter);
	mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			ShopCategory category = null;
			// datas stays empty until the category response reaches categoryHandler, so taps before then,
			// or after a failed request, show the network toast.
			if(datas!=null&&datas.size()>0){
				// The loop does not stop at a match, so if two server categories share a name, the
				// last one wins.
				for(Category d:datas){
					System.out.println("获取的市场名  "+d.getCat_name()+"  返回数据个数"+datas.size());
					// Matching is by exact display name, so a local label must equal the server's
					// cat_name for the tap to open a shop list.
					if(GridViewName[position].equals(d.getCat_name())){
						category = new ShopCategory(d.getCat_id(),d.getCat_name(),d.getNickname(),d.getTel(),d.getAddress(),d.getIntro(),d.getLicence());
					}
				}
			}
			if(category!=null){
			Intent intent = new Intent(getActivity(),ShopActivity.class);
			intent.putExtra("category",category);
			intent.putExtra("source","market");
			startActivity(intent);
			}
			else{
				showToast("手机网络异常");
			}
		}

	});
	
	//扫描二维码
	QRCode=(ImageView)findViewById(R.id.QRCode);
	QRCode.setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			Intent intent = new Intent(getActivity(), QRCodeActivity.class);
			startActivity(intent);
		}});
     }
    
     //获取广告信息
     public void getAd() {
	 // Acts only while no ad list is held, so repeated calls from onResume stop once a list is
	 // loaded.
	 if (ad_list == null) {
	     if ((Session.getAdlist() != null)&&(Session.getAdlist().size()>0)) {//从静态Session类中拿数据
		 ad_list = Session.getAdlist();
		 handler.sendEmptyMessage(1);
	     } else {//从网络中拿数据
		 // With no network nothing is started; the next onResume calls getAd and tries again.
		 if (Common.networkChecking(getActivity(), false)) {// 判断网络状态
		     Thread thread = new Thread(runAd);// 获取广告数据
		     thread.start();
		 }
	     }
	 }
     }
     
     
     @Override
     public int getContentView() {
	 return R.layout.fragment_home;
     }
    
     @Override
     public void onActivityResult(int requestCode, int resultCode, Intent data) {
         // Only a result from CityActivity with result code 1 updates the label here; reloading
         // categories for the new city is done by onResume.
         if(requestCode==1&&resultCode==1){
        	txtCityName.setText(Session.getCityName(getActivity()));
     	 	Log.e("nimei","城市切换成功："+Session.getCityId(getActivity())+" "+Session.getCityName(getActivity())
     	    +" "+Session.getLat()+" "+Session.getLon());
         }
     }

     
     @Override
     public void onItemClick(AdapterView<?> parent, View view, int position,
	     long id) {
	 // Only position 0 does anything, and only when no user is logged in; confirming switches the
	 // host's tab host to tab index 3, so the host activity must be a HomeFragmentActivity.
	 switch (position) {
	 case 0:// 广告条
	     if (Session.getUserInfo() == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("温馨提示");
			builder.setMessage("只限本平台会员才能报名，是否登录或注册成本平台会员？");
			builder.setPositiveButton(R.string.Confirm,new DialogInterface.OnClickListener() {
				 @Override
					public void onClick(DialogInterface dialog, int which) {
					    dialog.dismiss();
					    HomeFragmentActivity hf= (HomeFragmentActivity)getActivity();
					    hf.mTabHost.setCurrentTab(3);
					}
			     });
			builder.setNegativeButton(R.string.Cancel, null);
			builder.create().show();
	     }
	     break;
	 default:
	     break;
	 }
     }

     @Override
     public void onResume() {
	 super.onResume();
	 // Retries ad loading on every resume until ad_list is filled.
	 getAd();
	 changeTextHandler.sendEmptyMessage(-1);
	 System.out.println("onResume");
	 if(cityId==null){
		 cityId=Session.getCityId(getActivity());
		 txtCityName.setText(Session.getCityName(getActivity()));
	 }else if(!cityId.equals(Session.getCityId(getActivity()))){
		 // A city changed since the last resume (here or on another tab) reloads the categories;
		 // the first resume, with cityId still "", only sets the label.
		 if(!cityId.equals(""))
			 new Thread(runCategory).start();
		 // Stores the session city so the next resume compares against it.
		 cityId=Session.getCityId(getActivity());
		 txtCityName.setText(Session.getCityName(getActivity()));
	 }
     }

     @Override
     public void onStop() {
	 super.onStop();	 
     }

     @Override
     public void onDestroy() {
	 super.onDestroy();
	 // requestQueue is still null if runCategory never reached its first run.
	 if (requestQueue != null)
		 requestQueue.stop();
     }
     //数据分类展示
     
    String[] GridViewName={"旅游","保健按摩","西餐","工艺品","驾校","建材","酒店","美容","化妆品","美发","电器","休闲娱乐","养生","中餐","装饰装修","KTV酒吧"};
    int[] GridViewImg={R.drawable.home_girdview_1,R.drawable.home_girdview_2,R.drawable.home_girdview_3,R.drawable.home_girdview_4,R.drawable.home_girdview_5,R.drawable.home_girdview_6,
			R.drawable.home_girdview_7,R.drawable.home_girdview_8,R.drawable.home_girdview_9,R.drawable.home_girdview_10,R.drawable.home_girdview_11,R.drawable.home_girdview_12,R.drawable.home_girdview_13,R.drawable.home_girdview_14,R.drawable.home_girdview_15,R.drawable.home_girdview_16};
    
    private LinkedList<Category> datas=new LinkedList<Category>();  
    /**
     * Created on the thread that constructs the fragment, so its messages are handled there and
     * the adapter is notified on that thread.
     */
    private Handler categoryHandler=new Handler(){  
  
        @Override  
        public void handleMessage(Message msg) {  
        	CategoryData result= (CategoryData) msg.obj;  
        	// Clearing first makes a new city's categories replace the old ones instead of being
        	// appended; result.getData() must not be null or addAll throws.
        	datas.clear();  
            datas.addAll(result.getData());  
            hAdapter.notifyDataSetChanged();  
  
        }  
        };
	
	   String cityId="";
	   Handler changeTextHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * 广告数据获取成功后设置广告条
	 * 
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only status 1 builds the banner; any other status from runAd is ignored and the
			// banner stays without an adapter.
			if (msg.what == 1) {
				viewPagerAdapter = new ViewPagerAdapter(getActivity(),ad_list);
				advertisement = (AdViewPager) mView.findViewById(R.id.viewpager);// 广告轮换栏
				advertisement.setAdapter(viewPagerAdapter);
				advertisement.setChangeTextHandler(changeTextHandler);
			}
		}
	};

	/**
	 * 网络线程，获取广告条信息，然后发送状态消息
	 */
	Runnable runAd = new Runnable() {
		@Override
		public void run() {
			// Runs on the worker thread started by getAd; ad_list is assigned here before the
			// status message is sent, so the handler sees it when building the banner.
			Model model = new Model(getActivity(), networkState);
			model.select(new PostData().add("m", "Ad"));
			if (model.getStatus() == 1) {
				// Converts the model's raw rows into Ad objects; on any status other than 1,
				// ad_list stays null and getAd will try again later.
				ad_list = (List<Ad>) Common.ListToBean(model.getList(),Ad.class);
			}
			handler.sendEmptyMessage(model.getStatus());// 发送广告条数据获取的状态
		}
	};

	
    /**
     * Reads the platform's internal status_bar_height dimen by reflection, turns the field's value
     * into a resource id and asks the context's resources for its pixel size; any exception along
     * the way is printed and 0 is returned.
     */
    public static int getStatusBarHeight(Context context){
		int statusBarHeight = 0;
		try{ 
		    Class<?> c = Class.forName("com.android.internal.R$dimen"); 
		    Object obj = c.newInstance();
		    Field field = c.getField("status_bar_height"); 
		    int x = Integer.parseInt(field.get(obj).toString());
		    statusBarHeight = context.getResources().getDimensionPixelSize(x);
		    } catch(Exception e1){ 
		      e1.printStackTrace(); 
		    } 
		return statusBarHeight;
		}
     
     
}
