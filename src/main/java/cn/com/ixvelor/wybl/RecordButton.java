/*
 * Records from the microphone while the button is held. A worker thread writes raw 16-bit mono PCM
 * at 16 kHz to a timestamp-named file in the voice folder. When the finger lifts, the UI thread
 * stops the loop, waits for the file to be closed, then reports the file and the held time. At
 * 16000 samples of 2 bytes each, a file grows by 32000 bytes per second.
 */
package cn.com.ixvelor.wybl;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.tools.SdcardInfo;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 按住录音的按钮：按下开始录音(16kHz、单声道、16位PCM，存为.raw文件)，松开结束并回调文件和时长(毫秒)
 */
public class RecordButton extends Button {

	public interface OnFinishedRecordListener {
		void onFinishedRecord(File audioFile, long recordtime);
	}

	private static final int SAMPLE_RATE = 16000;
	private OnFinishedRecordListener listener;
	/**
	 * Volatile so the worker thread sees the UI thread set false and leaves its read loop.
	 */
	private volatile boolean recording;
	/**
	 * Replaced each time recording starts.
	 */
	private Thread recordThread;
	private File file;
	private long startTime;

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startRecording();
				setText("松开结束");
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setText("按住录音");
				stopRecording();
				break;
			default:
				break;
		}
		// Consuming every event, including the down, is what makes the up or cancel arrive here.
		return true;
	}

	private void startRecording() {
		// Named by the millisecond timestamp, so each press gets a new file.
		file = new File(SdcardInfo.File_Voice, Gongju.file_name() + ".raw");
		startTime = System.currentTimeMillis();
		recording = true;
		recordThread = new Thread() {
			public void run() {
				// Uses the platform's minimum buffer size for this format, and reads chunks of the
				// same size.
				int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT);
				AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
				byte[] buf = new byte[size];
				try {
					FileOutputStream out = new FileOutputStream(file);
					recorder.startRecording();
					while (recording) {
						int n = recorder.read(buf, 0, buf.length);
						// Only positive counts are written; error codes from read are negative and
						// are skipped.
						if (n > 0) {
							out.write(buf, 0, n);
						}
					}
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs whether or not writing failed, so the microphone is always released for
					// the next press.
					recorder.stop();
					recorder.release();
				}
			}
		};
		recordThread.start();
	}

	private void stopRecording() {
		// Clear the flag, then join: the worker closes the file before the listener sees it.
		recording = false;
		try {
			recordThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (listener != null) {
			// Wall-clock time from press to after the join, so it includes the short wait for the
			// worker to finish.
			listener.onFinishedRecord(file, System.currentTimeMillis() - startTime);
		}
	}
}
