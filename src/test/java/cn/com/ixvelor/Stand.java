package cn.com.ixvelor;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.CamcorderProfile;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.com.ixvelor.main.MainAcitivity;
import cn.com.ixvelor.qwbl.Qwbl_video_activity;
import cn.com.ixvelor.ssp.quzhou.R;
import cn.com.ixvelor.wybl.LuyinActivity;
import cn.com.ixvelor.wybl.MyLinearLayout;
import standin.StandInServer;

/** The stand-in server for the tests (started once), and waiting for the app's worker threads. */
public final class Stand {

	private static StandInServer server;

	private Stand() {
	}

	/** The running stand-in server, back at its seed data. */
	public static synchronized StandInServer server() throws Exception {
		if (server == null) {
			server = new StandInServer(Files.createTempDirectory("standin").toFile()).start();
		} else {
			server.reset();
		}
		return server;
	}

	/**
	 * The host's media provider, as far as the app's camera and gallery use it: Android asks it
	 * to scan a camera intent's output file, and the gallery answers with the picked file's
	 * row (_id, _data, _size, _display_name).
	 */
	public static class Media extends ContentProvider {
		/** the picture the gallery hands back */
		public static File picked;

		public static void register() {
			Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor row = new MatrixCursor(new String[]{"_id", "_data", "_size", "_display_name"});
			row.addRow(new Object[]{1, picked.getPath(), picked.length(), picked.getName()});
			return row;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The host's last GPS fix, where the location stand-ins take it from. */
	public static void fix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fixIs(fix);
	}

	/** The host loses its GPS fix, and five seconds pass on the main looper. */
	public static void fixLost() {
		fixIs(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	private static void fixIs(Location fix) {
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/**
	 * Taps the caller's video row (lxline), records with the host's back camera in the recorder
	 * it opens, and hands the recorder's result back to the caller.
	 */
	public static void recordVideo(Activity caller) {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_QVGA,
				ShadowCamcorderProfile.createProfile(8, CamcorderProfile.QUALITY_QVGA, 2, 2, 256000, 15, 320, 240, 3, 64000, 16000, 1));
		caller.findViewById(R.id.lxline).performClick();
		Intent videoIntent = next();
		Qwbl_video_activity video = Robolectric.buildActivity(Qwbl_video_activity.class, videoIntent).setup().get();
		video.findViewById(R.id.recordvoice).performClick();
		video.finish();
		shadowOf(caller).receiveResult(videoIntent, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());
	}

	/** Presses the record button for a while; the microphone hears a 440 Hz tone in real time. */
	public static void record(View button) throws InterruptedException {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			private int sample;

			@Override
			public int readInByteArray(byte[] buf, int offset, int size, boolean blocking) {
				for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
					short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 16000));
					buf[i] = (byte) v;
					buf[i + 1] = (byte) (v >> 8);
				}
				SystemClock.sleep(size / 32);
				return size;
			}
		});
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Thread.sleep(400);
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/**
	 * Taps the caller's voice row (luyinline), records a clip in the recorder it opens, and hands
	 * the recorder's result back to the caller. Returns the recorder.
	 */
	public static LuyinActivity recordVoice(Activity caller) throws InterruptedException {
		caller.findViewById(R.id.luyinline).performClick();
		Intent voiceIntent = next();
		LuyinActivity voice = Robolectric.buildActivity(LuyinActivity.class, voiceIntent).setup().get();
		record(voice.findViewById(R.id.recordvoice));
		ViewGroup clips = voice.findViewById(R.id.voiceline);
		waitFor(() -> clips.getChildCount() == 1);
		voice.findViewById(R.id.lefttitlebar).performClick();
		shadowOf(caller).receiveResult(voiceIntent, shadowOf(voice).getResultCode(), shadowOf(voice).getResultIntent());
		return voice;
	}

	/** Taps the locate row twice and gets the place from the location fix; the location clients then stop. */
	public static void locate(Activity a) throws InterruptedException {
		a.findViewById(R.id.ll_loaction).performClick();
		a.findViewById(R.id.ll_loaction).performClick();
		TextView place = a.findViewById(R.id.tv_myloaction);
		waitFor(() -> "衢州市柯城区荷花中路12号".equals(place.getText().toString()));
		fixLost();
		assertNotEquals("定位获取失败，请重新定位", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Plays a clip of 2 s to its end and taps it again before the player's last messages are
	 * handled, which starts nothing; a tap after them plays, and that playback ends too.
	 */
	public static void tapAgainAsPlaybackEnds(MyLinearLayout clip) throws InterruptedException {
		clip.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Thread.sleep(300);
		clip.performClick();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		clip.performClick();
		assertTrue(clip.getAnimimgView().getDrawable() instanceof AnimationDrawable);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Writes a small JPEG picture. */
	public static File jpeg(File file) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		return file;
	}

	/** The intent of the screen the app started last. */
	public static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Opens the main screen and taps the tile with this label; the intent of the screen it starts. */
	public static Intent tile(String label) {
		MainAcitivity main = Robolectric.buildActivity(MainAcitivity.class).setup().get();
		GridView grid = main.findViewById(R.id.main_grid);
		grid.performItemClick(null, Arrays.asList(MainAcitivity.text).indexOf(label), 0);
		return next();
	}

	/** Whether a new main screen's grid lacks the tile with this label. */
	public static boolean gridLacks(String label) {
		GridView grid = Robolectric.buildActivity(MainAcitivity.class).setup().get().findViewById(R.id.main_grid);
		for (int i = 0; i < grid.getCount(); i++) {
			if (label.equals(((Map<?, ?>) grid.getItemAtPosition(i)).get("text"))) {
				return false;
			}
		}
		return true;
	}

	/** Pulls the view down by dy pixels and lets go. */
	public static void pull(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 10 + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
	}

	/** Runs the main looper until the condition holds (the app's threads post to it), at most 10 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}
}
