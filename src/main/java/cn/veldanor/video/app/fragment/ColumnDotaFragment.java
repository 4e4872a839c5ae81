/*
 * Builds a vertical list of radio buttons from the dota_colum string array. When one is checked,
 * it asks the hosting activity, which must implement IFragmentManager, to switch to the matching
 * column. Each button's view id is its array index, and onCheckedChanged maps indexes 0 to 4 to
 * fixed FragmentType values; any higher index does nothing.
 */
package cn.veldanor.video.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.veldanor.video.app.activity.IFragmentManager;
import cn.veldanor.video.lol.R;

/**
 * 栏目列表显示页
 */
public class ColumnDotaFragment extends Fragment implements
		RadioGroup.OnCheckedChangeListener {
	public static final String TAG = ColumnDotaFragment.class.getSimpleName();
	RadioButton rb_lastChecked;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.box_fragment_column, null);
		String[] items = getResources().getStringArray(R.array.dota_colum);
		RadioGroup rg_nav = (RadioGroup) view.findViewById(R.id.vg_nav);
		for (int i = 0; i < items.length; i++) {
			String s = items[i];
			RadioButton rb = (RadioButton) View.inflate(getActivity(),
					R.layout.box_nav_item_rb, null);
			rb.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
					RadioGroup.LayoutParams.WRAP_CONTENT));
			rb.setText(s);
			// Using the index as id lets onCheckedChanged switch on position and lets
			// findViewById(0) reach the first button.
			rb.setId(i);
			rg_nav.addView(rb);
		}
		rg_nav.setOnCheckedChangeListener(this);
		rb_lastChecked = (RadioButton) rg_nav.findViewById(0);
		// The listener is attached before check(0), so the first column is opened as soon as the
		// view is created.
		rg_nav.check(0);
		return view;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Cases follow the order of the string array; reordering the array changes which column
		// each button opens.
		switch (checkedId) {
		case 0:
			((IFragmentManager) getActivity())
					.goToColumn(FragmentType.dota_jijin);
			break;
		case 1:
			((IFragmentManager) getActivity())
					.goToColumn(FragmentType.dota_jieshuo);
			break;
		case 2:
			((IFragmentManager) getActivity())
					.goToColumn(FragmentType.dota2_jijin);
			break;
		case 3:
			((IFragmentManager) getActivity())
					.goToColumn(FragmentType.dota2_jieshuo);
			break;
		case 4:
			((IFragmentManager) getActivity())
					.goToColumn(FragmentType.game_tv);
			break;
		default:
			break;
		}
	}
}
