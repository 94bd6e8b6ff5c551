/*
 * Lists every image path from the shared media store in a multiple-choice list showing only file
 * names. When the OK button is pressed, it appends the chosen full paths to AddBlActivity's static
 * list and closes.
 */
package cn.com.ixvelor.qwbl.multi;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.qwbl.AddBlActivity;
import cn.com.ixvelor.main.TitleBar;
import cn.com.ixvelor.ssp.quzhou.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册多选：列出手机上的图片，勾选后确定，把图片路径加入 AddBlActivity.list
 */
public class PhotoAlbumActivity extends BaseActivity {

	/**
	 * Full paths, kept at the same indices as the names shown in the list, so a list position maps
	 * straight to a path.
	 */
	private final List<String> paths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TitleBar.show(this, R.layout.photo_album, "相册");
		List<String> names = new ArrayList<String>();
		// Only the file path column is requested, with no filter and no sort order, so items
		// appear in whatever order the provider returns.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		// query can return null, for example when the provider is unavailable; the list is then
		// simply empty.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				paths.add(path);
				// Only the last path segment is displayed, so two files with the same name in
				// different folders look identical.
				names.add(new File(path).getName());
			}
			cursor.close();
		}
		final ListView list = (ListView) findViewById(R.id.photo_list);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		findViewById(R.id.photo_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sparse array holds only positions that were touched; get returns false for
				// the rest.
				SparseBooleanArray checked = list.getCheckedItemPositions();
				// Walking paths by index works because adapter positions equal path indices.
				for (int i = 0; i < paths.size(); i++) {
					if (checked.get(i)) {
						// Appended, not replaced, so picking the same image again adds a duplicate
						// entry.
						AddBlActivity.list.add(paths.get(i));
					}
				}
				finish();
			}
		});
	}
}
