/*
 * Wires the download, favorite, share and follow buttons under a video's detail view to local
 * database records, remote requests and analytics events. The constructor first reads the existing
 * favorite, follower and per-quality download records. It then finds the buttons inside the given
 * root view, attaches the listeners, and marks the favorite and follow labels when records exist.
 * Both toggle listeners pick their direction by comparing the label text with string resources, so
 * the label text is the state shared between clicks. A download choice starts a play-path query,
 * and its callback sums the path sizes, stores and enqueues a download record, and fills the
 * matching quality field.
 */
package cn.veldanor.video.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.veldanor.video.UserInfo;
import cn.veldanor.video.db.DBDownloadUtil;
import cn.veldanor.video.db.DBFavoriteUtil;
import cn.veldanor.video.download.TaskQue;
import cn.veldanor.video.download.VideoDInfo;
import cn.veldanor.video.logger.Logger;
import cn.veldanor.video.lol.R;
import cn.veldanor.video.search.JSONCreator;
import cn.veldanor.video.search.bean.ErrorException;
import cn.veldanor.video.search.bean.Favorite;
import cn.veldanor.video.search.bean.Follower;
import cn.veldanor.video.search.bean.Path;
import cn.veldanor.video.search.bean.Video;
import cn.veldanor.video.search.searches.SearchesPlayPath;
import cn.veldanor.video.search.searches.SearchesPlayPath3GPHDResult;
import cn.veldanor.video.search.searches.SearchesPlayPathHd2Result;
import cn.veldanor.video.search.searches.SearchesPlayPathMP4Result;
import cn.veldanor.video.search.searches.SearchesPlayPathResult;
import cn.veldanor.video.search.task.BaseGetAsyncTask;
import cn.veldanor.video.search.task.BasePostAsyncTask;
import cn.veldanor.video.search.users.UsersFriendshipCreate;
import cn.veldanor.video.search.users.UsersFriendshipCreateResult;
import cn.veldanor.video.search.videos.VideosFavoriteCreateResult;
import cn.veldanor.video.search.videos.VideosFavoriteDestroyResult;
import cn.veldanor.video.widget.ToastShow;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;

import java.util.List;

/**
 * 视频详情页底部的下载、收藏、分享、关注按钮的处理
 */
@SuppressLint("NewApi")
public class FavoriteControllerHelp {
	/** 收藏 or取消收藏的任务对象 */
	private BasePostAsyncTask favoriteTask;
	/** 收藏用户 or取消收藏用户的任务对象 */
	private BasePostAsyncTask followerTask;

	/**
	 * One play-path query task per quality. A non-null task blocks a second query for that
	 * quality, and only the failure paths of the callbacks set it back to null.
	 */
	private BaseGetAsyncTask mPlayPath3GPTask;
	private BaseGetAsyncTask mPlayPathHdTask;
	private BaseGetAsyncTask mPlayPathHd2Task;
	private BaseGetAsyncTask mPlayPathM3U8Task;

	private SearchesPlayPathResult mPlayPathM3U8Result;

	private AlertDialog dialog;

	private TextView tv_download;

	/**
	 * 视频对象
	 */
	private Video mVideo;

	/**
	 * Root view passed to the constructor; the buttons are found inside it, and the download
	 * callbacks use its context for the task queue and analytics.
	 */
	private View v;

	/**
	 * Remote favorite and follow results, set by the create callbacks on success and cleared by
	 * the destroy callbacks.
	 */
	private VideosFavoriteCreateResult mUKFavorite;
	private UsersFriendshipCreateResult mUKFollower;

	/**
	 * Local follower record for the video's author, or null. The follow listener reloads it after
	 * a local follow because unfollowing passes it to deleteFollower.
	 */
	private Follower mFollower;

	/**
	 * Local favorite record read once at construction; it only decides the initial label state.
	 */
	private Favorite mFavorite;

	/**
	 * Download records for this video under type codes 4, 1 and 7, which are the same codes the
	 * callbacks store with setType. A non-null record means that quality is already recorded, so
	 * the dialog marks it and refuses a new download.
	 */
	private VideoDInfo normVideoDInfo;
	private VideoDInfo highVideoDInfo;
	private VideoDInfo supeVideoDInfo;

	private LinearLayout ll_download;

	private LinearLayout ll_uk_favorite;

