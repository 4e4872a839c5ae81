/*
 * Shows one user's videos as a list or a grid, loads more pages as the user scrolls, and lets the
 * user re-sort the videos and follow the user, locally and optionally remotely. State comes from
 * the arguments or the saved instance state in initData, and initView binds both views to the one
 * shared videos list through two adapters. Scrolling until the last item is fully visible starts a
 * BaseSearchesAsyncTask with an empty tag for the next page. A sort change starts one with a
 * non-empty tag for page 1, and mSearchesCallBack appends the result or replaces the list. A
 * non-null mSearchesAsyncTask marks a request in flight, and mHandler polls the shown adapter
 * every second while the fragment is resumed.
 */
package cn.veldanor.video.app.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.veldanor.video.UserInfo;
import cn.veldanor.video.app.activity.MainActivity;
import cn.veldanor.video.app.activity.VideoDetailActivity;
import cn.veldanor.video.app.adapter.VideoViewAsGridAdapter;
import cn.veldanor.video.app.adapter.VideoViewAsListAdapter;
import cn.veldanor.video.app.dialog.RollProgressDialog;
import cn.veldanor.video.db.DBFavoriteUtil;
import cn.veldanor.video.logger.Logger;
import cn.veldanor.video.lol.R;
import cn.veldanor.video.search.BaseSearchesResult;
import cn.veldanor.video.search.JSONCreator;
import cn.veldanor.video.search.RequestGetMessage;
import cn.veldanor.video.search.RequestPostMessage;
import cn.veldanor.video.search.bean.ErrorException;
import cn.veldanor.video.search.bean.Follower;
import cn.veldanor.video.search.bean.User;
import cn.veldanor.video.search.bean.Video;
import cn.veldanor.video.search.task.BasePostAsyncTask;
import cn.veldanor.video.search.task.BaseSearchesAsyncTask;
import cn.veldanor.video.search.users.UsersFriendshipCreate;
import cn.veldanor.video.search.users.UsersFriendshipCreateResult;
import cn.veldanor.video.search.videos.VideosByUser;
import cn.veldanor.video.widget.BoxLinearLayout;
import cn.veldanor.video.widget.MenuUserPop;
import cn.veldanor.video.widget.ToastShow;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class VideosUserFragment extends Fragment{
	/**
	 * Progress dialog for either a sort reload or a remote follow; it is dismissed by whichever
	 * callback returns, and again in onDestroy.
	 */
	private Dialog dialog;
	//for restore
	private Bundle  mBundle; 
	boolean needUpdate=true;
	/**
	 * Self-rescheduling poll: each INVALIDATE refreshes the shown adapter only if it raised its
	 * flag, clearing the flag first, then queues the next INVALIDATE one second later. A single
	 * message keeps the loop alive until removeMessages stops it, which is why senders remove
	 * pending messages before sending.
	 */
	Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case INVALIDATE:
				// list_type 0 means the ListView is shown and 1 means the GridView, and only that
				// adapter is refreshed.
				switch(list_type){
				case 0:
					needUpdate=mVideoListAdapter.getNeedUpdate();
					if(needUpdate){
						mVideoListAdapter.setNeedUpdate(false);
						mVideoListAdapter.notifyDataSetChanged();
					}
					break;
				case 1:
					needUpdate=mVideoGridViewListAdapter.getNeedUpdate();
					if(needUpdate){
						mVideoGridViewListAdapter.setNeedUpdate(false);
						mVideoGridViewListAdapter.notifyDataSetChanged();
					}
					break;
				}
				mHandler.sendEmptyMessageDelayed(INVALIDATE, 1000);
				break;
			}
		};
	};

	
	/**
	 * The what code of the poll message, which also lets removeMessages cancel it.
	 */
	private final int INVALIDATE=100;
	AdapterView.OnItemClickListener mOnItemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) { 
			// position indexes videos directly because both adapters are built on this same list.
			Video video=videos.get(position);
			gotoVideoDetail(video);
		}
	};
	/**
	 * mVisibleItem and mTotalItemCount hold the last values seen in onScroll; their starting
	 * values of -1 and -2 differ, so they never match before the first scroll.
	 */
	int mVisibleItem=-1;
	int mTotalItemCount=-2;
	AbsListView.OnScrollListener mOnScrollListener=new AbsListView.OnScrollListener() {
		boolean prepare=true;
		long lastUpdateTime=0;
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			Logger.d("onScrollStateChanged -- >"+scrollState);
			// When scrolling stops, the refresh runs at once; any other state change pushes the
			// pending refresh a full second later.
			if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				if(mVisibleItem==mTotalItemCount){
				}
				mHandler.removeMessages(INVALIDATE);
				mHandler.sendEmptyMessage(INVALIDATE);
			}else{
				mHandler.removeMessages(INVALIDATE);
				mHandler.sendEmptyMessageDelayed(INVALIDATE, 1000);
			} 
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// For example, first 10 plus 5 visible gives 15, and with totalItemCount 15 the last
			// item is on screen.
			mVisibleItem=firstVisibleItem+visibleItemCount;
			mTotalItemCount=totalItemCount;
			Logger.d("onScroll ->"+firstVisibleItem+"   "+visibleItemCount+"   "+totalItemCount);
			if(firstVisibleItem+visibleItemCount==totalItemCount){
				// Keeps getChildAt from being called on an empty view.
				if(totalItemCount==0)return;
				Rect rect=new Rect();
				// At the bottom, the last child view holds the last adapter item.
				View endView = view.getChildAt(visibleItemCount - 1);
				endView.getGlobalVisibleRect(rect);
				Logger.i("onScroll ->"+rect.height()+"   "+endView.getHeight()+"   "+prepare);
				// A new page request starts only once a second has passed since the previous one
				// started.
				if(System.currentTimeMillis()-lastUpdateTime>1000){
					// load the next page only once the last item is fully visible
					if(rect.height()==endView.getHeight()){
						// A request needs no task in flight, a loaded result, and fewer loaded
						// videos than its total; for example, 20 of 45 loads page 2. The empty tag
						// marks an append, and page is raised before the call so a failure can
						// step it back.
						if(mSearchesAsyncTask==null&&result!=null&&videos.size()<result.getTotal()){
							lastUpdateTime=System.currentTimeMillis();
							prepare=false;
							v_more.setVisibility(View.VISIBLE);
							mSearchesAsyncTask = new BaseSearchesAsyncTask(mSearchesCallBack, "");
							message.setPage(++page);
							mSearchesAsyncTask.execute(message);
						}
					}else{
						prepare=true;
					}
				}
			}
		}
	}; 

	BaseSearchesAsyncTask.SearchesCallBack mSearchesCallBack=new BaseSearchesAsyncTask.SearchesCallBack() { 
		@Override
		public JSONCreator onCreate() {
			// Tells the task which result type to parse the response into.
			return new BaseSearchesResult();
		}
		@Override
		public void onResult(String tag, RequestGetMessage requestMessage,
				JSONCreator jsonCreator) {
			if(dialog!=null){
				dialog.dismiss();
			}
			v_more.setVisibility(View.GONE);
			// Null means the request failed with no parsed error, while an ErrorException carries
			// a message to show.
			if(jsonCreator==null||jsonCreator instanceof ErrorException){
				if(jsonCreator==null){
					ToastShow.showMessage( "加载失败，试试重新加载"); 
				}else{
					ToastShow.showMessage(((ErrorException) jsonCreator).getDescription_cn());
				}
				// page-- pairs with the ++page done before an append request.
				if(tag.equals("")) page--;
				else message.setOrderby(order_type==0?"published":"view-count"); // 换排序失败, 仍按原来的排序加载
			}else{
				// A tagged result replaces the list: page restarts at 1, and both views are
				// detached and reattached around the clear so they rebind from the emptied list.
				if(!tag.equals("")){
					videos.clear();
					page=1;
					lv_videos.setAdapter(null);
					gv_videos.setAdapter(null);
					mVideoListAdapter.notifyDataSetChanged();
					mVideoGridViewListAdapter.notifyDataSetChanged();
					lv_videos.setAdapter(mVideoListAdapter);
					gv_videos.setAdapter(mVideoGridViewListAdapter); 
				}
				// The tag names the new order_type; an empty tag leaves the sort unchanged.
				if(tag.equals("0")){
					order_type=0;
				}else if(tag.equals("1")){
					order_type=1;
				}else if(tag.equals("2")){
					order_type=2;
				}
				popMenu.checkedOrder(order_type); 
				BaseSearchesResult r=(BaseSearchesResult) jsonCreator;
				videos.addAll(r.getVideos());
				if(list_type==0){
					mVideoListAdapter.notifyDataSetChanged();
				}else{
					mVideoGridViewListAdapter.notifyDataSetChanged();
				} 
			}
			// Clearing the task marks that no request is in flight, which both the scroll listener
			// and the sort handlers check.
			mSearchesAsyncTask=null;
		}
	};
	
	
	//UI  
    private View v_more; 
	private TextView tv_title; 
	private ListView lv_videos;
	private GridView gv_videos;
	private BoxLinearLayout bll_root;
	
	private ImageView iv_view_menu;
	
	
	/**
	 * 0 shows lv_videos and 1 shows gv_videos.
	 */
	private int list_type=0;
	/**
	 * 0 is publish-time order and 1 is view-count order.
	 */
	private int order_type=0;
	private MenuUserPop popMenu;
	VideoViewAsListAdapter mVideoListAdapter;
	VideoViewAsGridAdapter mVideoGridViewListAdapter;  
	
	View.OnClickListener mOnClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int old=0;
			switch(v.getId()){ 
			case R.id.tv_view_as_list:
				if(list_type!=0){ 
					list_type=0;
					// The first visible position carries over, so the other view opens at the same
					// video.
					old=gv_videos.getFirstVisiblePosition();
					lv_videos.setAdapter(mVideoListAdapter);
					lv_videos.setVisibility(View.VISIBLE);
					lv_videos.setSelectionFromTop(old, 0);
					// The hidden view gets a null adapter, so only the shown view binds rows.
					gv_videos.setAdapter(null);
					gv_videos.setVisibility(View.GONE); 
				}
				break;
			case R.id.tv_view_as_grid:
				if(list_type!=1){ 
					list_type=1; 
					old=lv_videos.getFirstVisiblePosition();
					lv_videos.setAdapter(null);
					lv_videos.setVisibility(View.GONE);
					gv_videos.setAdapter(mVideoGridViewListAdapter);
					gv_videos.setVisibility(View.VISIBLE); 
					gv_videos.setSelection(old);
				}
				break;
			case R.id.tv_view_as_publish:
				if(order_type!=0){ 
					// A running request is cancelled first so that only one task reports to
					// mSearchesCallBack, and a successful cancel rolls page back.
					if(mSearchesAsyncTask!=null&&mSearchesAsyncTask.cancel(true)) page--;
					// Tag "0" makes the callback replace the list and set order_type to 0 on
					// success, and page 1 restarts the paging.
					mSearchesAsyncTask = new BaseSearchesAsyncTask(mSearchesCallBack, "0");
					message.setPage(1);
					message.setOrderby("published"); 
					mSearchesAsyncTask.execute(message);  
					dialog = RollProgressDialog.showNetDialog(getActivity());  
					// Cancelling the progress dialog also cancels the reload.
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() { 
						@Override
						public void onCancel(DialogInterface dialog) {
							mSearchesAsyncTask.cancel(true); 
						}
					}); 
				}
				break;
			case R.id.tv_view_as_playcount:
				if(order_type!=1){ 
					if(mSearchesAsyncTask!=null&&mSearchesAsyncTask.cancel(true)) page--;
					// Same flow as the publish sort, with tag "1" and view-count order.
					mSearchesAsyncTask = new BaseSearchesAsyncTask(mSearchesCallBack, "1");
					message.setPage(1);
					message.setOrderby("view-count"); 
					mSearchesAsyncTask.execute(message); 
					dialog = RollProgressDialog.showNetDialog(getActivity());
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							mSearchesAsyncTask.cancel(true); 

						}
					});
				}
				break;

			case R.id.tv_followers_create:
				doFollowersCreate();
				break;
			case R.id.tv_followers_destroy:
				doFollowersDestroy();
				break;
			}
		}

	};
	
	
	boolean hasMore=false;
	String nextPage="";
	/**
	 * Non-null while a search request is in flight.
	 */
	BaseSearchesAsyncTask mSearchesAsyncTask;
	
	/**
	 * The same request object is reused for every page, with its page and orderby changed in
	 * place.
	 */
	private VideosByUser message;
	/**
	 * Its total caps paging, and its videos seed the list when no saved list exists.
	 */
	private BaseSearchesResult result;
	private User user;
	private String name;
	private String title;
	private int page=1;
	/**
	 * Backing list shared by both adapters; it is only changed in place, so both adapters see
	 * every change.
	 */
	private ArrayList<Video> videos=new ArrayList<Video>();
	/**
	 * Saved state, when present, replaces the arguments because onSaveInstanceState writes the
	 * same keys. initData must run before initView, since the views receive the adapters it
	 * builds.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		mBundle=getArguments();
		if(savedInstanceState!=null) mBundle=savedInstanceState; 
		initData();
		View v=inflater.inflate(R.layout.box_fragment_searches, null);
		initView(v);
		initMore(v);
		return v;
	}
	/**
	 * Restarts the poll that onPause removed, and syncs the menu's follow mark with the local
	 * database, which may have changed while the fragment was away.
	 */
	@Override
	public void onResume() {  
		mVideoListAdapter.notifyDataSetChanged();
		mVideoGridViewListAdapter.notifyDataSetChanged();
		mHandler.sendEmptyMessage(INVALIDATE);
		Follower follower=DBFavoriteUtil.getFolloerForId(user.getId());
		if(follower!=null){
			popMenu.checkedFollower(true);
		}else{
			popMenu.checkedFollower(false);
		} 
		super.onResume();
	}
	@Override
	public void onPause() {
		mHandler.removeMessages(INVALIDATE);
		super.onPause();
	}
	/**
	 * The static reference is cleared only if it still points at this fragment's menu, so another
	 * screen's menu is left alone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(dialog!=null) dialog.dismiss();
		mHandler.removeMessages(INVALIDATE); 
		if (MenuUserPop.pop == popMenu) MenuUserPop.pop = null; // 不再留住已销毁的界面
	}
	/**
	 * Writes the keys initData reads, so a recreated fragment comes back with the same videos,
	 * page and sort.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {  
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("videos", videos);
		outState.putParcelable("message", message);
		outState.putParcelable("user", user);
		outState.putString("name", name);
		outState.putParcelable("result", result);
		outState.putString("title", title);
		outState.putInt("page", page);
		outState.putInt("order_type", order_type);
	}

	/**
	 * The bundle must hold a user, plus either a videos list or a result. A missing page defaults
	 * to 1, a missing order_type to 0, and a null or empty name falls back to the user's name.
	 */
	private void initData() {
		message=mBundle.getParcelable("message");
		result=mBundle.getParcelable("result");
		user=mBundle.getParcelable("user");
		name=mBundle.getString("name");
		title=mBundle.getString("title");
		page=mBundle.getInt("page", 1);
		order_type=mBundle.getInt("order_type");
		if(name==null||name.equals("")) name=user.getName();
		ArrayList<Video> vs=mBundle.getParcelableArrayList("videos");
		if(vs!=null) videos.addAll(vs); else videos.addAll(result.getVideos());
		mVideoListAdapter=new VideoViewAsListAdapter(getActivity(), videos, user.getName());
		mVideoGridViewListAdapter=new VideoViewAsGridAdapter(getActivity(), videos);
	}
	/**
	 * The loading-more footer starts hidden; the scroll listener shows it and mSearchesCallBack
	 * hides it again.
	 */
	private void initMore(View view){
		v_more=view.findViewById(R.id.v_more);
		v_more.setVisibility(View.GONE);
	}
	/**
	 * Both views get the same click and scroll listeners, so opening details and paging work in
	 * either mode. Any touch-down inside the root hides the popup menu.
	 */
	private void initView(View v) { 
		tv_title=(TextView) v.findViewById(R.id.tv_title);
		lv_videos=(ListView) v.findViewById(R.id.lv_videos);
		lv_videos.setOnScrollListener(mOnScrollListener);
		lv_videos.setOnItemClickListener(mOnItemClickListener);
		gv_videos=(GridView) v.findViewById(R.id.gv_list);
		gv_videos.setOnItemClickListener(mOnItemClickListener);
		gv_videos.setOnScrollListener(mOnScrollListener);
		bll_root=(BoxLinearLayout) v.findViewById(R.id.bll_root);
		iv_view_menu=(ImageView) v.findViewById(R.id.iv_view_menu); 
		iv_view_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popMenu!=null){
					popMenu.show(v);
				}
			}
		});
		popMenu=new MenuUserPop(this);
		popMenu.setOnClickListener(mOnClickListener);
		// The menu's checked sort follows the restored order_type.
		popMenu.checkedOrder(order_type);
		bll_root.setDispatcTouchEventListener(new BoxLinearLayout.DispatchTouchEventListener() {
			@Override
			public void onTouch(MotionEvent evt) {
				if(evt.getAction()==MotionEvent.ACTION_DOWN){
					popMenu.hide();
				}
			}
		});
		lv_videos=(ListView) v.findViewById(R.id.lv_videos);
		gv_videos=(GridView) v.findViewById(R.id.gv_list);
		lv_videos.setAdapter(mVideoListAdapter);
		gv_videos.setAdapter(mVideoGridViewListAdapter);
		tv_title.setText(title);	
		ImageView iv_search=(ImageView)v. findViewById(R.id.iv_search);
		iv_search.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				FragmentActivity activity=getActivity();
				if(activity instanceof MainActivity)
					((MainActivity) activity).toggleSearchView();
			}
		});
	}


	/**
	 * Builds a playback path from the video id and sends it along with the title. The fragment's
	 * user is attached to the video before it is parceled, so the detail screen receives the
	 * owner.
	 */
	private void gotoVideoDetail(Video video) {
		Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
		String videoId = video.getId();
		String path = "http://m.youku.com/smartphone/pvs?vid=" + videoId + "&format=3gphd&cid=86&stat_down_=1";
		intent.putExtra("path", path);
		intent.putExtra("title", video.getTitle());
		Bundle bundle = new Bundle();
		video.setUser(user);
		bundle.putParcelable("video", video);
		bundle.putParcelable("user", video.getUser());

		intent.putExtras(bundle);
		getActivity().startActivity(intent);
	}
	
	/**
	 * Removes the user from the local follow table; the menu mark is cleared and an analytics
	 * event logged only when the delete succeeds.
	 */
	protected void doFollowersDestroy() {
		if(DBFavoriteUtil.deleteFollowerByUser(user)){
			popMenu.checkedFollower(false);
			ToastShow.showMessage("取消关注成功");
			MobclickAgent.onEvent(getActivity(), "native_follower_destroy");
		}else{
			ToastShow.showMessage("取消关注失败");
		}
	}
	
	/**
	 * The follow is saved locally first. If that works and a signed-in account exists, a dialog
	 * offers to also follow remotely through BasePostAsyncTask, and its negative button keeps the
	 * follow local only. If the save fails, the menu mark is cleared.
	 */
	protected void doFollowersCreate() {
		if(DBFavoriteUtil.createOrUpdate(user)){
			popMenu.checkedFollower(true);
			MobclickAgent.onEvent(getActivity(), "native_follower_create");
			if(UserInfo.user!=null){
				AlertDialog.Builder builder;
				// Below API 15 the plain builder is used; newer versions get the light holo theme.
				if(Build.VERSION.SDK_INT<15){
					builder=new AlertDialog.Builder(getActivity());
				}else{
					builder = new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_LIGHT);
				}
				builder.setTitle("关注成功！");
				builder.setMessage("是否同步关注到优酷账号？");
				builder.setPositiveButton("关注", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						dialog=RollProgressDialog.showNetDialog(getActivity());
						// The dialog cannot be cancelled, so it stays until
						// mUKFollowerCreateCallBack dismisses it.
						dialog.setCancelable(false);
						BasePostAsyncTask followerTask = new BasePostAsyncTask(mUKFollowerCreateCallBack);
						UsersFriendshipCreate message = new UsersFriendshipCreate();
						message.setUser_id(user.getId());
						followerTask.execute(message);
					}
				});
				builder.setNegativeButton("仅本地", new DialogInterface.OnClickListener() { 
					@Override
					public void onClick(DialogInterface dialog, int which) { 
						
					}
				});
				builder.show();
			}else{
				ToastShow.showMessage("关注成功");
			}
		}else{
			popMenu.checkedFollower(false);
			ToastShow.showMessage("关注失败");
		}
	}
	/**
	 * Handles the remote follow result. Null is reported as a failure, and an ErrorException of
	 * type UsersException still counts as success. Other errors show their own message, while a
	 * normal result reports success and logs an analytics event.
	 */
	BasePostAsyncTask.CallBack mUKFollowerCreateCallBack=new BasePostAsyncTask.CallBack() {
		
		@Override
		public void onResult(JSONCreator result) {
			if(dialog!=null)dialog.dismiss();
			if(result==null){
				ToastShow.showMessage("关注到优酷失败");
			}else{
				if(result instanceof ErrorException){
					if(((ErrorException) result).getType().equals("UsersException")){
						ToastShow.showMessage("关注到优酷成功");
					}else{
						ToastShow.showMessage(((ErrorException) result).getDescription_cn());
					}
				}else{
					ToastShow.showMessage("关注到优酷成功");
					MobclickAgent.onEvent(getActivity(), "uk_follower_create");
				}
			}
		}
		@Override
		public JSONCreator onCreate() {
			// Tells the task which result type to parse the response into.
			return new UsersFriendshipCreateResult();
		}
	};
}
