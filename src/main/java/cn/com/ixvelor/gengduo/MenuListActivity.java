/*
 * Shows a settings list of main-menu entries that the user can switch on or off for the home grid.
 * A worker thread builds the rows from the parallel arrays MainAcitivity.text and
 * MainAcitivity.Imageesrcid and the flags saved in the "main_menu_is_show" preferences. It then
 * messages the main-thread handler, which attaches the adapter or closes the screen when no rows
 * exist. Tapping a row's button calls showornotFocus, which flips the saved flag and the row's own
 * flag and then refreshes the list so the button image follows. gridData is the state shared by
 * the loader, the adapter and the toggle.
 */
package cn.com.ixvelor.gengduo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.main.GridInfo;
import cn.com.ixvelor.main.MainAcitivity;
import cn.com.ixvelor.ssp.quzhou.R;
import cn.com.ixvelor.tools.Constants;
import cn.com.ixvelor.tools.ResourcImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description 更多功能
 */
@SuppressLint("HandlerLeak")
public class MenuListActivity extends BaseActivity {
    private MenuListActivity context = this;

    private LinearLayout llBack;

    private TextView txtTitle;

    private ListView listView;

    private MenuListAdapter adapter;

    private LayoutInflater inflater;

    /**
     * Rows shown in the list. It is filled by initGridData on the worker thread and read by the
     * adapter on the main thread, and it is cleared and refilled on each load.
     */
    private List<GridInfo> gridData = new ArrayList<GridInfo>();

    /**
     * Saved visibility flags, by the same index as MainAcitivity.text, so it has exactly
     * text.length entries after each load.
     */
    private boolean[] isShow;

    private ImageButton imbMenu;

    private ProgressBar progressBar;

    private Thread dataThread;

