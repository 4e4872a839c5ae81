/*
 * Shows one video's detail screen as four tabs: details, comments, related videos and the
 * uploader's playlists. Each tab fetches its data from the network the first time it is shown. The
 * video and its user arrive as Parcelables in the arguments or the saved state. Picking a radio
 * button calls a showX method, which hides every panel and then either shows that tab's
 * already-loaded panel or shows the loading panel and starts the matching onXSearch request. Each
 * request callback records completion, clears its task field, fills its list or views, and
 * switches panels only if `state` still names that tab. A handler redraws the thumbnail adapters
 * every 300 ms while the fragment lives, and comments can be paged, posted and replied to through
 * an edit bar that belongs to the hosting activity.
 */
package cn.veldanor.video.app.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.veldanor.video.UserInfo;
import cn.veldanor.video.app.WorkInfo;
import cn.veldanor.video.app.activity.ActivityFragment;
import cn.veldanor.video.app.activity.MainActivity;
import cn.veldanor.video.app.activity.Oauth2Activity;
import cn.veldanor.video.app.activity.VideoDetailActivity;
import cn.veldanor.video.app.dialog.RollProgressDialog;
import cn.veldanor.video.db.DBCommonHelp;
import cn.veldanor.video.logger.Logger;
import cn.veldanor.video.lol.R;
import cn.veldanor.video.search.BaseSearches;
import cn.veldanor.video.search.BaseSearchesResult;
import cn.veldanor.video.search.JSONCreator;
import cn.veldanor.video.search.RequestGetMessage;
import cn.veldanor.video.search.RequestPostMessage;
import cn.veldanor.video.search.bean.Comment;
import cn.veldanor.video.search.bean.ErrorException;
import cn.veldanor.video.search.bean.PlayList;
import cn.veldanor.video.search.bean.User;
import cn.veldanor.video.search.bean.Video;
import cn.veldanor.video.search.comments.CommentsByVideo;
import cn.veldanor.video.search.comments.CommentsByVideoResult;
import cn.veldanor.video.search.comments.CommentsCreate;
import cn.veldanor.video.search.comments.CommentsCreateResult;
import cn.veldanor.video.search.playlists.PlayListsByUser;
import cn.veldanor.video.search.playlists.PlayListsByUserResult;
import cn.veldanor.video.search.playlists.PlayListsVideos;
import cn.veldanor.video.search.task.BaseGetAsyncTask;
import cn.veldanor.video.search.task.BasePostAsyncTask;
import cn.veldanor.video.search.task.BaseSearchesAsyncTask;
import cn.veldanor.video.search.videos.VideosByRelated;
import cn.veldanor.video.search.videos.VideosByRelatedResult;
import cn.veldanor.video.search.videos.VideosByUser;
import cn.veldanor.video.search.videos.VideosShow;
import cn.veldanor.video.search.videos.VideosShowResult;
import cn.veldanor.video.util.BitmapLoaderUtil;
import cn.veldanor.video.util.NetState;
import cn.veldanor.video.widget.PullDownLoadListView;
import cn.veldanor.video.widget.ToastShow;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The two-argument AlertDialog.Builder used for the login prompt is reached only when SDK_INT is
 * at least 15; older devices take the one-argument builder.
 */
@SuppressLint("NewApi")
public class VideoDetailFragment  extends Fragment{
	FragmentManager mFragmentManager;
	View view;
	//初始化view
	LinearLayout ll_tab_net;
	TextView tv_error_info;
	Button bt_refresh;
	
	/**
	 * Panel for the details tab; the detail TextViews below are looked up inside it, not in the
	 * whole fragment view.
	 */
	ViewGroup ll_tab_detail;
	TextView tv_play_count,tv_author,tv_comments_count,tv_discription,tv_favirot_count,tv_publicsh,tv_type,tv_title;
	//评论
	PullDownLoadListView lv_tab_comments;
	TextView tv_comments_num;
	//相关
	PullDownLoadListView lv_tab_relatives;
	TextView tv_relatives_num;
	//视频列表
	PullDownLoadListView lv_tab_playlists;
	TextView tv_playlists_num;
	//コメネトの編集
	LinearLayout ll_comment_edit;
	EditText et_comment_edit;
	Button bt_comment_confim;
	//Loading
	LinearLayout ll_tab_loading;
	ProgressBar pb_tab_loading;
	//タブ
	RadioGroup rg_tabs;
	
