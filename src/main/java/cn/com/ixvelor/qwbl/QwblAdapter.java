/*
 * Shows a list of Ssp_Qwbl posts as rows, each with an avatar, a name, text that folds after 160
 * characters, a picture grid or a single voice clip, a location and a relative time.
 * setReceiveInfoList only stores the source list. forSafeNotifyDataSetChanged turns it into
 * Qwbl_wx_Bean display beans, and getCount, getView and every click handler read those beans, so
 * rows change only after that call. Taps open OtherQwblActivity for the poster, fold or unfold the
 * text, or open ImagePagerActivity on the tapped picture. A voice file that is not yet on disk is
 * downloaded with FinalHttp; on success its bean is updated and the list refreshed, so the row is
 * rebound and finds the file.
 */
package cn.com.ixvelor.qwbl;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.kuozhan.MyGridView;
import cn.com.ixvelor.qwbl.loadbigpic.ImagePagerActivity;
import cn.com.ixvelor.ssp.quzhou.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class QwblAdapter extends BaseAdapter {

	private Context activity;
	private LayoutInflater inflater;
	private List<Ssp_Qwbl> receiveInfoList;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	private ArrayList<String> imageUrls = new ArrayList<String>();
	GridAdapter gridAdapter;
	/**
	 * Rows, counts and click handlers all index this list, not receiveInfoList; it also carries
	 * each row's expand state between binds.
	 */
	protected List<Qwbl_wx_Bean> showreceiveInfoList = new ArrayList<Qwbl_wx_Bean>();
	/**
	 * Texts longer than this many characters are split at this index: note1 gets the head and
	 * note2 the rest.
	 */
	private int textlength = 160;
	/**
	 * When false, avatar taps do nothing.
	 */
	private boolean istoother = true;
	/**
	 * Copied from SspApplication.File_Down whenever a row with media is bound; isInDownloadFolder
	 * and downLoadPic read it, so they depend on such a bind having happened first.
	 */
	private String File_Cur;

	public List<Ssp_Qwbl> getReceiveInfoList() {
		return receiveInfoList;
	}

	public void setReceiveInfoList(List<Ssp_Qwbl> receiveInfoList) {
		this.receiveInfoList = receiveInfoList;
	}

	public boolean isIstoother() {
		return istoother;
	}

	public void setIstoother(boolean istoother) {
		this.istoother = istoother;
	}

	/**
	 * Builds a fresh bean per post, so expand and voice state held by the previous beans is
	 * dropped. A text of 161 characters is long; one of exactly 160 is not.
	 */
	public void forSafeNotifyDataSetChanged() {
		showreceiveInfoList.clear();
		for (int i = 0; i < receiveInfoList.size(); i++) {
			Qwbl_wx_Bean qBean = new Qwbl_wx_Bean();
			Ssp_Qwbl sq = receiveInfoList.get(i);
			qBean.setSsp_Qwbl(sq);

			if (sq.getText() != null && sq.getText().length() > textlength) {
				qBean.setIslongtext(true);
			} else {
				qBean.setIslongtext(false);
				qBean.setIsexpend(false);
			}
			// title is "name@#@phone"
			String title = sq.getTitle();
			// Index 0 is the name and index 1 the phone, empty when none follows the marker. A
			// title that is missing or without the marker leaves both unset.
			if (title != null && title.contains("@#@")) {

				// Only the first two pieces are used, so "a@#@b@#@c" gives name "a" and phone "b".
				qBean.setUserphone(title.split("@#@", -1)[1]);
				qBean.setUsername(title.split("@#@", -1)[0]);

			}
			showreceiveInfoList.add(qBean);
		}

		this.notifyDataSetChanged();
	}

	public QwblAdapter(Context context) {
		activity = context;
		inflater = LayoutInflater.from(activity);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.shoplogodefault)
				.showImageForEmptyUri(R.drawable.shoplogodefault)
				.showImageOnFail(R.drawable.shoplogodefault).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(0))
				.build();
	}

	/**
	 * Zero until forSafeNotifyDataSetChanged has run at least once.
	 */
	public int getCount() {
		return showreceiveInfoList.size();
	}

	public Object getItem(int position) {
		return showreceiveInfoList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holder of whichever row is being bound, shared across getView calls; the click listeners
	 * never read it and instead look their bean up again by row index.
	 */
	HandlerView mHandlerView = null;

	/**
	 * Reuses the holder stored as convertView's tag, then sets the visibility of each optional
	 * part on every path so a recycled row shows none of its previous post. Any exception is
	 * printed and the partly bound view is still returned.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			final int selectID = position;
			if (convertView == null) {
				mHandlerView = new HandlerView();
				convertView = inflater.inflate(R.layout.qwbl_newlayout, null);
				mHandlerView.userimg = (ImageView) convertView
						.findViewById(R.id.userimg);
				mHandlerView.titletv = (TextView) convertView
						.findViewById(R.id.usernametv);
				mHandlerView.note1 = (TextView) convertView
						.findViewById(R.id.note1tv);
				mHandlerView.note2 = (TextView) convertView
						.findViewById(R.id.note2tv);
				mHandlerView.note3 = (TextView) convertView
						.findViewById(R.id.note3tv);
				mHandlerView.imgs = (MyGridView) convertView
						.findViewById(R.id.imggrid);
				mHandlerView.timetv = (TextView) convertView
						.findViewById(R.id.publishtimetv);
				mHandlerView.positiontv = (TextView) convertView
						.findViewById(R.id.positiontv);
				mHandlerView.qwmedialine = (LinearLayout) convertView
						.findViewById(R.id.qwmedialine);
				mHandlerView.deletetv = (TextView) convertView
						.findViewById(R.id.deletetv);

				convertView.setTag(mHandlerView);
			} else {
				mHandlerView = (HandlerView) convertView.getTag();
			}
			// A recycled row would otherwise keep the voice view added for its previous post.
			mHandlerView.qwmedialine.removeAllViews();
			final Qwbl_wx_Bean item1 = showreceiveInfoList.get(position);

			final Ssp_Qwbl item = item1.getSsp_Qwbl();
			// The field can hold several paths separated by ";", and only the first is loaded. For
			// example "u/a.JPG;u/b.png" loads down_url + "u/a.JPG", because the extension test
			// runs on the lowercased text.
			if (item.getFromcalltel() != null) {
				String useric = item.getFromcalltel().toLowerCase();
				if (useric.contains(".jpg") || useric.contains(".png")
						|| useric.contains("jpeg") || useric.contains("bmp")
						|| useric.contains("gif")) {
					imageLoader.displayImage(
							activity.getResources().getString(R.string.down_url)
									+ item.getFromcalltel().split(";")[0],
							mHandlerView.userimg, options, null);
				} else {
					mHandlerView.userimg.setImageResource(R.drawable.headshowdefault);
				}
			} else {
				mHandlerView.userimg.setImageResource(R.drawable.headshowdefault);
			}
			mHandlerView.userimg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The other activity opens only when a non-empty phone was parsed from the
					// title.
					if (istoother) {
						Qwbl_wx_Bean item1 = showreceiveInfoList.get(selectID);

						if (item1.getUserphone() != null
								&& !item1.getUserphone().equals("")) {
							Intent itIntent = new Intent(activity,
									OtherQwblActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("phone", item1.getUserphone());
							bundle.putString("name", item1.getUsername());
							itIntent.putExtra("bundle", bundle);
							activity.startActivity(itIntent);
						}
					}
				}
			});
			if (item.getTitle() != null) {
				// The name comes from the bean parsed in forSafeNotifyDataSetChanged, not from the
				// raw title.
				String username = item1.getUsername();
				mHandlerView.titletv.setText(username.equals("") ? "" : username);
			} else {
				mHandlerView.titletv.setText("");
			}
			if (item.getText() != null) {
				String textString = item.getText();
				int le = textString.length();

				// For example, a 200-character text puts characters 0 to 159 in note1 and 160 to
				// 199 in note2, and note2 is shown only when the bean is expanded.
				if (item1.isIslongtext()) {
					mHandlerView.note1.setText(textString.subSequence(0,
							textlength));
					if (item1.isIsexpend()) {
						mHandlerView.note2.setText(textString.subSequence(
								textlength, le));
						mHandlerView.note2.setVisibility(View.VISIBLE);
						mHandlerView.note3.setText("收起");
					} else {
						mHandlerView.note2.setText(textString.subSequence(
								textlength, le));
						mHandlerView.note2.setVisibility(View.GONE);
						mHandlerView.note3.setText("全文");
					}
					mHandlerView.note3.setVisibility(View.VISIBLE);
					// Flips the bean's flag and refreshes the whole list, so this row is rebound
					// with note2 shown or hidden and the label switched.
					mHandlerView.note3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Qwbl_wx_Bean item1 = showreceiveInfoList
									.get(selectID);
							if (!item1.isIsexpend()) {
								item1.setIsexpend(true);
							} else {
								item1.setIsexpend(false);
							}
							notifyDataSetChanged();
						}
					});
				} else {
					mHandlerView.note1.setText(le == 0 ? " " : textString);
					mHandlerView.note2.setVisibility(View.GONE);
					mHandlerView.note3.setVisibility(View.GONE);
				}
			} else {
				mHandlerView.note1.setText(" ");
				mHandlerView.note2.setVisibility(View.GONE);
				mHandlerView.note3.setVisibility(View.GONE);
			}
			if (item.getSspQwblmedias() != null
					&& item.getSspQwblmedias().size() > 0) {
				List<Ssp_Qwblmedia> medias = item.getSspQwblmedias();
				File_Cur = SspApplication.getInstance().File_Down;
				// Only the first media's name decides whether the row shows a picture grid or a
				// voice clip.
				String pg = medias.get(0).getMedianame().toLowerCase();
				if (pg.contains("png") || pg.contains("jpg")
						|| pg.contains("jpeg") || pg.contains("bmp")
						|| pg.contains("gif")) {
					mHandlerView.imgs.setVisibility(View.VISIBLE);
					// A new grid adapter is made on every bind, and its constructor also appends
					// this post's picture URLs to imageUrls.
					gridAdapter = new GridAdapter(medias);
					mHandlerView.imgs.setAdapter(gridAdapter);
					gridAdapter.notifyDataSetChanged();
				} else {
					// not an image: treat the first media as a voice clip
					mHandlerView.imgs.setVisibility(View.GONE);
					MyView mView = new MyView(activity);
					// The name becomes part of a local path, so it is played locally only when it
					// resolves inside File_Cur and the file exists. Otherwise the row starts a
					// download and shows no voice view until the refresh after it finishes.
					if (isInDownloadFolder(medias.get(0).getMedianame())
							&& new File(File_Cur + "/" + medias.get(0).getMedianame())
							.exists()) {
						// The duration in milliseconds is passed to addVoiceView as a string; the
						// player that reads it is released.
						MediaPlayer player = MediaPlayer.create(
								activity,
								Uri.fromFile(new File(File_Cur + "/"
										+ medias.get(0).getMedianame())));
						int time = player.getDuration();
						player.release();
						mHandlerView.qwmedialine
								.addView(mView.addVoiceView(File_Cur + "/"
										+ medias.get(0).getMedianame(), time
										+ "", false));
						mHandlerView.qwmedialine.setVisibility(View.VISIBLE);
					} else {

						downLoadPic(
								activity.getResources().getString(
										R.string.down_url)
										+ medias.get(0).getMediapath(),
										medias.get(0).getMedianame(), item1);

					}

				}

				// Also set on voice rows, where the grid is hidden and cannot be tapped.
				mHandlerView.imgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Qwbl_wx_Bean item1 = showreceiveInfoList.get(selectID);
						if (item1.getSsp_Qwbl().getSspQwblmedias() != null
								&& item1.getSsp_Qwbl().getSspQwblmedias().size() > 0) {
							// Here the picture test runs on the media path rather than on the
							// name, and the full URL is built in the same way as the one the grid
							// displays.
							ArrayList<String> pics = new ArrayList<String>();
							for (int i = 0; i < item1.getSsp_Qwbl()
									.getSspQwblmedias().size(); i++) {
								String pic = item1.getSsp_Qwbl()
										.getSspQwblmedias().get(i)
										.getMediapath().toLowerCase();

									if (pic.contains("png")
											|| pic.contains("jpg")
											|| pic.contains("jpeg")
											|| pic.contains("bmp")
											|| pic.contains("gif")) {
											pic = activity.getString(R.string.down_url)
													+ item1.getSsp_Qwbl().getSspQwblmedias().get(i).getMediapath();
										pics.add(pic);
										}

							}
							// pics holds the pictures alone: the tapped cell opens at its picture
							// there.
							imageBrower(pics.indexOf(activity.getString(R.string.down_url)
									+ item1.getSsp_Qwbl().getSspQwblmedias().get(position).getMediapath()), pics);
						}
					}
				});
			} else {
				mHandlerView.imgs.setVisibility(View.GONE);
				mHandlerView.qwmedialine.setVisibility(View.GONE);
			}
			// Hidden when there is no location, so a recycled row does not show the previous one.
			if (item.getLocation() != null) {
				mHandlerView.positiontv.setText(item.getLocation());
				mHandlerView.positiontv.setVisibility(View.VISIBLE);
			} else {
				mHandlerView.positiontv.setVisibility(View.GONE);
			}
			// createtime is read as milliseconds since the epoch.
			mHandlerView.timetv.setText(getToNowTime(item.getCreatetime()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * The pager receives the whole URL list and starts at the given index.
	 */
	public void imageBrower(int position, ArrayList<String> urls) {
		Intent intent = new Intent(activity, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		activity.startActivity(intent);
	}

	/**
	 * Canonical paths resolve ".." and links before the comparison. The separator is appended so
	 * that a sibling folder sharing the start of the name does not match. With File_Cur
	 * "/sd/down", the name "../x" resolves to "/sd/x", and the name "../downloads/x" resolves to
	 * "/sd/downloads/x"; neither starts with "/sd/down/", so both return false. An IOException
	 * also returns false.
	 */
	private boolean isInDownloadFolder(String fileName) {
		try {
			String base = new File(File_Cur + "/").getCanonicalPath();
			String target = new File(File_Cur + "/" + fileName).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base
					+ File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns without downloading when the name is null or resolves outside File_Cur, since the
	 * name becomes part of the local path. item1 is the row's bean when it was bound.
	 */
	private void downLoadPic(String url, final String fileName, final Qwbl_wx_Bean item1) {
		if (fileName == null || !isInDownloadFolder(fileName)) {
			return;
		}
		FinalHttp fh = new FinalHttp();
		// Saves to the same File_Cur path that getView later checks, so the rebind after success
		// finds the file and plays it locally.
		fh.download(url, File_Cur + "/" + fileName, new AjaxCallBack<File>() {
			@Override
			public void onLoading(long count, long current) {

			}

			@Override
			public void onSuccess(File t) {
				// Marks the bean as a voice post and stores the clip's length in milliseconds,
				// read from the downloaded file, before the list is refreshed.
				item1.setIsvoice(true);

				MediaPlayer player = MediaPlayer.create(activity,
						Uri.fromFile(new File(File_Cur + "/" + fileName)));
				int time = player.getDuration();
				player.release();
				item1.setVoicelength(time);

				notifyDataSetChanged();
			}
		});
	}

	/** Relative time text for a timestamp in milliseconds; empty if not positive. */
	private String getToNowTime(long sutime) {
		// The comparisons are strict. Exactly 24 hours goes to the hour branch and shows 24 hours.
		// 36 hours gives days 1 and the yesterday label, 50 hours gives days 2 and the
		// day-before-yesterday label, and 72 hours gives "3天前". Under an hour counts whole
		// minutes, so 59 seconds shows 0 minutes.
		String text = "";
		if (sutime > 0) {
			long curtime = System.currentTimeMillis();
			long moretime = curtime - sutime;
			long mi = 1000L * 60;
			long hour = 1000L * 60 * 60;
			long day = 1000L * 60 * 60 * 24;
			if (moretime > day) {
				int days = (int) (moretime / day);

				if (days == 1) {
					text = "昨天";
				} else if (days == 2) {
					text = "前天";
				} else {
					text = (moretime / day) + "天前";
				}
			} else if (moretime > hour) {

				text = (moretime / hour) + "小时前";
			} else {
				text = (moretime / mi) + "分前";
			}
		}
		return text;
	}

	/**
	 * 详细页内容照片
	 */
	class GridAdapter extends BaseAdapter {
		/**
		 * The media list of one post, also shared with the row that created this adapter.
		 */
		List<Ssp_Qwblmedia> picPath;

		public GridAdapter(List<Ssp_Qwblmedia> picPath) {
			this.picPath = picPath;
			this.layoutInflater = LayoutInflater.from(activity);
			// Only media whose lowercased name contains a picture extension add a URL to
			// imageUrls.
			for (Ssp_Qwblmedia media : picPath) {
				String name = media.getMedianame().toLowerCase();
				if (name.contains("png") || name.contains("jpg")
						|| name.contains("jpeg") || name.contains("bmp")
						|| name.contains("gif")) {
					imageUrls.add(activity.getString(R.string.down_url)
							+ media.getMediapath());
				}
			}

		}

		public int getCount() {
			return picPath.size();
		}

		public Object getItem(int i) {
			return picPath.get(i);
		}

		public long getItemId(int item) {
			return item;
		}

		private LayoutInflater layoutInflater;

		/**
		 * Inflates a new cell on every call instead of reusing convertView. A cell whose name does
		 * not end in .png or .jpg and does not contain jpeg, bmp or gif keeps the layout's empty
		 * image.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = layoutInflater.inflate(R.layout.pic_detail_grid, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.itemImage);

			Ssp_Qwblmedia s = picPath.get(position);
			String name = s.getMedianame().toLowerCase();
			if (name.endsWith(".png") || name.endsWith(".jpg")
					|| name.contains("jpeg") || name.contains("bmp")
					|| name.contains("gif")) {
				String url = activity.getString(R.string.down_url)
						+ s.getMediapath();
				imageLoader.displayImage(url, imageView, options, null);
			}

			return view;
		}

	}

	/**
	 * Each row's views are looked up once when the row is inflated and then kept as the row's tag
	 * for later binds.
	 */
	private class HandlerView {
		private ImageView userimg;
		private TextView titletv;
		private TextView note1;
		private TextView note2;
		private TextView note3;
		private MyGridView imgs;
		private TextView timetv;
		private TextView positiontv;
		private TextView deletetv;
		private LinearLayout qwmedialine;

	}
}
