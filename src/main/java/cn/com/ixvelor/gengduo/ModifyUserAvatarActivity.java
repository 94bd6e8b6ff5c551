/*
 * Lets the user replace their avatar with a photo from the camera or the gallery, crop it to a
 * square, preview it and upload it. A tap on the avatar opens a two-item chooser, which starts a
 * capture or a pick; onActivityResult then chains each result into a crop activity. A successful
 * crop stores one local file path in piclist and sets picSelected to 1. Save is refused until
 * then; otherwise it runs postAvatar on a worker thread, whose outcome reaches the UI thread
 * through handler as message 0 or 1.
 */
package cn.com.ixvelor.gengduo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.appcontext.Reportuser;
import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.attatchment.SendFile;
import cn.com.ixvelor.ssp.quzhou.R;
import cn.com.ixvelor.tools.Gongju;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 修改头像
 */
@SuppressLint("NewApi")
public class ModifyUserAvatarActivity extends Activity {

	private static final int TAKE_PICTURE = 0x000001;
	private TextView txtTitle;
	private LinearLayout llBack;
	private ImageView iv_head;
	private Button sendBtn;

	SspApplication application;

	SharedPreferences sp;

	String userid;
	private String mobile;

	/**
	 * Holds at most the one local file to upload, because every crop result clears it before
	 * adding its path.
	 */
	private ArrayList<String> piclist;
	/**
	 * Server-side path taken from the upload reply on the worker thread and read by handler when
	 * it builds the result intent.
	 */
	String path;
	String intentPath;
	private ProgressDialog pd;

	/**
	 * Directory for camera shots, read again from the application before each capture.
	 */
	private String File_Cur = SspApplication.getInstance().File_Pic;
	private String filename;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	/**
	 * Full path File_Cur/filename of the camera shot, which cropImage also uses as its output, so
	 * the CROP case reads the cropped image from here.
	 */
	private String picfile;
	/**
	 * Stays 0 until a crop result arrives; the Save button checks it.
	 */
	private int picSelected = 0;

	/**
	 * Local file the gallery crop bitmap is written to, named after the picked image's display
	 * name.
	 */
	String ssppic = "";

	private String avatarPath;

