/*
 * Registers a user, or resets a password when launched with the "forgetPs" extra set to 1, by
 * sending form fields to a web service on background threads. Worker runnables post Message
 * objects whose Bundle carries an "update_state" code to handler, which runs on the main thread
 * and turns each code into a toast, a dialog or a button update. A countdown thread decrements the
 * shared secondbtn field once per second and posts each value so yzmbtn can show it; setting
 * secondbtn to 0 from the handler or onDestroy ends that loop. forgetPs, read in onCreate before
 * initUI, picks which service methods are called, which fields are shown and checked, and what a
 * success dialog saves.
 */
package cn.com.ixvelor.gengduo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.appcontext.Reportuser;
import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.ssp.quzhou.R;
import cn.com.ixvelor.webservices.webservice;

/** 
 * 注册用户Activity页
 */
public class RegisterActivity extends Activity{

	/**
	 * Same object as this; lets the anonymous listeners and runnables reach the activity for
	 * toasts, dialogs and finish.
	 */
	private RegisterActivity  context = this;            //当前Activity上下文
	private EditText edtUsername;
	private EditText edtPassword;
	private EditText edtRepassword;
	private EditText edtCalltel;
	private EditText edtRealname;
	private EditText edtAddress;
	private EditText edtYzm;
	private EditText edtans1;
	private EditText edtans2;
	private Button btnSubmit;
	private Thread  submitThread;                       //提交数据线程
	private LinearLayout llBack;
	private ImageButton imbMenu;
	private TextView txtTitle;
	private Button yzmbtn;
	private SharedPreferences sp;
	private ProgressBar progressBar;
	private LinearLayout ll_address,ll_realname,ll_username,ll_comfirmps; 
	/** 注册用户返回状态常量参数 */
	private final static int REGISTER_SUCCESS = 2001;   //成功
	private final static int REGISTER_ERROR   = 2002;   //错误(注册失败)
	private final static int REGISTER_HADREGISTER   = 2003;   //已注册
	private final static int REGISTER_GETYZMGOOD   = 2004;   //获取验证码成功
	private final static int REGISTER_GETYZMERROR   = 2005;   //获取验证码失败
	public  static final int FORGET_PS_ERROR   = 2010;   //密保问题答案错误
	public  static final int FORGET_PS_NO   = 2009;   //没输入密保答案
	public  static final int FORGET_PS_SUCCESS   = 2008;   //忘记密码成功
	public  static final int REFRUSHBTN   = 2006;   //刷新验证码按钮
	private final static int REGISTER_YZMERROR   = 2007;   //验证码不正确
	
	/**
	 * Read and written by both the countdown thread and the main thread; the countdown loop runs
	 * only while this is above 0, and the code button's click sets it to 40 before starting that
	 * loop.
	 */
	private int secondbtn=60*5000;//刷新时间
	private String username,address,realname;
	
	private String password,yzm,calltel,repassword,ans1,ans2;
	  
	  private View.OnClickListener btnBackClickListener = new View.OnClickListener()
	  {
		 public void onClick(View v)
		 {
			 RegisterActivity.this.finish();
			 RegisterActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		 }
	  };
	  
