/*
 * Displays two images named by the string resources android_ewm and ios_ewm under a title bar.
 * onCreate installs the layouts, builds the Universal Image Loader options and finds the views,
 * and onStart then starts both loads. Each load's listener sets the finished bitmap into its
 * ImageView; the back area in the title bar simply finishes the activity.
 */
package cn.com.ixvelor.main;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.ssp.quzhou.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class EwLoadActivity extends BaseActivity{
	LinearLayout llBack;
	/**
	 * 菜单按钮（保存）
	 */

	ImageButton imbMenu;
	TextView txtTitle;
	ImageView androidimg,iosimg;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.erweimaload);
		getWindow().setFeatureInt(
				Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		imageLoader = ImageLoader.getInstance();
		// The placeholder drawable is shown while loading, for an empty URI and on failure;
		// caching is off in memory and on disk, and the displayer rounds corners with radius 20.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.shoplogodefault)
		.showImageForEmptyUri(R.drawable.shoplogodefault)
		.showImageOnFail(R.drawable.shoplogodefault)
		.cacheInMemory(false)
		.cacheOnDisc(false)
		.displayer(new RoundedBitmapDisplayer(20))
		.build();
	
		// onCreate runs before onStart, so androidimg and iosimg are assigned here before
		// displayImage uses them.
		initUI();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs every time the page becomes visible again, and with caching disabled both
		// images are fetched anew each time.
		final String imguri = getString(R.string.android_ewm);
		imageLoader.displayImage(imguri,androidimg, options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// Only completion is handled; the other callbacks do nothing, so a failed
						// load keeps the placeholder set by showImageOnFail.
						androidimg.setImageBitmap(loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});	
		
		final String iosimguri = getString(R.string.ios_ewm);
		imageLoader.displayImage(iosimguri,iosimg, options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						iosimg.setImageBitmap(loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
	}
	
	private void initUI(){
		llBack = (LinearLayout) findViewById(R.id.lefttitlebar);
		llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// No overridePendingTransition follows here, so the default closing animation is
				// used.
				EwLoadActivity.this.finish();
			}
		});

		imbMenu = (ImageButton) findViewById(R.id.set_title_saveButton);
		imbMenu.setVisibility(View.GONE);
		
		txtTitle = (TextView)findViewById(R.id.set_titleTextView);
		txtTitle.setText("二维码分享");
		
		// The view with id img receives the android_ewm image, and iosimg receives the ios_ewm
		// image.
		androidimg = (ImageView)findViewById(R.id.img);
		
		iosimg = (ImageView)findViewById(R.id.iosimg);
	}
}
