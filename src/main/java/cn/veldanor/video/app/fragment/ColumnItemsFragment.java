/*
 * Shows a titled list of search entries, where each row displays a string from types. Tapping a
 * row sends the BaseSearches at the same index and that string to MainActivity.goToSearch, then
 * logs an analytics event. On first creation the entries come from the arguments, with the
 * optional messages2 array appended after messages; after recreation they come from the saved
 * state. A non-selectable header makes list positions one greater than array indexes.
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
import cn.veldanor.video.search.bean.User;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;

public class ColumnItemsFragment extends Fragment {
	public static final String TAG = ColumnItemsFragment.class.getSimpleName();
	String type;
	String[] items;
	private BaseSearches[] messages;
	private String[] types;
	ListView lv_items;
	private String column;
	private ArrayList<User> users;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.box_fragment_column_items, null);
		lv_items = (ListView) v.findViewById(R.id.ll_nav);
		TextView tv_column_name = (TextView) v.findViewById(R.id.tv_column_name);
		// On recreation the bundle holds the arguments plus the already merged messages array, so
		// messages2 entries are included without being read again.
		if (savedInstanceState != null) {
			Parcelable[] objs = savedInstanceState.getParcelableArray("messages");
			messages = new BaseSearches[objs.length];
			for (int i = 0; i < objs.length; i++) {
				Parcelable obj = objs[i];
				messages[i] = (BaseSearches) obj;
			}
			types = savedInstanceState.getStringArray("types");
			column = savedInstanceState.getString("column_name");
		} else {
			Parcelable[] objs = getArguments().getParcelableArray("messages");
			Parcelable[] objs2 = getArguments().getParcelableArray("messages2");
			column = getArguments().getString("column_name");
			// messages2 is optional; an empty array keeps the merge loop below uniform.
			if (objs2 == null) {
				objs2 = new Parcelable[0];
			}
			// Example: 3 messages and 2 messages2 give a 5-element array with the messages2
			// entries at indexes 3 and 4, and types is expected to line up with that combined
			// order.
			messages = new BaseSearches[objs.length + objs2.length];
			for (int i = 0; i < objs.length; i++) {
				Parcelable obj = objs[i];
				messages[i] = (BaseSearches) obj;
			}
			for (int i = objs.length; i < objs.length + objs2.length; i++) {
				Parcelable obj = objs2[i - objs.length];
				messages[i] = (BaseSearches) obj;
			}
			types = getArguments().getStringArray("types");
		}
		View v_head = View.inflate(getActivity(), R.layout.box_column_items_head,
				null);
		((TextView) v_head.findViewById(R.id.tv_column_name)).setText(column);
		tv_column_name.setText(column);
		// The header is added before setAdapter and is not selectable, so it takes position 0 and
		// real rows start at 1.
		lv_items.addHeaderView(v_head, null, false);
		lv_items.setAdapter(mAdapter);
		lv_items.setOnItemClickListener(mOnItemClickListener);
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putAll(getArguments());
		// Replaces the arguments' messages with the merged array, so recreation does not append
		// messages2 twice; copyOf turns it into a Parcelable[] for the bundle.
		outState.putParcelableArray("messages", Arrays.copyOf(messages, messages.length, Parcelable[].class));
	}

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		// Subtracting 1 skips the header: list position 1 maps to messages[0] and types[0].
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			((MainActivity) getActivity()).goToSearch(
					messages[position - 1], types[position - 1]);
			MobclickAgent.onEvent(view.getContext(), "author_search",
					types[position - 1]);
		}
	};
	BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			// types sets the row count, so messages needs at least as many entries for every tap
			// to find its search.
			return types.length;
		}

		@Override
		public Object getItem(int arg0) {
			return types[arg0];
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			// Rows are recycled; a TextView is inflated only when none is passed in, with a fixed
			// 45dp height converted by WorkInfo.dpToPx.
			if (view == null) {
				TextView tv = (TextView) View.inflate(getActivity(),
						R.layout.box_nav_item, null);
				view = tv;
				tv.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						WorkInfo.dpToPx(45)));
			}
			((TextView) view).setText(types[position]);
			return view;
		}

	};

}
