/*
 * Process-wide application object. On start it sets up the map engine, GPS updates, storage paths
 * and the image loader, and from then on it holds the last GPS fix and the logged-in user for the
 * rest of the app. Other code reaches it through the static getInstance. Location updates flow
 * from the listener into the latitude and longitude strings, which the getters hand out unchanged.
 * The logged-in user is cached in memory and mirrored to the "login_user_info" preferences.
 */
package cn.com.ixvelor.appcontext;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.com.ixvelor.tools.SdcardInfo;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;

public class SspApplication extends Application {
    /**
     * Set at the start of onCreate and read by every toast in this class, including the static
     * listener.
     */
    private static SspApplication mInstance = null;
    public BMapManager mBMapManager = null;
    /**
     * Starts true; the map permission callback sets it false on any non-zero code and true on
     * zero.
     */
    public boolean m_bKeyRight = true;
    private LocationManager locationManager = null;
    public String File_Pic = "";
    public String File_Video = "";
    public String File_Voice = "";
    public String File_Down = "";
    public static boolean hadstoragecard = false;
    /**
     * Only refreshed when a card exists, so it stays true when no card is present.
     */
    public static boolean storageisfull = true;
    // 经纬度以微度（度 × 1E6）表示
    public static final GeoPoint GEO_QUZHOU = new GeoPoint(28942687, 118883172);
    public int Poiscope1 = 500;//查看范围
    public int Poiscope2 = 1000;
    public int Poiscope3 = 2000;
    /**
     * Null until the first fix arrives, and empty strings after the provider is disabled, so
     * readers can tell "no fix yet" from "GPS turned off".
     */
    private String m_Latitude;
    private String m_Longitude;
    private SharedPreferences sp;

    public String getM_Latitude() {
        return m_Latitude;
    }

    public String getM_Longitude() {
        return m_Longitude;
    }

    public List<String> listCarNo = new ArrayList<String>();

    public List<String> getListCarNo() {
        return listCarNo;
    }

    public void setListCarNo(List<String> listCarNo) {
        this.listCarNo = listCarNo;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the init calls below, because each of them shows its toasts through
        // getInstance().
        mInstance = this;
        initEngineManager(this);
        initGpsManage(this);
        checkSdcardInfo();

        // Runs once here so the shared ImageLoader is configured before any screen asks it for an
        // image.
        initImageLoader(this.getApplicationContext());

        // Opened last, so getLoginUser and setLoginUser only work once onCreate has finished.
        sp = getSharedPreferences("login_user_info", Context.MODE_PRIVATE);
    }

