/*
 * Records a short clip from the camera into an MP4 and reports the file paths back as the activity
 * result. The first button click runs recorder(), which opens the camera, sets up the
 * MediaRecorder and starts a ticker thread. Every second the ticker posts STATE_REFRUSH to
 * thhandler, which counts vediosecond down, blinks the icon and stops the recording itself at
 * zero. stopRecord clears thrun, which ends the ticker with a STATE_FINISH message, and releases
 * the recorder and the camera. finish adds videofile to the list it hands back.
 */
package cn.com.ixvelor.qwbl;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.ssp.quzhou.R;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.tools.SdcardInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Records video of up to about seven seconds to an MP4 file under SdcardInfo.File_Video.
 */
public class Qwbl_video_activity extends BaseActivity implements View.OnClickListener{
	private SurfaceView mSurfaceView;
	private Camera camera;
	private MediaRecorder recorder = null;
	/**
	 * Loop flag of the ticker thread. stopRecord and the zero tick clear it.
	 */
	private boolean thrun = true;
	private TextView titletv;
	private TextView tView;
	/**
	 * Remaining seconds, decremented once per tick. The first tick comes at once, so the finish
	 * message computes elapsed time as 7 minus this value, for example 3 left means 4 recorded.
	 */
	private int vediosecond = 8;
	private final int STATE_FINISH = 0;
	private final int STATE_REFRUSH = 1;
	private String videofile;
	private long starttime = 0;
	private ImageView recordingIcon;
	private Button mRecordButton=null;
	private SurfaceHolder mSurfaceHolder; 
	/**
	 * Once set it stays true, so every later click only runs stopRecord again, which then finds
	 * recorder and camera already null.
	 */
	private boolean isrecv=false;
	private File myRecAudioFile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.qwbl_video);
	    this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);	
	    titletv=(TextView) findViewById(R.id.set_titleTextView);
	    titletv.setText("微视频拍摄");
		recordingIcon=(ImageView) findViewById(R.id.icon);
		recordingIcon.setVisibility(View.GONE);
		mSurfaceView = (SurfaceView) findViewById(R.id.videoView);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mRecordButton=(Button) findViewById(R.id.recordvoice);
		mRecordButton.setOnClickListener(this);
		// The only recorder this activity makes; stopRecord releases it and sets it to null.
		recorder = new MediaRecorder();
		tView = (TextView) findViewById(R.id.second);
	}

	@Override
	public void onClick(View v) {
		if(v==mRecordButton){
			if(!isrecv){
					isrecv=true;
					recordingIcon.setVisibility(View.VISIBLE);
					recorder();
			}else {
				stopRecord();
			}
		}
	}

	private void stopRecord(){
		thrun=false;
		try {
			// Blocks the calling thread, which is the UI thread for clicks and ticks, for 300 ms
			// before stopping.
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// Stopped before anything was recorded: there is no video to hand back.
				myRecAudioFile.delete();
				videofile = null;
			}
			// Nulling the recorder makes onDestroy and later stopRecord calls skip it.
			recorder.reset();
			recorder.release();
			recorder = null;
		}
		if(camera!=null){
			// Takes the camera back from MediaRecorder, which had it after unlock, before
			// releasing it.
			camera.lock();
			camera.release();
			camera=null;
		}
	}
	@SuppressLint("NewApi")
	public  void recorder(){
		try {

			File flFile=new File(SdcardInfo.File_Video);
			if(!flFile.exists()){
				flFile.mkdirs();				
			}
			videofile=SdcardInfo.File_Video+File.separator+Gongju.file_name()+".mp4";
			myRecAudioFile = new File(videofile);
			if (!myRecAudioFile.exists()) {
				myRecAudioFile.createNewFile();
			}
			camera=Camera.open();
			Camera.Parameters  parameters= camera.getParameters();
			// Rotates the preview by 90 degrees. setOrientationHint tags the output file the same
			// way so it plays upright.
			camera.setDisplayOrientation(90);
			camera.setParameters(parameters);  
			// The camera must be unlocked before setCamera so MediaRecorder can use it.
			camera.unlock();
			recorder.setCamera(camera);
			recorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
			recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
			CamcorderProfile cProfile =CamcorderProfile.get(CamcorderProfile.QUALITY_QVGA);
			recorder.setProfile(cProfile);
			// Set after setProfile, so 50 replaces the profile's frame rate; the QVGA profile
			// supplies the format, encoders and size.
			recorder.setVideoFrameRate(50);
			// 设置视频输出文件
			recorder.setOutputFile(myRecAudioFile.getAbsolutePath());
			recorder.setPreviewDisplay(mSurfaceHolder.getSurface());  
			recorder.setOrientationHint(90);
			// 准备并开始录影
			recorder.prepare();
			recorder.start();
			// The ticker starts only after start succeeds. An IOException skips it and lets go of
			// the recorder and the camera.
			tdThread=new Thread(conthread);
			tdThread.start();
		} catch (IOException e) {
			e.printStackTrace();
			stopRecord();
		}
	}


	private Thread tdThread;

	private Runnable conthread=new Runnable() {

		@Override
		public void run() {
			// A message is sent before the first sleep, so the count drops from 8 to 7 right away.
			while(thrun){

				Message msg = thhandler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("state", STATE_REFRUSH);
				msg.setData(b);
				thhandler.sendMessage(msg);
				try {
					Thread.sleep(1000);			
				} catch (InterruptedException e) {				
					e.printStackTrace();
				}
			}

			Message msg = thhandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("state", STATE_FINISH);
			msg.setData(b);
			thhandler.sendMessage(msg);			
		}
	};

	private final Handler thhandler = new Handler(){

		public void handleMessage(Message msg) {
			int state = msg.getData().getInt("state");
			switch(state){
			case STATE_FINISH:
				recordingIcon.setVisibility(View.VISIBLE);
				tView.setText("您已录制了"+(7-vediosecond)+"秒");
				break;
			case STATE_REFRUSH:
				vediosecond--;
				tView.setText("剩余"+vediosecond+"秒");
				if(recordingIcon.isShown()){
					recordingIcon.setVisibility(View.INVISIBLE);	
				}else {
					recordingIcon.setVisibility(View.VISIBLE);
				}
				// Eight ticks, about seven seconds, bring the count to 0. The recording then stops
				// itself, and the ticker posts STATE_FINISH, which shows 7 seconds.
				if(vediosecond==0){
					thrun=false;
					stopRecord();
				}
				break;
			}
		}
	};

	/**
	 * Leaving while recording stops the recording and lets go of the camera.
	 */
	@Override
	protected void onDestroy() {
		if (camera != null) {
			stopRecord();
		}
		if (recorder != null) {
			recorder.release();
		}
		super.onDestroy();
	}

	/**
	 * Hands back the videos it was given under "bundle"/"video" plus the one recorded here, as
	 * "bundle"/"videolist" with RESULT_OK.
	 */
	@Override
	public void finish() {
		Bundle given = getIntent().getBundleExtra("bundle");
		ArrayList<String> videolist = new ArrayList<String>();
		if (given != null && given.getStringArrayList("video") != null) {
			videolist.addAll(given.getStringArrayList("video"));
		}
		// videofile is still null if no recording was begun, and stopRecord sets it back to null
		// when stop fails, so a failed take adds nothing.
		if (videofile != null) {
			videolist.add(videofile);
		}
		Bundle b = new Bundle();
		b.putStringArrayList("videolist", videolist);
		setResult(RESULT_OK, new Intent().putExtra("bundle", b));
		super.finish();
	}
}
