/*
 * Edits one field of the logged-in user, picked by the "type" extra: "yhm" for user name, "zsxm"
 * for real name, and any other value, null included, for the address. Submit writes the text into
 * the shared login user and sends every field through the "modifyUser" web call on a worker
 * thread. The thread posts a state to handler, which shows a dialog. Only when the user confirms a
 * success dialog are the fields saved to preferences and the application, and result 4444
 * returned.
 */
package cn.com.ixvelor.gengduo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.appcontext.Reportuser;
import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.ssp.quzhou.R;
import cn.com.ixvelor.tools.Constants;
import cn.com.ixvelor.webservices.webservice;

public class ModifyUserinfoActivity extends BaseActivity{

	private EditText edtModify;
	
	private ImageButton imbMenu;
	private LinearLayout llBack;
	private TextView txtModify;
	private TextView txtTitle;
	
	private Button btnSubmit;
	
	private ModifyUserinfoActivity context=this;
	
	/**
	 * Replaced in initUI by the intent extra, so this initial value is never used for branching.
	 */
	private String type="dz";
	
	private String content;
	
	private Reportuser loginUser;
	
	/**
	 * Last upload thread started; beginSubmitData interrupts it before starting a new one.
	 */
	private Thread submitThread;//提交数据线程
	
	private ProgressBar progressBar;//progressbar
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.modify_userinfo_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		initUI();
	}
	
	private void initUI(){
		loginUser=((SspApplication) getApplicationContext()).getLoginUser();
		type=getIntent().getStringExtra("type");
		txtTitle = (TextView) findViewById(R.id.set_titleTextView);
		llBack = (LinearLayout) findViewById(R.id.lefttitlebar);
		imbMenu=(ImageButton) findViewById(R.id.set_title_saveButton);
		llBack.setOnClickListener(btnBackClickListener);
		imbMenu.setVisibility(View.GONE);
		progressBar=(ProgressBar) findViewById(R.id.refresh_title_progressbar);
		
		edtModify=(EditText) findViewById(R.id.modify_edittext);
		txtModify=(TextView) findViewById(R.id.modify_textview);
		
		btnSubmit=(Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(btnSubmitClickListener);
		
		if("yhm".equals(type)){
			txtTitle.setText("用户名");
			txtModify.setText("用户名：");
			edtModify.setText(loginUser.getName());
			edtModify.setHint("请输入用户名");
		}else if("zsxm".equals(type)){
			txtTitle.setText("真实姓名");
			txtModify.setText("真实姓名：");
			edtModify.setText(loginUser.getRealname());
			edtModify.setHint("请输入真实姓名");
		}else{
			txtTitle.setText("联系地址");
			txtModify.setText("联系地址：");
			edtModify.setText(loginUser.getAddr());
			edtModify.setHint("请输入联系地址");
		}
	}
	
	private OnClickListener btnBackClickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			context.finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	};
	
	private OnClickListener btnSubmitClickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			content=edtModify.getText().toString();
			// Empty text is rejected with a toast, and the button stays clickable.
			if(content!=null&&!"".equals(content)){
				btnSubmit.setClickable(false);
				// The field is set on loginUser first, because the worker reads every field from
				// that object to build the request.
				if("yhm".equals(type)){
					loginUser.setName(content);
				}else if("zsxm".equals(type)){
					loginUser.setRealname(content);
				}else{
					loginUser.setAddr(content);
				}
				beginSubmitData();
			}else{
				Toast.makeText(context, "修改信息不能为空", Toast.LENGTH_LONG).show();
			}
			
		}
	};
	
	/**
	 * Shows the title progress bar and interrupts any earlier thread before starting a new one on
	 * runnable.
	 */
	private void beginSubmitData(){
		progressBar.setVisibility(View.VISIBLE);
	    if(submitThread!=null){
	    	Thread moribund=submitThread;
	    	submitThread=null;
	    	moribund.interrupt();
	    }
	    submitThread=new Thread(runnable);
	    submitThread.start();
	}
	
	private Runnable runnable=new Runnable() {
		
		@Override
		public void run() {
			// Starts as the error state, so a failed call, an exception or any reply other than
			// exactly "success" all report failure.
			int state=Constants.UPDATE_STATE_ERROR;
			webservice service=new webservice(context);
			try {
				boolean flag=service.callFromweb("modifyUser", 
						new String[]{"username","password","calltel","realname","address"}, 
						new String[]{loginUser.getName(),loginUser.getPasswd(),loginUser.getCalltel(),loginUser.getRealname(),loginUser.getAddr()});
				if(flag){
					String resultXml=service.getXmlString();
					if("success".equals(resultXml)){
						state=Constants.UPDATE_STATE_SUCCESS;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The state travels in the message data bundle under "update_state", which
			// handleMessage reads.
			Message msg = handler.obtainMessage();
			Bundle data = new Bundle();
			data.putInt("update_state", state);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// Hides the progress bar for both outcomes; only the error case makes the submit
				// button clickable again.
				progressBar.setVisibility(View.GONE);
				int state=msg.getData().getInt("update_state");
				switch (state) {
				case Constants.UPDATE_STATE_SUCCESS:
					createDialog("修改成功!", true);
					break;
				case Constants.UPDATE_STATE_ERROR:
					createDialog("修改失败，请重试!", false);
					btnSubmit.setClickable(true);
					break;
				default:
					break;
				}
			}
		};
		
		/**
		 * For a success, confirming the dialog stores all five fields under "login_user_info",
		 * sets the updated user on the application, returns 4444 and closes with the slide-out
		 * animation; for a failure it only closes the dialog.
		 */
		private void createDialog(String str,final boolean isSuccess) {
			AlertDialog dialog = new AlertDialog.Builder(context)
					.setTitle("提示")
					.setMessage(str)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							if(isSuccess){
								SharedPreferences.Editor editor=getSharedPreferences("login_user_info", MODE_PRIVATE).edit();
								editor.putString("username", loginUser.getName()).putString("password", loginUser.getPasswd())
								.putString("realname", loginUser.getRealname()).putString("calltel", loginUser.getCalltel()).putString("address", loginUser.getAddr());
								editor.commit();
								((SspApplication) getApplicationContext()).setLoginUser(loginUser);
								setResult(4444);
								context.finish();
								overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
								
							}
					}
				}).create();
			dialog.show();
		}
	/**
	 * The back key finishes with the same slide animation as the title-bar back button, and other
	 * keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			context.finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
