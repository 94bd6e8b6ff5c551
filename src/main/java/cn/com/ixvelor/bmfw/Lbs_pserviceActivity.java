/*
 * Shows a map for finding nearby service points by category and radius, tracks the device
 * position, and marks results, favourites and the search circle. Each location fix updates
 * locData. The first fix starts the shared Runnable on a new thread, which sends a nearby cloud
 * search. The search reads the fields radius, pageindex and searchInfo, so the radius bar, the
 * category list and paging set them first. Results come back to onGetSearchResult, which adds each
 * page to allPoiInfos and requests the next page while pages are full. It then rebuilds every map
 * overlay and enables the list button, which hands allPoiInfos on through Constants.setResult.
 */
package cn.com.ixvelor.bmfw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.baidumap.BMapType;
import cn.com.ixvelor.baidumap.BMapUtil;
import cn.com.ixvelor.baidumap.CloudOverlay;
import cn.com.ixvelor.baidumap.MyLocationMapView;
import cn.com.ixvelor.baidumap.MyOverlay;
import cn.com.ixvelor.baidumap.RoutePlanDemo;
import cn.com.ixvelor.main.MainAcitivity;
import cn.com.ixvelor.ssp.quzhou.R;
import cn.com.ixvelor.tools.Constants;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.tools.PopWindow;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.cloud.CloudListener;
import com.baidu.mapapi.cloud.CloudManager;
import com.baidu.mapapi.cloud.CloudPoiInfo;
import com.baidu.mapapi.cloud.CloudSearchResult;
import com.baidu.mapapi.cloud.DetailSearchResult;
import com.baidu.mapapi.cloud.NearbySearchInfo;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.map.Symbol;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 便民服务
 */

public class Lbs_pserviceActivity extends  BaseActivity implements CloudListener  {
	
	 /**
	  * The three title bar buttons: imbMenu opens the result list, cancelBtn toggles the category
	  * popup, and removeBtn hides this module from the main menu.
	  */
	 private ImageButton imbMenu,cancelBtn,removeBtn;
	 /**
	  * waitline is shown while a search is running, and titletv replaces it with the result count
	  * when the search ends.
	  */
	 private LinearLayout llBack,waitline;
	 private TextView title,titletv;
	 private ImageButton findButton,searchButton,bBtn;
	 private PopupWindow popupwindow;
	 private ListView popListView;
	 private LinearLayout mSearchLayout;
	 /**
	  * Text appended to the count in the title, such as 银行网点 in "找到12银行网点". When it is empty,
	  * onGetSearchResult uses 个便民服务点 instead.
	  */
	 private String quetype="";
	 /**
	  * Rebuilt by onGetSearchResult each time a search finishes with results. It is then added to
	  * the map after the location and favourite overlays.
	  */
	 private CloudOverlay poiOverlay;
	/**
	 * Holds one marker for each result whose uid is flagged true in sp. It is emptied and refilled
	 * on every rebuild.
	 */
	private MyOverlay likeOverlay;
	 private SeekBar lbsSb;
	 private Thread td;
	 /**
	  * Preferences named hot_point_is_show. Each key is the text of a point's uid, and a true
	  * value puts a favourite marker on that point.
	  */
	 private SharedPreferences sp;
	 /**
	  * Decides what the location button does on its next press. The state moves LOC to FOLLOW
	  * (after a manual fix), FOLLOW to COMPASS, and COMPASS back to LOC.
	  */
	 private E_BUTTON_TYPE mCurBtnType;
 
	 private enum  E_BUTTON_TYPE {
			LOC,COMPASS,FOLLOW
	 }
	 
	 LocationClient mLocClient;
	 /**
	  * Latest position in degrees, shared by the searches, the radius circle, the route extras and
	  * the "my location" bubble. Every fix writes to this same object.
	  */
	 LocationData locData = null;
	 public MyLocationListenner myListener = new MyLocationListenner();
     locationOverlay myLocationOverlay = null;
     private PopupOverlay   pop  = null;//弹出泡泡图层，浏览节点时使用
     private TextView  popupText = null;//泡泡view
     private View viewCache = null;
     private MyLocationMapView mMapView = null;
     private MapController mMapController = null;
     RadioGroup.OnCheckedChangeListener radioButtonListener = null;
     ImageButton requestLocButton = null;   
     boolean isRequest = false;//是否手动触发请求定位
     boolean isFirstLoc = true;//是否首次定位
     /**
      * Search and circle radius. It is static, so it is shared by every instance of this screen.
      * onCreate resets it from the radius_bmfw resource, and the radius bar keeps it between 200
      * and twice that resource value.
      */
     private static int radius;
     boolean isGetcity=true;//是否只点击地图获取城市编码
     /**
      * Route destination in integer micro-degrees (degrees times 1e6), as received in the
      * broadcast extras.
      */
     private int toLatitude,toLongitude;
     private MyReceiver mReceiver;
     private TextView popaddress=null;
     private TextView popnum=null;
     private TextView popprice=null;
     private View popupInfo = null;
     private View popupLeft = null;
     private TextView popupRight= null;
     private View popshow= null;
     private Dialog dialog;
     private int Poiscope=SspApplication.getInstance().Poiscope3;
	 /**
	  * Tag used by the shared Runnable. An empty string sends an untagged search, which is the
	  * "全部" choice.
	  */
	 private String searchInfo="";
	 /**
	  * Index of the next page to request. It is reset to 0 whenever a new search starts or the
	  * last page arrives.
	  */
	 private int pageindex=0;
	 /**
	  * Results gathered over all pages of the current search. It is cleared before each new search
	  * so that pages from different searches do not mix.
	  */
	 private  List<CloudPoiInfo> allPoiInfos=new ArrayList <CloudPoiInfo>();

