/*
 * Fetches one page of Qwbl records off the UI thread and reports the outcome to a Handler. run
 * calls doReceiveAction, which calls the getQwblListByCallet web method, parses the JSON reply
 * with Gson into Ssp_Qwbl items and sets a load-state code. run then sends that code and the list
 * in one Message bundle. For refresh loads, the saved update time is read from shared preferences
 * first.
 */
package cn.com.ixvelor.qwbl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.com.ixvelor.tools.Constants;
import cn.com.ixvelor.webservices.webservice;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class QwblThread extends Thread implements Runnable {

	private Activity mContent;
	private String phoneString;
	private String ismyself;
	/**
	 * curtime stays empty unless a refresh load reads the stored time.
	 */
	private String firsttime,curtime = "";
	private int loadStateType;
	private int pageindex = 1;
	private int pagecount = Constants.PAGE_COUNT;
	private int resultStateValue;
	private Handler mhHandler;
	/**
	 * Stays null unless the reply's rows are kept, so receivers can get a null list.
	 */
	private List<Ssp_Qwbl> returnlist;

	public QwblThread(int pindex, String firsttime, String userphone,
			String ismyself, Handler handler, int loadStateType, Activity content) {
		// Page numbers of zero or less become 0, for example -3 gives 0, while 2 stays 2.
		pageindex = pindex <= 0 ? 0 : pindex;
		this.pagecount = Constants.PAGE_COUNT;
		this.firsttime = firsttime;
		this.phoneString = userphone;
		this.ismyself = ismyself;
		this.mhHandler = handler;
		this.loadStateType = loadStateType;
		mContent = content;
	}

	@Override
	public void run() {
		doReceiveAction();
		Message msg = mhHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("load_state", resultStateValue);
		b.putSerializable("list", (Serializable) returnlist);
		msg.setData(b);
		mhHandler.sendMessage(msg);
	}

	private void doReceiveAction() {
		// LOAD_TYPE_UPDATE: 刷新
		if (loadStateType == Constants.LOAD_TYPE_UPDATE) {
			// 1.SharedPreferences获取前一次更新时间
			SharedPreferences settings = mContent.getSharedPreferences(
					"news_update_time",
					Context.MODE_PRIVATE);
			// 2.使用getLong方法获取
			curtime = settings.getLong(WlblActivity.class.getName(), 0)
					+ "";
		}
		webservice service;
		try {
			service = new webservice(mContent);
			// Parameter names and values are paired by position, so both arrays must keep the same
			// order.
			boolean flag = service

			.callFromweb("getQwblListByCallet", new String[] {
					"_pageNum", "_pageCount", "curtimeString",
					"firstTime", "callet", "isSelf" }, new String[] {
					"" + pageindex, "" + pagecount, curtime,
					firsttime, phoneString, ismyself });

			if (flag) {
				String resultXml = service.getXmlString();// 获取到返回的结果
				Type ptype = new TypeToken<List<Ssp_Qwbl>>() {
				}.getType();
				List<Ssp_Qwbl> list = new Gson().fromJson(resultXml,
						ptype);
				//如果返回为空，则创建一个空列表
				if (list == null) {
					list = new ArrayList<Ssp_Qwbl>();
				}
				if (loadStateType == Constants.LOAD_TYPE_UPDATE) {
					resultStateValue = Constants.LOAD_STATE_UPDATE_OK;
					returnlist = list;
				} else {
					// For non-refresh loads, an empty page gives LOAD_STATE_NO_MORE and leaves
					// returnlist null.
					if (list.size() == 0) {
						resultStateValue = Constants.LOAD_STATE_NO_MORE;
					}
					if (list.size() > 0
							&& loadStateType == Constants.LOAD_TYPE_LOAD_MORE) {
						resultStateValue = Constants.LOAD_STATE_LOAD_MORE_OK;
						if (list.size() > 0)
							returnlist = list;
					} else if (list.size() > 0
							&& loadStateType == Constants.LOAD_TYPE_LOAD_DEFAULT) {
						resultStateValue = Constants.LOAD_STATE_SUCCESS;
						if (list.size() > 0)
							returnlist = list;
					} else if (list.size() > 0) {
						// This branch runs only with rows and a load type other than load-more or
						// default, and its rows are not returned.
						resultStateValue = Constants.LOAD_STATE_NODATA;
					}
				}
			} else {
				resultStateValue = Constants.LOAD_STATE_ERROR;
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception here, including a Gson parse failure, is reported as LOAD_STATE_ERROR.
			resultStateValue = Constants.LOAD_STATE_ERROR;
		}

	}

}