	/**
	 * Starts as the Parcelable passed in, is replaced by the fuller record from VideosShow once
	 * that succeeds, and is written back in onSaveInstanceState.
	 */
	Video mVideo;
	/**
	 * Uploader of the video; its id drives the playlists request, so it must not be null when that
	 * tab opens.
	 */
	private User mUser;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent container.
		view = inflater.inflate(R.layout.box_fragment_detail, null);
		mFragmentManager=getActivity().getSupportFragmentManager();
		// On restore every finished flag is cleared, so each tab fetches again the first time it
		// is shown.
		if(savedInstanceState!=null){
			detail_finished = false;
			comments_finished = false;
			relatives_finished = false;
			playlists_finished = false;
		}
		// Saved state wins over the arguments; either bundle must hold "video" and "user" under
		// those keys.
		Bundle bundle = savedInstanceState==null?getArguments():savedInstanceState;
		// initData must run before initView: initView ends by checking the comments tab, which
		// calls onCommentSearch and reads mVideo.getId() straight away.
		initData(bundle);
		initView();
		return view;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// removeMessages before sending keeps repeated resumes from starting a second 300 ms
		// redraw loop in parallel with the first.
		mPlayListsAdapter.notifyDataSetChanged();
		mRelativesAdapter.notifyDataSetChanged();
		mHandler.removeMessages(INVALITE);
		mHandler.sendEmptyMessage(INVALITE);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The handler reposts INVALITE to itself, so the loop would keep running after destruction
		// without this removal.
		mHandler.removeMessages(INVALITE);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("video", mVideo);
		outState.putParcelable("user", mUser);
	}
	
	private void initData(Bundle bundle) {
		mVideo = bundle.getParcelable("video");
		mUser = bundle.getParcelable("user");
	}

	/**
	 * initRadioGroup must stay last: checking the comments button runs showComments, whose hideAll
	 * touches every panel, so all panels have to be looked up first.
	 */
	private void initView() {
		initNetContent();
		initConmentsTab();
		initDetailTab();
		initRelativesTab();
		initLoadingTab();
		initPlayTypesTab();
		initRadioGroup();
	}
	
	private void initNetContent() {
		ll_tab_net = (LinearLayout) view.findViewById(R.id.ll_tab_net);
		tv_error_info = (TextView) view.findViewById(R.id.tv_error_info);
		bt_refresh = (Button) view.findViewById(R.id.bt_refresh);
		// The network-error panel starts hidden and appears only through showNetUnConnetion.
		ll_tab_net.setVisibility(View.GONE);
		bt_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A result of -1 only shows a toast; 0 and 1 retry the request for whichever tab
				// `state` names; any other value does nothing.
				switch (NetState.getNetState(getActivity())) {
				case -1:
					ToastShow.showMessage("还是没有网络~~");
					break;
				case 0:
				case 1:
					// Retrying only re-enters the tab's onXSearch method, which itself skips the
					// request if a task is still running or the tab has already finished.
					switch (state) {
					case DETAIL:
						onVideoSearch();
						break;
					case COMMENTS:
						onCommentSearch();
						break;
					case RELATIVES:
						onRelativesSearch();
						break;
					case PLAYLISTS:
						onPlayListsSearch();
						break;
					}
					break;
				default:
					break;
				}
			}
		});
	}
	
	private void initPlayTypesTab() {
		lv_tab_playlists = (PullDownLoadListView) view.findViewById(R.id.lv_tab_playlist);
		// The local `view` shadows the fragment's field here. The header is added as list row 0,
		// so every item position is one past its index in playlists.
		View view = View.inflate(getActivity(), R.layout.box_relative_header, null);
		tv_playlists_num = (TextView) view.findViewById(R.id.tv_total);
		lv_tab_playlists.addHeaderView(view);
		lv_tab_playlists.setAdapter(mPlayListsAdapter);
		lv_tab_playlists.setOnItemClickListener(mPlayListOnItemClickListener);
	}
	/**
	 * Adapter over `playlists`; getItem returns the position rather than the PlayList, and
	 * getCount does not include the header row.
	 */
	BaseAdapter mPlayListsAdapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.box_playlist_item, null);
				ViewHelp vh = new ViewHelp();
				vh.iv_play = (ImageView) convertView.findViewById(R.id.iv_play);
				vh.iv_preview = (ImageView) convertView.findViewById(R.id.iv_preview);
				vh.tv_author = (TextView) convertView.findViewById(R.id.tv_author);
				vh.tv_play_count = (TextView) convertView.findViewById(R.id.tv_play_count);
				vh.tv_published = (TextView) convertView.findViewById(R.id.tv_publish_time);
				vh.tv_title = (TextView) convertView.findViewById(R.id.tv_name);
				vh.tv_total_time = (TextView) convertView.findViewById(R.id.tv_total_time);
				convertView.setTag(vh);
			} 
			ViewHelp vh = (ViewHelp) convertView.getTag();
			PlayList playlist = playlists.get(position);
			vh.tv_author.setText(playlist.getUser().getName());
			vh.tv_play_count.setText(new StringBuilder().append(playlist.getVideo_count()).toString());
			vh.tv_published.setText(playlist.getPublished());
			vh.tv_title.setText(playlist.getName());
			// Duration is shown as zero-padded minutes and seconds with no hours field: 754 s
			// gives 12:34, 65 s gives 01:05, and 3725 s gives 62:05.
			int minutes = playlist.getDuration()/60;
			int seconds = playlist.getDuration()%60;
			vh.tv_total_time.setText(new StringBuilder().append(minutes>=10?""+minutes:"0"+minutes).append(":")
					.append(seconds>=10?""+seconds:"0"+seconds).toString());
			// The cache key is the user name followed by the playlist id. The bitmap is compared
			// with WorkInfo's default cover by identity, and needUpdate is set on a match.
			Bitmap bm = BitmapLoaderUtil.getBitmap(
					new StringBuilder().append(playlist.getUser().getName()).append(playlist.getId()).toString(),
					playlist.getThumbnail()
					);
			if(bm==WorkInfo.getDefaultCoverBitmap())needUpdate = true;
			vh.iv_preview.setImageBitmap(bm);
			return convertView;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public int getCount() {
			return playlists.size();
		}
		class ViewHelp{
			ImageView iv_preview,iv_play;
			TextView tv_title,tv_play_count,tv_total_time,tv_published,tv_author;
		}
	};
	
	private void initLoadingTab() {
		ll_tab_loading = (LinearLayout) view.findViewById(R.id.ll_tab_loading);
	}
	
	private void initRelativesTab() {
		lv_tab_relatives = (PullDownLoadListView ) view.findViewById(R.id.lv_tab_relatives);
		View view = View.inflate(getActivity(), R.layout.box_relative_header, null);
		tv_relatives_num = (TextView) view.findViewById(R.id.tv_total);
		lv_tab_relatives.addHeaderView(view);
		lv_tab_relatives.setAdapter(mRelativesAdapter);
		lv_tab_relatives.setOnItemClickListener(mRelativesOnItemClickListener);
	}
	AdapterView.OnItemClickListener mRelativesOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 is the header row and is ignored; any other position maps to relatives
			// index position - 1.
			if(position==0);
			else{
				Video video = relatives.get(position-1);
				// The chosen video and its user are written into the activity's own current intent
				// before refresh is called. The cast means the host must be a VideoDetailActivity.
				Intent intent = getActivity().getIntent();
				Bundle bundle = new Bundle();
				bundle.putParcelable("video", video);
				bundle.putParcelable("user", video.getUser());
				intent.putExtras(bundle);
				((VideoDetailActivity)getActivity()).refresh();
			}
		}
	};
	/**
	 * Adapter over `relatives`, laid out like the playlist adapter but with the box_video_item
	 * layout and an hours-aware duration format.
	 */
	BaseAdapter mRelativesAdapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.box_video_item, null);
				ViewHelp vh = new ViewHelp();
				vh.iv_play = (ImageView) convertView.findViewById(R.id.iv_play);
				vh.iv_preview = (ImageView) convertView.findViewById(R.id.iv_preview);
				vh.tv_author = (TextView) convertView.findViewById(R.id.tv_author);
				vh.tv_play_count = (TextView) convertView.findViewById(R.id.tv_play_count);
				vh.tv_published = (TextView) convertView.findViewById(R.id.tv_published);
				vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				vh.tv_total_time = (TextView) convertView.findViewById(R.id.tv_total_time);
				convertView.setTag(vh);
			} 
			ViewHelp vh = (ViewHelp) convertView.getTag();
			Video video = relatives.get(position);
			vh.tv_author.setText(video.getUser().getName());
			vh.tv_play_count.setText(new StringBuilder().append(video.getView_count()).toString());
			vh.tv_published.setText(video.getPublished());
			vh.tv_title.setText(video.getTitle());
			vh.tv_total_time.setText(stringForTime(video.getDuration()));
			Bitmap bm = BitmapLoaderUtil.getBitmap(
					new StringBuilder().append(video.getUser().getName()).append(video.getId()).toString(), 
					video.getThumbnail());
			if(bm==WorkInfo.getDefaultCoverBitmap())needUpdate = true;
			vh.iv_preview.setImageBitmap(bm);
			return convertView;
		}
		// Formats seconds as h:mm:ss when there is at least one hour, otherwise mm:ss. For
		// example, 3725 gives hours 1, minutes 2 and seconds 5, shown as 1:02:05, while 125 gives
		// 02:05.
		private String stringForTime(int totalSeconds) {
			int  seconds = totalSeconds % 60;
			int  minutes = (totalSeconds / 60) % 60;
			int  hours   = totalSeconds / 3600;
			return hours > 0 ? String.format("%d:%02d:%02d", hours,minutes, seconds):String.format("%02d:%02d", minutes, seconds);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public int getCount() {
			return relatives.size();
		}
		class ViewHelp{
			ImageView iv_preview,iv_play;
			TextView tv_title,tv_play_count,tv_total_time,tv_published,tv_author;
		}
	};
	
	/**
	 * Appends the videos of the last stored related-videos result, if any. The header count shows
	 * relatives_num, the server's total, not the list size.
	 */
	private void onRefreshRelated(){
		if(mVideosByRelatedResult!=null)relatives.addAll(mVideosByRelatedResult.getVideos());
		if(relatives.size()==0)tv_relatives_num.setText("没能获取到相关视频  %>_<%");
		else tv_relatives_num.setText("您可能对下面的"+relatives_num+"个视频也感兴趣");
		mRelativesAdapter.notifyDataSetChanged();
	}
	private void initDetailTab() {
		ll_tab_detail = (ViewGroup) view.findViewById(R.id.ll_tab_detail);
		tv_author = (TextView) ll_tab_detail.findViewById(R.id.tv_author);
		tv_comments_count = (TextView) ll_tab_detail.findViewById(R.id.tv_comments_count);
		tv_discription  = (TextView) ll_tab_detail.findViewById(R.id.tv_discription);
		tv_favirot_count  = (TextView) ll_tab_detail.findViewById(R.id.tv_favirot_count);
		tv_play_count  = (TextView) ll_tab_detail.findViewById(R.id.tv_play_count);
		tv_publicsh  = (TextView) ll_tab_detail.findViewById(R.id.tv_publicsh);
		tv_type  = (TextView) ll_tab_detail.findViewById(R.id.tv_type);
		tv_title  = (TextView) ll_tab_detail.findViewById(R.id.tv_title);
	}
	/**
	 * Copies mVideo into the detail views; it needs a non-null user on mVideo because it reads
	 * getUser().getName() without a check.
	 */
	private void onRefreshDetail(){
		tv_author.setText(mVideo.getUser().getName());
		tv_comments_count.setText(new StringBuilder().append(mVideo.getComment_count()).toString());
		tv_discription.setText(mVideo.getDescription());
		tv_favirot_count.setText(new StringBuilder().append(mVideo.getFavorite_count()).toString());
		tv_play_count.setText(new StringBuilder().append(mVideo.getView_count()).toString());
		tv_publicsh.setText(mVideo.getPublished());
		tv_type.setText(mVideo.getCategory());
		tv_title.setText(mVideo.getTitle());
	}
	/*********************评论*********************/
	public void showCommentView(int position){
		if(position>0){
			Comment comment = comments.get(position-1);
			showCommentView("//@"+comment.getUser().getName()+":"+comment.getContent(), comment.getId());
		}else showCommentView("", "");
	}
	/**
	 * The cursor is set to 0 so typing goes in front of any quoted text. The reply id is kept in
	 * the EditText tag and read back when the comment is submitted.
	 */
	public void showCommentView(String content,String comment_id){
		ll_comment_edit.setVisibility(View.VISIBLE);
		et_comment_edit.requestFocus();
		InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		et_comment_edit.setText(content);
		et_comment_edit.setSelection(0);
		et_comment_edit.setTag(comment_id);
		im.showSoftInput(et_comment_edit, 0);
	}
	/**
	 * The keyboard is closed before the bar is hidden, while the EditText still has a window
	 * token.
	 */
	public void hideCommentView(){
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_comment_edit.getWindowToken(), 0);
		et_comment_edit.clearFocus();
		ll_comment_edit.setVisibility(View.GONE);
	}
	private void initConmentsTab() {
		lv_tab_comments = (PullDownLoadListView) view.findViewById(R.id.lv_tab_comments);
		View header = View.inflate(getActivity(), R.layout.box_comments_header, null);
		tv_comments_num =(TextView) header.findViewById(R.id.tv_total_comments);
		// Header refresh: the running comment task is cancelled and nulled first, because
		// onCommentSearch skips when a task is set. Clearing the flag and list then makes
		// showComments fetch page 1 again.
		header.findViewById(R.id.iv_update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCommentByVideoTask!=null)mCommentByVideoTask.cancel(true);
				mCommentByVideoTask = null;
				comments_finished = false;
				comments.clear();
				comments_page = 1;
				showComments();
			}
		});
		// The edit bar is looked up in the activity, not in this fragment's view, so the host
		// layout must contain these three ids.
		ll_comment_edit = (LinearLayout) getActivity().findViewById(R.id.ll_comment_edit);
		et_comment_edit = (EditText) getActivity().findViewById(R.id.et_comment_edit);
		bt_comment_confim = (Button) getActivity().findViewById(R.id.iv_comment_confim);
		bt_comment_confim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = et_comment_edit.getText().toString();
				// An empty comment only shows an error on the field. Otherwise a CommentsCreate is
				// posted with the stored access token, and the bar is hidden at once without
				// waiting for the reply.
				if(TextUtils.isEmpty(content)){
					et_comment_edit.setError("评论不能为空");
				}else {
					CommentsCreate comment = new CommentsCreate();
					comment.setAccess_token(UserInfo.ACCESS_TOKEN);
					comment.setContent(content);
					comment.setVideo_id(mVideo.getId());
					comment.setCaptcha_key("");
					comment.setCaptcha_text("");
					// The reply id comes from the tag set by showCommentView, which is an empty
					// string for a new top-level comment; calling toString on an unset tag would
					// throw.
					comment.setReply_id(et_comment_edit.getTag().toString());
					new BasePostAsyncTask(mCommentAddCallBack).execute(new RequestPostMessage[]{comment});
					ToastShow.showMessage("已提交评论，成功后会再提醒您");
					hideCommentView();
				}
			}
		});
		// Hide the edit bar once the soft keyboard has been closed
		et_comment_edit.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			// isload turns true once the bar has been seen visible. show turns true while the
			// bar's top sits above screen height minus bar height minus 5 px, which happens when
			// the keyboard pushes it up. For example, with a 1920 px screen and a 100 px bar the
			// threshold is 1815: a top of 1000 sets show, and a later top of 1820 hides the bar.
			boolean show,isload;
			public void onGlobalLayout() {
				int[] location = new int[2];		   
		        Rect rect = new Rect();   
		        ll_comment_edit.getLocationOnScreen(location);
		        ll_comment_edit.getGlobalVisibleRect(rect);   
		        if(location[1]>=(WorkInfo.getMetrics().heightPixels-ll_comment_edit.getHeight()-5)&&isload&&show){
		        	ll_comment_edit.setVisibility(View.GONE);
		        	show = false;
		        }else if(isload&&location[1]<(WorkInfo.getMetrics().heightPixels-ll_comment_edit.getHeight()-5)&&ll_comment_edit.getVisibility()==View.VISIBLE){
		        	show = true;
		        }
		        if(ll_comment_edit.getVisibility()==View.VISIBLE){
		        	isload = true;
		        }else show = false;
			}
		});
		lv_tab_comments.addHeaderView(header);
		lv_tab_comments.setAdapter(mCommentAdapter);
		lv_tab_comments.setOnItemClickListener(mCommentOnItemClickListener);
		// hasMore compares the loaded count with the server's total in comments_num. onMore asks
		// for page comments_page + 1 and advances comments_page only when a CommentsByVideoResult
		// arrives; for example, page 1 requests 2 and then becomes 2.
		PullDownLoadListView.OnMoreLoadListener mOnMoreLoadListener = new PullDownLoadListView.OnMoreLoadListener() {
			@Override
			public void onMore() {
				// The paging task is stored in mCommentByVideoTask so that the header refresh
				// button can cancel it.
				mCommentByVideoTask = new BaseGetAsyncTask(new BaseGetAsyncTask.CallBack(){
					@Override
					public void onResult(JSONCreator result) {
						if(result instanceof CommentsByVideoResult){
							comments.addAll(((CommentsByVideoResult)result).getComments());
							mCommentAdapter.notifyDataSetChanged();
							comments_page++;
						}
						// moreLoadFinish is called on every result, including errors and null, so
						// the list's loading footer is always released.
						lv_tab_comments.moreLoadFinish();
					}
					@Override
					public JSONCreator onCreate() {
						return new CommentsByVideoResult();
					}
				});
				CommentsByVideo message = new CommentsByVideo();
				message.setClient_id(UserInfo.CLIENT_ID);
				message.setVideo_id(mVideo.getId());
				message.setPage(comments_page+1);
				mCommentByVideoTask.execute(new RequestGetMessage[]{message});
			}
			@Override
			public boolean hasMore() {
				return comments.size()<comments_num;
			}
		};
		lv_tab_comments.setOnMoreLoadListener(mOnMoreLoadListener);
	}
	AdapterView.OnItemClickListener mCommentOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// With no logged-in user a dialog offers the OAuth login screen; otherwise the edit
			// bar opens. Because the position includes the header, tapping the header starts a new
			// top-level comment.
			if(UserInfo.user==null){
				AlertDialog.Builder builder = null;
				if(Build.VERSION.SDK_INT<15)builder = new AlertDialog.Builder(getActivity());
				else builder = new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_LIGHT);
				builder.setMessage("评论需要登录，现在去登录吗？");
				builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(getActivity(),Oauth2Activity.class));
					}
				});
				builder.setNegativeButton("取消", null);
				builder.show();
			}else{
				showCommentView(position);
			}
		}
	};
	/**
	 * Comment rows fall back to a placeholder label when the comment's user or source is missing.
	 */
	BaseAdapter mCommentAdapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHoler vh = null;
			if (convertView == null) {
				vh =new ViewHoler();
				convertView = View.inflate(getActivity(), R.layout.box_comment_item, null);
				vh.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				vh.tv_name = (TextView) convertView.findViewById(R.id.tv_user);
				vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				vh.tv_source = (TextView) convertView.findViewById(R.id.tv_source);
				convertView.setTag(vh);
			}else {
				vh = (ViewHoler) convertView.getTag();
			}
			Comment comment = comments.get(position);
			vh.tv_content.setText(comment.getContent());
			vh.tv_name.setText(comment.getUser()!=null?comment.getUser().getName():"未知");
			vh.tv_source.setText("来自"+(comment.getSource()!=null?comment.getSource().getName():"未知"));
			vh.tv_time.setText(comment.getPublished());
			return convertView;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public int getCount() {
			return comments.size();
		}
		class ViewHoler{
			TextView tv_name,tv_time,tv_source,tv_content;
		}
	};
	/**
	 * Appends the comments of the last stored first-page result, if any, and shows the server
	 * total from comments_num in the header.
	 */
	private void onRefreshComments(){
		if(mCommentsByVideoResult!=null)comments.addAll(mCommentsByVideoResult.getComments());
		if(comments.size()==0)tv_comments_num.setText("还没有任何评论哦");
		else tv_comments_num.setText("共"+comments_num+"条评论");
		mCommentAdapter.notifyDataSetChanged();
	}
	/********************Tab*******************/
	private void initRadioGroup() {
		rg_tabs= (RadioGroup) view.findViewById(R.id.rg_tabs);
		rg_tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_comment:
					showComments();
					break;
				case R.id.rb_detail:
					showDetail();
					break;
				case R.id.rb_relative:
					showRelatives();
					break;
				case R.id.rb_hd:
					showPlayLists();
					break;
				}
			}
		});
		// Checking the comments button fires the listener, so the comments tab is loaded and shown
		// as soon as the view is created.
		rg_tabs.check(R.id.rb_comment);
	}
	
	/****************Data*************/
	private static final int DETAIL = 0;
	private static final int LOADING = 1;
	private static final int COMMENTS = 2;
	private static final int RELATIVES = 3;
	private static final int PLAYLISTS = 4;
	/**
	 * Each flag turns true once its tab's fetch has ended with a result or a server error, so
	 * later showX calls display the cached panel instead of fetching again.
	 */
	private boolean detail_finished,comments_finished,relatives_finished,playlists_finished;
	private List<Comment> comments= new ArrayList<Comment>();
	/**
	 * comments_num holds the server's total and drives hasMore; comments_page is the last page
	 * appended by paging.
	 */
	private int comments_num=0,comments_page = 1;
	private List<Video> relatives = new ArrayList<Video>();
	private int relatives_num=0,relatives_page = 1;
	private List<PlayList> playlists = new ArrayList<PlayList>();
	private int playlists_num=0,playlists_page = 1;
	private int state = COMMENTS;
	private boolean needUpdate = false;
	
	/**
	 * Replaces every panel with the retry panel, whose button re-requests the tab named by
	 * `state`.
	 */
	protected void showNetUnConnetion() {
		hideAll();
		ll_tab_net.setVisibility(View.VISIBLE);
	};
	
	/**
	 * Each showX follows the same pattern: hide everything, then either start loading or reveal
	 * the finished panel. The callbacks call showX again after setting the flag, which takes the
	 * reveal branch.
	 */
	private void showDetail(){
		hideAll();
		if(!detail_finished){
			showLoading();
			onVideoSearch();
		}else{
			ll_tab_detail.setVisibility(View.VISIBLE);
			ll_tab_detail.requestFocus();
		}
	}
	private void showComments(){
		hideAll();
		if(!comments_finished){
			showLoading();
			onCommentSearch();
		}else{
			lv_tab_comments.setVisibility(View.VISIBLE);
			lv_tab_comments.requestFocus();
		}
	}
	private void showRelatives(){
		hideAll();
		if(!relatives_finished){
			showLoading();
			onRelativesSearch();
		}else{
			lv_tab_relatives.setVisibility(View.VISIBLE);
			lv_tab_relatives.requestFocus();
		}
	}
	private void showPlayLists() {
		hideAll();
		if(!playlists_finished){
			showLoading();
			onPlayListsSearch();
		}else{
			lv_tab_playlists.setVisibility(View.VISIBLE);
			lv_tab_playlists.requestFocus();
		}
	}
	private void showLoading(){
		ll_tab_loading.setVisibility(View.VISIBLE);
	}
	private void hideAll(){
		ll_tab_detail.setVisibility(View.GONE);
		lv_tab_comments.setVisibility(View.GONE);
		lv_tab_relatives.setVisibility(View.GONE);
		ll_tab_loading.setVisibility(View.GONE);
		lv_tab_playlists.setVisibility(View.GONE);
		ll_tab_net.setVisibility(View.GONE);
	}
	/**
	 * `state` is set before the guard, so even a skipped request retargets the retry button and
	 * the callbacks to this tab. At most one request per tab runs, because the task field stays
	 * set until its callback clears it.
	 */
	private void onVideoSearch(){
		state = DETAIL;
		if(mVideosShowTask==null&&!detail_finished){
			mVideosShowTask = new BaseGetAsyncTask(mVideosShowCallBack);
			VideosShow message =new VideosShow();
			message.setClient_id(UserInfo.CLIENT_ID);
			message.setVideo_id(mVideo.getId());
			message.setExt("");
			mVideosShowTask.execute(new RequestGetMessage[]{message});
		}
	}
	private void onCommentSearch(){
		state = COMMENTS;
		if(mCommentByVideoTask==null&&!comments_finished){
			mCommentByVideoTask = new BaseGetAsyncTask(mCommentByVideoCallBack);
			CommentsByVideo message = new CommentsByVideo();
			message.setClient_id(UserInfo.CLIENT_ID);
			message.setVideo_id(mVideo.getId());
			mCommentByVideoTask.execute(new RequestGetMessage[]{message});
		}
	}
	private void onRelativesSearch(){
		state = RELATIVES;
		if(mVideosRelativesTask==null&&!relatives_finished){
			mVideosRelativesTask = new BaseGetAsyncTask(mVideoRelativesCallBack);
			VideosByRelated message = new VideosByRelated();
			message.setClient_id(UserInfo.CLIENT_ID);
			message.setVideo_id(mVideo.getId());
			// Asks for at most 20 related videos; related results are not paged further.
			message.setCount(20);
			mVideosRelativesTask.execute(new RequestGetMessage[]{message});
		}
	}
	private void onPlayListsSearch(){
		state = PLAYLISTS;
		if(mPlayListByUserTask==null&&!playlists_finished){
			mPlayListByUserTask = new BaseGetAsyncTask(mPlayListsByUserCallBack);
			PlayListsByUser message = new PlayListsByUser();
			// The playlists come from the uploader in mUser, not from the video itself.
			message.setUser_id(mUser.getId());
			mPlayListByUserTask.execute(new RequestGetMessage[]{message});
		}
	}
	private BaseGetAsyncTask mVideosShowTask;
	/**
	 * A null result is treated as a network failure: the task is cleared so a retry can start, and
	 * the error panel appears if this tab is current. A server error marks the tab finished and
	 * shows the fields of the Parcelable passed in. Success replaces mVideo with the fetched
	 * record.
	 */
	BaseGetAsyncTask.CallBack mVideosShowCallBack = new BaseGetAsyncTask.CallBack() {
		@Override
		public void onResult(JSONCreator result) {
			if(result==null||result instanceof ErrorException){//重试
				if(result instanceof ErrorException){
					onRefreshDetail();
					detail_finished = true;
					if(state==DETAIL)showDetail();
					mVideosShowTask = null;
				}else{
					mVideosShowTask = null;
					if(state==DETAIL)showNetUnConnetion();
				}
			}else {
				detail_finished = true;
				mVideosShowTask = null;
				mVideo = ((VideosShowResult)result).getVideo();
				onRefreshDetail();
				if(state==DETAIL) showDetail();
				mVideosShowTask = null;
			}
		}
		@Override
		public JSONCreator onCreate() {
			return new VideosShowResult();
		}
	};
	private BaseGetAsyncTask mCommentByVideoTask;
	CommentsByVideoResult mCommentsByVideoResult;
	/**
	 * Same three-way handling as the details tab. On success the result is kept for
	 * onRefreshComments and its total goes into comments_num for paging.
	 */
	BaseGetAsyncTask.CallBack mCommentByVideoCallBack = new BaseGetAsyncTask.CallBack() {
		@Override
		public void onResult(JSONCreator result) {
			if(result==null||result instanceof ErrorException){//重试
				if(result instanceof ErrorException){
					onRefreshComments();
					comments_finished = true;
					if(state==COMMENTS)showComments();
					mCommentByVideoTask = null;
				}
				if(result==null){
					mCommentByVideoTask = null;
					if(state==COMMENTS)showNetUnConnetion();
				}
			}else{
				comments_finished = true;
				mCommentByVideoTask = null;
				mCommentsByVideoResult =(CommentsByVideoResult)result;
				comments_num = mCommentsByVideoResult.getTotal();
				onRefreshComments();
				if(state==COMMENTS)showComments();
				mCommentByVideoTask = null;
			}
		}
		@Override
		public JSONCreator onCreate() {
			return new CommentsByVideoResult();
		}
	};
	private BasePostAsyncTask mCommentAddTask;
	/**
	 * Whatever the post result, a fresh first-page comment fetch is started with
	 * commentRefreshCallBack and stored in mCommentByVideoTask. On success an analytics event is
	 * logged with the video title.
	 */
	BasePostAsyncTask.CallBack mCommentAddCallBack = new BasePostAsyncTask.CallBack() {
		@Override
		public void onResult(JSONCreator result) {
			if(result==null){
				ToastShow.showMessage("评论失败勒");
			}else if(result instanceof ErrorException){
				ToastShow.showMessage("评论失败勒，刷新后再试试？");
			}else{
				ToastShow.showMessage("评论成功，可能需要过几分钟才可以看到您的评论");
				CommentsCreateResult r = (CommentsCreateResult)result ;
				r.getId();
				MobclickAgent.onEvent(getActivity(), "comment_create", mVideo.getTitle());
			}
			mCommentByVideoTask = new BaseGetAsyncTask(commentRefreshCallBack);
			CommentsByVideo message = new CommentsByVideo();
			message.setClient_id(UserInfo.CLIENT_ID);
			message.setVideo_id(mVideo.getId());
			mCommentByVideoTask.execute(new RequestGetMessage[]{message});
		}
		@Override
		public JSONCreator onCreate() {
			return new CommentsCreateResult();
		}
	};
	/**
	 * Handles the reload after posting: a comments result clears the list, resets paging to page 1
	 * and refills the header and list. It does not switch panels.
	 */
	BaseGetAsyncTask.CallBack commentRefreshCallBack = new BaseGetAsyncTask.CallBack() {
		@Override
		public void onResult(JSONCreator result) {
			if(result!=null){
				mCommentByVideoTask = null;
				comments_finished = true;
				if(result instanceof CommentsByVideoResult){
					comments.clear();
					comments_page = 1;
					mCommentsByVideoResult = (CommentsByVideoResult)result;
					comments_num = mCommentsByVideoResult.getTotal();
					onRefreshComments();
				}
			}
		}
		@Override
		public JSONCreator onCreate() {
			return new CommentsByVideoResult();
		}
	};
	private BaseGetAsyncTask mVideosRelativesTask;
	private final int INVALITE = 212;
	/**
	 * Reposts itself 300 ms ahead before doing any work, so the loop runs until onDestroy removes
	 * it. Only the adapter of the current image tab is notified.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INVALITE:
				mHandler.sendEmptyMessageDelayed(INVALITE, 300L);
				if(state==RELATIVES){
					mRelativesAdapter.notifyDataSetChanged();
				}else if(state==PLAYLISTS){
					mPlayListsAdapter.notifyDataSetChanged();
				}
				break;
			}
		};
	};
	VideosByRelatedResult mVideosByRelatedResult;
	BaseGetAsyncTask.CallBack mVideoRelativesCallBack = new BaseGetAsyncTask.CallBack() {
		@Override
		public void onResult(JSONCreator result) {
			Logger.d(result+"    is result");
			if(result==null||result instanceof ErrorException){//重试
				if(result instanceof ErrorException){
					onRefreshRelated();
					relatives_finished = true;
					if(state==RELATIVES)showRelatives();
					mVideosRelativesTask = null;
				}
				if(result==null){
					mVideosRelativesTask = null;
					if(state==RELATIVES)showNetUnConnetion();
				}
			}else {
				relatives_finished = true;
				mVideosRelativesTask = null;
				mVideosByRelatedResult = (VideosByRelatedResult)result;
				relatives_num = mVideosByRelatedResult.getTotal();
				onRefreshRelated();
				if(state==RELATIVES)showRelatives();
				mVideosRelativesTask = null;
			}
		}
		@Override
		public JSONCreator onCreate() {
			return new VideosByRelatedResult();
		}
	};
	private BaseGetAsyncTask mPlayListByUserTask;
	private PlayListsByUserResult mPlaylistsResult;
	/**
	 * Same three-way handling as the other tabs; here the task field is cleared after the panel is
	 * shown.
	 */
	BaseGetAsyncTask.CallBack mPlayListsByUserCallBack = new BaseGetAsyncTask.CallBack() {
		@Override
		public void onResult(JSONCreator result) {
			if(result==null||result instanceof ErrorException){//重试
				if(result instanceof ErrorException){
					onRefreshPlayLists();
					playlists_finished = true;
					if(state==PLAYLISTS)showPlayLists();
					mPlayListByUserTask = null;
				}
				if(result==null){
					mPlayListByUserTask = null;
					if(state==PLAYLISTS)showNetUnConnetion();
				}
			}else {
				playlists_finished = true;
				mPlaylistsResult = (PlayListsByUserResult)result;
				onRefreshPlayLists();
				if(state==PLAYLISTS)showPlayLists();
				mPlayListByUserTask = null;
			}
		}
		@Override
		public JSONCreator onCreate() {
			return new PlayListsByUserResult();
		}
	};
	/**
	 * Unlike the other tabs, the header count here is the list size, not a server total.
	 */
	private void onRefreshPlayLists() {
		if(mPlaylistsResult!=null)playlists.addAll(mPlaylistsResult.getPlaylists());
		if(playlists.size()==0)tv_playlists_num.setText("没有获得到该作者的视频专辑，>_<");
		else tv_playlists_num.setText("作者共有"+playlists.size()+"个视频专辑");
		mPlayListsAdapter.notifyDataSetChanged();
	}
	
	AdapterView.OnItemClickListener mPlayListOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Row 0 is the header. Other rows build a PlayListsVideos request from the playlist
			// id, converted to a string, and open it through goToSearch with the playlist name as
			// title.
			if(position==0);
			else{
				PlayList playList = playlists.get(position-1);
				PlayListsVideos message = new PlayListsVideos();
				message.setPlaylist_id(new StringBuilder().append(playList.getId()).toString());
				Intent intent = new Intent(getActivity(),MainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("message", message);
				bundle.putString("title", playList.getName());
				intent.putExtras(bundle);
				goToSearch(message, playList.getName());
			}
		}
	};
	AlertDialog dialog;
	BaseSearchesAsyncTask searchesAsyncTask;
	/**
	 * Shows a progress dialog whose cancel also cancels the search task. The title travels with
	 * the task and returns as `tag` in mSearchesCallBack.
	 */
	public void goToSearch(final BaseSearches baseSearches,final String title) {
		dialog = RollProgressDialog.showNetDialog(getActivity());
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(searchesAsyncTask!=null)searchesAsyncTask.cancel(true);
			}
		});
		searchesAsyncTask = new BaseSearchesAsyncTask(mSearchesCallBack,title);
		searchesAsyncTask.execute(new RequestGetMessage[]{baseSearches});
	}
	BaseSearchesAsyncTask.SearchesCallBack mSearchesCallBack = new BaseSearchesAsyncTask.SearchesCallBack() {
		@Override
		public void onResult(String tag, RequestGetMessage message,
				JSONCreator result) {
			// The dialog is closed before any branch runs, so failures leave only a toast on
			// screen.
			if(dialog.isShowing()) dialog.dismiss();
			if(result==null){
				ToastShow.showMessage("获取视频数据失败，请查看网络连接后重试！");
			}else if(result instanceof ErrorException){
				ToastShow.showMessage("获取视频数据失败");
			}else if(result!=null&&result instanceof ErrorException==false){
				// On success the request, result and title go to ActivityFragment, and the current
				// activity is finished. For a VideosByUser request the user is read from the local
				// database, created empty if absent, and given the requested id.
				BaseSearchesResult r = (BaseSearchesResult) result;
				Bundle bundle = new Bundle();
				bundle.putSerializable("message", message);
				bundle.putParcelable("result", r);
				bundle.putString("title", tag);
				if(message instanceof VideosByUser){
					User user = DBCommonHelp.getUserForId(((VideosByUser)message).getUser_id());
					if(user==null)user = new User();
					user.setId(((VideosByUser)message).getUser_id());
					bundle.putParcelable("user", user);
				}
				Intent intent = new Intent(getActivity(),ActivityFragment.class);
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
				getActivity().finish();
			}
		}
		@Override
		public JSONCreator onCreate() {
			return new BaseSearchesResult();
		}
	};
}
