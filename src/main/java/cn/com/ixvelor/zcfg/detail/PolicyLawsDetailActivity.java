/*
 * Shows the full text of one law entry, passed in through the intent, as HTML in a WebView.
 * onCreate reads the entry and calls beginLoadData, which leads to downFile. downFile looks for a
 * cached HTML copy in the download folder and loads it straight away if present. Otherwise getHtml
 * asks the web service for the page's relative path on a background thread. The handler joins that
 * path to the base url, and loadHtml downloads the page to the cache. Background threads reach the
 * UI only through handler messages whose "load_state" value picks the branch.
 */
package cn.com.ixvelor.zcfg.detail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.ssp.quzhou.R;
import cn.com.ixvelor.tools.Constants;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.tools.SdcardInfo;
import cn.com.ixvelor.webservices.webservice;
import cn.com.ixvelor.zcfg.bean.Ssp_LawsSubdivision;

import java.io.File;

/**
 * 查看定义，显示全文
 */
@SuppressLint("HandlerLeak")
public class PolicyLawsDetailActivity extends BaseActivity {
	private TextView txtTitle;
	private LinearLayout llBack;
	private WebView viewWV;
	//定制右边按钮
	private ImageButton imbMenu;
	private ProgressBar refreshProgressBar;
	private Thread dataThread;
	private Intent itIntent;
	//法律法规
	private Ssp_LawsSubdivision sublaws;
	private File docfile;
	
	private String lawid = "";
	private String htmlpath;
	/**
	 * Cache file name of the HTML copy, set by downFile and reused by loadHtml so the download
	 * lands where downFile looks next time.
	 */
	String nameString = "";
	/**
	 * Base web address from resources; the handler prefixes it to the relative path returned by
	 * the web service.
	 */
	String url = "";
	String loadHtmlPath = "";
	String returnPath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 窗口特征：自定义标题栏
		setContentView(R.layout.policylaws_detail_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		// Must be set before beginLoadData, because the handler builds loadHtmlPath from it.
		url = getString(R.string.sspwebservice_flfgpath);//法律法规指定的路径
		viewWV = (WebView)findViewById(R.id.common_attr_view_wb);
		viewWV.getSettings().setBuiltInZoomControls(true);
		viewWV.getSettings().setUseWideViewPort(true);
		viewWV.getSettings().setSupportZoom(true);
		itIntent = getIntent();
		// The caller must put the entry under key "subdivision" inside the bundle extra named
		// "bundle".
		sublaws = (Ssp_LawsSubdivision) itIntent.getBundleExtra("bundle").getSerializable("subdivision");
		lawid = sublaws.getId();
		initUI();
		beginLoadData();
	}

	private void initUI() {
		txtTitle = (TextView)this.findViewById(R.id.set_titleTextView);
		llBack=(LinearLayout)this.findViewById(R.id.lefttitlebar);
		imbMenu=(ImageButton)this.findViewById(R.id.set_title_saveButton);
		refreshProgressBar = (ProgressBar)this.findViewById(R.id.refresh_title_progressbar);
		txtTitle.setText(R.string.zcfg_title);
		llBack.setOnClickListener(btnBackClickListener);//为返回按钮设置响应事件
		imbMenu.setVisibility(View.GONE);
	}
	
