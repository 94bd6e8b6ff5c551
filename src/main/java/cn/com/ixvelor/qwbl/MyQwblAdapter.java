/*
 * Binds a fragment's list of posts into list rows, each showing an avatar, a review status, the
 * author name, foldable body text, pictures or one voice clip, a location, a relative post time
 * and a delete action. forSafeNotifyDataSetChanged must run after the fragment's receiveInfoList
 * changes: it wraps each post in a Qwbl_wx_Bean that carries per-row view state, and getCount and
 * getView read only that wrapped list. getView recycles rows through a HandlerView tag and hands
 * pictures to the inner GridAdapter. For a first media that is not a picture, getView either
 * measures a local file or calls downLoadPic, whose callback refreshes the list so that the next
 * bind finds the file.
 */
package cn.com.ixvelor.qwbl;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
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

public class MyQwblAdapter extends BaseAdapter
{
	GridAdapter gridAdapter;
	private ArrayList<String> imageUrls = new ArrayList<String>();
	/**
	 * Row models rebuilt from activity.receiveInfoList by forSafeNotifyDataSetChanged; click
	 * listeners look their row up here by position when clicked.
	 */
	protected List<Qwbl_wx_Bean> showreceiveInfoList = new ArrayList<Qwbl_wx_Bean>();
	/**
	 * Body length threshold: longer text is folded, with the first 160 characters in note1 and the
	 * rest in note2.
	 */
	private int textlength = 160;
	/**
	 * Holder for the row being bound, reassigned on every getView call; the listeners read
	 * showreceiveInfoList instead of this field.
	 */
	HandlerView mHandlerView = null;

	private MyFragment activity;
	private LayoutInflater inflater;

	ImageLoader imageLoader;
	DisplayImageOptions options;

