/*
 * Shows one news article. The article id and type arrive in the launching Intent, and a background
 * thread fetches the article through webservice and parses it with Gson. It posts the outcome to
 * the main-thread handler as a "load_state" integer. On success the handler fills in the title,
 * time, body paragraphs and source, and starts a second thread that fetches the article's media
 * list and downloads its image files as Bitmaps into images. When that thread reports 10112, the
 * bitmaps become pages of a ViewPager with a row of indicator dots, and onPageSelected keeps the
 * dots in step with the current page. The media load starts only from setData, so it always
 * follows a successful article load.
 */
package cn.com.ixvelor.news.detail;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.news.data.Ssp_newsnotes;
import cn.com.ixvelor.news.data.Ssp_nnmedia;
import cn.com.ixvelor.ssp.quzhou.R;
import cn.com.ixvelor.tools.Constants;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.webservices.webservice;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Silences the lint HandlerLeak check, which is raised by the anonymous Handler subclass assigned
 * to the handler field below.
 */
@SuppressLint("HandlerLeak")
public class NewsDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener
{
    /**
     * initUI replaces this default with the Intent's "type" extra, which is null when the extra is
     * absent; only the exact value "bmgg" changes which title is shown.
     */
    protected String  type = "cgdt"; // 判断类型
    
    /**
     * Lets the anonymous listener, runnables and handler reach this activity for webservice, Toast
     * and view creation.
     */
    private NewsDetailActivity context = this;
    
    /**
     * runnableMedia appends to this list on the media thread; setMedia reads it on the main thread
     * only after the 10112 message arrives. Entries are only ever appended.
     */
    private List<Bitmap>        images = new ArrayList<Bitmap>();
    /**
     * Holds one inflated page view per bitmap in images, in the same order. It is null until
     * setMedia runs, and onPageSelected uses its size.
     */
    protected List<View>        medias;
    
    /**
     * Holds one indicator per page, and each index matches the page position in medias.
     */
    private ImageView[]         dots;
    
    private MediaPagerAdapter   mediaAdapter;
    
    private FrameLayout         mediaFrameLayout;
    
    DisplayImageOptions         options;
    
    protected ImageLoader       imageLoader        = ImageLoader.getInstance();
    
    private List<String>          path             = new ArrayList<String>();
   
    private ViewPager           mediaPager;
    
    private TextView            txtTitle, txtNNTitle, txtNNTime, txtNNSrc;
    
    private LinearLayout        llContent;                                                                                // 新闻正文
                                                                                                                            
    private LinearLayout        llBack;
    
    private ImageButton         imbMenu;
    
    private ProgressBar         refreshProgressBar;
    
    /**
     * The Intent's "id" extra. It is sent as parameter "id" to getNewsnotesBean and as "nnId" to
     * getNnmedias.
     */
    private String                dataId;
    
    private LinearLayout        ll_remove;
    
    /**
     * Written by both worker threads and copied into the message Bundle before sending. The
     * handler switches on the Bundle value, not on this field.
     */
    private int                 loadState;
    
    /**
     * Stays null until runnableData parses a response; setData reads it only after
     * LOAD_STATE_SUCCESS.
     */
    private Ssp_newsnotes          detailData;
    
    /**
     * Only the most recent thread of each kind is referenced, because beginLoadData and
     * beginLoadMedia drop and interrupt the old one before starting a new one.
     */
    private Thread              dataThread, mediaThread;
    
    /**
     * Attached to the title bar's left area in initUI, where it closes the screen.
     */
    private View.OnClickListener btnBackClickListener      = new View.OnClickListener()
                                                            {
                                                                @Override
                                                                public void onClick(
                                                                        View v)
                                                                {
                                                                    finish();
                                                                }
                                                            };
    
