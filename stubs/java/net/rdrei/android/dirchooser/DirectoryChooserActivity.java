/* Stand-in for the DirectoryChooser library by rdrei (not available here: no package registry serves it): a small folder browser built in code. It starts at the external storage directory, lists the sub-folders (tap to enter, ".." to go up), and "选择" creates <current folder>/<extra directory_name> and returns it as the extra selected_dir with result code 1. */
package net.rdrei.android.dirchooser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DirectoryChooserActivity extends Activity {
	/** Extra: name of the folder to create inside the chosen one. */
	private static final String EXTRA_NEW_DIR_NAME = "directory_name";
	/** Result extra: absolute path of the chosen (and created) folder. */
	private static final String RESULT_SELECTED_DIR = "selected_dir";
	/** Result code when a folder was chosen. */
	private static final int RESULT_CODE_DIR_SELECTED = 1;

	private static final String UP = "..";

	private String newDirName;
	private File currentDir;
	private final List<String> entries = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private TextView tv_path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择下载目录");
		newDirName = getIntent().getStringExtra(EXTRA_NEW_DIR_NAME);
		if (newDirName != null) {
			newDirName = newDirName.trim();
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		tv_path = new TextView(this);
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		tv_path.setPadding(padding, padding, padding, padding);
		root.addView(tv_path, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		ListView lv_dirs = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, entries);
		lv_dirs.setAdapter(adapter);
		lv_dirs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = entries.get(position);
				File next = UP.equals(name) ? currentDir.getParentFile() : new File(currentDir, name);
				if (next != null) {
					show(next);
				}
			}
		});
		root.addView(lv_dirs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		Button bt_select = new Button(this);
		bt_select.setText("选择");
		bt_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select();
			}
		});
		root.addView(bt_select, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(root);

		show(Environment.getExternalStorageDirectory());
	}

	/** Shows the sub-folders of dir, with ".." first when it has a parent. */
	private void show(File dir) {
		File[] files = dir.listFiles();
		if (files == null && currentDir != null) {
			Toast.makeText(this, "无法打开该文件夹", Toast.LENGTH_SHORT).show();
			return;
		}
		currentDir = dir;
		entries.clear();
		List<String> names = new ArrayList<String>();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory() && !f.isHidden()) {
					names.add(f.getName());
				}
			}
		}
		Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
		if (dir.getParentFile() != null) {
			entries.add(UP);
		}
		entries.addAll(names);
		adapter.notifyDataSetChanged();
		tv_path.setText(dir.getAbsolutePath());
	}

	/** Creates <current folder>/<directory_name> and returns it to the caller. */
	private void select() {
		File chosen = newDirName == null || newDirName.length() == 0 ? currentDir : new File(currentDir, newDirName);
		if (!chosen.isDirectory() && !chosen.mkdirs()) {
			Toast.makeText(this, "无法在这里创建文件夹，请换一个位置", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent data = new Intent();
		data.putExtra(RESULT_SELECTED_DIR, chosen.getAbsolutePath());
		setResult(RESULT_CODE_DIR_SELECTED, data);
		finish();
	}
}
