/*
 * Shows one image full screen and lets the user drag it with one finger and pinch-zoom it with
 * two. A placeholder bitmap is shown first; when the image named by the "ImageUrl" extra arrives,
 * the matrix is rebuilt to fit it to the screen width or height, and that fitted matrix is kept in
 * matrixInit. Every touch event edits the single shared matrix, then boundary() centres or clamps
 * the image against widthScreen/heightScreen before the matrix is applied. When a second finger
 * lifts, minZoom() compares the result with the fitted size and may restore matrixInit.
 */
package cn.com.ixvelor.qwbl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import cn.com.ixvelor.ssp.quzhou.R;

@SuppressLint("FloatMath") public class ImageZoom extends Activity implements View.OnTouchListener {
	
	/**
	 * These three matrices share a division of labour: matrix is the one edited and applied,
	 * savedMatrix is the snapshot each gesture starts from, and matrixInit is the fitted state
	 * that minZoom() restores.
	 */
	ImageView imageView = null;
	private Matrix matrixInit = new Matrix();
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	/**
	 * This is NONE, DRAG or ZOOM; it is set on finger down and on a second finger down, and is
	 * read on every ACTION_MOVE.
	 */
	int mode = NONE;
	PointF start = new PointF();
	PointF mid = new PointF();
	public Bitmap bt = null;
	float oldDist = 1f;
	float imgWidth, imgHeight;

	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * These start as the display size in pixels, but one of them is replaced by the fitted image
	 * extent once the image loads, so later clamping measures against that.
	 */
	private float widthScreen,heightScreen;
	/**
	 * scaleDefault and verDistance fit the placeholder to the screen width and centre it
	 * vertically; the load callback reverses them before fitting the real image.
	 */
	private float scaleDefault,verDistance;
	