    /**
     * Maps between image resource ids and their names; the worker uses it to name each row's icon
     * and getView uses it to turn the name back into a resource.
     */
    private ResourcImageUtil resourcImageUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A custom title must be requested before setContentView, and its layout can only be set
        // with setFeatureInt after it, so these three calls must stay in this order.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.menulist_view);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.titlebar);
        // Created before beginLoadData because the worker thread calls getImageName on it at once.
        resourcImageUtil=new ResourcImageUtil(this);
        initUI();
        beginLoadData();
    }

    private void initUI() {
        txtTitle = (TextView) findViewById(R.id.set_titleTextView);
        llBack = (LinearLayout) findViewById(R.id.lefttitlebar);
        imbMenu = (ImageButton) findViewById(R.id.set_title_saveButton);
        txtTitle.setText(R.string.setting_menu_title);
        llBack.setOnClickListener(btnBackClickListener);
        // This screen has no save action, so the title bar's right button is hidden.
        imbMenu.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.refresh_title_progressbar);
        listView = (ListView) findViewById(R.id.main_listView);
        // Row views in getView are inflated through this, so it must be set before the adapter is
        // attached.
        inflater = LayoutInflater.from(context);
    }

    /**
     * Shows the progress bar until the handler hides it. The field is cleared before the old
     * thread is interrupted, so dataThread only ever refers to the newest load.
     */
    private void beginLoadData() {
        progressBar.setVisibility(View.VISIBLE);
        if (dataThread != null) {
            Thread thread = dataThread;
            this.dataThread = null;
            thread.interrupt();
        }
        this.dataThread = new Thread(runnable);
        this.dataThread.start();
    }

    private OnClickListener btnBackClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Plays the same exit animation as the hardware back key in onKeyDown.
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    };

    /**
     * Builds gridData off the main thread, then posts LOAD_STATE_SUCCESS so the list is filled only
     * on the handler's thread.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            initGridData();
            Message msg = handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("load_state", Constants.LOAD_STATE_SUCCESS);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    };

    /**
     * Created while the activity is being constructed on the main thread, so its messages run
     * there. Any message hides the progress bar; only LOAD_STATE_SUCCESS fills the list.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            progressBar.setVisibility(View.GONE);
            int loadState = msg.getData().getInt("load_state");
            if (loadState == Constants.LOAD_STATE_SUCCESS) {
                if (gridData == null || gridData.size() == 0) { // 没有可添加的功能
                    // With nothing to list, the screen closes itself with the same exit animation
                    // as the back button.
                    Toast.makeText(context, "暂无更多功能可供添加", Toast.LENGTH_LONG).show();
                    finish();
                    overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
                    return;
                }
                adapter = new MenuListAdapter(MenuListActivity.this);
                listView.setAdapter(adapter);
            }
        }
    };

    private void initGridData() {
        // Clearing first keeps a repeated load from adding each row twice.
        gridData.clear();
        SharedPreferences sp = getSharedPreferences("main_menu_is_show",Context.MODE_PRIVATE);
        isShow = new boolean[MainAcitivity.text.length];
        for (int i = 0; i < MainAcitivity.text.length; i++) {
            // An entry with no saved flag defaults to shown. The key is the entry's title, so the
            // same title always maps to the same flag.
            isShow[i] = sp.getBoolean("main_menu_number:"+ MainAcitivity.text[i], true);
            // The last title in the array never gets a row. For example, with 5 titles, rows come
            // from indexes 0 to 3 only, less any excluded titles below.
            if (i != isShow.length - 1) {
                GridInfo gInfo = new GridInfo();
                gInfo.setText(MainAcitivity.text[i]);
                // Icon ids are read at the same index as the title, so Imageesrcid must be at
                // least as long as text.
                gInfo.setDrawsrcname(resourcImageUtil.getImageName(MainAcitivity.Imageesrcid[i]));
                gInfo.setIsshow(isShow[i]);
                // 不显示衢城趣事，便民公告以及我要咨询，其他都显示
                if(!MainAcitivity.text[i].equals("衢城趣事")&&!MainAcitivity.text[i].equals("便民公告")&&!MainAcitivity.text[i].equals("我要咨询")){
                    gridData.add(gInfo);
                }
            }
        }
    }

    /**
     * Reads gridData live on each call rather than copying it, so notifyDataSetChanged is enough
     * to show a changed flag.
     */
    private class MenuListAdapter extends BaseAdapter {

        private MenuListActivity menuListActivity;

        public MenuListAdapter(MenuListActivity menuListActivity) {
            this.menuListActivity = menuListActivity;
        }

        @Override
        public int getCount() {
            return gridData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated only when there is no recycled view. Its child views are
            // cached in a ViewHolder stored as the view's tag, so recycled rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.menulist_item_view, null);
                holder.imgMenu = (ImageView) convertView.findViewById(R.id.img_menu);
                holder.txtMenu = (TextView) convertView.findViewById(R.id.txt_menu);
                holder.btnFocus = (Button) convertView.findViewById(R.id.btn_focus);
                holder.txtFocus = (TextView) convertView.findViewById(R.id.txt_focus);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GridInfo item = gridData.get(position);
            holder.imgMenu.setImageResource(resourcImageUtil.getResource(item.getDrawsrcname()));
            holder.txtMenu.setText(item.getText());
            // The button image shows the current state: addfocus while the entry is shown on the
            // home grid, cacelfocus while it is hidden.
            if(item.isIsshow()){
                holder.btnFocus.setBackgroundResource(R.drawable.addfocus);
            }
            else{
                holder.btnFocus.setBackgroundResource(R.drawable.cacelfocus);
            }
            // The listener is attached again on each call so a recycled row acts on its new
            // position rather than the one it was first built for.
            holder.btnFocus.setOnClickListener(new OnClickListener() {
                
                public void onClick(View v) {
                    // The row is looked up in gridData at click time and handed to the activity,
                    // which changes both the stored flag and this GridInfo.
                    menuListActivity.showornotFocus(gridData.get(position));
                }
            });
            return convertView;
        }
    }

    /**
     * Matches the tapped row by its title against MainAcitivity.text. On a match it writes the
     * opposite of the row's current flag to that title's key and sets the same value on the row,
     * so the saved flag and the row stay equal. The comparisons reach text[13], so text must hold
     * at least 14 entries. A title found at index 14 or later changes nothing but the sort flag.
     */
    private void showornotFocus(GridInfo item){
        if(item!=null){
            SharedPreferences sp = getSharedPreferences("main_menu_is_show",Context.MODE_PRIVATE);
            // Written on every tap, before the match and whether or not any title matches.
            sp.edit().putBoolean("main_menu_issort", true).commit();
            // Indexes 0 to 2 are tested as separate ifs. Indexes 3 to 13 form one else-if chain,
            // which stops at its first match.
            if(item.getText().equals(MainAcitivity.text[0])){
                if(item.isIsshow()){
                    sp.edit().putBoolean("main_menu_number:"+ MainAcitivity.text[0], false).commit();
                    item.setIsshow(false);
                }
                else{
                    sp.edit().putBoolean("main_menu_number:"+ MainAcitivity.text[0], true).commit();
                    item.setIsshow(true);
                }
            }
            if(item.getText().equals(MainAcitivity.text[1])){
                if(item.isIsshow()){
                    sp.edit().putBoolean("main_menu_number:"+ MainAcitivity.text[1], false).commit();
                    item.setIsshow(false);
                }
                else{
                    sp.edit().putBoolean("main_menu_number:"+ MainAcitivity.text[1], true).commit();
                    item.setIsshow(true);
                }
            }
            if(item.getText().equals(MainAcitivity.text[2])){
                if(item.isIsshow()){
                    sp.edit().putBoolean("main_menu_number:"+ MainAcitivity.text[2], false).commit();
                    item.setIsshow(false);
                }
                else{
                    sp.edit().putBoolean("main_menu_number:"+ MainAcitivity.text[2], true).commit();
                    item.setIsshow(true);
                }
            }
            if(item.getText().equals(MainAcitivity.text[3])){
                if(item.isIsshow()){
                    sp.edit().putBoolean("main_menu_number:"+ MainAcitivity.text[3], false).commit();
                    item.setIsshow(false);
                }
                else{
                    sp.edit().putBoolean("main_menu_number:"+ MainAcitivity.text[3], true).commit();
                    item.setIsshow(true);
                }
            }else if(item.getText().equals(MainAcitivity.text[4])){
                if(item.isIsshow()){
                    sp.edit().putBoolean("main_menu_number:"+ MainAcitivity.text[4], false).commit();
                    item.setIsshow(false);
                }
                else{
                    sp.edit().putBoolean("main_menu_number:"+ MainAcitivity.text[4], true).commit();
                    item.setIsshow(true);
                }
            }else if(item.getText().equals(MainAcitivity.text[5])){
                if(item.isIsshow()){
                    sp.edit().putBoolean("main_menu_number:"+ MainAcitivity.text[5], false).commit();
                    item.setIsshow(false);
                }
                else{
                    sp.edit().putBoolean("main_menu_number:"+ MainAcitivity.text[5], true).commit();
                    item.setIsshow(true);
                }
            }else if(item.getText().equals(MainAcitivity.text[6])){
                if(item.isIsshow()){
                    sp.edit().putBoolean("main_menu_number:"+ MainAcitivity.text[6], false).commit();
                    item.setIsshow(false);
                }
                else{
                    sp.edit().putBoolean("main_menu_number:"+ MainAcitivity.text[6], true).commit();
                    item.setIsshow(true);
                }
            }else if(item.getText().equals(MainAcitivity.text[7])){
                if(item.isIsshow()){
                    sp.edit().putBoolean("main_menu_number:"+ MainAcitivity.text[7], false).commit();
                    item.setIsshow(false);
                }
                else{
                    sp.edit().putBoolean("main_menu_number:"+ MainAcitivity.text[7], true).commit();
                    item.setIsshow(true);
                }
            }else if(item.getText().equals(MainAcitivity.text[8])){
                if(item.isIsshow()){
                    sp.edit().putBoolean("main_menu_number:"+ MainAcitivity.text[8], false).commit();
                    item.setIsshow(false);
                }
                else{
                    sp.edit().putBoolean("main_menu_number:"+ MainAcitivity.text[8], true).commit();
                    item.setIsshow(true);
                }
            }else if(item.getText().equals(MainAcitivity.text[9])){
                if(item.isIsshow()){
                    sp.edit().putBoolean("main_menu_number:"+ MainAcitivity.text[9], false).commit();
                    item.setIsshow(false);
                }
                else{
                    sp.edit().putBoolean("main_menu_number:"+ MainAcitivity.text[9], true).commit();
                    item.setIsshow(true);
                }
            }else if(item.getText().equals(MainAcitivity.text[10])){
                if(item.isIsshow()){
                    sp.edit().putBoolean("main_menu_number:"+ MainAcitivity.text[10], false).commit();
                    item.setIsshow(false);
                }
                else{
                    sp.edit().putBoolean("main_menu_number:"+ MainAcitivity.text[10], true).commit();
                    item.setIsshow(true);
                }
            }else if(item.getText().equals(MainAcitivity.text[11])){
                if(item.isIsshow()){
                    sp.edit().putBoolean("main_menu_number:"+ MainAcitivity.text[11], false).commit();
                    item.setIsshow(false);
                }
                else{
                    sp.edit().putBoolean("main_menu_number:"+ MainAcitivity.text[11], true).commit();
                    item.setIsshow(true);
                }
            }else if(item.getText().equals(MainAcitivity.text[12])){
                if(item.isIsshow()){
                    sp.edit().putBoolean("main_menu_number:"+ MainAcitivity.text[12], false).commit();
                    item.setIsshow(false);
                }
                else{
                    sp.edit().putBoolean("main_menu_number:"+ MainAcitivity.text[12], true).commit();
                    item.setIsshow(true);
                }
            }else if(item.getText().equals(MainAcitivity.text[13])){
                if(item.isIsshow()){
                    sp.edit().putBoolean("main_menu_number:"+ MainAcitivity.text[13], false).commit();
                    item.setIsshow(false);
                }
                else{
                    sp.edit().putBoolean("main_menu_number:"+ MainAcitivity.text[13], true).commit();
                    item.setIsshow(true);
                }
            }
            // Makes the list call getView again so the tapped button shows its new image. The
            // adapter is always set here, because buttons only exist once the handler has attached
            // it.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds a row's child views so getView can reach them from the row's tag without searching the
     * layout again.
     */
    static class ViewHolder {
        ImageView imgMenu;

        TextView txtMenu;

        Button btnFocus;

        TextView txtFocus;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 监听到按下返回键时，关闭当前页面。
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            context.finish();
             overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }
}
