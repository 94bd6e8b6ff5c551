/*
 * Lists sent records from the local database and keeps their processing state current by polling a
 * web service in the background. initListView reads rows into the shared listitem maps, collects
 * their source ids and starts a GetEventStateTh poller. The poller parses each reply and hands the
 * states to thhandler on the main thread, which writes them into the matching maps and refreshes
 * LsjlAdapter. A long press toggles delete mode, in which a tap deletes the record; otherwise a
 * tap opens LsjlInfoActivity with the row's fields.
 */
package cn.com.ixvelor.wybl;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.db.DbAdapter;
import cn.com.ixvelor.ssp.quzhou.R;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.webservices.webservice;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class LsjlFragment extends Fragment {
	private DbAdapter dbAdapter;
	private ArrayList<HashMap<String, Object>> listitem = new ArrayList<HashMap<String, Object>>();
	private ListView listView;
	private LsjlAdapter lAdapter;
	/**
	 * Mirrors the adapter's flag; each change here is followed by setIsdel on lAdapter so the
	 * icons match.
	 */
	private boolean isdel = false;
	/**
	 * Read by the poller thread on every loop; onStop clears it and initListView sets it again.
	 */
	private boolean isrun = false;
	/**
	 * The poller thread compares itself to this field to learn whether it has been replaced, so
	 * writes from the main thread must be visible to it.
	 */
	private volatile GetEventStateTh poller;
	private static final int REFURUSHLIST = 1;

	private final Handler thhandler = new Handler() {
		public void handleMessage(Message msg) {
			// A message without a "state" int reads as 0 and falls to default, leaving the list
			// untouched.
			int state = msg.getData().getInt("state");

			switch (state) {
			case REFURUSHLIST:
				@SuppressWarnings("unchecked")
				ArrayList<EventState> list = (ArrayList<EventState>) msg
						.getData().getSerializable("statelist");
				if (list != null) {
					for (EventState eventState : list) {
						for (int i = 0; i < listitem.size(); i++) {
							HashMap<String, Object> map = listitem.get(i);
							// Matches against any value in the map, not only "msgsrcid". Only the
							// first matching row is updated before the inner loop stops, so a
							// duplicated id changes just one row.
							if (map.containsValue(eventState.getMsgid())) {
								map.put("righttext", eventState.getState());
								map.put("fqtype", eventState.getFqtype());
								map.put("fqreason", eventState.getFqreason());
								map.put("msgresult",
										eventState.getMsgresult());
								map.put("msgunit", eventState.getUnit());
								map.put("dealadvice",
										eventState.getDealadvice());
								map.put("touserinfo",
										eventState.getTouseradvice());
								break;
							}
						}

					}
				}
				// Runs even when no list arrived, which simply rebinds the current rows.
				lAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.lsjlf, container, false);
		listView = (ListView) parentView.findViewById(R.id.lslist);
		// The adapter holds listitem itself, so later clear, add and put calls appear once
		// notifyDataSetChanged runs.
		lAdapter = new LsjlAdapter(getActivity(), listitem);
		dbAdapter = new DbAdapter(getActivity());
		// The database stays open from here until onDestroyView closes it; both initListView and
		// the delete tap use it.
		dbAdapter.open();
		listView.setAdapter(lAdapter);
		listView.setOnItemClickListener(listitemlistener);
		listView.setOnItemLongClickListener(itemlonglistener);
		return parentView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloads each time the fragment starts, which also restarts the polling that onStop
		// halted.
		initListView();
	}

	@Override
	public void onStop() {
		// The poller notices this only at its next loop test, which can come up to 10 s later
		// because it sleeps between polls.
		isrun = false;
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		dbAdapter.close();
	}

	private AdapterView.OnItemClickListener listitemlistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowId) {
			// In delete mode a tap removes the record from the database and reloads the whole
			// list, which also switches the list out of delete mode.
			if (isdel) {
				String id = listitem.get(position).get("id").toString();
				if (id != null) {
					WyblData data = new WyblData(dbAdapter);
					data.delData(id);
					initListView();
				}
			} else {
				HashMap<String, Object> map = listitem.get(position);
				String id = map.get("id").toString();
				String eventstate = map.get("righttext").toString();
				Bundle bl = new Bundle();
				bl.putString("id", id);
				bl.putString("state", eventstate);
				bl.putString("fqtype", map.get("fqtype").toString());
				bl.putString("fqreason", map.get("fqreason").toString());
				// The keys "msgresult", "msgunit", "dealadvice" and "touserinfo" are set only once
				// a poll has updated the row. Concatenating with "" turns a missing value into the
				// text "null" instead of throwing.
				bl.putString("msgresult", map.get("msgresult") + "");
				bl.putString("msgunit", map.get("msgunit") + "");
				bl.putString("dealadvice", map.get("dealadvice") + "");
				bl.putString("touserinfo", map.get("touserinfo") + "");
				Intent it = new Intent(getActivity(), LsjlInfoActivity.class);
				it.putExtra("bundle", bl);
				startActivityForResult(it, 0);
			}

		}

	};

	private AdapterView.OnItemLongClickListener itemlonglistener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Flips delete mode for the whole list. Returning true consumes the press, so no item
			// click follows it.
			if (isdel) {
				isdel = false;
			} else {
				isdel = true;
			}

			lAdapter.setIsdel(isdel);
			lAdapter.notifyDataSetChanged();
			return true;
		}
	};

	public void initListView() {
		String statelist = "";
		// Cleared in place rather than replaced, because the adapter holds this same list object.
		listitem.clear();
		Cursor cr = dbAdapter
				.getSomedata("select * from t_blinfo t where t.parentid = '' and t.sendstate = '1' order by t.createdate desc");
		if (cr != null) {
			// Reads from the cursor's current position; nothing here moves it to the first row.
			while (!cr.isAfterLast()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("lefttext",
						Gongju.longtoString(cr.getString(cr
								.getColumnIndex("createdate"))));
				map.put("id", cr.getString(cr.getColumnIndex("id")));
				map.put("msgsrcid", cr.getString(cr.getColumnIndex("msgsrcid")));
				map.put("righttext", "");
				map.put("fqtype", "");
				map.put("fqreason", "");

				String title = "";
				String pic = cr.getString(cr.getColumnIndex("picpath"));
				if (pic.contains(".jpg")) {
					int i = 0;
					String[] picay = pic.split(";");
					for (String string : picay) {
						i++;
					}
				}
				title = cr.getString(cr.getColumnIndex("eventtype"));
				// A missing or empty event type is shown as "其他".
				if (title == null || title.equals("")) {
					title = "其他";
				}
				String desc = cr.getString(cr.getColumnIndex("desc"));
				if (desc == null) {
					desc = "";
				}
				map.put("title", title);
				map.put("desc", desc);
				listitem.add(map);
				String srcid = cr.getString(cr.getColumnIndex("msgsrcid"));
				// Only ids of at least 32 characters are polled, each followed by ";". For
				// example, qualifying ids X and Y give "X;Y;".
				if (!srcid.equals("") && srcid.length() >= 32) {
					statelist = statelist + srcid + ";";
				}

				cr.moveToNext();
			}
			cr.close();
		}
		// Set before the poller starts so its first loop test passes.
		isrun = true;
		frushEventState(statelist);
		// A reload always leaves delete mode.
		isdel = false;
		lAdapter.setIsdel(false);
		lAdapter.notifyDataSetChanged();
	}

	private void frushEventState(String msglist) {
		// The earlier poller ends at once; with no qualifying ids, no new one is started.
		if (poller != null) {
			poller.interrupt();
		}
		poller = null;
		if (msglist == null || msglist.equals("")) {
			return;
		}
		GetEventStateTh th = new GetEventStateTh(msglist);
		poller = th;
		th.start();
	}

	/**
	 * Each poller keeps the id string built when it was started, so rows added later are polled
	 * only after the next initListView.
	 */
	class GetEventStateTh extends Thread implements Runnable {
		private String msgidString;

		public GetEventStateTh(String msgids) {
			// 记录信息ID
			this.msgidString = msgids;

		}

		@Override
		public void run() {
			// Polls until onStop clears isrun or a newer poller replaces this one, sending the whole
			// id list each time. It waits 10 s after each parsed response before asking again.
			while (isrun && poller == this) {
				webservice wb = new webservice(SspApplication.getInstance());
				boolean resultxml = false;

				resultxml = wb.callFromweb("getMsgstate",
						new String[] { "msgidlist" },
						new String[] { msgidString });

				if (resultxml) {
					String xml = wb.getXmlString();
					try {
						byte[] xmlBytes = {};
						xmlBytes = xml.getBytes();
						ByteArrayInputStream oInputStream = new ByteArrayInputStream(
								xmlBytes);

						SAXParserFactory factory = SAXParserFactory
								.newInstance();
						// 禁止解析外部实体
						try {
							// Turns off external entity handling. If the parser rejects a feature,
							// it throws, the exception is ignored and parsing goes ahead.
							factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
							factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						} catch (Exception fe) {
							// 解析器不支持该特性时忽略
						}
						SAXParser parser = factory.newSAXParser();

						MsgStateHandler handler = new MsgStateHandler();

						parser.parse(oInputStream, handler);
						// Only result code "1", in any case, produces an update; any other code
						// still waits the 10 s below.
						if (handler.getresultCode().equalsIgnoreCase("1")) {

							// The states are passed through the handler so that listitem and the
							// adapter are only touched on the main thread.
							Message msg = thhandler.obtainMessage();
							Bundle b = new Bundle();
							b.putInt("state", REFURUSHLIST);
							b.putSerializable("statelist",
									handler.getTaskList());
							msg.setData(b);
							thhandler.sendMessage(msg);
						}

						// An interrupt from frushEventState ends this sleep with an
						// InterruptedException, caught below. The loop test then sees that poller
						// has changed and exits.
						Thread.sleep(10 * 1000);

					} catch (Exception e) {
						Log.i("fetchTaskListBypatrol1", wb.toString());
					}
				} else {
					// a failed call waits as long before asking again
					try {
						Thread.sleep(10 * 1000);
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}
}
