/*
 * Shows a titled list of author columns for the LoL section, where each row shows a string from
 * columns. Tapping a row passes the BaseSearches at the same index, that column string as tag and
 * a display name to MainActivity.goToSearch, then logs an analytics event. State comes from the
 * arguments on first creation and from the saved bundle after recreation. The display name falls
 * back to the column string when no names array was supplied.
 */
package cn.veldanor.video.app.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.veldanor.video.app.WorkInfo;
import cn.veldanor.video.app.activity.MainActivity;
import cn.veldanor.video.lol.R;
import cn.veldanor.video.search.BaseSearches;

import com.umeng.analytics.MobclickAgent;

/**
 * 显示点击lol栏目后的作者栏目页
 */
public class ColumnLoLFragment extends Fragment {
	public static final String TAG = ColumnLoLFragment.class.getSimpleName();
	String type;
	String[] items;
	private BaseSearches[] messages;
	private String[] columns;
	ListView lv_items;
	private String column;
	private String[] names;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.box_fragment_column_items, null);
		lv_items = (ListView) v.findViewById(R.id.ll_nav);
		TextView tv_column_name = (TextView) v.findViewById(R.id.tv_column_name);
		if (savedInstanceState != null) {
			Parcelable[] objs = savedInstanceState.getParcelableArray("messages");
			// The saved bundle carries the same keys as the arguments because onSaveInstanceState
			// copies them unchanged.
			messages = new BaseSearches[objs.length];
			for (int i = 0; i < objs.length; i++) {
				Parcelable obj = objs[i];
				messages[i] = (BaseSearches) obj;
			}
			names = savedInstanceState.getStringArray("names");
			columns = savedInstanceState.getStringArray("columns");
			column = savedInstanceState.getString("column_name");
		} else {
			Parcelable[] objs = getArguments().getParcelableArray("messages");
			column = getArguments().getString("column_name");
			names = getArguments().getStringArray("names");
			columns = getArguments().getStringArray("columns");
			messages = new BaseSearches[objs.length];
			for (int i = 0; i < objs.length; i++) {
				Parcelable obj = objs[i];
				messages[i] = (BaseSearches) obj;
			}
		}
		View v_head = View.inflate(getActivity(), R.layout.box_column_items_head,
				null);
		((TextView) v_head.findViewById(R.id.tv_column_name)).setText(column);
		tv_column_name.setText(column);
		// The header is not selectable and occupies list position 0, which is why taps subtract 1.
		lv_items.addHeaderView(v_head, null, false);
		lv_items.setAdapter(mAdapter);
		lv_items.setOnItemClickListener(mOnItemClickListener);
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putAll(getArguments());
	}

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Converts list position to array index by skipping the header; position 2 becomes
			// index 1.
			int i = position - 1;
			String tag = columns[i];
			String name = tag;
			// names is optional; when present it is indexed like columns, so it needs an entry for
			// each column.
			if (names != null) {
				name = names[i];
			}
			((MainActivity) getActivity())
					.goToSearch(messages[i], tag, name);
			MobclickAgent.onEvent(view.getContext(), "author_search", columns[i]);
		}
	};
	BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			// columns sets the row count; messages needs an entry for each column index for taps
			// to succeed.
			return columns.length;
		}

		@Override
		public Object getItem(int arg0) {
			return columns[arg0];
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			// A recycled row is reused as is; only a missing view triggers inflation with a fixed
			// 45dp height.
			if (view == null) {
				TextView tv = (TextView) View.inflate(getActivity(),
						R.layout.box_nav_item, null);
				view = tv;
				tv.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						WorkInfo.dpToPx(45)));
			}
			TextView tv = (TextView) view;
			tv.setText(columns[position]);
			return view;
		}

	};

}
