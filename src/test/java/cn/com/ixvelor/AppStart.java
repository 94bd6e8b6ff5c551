package cn.com.ixvelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cn.com.ixvelor.ssp.quzhou.R;
import standin.StandInServer;

/**
 * The start command (README): starts the stand-in server, then the app as a phone's launcher
 * would (the manifest's application and LAUNCHER activity) in its host Robolectric, and follows
 * the screens it opens until it settles, printing each one and writing a PNG of it under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StandInServer server = new StandInServer(new File("target/server-files")).start();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		File dir = new File("target/screens");
		dir.mkdirs();
		for (int n = 1; intent != null && n <= 10; n++) {
			Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			Intent[] next = new Intent[1];
			try {
				Stand.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
			} catch (AssertionError settled) {
				// no further screen: the app has settled
			}
			View decor = a.getWindow().getDecorView();
			decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			File png = new File(dir, n + "-" + a.getClass().getSimpleName() + ".png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			TextView title = a.findViewById(R.id.set_titleTextView);
			System.out.println("screen " + n + ": " + a.getClass().getName() + " \""
					+ (title != null ? title.getText() : a.getTitle()) + "\""
					+ (ShadowToast.getLatestToast() != null ? " toast \"" + ShadowToast.getTextOfLatestToast() + "\"" : "")
					+ " -> " + png);
			intent = next[0] != null && next[0].getComponent() != null ? next[0] : null;
		}
		server.stop();
	}
}