	private TextView tv_uk_favorite;
	private LinearLayout ll_share;

	private TextView tv_share;

	private LinearLayout ll_uk_follower;

	private TextView tv_uk_follower;

	/**
	 * The video must have a user, and v must contain every looked-up id, because each result is
	 * dereferenced straight away. The database records are read before the views are bound, so the
	 * labels can be set at the end.
	 */
	public FavoriteControllerHelp(View v, Video video) {
		this.v = v;
		mVideo = video;
		mFollower = DBFavoriteUtil.getFolloerForId(mVideo.getUser().getId());
		mFavorite = DBFavoriteUtil.getFavoriteForId(mVideo.getId());
		// Lookups are by type code plus video id, so the codes here must stay in step with the
		// setType calls in the play-path callbacks.
		normVideoDInfo = DBDownloadUtil.getVideoDInfo(
				4, mVideo.getId());
		highVideoDInfo = DBDownloadUtil.getVideoDInfo(
				1, mVideo.getId());
		supeVideoDInfo = DBDownloadUtil.getVideoDInfo(
				7, mVideo.getId());

		ll_download = (LinearLayout) v.findViewById(R.id.ll_download);
		ll_download.setOnClickListener(mDownloadOnClickListener);
		ll_uk_favorite = (LinearLayout) v.findViewById(R.id.ll_uk_favorite);
		tv_uk_favorite = (TextView) v.findViewById(R.id.tv_uk_favorite);
		ll_uk_favorite.setOnClickListener(mUKFavoriteCreateListener);
		ll_share = (LinearLayout) v.findViewById(R.id.ll_share);
		tv_share = (TextView) v.findViewById(R.id.tv_share);
		ll_share.setOnClickListener(mShareOnClickListener);

		ll_uk_follower = (LinearLayout) v.findViewById(R.id.ll_uk_follower);
		tv_uk_follower = (TextView) v.findViewById(R.id.tv_uk_follower);
		ll_uk_follower.setOnClickListener(mUKFollowerListener);
		// Setting the followed text matters beyond display: the follow listener treats any text
		// other than R.string.follow as "unfollow".
		if (mFollower != null) {
			tv_uk_follower.setText(v.getContext().getString(R.string.isfollowed));
			tv_uk_follower.setSelected(true);
		}

		if (mFavorite != null) {
			tv_uk_favorite.setText(v.getContext()
					.getString(R.string.isfavorited));
			tv_uk_favorite.setSelected(true);
		}

	}

	// ----------------------------------------------------------------------
	// Functions
	// ----------------------------------------------------------------------

