/*
 * Builds a grid of clickable hero icon slots in two containers the first time the fragment
 * resumes. The slots are sized from the screen width and collected into ivs. The HeroType given to
 * the constructor sets a numeric mType offset. A handler message reposts itself each second until
 * onDestroy removes it, and tapping the title scrolls the page to a fixed offset.
 */
package cn.veldanor.video.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.veldanor.video.app.WorkInfo;
import cn.veldanor.video.app.activity.HeroType;
import cn.veldanor.video.lol.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 英雄栏的Fragment
 */
@SuppressLint("ValidFragment")
public class HeroPaneFragment extends Fragment {

	public static final String TAG=HeroPaneFragment.class.getSimpleName();
	
	private LinearLayout ll_hero_tz;
	private LinearLayout ll_hero_jw;
	private TextView tv_title_tz;
	private ScrollView sv_root;

	private List<ImageView> ivs=new ArrayList<ImageView>();
	/**
	 * Number of visible icon slots each container gets.
	 */
	int cout=31;
	/**
	 * Guards onResume so the rows are added only once, even though onResume runs on every return
	 * to the fragment.
	 */
	boolean init=false;
	private boolean needUpdate=true;
	int mType;// 0-ll,10-mj,20-zl

	public HeroPaneFragment() {
	}

	/**
	 * When Android recreates the fragment it calls the no-argument constructor, so mType then
	 * keeps its default of 0.
	 */
	@SuppressLint("ValidFragment")
	public HeroPaneFragment(HeroType type) {
		this();
		switch (type) {
		case mj:
			mType = 10;
			break;
		case zl:
			mType = 20;
			break;
		case ll:
			mType = 0;
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater
				.inflate(R.layout.box_fragment_hero, null);
		ll_hero_tz = (LinearLayout) v.findViewById(R.id.ll_hero_tz);
		ll_hero_jw = (LinearLayout) v.findViewById(R.id.ll_hero_jw);
		//点击标题时滚动到固定位置
		tv_title_tz=(TextView) v.findViewById(R.id.tv_title_tz);
		sv_root = (ScrollView) v.findViewById(R.id.sv_root);
		tv_title_tz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The offset is 1000 raw pixels and is not scaled by screen density.
				sv_root.scrollTo(0, 1000);
			}
		});
		Log.d(TAG, "onCreateView");
		return v;
	}
	
	Handler mHandler =new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case INVALIDATE:
				// Reposts itself every 1000 ms and does nothing else; the loop lasts until
				// onDestroy removes the message.
				mHandler.sendEmptyMessageDelayed(INVALIDATE, 1000);
				break;
			default:
				break;
			}
		};
	};
	private final int INVALIDATE=100;
	
	@Override
	public void onResume() {
		super.onResume();
		if(!init){
			init=true;
			// 初始化全部的英雄图标按钮
			initTZ2(ll_hero_tz,mType+0);
			initTZ2(ll_hero_jw,mType+1);
			//启动定时消息循环
			mHandler.sendEmptyMessageDelayed(INVALIDATE, 10);
		}
	}

	/**
	 * Fills root with rows of equal-width icon slots. For example, widthPixels 720 and
	 * scaledDensity 2.0 give itemW 128, which allows 5 per row. With cout 31 that makes 6 full
	 * rows holding 30 slots and a last row of 1. The last row is padded with 4 invisible slots, so
	 * its single icon keeps the same width as the icons above it.
	 */
	@SuppressWarnings("deprecation")
	private void initTZ2(LinearLayout root,int type) {
		// 先得到布局的宽度
		int w = WorkInfo.getMetrics().widthPixels;
		// 得到图片适应的宽度
		int itemW = (int) (64.0f*WorkInfo.getMetrics().scaledDensity);
		
		//得到每行放几个
		int linePerCout = w/itemW;
		//取得最后一行的面板数量
		int lastLineCout = cout%linePerCout;
		int lineCout = cout/linePerCout + (lastLineCout>0?1:0);
		//先处理前n行
		for (int i = 0; i < lineCout-1; i++) {
			LinearLayout layout = (LinearLayout) View.inflate(getActivity(),R.layout.box_linearlayout,null);
			layout.setPadding(0, 4, 0, 4);
			for(int j=0;j<linePerCout;j++){
				ImageView iv=new ImageView(getActivity());
				// Every slot asks for itemW pixels and has weight 1, so the row divides its
				// leftover width evenly across the slots.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemW,itemW);
				lp.weight=1;
				lp.setMargins(4, 4, 4, 4);
				iv.setLayoutParams(lp);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setPadding(2, 2, 2, 2);
				iv.setClickable(true);
				iv.setBackgroundResource(R.drawable.hero_pane_selector);
				layout.addView(iv);
				ivs.add(iv);
			}
			root.addView(layout);
		}
		if(lastLineCout!=0){//处理最后一行
			LinearLayout layout = (LinearLayout) View.inflate(getActivity(),R.layout.box_linearlayout,null);
			layout.setPadding(0, 4, 0, 4);
			for(int j=0;j<lastLineCout;j++){
				ImageView iv=new ImageView(getActivity());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemW,itemW);
				lp.weight=1;
				lp.setMargins(4, 4, 4, 4);
				iv.setLayoutParams(lp);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setPadding(2, 2, 2, 2);
				iv.setClickable(true);
				iv.setBackgroundResource(R.drawable.hero_pane_selector);
				layout.addView(iv);
				ivs.add(iv);
			}
			// INVISIBLE placeholders still take up layout space. They are not added to ivs and are
			// not clickable, so they only keep the last row aligned.
			for(int j=0;j<linePerCout-lastLineCout;j++){
				ImageView iv=new ImageView(getActivity());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemW,itemW);
				lp.weight=1;
				lp.setMargins(4, 4, 4, 4);
				iv.setLayoutParams(lp);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setVisibility(View.INVISIBLE);
				layout.addView(iv);
			}
			root.addView(layout);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mHandler!=null){
			mHandler.removeMessages(INVALIDATE);
		}
	}
}
