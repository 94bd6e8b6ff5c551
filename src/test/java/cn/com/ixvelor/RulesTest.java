package cn.com.ixvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

import cn.com.ixvelor.kuozhan.pullDownView.PullDownView;
import cn.com.ixvelor.socket.ClientConstant;
import cn.com.ixvelor.socket.SendRequest;
import cn.com.ixvelor.socket.SocketClient;
import cn.com.ixvelor.tools.tupianchuli;
import cn.com.ixvelor.webservices.webservice;
import cn.com.ixvelor.wybl.EventState;
import cn.com.ixvelor.wybl.MsgStateHandler;
import cn.com.ixvelor.wybl.xmlhelp;

/** The rules and error paths the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void webServiceReportsAnUnknownMethodAsAnError() throws Exception {
        Stand.server();
        webservice ws = new webservice(app);
        assertFalse(ws.callFromweb("noSuchMethod", new String[0], new String[0]));
        assertTrue(ws.toString().contains("404"));
    }

    @Test
    public void uploadIsRefusedForAnUnknownTypeOrAPathOutsideTheFiles() throws Exception {
        Stand.server();
        File f = new File(app.getCacheDir(), "x.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[100]);
        }
        ClientConstant c = new ClientConstant(app);
        assertTrue(SocketClient.sendFile(c.getServerip(), c.getPort(), f, SendRequest.sendRequest("upload", "t/x.jpg", "100")));
        assertFalse(SocketClient.sendFile(c.getServerip(), c.getPort(), f, SendRequest.sendRequest("other", "t/x.jpg", "100")));
        assertFalse(SocketClient.sendFile(c.getServerip(), c.getPort(), f, SendRequest.sendRequest("upload", "../x.jpg", "100")));
    }

    @Test
    public void reportRepliesAndStatesAreRead() throws Exception {
        xmlhelp x = new xmlhelp();
        assertEquals("1", x.resultcode("<result><resultcode>1</resultcode><eventid>e1</eventid><score>2</score></result>"));
        assertEquals("e1", x.getEventid());
        assertEquals("2", x.getScore());
        assertNull(new xmlhelp().resultcode("not xml"));

        MsgStateHandler h = new MsgStateHandler();
        SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(
                "<result><resultcode>1</resultcode><item><msgid>e1</msgid><state>处理中</state></item></result>"
                        .getBytes(StandardCharsets.UTF_8)), h);
        EventState s = h.getTaskList().get(0);
        assertEquals("处理中", s.getState());
        assertEquals("", s.getFqtype());
        assertEquals("", s.getTouseradvice());
    }

    @Test
    public void picturesAreScaledDownAndStampedInPlace() throws Exception {
        File f = new File(app.getCacheDir(), "big.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(2600, 1950, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        Bitmap b = tupianchuli.scalePicture2(f.getPath());
        assertTrue(b.getWidth() < 1300 && b.getWidth() >= 640 && b.getHeight() >= 480);
        assertTrue(b.isMutable());
        Bitmap r = tupianchuli.rotateBitmapByDegree(b, 90);
        assertEquals(b.getWidth(), r.getHeight());
        assertEquals(0, tupianchuli.readPictureDegree(f.getPath()));
    }

    @Test
    public void onlyAPullPastTheThresholdRefreshesAndOnlyOnce() {
        PullDownView pull = new PullDownView(app, null);
        int[] updates = {0};
        pull.setUpdateHandle(() -> updates[0]++);
        drag(pull, 40);
        assertEquals(0, updates[0]);
        drag(pull, 600);
        assertEquals(1, updates[0]);
        drag(pull, 600);
        assertEquals(1, updates[0]);
        pull.didActionFinished(new java.util.Date());
        drag(pull, 600);
        assertEquals(2, updates[0]);
    }

    private static void drag(PullDownView pull, int dy) {
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 10 + dy, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
    }
}