    /**
     * Runs on dataThread. It fetches the article with id dataId and reports the outcome to handler
     * as "load_state": LOAD_STATE_SUCCESS when detailData was parsed, LOAD_STATE_ERROR on call
     * failure, malformed JSON or a null result.
     */
    private Runnable            runnableData               = new Runnable()
                                                            {
                                                                
                                                                @Override
                                                                public void run()
                                                                {
                                                                    webservice service = new webservice(
                                                                            context);
                                                                    try
                                                                    {
                                                                        // Parameter names and values are passed as parallel
                                                                        // arrays, so index 0 pairs "id" with dataId.
                                                                        boolean bol = service
                                                                                .callFromweb(
                                                                                        "getNewsnotesBean",
                                                                                        new String[]
                                                                                        { "id" },
                                                                                        new String[]
                                                                                        { dataId });
                                                                        if (bol)
                                                                        {
                                                                          
                                                                            String str = service
                                                                                    .getXmlString();
                                                                           
                                                                            // Gson returns null for empty input, which is why
                                                                            // the null check below also leads to LOAD_STATE_ERROR.
                                                                            detailData = new Gson()
                                                                                    .fromJson(
                                                                                            str,
                                                                                            Ssp_newsnotes.class);
                                                                            if (detailData == null)
                                                                            {
                                                                                loadState = Constants.LOAD_STATE_ERROR;
                                                                            }
                                                                            else
                                                                                loadState = Constants.LOAD_STATE_SUCCESS;
                                                                        }
                                                                        else
                                                                        {
                                                                            loadState = Constants.LOAD_STATE_ERROR;
                                                                        }
                                                                    }
                                                                    catch (JsonSyntaxException e)
                                                                    {
                                                                        e.printStackTrace();
                                                                        loadState = Constants.LOAD_STATE_ERROR;
                                                                    }
                                                                    // The state is copied into the message here, so the
                                                                    // main thread sees the value from send time even if
                                                                    // loadState is written again later.
                                                                    Message msg = handler
                                                                            .obtainMessage();
                                                                    Bundle bundle = new Bundle();
                                                                    bundle.putInt(
                                                                            "load_state",
                                                                            loadState);
                                                                    msg.setData(bundle);
                                                                    handler.sendMessage(msg);
                                                                }
                                                            };
                                                            
    /**
     * Runs on mediaThread, which setData starts. It asks getNnmedias for the article's media,
     * downloads each image-typed entry into images, and reports 10112 if at least one bitmap was
     * stored, otherwise 10111.
     */
    private Runnable            runnableMedia              = new Runnable()
                                                            {
                                                                
                                                                @Override
                                                                public void run()
                                                                {
                                                                    webservice service = new webservice(
                                                                            context);
                                                                    // 10111 is the default outcome. It is sent when the
                                                                    // call returns false, the JSON is malformed, the
                                                                    // list is null or empty, or no image was downloaded.
                                                                    loadState = 10111;
                                                                    try
                                                                    {
                                                                        boolean bol = service
                                                                                .callFromweb(
                                                                                        "getNnmedias",
                                                                                        new String[]
                                                                                        { "nnId" },
                                                                                        new String[]
                                                                                        { dataId });
                                                                        if ( bol )
                                                                        {
                                                                            String str = service.getXmlString();
                                                                            // The anonymous TypeToken subclass keeps the generic
                                                                            // type List<Ssp_nnmedia>, which erasure would
                                                                            // otherwise lose, so Gson builds Ssp_nnmedia
                                                                            // elements instead of plain maps.
                                                                            List<Ssp_nnmedia> list = new Gson()
                                                                            .fromJson( str, new TypeToken<List<Ssp_nnmedia>>()
                                                                            {
                                                                            }.getType() );
                                                                            // 服务器数据请求成功后
                                                                            if ( list != null && list.size() > 0 )
                                                                            {
                                                                                
                                                                                for (Ssp_nnmedia media : list)
                                                                                {
                                                                                    // Only media types jpg, jpeg, png, bmp and gif are
                                                                                    // fetched, compared ignoring case. A null type fails
                                                                                    // every equalsIgnoreCase check, so that entry is
                                                                                    // skipped.
                                                                                    if ("jpg".equalsIgnoreCase(media.getMediatype())
                                                                                            || "jpeg".equalsIgnoreCase(media.getMediatype())
                                                                                            || "png".equalsIgnoreCase(media.getMediatype())
                                                                                            || "bmp".equalsIgnoreCase(media.getMediatype())
                                                                                            || "gif".equalsIgnoreCase(media.getMediatype()))
                                                                                    {
                                                                                        // This local shadows the path field. The base comes
                                                                                        // from resource sspwebservice_cgdtpath, and
                                                                                        // mediapath is appended with no separator added, so
                                                                                        // the base must already end where the relative path
                                                                                        // begins.
                                                                                        String path = getResources().getString(R.string.sspwebservice_cgdtpath);
                                                                                        Bitmap bitmap = Gongju
                                                                                                .getBitmapFromServer(path
                                                                                                        + media.getMediapath());
                                                                                        // A failed download ends the whole loop, not just
                                                                                        // this entry. For example, with three images whose
                                                                                        // second download returns null, only the first
                                                                                        // bitmap is kept and the third is never requested.
                                                                                        if (bitmap == null)
                                                                                            break;
                                                                                        images.add(bitmap);
                                                                                    } 
                                                                                }
                                                                                // When at least one bitmap was stored, the state
                                                                                // becomes 10112, which makes the handler build the
                                                                                // pager.
                                                                                if ( images.size() > 0 )
                                                                                    loadState = 10112;
                                                                                                                                                            }
                                                                                                                                                            
                                                                        }
                                                                    }
                                                                    catch (JsonSyntaxException e)
                                                                    {
                                                                        e.printStackTrace();
                                                                    }
                                                                    Message msg = handler.obtainMessage();
                                                                    Bundle bundle = new Bundle();
                                                                    bundle.putInt("load_state", loadState);
                                                                    msg.setData( bundle );
                                                                    handler.sendMessage( msg );
                                                                }
                                                            };
                                                                                                                             
