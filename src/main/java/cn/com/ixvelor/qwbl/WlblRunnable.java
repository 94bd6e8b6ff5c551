package cn.com.ixvelor.qwbl;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

import cn.com.ixvelor.webservices.webservice;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches one page of Ssp_Qwbl for WlblActivity, merges it into receiveInfoList and reports the
 * outcome to the activity's handler as "load_state".
 */
public class WlblRunnable implements Runnable
{

	private WlblActivity activity;

	/**
	 * Every run sets it before its message is sent; a 10106 request with items reports 1001, as a
	 * first load does, with its page's size in loadmoreCount.
	 */
	private int resultStateValue;

	public WlblRunnable(WlblActivity context) {
		activity = context;
	}

	@Override
	public void run() {
		// Must finish before the message is built, since the message carries resultStateValue.
		doReceiveAction();
		Message msg = activity.handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putInt("load_state", resultStateValue);
		msg.setData(bundle);
		activity.handler.sendMessage(msg);
	}

	private void doReceiveAction() {
		int pageNum = activity.pageNum;
		// Must stay equal to the 7 in the handler's loadmoreCount check.
		int pageCount = 7;
		String curtimeString = "";
		String callet = activity.content;
		String isSelf = activity.isSelf;
		
		if(activity.loadStateType == 10105){
			SharedPreferences sharePreferences = activity.getSharedPreferences("news_update_time", 0);
			// Defaults to 0, so "0" is sent when no time has been saved yet.
			long lasttime = sharePreferences.getLong(WlblActivity.class.getName(), 0);
			curtimeString = lasttime+"";
		}
		
		try {
			webservice service = new webservice(activity);
			boolean flag = service.callFromweb("getQwblListByCallet", new String[]{"_pageNum","_pageCount", "curtimeString","firstTime","callet","isSelf"},
					new String[]{pageNum + "", pageCount + "", curtimeString,activity.firstTime, callet,isSelf});
			if (flag) {
				String msgXml = service.getXmlString();
				Gson gson = new Gson();
		        List<Ssp_Qwbl> resultlist = gson.fromJson(msgXml, new TypeToken<List<Ssp_Qwbl>>(){}.getType());
		        // Gson returns null for empty input; this is treated as an empty page.
		        if (resultlist == null) {
		        	resultlist = new ArrayList<Ssp_Qwbl>();
				}
		        if (activity.loadStateType == 10105) {
		        	resultStateValue = 10101;
						if (resultlist.size() > 0) {
							// New items go in at index 0, ahead of those already shown.
							activity.receiveInfoList.addAll(0, resultlist);
						}
					activity.newUpdateCount = resultlist.size();
		     	} else{					
					if (resultlist.size() == 0) {
						resultStateValue = 10107;
					}
					if (resultlist.size() > 0
							&& activity.loadStateType == 10106) {
						resultStateValue = 1001;
						activity.loadmoreCount = resultlist.size();
						activity.receiveInfoList.addAll(resultlist);
					} else if (resultlist.size() > 0
							&& activity.loadStateType == 10104) {
						Ssp_Qwbl wl = resultlist.get(0);
						// firstTime comes from the first item's createtime and is sent with later
						// requests.
						activity.firstTime  = wl.getCreatetime()+"";
						resultStateValue = 1001;
						activity.loadmoreCount = resultlist.size();
						activity.receiveInfoList.clear();
						activity.receiveInfoList.addAll(resultlist);
					} else if (resultlist.size() > 0) {
						resultStateValue = 1000;
 					}
				}	
			} else {
				resultStateValue = 10103;
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultStateValue = 10103;
		}
	}
}
