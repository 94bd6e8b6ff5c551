/*
 * Applies a theme saved in the "them" preferences before the activity is built, and keeps the
 * theme id and number in static fields shared by every subclass.
 */
package cn.com.ixvelor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.com.ixvelor.ssp.quzhou.R;

public class BaseActivity extends Activity {

    /**
     * Both hold -1 until the first onCreate reads the preferences; after that they hold the latest
     * values read.
     */
    public static int THEMEID = -1;
    public static int THEMNUM = -1;
    public SharedPreferences sPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sPreferences = this.getSharedPreferences("them",
                Context.MODE_PRIVATE);
        // Falls back to R.style.titlebarstyle and number 0 when nothing has been saved yet.
        THEMEID = sPreferences.getInt("them_style",
                R.style.titlebarstyle);
        THEMNUM = sPreferences.getInt("them_number",
                0);
        // Must run before super.onCreate so the saved theme is in place before the window and its
        // views are set up.
        setTheme(THEMEID);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