	/**
	 * The fragment must already be attached, since the inflater comes from its host activity. The
	 * options show the shop default drawable while loading, for an empty URI and on failure, cache
	 * in memory and on disc, and round corners with radius zero.
	 */
	public MyQwblAdapter(MyFragment context)
	{
		super();
		if (context instanceof MyFragment)
		{
			this.activity = context;
		}
		inflater = LayoutInflater.from(activity.getActivity());
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.shoplogodefault).showImageForEmptyUri(R.drawable.shoplogodefault).showImageOnFail(R.drawable.shoplogodefault).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(0)).build();
	}

	/**
	 * A text counts as long only when it is strictly over 160 characters: 160 characters stay
	 * unfolded, 161 are folded.
	 */
	public void forSafeNotifyDataSetChanged()
	{
		showreceiveInfoList.clear();
		Ssp_Qwbl sq = null;
		for (int i = 0; i < activity.receiveInfoList.size(); i++)
		{
			Qwbl_wx_Bean qBean = new Qwbl_wx_Bean();
			sq = activity.receiveInfoList.get(i);
			qBean.setSsp_Qwbl(sq);
			if (sq.getText() != null && sq.getText().length() > textlength)
			{
				qBean.setIslongtext(true);
			} else
			{
				qBean.setIslongtext(false);
				qBean.setIsexpend(false);
			}
			String title = sq.getTitle();
			// The title carries "name@#@phone". Part 0 becomes the user name and part 1 the phone,
			// empty when none follows the marker. A missing title leaves both unset.
			if (title != null && title.contains("@#@"))
			{
				qBean.setUserphone(title.split("@#@", -1)[1]);
				qBean.setUsername(title.split("@#@", -1)[0]);
			}

			showreceiveInfoList.add(qBean);
		}
		MyQwblAdapter.this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return showreceiveInfoList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return showreceiveInfoList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids change whenever the list is rebuilt.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Captured so that the row listeners can fetch the current bean at click time.
		final int selectID = position;
		if (convertView == null)
		{
			mHandlerView = new HandlerView();
			convertView = inflater.inflate(R.layout.qwbl_newlayout, null);
			mHandlerView.userimg = (ImageView) convertView.findViewById(R.id.userimg);
			mHandlerView.titletv = (TextView) convertView.findViewById(R.id.usernametv);
			mHandlerView.note1 = (TextView) convertView.findViewById(R.id.note1tv);
			mHandlerView.note2 = (TextView) convertView.findViewById(R.id.note2tv);
			mHandlerView.note3 = (TextView) convertView.findViewById(R.id.note3tv);
			mHandlerView.imgs = (MyGridView) convertView.findViewById(R.id.imggrid);
			mHandlerView.timetv = (TextView) convertView.findViewById(R.id.publishtimetv);
			mHandlerView.positiontv = (TextView) convertView.findViewById(R.id.positiontv);
			mHandlerView.qwmedialine = (LinearLayout) convertView.findViewById(R.id.qwmedialine);
			mHandlerView.deletetv = (TextView) convertView.findViewById(R.id.deletetv);
			mHandlerView.statetv = (TextView) convertView.findViewById(R.id.statetv);

			convertView.setTag(mHandlerView);
		} else
		{
			mHandlerView = (HandlerView) convertView.getTag();
		}
		// A recycled row may still hold a voice view from an earlier post, so it is cleared before
		// binding.
		mHandlerView.qwmedialine.removeAllViews();
		final Qwbl_wx_Bean item1 = showreceiveInfoList.get(position);
		Ssp_Qwbl item = item1.getSsp_Qwbl();
		// fromcalltel may hold several paths separated by ';'. The image test runs on the whole
		// lowercased string, but only the first path is appended to down_url; anything else shows
		// the default head image.
		if (item.getFromcalltel() != null)
		{
			String useric = item.getFromcalltel().toLowerCase();
			if (useric.contains(".jpg")||useric.contains(".png")||useric.contains("jpeg")||useric.contains("bmp")||useric.contains("gif"))
			{
				imageLoader.displayImage(activity.getResources().getString(R.string.down_url) + item.getFromcalltel().split(";")[0], mHandlerView.userimg, options, null);
			} else
			{
				mHandlerView.userimg.setImageResource(R.drawable.headshowdefault);
			}
		} else
		{
			mHandlerView.userimg.setImageResource(R.drawable.headshowdefault);
		}
		mHandlerView.statetv.setVisibility(View.VISIBLE);
		// Only status "4" shows approved (审核通过); null or any other value shows under review (审核中).
		if (item.getStatus() != null)
		{
			if (item.getStatus().equals("4"))
			{
				mHandlerView.statetv.setText("审核通过");
			} else
				mHandlerView.statetv.setText("审核中");
		} else
			mHandlerView.statetv.setText("审核中");

		// The shown name is the part before "@#@" that forSafeNotifyDataSetChanged stored; a null
		// title clears the field.
		if (item.getTitle() != null)
		{
			String username = item1.getUsername();
			mHandlerView.titletv.setText(username.equals("") ? "" : username);
		} else
		{
			mHandlerView.titletv.setText("");
		}
		if (item.getText() != null)
		{
			String textString = item.getText();

			int le = textString.length();
			// For a 200 character text, note1 gets characters 0 to 159 and note2 the last 40.
			// note3 reads 收起 (collapse) when expanded, or 全文 (full text) with note2 hidden.
			if (item1.isIslongtext() == false)
			{
				mHandlerView.note1.setText(le == 0 ? " " : textString);
				mHandlerView.note2.setVisibility(View.GONE);
				mHandlerView.note3.setVisibility(View.GONE);
			} else
			{
				mHandlerView.note1.setText(textString.subSequence(0, textlength));
				if (item1.isIsexpend() == true)
				{
					mHandlerView.note2.setText(textString.subSequence(textlength, le));
					mHandlerView.note2.setVisibility(View.VISIBLE);
					mHandlerView.note3.setText("收起");
				} else
				{
					mHandlerView.note2.setText(textString.subSequence(textlength, le));
					mHandlerView.note2.setVisibility(View.GONE);
					mHandlerView.note3.setText("全文");
				}
				mHandlerView.note3.setVisibility(View.VISIBLE);
				mHandlerView.note3.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{

						// Flips the expand flag, and the full refresh rebinds the row with the new
						// label and visibility.
						Qwbl_wx_Bean item1 = showreceiveInfoList.get(selectID);
						if (item1.isIsexpend() == true)
						{
							item1.setIsexpend(false);
						} else
						{
							item1.setIsexpend(true);
						}
						MyQwblAdapter.this.notifyDataSetChanged();
					}
				});
			}
		} else
		{
			mHandlerView.note1.setText(" ");
			mHandlerView.note2.setVisibility(View.GONE);
			mHandlerView.note3.setVisibility(View.GONE);
		}

		/**
		 * 图片视图加载
		 */
		if (item.getSspQwblmedias() != null && item.getSspQwblmedias().size() > 0)
		{
			mHandlerView.imgs.setVisibility(View.VISIBLE);
			List<Ssp_Qwblmedia> medias = item.getSspQwblmedias();
			// File_Cur must be set here, before isInDownloadFolder or downLoadPic run, because both
			// build their paths from it.
			File_Cur = SspApplication.getInstance().File_Down;
			// The kind of the whole media list is decided by the first item's name alone. A
			// picture-like name sends every media to the grid; any other name is handled as one
			// voice clip.
			if (medias.get(0) != null)
			{
				String pg = medias.get(0).getMedianame().toLowerCase();
				if (pg.contains("png") || pg.contains("jpg") || pg.contains("jpeg") || pg.contains("bmp") || pg.contains("gif"))
				{

					mHandlerView.imgs.setVisibility(View.VISIBLE);
					gridAdapter = new GridAdapter(medias);
					mHandlerView.imgs.setAdapter(gridAdapter);
					gridAdapter.notifyDataSetChanged();
				} else
				{
					mHandlerView.imgs.setVisibility(View.GONE);
					MyView mView = new MyView(activity.getActivity());
					// MediaPlayer measures the local clip in milliseconds. If it cannot open the
					// file, create returns null and no voice view is added.
					if (isInDownloadFolder(medias.get(0).getMedianame()) && new File(File_Cur + "/" + medias.get(0).getMedianame()).exists())
					{
						MediaPlayer player = MediaPlayer.create(activity.getActivity(),Uri.fromFile(new File(File_Cur + "/" + medias.get(0).getMedianame())));
						if(player!=null)
						{
						int time = player.getDuration();
						player.release();
						mHandlerView.qwmedialine.addView(mView.addVoiceView(File_Cur + "/" + medias.get(0).getMedianame(), time + "", false));
						mHandlerView.qwmedialine.setVisibility(View.VISIBLE);
						}

					}else 
					{
						// After the download succeeds, its callback refreshes the list, so the
						// next bind takes the local branch above.
						downLoadPic(activity.getResources().getString(R.string.down_url) + medias.get(0).getMediapath(), medias.get(0).getMedianame(), item1); 
					}
				}
				mHandlerView.imgs.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						Qwbl_wx_Bean item1 = showreceiveInfoList.get(selectID);
						if (item1.getSsp_Qwbl().getSspQwblmedias() != null && item1.getSsp_Qwbl().getSspQwblmedias().size() > 0)
						{
							// Only picture paths are collected. With medias a.jpg, b.mp3 and
							// c.png, pics holds a and c, and tapping cell 2 opens index 1; tapping
							// a cell that is not a picture gives an index of -1.
							ArrayList<String> pics = new ArrayList<String>();
							for (int i = 0; i < item1.getSsp_Qwbl().getSspQwblmedias().size(); i++)
							{
								String pic = item1.getSsp_Qwbl().getSspQwblmedias().get(i).getMediapath().toLowerCase();
								if (pic.contains("png") || pic.contains("jpg") || pic.contains("jpeg") || pic.contains("bmp") || pic.contains("gif"))
								{
									pic = activity.getString(R.string.down_url) + item1.getSsp_Qwbl().getSspQwblmedias().get(i).getMediapath();
									pics.add(pic);
								}
							}
							// pics holds the pictures alone: the tapped cell opens at its picture there.
							imageBrower(pics.indexOf(activity.getString(R.string.down_url) + item1.getSsp_Qwbl().getSspQwblmedias().get(position).getMediapath()), pics);
						}
					}
				});
			}
		} else
		{
			mHandlerView.imgs.setVisibility(View.GONE);
			mHandlerView.qwmedialine.setVisibility(View.GONE);
		}
		// The location line is hidden entirely when the post has none.
		if (item.getLocation() != null)
		{
			mHandlerView.positiontv.setVisibility(View.VISIBLE);
			mHandlerView.positiontv.setText(item.getLocation() == null ? "" : item.getLocation());
		} else
		{
			mHandlerView.positiontv.setVisibility(View.GONE);
		}

		/**
		 * 删除动态
		 */
		mHandlerView.deletetv.setVisibility(View.VISIBLE);
		mHandlerView.deletetv.setText("删除");
		mHandlerView.deletetv.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				Qwbl_wx_Bean item1 = showreceiveInfoList.get(selectID);
				// Deletion is delegated to the fragment with the post id; the adapter does not
				// remove the row itself.
				activity.delMyQwbl(item1.getSsp_Qwbl().getId());
			}
		});

		mHandlerView.timetv.setText(getToNowTime(item.getCreatetime()));
		return convertView;

	}

	/**
	 * Starts the pager from the fragment with the URL list under "image_urls" and the start index
	 * under "image_index".
	 */
	public void imageBrower(int position, ArrayList<String> urls)
	{
		Intent intent = new Intent(activity.getActivity(), ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		activity.startActivity(intent);
	}

	/**
	 * Grid of one post's media cells; getCount covers every media, including cells that are not
	 * pictures.
	 */
	class GridAdapter extends BaseAdapter
	{
		List<Ssp_Qwblmedia> picPath;
		LayoutInflater layoutInflater;

		public GridAdapter(List<Ssp_Qwblmedia> picPath)
		{
			super();
			this.picPath = picPath;
			layoutInflater = LayoutInflater.from(activity.getActivity());
			// Each constructed grid appends its picture URLs to the outer imageUrls list, so that
			// list grows across binds.
			for (Ssp_Qwblmedia s : picPath)
			{
				String name = s.getMedianame().toLowerCase();
				if (name.contains("png") || name.contains("jpg") || name.contains("jpeg") || name.contains("bmp") || name.contains("gif"))
				{
					imageUrls.add(activity.getActivity().getString(R.string.down_url) + s.getMediapath());
				}
			}
		}

		@Override
		public int getCount()
		{
			return picPath.size();
		}

		@Override
		public Object getItem(int position)
		{
			return this.picPath.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			// A fresh cell is inflated on every call; a media whose name fails the picture test is
			// left as an empty cell.
			View view = layoutInflater.inflate(R.layout.pic_detail_grid, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.itemImage);
			Ssp_Qwblmedia s = picPath.get(position);
			String name = s.getMedianame().toLowerCase();
			if (name.endsWith(".png") || name.endsWith(".jpg") || name.contains("jpeg") || name.contains("bmp") || name.contains("gif"))
			{
				String url = activity.getActivity().getString(R.string.down_url) + s.getMediapath();
				imageLoader.displayImage(url, imageView, options, null);
			}
			return view;
		}
	}

	/**
	 * Download folder path. getView sets it from SspApplication before either helper below uses
	 * it.
	 */
	private String File_Cur;

	/**
	 * Resolves both paths canonically so that ".." segments are followed. With File_Cur
	 * "/sdcard/down", the name "../a.mp3" resolves to "/sdcard/a.mp3" and gives false, while
	 * "a.mp3" gives true; an IOException also gives false.
	 */
	private boolean isInDownloadFolder(String name)
	{
		try
		{
			String basePath = new File(File_Cur + "/").getCanonicalPath();
			// The trailing separator keeps a sibling such as "/sdcard/download/x" from matching
			// the base "/sdcard/down".
			if (!basePath.endsWith(File.separator))
			{
				basePath = basePath + File.separator;
			}
			String targetPath = new File(File_Cur + "/" + name).getCanonicalPath();
			return targetPath.startsWith(basePath);
		} catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Does nothing when fileName would resolve outside the download folder. On success it marks the
	 * row's bean item1 as voice, stores the clip length and refreshes the list, but only if
	 * MediaPlayer could open the file.
	 */
	private  void downLoadPic(String url,final String fileName,final Qwbl_wx_Bean item1){
		if (!isInDownloadFolder(fileName))
		{
			return;
		}
		// Saves the file as File_Cur/fileName, the same path the local branch in getView checks.
		FinalHttp fh=new FinalHttp();
        fh.download(url,  
        		File_Cur + "/"+ fileName,   
               new AjaxCallBack<File>() { 
            @Override  
            public void onLoading(long count, long current) {  
            	
            }  
            @Override  
            public void onSuccess(File t) {   
            	item1.setIsvoice(true);
            	MediaPlayer player = MediaPlayer.create(activity.getActivity(),Uri.fromFile(new File(File_Cur + "/"+ fileName)));
            	 if(player!=null)
                 {
					int time = player.getDuration();
					player.release();
					item1.setVoicelength(time);
					// The refresh rebinds every visible row, and this row then finds the
					// downloaded file.
					notifyDataSetChanged();
                 }
            }     
     });  
	}
	/**
	 * Returns "" for a time of zero or less. Otherwise it counts elapsed whole minutes, hours or
	 * days, truncated by integer division.
	 */
	private String getToNowTime(long sutime)
	{
		String s = "";
		if (sutime <= 0)
		{
			s = "";
		} else
		{
			long curtime = System.currentTimeMillis();
			long moretime = curtime - sutime;
			long mi = 60L * 1000;
			long hour = mi * 60;
			long day = hour * 24;
			// Only strictly more than a day counts as days: exactly 24 hours gives 24小时前. 30 hours
			// gives t = 1, shown as 昨天 (yesterday); 2 gives 前天; 5 gives 5天前. 90 minutes gives
			// 1小时前, and 30 seconds gives 0分前.
			if (moretime > day)
			{
				int t = (int) (moretime / day);
				if (t == 1)
					s = "昨天";
				else if (t == 2)
					s = "前天";
				else
					s = (moretime / day) + "天前";
			} else if (moretime > hour)
			{
				s = (moretime / hour) + "小时前";
			} else
			{
				s = (moretime / mi) + "分前";
			}
		}
		return s;
	}

	/**
	 * View references found once per inflated row and kept in the row's tag.
	 */
	private class HandlerView
	{
		private ImageView userimg;
		private MyGridView imgs;
		private TextView titletv;
		private TextView note1;
		private TextView note2;
		private TextView note3;
		private TextView timetv;
		private TextView positiontv;
		private LinearLayout qwmedialine;
		private TextView deletetv;
		private TextView statetv;
	}

}
