/*
 * Shows a full-screen notice when there is no network connection. It swallows all touches, and its
 * refresh button asks NetState to check the connection again with a callback. That callback comes
 * from the constructor. When the fragment is recreated through the no-argument constructor, the
 * callback is taken from the hosting MainActivity.
 */
package cn.veldanor.video.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.veldanor.video.app.activity.MainActivity;
import cn.veldanor.video.lol.R;
import cn.veldanor.video.util.NetState;

@SuppressLint("ValidFragment")
public class NetConnectView extends Fragment implements
		android.view.View.OnClickListener {

	public static final String TAG = NetConnectView.class.getSimpleName();
	Button ib_net;
	NetState.INetCallBack mNetCallBack;

	public NetConnectView() {
	}

	/**
	 * The callback passed here is only a field, so it is lost when the system recreates the
	 * fragment with the no-argument constructor.
	 */
	public NetConnectView(NetState.INetCallBack netCallBack) {
		this();
		mNetCallBack = netCallBack;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.box_fragment_net_disconnect, null);
		ib_net = (Button) view.findViewById(R.id.bt_refresh);
		ib_net.setOnClickListener(this);
		// 系统重建时回调不在, 取主界面的
		if (mNetCallBack == null)
			mNetCallBack = ((MainActivity) getActivity()).mNetCallBack;

		// Consuming every touch keeps taps from reaching the screen behind this notice.
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		return view;
	}

	@Override
	public void onClick(View v) {
		// Each tap runs the network check again and hands it the same callback.
		NetState.checkNetStateForHardWarn(getActivity(), mNetCallBack);
	}
}