    /**
     * Configures the shared ImageLoader singleton. Loader threads run two steps below normal
     * priority, memory keeps one size per image, disk cache files get MD5-based names, and the
     * newest queued request is served first.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs() // Remove for release app
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Copies the storage folder paths from SdcardInfo's static fields and records whether a card
     * exists. The full-card check only runs when a card is found.
     */
    private void checkSdcardInfo() {
        SdcardInfo sd = new SdcardInfo();
        File_Pic = SdcardInfo.File_Pic;
        File_Video = SdcardInfo.File_Video;
        File_Voice = SdcardInfo.File_Voice;
        File_Down = SdcardInfo.File_Download;
        hadstoragecard = sd.isExistSDcard();
        if (hadstoragecard) {
            storageisfull = sd.Sdcardisfull();
        }
        if (!hadstoragecard) {
            Toast.makeText(
                    SspApplication.getInstance().getApplicationContext(),
                    "没有存储卡是无法随手拍的！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 检测系统是否开启GPS服务
     */
    public boolean isopenGps() {
        // Needs locationManager to be set already; initGpsManage assigns it immediately before its
        // first call here.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 获取GPS管理器
     */
    private void initGpsManage(Context context) {
        locationManager = (LocationManager) context
                .getSystemService(LOCATION_SERVICE);
        // When GPS is off, only a warning is shown and the listener is never registered, so the
        // coordinate getters keep returning null.
        if (!isopenGps()) {
            Toast.makeText(
                    SspApplication.getInstance().getApplicationContext(),
                    "GPS未打开会影响上报问题的定位信息!", Toast.LENGTH_LONG).show();
        } else {
            // 获取Location Provider
            Criteria criteria = new Criteria();

            // These criteria only steer getBestProvider; the check below overrides its choice
            // anyway.
            criteria.setAccuracy(Criteria.ACCURACY_FINE);

            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            String provider = locationManager.getBestProvider(criteria, true);

            // Whatever provider the criteria pick, updates always come from GPS_PROVIDER.
            if (!provider.equalsIgnoreCase(android.location.LocationManager.GPS_PROVIDER)) {
                provider = android.location.LocationManager.GPS_PROVIDER;
            }
            // Asks for a fix at most every 1000 ms with no minimum distance, delivered to
            // locationListener.
            locationManager.requestLocationUpdates(provider, 1000, 0f,
                    locationListener);

        }
    }

    private final LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            // Stores the coordinates as decimal-degree strings; a null location leaves the
            // previous fix in place.
            if (location != null) {
                m_Latitude = String.valueOf(location.getLatitude());
                m_Longitude = String.valueOf(location.getLongitude());
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.i("SuperMap_city", "GPS_CLOSE");
            // Cleared to empty strings rather than null, so the previous fix is no longer
            // reported.
            m_Latitude = "";
            m_Longitude = "";
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.i("SuperMap_city", "GPS_OPEN");

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    };

    /**
     * Creates the BMapManager only once, but calls init with a new MyGeneralListener on every
     * call. A false result only shows a toast and is not retried.
     */
    public void initEngineManager(Context context) {
        if (mBMapManager == null) {
            mBMapManager = new BMapManager(context);
        }
        if (!mBMapManager.init(new MyGeneralListener())) {
            Toast.makeText(
                    SspApplication.getInstance().getApplicationContext(),
                    "BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
        }
    }

    public static SspApplication getInstance() {
        return mInstance;
    }

    /**
     * In-memory copy of the current user; null means it is rebuilt from preferences on the next
     * getLoginUser.
     */
    private Reportuser loginUser;

    public Reportuser getLoginUser() {
        // Rebuilt only when no user is cached. Missing keys read as empty strings, so the result
        // is never null, and an empty id means no login was saved. Score, yzm, create time, freeze
        // reason and active state are not restored.
        if (loginUser == null) {
            loginUser = new Reportuser();
            loginUser.setName(sp.getString("username", ""));
            loginUser.setId(sp.getString("userid", ""));
            loginUser.setPasswd(sp.getString("password", ""));
            loginUser.setRealname(sp.getString("realname", ""));
            loginUser.setAvatarpath(sp.getString("avatar", ""));
            loginUser.setCalltel(sp.getString("calltel", ""));
            loginUser.setAddr(sp.getString("address", ""));
        }
        return loginUser;
    }

    public void setLoginUser(Reportuser loginUser) {
        this.loginUser = loginUser;
        // Passing null clears only the cache. The saved keys stay, so the next getLoginUser
        // reloads the previous user.
        if (loginUser != null) {
            // Each field is saved with its own commit. Only the seven string fields read back by
            // getLoginUser are stored.
            sp.edit().putString("username", loginUser.getName()).commit();
            sp.edit().putString("userid", loginUser.getId()).commit();
            sp.edit().putString("password", loginUser.getPasswd()).commit();
            sp.edit().putString("realname", loginUser.getRealname()).commit();
            sp.edit().putString("avatar", loginUser.getAvatarpath()).commit();
            sp.edit().putString("calltel", loginUser.getCalltel()).commit();
            sp.edit().putString("address", loginUser.getAddr()).commit();
        }
    }

    // 常用事件监听，用来处理通常的网络错误，授权验证错误等
    public static class MyGeneralListener implements MKGeneralListener {

        /**
         * Only codes 2 and 3 produce a message; any other network code is ignored.
         */
        @Override
        public void onGetNetworkState(int iError) {
            if (iError == 2) {
                Toast.makeText(
                        SspApplication.getInstance().getApplicationContext(),
                        "您的网络出错啦！",
                        Toast.LENGTH_LONG).show();
            } else if (iError == 3) {
                Toast.makeText(
                        SspApplication.getInstance().getApplicationContext(),
                        "输入正确的检索条件！", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onGetPermissionState(int iError) {
            // Any non-zero code counts as a failed key check and clears m_bKeyRight; zero sets it
            // and confirms with a toast.
            if (iError != 0) {
                Toast.makeText(SspApplication.getInstance().getApplicationContext(),
                        "请输入正确的授权Key,并检查您的网络连接是否正常！error: " + iError, Toast.LENGTH_LONG).show();
                SspApplication.getInstance().m_bKeyRight = false;
            } else {
                SspApplication.getInstance().m_bKeyRight = true;
                Toast.makeText(SspApplication.getInstance().getApplicationContext(),
                        "key认证成功", Toast.LENGTH_LONG).show();
            }
        }

    }
}