	 @Override
	    protected void onCreate(Bundle icicle) {
	        super.onCreate(icicle);

	        // The map manager is kept on the application object and created only once, before
	        // setContentView inflates the layout that holds the map view.
	        SspApplication app = (SspApplication)this.getApplication();
	        	if (app.mBMapManager == null) {
		            app.mBMapManager = new BMapManager(getApplicationContext());
		            /**
		             * 如果BMapManager没有初始化则初始化BMapManager
		             */
		            app.mBMapManager.init(new SspApplication.MyGeneralListener());
	        	}
	        // The custom title feature has to be requested before setContentView. After that,
	        // setFeatureInt puts the titlebar layout in place.
	        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	        setContentView(R.layout.lbssearch);
	        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.titlebar);
	        // Throws NumberFormatException if the radius_bmfw string is not a plain integer. The
	        // radius bar dialog parses the same resource again.
	        radius=Integer.parseInt(getString(R.string.radius_bmfw));
          titletv=(TextView) findViewById(R.id.titlecounttv);
          waitline=(LinearLayout) findViewById(R.id.waitline);
          title=(TextView) findViewById(R.id.set_titleTextView);
          title.setText("便民服务");
          llBack=(LinearLayout) findViewById(R.id.lefttitlebar);
          removeBtn=(ImageButton) findViewById(R.id.set_title_bButton);
	      	removeBtn.setVisibility(View.VISIBLE);
	      	removeBtn.setImageResource(R.drawable.cancle_focus);
	      	removeBtn.setOnClickListener(btnCancleFocusClickListener);
          imbMenu=(ImageButton) findViewById(R.id.set_title_saveButton);
          llBack.setOnClickListener(btnBackClickListener);
		
	        imbMenu.setVisibility(View.VISIBLE);
	        imbMenu.setOnClickListener(imbMenuClickListener);
	        // The list button stays inactive until a search has gathered at least one point.
	        imbMenu.setClickable(false);
	        cancelBtn=(ImageButton) findViewById(R.id.set_title_cancelButton);
	      	cancelBtn.setVisibility(View.VISIBLE);
	      	cancelBtn.setImageResource(R.drawable.search_icon_normal);
	      	// The same popup toggle listener is attached to both this title button and
	      	// searchButton.
	      	cancelBtn.setOnClickListener(btnSearchListener);
	      