	/** 分享事件 */
	View.OnClickListener mShareOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The context is cast to Activity for sharing, so the root view has to live in an
			// Activity context. The shared text is built from the video title and link.
			MobclickAgent.onEvent(v.getContext(), "share_click");
			UMServiceFactory.shareTo(
					(Activity) v.getContext(),
					"我正在使用 \"DOTA视频之家\"Android客户端观看 <<"
							+ mVideo.getTitle() + ">>,视频地址："
							+ mVideo.getLink() + ",一起来看吧！\"DOTA视频之家\":"
							+ "http://www.anzhi.com/soft_1025757.html", null);
		}

	};

	/**
	 * 该视频 收藏、取消收藏事件
	 */
	View.OnClickListener mUKFavoriteCreateListener = new View.OnClickListener() {

		// The toggle is purely local. The label equal to R.string.favorite means create; any other
		// text means delete. The record id is the video id, so each video has at most one
		// favorite. If the database call fails, no toast is shown and the label is left as it was.
		@Override
		public synchronized void onClick(View v) {

			if (tv_uk_favorite.getText().toString()
					.equals(v.getContext().getString(R.string.favorite))) {
				Favorite favorite = new Favorite();
				// Only the create branch sets a timestamp. The delete branch builds a record with
				// just the video and the same id.
				favorite.setFavorite_create_time(System.currentTimeMillis());
				favorite.setVideo(mVideo);
				favorite.setId(mVideo.getId());
				if (DBFavoriteUtil.createOrUpdate(favorite)) {
					ToastShow.showMessage("收藏成功");
					MobclickAgent.onEvent(tv_uk_follower.getContext(),
							"native_favorite_create");
					tv_uk_favorite.setText(v.getContext().getString(
							R.string.isfavorited));
					tv_uk_favorite.setSelected(true);
				}
			} else {
				Favorite favorite = new Favorite();
				favorite.setVideo(mVideo);
				favorite.setId(mVideo.getId());
				if (DBFavoriteUtil.delete(favorite)) {
					ToastShow.showMessage("取消收藏成功");
					MobclickAgent.onEvent(tv_uk_follower.getContext(),
							"native_favorite_destroy");
					tv_uk_favorite.setText(v.getContext().getString(
							R.string.favorite));
					tv_uk_favorite.setSelected(false);
				}
			}
		}

	};

	/**
	 * 该视频用户关注原生数据库事件,关注取消关注事件
	 */
	View.OnClickListener mUKFollowerListener = new View.OnClickListener() {

		@Override
		public synchronized void onClick(View v) {
			// Logs a click event with the author's name before the direction is known, so both
			// follow and unfollow clicks are counted.
			MobclickAgent.onEvent(v.getContext(), "uk_favorite_create_click",
					mVideo.getUser().getName());
			if (tv_uk_follower.getText().equals(
					v.getContext().getString(R.string.follow))) {
				// The author's user object is stored directly as the follower entry.
				if (DBFavoriteUtil.createOrUpdate(mVideo.getUser())) {
					MobclickAgent.onEvent(v.getContext(),
							"native_follower_create");
					tv_uk_follower.setText(v.getContext().getString(
							R.string.isfollowed));
					tv_uk_follower.setSelected(true);
					// Without this reload, an unfollow on the same screen right after a follow
					// would pass the null that was read at construction to deleteFollower.
					mFollower = DBFavoriteUtil.getFolloerForId(mVideo.getUser()
							.getId());
					// The dialog offering a remote follow is shown only when a user is logged in.
					// Otherwise a plain success toast is enough.
					if (UserInfo.user != null) {
						AlertDialog.Builder builder;
						// The two-argument builder constructor with a theme needs a newer API
						// level. This version check is the guard that the class-level NewApi lint
						// suppression relies on.
						if (Build.VERSION.SDK_INT < 15) {
							builder = new AlertDialog.Builder(v.getContext());
						} else {
							builder = new AlertDialog.Builder(v.getContext(),
									AlertDialog.THEME_HOLO_LIGHT);
						}
						builder.setTitle("关注成功！");
						builder.setMessage("是否同步关注到优酷账号？");
						builder.setPositiveButton("关注",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Each confirmation creates a new task and overwrites
										// followerTask. mUKFollowerCreateCallBack reports the
										// outcome and clears the field.
										followerTask = new BasePostAsyncTask(
												mUKFollowerCreateCallBack);

										ToastShow.showMessage("已发起关注请求，请稍后");
										UsersFriendshipCreate message = new UsersFriendshipCreate();
										message.setUser_id(mVideo.getUser()
												.getId());
										message.setUser_name(mVideo.getUser()
												.getName());
										followerTask.execute(message);
									}
								});
						// The negative button keeps the follow local only, so nothing needs
						// undoing.
						builder.setNegativeButton("仅本地",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								});
						builder.show();
					} else {
						ToastShow.showMessage("关注成功");
					}
				} else {
					ToastShow.showMessage("关注失败");
				}
			} else {
				// On failure the label keeps its followed state, so the next click tries to
				// unfollow again.
				if (DBFavoriteUtil.deleteFollower(mFollower)) {
					MobclickAgent.onEvent(v.getContext(),
							"native_follower_destroy");
					ToastShow.showMessage("已取消关注");
					tv_uk_follower
							.setText(v.getContext().getString(R.string.follow));
					tv_uk_follower.setSelected(false);
				} else {
					ToastShow.showMessage("取消关注失败");
				}
				// Dumps every stored follower to the debug log after each unfollow attempt,
				// whether it succeeded or not.
				List<Follower> fs = DBFavoriteUtil.queryForAllFollowers();
				for (Follower f : fs) {
					Logger.d(f.getId() + "  " + f.getUser().getId() + "  "
							+ f.getUser().getName());
				}
			}
		}
	};

	/** 视频质量选择 */
	String[] types = new String[] { "标清下载", "高清下载", "超清下载" };

	/**
	 * 优酷视频下载事件
	 */
	View.OnClickListener mDownloadOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The types array is a field, so these marks persist across dialog openings and are
			// never reset. Index 0, 1 and 2 correspond to the normal, high and super slots.
			if (normVideoDInfo != null) {
				types[0] = "标清下载（正在下载）";
			}
			if (highVideoDInfo != null) {
				types[1] = "高清下载（正在下载）";
			}
			if (supeVideoDInfo != null) {
				types[2] = "超清下载（正在下载）";
			}
			AlertDialog.Builder builder;
			if (Build.VERSION.SDK_INT < 15) {
				builder = new AlertDialog.Builder(v.getContext());
			} else {
				builder = new AlertDialog.Builder(v.getContext(),
						AlertDialog.THEME_HOLO_LIGHT);
			}

			// The argument which is the position in types. For example, tapping the second item
			// gives which = 1, which starts onHDDownload only if highVideoDInfo is still null.
			builder.setItems(types, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						if (normVideoDInfo == null) {
							on3GPDownload();
						} else {
							ToastShow.showMessage("标清视频正在下载");
						}
						break;
					case 1:
						if (highVideoDInfo == null) {
							onHDDownload();
						} else {
							ToastShow.showMessage("高清视频正在下载");
						}
						break;
					case 2:
						if (supeVideoDInfo == null) {
							onHD2Download();
						} else {
							ToastShow.showMessage("超清视频正在下载");
						}
						break;
					}
				}
			});

			builder.setTitle("下载类型选择");
			// The positive button is labelled cancel and only dismisses the dialog. Tapping a list
			// item closes the dialog by itself.
			builder.setPositiveButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.show();
		}

	};

	// ----------------------------------------------------------------------
	// CallBack
	// ----------------------------------------------------------------------

	BasePostAsyncTask.CallBack mFavoriteCreateCallBack = new BasePostAsyncTask.CallBack() {

		// onCreate supplies the empty result object that the task fills. onResult handles three
		// cases: null means failure, an ErrorException shows its Chinese description, and anything
		// else is a success whose result is kept.
		@Override
		public void onResult(JSONCreator result) {
			if (result == null) {
				ToastShow.showMessage("收藏失败");
			} else if (result instanceof ErrorException) {
				ToastShow.showMessage(((ErrorException) result)
						.getDescription_cn());
			} else {
				ToastShow.showMessage("已添加优酷收藏");
				MobclickAgent.onEvent(tv_uk_follower.getContext(),
						"uk_favorite_create");
				mUKFavorite = (VideosFavoriteCreateResult) result;
				tv_uk_favorite.setText("取消收藏");
				tv_uk_favorite.setSelected(true);
			}

			// The task reference is cleared after every outcome, so no finished task is left
			// behind.
			favoriteTask = null;
		}

		@Override
		public JSONCreator onCreate() {

			return new VideosFavoriteCreateResult();
		}

	};
	/**
	 * Mirrors the create callback. On success it resets the label and drops the stored remote
	 * favorite.
	 */
	BasePostAsyncTask.CallBack mFavoriteDestroyCallBack = new BasePostAsyncTask.CallBack() {

		@Override
		public void onResult(JSONCreator result) {
			if (result == null) {
				ToastShow.showMessage("取消收藏失败");
			} else if (result instanceof ErrorException) {
				ToastShow.showMessage(((ErrorException) result)
						.getDescription_cn());
			} else {
				ToastShow.showMessage("已取消优酷收藏");
				MobclickAgent.onEvent(tv_uk_follower.getContext(),
						"uk_favorite_destroy");
				tv_uk_favorite.setText("优酷收藏");
				tv_uk_favorite.setSelected(false);
				mUKFavorite = null;
			}

			favoriteTask = null;
		}

		@Override
		public JSONCreator onCreate() {

			return new VideosFavoriteDestroyResult();
		}

	};
	/**
	 * 关注用户回掉
	 */
	BasePostAsyncTask.CallBack mUKFollowerCreateCallBack = new BasePostAsyncTask.CallBack() {

		// An ErrorException of type "UsersException" is reported with the same success text as a
		// normal result. Only that success branch logs the event and keeps the result.
		@Override
		public void onResult(JSONCreator result) {
			if (result == null) {
				ToastShow.showMessage("关注到优酷失败");
			} else if (result instanceof ErrorException) {
				if (((ErrorException) result).getType().equals(
						"UsersException")) {
					ToastShow.showMessage("关注到优酷成功");
				} else {
					ToastShow.showMessage(((ErrorException) result)
							.getDescription_cn());
				}
			} else {
				ToastShow.showMessage("关注到优酷成功");
				MobclickAgent.onEvent(tv_uk_follower.getContext(),
						"uk_follower_create");
				mUKFollower = (UsersFriendshipCreateResult) result;

			}

			// Cleared on every outcome, matching the fresh task the follow dialog creates for each
			// request.
			followerTask = null;
		}

		@Override
		public JSONCreator onCreate() {

			return new UsersFriendshipCreateResult();
		}

	};
	/**
	 * 取消关注用户关注回掉
	 */
	BasePostAsyncTask.CallBack mUKFollowerDestroyCallBack = new BasePostAsyncTask.CallBack() {

		// Same three-way handling as the other callbacks. On success the follow label is reset
		// with literal text and the stored remote follow is dropped.
		@Override
		public void onResult(JSONCreator result) {
			if (result == null) {
				ToastShow.showMessage("取消关注失败");
			} else if (result instanceof ErrorException) {
				ToastShow.showMessage(((ErrorException) result)
						.getDescription_cn());
			} else {
				ToastShow.showMessage("已取消对作者的关注");
				tv_uk_follower.setText("关注组着");
				tv_uk_follower.setSelected(false);
				mUKFollower = null;
			}

			followerTask = null;
		}

		@Override
		public JSONCreator onCreate() {

			return new VideosFavoriteDestroyResult();
		}

	};

	// ----------------------------
	// 标清普清下载处理
	// ----------------------------
	boolean normDownloading = false;
	boolean superDownloading = false;
	boolean hignDownloading = false;
	/**
	 * Same steps as on3GPDownload. The flag is checked first, then the task field, so a query
	 * already in flight or finished for this quality is not repeated.
	 */
	View.OnClickListener mNormDownListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (normDownloading) {
				return;
			}
			if (mPlayPath3GPTask == null) {
				mPlayPath3GPTask = new BaseGetAsyncTask(
						mPlayPathSearchCallBack3GP);

				SearchesPlayPath message = new SearchesPlayPath();
				message.setFormat(4);
				message.setVideo_id(mVideo.getId());
				mPlayPath3GPTask.execute(message);
			}
		}
	};

	/**
	 * Same steps as onHDDownload, querying with format code 1.
	 */
	View.OnClickListener mHighDownListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (hignDownloading) {
				return;
			}
			if (mPlayPathHdTask == null) {
				mPlayPathHdTask = new BaseGetAsyncTask(mPlayPathSearchCallBackhd);
				SearchesPlayPath messagehd = new SearchesPlayPath();
				messagehd.setFormat(1);
				messagehd.setVideo_id(mVideo.getId());
				mPlayPathHdTask.execute(messagehd);
			}
		}
	};
	/**
	 * Same steps as onHD2Download. Both conditions are combined in one test before format code 7
	 * is queried.
	 */
	View.OnClickListener mSuperDownListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mPlayPathHd2Task == null && !superDownloading) {
				mPlayPathHd2Task = new BaseGetAsyncTask(
						mPlayPathSearchCallBackhd2);
				SearchesPlayPath message = new SearchesPlayPath();
				message.setFormat(7);
				message.setVideo_id(mVideo.getId());
				mPlayPathHd2Task.execute(message);
			}
		}
	};

	/**************************************************************************************/
	// 返回结果对象
	private SearchesPlayPathMP4Result mSearchesPlayPathMP4Result;
	private SearchesPlayPathHd2Result mSearchesPlayPathHd2Result;

	/**
	 * Builds a type-7 record from the paths and only assigns it to supeVideoDInfo; it neither
	 * stores it in the database nor queues it.
	 */
	BaseGetAsyncTask.CallBack mPlayPathSearchCallBackhd22 = new BaseGetAsyncTask.CallBack() {

		@Override
		public JSONCreator onCreate() {
			return new SearchesPlayPathHd2Result();
		}

		@Override
		public void onResult(JSONCreator result) {

			if (result == null || result instanceof ErrorException) {
				mPlayPathHd2Task = null;
				return;
			}

			mSearchesPlayPathHd2Result = (SearchesPlayPathHd2Result) result;
			// The record size is the int sum of all path sizes, so paths of 100 and 250 give a
			// video_size of 350. With an empty list no record is made.
			if (mSearchesPlayPathHd2Result.getPaths().size() > 0) {
				int size = 0;
				for (Path path : mSearchesPlayPathHd2Result.getPaths()) {
					size += path.getSize();
				}
				VideoDInfo info = new VideoDInfo();
				info.setVideo_size(size);
				info.setType(7);
				info.setVideo_content(mVideo.getContent());
				info.setVideo_id(mVideo.getId());
				info.setVideo(mVideo);
				supeVideoDInfo = info;
			}

		}
	};

	/**
	 * On success the task field stays non-null, which blocks any later type-7 query from this
	 * helper. supeVideoDInfo is filled as well, so the dialog shows the item as in progress.
	 */
	BaseGetAsyncTask.CallBack mPlayPathSearchCallBackhd2 = new BaseGetAsyncTask.CallBack() {

		@Override
		public JSONCreator onCreate() {
			return new SearchesPlayPathHd2Result();
		}

		@Override
		public void onResult(JSONCreator result) {

			if (result == null || result instanceof ErrorException) {
				ToastShow.showMessage("添加超清缓存失败");
				mPlayPathHd2Task = null;
				return;
			}

			mSearchesPlayPathHd2Result = (SearchesPlayPathHd2Result) result;
			if (mSearchesPlayPathHd2Result.getPaths().size() > 0) {
				int size = 0;
				for (Path path : mSearchesPlayPathHd2Result.getPaths()) {
					size += path.getSize();
				}
				VideoDInfo info = new VideoDInfo();
				info.setVideo_size(size);
				info.setType(7);
				info.setVideo_content(mVideo.getContent());
				info.setVideo_id(mVideo.getId());
				info.setVideo(mVideo);
				// A null return from createIfNotExists counts as failure. No toast is shown, but
				// the task is cleared so the user can try again.
				info = DBDownloadUtil.createIfNotExists(info);
				if (info != null) {
					TaskQue.getQue(v.getContext()).add(info);
					supeVideoDInfo = info;
					ToastShow.showMessage("已将超清视频加入缓存列表");
					MobclickAgent.onEvent(v.getContext(), "download_high2",
							"【高清】" + mVideo.getTitle());
					MobclickAgent.onEvent(v.getContext(), "download_count");
				} else {
					mPlayPathHd2Task = null;
				}
			} else {
				// When the server returns no paths, the user is told and the task is cleared,
				// which allows a retry.
				ToastShow.showMessage("该视频无超清缓存资源，换其他资源试试吧。", 5000);
				mPlayPathHd2Task = null;
			}

		}
	};

	/**
	 * High-quality version of the same flow: it parses an MP4 result and stores the record with
	 * type 1 into highVideoDInfo.
	 */
	BaseGetAsyncTask.CallBack mPlayPathSearchCallBackhd = new BaseGetAsyncTask.CallBack() {

		@Override
		public JSONCreator onCreate() {
			return new SearchesPlayPathMP4Result();
		}

		@Override
		public void onResult(JSONCreator result) {

			if (result == null || result instanceof ErrorException) {
				ToastShow.showMessage("添加高清缓存失败");
				mPlayPathHdTask = null;
				return;
			}

			mSearchesPlayPathMP4Result = (SearchesPlayPathMP4Result) result;
			if (mSearchesPlayPathMP4Result.getPaths().size() > 0) {
				int size = 0;
				for (Path path : mSearchesPlayPathMP4Result.getPaths()) {
					size += path.getSize();
				}
				VideoDInfo info = new VideoDInfo();
				info.setVideo_size(size);
				info.setType(1);
				info.setVideo_content(mVideo.getContent());
				info.setVideo_id(mVideo.getId());
				info.setVideo(mVideo);
				// The stored record replaces the local one, so the queue and highVideoDInfo hold
				// what createIfNotExists returned.
				info = DBDownloadUtil.createIfNotExists(info);
				if (info != null) {
					TaskQue.getQue(v.getContext()).add(info);
					highVideoDInfo = info;
					ToastShow.showMessage("已将高清视频加入缓存列表");
					MobclickAgent.onEvent(v.getContext(), "download_high",
							"【高清】" + mVideo.getTitle());
					MobclickAgent.onEvent(v.getContext(), "download_count");
				} else {
					mPlayPathHdTask = null;
				}
			} else {
				ToastShow.showMessage("该视频无高清缓存资源，换其他资源试试吧。", 5000);
				mPlayPathHdTask = null;
			}

		}
	};

	/**************************************************************************************/
	// 返回结果对象
	private SearchesPlayPath3GPHDResult mSearchesPlayPath3GPHDResult;

	/**
	 * Normal-quality version of the same flow. It logs the raw result first, then stores the
	 * record with type 4 into normVideoDInfo.
	 */
	BaseGetAsyncTask.CallBack mPlayPathSearchCallBack3GP = new BaseGetAsyncTask.CallBack() {

		@Override
		public JSONCreator onCreate() {
			return new SearchesPlayPath3GPHDResult();
		}

		@Override
		public void onResult(JSONCreator result) {
			Logger.d("" + result);
			if (result == null || result instanceof ErrorException) {
				ToastShow.showMessage("添加普清缓存失败");
				mPlayPath3GPTask = null;
				return;
			}

			// The cast relies on onCreate above having supplied this result type to the task.
			mSearchesPlayPath3GPHDResult = (SearchesPlayPath3GPHDResult) result;
			if (mSearchesPlayPath3GPHDResult.getPaths().size() > 0) {
				int size = 0;
				for (Path path : mSearchesPlayPath3GPHDResult.getPaths()) {
					size += path.getSize();
				}
				VideoDInfo info = new VideoDInfo();
				info.setVideo_size(size);
				info.setType(4);
				info.setVideo_content(mVideo.getContent());
				info.setVideo_id(mVideo.getId());
				info.setVideo(mVideo);
				info = DBDownloadUtil.createIfNotExists(info);
				if (info != null) {
					TaskQue.getQue(v.getContext()).add(info);
					normVideoDInfo = info;
					ToastShow.showMessage("已将普清视频加入缓存列表");
					MobclickAgent.onEvent(v.getContext(), "download_norm",
							"【标清】" + mVideo.getTitle());
					MobclickAgent.onEvent(v.getContext(), "download_count");
				} else {
					mPlayPath3GPTask = null;
				}
			} else {
				ToastShow.showMessage("该视频无普清缓存资源，换其他资源试试吧。", 5000);
				mPlayPath3GPTask = null;
			}
		}
	};

	/**************************************************************************************/

	private void on3GPDownload() {
		// Reached from dialog item 0 only after normVideoDInfo was found null. The flag and the
		// task field are checked in turn so that only one query runs at a time.
		if (normDownloading) {
			return;
		}
		if (mPlayPath3GPTask == null) {
			mPlayPath3GPTask = new BaseGetAsyncTask(mPlayPathSearchCallBack3GP);
			SearchesPlayPath message = new SearchesPlayPath();
			message.setFormat(4);
			message.setVideo_id(mVideo.getId());
			mPlayPath3GPTask.execute(message);
		}
	}

	/**
	 * Reached from dialog item 1. It sends format code 1, and mPlayPathSearchCallBackhd handles
	 * the result.
	 */
	private void onHDDownload() {
		if (hignDownloading) {
			return;
		}
		if (mPlayPathHdTask == null) {
			mPlayPathHdTask = new BaseGetAsyncTask(mPlayPathSearchCallBackhd);
			SearchesPlayPath messagehd = new SearchesPlayPath();
			messagehd.setFormat(1);
			messagehd.setVideo_id(mVideo.getId());
			mPlayPathHdTask.execute(messagehd);
		}
	}

	/**
	 * Reached from dialog item 2. It sends format code 7 to mPlayPathSearchCallBackhd2 when no
	 * type-7 task exists and the flag is unset.
	 */
	private void onHD2Download() {
		if (mPlayPathHd2Task == null && !superDownloading) {
			mPlayPathHd2Task = new BaseGetAsyncTask(mPlayPathSearchCallBackhd2);
			SearchesPlayPath message = new SearchesPlayPath();
			message.setFormat(7);
			message.setVideo_id(mVideo.getId());
			mPlayPathHd2Task.execute(message);
		}
	}
}
