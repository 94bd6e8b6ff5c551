package cn.com.ixvelor.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 工具类
 */
public class Gongju {

    /**
     * 网络是否连通
     */
    public static boolean isConnect(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * 当前网络的类型(接入点名称，如ctwap、ctnet，没有则为wifi、mobile)，小写
     */
    public static String netType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null) {
            return "";
        }
        String name = info.getExtraInfo() != null ? info.getExtraInfo() : info.getTypeName();
        return name == null ? "" : name.toLowerCase();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