	      	 mSearchLayout=(LinearLayout) findViewById(R.id.search_layout); 
	        	mSearchLayout.setVisibility(View.GONE); 	
	        	// Registers this activity as the CloudListener that receives both search
	        	// callbacks. It has to run before any nearbySearch call, including the one started
	        	// by the first location fix.
	        	CloudManager.getInstance().init(Lbs_pserviceActivity.this);
	        requestLocButton = (ImageButton)findViewById(R.id.button1);
	        mCurBtnType = E_BUTTON_TYPE.LOC;
	        // Pressing the button while in LOC requests a fix. The FOLLOW state is set later, in
	        // the location listener, once that manual fix arrives.
	        View.OnClickListener btnClickListener = new View.OnClickListener() {
				public void onClick(View v) {
					switch (mCurBtnType) {
					case LOC:
						//手动定位请求
						 requestLocClick();
						break;
					case COMPASS:
						//从罗盘态切回普通态
						 myLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.NORMAL);
						 requestLocButton.setBackgroundResource(R.drawable.main_icon_location);
						 mCurBtnType = E_BUTTON_TYPE.LOC;						 
						break;
					case FOLLOW:
						//从跟随态切换为罗盘态
						myLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.COMPASS);
						requestLocButton.setBackgroundResource(R.drawable.main_icon_compass);						
						mCurBtnType = E_BUTTON_TYPE.COMPASS;
						break;
					default:
						break;
					}
				}
			};
	        requestLocButton.setOnClickListener(btnClickListener);

	        mMapView=(MyLocationMapView)findViewById(R.id.bmapView);
	        mMapController = mMapView.getController();
	        // The compass margin and zoom are applied before the first fix. Until that fix
	        // animates the map, it stays on the fixed GEO_QUZHOU centre.
	        mMapController.setCompassMargin(100, 200);
	        //规划设置中心位置
	        mMapController.setCenter(SspApplication.GEO_QUZHOU);
	        //设置地图是否响应点击事件
	        mMapView.getController().enableClick(true);
	        //设置地图zoom级别
	        mMapView.getController().setZoom(Integer.parseInt(getString(R.string.zoomlv)));
	        mMapView.setDoubleClickZooming(true);
	        
	        // Builds pop and popupText. It must run before the location overlay is created,
	        // because tapping that overlay uses both.
	        createPaopao();

	        //定位初始化
	        
	        mLocClient = new LocationClient( this );
	        locData = new LocationData();
	        mLocClient.registerLocationListener( myListener );
	        // Turns on GPS, asks for bd09ll coordinates and sets a 1000 ms scan span, so fixes
	        // keep arriving about once a second and each one overwrites locData.
	        LocationClientOption option = new LocationClientOption();
	        option.setOpenGps(true);//打开gps
	        option.setCoorType("bd09ll");     //设置坐标类型
	        option.setScanSpan(1000);
	        mLocClient.setLocOption(option);
	        mLocClient.start();
	        myLocationOverlay = new locationOverlay(mMapView); 
	        //设置定位数据
	    	    myLocationOverlay.setData(locData);
	    	    //添加定位图层
	        if (mMapView!=null){
				// Map overlays are drawn in list order. Later rebuilds re-add this overlay first
				// each time.
				mMapView.getOverlays().add(myLocationOverlay);
	        	myLocationOverlay.enableCompass();
			    //修改定位数据后刷新图层生效
			    mMapView.refresh();
	        }

	        findButton = (ImageButton)findViewById(R.id.find_btn);
			findButton.setOnClickListener(btnFindClickListener);
			searchButton = (ImageButton)findViewById(R.id.search_btn);
			searchButton.setOnClickListener(btnSearchListener);
			
			// Broadcasts with the action cn.com.ixvelor.bmfw carry a destination, and MyReceiver
			// opens route planning with it. The receiver is unregistered in onDestroy.
			mReceiver= new MyReceiver();
			IntentFilter filter=new IntentFilter();
			filter.addAction("cn.com.ixvelor.bmfw");
			registerReceiver(mReceiver, filter);
			
			likeOverlay= new MyOverlay(getResources().getDrawable(R.drawable.icon_details_collect_selected),mMapView);
			// Separate from the main_menu_is_show preferences that removeBtn writes.
			sp = getSharedPreferences("hot_point_is_show",Context.MODE_PRIVATE);
	 }
	 
	 /**
	  * Request code 0 comes only from the list button. The list screen may have changed favourite
	  * flags, so the markers are rebuilt whatever the resultCode is.
	  */
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (requestCode == 0) {
				showLikeOverlay();
			}
		}
	 
	 /**
	  * Runs the same favourite pass as the end of onGetSearchResult. Each point's latitude is
	  * multiplied by 1e6 and lowered by 300 before truncation: 28.97 becomes 28970000 - 300 =
	  * 28969700.
	  */
	 private void showLikeOverlay(){
			likeOverlay.removeAll();
			for(int i=0;i<allPoiInfos.size();i++){
				CloudPoiInfo  piInfo=allPoiInfos.get(i);
				GeoPoint p1 = new GeoPoint((int)(piInfo.latitude * 1E6-300), (int)(piInfo.longitude * 1E6));
    			boolean is = sp.getBoolean(""+piInfo.uid, false);
    			if(is){
    				OverlayItem item1 = new OverlayItem(p1, "", "");
        			item1.setMarker(getResources().getDrawable(R.drawable.icon_details_collect_selected));
        			likeOverlay.addItem(item1);
    			}
			}
			refrushMapLays();
		}
	 
	 /**
	  * Clears the overlay list and re-adds the overlays in the same order the search callback
	  * uses. addCustomElementsDemo then puts a fresh radius circle on top, so the circle is never
	  * duplicated.
	  */
	 private void refrushMapLays(){
			mMapView.getOverlays().clear();
			mMapView.getOverlays().add(myLocationOverlay);
			mMapView.getOverlays().add(likeOverlay);
			mMapView.getOverlays().add(poiOverlay);
			addCustomElementsDemo();
			mMapView.refresh();
		}
	 
	 /**
	  * After confirmation, stores false under main_menu_number: plus MainAcitivity.text[0] in
	  * main_menu_is_show and closes the screen. Cancelling changes nothing.
	  */
	 private View.OnClickListener btnCancleFocusClickListener  = new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Lbs_pserviceActivity.this).setTitle("提示")
						.setMessage("确定移除该功能模块吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								SharedPreferences sp = getSharedPreferences("main_menu_is_show",Context.MODE_PRIVATE);
								sp.edit().putBoolean("main_menu_number:"+MainAcitivity.text[0],false).commit();
								Lbs_pserviceActivity.this.finish();
							}
						});
				builder.setNegativeButton("取消", null);
				builder.create().show();
			}
		}; 
	
	 /**
	  * Opens a dialog with a bar that maps progress to a radius offset by 200. Releasing the bar
	  * restarts the current category search.
	  */
	 private View.OnClickListener btnFindClickListener = new View.OnClickListener() {
			public void onClick(View view) {
				DisplayMetrics dm = new DisplayMetrics(); 
				getWindowManager().getDefaultDisplay().getMetrics(dm); 
				int screenWidth = dm.widthPixels ;  
				int screenHeight = dm.heightPixels;
				
				LayoutInflater inflater = LayoutInflater.from(Lbs_pserviceActivity.this); 
				View  dialogView = inflater.inflate(R.layout.lbssearch_dialog,null); 
				final TextView lbsTv=(TextView)dialogView.findViewById(R.id.lbstv);
				TextView lbsTvMax=(TextView)dialogView.findViewById(R.id.lbstvmax);
			     lbsSb=(SeekBar)dialogView.findViewById(R.id.lbsseekbar);
			     // The bar and the max label are both derived from the resource value. This keeps
			     // the far end of the bar equal to the number shown on the label.
			     lbsSb.setMax(Integer.parseInt(getString(R.string.radius_bmfw))*2-200);
			     lbsSb.setProgress(radius-200);
			     lbsTvMax.setText((Integer.parseInt(getString(R.string.radius_bmfw))*2)+"米");
			     lbsTv.setText("当前半径："+radius+"米");
			     
		        //dialog参数设置   
		        dialog=new Dialog(Lbs_pserviceActivity.this, R.style.Translucent);  
		        dialog.setContentView(dialogView);  //自定义弹出框的样式   
		        Window dialogWindow = dialog.getWindow();  
		        WindowManager.LayoutParams lp = dialogWindow.getAttributes();  
		        dialogWindow.setGravity(Gravity.TOP|Gravity.LEFT);  //设置显示在顶部   
		        // lp.x is half of the screen width left over after subtracting Gongju.dip2px for
		        // 280, so a dialog of that width sits centred. lp.y places its top edge under the
		        // title bar.
		        lp.x =(screenWidth-Gongju.dip2px(getApplicationContext(),280))/2;  //x为X轴上的偏移量   
		        lp.y=Gongju.dip2px(getApplicationContext(),57);  //dialog左顶角y轴的坐标   
		        dialogWindow.setAttributes(lp);  
		        dialog.show();
			     lbsSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					
					@Override
					public void onStopTrackingTouch(SeekBar arg0) {
						// A new search starts from page 0 with an empty list. It keeps searchInfo,
						// so the chosen category is searched again with the new radius.
						pageindex=0;
						allPoiInfos.clear();
						waitline.setVisibility(View.VISIBLE);
						titletv.setVisibility(View.GONE);
						 td = new Thread(Runnable);
			     		      td.start();
			     		      // The label shows the new radius only on release. Dragging changes
			     		      // radius without updating the text.
			     		      lbsTv.setText("当前半径："+radius+"米");
					}	
					
					@Override
					public void onStartTrackingTouch(SeekBar arg0) {
						
					}
					
					@Override
					public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
						// The bar stores radius minus 200, so the radius never drops below 200.
						// With a resource value of 1500 the bar runs 0..2800 and the label shows
						// 3000. Progress 1300 gives 1500, and full progress gives the label's
						// 3000, the most the radius can be.
						radius=progress+200;
						if(radius>lbsSb.getMax()+200){
							radius=lbsSb.getMax()+200;
						}else if(radius<200){
							radius=200;
						}	
					} 
				}); 
			}
	 };

		/**
		 * Passes the gathered points through Constants.setResult, and the location through extras,
		 * to the list screen. Request code 0 makes onActivityResult refresh the favourites when
		 * the list screen returns.
		 */
		private View.OnClickListener imbMenuClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(Lbs_pserviceActivity.this,Lbs_SearchlistActivity.class);
			    Constants.setResult(allPoiInfos);
				intent.putExtra("latitude", locData.latitude);
				intent.putExtra("longitude", locData.longitude);
				intent.putExtra("BMapType", BMapType.PERSONSERVICE);
				startActivityForResult(intent, 0);
			}
		};
	 
		 private View.OnClickListener btnBackClickListener = new View.OnClickListener() {
				public void onClick(View v) {
						Lbs_pserviceActivity.this.finish();
				}
			};
			
			 /**
			  * If the popup is showing, the tap closes it. Otherwise a new popup is built and
			  * shown. Either way, the "my location" bubble is hidden.
			  */
			 private View.OnClickListener btnSearchListener = new View.OnClickListener() {
					public void onClick(View v) {
						if (popupwindow != null && popupwindow.isShowing()) {
		      				popupwindow.dismiss();
		      			}else {
		      				initmPopupWindowView(v);
		      				popupwindow.showAsDropDown(v, 0, 5);
		      			}
						if(pop != null){
							
							pop.hidePop();
						}
					}
				};
				
				
	 /**
	  * Builds 13 entries. Their order must match the position checks in listviewItemclick:
	  * positions 0 to 11 are tagged searches and position 12 (全部) is untagged.
	  */
	 public void  initmPopupWindowView(View view){
		 ArrayList<HashMap<String,	Object>> listitem=new ArrayList<HashMap<String,	Object>>();
		 HashMap<String,	Object> newmap0=new HashMap<String, Object>();
		    newmap0.put("gongnengtv", "车类维修");
		    listitem.add(newmap0);
		    HashMap<String,	Object> newmap1=new HashMap<String, Object>();
		    newmap1.put("gongnengtv", "鞋类补修");
		    listitem.add(newmap1);
		    HashMap<String,	Object> newmap2=new HashMap<String, Object>();
		    newmap2.put("gongnengtv", "钟表维修");
		    listitem.add(newmap2);
		    HashMap<String,	Object> newmap3=new HashMap<String, Object>();
		    newmap3.put("gongnengtv", "钥匙配换");
		    listitem.add(newmap3);
		    HashMap<String,	Object> newmap4=new HashMap<String, Object>();
		    newmap4.put("gongnengtv", "家电维修");
		    listitem.add(newmap4);
		    HashMap<String,	Object> newmap5=new HashMap<String, Object>();
		    newmap5.put("gongnengtv", "衣物缝补");
		    listitem.add(newmap5);
		    HashMap<String,	Object> newmap6=new HashMap<String, Object>();
		    newmap6.put("gongnengtv", "餐饮小吃");
		    listitem.add(newmap6);
		    HashMap<String,	Object> newmap7=new HashMap<String, Object>();
		    newmap7.put("gongnengtv", "银行");
		    listitem.add(newmap7);
		    HashMap<String,	Object> newmap8=new HashMap<String, Object>();
		    newmap8.put("gongnengtv", "菜场");
		    listitem.add(newmap8);
		    HashMap<String,	Object> newmap9=new HashMap<String, Object>();
		    newmap9.put("gongnengtv", "酒店");
		    listitem.add(newmap9);
		    HashMap<String,	Object> newmap11=new HashMap<String, Object>();
		    newmap11.put("gongnengtv", "公园");
		    listitem.add(newmap11);
		    HashMap<String,	Object> newmap12=new HashMap<String, Object>();
		    newmap12.put("gongnengtv", "超市");
		    listitem.add(newmap12);
		    HashMap<String,	Object> newmap10=new HashMap<String, Object>();
		    newmap10.put("gongnengtv", "全部");
		    listitem.add(newmap10);
		    
	      PopWindow pWindow=new PopWindow(this,listitem);
	      popupwindow=pWindow.getPopupwindow();
	      WindowManager	wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			// Horizontal offset that centres the popup width on the screen width.
			int xPos=(wm.getDefaultDisplay().getWidth()/2)-(popupwindow.getWidth() / 2);
			popupwindow.showAsDropDown(view, xPos, 0);
	      popListView= pWindow.getmListView();
	      
	      SimpleAdapter	listitemAdapter = new SimpleAdapter(this ,
	    			listitem,//数据源 
	    			R.layout.popwindowitem ,//ListItem的XML实现
	    			//动态数组与ImageItem对应的子项        
	    			new String[] {"pop_img","gongnengtv"}, 
	    			new int[] {R.id.pop_img ,R.id.gongnengtv }
	    		);
	      popListView.setAdapter(listitemAdapter);
	      popListView.setOnItemClickListener(listviewItemclick);
	 }
	 /**
	  * Every choice closes the popup, shows the waiting line and starts a new search from page 0.
	  * The tag sent is not always the label shown: position 1 shows 鞋类补修 but sends 鞋类修补, and
	  * position 3 shows 钥匙配换 but sends 锁钥修配.
	  */
	 private AdapterView.OnItemClickListener listviewItemclick=new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (popupwindow != null && popupwindow.isShowing()) {
      				popupwindow.dismiss();
      			}
				waitline.setVisibility(View.VISIBLE);
				titletv.setVisibility(View.GONE);
				pageindex=0;
				allPoiInfos.clear();
			  // Each tagged branch runs nearbySearch directly on the calling thread. It stores the
			  // tag in searchInfo, so further pages and radius changes reuse the tag through the
			  // shared Runnable.
			  if(position==0){
					quetype="车类维修服务点";
					NearbySearchInfo info = new NearbySearchInfo();
			        info.ak = "YOUR_BAIDU_AK";
			        info.geoTableId = 82919;
			        info.location = locData.longitude + "," + locData.latitude;
			        info.radius = radius;
			        // A page size of 50 matches the check in onGetSearchResult, where a page of 50
			        // or more leads to a request for the next page.
			        info.pageSize=50;
			        info.pageIndex=pageindex;
			        info.tags="车类维修";
			        searchInfo=info.tags;
			        CloudManager.getInstance().nearbySearch(info);
				}
			  else if(position==1){
						quetype="鞋类修补服务点";
						NearbySearchInfo info = new NearbySearchInfo();
				        info.ak = "YOUR_BAIDU_AK";
				        info.geoTableId = 82919;
				        info.location = locData.longitude + "," + locData.latitude;
				        info.radius = radius;
				        info.pageIndex=pageindex;
				        info.pageSize=50;
				        info.tags="鞋类修补";
				        searchInfo=info.tags;
				        CloudManager.getInstance().nearbySearch(info);
				}
			  else if(position==2){
						quetype="钟表维修服务点";
						NearbySearchInfo info = new NearbySearchInfo();
				        info.ak = "YOUR_BAIDU_AK";
				        info.geoTableId = 82919;
				        info.location = locData.longitude + "," + locData.latitude;
				        info.radius = radius;
				        info.pageIndex=pageindex;
				        info.pageSize=50;
				        info.tags="钟表维修";
				        searchInfo=info.tags;
				        CloudManager.getInstance().nearbySearch(info);
				}
			  else if(position==3){
					quetype="锁钥修配服务点";
					NearbySearchInfo info = new NearbySearchInfo();
			        info.ak = "YOUR_BAIDU_AK";
			        info.geoTableId = 82919;
			        info.location = locData.longitude + "," + locData.latitude;
			        info.radius = radius;
			        info.pageIndex=pageindex;
			        info.pageSize=50;
			        info.tags="锁钥修配";
			        searchInfo=info.tags;
			        CloudManager.getInstance().nearbySearch(info);
				}
			  else if(position==4){
					quetype="家电维修服务点";
					NearbySearchInfo info = new NearbySearchInfo();
			        info.ak = "YOUR_BAIDU_AK";
			        info.geoTableId = 82919;
			        info.location = locData.longitude + "," + locData.latitude;
			        info.radius = radius;
			        info.pageIndex=pageindex;
			        info.pageSize=50;
			        info.tags="家电维修";
			        searchInfo=info.tags;
			        CloudManager.getInstance().nearbySearch(info);
				}
			  else if(position==5){
					quetype="衣物缝补服务点";
					NearbySearchInfo info = new NearbySearchInfo();
			        info.ak = "YOUR_BAIDU_AK";
			        info.geoTableId = 82919;
			        info.location = locData.longitude + "," + locData.latitude;
			        info.radius = radius;
			        info.pageIndex=pageindex;
			        info.pageSize=50;
			        info.tags="衣物缝补";
			        searchInfo=info.tags;
			        CloudManager.getInstance().nearbySearch(info);
				}
			  else if(position==6){
					quetype="餐饮小吃服务点";
					NearbySearchInfo info = new NearbySearchInfo();
			        info.ak = "YOUR_BAIDU_AK";
			        info.geoTableId = 82919;
			        info.location = locData.longitude + "," + locData.latitude;
			        info.radius = radius;
			        info.pageIndex=pageindex;
			        info.pageSize=50;
			        info.tags="餐饮小吃";
			        searchInfo=info.tags;
			        CloudManager.getInstance().nearbySearch(info);
				}
			  else if(position==7){
					// From here on the quetype text ends in 网点 or 位置 rather than 服务点, which
					// changes only the wording of the title.
					quetype="银行网点";
					NearbySearchInfo info = new NearbySearchInfo();
			        info.ak = "YOUR_BAIDU_AK";
			        info.geoTableId = 82919;
			        info.location = locData.longitude + "," + locData.latitude;
			        info.radius = radius;
			        info.pageIndex=pageindex;
			        info.pageSize=50;
			        info.tags="银行";
			        searchInfo=info.tags;
			        CloudManager.getInstance().nearbySearch(info);
				}
			  else if(position==8){
					quetype="菜场位置";
					NearbySearchInfo info = new NearbySearchInfo();
			        info.ak = "YOUR_BAIDU_AK";
			        info.geoTableId = 82919;
			        info.location = locData.longitude + "," + locData.latitude;
			        info.radius = radius;
			        info.pageIndex=pageindex;
			        info.pageSize=50;
			        info.tags="菜场";
			        searchInfo=info.tags;
			        CloudManager.getInstance().nearbySearch(info);
				}
			  else if(position==9){
					quetype="酒店位置";
					NearbySearchInfo info = new NearbySearchInfo();
			        info.ak = "YOUR_BAIDU_AK";
			        info.geoTableId = 82919;
			        info.location = locData.longitude + "," + locData.latitude;
			        info.radius = radius;
			        info.pageSize=50;
			        info.pageIndex=pageindex;
			        info.tags="酒店";
			        searchInfo=info.tags;
			        CloudManager.getInstance().nearbySearch(info);
				}
			  else if(position==10){
					quetype="公园位置";
					NearbySearchInfo info = new NearbySearchInfo();
			        info.ak = "YOUR_BAIDU_AK";
			        info.geoTableId = 82919;
			        info.location = locData.longitude + "," + locData.latitude;
			        info.radius = radius;
			        info.pageSize=50;
			        info.pageIndex=pageindex;
			        info.tags="公园";
			        searchInfo=info.tags;
			        CloudManager.getInstance().nearbySearch(info);
				}
			  else if(position==11){
					quetype="超市位置";
					NearbySearchInfo info = new NearbySearchInfo();
			        info.ak = "YOUR_BAIDU_AK";
			        info.geoTableId = 82919;
			        info.location = locData.longitude + "," + locData.latitude;
			        info.radius = radius;
			        info.pageSize=50;
			        info.pageIndex=pageindex;
			        info.tags="超市";
			        searchInfo=info.tags;
			        CloudManager.getInstance().nearbySearch(info);
				}
			  else if(position==12){
				  // Clears both quetype and the tag, so the title reads "个便民服务点" and the request
				  // carries no tag. The request goes through the shared Runnable on a new thread.
				  quetype="";
				  pageindex=0;
				  searchInfo="";
				  td = new Thread(Runnable);
	     		      td.start();
			  }
			}
		};
		 
	 /**
	  * This bubble shows only text, and tapping it just logs. It is also stored in the static
	  * MyLocationMapView.pop field.
	  */
	 public void createPaopao(){
	     viewCache = getLayoutInflater().inflate(R.layout.custom_text_view, null);
	     popupText =(TextView) viewCache.findViewById(R.id.textcache); 

	     //泡泡点击响应回调
	     PopupClickListener popListener = new PopupClickListener(){
			@Override
			public void onClickedPopup(int index) {
				Log.v("click", "clickapoapo");
			}
	   	};
	   	pop = new PopupOverlay(mMapView,popListener);
	   	MyLocationMapView.pop=pop;
	 }
	 /**
	  * Builds a richer bubble on the same layout. Tapping it opens route planning from the current
	  * position, converted to micro-degrees, to toLatitude and toLongitude: 28.9 becomes 28900000.
	  */
	 public void createPaopao1(){
	     viewCache = getLayoutInflater().inflate(R.layout.custom_text_view, null);
	     popupInfo = viewCache.findViewById(R.id.popinfo);
	     popupRight=(TextView) viewCache.findViewById(R.id.popright); 
	     popshow = viewCache.findViewById(R.id.popshow);
	     popupText = (TextView) viewCache.findViewById(R.id.textcache); 
	     popaddress = (TextView) viewCache.findViewById(R.id.textaddress);
	     popnum = (TextView) viewCache.findViewById(R.id.textnum);
	     popprice = (TextView) viewCache.findViewById(R.id.textprice);
	     
	     //泡泡点击响应回调
	     PopupClickListener popListener = new PopupClickListener(){
			@Override
			public void onClickedPopup(int index) {
				
				Intent itIntent = new Intent(Lbs_pserviceActivity.this, RoutePlanDemo.class);
	        	Bundle bl = new Bundle();
	        	bl.putString("type", "0");
	            bl.putInt("mlatitude", (int)(locData.latitude*1e6));
	            bl.putInt("mlongitude", (int)(locData.longitude*1e6));
	            bl.putInt("elatitude", toLatitude);
	            bl.putInt("elongitude",toLongitude);
	            itIntent.putExtra("bundle", bl);
	            startActivity(itIntent);
			}
	   	};
	   	// Replaces pop, so the bubble created by createPaopao is no longer the one shown.
	   	pop = new PopupOverlay(mMapView,popListener);
	 }
	 /**   
     * 手动触发一次定位请求
     */
    public void requestLocClick(){
        // isRequest makes the listener treat the next fix as manual. That fix animates the map and
        // moves the button to FOLLOW.
        isRequest = true;
        mLocClient.requestLocation();
        Toast.makeText(Lbs_pserviceActivity.this,"正在定位……",Toast.LENGTH_SHORT).show();
    }
        @Override
    protected void onStart() {
        super.onStart();
		}
        
		@Override
    protected void onDestroy() {
	        // The map is destroyed before the location client stops. A fix that arrives in between
	        // skips the refresh because mMapView is null. The cloud search lets go of this screen,
	        // so a search answered after it is gone is dropped.
	        CloudManager.getInstance().destroy();
	        mMapView.destroy();
	        mMapView=null;
		  mLocClient.unRegisterLocationListener(myListener);
	        mLocClient.stop();
	  	    if(mReceiver!=null)
	  	    	unregisterReceiver(mReceiver);
	        super.onDestroy();
		 }
		 
    @Override
    protected void onPause() {
        // Pausing and resuming pass the activity lifecycle on to the map view, which is otherwise
        // not tied to the activity.
        mMapView.onPause();
        super.onPause();
    }
		 
    @Override
    protected void onResume() {
        mMapView.onResume();
	        super.onResume(); 
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view saves its own state into the same bundle after the activity has saved its
        // state.
        mMapView.onSaveInstanceState(outState);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mMapView.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * 详情检索结果回调
     */
	public void onGetDetailSearchResult(DetailSearchResult result, int errorCode) { 
		// Shows the point's title when there is one, otherwise the returned status. errorCode is
		// not read, and a null result shows nothing.
		if(result!=null){
	          if(result.poiInfo!=null){
	              Toast.makeText(Lbs_pserviceActivity.this, result.poiInfo.title, Toast.LENGTH_SHORT).show();
	           }
	       else{
	             Toast.makeText(Lbs_pserviceActivity.this, "status:"+result.status, Toast.LENGTH_SHORT).show();
	          }
	        }
	   }

    /**
     * 便民服务结果回调，结果满一页时继续请求下一页
     */	public void onGetSearchResult(CloudSearchResult result, int errorCode) {
	       
	     // A null page, or an empty one with no points gathered, finds nothing. It only strips
	     // items and the open bubble from every CloudOverlay on the map.
	     if (result == null||result.poiList==null||(result.poiList.size()<=0&&allPoiInfos.isEmpty())) {
	    	 waitline.setVisibility(View.GONE);
	    	titletv.setVisibility(View.VISIBLE);
					titletv.setText("没有找到符合条件的服务点");
                // Tapping each cloud overlay at the current position closes any open bubble, and
                // removeAll then empties it. The location and favourite overlays are left in
                // place.
                for(int i=0;i<mMapView.getOverlays().size();i++){
		      		Overlay poi = mMapView.getOverlays().get(i);

	                if (poi instanceof CloudOverlay) {
	                    // 单击地图,消除气泡
	    		    	((CloudOverlay)poi).onTap(new GeoPoint((int)(locData.latitude * 1E6), (int)(locData.longitude * 1E6)), mMapView);
	    		    	((CloudOverlay)poi).removeAll();
	                } 
                }
	    	   mMapView.refresh();
	    }else{
	    	// Results accumulate across pages. A page of 50, matching pageSize, triggers a request
	    	// for the next page with pageindex already advanced. A shorter or empty page ends the
	    	// chain and draws the map, so the overlay, title and list button reflect all pages
	    	// together.
	    	allPoiInfos.addAll(result.poiList);
	    	// pageindex is advanced before the next request starts, so the Runnable asks for the
	    	// following page. With 120 matches, pages 0 and 1 return 50 each and page 2 returns
	    	// 20, so the title shows 120.
	    	pageindex++;
	    	if(result.poiList.size()>=50){
				Thread td = new Thread(Runnable);
	   		      td.start();
	   		      // Returns early, so the list button state and the dialog dismissal below wait
	   		      // until the last page.
	   		      return;
	    	}else{
	    		pageindex=0;
	    		waitline.setVisibility(View.GONE);
	        	titletv.setVisibility(View.VISIBLE);
				titletv.setText("找到"+allPoiInfos.size()+(quetype.equals("")?"个便民服务点":quetype));
				// Uses the same uid flags and the same 300 offset as showLikeOverlay, so
				// favourites look the same after either path.
				likeOverlay.removeAll();
				if (mMapView!=null){
					for(int i=0;i<allPoiInfos.size();i++){
						CloudPoiInfo  piInfo=allPoiInfos.get(i);
						GeoPoint p1 = new GeoPoint((int)(piInfo.latitude * 1E6-300), (int)(piInfo.longitude * 1E6));
		    			boolean is = sp.getBoolean(""+piInfo.uid, false);
		    			if(is){
		    				OverlayItem item1 = new OverlayItem(p1, "", "");
		        			item1.setMarker(getResources().getDrawable(R.drawable.icon_details_collect_selected));
		        			likeOverlay.addItem(item1);
		    			}
					}
					// The overlay receives the current position in micro-degrees and the full list
					// from all pages. A new instance is made on each completion.
					poiOverlay = new CloudOverlay(Lbs_pserviceActivity.this, mMapView,locData.latitude*1e6,locData.longitude*1e6,BMapType.PERSONSERVICE);
					poiOverlay.setData(allPoiInfos);
					mMapView.getOverlays().clear();
					mMapView.getOverlays().add(myLocationOverlay);
					mMapView.getOverlays().add(likeOverlay);
					mMapView.getOverlays().add(poiOverlay);
					addCustomElementsDemo();
					mMapView.refresh();
		    	}
	    	}
 	    }
	    
	    // Runs after both the no-result path and the last page. The list button is enabled only
	    // when at least one point was gathered.
	    Constants.setResult(allPoiInfos);
	    if(allPoiInfos.size()>0){
	    	imbMenu.setClickable(true);
	    }else{
	    	imbMenu.setClickable(false);
	    }
        // Closes the radius dialog once a search it started has finished.
        if(dialog!=null){
        		dialog.dismiss();
        }
	  }
	
	/**
	 * This is the shared request used by the first fix, the radius bar, paging and the last list
	 * item. It reads radius, pageindex and searchInfo at run time, so callers set those fields
	 * before starting the thread.
	 */
	private Runnable Runnable=new Runnable(){
		@Override
		public void run() {
        	// Sends the same request as the list branches, with the location as
        	// "longitude,latitude" from locData at the moment the thread runs.
        	NearbySearchInfo info = new NearbySearchInfo();
            info.ak = "YOUR_BAIDU_AK";
            info.geoTableId = 82919;
            info.location = locData.longitude + "," + locData.latitude;
            info.radius = radius;
            info.pageIndex=pageindex;
	        info.pageSize=50;
		    info.tags=searchInfo;
            CloudManager.getInstance().nearbySearch(info);
		}
	};
	 
	  /**
	   * Adds a new graphics layer each call. Both callers clear the overlay list first, so only
	   * one circle is drawn.
	   */
	  public void addCustomElementsDemo() {
		    GraphicsOverlay graphicsOverlay = new GraphicsOverlay(mMapView);
		    mMapView.getOverlays().add(graphicsOverlay);

		    //构造 Graphic 数据.
		    Graphic gCircle = drawCircle();
		    graphicsOverlay.setData(gCircle);
		  }
	  /**
	   * Centres the circle on locData in micro-degrees (28.97 becomes 28970000) and sizes it with
	   * the current radius. The fill is RGB 30,123,239 with alpha 20.
	   */
	  public Graphic drawCircle() {
		    double mLat = locData.latitude;
		    double mLon = locData.longitude;
		    int lat=(int)(mLat*1E6);
		    int lon=(int)(mLon*1E6);
		    GeoPoint pt1 = new GeoPoint(lat, lon);
		    Geometry circleGeometry = new Geometry();
		    // 设置圆心坐标
		    circleGeometry.setCircle(pt1, radius);
		    //设置样式
		    Symbol circleSymbol = new Symbol();
		    Symbol.Color circleColor = circleSymbol.new Color();
		    circleColor.red = 30;
		    circleColor.green = 123;
		    circleColor.blue = 239;
		    circleColor.alpha = 20;
		    circleSymbol.setSurface(circleColor, 1, 3, new Symbol.Stroke(3, circleSymbol.new Color(2113872896)));
		    // 生成Graphic对象
		    return new Graphic(circleGeometry, circleSymbol);
	  }
	 /**
	     * 定位SDK监听函数
	     */
    public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored and leaves isFirstLoc unchanged, so the first real fix still
			// starts the first search.
			if (location == null)
				return;
			locData.latitude = location.getLatitude();
            locData.longitude = location.getLongitude();
            String lat=getString(R.string.strlat);
            String log=getString(R.string.strlog);
            // When the strlat resource is not empty, both coordinates are replaced by fixed values
            // from resources. strlog is parsed without its own check, so an empty or non-numeric
            // strlog throws here.
            if(lat!=null&&!lat.equals("")){
            	locData.latitude = Double.parseDouble(lat);
                locData.longitude = Double.parseDouble(log);
            }
	        //如果不显示定位精度圈，将accuracy赋值为0即可
            locData.accuracy = location.getRadius();
            // 此处可以设置 locData的方向信息, 如果定位 SDK 未返回方向信息，用户可以自己实现罗盘功能添加方向信息。
            locData.direction = location.getDerect();
            //更新定位数据
            myLocationOverlay.setData(locData);
            //更新图层数据执行刷新后生效
            if(mMapView!=null)
            mMapView.refresh();
            //是手动触发请求或首次定位时，移动到定位点
	        if (isFirstLoc){
	        	mMapController.animateTo(new GeoPoint((int)(locData.latitude* 1e6), (int)(locData.longitude *  1e6)));
				myLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.NORMAL);
				requestLocButton.setBackgroundResource(R.drawable.main_icon_location);
				mCurBtnType = E_BUTTON_TYPE.LOC;	
				Thread td = new Thread(Runnable);
				   td.start();
	        }
			else if (isRequest) {
	          		//手动点击请求
	        	mMapController.animateTo(new GeoPoint((int)(locData.latitude* 1e6), (int)(locData.longitude *  1e6)));
	        	isRequest = false;
	        	//设置定位图标
				myLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.FOLLOWING);
				requestLocButton.setBackgroundResource(R.drawable.main_icon_follow);
				mCurBtnType = E_BUTTON_TYPE.FOLLOW;
	        }
            // Cleared after every fix, so only the first one starts a search automatically.
            isFirstLoc = false;
		}
		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}
    }
    /**
     * Tapping the location marker shows a "我的位置" bubble above the current position. It uses pop
     * and popupText, which onCreate creates before this overlay.
     */
    public class locationOverlay extends MyLocationOverlay {

		public locationOverlay(MapView mapView) {
			super(mapView);
		}
		
		@Override
		protected boolean dispatchTap() {
			popupText.setBackgroundResource(R.drawable.bubble_background_normal);
			popupText.setText("我的位置");
            pop.showPopup(BMapUtil.getBitmapFromView(popupText),
                    new GeoPoint((int)(locData.latitude*1e6), (int)(locData.longitude *  1e6)),
                    8);
			// Returning true reports that the tap was handled.
			return true;
		}
	} 
    
	/**
	 * Reads the destination from the elatitude and elongitude extras as micro-degree ints, using 0
	 * when an extra is missing. It then starts route planning from the current position, also
	 * converted to micro-degrees.
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) { 
			
			Log.v("tomcai", "onReceive.........");
			// The destination is also stored in toLatitude and toLongitude, which the
			// createPaopao1 bubble reads.
			toLatitude=intent.getIntExtra("elatitude", 0);
			toLongitude=intent.getIntExtra("elongitude", 0);
			Intent itIntent = new Intent(Lbs_pserviceActivity.this, RoutePlanDemo.class);
        	Bundle bl = new Bundle();
        	bl.putString("type", "0");
            bl.putInt("mlatitude", (int)(locData.latitude*1e6));
            bl.putInt("mlongitude", (int)(locData.longitude*1e6));
            bl.putInt("elatitude", toLatitude);
            bl.putInt("elongitude",toLongitude);
            itIntent.putExtra("bundle", bl);
            startActivity(itIntent);
		}
	}
}
