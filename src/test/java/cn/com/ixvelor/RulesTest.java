/*
 * Robolectric checks of two rules: a large JPEG is scaled down by tupianchuli.scalePicture2, and a
 * PullDownView refreshes only on a long enough pull and not again until the refresh is reported
 * finished.
 */
package cn.com.ixvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import cn.com.ixvelor.kuozhan.pullDownView.PullDownView;
import cn.com.ixvelor.tools.tupianchuli;

/** The rules and error paths the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void largePictureComesDownInSize() throws Exception {
		File f = new File(app.getCacheDir(), "big.jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A 2600×1950 source, so the result must come out under half that width yet at least
			// 640×480.
			Bitmap.createBitmap(2600, 1950, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		Bitmap b = tupianchuli.scalePicture2(f.getPath());
		assertTrue(b.getWidth() < 1300 && b.getWidth() >= 640 && b.getHeight() >= 480);
	}

	@Test
	public void onlyAPullPastTheThresholdRefreshesAndOnlyOnce() {
		PullDownView pull = new PullDownView(app, null);
		int[] updates = {0};
		// The count lives in a one-element array because the lambda cannot assign a local
		// variable.
		pull.setUpdateHandle(() -> updates[0]++);
		Stand.pull(pull, 40);
		assertEquals(0, updates[0]);
		Stand.pull(pull, 600);
		assertEquals(1, updates[0]);
		// A second long pull while the first refresh is still open must not call the handle;
		// didActionFinished opens it again.
		Stand.pull(pull, 600);
		assertEquals(1, updates[0]);
		pull.didActionFinished(new java.util.Date());
		Stand.pull(pull, 600);
		assertEquals(2, updates[0]);
	}
}