	  /**
	   * Checks run in a fixed order and the first failure shows a toast and returns with the
	   * submit button still clickable; only when every check passes is the button disabled and the
	   * submit thread started, and handler makes the button clickable again on the reply.
	   */
	  private View.OnClickListener btnSubmitClickListener = new View.OnClickListener()
	  {
		 public void onClick(View v)
		 {
			 calltel = edtCalltel.getText().toString();
			 password = edtPassword.getText().toString();
			 yzm = edtYzm.getText().toString();
			 
			 repassword = edtRepassword.getText().toString();
			 
			 ans1 = edtans1.getText().toString();
			 ans2 = edtans2.getText().toString();
			 
			 
			 if(calltel==null||"".equals(calltel)){
				 Toast.makeText(context, "手机号码不能为空", Toast.LENGTH_LONG).show();
				 return;
			 }
			 
			 if(ans1==null||"".equals(ans1)){
				 Toast.makeText(context, "请输入问题1的答案", Toast.LENGTH_LONG).show();
				 return;
			 }
			 if(ans2==null||"".equals(ans2)){
				 Toast.makeText(context, "请输入问题2的答案", Toast.LENGTH_LONG).show();
				 return;
			 }
			 
			 // 密保答案作为验证码提交
			 yzm = ans1+":"+ans2;
			 
			 // From here yzm holds the joined answers, for example answers "red" and "cat" give
			 // "red:cat"; the text read from edtYzm above is replaced and never sent.
			 if(password==null||"".equals(password)||password.length()<6){
				 Toast.makeText(context, "密码不能小于6位数", Toast.LENGTH_LONG).show();
				 return;
			 }
			 if(!password.equals(repassword)){
				 Toast.makeText(context, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
				 return;
			 }
			 // Username, real name and address are read only in registration mode; in reset mode
			 // they keep their earlier values, null on a first run.
			 if(forgetPs!=1){
			 username = edtUsername.getText().toString();
			 realname = edtRealname.getText().toString();
			 address = edtAddress.getText().toString();
			 
			 if(repassword==null||"".equals(repassword)){
				 Toast.makeText(context, "确认密码不能为空", Toast.LENGTH_LONG).show();
				 return;
			 }
			 
			 if(username==null||"".equals(username)){
				 Toast.makeText(context, "用户名不能为空", Toast.LENGTH_LONG).show();
				 return;
			 }
			 }
			 btnSubmit.setClickable(false);
			 beginSubmitData();
		 }
	  };
	  /*
	   * 获取验证码OnclickListener
	   * */
	  private View.OnClickListener btnYzmClickListener = new View.OnClickListener()
	  {
		 // The phone must be non-empty and exactly 11 characters; then the button is disabled and
		 // two threads start, one running the countdown and one asking the server for a code.
		 public void onClick(View v)
		 {
			 calltel = edtCalltel.getText().toString();
			 if(calltel==null||"".equals(calltel)){
				 Toast.makeText(context, "手机号码不能为空", Toast.LENGTH_LONG).show();
				 return;
			 }
			 if(calltel.length()!=11){
				 Toast.makeText(context, "手机号码格式不正确", Toast.LENGTH_LONG).show();
				 return;
			 }
		    secondbtn = 40; 
			yzmbtn.setClickable(false);
			Thread tt = new Thread(refrushBtnText);
			tt.start();
			/*
			 * 显示请求结果
			 * */
			Toast.makeText(RegisterActivity.this, "请求已发出，请耐心等待回复", Toast.LENGTH_SHORT).show();
			Thread td = new Thread(getYzm);
		    td.start();
		 }
	  };
	  /*
	   * 刷新验证码文字
	   * */
	  private Runnable refrushBtnText=new Runnable(){

		@Override
		public void run() {
			// Each pass posts the current value and then decrements it, so a start of 40 posts 40,
			// 39 and on down to 1 over about 40 seconds; a 0 written by another thread ends the
			// loop after the current sleep.
			while(secondbtn>0){
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("update_state", REFRUSHBTN);
				b.putInt("time", secondbtn--);
				msg.setData(b);
				handler.sendMessage(msg);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}};
		
	  /*
	   * 获取短信验证码线程
	   * */
	  private Runnable getYzm = new Runnable(){
		@Override
		public void run() {
			// Registration mode calls "getRegisterNum" and reset mode calls "getYzm"; a reply of
			// "good_telphone", "error" or "hadman" posts its matching code, and any other reply
			// posts nothing, leaving the countdown to re-enable the button when it reaches 1.
			webservice server = new webservice(RegisterActivity.this);
			boolean f = false;
			if(forgetPs!=1){
			   f = server.callFromweb("getRegisterNum", new String[]{"telphone"}, new String[]{calltel});
			}else{
			    f = server.callFromweb("getYzm", new String[]{"telphone"}, new String[]{calltel});
			}
			if(f){
				String reString = server.getXmlString();
				if(reString.equals("good_telphone")){
					Message msg = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("update_state", REGISTER_GETYZMGOOD);
					msg.setData(b);
					handler.sendMessage(msg);
				}else if(reString.equals("error")){
					Message msg = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("update_state", REGISTER_GETYZMERROR);
					msg.setData(b);
					handler.sendMessage(msg);
				}else if(reString.equals("hadman")){
					Message msg = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("update_state", REGISTER_HADREGISTER);
					msg.setData(b);
					handler.sendMessage(msg);
				}
				
			}else{
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("update_state", REGISTER_GETYZMERROR);
				msg.setData(b);
				handler.sendMessage(msg);
			}
			
		}};
	  
	  
	 /** 开始执行提交数据线程 */
     private Runnable runnable = new Runnable()
     {
    	 @Override
    	 public void run()
    	 {
    		// Stays REGISTER_ERROR when the call returns false, throws, or returns a string not
    		// matched below, so every run posts exactly one message.
    		int updateState = REGISTER_ERROR;
    		webservice server = new webservice(context);
    		try
    	    {
    		 boolean f = false;
       		 // Parameter names and values are paired by position, so both arrays must keep the
       		 // same order; reset mode sends only the new password, phone and joined answers.
       		 if(forgetPs!=1){
       		  f = server.callFromweb(
       	        "registerUser", 
       	        new String[]{"username","password","calltel","realname","address","yzm"},
       	        new String[]{username,password,calltel,realname,address,yzm});	
       		 }else{
       		  f = server.callFromweb(
       				"changPwd", 
       		        new String[]{"pwd","telphone","yzm"},
       		        new String[]{password,calltel,yzm});		 
       		 }
    		 if(f){
    			String resultXml = server.getXmlString();
    			if("success".equals(resultXml)){
    				updateState = REGISTER_SUCCESS;
    			}else if("hadregister".equals(resultXml)){
    				updateState = REGISTER_HADREGISTER;
    			}else if("yzmerror".equals(resultXml)||"yzm_error".equals(resultXml)){
    				updateState = REGISTER_YZMERROR;
    			}else if("good".equals(resultXml)){
    				updateState = FORGET_PS_SUCCESS;
    			}else if("no_ans".equals(resultXml)){
    				updateState = FORGET_PS_NO;
    			}else if("ans_error".equals(resultXml)){
    				updateState = FORGET_PS_ERROR;
    			}
    		 }
    	    }
    	    catch(Exception e)
    	    {
    		  e.printStackTrace();
    	    }
    		
    		
    		Message msg = handler.obtainMessage();
    		Bundle b = new Bundle();
    		
    		// 存放更新状态的值
    		b.putInt("update_state", updateState);
    		
    		msg.setData(b);
    		
    		// 发送消息给主线程
    		handler.sendMessage(msg);
    	 }
     };
	 
     /**
      * Shows the progress bar until handler hides it on the next message of any kind.
      */
     private void beginSubmitData()
	 {
		progressBar.setVisibility(ProgressBar.VISIBLE);
		if(submitThread!=null)
		{
			// submitThread is cleared before the interrupt, so the field only ever refers to the
			// newest submit thread.
			Thread moribund = submitThread;
			submitThread = null;
			moribund.interrupt(); // 中断线程
		}
		submitThread = new Thread(runnable);
		submitThread.start();
     }
     @SuppressLint("HandlerLeak")
     private Handler handler = new Handler()
     { // 线程间通信
		// The no-argument Handler binds to the looper of the thread that builds the activity, the
		// main thread, so view changes here are made there. Because this runs for every message,
		// countdown ticks also hide the progress bar and make the submit button clickable.
		@Override
		public void handleMessage(Message msg)
		{
			progressBar.setVisibility(ProgressBar.GONE);
			btnSubmit.setClickable(true);
			int state = msg.getData().getInt("update_state");
			switch (state)
			{
			    case REGISTER_ERROR:
			         //提示注册失败
			    	 createDialog("用户注册失败，请重试!",false);
			    	 break;
			    case REGISTER_HADREGISTER:
			    	//提示手机号已注册
			    	 createDialog("该手机号已使用，请更换手机号!",false);
			    	 // Zeroing secondbtn ends the countdown loop so the button can be reset to its
			    	 // label and made clickable at once.
			    	 secondbtn = 0;
			    	 try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			    	 yzmbtn.setText("验证码");
					 yzmbtn.setClickable(true);
			    	 break;
			    case REGISTER_SUCCESS:
			    	//提示注册成功
			    	 createDialog("恭喜您注册成功!",true);
			    	
			    	 // Puts a Reportuser with the current time into the application right away;
			    	 // pressing OK on the dialog later replaces it with one built from the five
			    	 // form fields.
			    	 Reportuser user = new Reportuser();
			    	 user.setAddr(address);
			    	 user.setCalltel(calltel);
			    	 user.setCreatetime(System.currentTimeMillis());
			    	 user.setName(username);
			    	 user.setPasswd(password);
			    	 user.setRealname(realname);
			    	 ((SspApplication) RegisterActivity.this.getApplicationContext()).setLoginUser(user);
			    	 
			    	 break;
			    case REFRUSHBTN:
			    	// A time of 1 is the last tick the loop posts, so that is when the label and
			    	// clickability come back; other ticks show the number of seconds left.
			    	if(msg.getData().getInt("time")==1){
			    		yzmbtn.setClickable(true);
			    		yzmbtn.setText("验证码");
			    	}else{
			    	 yzmbtn.setText(""+msg.getData().getInt("time"));
			    	}
			    	break;
			    case REGISTER_GETYZMERROR:
			    	 Toast.makeText(RegisterActivity.this, "验证码获取失败，请重试", Toast.LENGTH_SHORT).show();
			    	 secondbtn = 0;
			    	 yzmbtn.setText("验证码");
			    	 yzmbtn.setClickable(true);
			    	 break;
			    case REGISTER_GETYZMGOOD:
			    	 Toast.makeText(RegisterActivity.this, "请等待几分钟后查看短信息", Toast.LENGTH_SHORT).show();
			    	 break;
			    case REGISTER_YZMERROR:
			    	 Toast.makeText(RegisterActivity.this, "验证码不准确", Toast.LENGTH_SHORT).show();
			    	 btnSubmit.setClickable(true);
			    	 break;
			    case FORGET_PS_ERROR:
			    	 createDialog("密保问题答案输入错误",false);
			    	 break;
			    case FORGET_PS_NO:
			    	 createDialog("没有输入密保答案",false);
			    	 break;
			    case FORGET_PS_SUCCESS:
			    	 createDialog("密码重置成功",true);
			    	 break;
			        default: break;
			}
		}
    };
    
    private Integer forgetPs;
    
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.register_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		sp = this.getSharedPreferences("login_user_info", Activity.MODE_PRIVATE);
		// The default of -1 is used when the extra is absent; any value other than 1 means
		// registration mode. Because forgetPs is an Integer, each later comparison with 1 unboxes
		// it.
		forgetPs = this.getIntent().getIntExtra("forgetPs", -1);
		initUI();
	}
    
	private void initUI()
	{
		txtTitle = (TextView) findViewById(R.id.set_titleTextView);
		llBack = (LinearLayout)findViewById(R.id.lefttitlebar);
		imbMenu = (ImageButton)findViewById(R.id.set_title_saveButton);
		txtTitle.setText(R.string.setting_register_title);
		llBack.setOnClickListener(btnBackClickListener);
		imbMenu.setVisibility(View.GONE);
		progressBar = (ProgressBar)findViewById(R.id.refresh_title_progressbar);
		edtUsername = (EditText)findViewById(R.id.register_userName);
		edtPassword = (EditText)findViewById(R.id.register_password);
		edtRepassword = (EditText)findViewById(R.id.register_repassword);
		edtCalltel  = (EditText)findViewById(R.id.register_calltel);
		edtRealname = (EditText)findViewById(R.id.register_realname);
		edtAddress  = (EditText)findViewById(R.id.register_address);
		edtYzm = (EditText)findViewById(R.id.register_yzm);
		edtans1 = (EditText)findViewById(R.id.register_ans1);
		edtans2 = (EditText)findViewById(R.id.register_ans2);
		btnSubmit = (Button)findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(btnSubmitClickListener);
		yzmbtn = (Button)findViewById(R.id.yzmbtn);
		yzmbtn.setOnClickListener(btnYzmClickListener);
		ll_address  = (LinearLayout)findViewById(R.id.ll_address);
		ll_realname = (LinearLayout)findViewById(R.id.ll_realname);
		ll_username = (LinearLayout)findViewById(R.id.ll_username);
		ll_comfirmps= (LinearLayout)findViewById(R.id.ll_comfirmps);
		// Reset mode hides the address, real name and username rows and changes the title; the
		// confirm-password row stays visible, so the match check still applies.
		if(forgetPs==1){
			ll_address.setVisibility(View.GONE);
			ll_realname.setVisibility(View.GONE);
			ll_username.setVisibility(View.GONE);
			txtTitle.setText("忘记密码");
		}
	}
	
	/**
	 * Only a success dialog does work on OK: it saves to the "login_user_info" preferences, sets
	 * result 4444 and closes with a slide animation; a failure dialog just closes itself.
	 */
	private void createDialog(String dialogMsg,final boolean isSuccess){
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("提示")
					.setMessage(dialogMsg)
					.setPositiveButton("确定", new AlertDialog.OnClickListener()
		{
				public void onClick(DialogInterface dialog,int sumthin)
				{
					dialog.cancel();
					if(isSuccess){
					   // 保存用户信息
					   SharedPreferences.Editor  edit = getSharedPreferences("login_user_info", Activity.MODE_PRIVATE).edit();
					   // Registration saves all five fields and sets a new login user; reset mode
					   // overwrites only the stored password and leaves the other saved keys as
					   // they were.
					   if(forgetPs!=1){
					     edit.putString("username", username).putString("password", password)
						    .putString("realname", realname).putString("calltel", calltel).putString("address", address);
					   
					     Reportuser loginUser = new Reportuser(username,password,realname,calltel,address);
					     ((SspApplication) RegisterActivity.this.getApplicationContext()).setLoginUser(loginUser);
					   }else{
					     edit.putString("password", password);   
					   }
					   // commit writes synchronously, so the preferences are on disk before the
					   // activity finishes.
					   edit.commit();
					   setResult(4444);
					   context.finish();
					   context.overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
					}	
				}}).create().show();
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
    	// Handles the back key like llBack, finishing with the same slide-out animation, and
    	// returns true so the default handling is skipped.
    	if(keyCode==KeyEvent.KEYCODE_BACK){
    		context.finish();
    		context.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    		return true;
    	}
		return super.onKeyDown(keyCode, event);
	}
    
    @Override
    protected void onDestroy() {
        // Zeroing the countdown value lets a running countdown thread end after its current sleep
        // rather than posting more ticks once the activity is gone.
        secondbtn = 0;
    	super.onDestroy();
    }

}
