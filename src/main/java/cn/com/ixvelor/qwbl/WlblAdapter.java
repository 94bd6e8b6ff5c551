/*
 * Feeds the WlblActivity list from a private snapshot of the activity's receiveInfoList, which
 * forSafeNotifyDataSetChanged refreshes on demand. Each row shows an avatar loaded through the
 * shared ImageLoader, the entry's text, an unreviewed marker and its creation time. Tapping a row
 * opens QwblDetailActivity with the entry as a Serializable extra named "qwbl_item".
 */
package cn.com.ixvelor.qwbl;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixvelor.ssp.quzhou.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 列表内容区适配器
 */
public class WlblAdapter extends BaseAdapter {
	private WlblActivity activity;
	private LayoutInflater inflater;
    ImageLoader imageLoader;// 实例化图片加载器
    DisplayImageOptions options;// 加载显示图片的参数
	/**
	 * getCount and getView read only this snapshot, so the list view never reads the activity's
	 * list while another thread changes it.
	 */
	private List<Ssp_Qwbl> receiveInfoList = new ArrayList<Ssp_Qwbl>();

	public WlblAdapter(WlblActivity context) {
		activity = context;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		// 显示图片的配置
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.shoplogodefault)
				.showImageForEmptyUri(R.drawable.shoplogodefault)
				.showImageOnFail(R.drawable.shoplogodefault).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(20))
				.build();
	}

	public void forSafeNotifyDataSetChanged() {
		if (activity.pageNum > 1) {
			int count = activity.receiveInfoList.size();
		}
		// The whole snapshot is rebuilt on each call. For example, if the activity holds 14
		// entries, the snapshot is cleared and refilled with those 14 before the view is told to
		// redraw.
		receiveInfoList.clear();
		receiveInfoList.addAll(activity.receiveInfoList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return receiveInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.news_item_view_qwbl,null);
		
		ImageView headShow = (ImageView) view.findViewById(R.id.iv_headshow);
		TextView txtTitle = (TextView) view.findViewById(R.id.main_item_title);// 标题
		TextView txtTime = (TextView) view.findViewById(R.id.main_item_time);// 创建时间
		TextView isCheck = (TextView) view.findViewById(R.id.ischeck);// 审核状态
		TextView txtContent = (TextView) view.findViewById(R.id.main_item_content);
		final Ssp_Qwbl item = receiveInfoList.get(position);

		// fromcalltel can hold several ";"-separated paths. Only when it contains ".jpg" or ".png"
		// is the first path added after the down_url string: "a/1.jpg;a/2.jpg" loads down_url +
		// "a/1.jpg", and any other value leaves the image from the layout.
		if(item.getFromcalltel()!=null&&(item.getFromcalltel().contains(".jpg")||item.getFromcalltel().contains(".png"))){
			imageLoader.displayImage(activity.getResources().getString(R.string.down_url)+item.getFromcalltel().split(";")[0], headShow, options, null);
		}
		// Only status "4" hides the unreviewed marker; any other value, null included, shows it.
		if("4".equals(item.getStatus())){
			isCheck.setVisibility(View.GONE);//隐藏未审核状态
		}else{
			isCheck.setVisibility(View.VISIBLE);//显示未审核状态
		}
		
		// Unlike WlblAdapter1 and WlblAdapter2, this adapter shows no placeholder title when the
		// text is null.
		txtTitle.setText(item.getText());// 设置标题

		SimpleDateFormat sDateFormat    =   new    SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
		// createtime is read as epoch milliseconds and formatted in the device's default time
		// zone.
		String date    =    sDateFormat.format(new   java.util.Date(item.getCreatetime()));
		txtTime.setText(date);// 显示创建时间
	
		view.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent=new Intent(activity, QwblDetailActivity.class);
				Bundle bundle=new Bundle();
				// putSerializable requires Ssp_Qwbl to be Serializable; the detail screen receives
				// a copy of the entry, not the object held here.
				bundle.putSerializable("qwbl_item", item);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		});
		return view;
	}
}
