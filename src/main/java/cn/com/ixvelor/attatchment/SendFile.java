/*
 * Uploads local media files to a file server over a socket, then registers the uploaded server
 * paths with a web service. It comes in three flavours: event media, qwbl media and user avatars.
 * Each public isSend* method first runs an upload pass that fills namelist and server_dirlist. It
 * then runs a record pass that joins those lists into ';'-terminated strings and calls a web
 * method, so recording only happens after every upload has succeeded. The two lists are instance
 * state cleared at the start of each upload pass, so calls on one instance must not overlap.
 */
package cn.com.ixvelor.attatchment;

import android.content.Context;
import android.util.Log;

import cn.com.ixvelor.socket.ClientConstant;
import cn.com.ixvelor.socket.SendRequest;
import cn.com.ixvelor.socket.SocketClient;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.webservices.webservice;
import cn.com.ixvelor.wybl.xmlhelp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SendFile {
    private Context mContext;
    private ArrayList<String> filelist = new ArrayList<String>();
    /**
     * Local file names, filled in the same order as server_dirlist, so the two lists can be read
     * by the same index.
     */
    private ArrayList<String> namelist = new ArrayList<String>();
    /**
     * Server-side paths of the files uploaded in the latest pass, read by the sendMdiamsg*
     * builders.
     */
    private ArrayList<String> server_dirlist = new ArrayList<String>();

    /**
     * Raw response of the latest avatar_upload call; static, so it is shared by all instances and
     * overwritten by each avatar send.
     */
    public static String xmls;

    public SendFile(Context context) {
        mContext = context;
    }

    /**
     * A null list is failure; an empty list is success with no network call. Otherwise the upload
     * must succeed before the record call is made, and both must succeed to return true.
     */
    public boolean isSendSuccess(ArrayList<String> fiList, String eventid, String casetype) {

        if (fiList == null) {
            return false;//规定返回false
        } else if (fiList.size() == 0) {
            return true;// 没有文件需要发送，视为成功
        } else {

            filelist = fiList;

            if (sendMedia(fiList, eventid))
                if (sendMdiamsg(eventid, casetype)) {
                    return true;
                }
        }
        return false;
    }


    private boolean sendMedia(List<String> piclist, String eventid) {

        // Stays false when none of the listed paths exists, so a list made only of missing files
        // fails.
        boolean sendResult = false;
        // The first three '-'-separated parts of the system time become the leading directories of
        // each server path.
        String[] strTime = Gongju.getSystemtime().split("-");
        namelist.clear();
        server_dirlist.clear();

        try {
            for (int i = 0; i < piclist.size(); i++) {
                String path = piclist.get(i);
                File fd_send = new File(path);
                // Paths that don't exist are skipped and added to neither list, so they are
                // neither uploaded nor recorded.
                if (fd_send != null && fd_send.exists()) {
                    namelist.add(fd_send.getName());

                    // Strips one leading zero, so a part "07" becomes "7". Once stripped, the
                    // parts no longer start with "0", so later files in the same pass get the same
                    // directory.
                    if (strTime[1].startsWith("0")) {
                        strTime[1] = strTime[1].substring(1);
                    }
                    if (strTime[2].startsWith("0")) {
                        strTime[2] = strTime[2].substring(1);
                    }
                    //通讯过程参数
                    String inSql_dir = strTime[0] + "/" + strTime[1] + "/" + strTime[2] + "/" + eventid + "/";
                    inSql_dir += fd_send.getName();
                    // The socket request uses the path without a prefix, while the record keeps
                    // "/media/" in front. For example, parts "A", "07", "3", event "E1" and file
                    // "x.jpg" give "A/7/3/E1/x.jpg" and "/media/A/7/3/E1/x.jpg".
                    server_dirlist.add("/media/" + inSql_dir);

                    String filesize = String.valueOf(fd_send.length());
                    String request = "upload";
                    String send_Request = SendRequest.sendRequest(request, inSql_dir, filesize);//发送的xml
                    // Up to three attempts per file; the loop stops at the first success.
                    int trys = 3;
                    ClientConstant clientc = new ClientConstant(mContext);
                    do {
                        sendResult = SocketClient.sendFile(clientc.getServerip(), clientc.getPort(),
                                fd_send, send_Request);

                        trys--;
                    } while (!sendResult && trys > 0);

                    // One failed file ends the pass at once, so later files are not sent and the
                    // record step is skipped.
                    if (!sendResult) {

                        return sendResult;//前面没有传过去的话，就不需要写数据库了 也不要删除文件

                    }
                }

                // Pauses 100 ms after every list entry, missing files included.
                Thread.sleep(100);
            }
            // Reaching here means every existing file was uploaded, because any failure already
            // returned false.
            return sendResult;//发送完之后返回
        } catch (InterruptedException e) {
            e.printStackTrace();

        }
        return sendResult;
    }


    /**
     * Same pass as sendMedia, but it sends the "avatar" request and stores server paths without
     * the "/media/" prefix; sendMdiainfoAvatar later puts "avatar/" in front.
     */
    private boolean sendMediaAvatar(List<String> piclist, String eventid) {

        boolean sendResult = false;
        String[] strTime = Gongju.getSystemtime().split("-");
        namelist.clear();
        server_dirlist.clear();

        try {
            for (int i = 0; i < piclist.size(); i++) {
                String path = piclist.get(i);
                File fd_send = new File(path);
                if (fd_send != null && fd_send.exists()) {
                    namelist.add(fd_send.getName());

                    if (strTime[1].startsWith("0")) {
                        strTime[1] = strTime[1].substring(1);
                    }
                    if (strTime[2].startsWith("0")) {
                        strTime[2] = strTime[2].substring(1);
                    }
                    //通讯过程参数
                    String inSql_dir = strTime[0] + "/" + strTime[1] + "/" + strTime[2] + "/" + eventid + "/";
                    inSql_dir += fd_send.getName();
                    server_dirlist.add(inSql_dir);

                    String filesize = String.valueOf(fd_send.length());
                    String request = "avatar";
                    String send_Request = SendRequest.sendRequest(request, inSql_dir, filesize);//发送的xml
                    int trys = 3;
                    ClientConstant clientc = new ClientConstant(mContext);
                    do {
                        sendResult = SocketClient.sendFile(clientc.getServerip(), clientc.getPort(),
                                fd_send, send_Request);

                        trys--;
                    } while (!sendResult && trys > 0);

                    if (!sendResult) {

                        return sendResult;//前面没有传过去的话，就不需要写数据库了 也不要删除文件

                    }
                }

                Thread.sleep(100);
            }
            return sendResult;//发送完之后返回
        } catch (InterruptedException e) {
            e.printStackTrace();

        }
        return sendResult;
    }

    /**
     * Joins the lists of the latest upload pass, one ';' after each entry, and hands the strings
     * to sendMdiainfo.
     */
    private boolean sendMdiamsg(String eventid, String casetype) {
        String filetype = "";
        String sendfilepath = "";
        String filename = "";
        for (int i = 0; i < server_dirlist.size(); i++) {
            String tmpfile = server_dirlist.get(i).toLowerCase();
            // The extension match ignores case: .jpg/.png give 0, .mp3/.war/.amr give 1, and
            // .3gp/.mp4 give 2. Other extensions add no type entry, so the type string can then be
            // shorter than the path string.
            if (tmpfile.endsWith(".jpg") || tmpfile.endsWith(".png")) {
                filetype = filetype + "0;";
            } else if (tmpfile.endsWith(".mp3") || tmpfile.endsWith(".war") || tmpfile.endsWith(".amr")) {
                filetype = filetype + "1;";
            } else if (tmpfile.endsWith(".3gp") || tmpfile.endsWith(".mp4")) {
                filetype = filetype + "2;";
            }
            // For "/media/A/7/3/E1/x.jpg" and "/media/A/7/3/E1/y.mp4", the types become "0;2;" and
            // the paths become "/media/A/7/3/E1/x.jpg;/media/A/7/3/E1/y.mp4;".
            sendfilepath = sendfilepath + server_dirlist.get(i) + ";";
            filename = filename + namelist.get(i) + ";";
        }
        //上传完成后发送消息到后台，记录数据库中，参数为上传文件类型以“;”拼接的字符串、上传文件路径以“;”拼接的字符串
        boolean result = sendMdiainfo(filetype, sendfilepath, filename, eventid, casetype);
        return result;
    }


    private boolean sendMdiainfo(String filetype, String filepath, String filename, String eventid, String pictype) {
        boolean success = false;
        Gongju.GetSystime();
        webservice wrs = new webservice(mContext);// 多媒体信息
        // Records the media against the event, sent as msgId, with the joined type and path
        // strings.
        boolean resultxml = wrs.callFromweb("sendMsgMedialist",
                new String[]{"msgId", "mediaType", "path"},
                new String[]{eventid, filetype, filepath});
        // A false return means the web call itself failed. Success also needs resultcode to read
        // "1" from the response XML; a parse exception is logged and counts as failure.
        if (resultxml) {// 现在已写到数据库里了

            String sendMeialxml = wrs.getXmlString();// 上报事件类型的返回结果//此时是xml
            try {
                xmlhelp xh = new xmlhelp();
                String results = xh.resultcode(sendMeialxml);
                if (results != null && results.equals("1")) {
                    success = true;// 既返回1，就是得到了真正返回的true
                }
            } catch (Exception e) {
                Log.i("sendMsgMedialist", wrs.toString());
            }
        }
        return success;
    }


    /**
     * 驻外部办理发送多媒体信息
     *
     * @param fiList
     * @param eventid
     * @param casetype
     */
    public boolean isSendSuccessQwbl(ArrayList<String> fiList, String eventid, String casetype) {

        if (fiList == null) {
            return false;//规定返回false
        } else if (fiList.size() == 0) {
            return true;// 没有文件需要发送，视为成功
        } else {

            filelist = fiList;

            // Same upload pass as isSendSuccess; only the record step differs.
            if (sendMedia(fiList, eventid))
                if (sendMdiamsgQwbl(eventid, casetype)) {
                    return true;
                }
        }
        return false;
    }

    /**
     * The same null and empty rules as isSendSuccess apply. casetype is later sent as the calltel
     * parameter, and userid names the account that owns the avatar.
     */
    public boolean isSendAvatar(ArrayList<String> fiList, String eventid, String casetype, String userid) {

        if (fiList == null) {
            return false;//规定返回false
        } else if (fiList.size() == 0) {
            return true;// 没有文件需要发送，视为成功
        } else {

            filelist = fiList;

            if (sendMediaAvatar(fiList, eventid))
                if (sendMdiamsgAvatar(eventid, casetype, userid)) {
                    return true;
                }
        }
        return false;
    }


    private boolean sendMdiamsgQwbl(String eventid, String casetype) {
        String filetype = "";
        String sendfilepath = "";
        String filename = "";
        for (int i = 0; i < server_dirlist.size(); i++) {
            // Same joining and type codes as sendMdiamsg.
            String tmpfile = server_dirlist.get(i).toLowerCase();
            if (tmpfile.endsWith(".jpg") || tmpfile.endsWith(".png")) {
                filetype = filetype + "0;";
            } else if (tmpfile.endsWith(".mp3") || tmpfile.endsWith(".war") || tmpfile.endsWith(".amr")) {
                filetype = filetype + "1;";
            } else if (tmpfile.endsWith(".3gp") || tmpfile.endsWith(".mp4")) {
                filetype = filetype + "2;";
            }
            sendfilepath = sendfilepath + server_dirlist.get(i) + ";";
            filename = filename + namelist.get(i) + ";";
        }
        //上传完成后发送消息到后台，记录数据库中，参数为上传文件类型以“;”拼接的字符串、上传文件路径以“;”拼接的字符串
        boolean result = sendMdiainfoQwbl(filetype, sendfilepath, filename, eventid, casetype);
        return result;
    }

    private boolean sendMdiainfoQwbl(String filetype, String filepath, String filename, String eventid, String pictype) {
        boolean success = false;
        Gongju.GetSystime();
        webservice wrs = new webservice(mContext);// 多媒体信息
        // Sends qwblid where sendMdiainfo sends msgId.
        boolean resultxml = wrs.callFromweb("qwblmedia_upload",
                new String[]{"qwblid", "mediaType", "path"},
                new String[]{eventid, filetype, filepath});
        if (resultxml) {// 现在已写到数据库里了
            String sendMeialxml = wrs.getXmlString();// 上报事件类型的返回结果
            try {
                // Succeeds only when the whole response text is exactly "good", with no XML
                // parsing.
                if (sendMeialxml.equals("good")) {
                    success = true;// 返回good即表示成功
                }
            } catch (Exception e) {
                Log.i("sendMsgMedialist", wrs.toString());
            }
        }
        return success;
    }

    private boolean sendMdiamsgAvatar(String eventid, String casetype, String userid) {
        String filetype = "";
        String sendfilepath = "";
        String filename = "";
        for (int i = 0; i < server_dirlist.size(); i++) {
            String tmpfile = server_dirlist.get(i);
            // Unlike the other builders, this match is case-sensitive and only ".jpg" gives type
            // 0.
            if (tmpfile.endsWith(".jpg")) {
                filetype = filetype + "0;";
            } else if (tmpfile.endsWith(".mp3") || tmpfile.endsWith(".war") || tmpfile.endsWith(".amr")) {
                filetype = filetype + "1;";
            } else if (tmpfile.endsWith(".3gp") || tmpfile.endsWith(".mp4")) {
                filetype = filetype + "2;";
            }
            sendfilepath = sendfilepath + server_dirlist.get(i) + ";";
            filename = filename + namelist.get(i) + ";";
        }
        //上传完成后发送消息到后台，记录数据库中，参数为上传文件类型以“;”拼接的字符串、上传文件路径以“;”拼接的字符串
        boolean result = sendMdiainfoAvatar(filetype, sendfilepath, filename, eventid, casetype, userid);
        return result;
    }

    private boolean sendMdiainfoAvatar(String filetype, String filepath, String filename, String eventid, String pictype, String userid) {
        boolean success = false;
        webservice wrs = new webservice(mContext);// 多媒体信息
        // The path string gets "avatar/" in front, and pictype, which carries casetype, is sent as
        // calltel.
        boolean resultxml = wrs.callFromweb("avatar_upload",
                new String[]{"userid", "calltel", "path"},
                new String[]{userid, pictype, "avatar/" + filepath});
        if (resultxml) {// 现在已写到数据库里了

            xmls = wrs.getXmlString();// 上报事件类型的返回结果
            try {
                // Uses contains rather than equals, so any response that includes "good" counts as
                // success.
                if (xmls.contains("good")) {
                    success = true;// 返回中含good即表示成功
                }
            } catch (Exception e) {
                Log.i("sendMsgMedialist", wrs.toString());
            }
        }
        return success;
    }
}
