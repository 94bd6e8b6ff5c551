package cn.com.ixvelor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpShot {
    static void shot(Activity a, String name) throws Exception {
        View decor = a.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/shot/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    @Test public void t() throws Exception {
        Stand.server();
        shot(Robolectric.buildActivity(cn.com.ixvelor.main.MainAcitivity.class).setup().get(), "main");
        shot(Robolectric.buildActivity(cn.com.ixvelor.gengduo.SettingActivity.class).setup().get(), "setting");
        shot(Robolectric.buildActivity(cn.com.ixvelor.gengduo.RegisterActivity.class).setup().get(), "register");
        shot(Robolectric.buildActivity(cn.com.ixvelor.gengduo.MenuListActivity.class).setup().get(), "menu");
    }
}