	float Scale = 1;
	float Scale_fally = 1;
	float peak_X = 0;
	float peak_Y = 0;
	
	
	private final String V = "VERTICAL"; // 以高为依据按比例拉伸
	private final String H = "HORIZONTAL"; // 以宽为依据按比例拉伸
	/**
	 * flag is assigned the H or V field itself, so minZoom() can compare it by reference; it stays
	 * null if the load fails.
	 */
	private String url,ImageUrl,flag;

     
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_zom);
		init();
	}
     
	
 // 初始化数据读取    
	 	
	    /** 初始化 */
		private void init() {
	    // 获取屏幕信息
			
			DisplayMetrics DM = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(DM);
			widthScreen = DM.widthPixels;
			heightScreen = DM.heightPixels;
			imageView = (ImageView) findViewById(R.id.imagezoom);
			imageView.setImageBitmap(BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.ic_launcher)));
			bt = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.ic_launcher));
			// For example, on a 1080 px wide screen with a 540 px placeholder, scaleDefault is 2.
			scaleDefault = widthScreen / bt.getWidth();
			verDistance = ((heightScreen / 2) - (scaleDefault * bt.getHeight() / 2));
		// 初始图片
			matrix.postScale(scaleDefault,scaleDefault, 0,0);
			matrix.postTranslate(0,verDistance);
			imageView.setImageMatrix(matrix);
			
			
	        ImageUrl = getIntent().getStringExtra("ImageUrl");
			url =  ImageUrl;
			new AsyncTextImage().loadImage(ImageZoom.this, url, new AsyncTextImage.OnLoadImageListener() {
	
			    // 图片获取完毕回调
					@Override
					public void onLoadImage(Bitmap bm, String imageUrl) {
						if (bm == null) {
							imageView.setImageBitmap(BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.ic_launcher)));
						} else {
							imageView.setImageBitmap(bm);
							bt = bm;
							// These two steps undo the placeholder fit in reverse order,
							// translating back first and then unscaling, so the new fit starts
							// from identity.
							matrix.postTranslate(0,0 - verDistance);
							matrix.postScale(1f/scaleDefault,1f/scaleDefault, 0,0);
							imgWidth = bt.getWidth();
							imgHeight = bt.getHeight();
						// 获取按宽、高拉伸各自的比例
							float _width = widthScreen / bt.getWidth();
							float _height = heightScreen / bt.getHeight();
					
							// The smaller ratio is the one used, so the whole image stays on
							// screen. On a 1080x1920 screen, a 540x720 image gives _width = 2 and
							// _height ≈ 2.67, so H wins: the image is drawn 1080x1440 and shifted
							// down by 960 - 720 = 240.
							if(_height >= _width){
								flag = H;
							// 默认按比例拉伸
                            matrix.postScale(_width, _width, 0, 0);
                            matrix.postTranslate(0,heightScreen / 2 - bt.getHeight()* _width / 2);
                            
                            RectF rect = new RectF(0,0,bt.getWidth(),bt.getHeight());
                            // mapRect gives the image's on-screen bounds under the new matrix; its
                            // extent becomes the width that boundary() and minZoom() compare
                            // against.
                            matrix.mapRect(rect);
                          
                            float rectWidth = rect.width();
                            
                          if(rectWidth != widthScreen)
                          {
                        	  widthScreen = rectWidth;
                          }
                      
                          
							}else{
								flag = V;
								matrix.postScale(_height, _height, 0, 0);
								matrix.postTranslate(widthScreen / 2 - bt.getWidth()* _height / 2,0);
								  
                               RectF rect = new RectF(0,0,bt.getWidth(),bt.getHeight());
	                           matrix.mapRect(rect);
	                          
	                           float rectHeight = rect.height();
	                          
	                          
	                           if(rectHeight !=heightScreen)
	                           {
	                        	  heightScreen = rectHeight;
	                           }
							}
							
							imageView.setImageMatrix(matrix);
							// This snapshot is what minZoom() restores. If the load failed,
							// matrixInit is still identity.
							matrixInit.set(matrix);
							
						}
					}
				});

			// Touches are only listened to from here on. The listener is registered straight after
			// the load is started, so gestures can begin before the image arrives.
			imageView.setOnTouchListener(this);
			imageView.setLongClickable(true);
			
		}
	
	
	/**
	 * This returns the distance between the first two pointers. It is only called for events that
	 * carry at least two pointers.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}
     
	@SuppressLint("FloatMath")
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
     
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The gesture starts from the matrix currently shown, which includes any clamping
			// boundary() applied earlier.
			matrix.set(imageView.getImageMatrix());
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				// The matrix is reset to the snapshot before each move, so the offset is the total
				// distance since the finger went down, not an accumulating delta.
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// The scale is relative to the pinch start. For example, oldDist 200 and
					// newDist 300 give 1.5 times savedMatrix, around the midpoint fixed at
					// pointer-down.
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y); // 縮放比例
					}
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// The 10 px threshold keeps a near-zero start distance out of the later division;
			// below it, the gesture stays in its previous mode.
			if (oldDist > 10f) {
				Log.d("Infor", "oldDist" + oldDist);
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;
		
		// When a second finger lifts, zooms that ended below the fitted size are undone and the
		// gesture mode is cleared.
		case MotionEvent.ACTION_POINTER_UP:
			minZoom();
			mode = NONE;
			break;
		}
		boundary(); // 限制边界
		
		imageView.setImageMatrix(matrix);
		// Returning true consumes ACTION_DOWN, so this view keeps receiving the move and pointer
		// events of the gesture.
		return true;
	}
                
	
	//设置图片边距
	   private void boundary() {
		
		float transX = 0, transY = 0;
		RectF rect = new RectF(0,0,bt.getWidth(),bt.getHeight()); //定义图片rect用于缩放的判断，定义矩形rect 坐标0,0 宽width，高height
		matrix.mapRect(rect);     //同步变化rect
	
		float height = rect.height();   
		float width = rect.width();

                //垂直方向
                
		if (height < heightScreen) { // 图片小于屏幕，居中
			
			transY = (heightScreen - height) / 2 - rect.top;
		} else { // 控件 小于 图片，可以移动范围
			if (rect.top > 0) { // rect.top > 0 时，顶部有缝隙
				transY = -rect.top;  //移动到顶点
			}
			// When the image is at least as tall as the screen, a top gap and a bottom gap cannot
			// both occur, so at most one of these assignments applies.
			if (rect.bottom < heightScreen) {
				transY = heightScreen - rect.bottom;
			}
		}
		
		//水平方向
		if (width < widthScreen) {
			transX = (widthScreen - width) / 2 - rect.left;
		} else {
			if (rect.left > 0) { 
				transX = -rect.left;
			}// 说明rect.left> 0 时，左部有缝隙;
			if (rect.right < widthScreen) {  //右侧有缝隙
				transX = widthScreen - rect.right;
			}
		}
		matrix.postTranslate(transX, transY);
	}
	
	   /**
	    * The image is restored to matrixInit only if a pinch left the fitted axis smaller than the
	    * fitted extent; zooming in is kept. With flag null, nothing happens.
	    */
	   private void minZoom(){
		   RectF rect = new RectF(0,0,bt.getWidth(),bt.getHeight());
		   matrix.mapRect(rect);
		   
		   float height = rect.height();
		   float width = rect.width();
           if(flag == H)   //按宽拉伸时，宽度小于屏幕则复原
           {
           	if(width<widthScreen)
           	{
           		matrix.set(matrixInit);
           		
           	}
           }
           else if(flag == V)  //按高拉伸时，高度小于屏幕则复原
           {
           	if(height < heightScreen)
           	{
           		matrix.set(matrixInit);
           	}
           }
           
		   
	   }
       
	
}