    /**
     * This field is initialised while the activity is constructed on the main thread, so the
     * Handler binds to the main looper and handleMessage runs there. Both worker threads post
     * their outcome here.
     */
    private Handler             handler                    = new Handler()
                                                            {
                                                                
                                                                @Override
                                                                public void handleMessage(Message msg)
                                                                {
                                                                    
                                                                    // getInt returns 0 when the key is missing, but
                                                                    // every message sent in this class carries
                                                                    // "load_state".
                                                                    int state = msg.getData().getInt("load_state");
                                                                    
                                                                  
                                                                    // Any state not listed below is ignored. After
                                                                    // LOAD_STATE_SUCCESS the progress bar stays visible
                                                                    // until the media thread's 10112 or 10111 arrives.
                                                                    switch (state)
                                                                    {
                                                                        case Constants.LOAD_STATE_SUCCESS:
                                                                            // setData also starts the media thread, so this case
                                                                            // leads to a second message later.
                                                                            setData();
                                                                             break;
                                                                        case 10112:
                                                                            refreshProgressBar.setVisibility( View.GONE );
                                                                            setMedia();
                                                                        
                                                                            break;
                                                                        // 10111 and 10110 only hide the progress bar, and
                                                                        // the article text stays on screen without a media
                                                                        // pager.
                                                                        case 10111:
                                                                        case 10110:
                                                                            refreshProgressBar.setVisibility( View.GONE );
                                                                            break;
                                                                        case Constants.LOAD_STATE_ERROR:
                                                                          
                                                                            // An article failure shows a short toast and closes
                                                                            // the screen, and nothing here retries the load.
                                                                            Toast.makeText(context, "数据加载错误",
                                                                                    Toast.LENGTH_SHORT).show();
                                                                            finish();
                                                                            break;
                                                                    }
                                                                }
                                                            };
                                                            
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or the platform throws. The
        // custom title layout is then applied with setFeatureInt after the content view is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.news_detail_view1);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.titlebar);
        // initUI must run before beginLoadData, because beginLoadData uses refreshProgressBar and
        // runnableData reads dataId.
        initUI();
        beginLoadData();
    }
    /**
     * Replaces any earlier media thread: it clears the old reference, interrupts that thread, and
     * starts a new thread running runnableMedia.
     */
    private void beginLoadMedia() {
        if ( mediaThread != null )
        {
            Thread temp = mediaThread;
            mediaThread = null;
            temp.interrupt();
           
        }
        mediaThread = new Thread( runnableMedia );
        mediaThread.start();
    }
    /**
     * Reads the article id and type from the Intent extras, binds the title bar and article views,
     * and hides the menu button.
     */
    private void initUI()
    {
        dataId = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");
        txtTitle = (TextView) findViewById(R.id.set_titleTextView);
        llBack = (LinearLayout) findViewById(R.id.lefttitlebar);
        imbMenu = (ImageButton) findViewById(R.id.set_title_saveButton);
        refreshProgressBar = (ProgressBar) findViewById(R.id.refresh_title_progressbar);
        // Calling equals on the literal also handles a null type, which falls through to
        // cgdt_title.
        if ("bmgg".equals(type))
        {
            txtTitle.setText(R.string.bmgg_title);
        }
        else
        {
            txtTitle.setText(R.string.cgdt_title);
        }
        llBack.setOnClickListener(btnBackClickListener);
        imbMenu.setVisibility(View.GONE);
        txtNNTitle = (TextView) findViewById(R.id.main_detail_title);
        txtNNTime = (TextView) findViewById(R.id.main_detail_time);
        llContent = (LinearLayout) findViewById(R.id.ll_content);
        txtNNSrc = (TextView) findViewById(R.id.main_detail_src);
        mediaFrameLayout = (FrameLayout) findViewById(R.id.main_detail_media_frame);
        
    }
    
    private void beginLoadData()
    {
        // The title-bar spinner is shown before the fetch starts, and only the media states 10112,
        // 10111 and 10110 hide it again.
        refreshProgressBar.setVisibility(View.VISIBLE);
        if (dataThread != null)
        {
            Thread temp = dataThread;
            dataThread = null;
            temp.interrupt();
        }
        dataThread = new Thread(runnableData);
        dataThread.start();
    }
    
    /**
     * Called only for state LOAD_STATE_SUCCESS, so detailData is non-null here.
     */
    @SuppressLint("SimpleDateFormat")
    private void setData()
    {
        // The media load starts before the text is filled in, so images download while the body is
        // laid out. The media thread uses only dataId, not detailData.
        beginLoadMedia();
        
        txtNNTitle.setText(detailData.getTitle());
        // getCreatetime is read as epoch milliseconds and formatted as 24-hour time in the
        // device's default time zone.
        String dateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(detailData.getCreatetime()));
        txtNNTime.setText("发布时间： " + dateString);
        // Each CRLF-separated part becomes its own TextView paragraph, and a bare \n does not
        // split. String.split drops trailing empty strings, so a note ending in CRLF adds no empty
        // paragraph, while blank lines in the middle still add empty TextViews.
        String[] desStrings = detailData.getNote().split("\r\n");
        for (String string : desStrings) {
            TextView txtContent = new TextView(context);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            txtContent.setLayoutParams(params);
            // The top padding is in raw pixels, while the text size below is set in sp.
            txtContent.setPadding(0, 20, 0, 0);
            txtContent.setGravity(Gravity.LEFT);
            txtContent.setTextColor(Color.BLACK);
            txtContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            txtContent.setText(string);
            llContent.addView(txtContent);
        }
        String src = detailData.getSrc();
      
        // A null or empty source is shown as the placeholder 未知 inside the brackets.
        txtNNSrc
                .setText("(来源 : "
                        + (src == null || "".equals(src) ? "未知" : src)
                        + ")");
    }
    
    /**
     * Builds one inflated page per bitmap, shows the media frame, attaches MediaPagerAdapter and
     * this activity as page listener, and adds one dot per page to dot_image_group with the first
     * dot selected. It runs only for state 10112, so images holds at least one bitmap.
     */
    private void setMedia()
    {
        medias = new ArrayList<View>();
        for (Bitmap bitmap : images)
        {
            View item = LayoutInflater.from(context).inflate(R.layout.news_detail_media_item_view, null);
            ImageView img1 = (ImageView) item.findViewById(R.id.media_imageview);
            Drawable drawable = new BitmapDrawable(bitmap);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // The bitmap is set as the view's background, so it is stretched to the view's bounds
            // rather than placed by an ImageView scale type.
            img1.setBackgroundDrawable(drawable);
            medias.add( item );
        }
        mediaFrameLayout.setVisibility( View.VISIBLE );
        mediaPager = (ViewPager) findViewById(R.id.main_detail_viewpagerLayout);
        mediaAdapter = new MediaPagerAdapter(context);
        mediaPager.setAdapter(mediaAdapter);
        mediaPager.setOnPageChangeListener(context);
        mediaPager.setCurrentItem(0);
        LinearLayout ll = (LinearLayout) findViewById(R.id.dot_image_group);
        // A single page hides the dot row, but one dot is still created below, so dots keeps one
        // entry per page.
        if (medias.size()==1) {
            ll.setVisibility(View.GONE);
        }
        dots = new ImageView[medias.size()];
        for (int i = 0; i < medias.size(); i++)
        {
            dots[i] = new ImageView(context);
            if (i == 0)
            {
                dots[i].setImageResource(R.drawable.dot_image_selected);
            }
            else
            {
                dots[i].setImageResource(R.drawable.dot_image_normal);
            }
            // Dots are 12 by 12 raw pixels with a 10-pixel left margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(12, 12);
            params.setMargins(10, 0, 0, 0);
            ll.addView(dots[i], params);
        }
        
    }
    
    /**
     * Required by the listener interface; scroll state is not used.
     */
    @Override
    public void onPageScrollStateChanged(int state)
    {
        
    }
    
    /**
     * Required by the listener interface; scroll offsets are not used.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        
    }
    
    /**
     * Marks the dot at position as selected and every other dot as normal. For example, with three
     * pages and position 2, dots 0 and 1 get dot_image_normal and dot 2 gets dot_image_selected.
     */
    @Override
    public void onPageSelected(int position)
    {
        for (int i = 0; i < medias.size(); i++)
        {
            dots[position].setImageResource(R.drawable.dot_image_selected);
            if (position != i)
            {
                dots[i].setImageResource(R.drawable.dot_image_normal);
            }
        }
    }
    
}