	private String imgName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.modify_avatar);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		txtTitle = (TextView) findViewById(R.id.set_titleTextView);
		llBack = (LinearLayout) findViewById(R.id.lefttitlebar);
		llBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		txtTitle.setText("修改头像");
		iv_head = (ImageView) findViewById(R.id.iv_head);
		piclist = new ArrayList<String>();

		application = (SspApplication) getApplicationContext();
		Reportuser reportuser = application.getLoginUser();

		intentPath = getIntent().getStringExtra("path");

		userid = reportuser.getId();
		sendBtn = (Button) findViewById(R.id.btn_save);
		sp = getSharedPreferences("login_user_info", MODE_PRIVATE);
		mobile = sp.getString("calltel", "");
		// When the "path" extra is non-empty, its first ";"-separated entry is appended to the
		// download base URL; for "a.jpg;b.jpg" that is down_url + "a.jpg". Otherwise the stored
		// "avatar" preference is split the same way.
		if (!"".equals(intentPath)) {
			avatarPath = getResources().getString(R.string.down_url)
					+ intentPath.split(";")[0];
		} else {
			avatarPath = getResources().getString(R.string.down_url)
					+ sp.getString("avatar", "").split(";")[0];
		}
		iv_head.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ModifyUserAvatarActivity.this);
				builder.setItems(R.array.user_info_img_selector,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int item) {
								// Item 0 takes a photo and item 1 picks from the gallery,
								// following the order of entries in the chooser array.
								if (item == 0) {
									if (!SspApplication.getInstance().hadstoragecard) {
										Toast.makeText(
												ModifyUserAvatarActivity.this,
												"存储卡不存在，无法拍照", Toast.LENGTH_LONG).show();
									} else {
										if (SspApplication.getInstance().storageisfull) {
											Toast.makeText(
													ModifyUserAvatarActivity.this,
													"存储卡已满，无法拍照", Toast.LENGTH_LONG).show();
											return;
										} else {
											// filename and picfile are set together, so the
											// capture, the crop output and the later bitmap read
											// all use the same file.
											filename = Gongju.file_name()
													+ ".jpg";
											File_Cur = SspApplication
													.getInstance().File_Pic;

											picfile = File_Cur + File.separator
													+ filename;
											// A new capture sets the flag back to 0, so Save stays
											// blocked until this capture's crop comes back.
											picSelected = 0;

											Intent intent = new Intent(
													"android.media.action.IMAGE_CAPTURE");
											File f = new File(File_Cur,
													filename);
											Uri u = Uri.fromFile(f);
											intent.putExtra(
													"orientation",
													0);
											intent.putExtra(
													MediaStore.EXTRA_OUTPUT, u);
											startActivityForResult(intent,
													IMAGE.CAMERA);
										}

									}
								} else if (item == 1) {
									picSelected = 0;
									Intent intents = new Intent(Intent.ACTION_PICK, null);
									intents.setDataAndType(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
									startActivityForResult(intents, IMAGE.GALLERY);

								}
							}
						});
				AlertDialog alert = builder.create();
				alert.setCanceledOnTouchOutside(true);
				alert.show();
			}

		});

		sendBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (picSelected == 0) {
					Toast.makeText(ModifyUserAvatarActivity.this, "请选择图像",
							Toast.LENGTH_SHORT).show();
				} else {
					// pd is created later in onCreate, but this listener only runs after onCreate
					// returns, so pd is set by then.
					pd.show();
					postAvatar();
				}
			}
		});

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.shoplogodefault)
				.showImageForEmptyUri(R.drawable.shoplogodefault)
				.showImageOnFail(R.drawable.shoplogodefault)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
		pd = new ProgressDialog(this, 0);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("数据上报中...");
		imageLoader.displayImage(avatarPath, iv_head, options, null);

	}

	/**
	 * Uploads piclist with the stored phone number and the user id off the UI thread, then reports
	 * success or failure to handler.
	 */
	private void postAvatar() {
		new Thread() {
			public void run() {
				SendFile sFile = new SendFile(SspApplication.getInstance());
				if (sFile.isSendAvatar(piclist, "", mobile, userid)) {
					// The reply is split on commas and the second field is kept, so "x,y" gives
					// "y".
					path = SendFile.xmls.split(",")[1];
					Message msg = handler.obtainMessage(0);
					msg.what = 0;
					msg.sendToTarget();
				} else {
					Message msg = handler.obtainMessage(1);
					msg.what = 1;
					msg.sendToTarget();
				}
			}
		}.start();
	}

	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pd.cancel();
				Toast.makeText(ModifyUserAvatarActivity.this, "上传成功",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.putExtra("path", path);
				// Result code 6 hands the new server path back to the caller in the "path" extra.
				setResult(6, intent);
				finish();
				break;
			case 1:
				pd.cancel();
				Toast.makeText(ModifyUserAvatarActivity.this, "上传失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Asks the system crop activity for a 1:1, 256x256 image and writes it over the camera file,
	 * which is the same File_Cur/filename used as the input.
	 */
	private void cropImage(Uri uri) {
		File finalFile = new File(File_Cur, filename);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 256);
		intent.putExtra("outputY", 256);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(finalFile));
		startActivityForResult(intent, IMAGE.CROP);
	}

	/**
	 * Gallery crop at 340x340 with return-data, so the cropped bitmap comes back in the result
	 * extras as "data" and not as a file.
	 */
	private void cropImage1(Uri uri) {
		
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 340);
		intent.putExtra("outputY", 340);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, IMAGE.CROPS);
	}

	/**
	 * Camera shots go through CAMERA, then CROP; gallery picks go through GALLERY, then CROPS.
	 * Only the two crop cases set picSelected and fill piclist.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bitmap = null;
		Cursor cursor = null;
		Uri uri;
		switch (requestCode) {
		// This case checks only that data is present and does not check resultCode.
		case IMAGE.GALLERY:
			if (data != null) // firstly choose the image
			{
				uri = data.getData();
				cursor = ModifyUserAvatarActivity.this
						.getContentResolver()
						.query(uri,
								null, // no projection
								null, // no selection
								null, // no selection args
								null // no sort order
								);
				cursor.moveToFirst(); // move the cursor to begin
				cursor.getString(0);
				cursor.getString(1);
				cursor.getString(2);
				// The display name names the local copy in File_Pic that the CROPS case writes.
				imgName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
				cursor.close();
				ssppic = SspApplication.getInstance().File_Pic + File.separator
						+ imgName;
				cropImage1(uri);
			}
			break;
		case IMAGE.CAMERA:
			if (resultCode != RESULT_OK) {
				break;
			}
			// The shot was written to the file given as EXTRA_OUTPUT, so the result intent carries
			// nothing and the crop reads the file directly.
			cropImage(Uri.fromFile(new File(File_Cur, filename)));
			break;
		case IMAGE.CROP:
			if (resultCode != RESULT_OK) {
				break;
			}
			// The crop wrote over picfile, so this preview shows the cropped image.
			bitmap = getBitmapByPath(picfile);
			piclist.clear();
			piclist.add(picfile);
			picSelected = 1;
			iv_head.setImageBitmap(bitmap);
			break;
		case IMAGE.CROPS:
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					picSelected = 1;
					Bitmap photo = extras.getParcelable("data");

					File myCaptureFile = new File(ssppic);

					BufferedOutputStream out = null;
					try {
						out = new BufferedOutputStream(new FileOutputStream(
								myCaptureFile));
						// JPEG at quality 100 creates or overwrites ssppic, the file that will be
						// uploaded.
						photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.flush();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							if (out != null) {
								out.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					piclist.clear();
					piclist.add(ssppic);
					iv_head.setImageBitmap(photo);
				}
			} else
				Toast.makeText(ModifyUserAvatarActivity.this, "请选择照片", Toast.LENGTH_SHORT).show();
			break;

		}
	}

	/**
	 * Decodes with default options.
	 */
	public static Bitmap getBitmapByPath(String filePath) {
		return getBitmapByPath(filePath, null);
	}

	/**
	 * Returns null when the file is missing or decoding runs out of memory; errors while closing
	 * the stream are ignored.
	 */
	public static Bitmap getBitmapByPath(String filePath,
			BitmapFactory.Options opts) {
		FileInputStream fis = null;
		Bitmap bitmap = null;
		try {
			File file = new File(filePath);
			fis = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(fis, null, opts);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			try {
				fis.close();
			} catch (Exception e2) {
			}
		}
		return bitmap;
	}

	/**
	 * The request codes are distinct, so onActivityResult can tell capture, pick and the two crop
	 * kinds apart.
	 */
	class IMAGE {
		public static final int CAMERA = 1002;
		public static final int GALLERY = 1001;
		public static final int CROP = 1003;
		public static final int CROPS = 1004;
		public static final String IMAGE_NAME = "user.jpg";
		public static final String IMAGE_TMP_NAME = "tmp.jpg";
	}

	private LruCache<String, Bitmap> mMemoryCache;
}