	/*******************************************************************************************************************************
	*事件监听*
	*******************************************************************************************************************************/
	/**
	 * 标题栏返回按钮响应事件
	 */
	private View.OnClickListener btnBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	/*******************************************************************************************************************************
	*数据获取*
	*******************************************************************************************************************************/
	/**
	 * 开始加载数据
	 */
	private void beginLoadData() {
		if(sublaws==null){
			Toast.makeText(this, "法律法规获取失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// Clears the field before interrupting, so the old thread is no longer referenced here;
		// interrupt only sets a flag that the thread itself must check.
		if(dataThread != null) {//如果已有加载线程，先中断
			Thread tmp = dataThread;
			dataThread = null;
			tmp.interrupt();
		}
		downFile();
	}
	
	/**
	 * 线程：下载文件到本地
	 */
	private Runnable runnableData = new Runnable() {
		@Override
		public void run() {
			if(downDocFile()){
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("load_state", Constants.LOAD_STATE_SUCCESS);
				msg.setData(b);
				handler.sendMessage(msg);
			}else{
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("load_state", Constants.LOAD_STATE_ERROR);
				msg.setData(b);
				handler.sendMessage(msg);
			}
			
		}
	};
	
	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch views that the worker threads must not.
	 */
	private Handler handler = new Handler() {  
		@Override  
        public void handleMessage(Message msg) {
			refreshProgressBar.setVisibility(View.GONE);//刷新进度条消失
			// A message without the key reads as 0 and matches no case, leaving only the progress
			// bar hidden.
			int state = msg.getData().getInt("load_state");
            switch(state) {
	            case Constants.LOAD_STATE_SUCCESS:
	            	String sdHtmlPath = msg.getData().getString("htmlsdpath");
	            	viewWV.loadUrl(sdHtmlPath);
	            	Toast.makeText(PolicyLawsDetailActivity.this, "数据加载成功", Toast.LENGTH_SHORT).show();
	            	break;
				case Constants.LOAD_STATE_ERROR:
					Toast.makeText(PolicyLawsDetailActivity.this, "数据加载错误", Toast.LENGTH_SHORT).show();
					finish();
					break;
				// Literal 4 must match the state that getHtml sends with the "returnpath" string.
				case 4:
					returnPath = msg.getData().getString("returnpath");
					loadHtmlPath = url+returnPath;
					loadHtml();
					break;
            }
        }
    };
    
    /**
     * 下载文件到本地
     */
    private boolean downDocFile(){
    	// This local url shadows the field and uses the doc_url resource, so the original document
    	// comes from a different base than the HTML page.
    	String url = this.getString(R.string.doc_url);
    	String urlpicpath = url + sublaws.getPath(); //文件路径
    	// For path "files/2/law1.doc" this yields "law1.doc"; a path without "/" gives lastIndexOf
    	// -1, so the whole path is used.
    	String fileName = sublaws.getPath().substring(sublaws.getPath().lastIndexOf("/")+1,sublaws.getPath().length());
    	//判断是否已经下载过
    	boolean isdown = false;
    	File docfile = new File(SdcardInfo.File_Download+"/"+fileName);
    	// An existing file counts as downloaded without any network access.
    	if(docfile.exists()){
    		isdown = true;
    	}else{
    			try {
		    		Gongju gongju = new Gongju();
		    		// Results 0 and 1 both count as success; any other value or a thrown exception
		    		// leaves isdown false.
		    		int result = gongju.downFile(urlpicpath, SdcardInfo.File_Download+"/", fileName);
		    		if(result == 0){
		    			isdown = true;
		    		}else if(result == 1){
		    			isdown = true;
		    		}
		    	} catch (Exception  e) {
					e.printStackTrace();
				}
    	}
    	return isdown;
    }
    
    private void downFile(){
    	String urlpicpath = url + sublaws.getPath(); //文件路径
    	//获取文件名
    	String fileName = sublaws.getPath().substring(sublaws.getPath().lastIndexOf("/")+1,sublaws.getPath().length());
    	// "law1.doc" becomes "law1.html"; the name must contain a dot, otherwise lastIndexOf
    	// returns -1 and substring throws.
    	nameString = fileName.substring(0,fileName.lastIndexOf("."));
    	nameString += ".html";
    	docfile = new File(SdcardInfo.File_Download+"/"+nameString);
    	if(docfile.exists()){
    		// On a cache hit the page loads directly on the UI thread and no progress-bar message
    		// follows.
    		viewWV.loadUrl("file://"+SdcardInfo.File_Download+"/"+nameString);
    	}else{
    			//从webservice上下载
    			getHtml();
    	}
    }
    
    private void getHtml(){
    	new Thread(){
			public void run() {
				webservice wservice = new webservice(PolicyLawsDetailActivity.this);
				// Blocking web service call with a single parameter named lawid, which is why it
				// runs off the UI thread.
				boolean isreturn = wservice.callFromweb("getLawHtml", new String[]{"lawid"}, new String[]{lawid});
				if(isreturn){
					String result = wservice.getXmlString();
					//将返回的路径告诉handler
					Message msg = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("load_state", 4);
					b.putString("returnpath", result);
					msg.setData(b);
					handler.sendMessage(msg);
					System.out.println(result);
				}else{
					Message msg = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("load_state", Constants.LOAD_STATE_ERROR);
					msg.setData(b);
					handler.sendMessage(msg);
				}
				
			};
    	}.start();
    }
    
    private void loadHtml(){
    	new Thread(){
    		public void run() {
    			Gongju gongju = new Gongju();
	    		// Saves under nameString, so the next visit takes the cache branch in downFile.
	    		int result = gongju.downFile(loadHtmlPath, SdcardInfo.File_Download+"/", nameString);
	    		// Only result 0 counts as success here, unlike downDocFile, which also accepts 1.
	    		if(result == 0){
	    			Message msg = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("load_state", Constants.LOAD_STATE_SUCCESS);
					b.putString("htmlsdpath", "file://"+SdcardInfo.File_Download+"/"+nameString);
					msg.setData(b);
					handler.sendMessage(msg);
	    		}else{
	    			Message msg = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("load_state", Constants.LOAD_STATE_ERROR);
					msg.setData(b);
					handler.sendMessage(msg);
	    		}
    		};
    	}.start();
    }
   
    /* 可以打开doc文件*/  
    public static Intent getWordFileIntent( String filePath ) {  
       // Static and free of activity state; FLAG_ACTIVITY_NEW_TASK lets the intent be started from
       // a context that is not an activity.
       Intent intent = new Intent("android.intent.action.VIEW");  
       intent.addCategory("android.intent.category.DEFAULT");  
       intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
       Uri uri = Uri.fromFile(new File(filePath));  
       intent.setDataAndType(uri, "application/msword");  
       return intent;  
    } 

}
