/*
 * Requests one page of list items for a MyFragment from the getQwblListByCallet web call and posts
 * the outcome code to the fragment's handler. doReceiveAction fills receiveInfoList and
 * resultStateValue before run builds the message, so the handler reads a list that is already
 * updated. firstTime is read and written through the MyFragment class, so every MyFragment
 * instance shares one value.
 */
package cn.com.ixvelor.qwbl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

import cn.com.ixvelor.tools.Constants;
import cn.com.ixvelor.webservices.webservice;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class WlblRunnable2 implements Runnable
{

	private MyFragment activity;

	/**
	 * Every run sets it before its message is sent; a LOAD_TYPE_LOAD_MORE request with items
	 * reports LOAD_STATE_SUCCESS, as a first load does, with its page's size in loadmoreCount.
	 */
	private int resultStateValue;

	public WlblRunnable2(MyFragment context) {
		activity = context;
	}

	@Override
	public void run() {
		doReceiveAction();
		Message msg = activity.handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putInt("load_state", resultStateValue);
		msg.setData(bundle);
		activity.handler.sendMessage(msg);
	}

	private void doReceiveAction() {
		int pageNum = activity.pageNum;
		int pageCount = Constants.PAGE_COUNT;
		String curtimeString = "";
		String callet = activity.content;
		String isSelf = activity.isSelf;
		
		// Only refreshes send a time: the value saved under WlblActivity's class name, or "0" if
		// none has been saved yet.
		if(activity.loadStateType == Constants.LOAD_TYPE_UPDATE){
			SharedPreferences sharePreferences = activity.getActivity().getSharedPreferences("news_update_time", Context.MODE_PRIVATE);
			long lasttime = sharePreferences.getLong(WlblActivity.class.getName(), 0);
			curtimeString = lasttime+"";
		}
		
		try {
			webservice service = new webservice(activity.getActivity());
			// pageNum and PAGE_COUNT go as decimal strings, for example page 3 as "3".
			boolean flag = service.callFromweb("getQwblListByCallet", new String[]{"_pageNum","_pageCount", "curtimeString","firstTime","callet","isSelf"},
					new String[]{pageNum + "", pageCount + "", curtimeString,MyFragment.firstTime, callet,isSelf});
			if (flag) {
				String msgXml = service.getXmlString();
				Gson gson = new Gson();
		        // Gson yields null for an empty body; the check below replaces that with an empty
		        // list.
		        List<Ssp_Qwbl> resultlist = gson.fromJson(msgXml, new TypeToken<List<Ssp_Qwbl>>(){}.getType());
		        if (resultlist == null) {
		        	resultlist = new ArrayList<Ssp_Qwbl>();
				}
		        // Refreshed items are inserted at the front, and newUpdateCount records how many
		        // arrived, 0 included.
		        if (activity.loadStateType == Constants.LOAD_TYPE_UPDATE) {
		        	resultStateValue = Constants.LOAD_STATE_UPDATE_OK;
						if (resultlist.size() > 0) {
							activity.receiveInfoList.addAll(0, resultlist);
						}
					activity.newUpdateCount = resultlist.size();
		     	} else{					
					// No items on a load-more or first load gives NO_MORE.
					if (resultlist.size() == 0) {
						resultStateValue = Constants.LOAD_STATE_NO_MORE;
					}
					if (resultlist.size() > 0
							&& activity.loadStateType == Constants.LOAD_TYPE_LOAD_MORE) {
						resultStateValue = Constants.LOAD_STATE_SUCCESS;
						activity.loadmoreCount = resultlist.size();
						activity.receiveInfoList.addAll(resultlist);
					} else if (resultlist.size() > 0
							&& activity.loadStateType == Constants.LOAD_TYPE_LOAD_DEFAULT) {
						Ssp_Qwbl wl = resultlist.get(0);
						// The first item's createtime becomes the shared firstTime sent with later
						// requests, then the list is replaced rather than appended.
						MyFragment.firstTime  = wl.getCreatetime()+"";
						resultStateValue = Constants.LOAD_STATE_SUCCESS;
						activity.loadmoreCount = resultlist.size();
						activity.receiveInfoList.clear();
						activity.receiveInfoList.addAll(resultlist);
					} else if (resultlist.size() > 0) {
						// Items that arrive with any other load type are not kept; NODATA is
						// reported.
						resultStateValue = Constants.LOAD_STATE_NODATA;
 					}
				}	
			} else {
				resultStateValue = Constants.LOAD_STATE_ERROR;
			}
		} catch (Exception e) {
			// Exceptions from the call or parsing occur before the list changes and are reported
			// as ERROR, like a false flag.
			e.printStackTrace();
			resultStateValue = Constants.LOAD_STATE_ERROR;
		}
	}
}
