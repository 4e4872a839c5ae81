/*
 * Runs a personal-center screen: a SlidingPaneLayout menu whose items swap fragments into
 * fl_content. Each onResume reloads the logged-in user from UserInfo and rebinds every menu view.
 * It also starts a Handler loop that keeps refreshing the avatar until onPause. The
 * local-favorites, remote-favorites and followings items each show the shared progress dialog and
 * start an async request. Their callbacks dismiss the dialog, replace the content fragment, close
 * the pane and record the section in mType. mType lets a repeat tap on the section already shown
 * skip the reload.
 */
package cn.veldanor.video.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.veldanor.video.UserInfo;
import cn.veldanor.video.app.BaseFragmentActivity;
import cn.veldanor.video.app.WorkInfo;
import cn.veldanor.video.app.dialog.RollProgressDialog;
import cn.veldanor.video.app.fragment.FollowersUKFragment;
import cn.veldanor.video.app.fragment.HelpFragment;
import cn.veldanor.video.app.fragment.HistoryListFragment;
import cn.veldanor.video.app.fragment.VideosFavoriteFragment;
import cn.veldanor.video.app.fragment.VideosFragment;
import cn.veldanor.video.db.DBFavoriteUtil;
import cn.veldanor.video.logger.Logger;
import cn.veldanor.video.lol.R;
import cn.veldanor.video.search.BaseSearchesResult;
import cn.veldanor.video.search.JSONCreator;
import cn.veldanor.video.search.RequestGetMessage;
import cn.veldanor.video.search.RequestPostMessage;
import cn.veldanor.video.search.bean.ErrorException;
import cn.veldanor.video.search.bean.Favorite;
import cn.veldanor.video.search.bean.User;
import cn.veldanor.video.search.task.BaseGetAsyncTask;
import cn.veldanor.video.search.task.BasePostAsyncTask;
import cn.veldanor.video.search.task.BaseSearchesAsyncTask;
import cn.veldanor.video.search.users.UsersFriendshipFollowings;
import cn.veldanor.video.search.users.UsersFriendshipFollowingsResult;
import cn.veldanor.video.search.videos.VideosFavoriteByMe;
import cn.veldanor.video.search.videos.VideosFavoriteByMeResult;
import cn.veldanor.video.search.videos.VideosShowBasicBatch;
import cn.veldanor.video.search.videos.VideosShowBasicBatchResult;
import cn.veldanor.video.util.BitmapLoaderUtil;
import cn.veldanor.video.widget.ToastShow;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑菜单个人中心.
 */
public class PersonHomeActivity extends BaseFragmentActivity {

    /**
     * The first content is the history list, which matches the initial value of mType.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.box_activity_person_home);
        HistoryListFragment fragment = new HistoryListFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.fl_content, fragment).commit();
    }

    /**
     * initData must run before initView, because initLogin and the menu labels branch on mUser.
     * Rebinding on every resume shows a login finished in Oauth2Activity. It also restarts the
     * avatar loop that onPause stopped.
     */
    @Override
    public void onResume() {
        initData();
        initView();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Removing every pending what=0 message stops the self-rescheduling avatar loop while the
        // screen is hidden.
        mHandle.removeMessages(0);
        super.onPause();
    }

    /**
     * The first back press reopens the menu pane; only a press while the pane is already open
     * leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (!spl_nav.isOpen())
            spl_nav.openPane();
        else
            super.onBackPressed();
    }

    /**
     * mUser is a snapshot of the global user; the logout listener clears both.
     */
    private void initData() {
        mUser = UserInfo.user;
    }

    /**
     * The pane is reopened on each resume so the menu is what the user sees. Fade colour 0 is
     * fully transparent, so covered content is not tinted.
     */
    private void initView() {
        spl_nav = (SlidingPaneLayout) findViewById(R.id.dl_nav);
        spl_nav.openPane();
        spl_nav.setCoveredFadeColor(0);
        spl_nav.setSliderFadeColor(0);
        initLogin();
        initHistory();
        initNativeFavorite();
        initUKFavorite();
        initNativeFollowers();
        initUKFollowers();
        initAbout();
        initFeedBack();
        initHelp();
        initUpdate();

        // The placeholder head is shown first (initLogin cleared it for a logged-in user); the
        // first handler tick swaps in the real avatar once it is available.
        iv_icon.setImageResource(R.drawable.head);
        mHandle.sendEmptyMessage(0);
    }

    /**
     * Logged in: tapping the avatar asks whether to log out. Logged out: tapping either the name
     * or the avatar opens the OAuth login screen.
     */
    private void initLogin() {
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_welcome = (TextView) findViewById(R.id.tv_welcome);
        if (mUser != null) {
            iv_icon.setImageBitmap(null);
            tv_name.setText(mUser.getName());
            tv_welcome.setVisibility(View.VISIBLE);
            iv_icon.setOnClickListener(loginOutOnClickListener);
        } else {
            tv_name.setOnClickListener(loginOnClickListener);
            iv_icon.setOnClickListener(loginOnClickListener);
            tv_welcome.setVisibility(View.INVISIBLE);
            tv_name.setText("点击登录");
            iv_icon.setImageResource(R.drawable.head);
        }
    }

    /**
     * The history fragment is only rebuilt when another section is showing; otherwise the tap just
     * closes the pane.
     */
    private void initHistory() {
        tv_history = (TextView) findViewById(R.id.tv_history);
        tv_history.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mType != Type.history) {
                    HistoryListFragment fragment = new HistoryListFragment();
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fl_content, fragment).commit();
                    spl_nav.closePane();
                    mType = Type.history;
                } else {
                    spl_nav.closePane();
                }
            }
        });
        // The count is read from the database on each resume, so it reflects history added since
        // the last visit.
        tv_history.setText("我的播放历史" + "  ( " + DBFavoriteUtil.getAllHistorys().size() + " )");
    }

    /**
     * A non-null mVideosBatchTask means a batch request is in flight, so further taps are ignored
     * until the callback resets it. An empty favorites list gives a toast and sends no request.
     */
    private void initNativeFavorite() {
        tv_favorite_native = (TextView) findViewById(R.id.tv_favorite_native);
        tv_favorite_native.setOnClickListener(new View.OnClickListener() {

            @Override
            public synchronized void onClick(View view) {
                if (mType != Type.native_favorite) {
                    List<Favorite> favorites = DBFavoriteUtil.getAllFavorites();
                    if (favorites.size() == 0) {
                        ToastShow.showMessage("您还没有收藏视频哦");
                    } else {
                        if (mVideosBatchTask == null) {
                            VideosShowBasicBatch message = new VideosShowBasicBatch();
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < favorites.size(); i++) {
                                // Each id gets a trailing comma, so ids 12 and 34 produce
                                // "12,34,".
                                sb.append(new StringBuilder(String.valueOf(favorites.get(i)
                                        .getId())).append(",").toString());
                            }
                            message.setVideo_ids(sb.toString());
                            mVideosBatchTask = new BaseGetAsyncTask(mVideosBatchCallBack);
                            mVideosBatchTask.execute(new RequestGetMessage[]{message});
                            // The dialog goes into the shared field so the callback can dismiss
                            // it; cancelling it cancels this batch task.
                            dialog = RollProgressDialog.showNetDialog(PersonHomeActivity.this);
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    mVideosBatchTask.cancel(true);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * The remote favorites need a login; mUser is checked at click time, not just when the label
     * is set.
     */
    private void initUKFavorite() {
        tv_favorite_uk = (TextView) findViewById(R.id.tv_favorite_uk);
        tv_favorite_uk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mUser == null) {
                    ToastShow.showMessage("请登录后再试吧");
                } else {
                    if (mType != Type.uk_favorite) {
                        dialog = RollProgressDialog.showNetDialog(PersonHomeActivity.this);
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                favoriteTask.cancel(true);
                            }
                        });
                        // The tag passed here comes back to the callback and becomes the fragment
                        // title.
                        favoriteTask = new BaseSearchesAsyncTask(mFavroteCallBack, "我的优酷收藏");
                        VideosFavoriteByMe message = new VideosFavoriteByMe();
                        favoriteTask.execute(new RequestGetMessage[]{message});
                    } else {
                        spl_nav.closePane();
                    }
                }
            }
        });
        // Only the label changes with the login state; the click behaviour is decided in the
        // listener above.
        if (mUser == null)
            tv_favorite_uk.setText("优酷收藏列表  ( 请登录 ) ");
        else
            tv_favorite_uk.setText("优酷收藏列表");
    }

    private void initNativeFollowers() {
        // TODO 本地关注还不能添加
    }

    /**
     * The request object is kept in mFriendshipFollowings because the callback hands it to the
     * fragment, together with the first page of results.
     */
    private void initUKFollowers() {
        tv_followers_uk = (TextView) findViewById(R.id.tv_followers_uk);
        tv_followers_uk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mUser == null) {
                    ToastShow.showMessage("请登录后再试吧");
                } else {
                    if (mType != Type.uk_followers) {
                        dialog = RollProgressDialog.showNetDialog(PersonHomeActivity.this);
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                mUKFollowsTask.cancel(true);
                            }
                        });
                        mUKFollowsTask = new BasePostAsyncTask(mUKFollowsCallBack);

                        mFriendshipFollowings = new UsersFriendshipFollowings();
                        mFriendshipFollowings.setUser_id(UserInfo.user.getId());
                        mFriendshipFollowings.setUser_name(UserInfo.user.getName());

                        mUKFollowsTask.execute(new RequestPostMessage[]{mFriendshipFollowings});
                    } else {
                        spl_nav.closePane();
                    }
                }
            }
        });
        if (mUser == null)
            tv_followers_uk.setText("优酷关注列表  ( 请登录 ) ");
        else
            tv_followers_uk.setText("优酷关注列表");
    }

    /**
     * onCreate supplies the object the task parses the response into. In onResult, a null result
     * and an ErrorException get the same toast. On success the fragment gets the server's video
     * details plus the stored favorites. commitAllowingStateLoss avoids the exception a plain
     * commit throws if the response arrives after the activity saved its state.
     */
    BaseGetAsyncTask.CallBack mVideosBatchCallBack = new BaseGetAsyncTask.CallBack() {

        @Override
        public void onResult(JSONCreator result) {
            if (dialog.isShowing())
                dialog.dismiss();

            if (result == null) {
                ToastShow.showMessage("本地收藏数据刷新失败，请重试");
            } else if (result instanceof ErrorException) {
                ToastShow.showMessage("本地收藏数据刷新失败，请重试");
            } else {
                VideosShowBasicBatchResult r = (VideosShowBasicBatchResult) result;

                VideosFavoriteFragment fragment = new VideosFavoriteFragment();
                Bundle bundle = new Bundle();
                // The raw casts require the returned lists to be ArrayList instances at runtime;
                // otherwise a ClassCastException is thrown.
                bundle.putParcelableArrayList("videos", (ArrayList) r.getVideos());
                bundle.putParcelableArrayList("favorites", (ArrayList) DBFavoriteUtil.getAllFavorites());
                bundle.putString("title", "我的本地收藏");
                fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment)
                        .commitAllowingStateLoss();
                spl_nav.closePane();
                mType = Type.native_favorite;
            }
            // Reset on every outcome, so the native favorites item accepts taps again even after a
            // failure.
            mVideosBatchTask = null;
        }

        @Override
        public JSONCreator onCreate() {
            return new VideosShowBasicBatchResult();
        }
    };

    /**
     * On an error result the server's Chinese description is shown. On success the original
     * request goes to the fragment with the result, and search is disabled there.
     */
    BaseSearchesAsyncTask.SearchesCallBack mFavroteCallBack = new BaseSearchesAsyncTask.SearchesCallBack() {

        @Override
        public JSONCreator onCreate() {
            return new VideosFavoriteByMeResult();
        }

        @Override
        public void onResult(String tag, RequestGetMessage message, JSONCreator result) {
            if (dialog.isShowing())
                dialog.dismiss();

            if (result == null) {
                ToastShow.showMessage("获取收藏数据失败，请重试");
            } else if (result instanceof ErrorException) {
                ToastShow.showMessage(((ErrorException) result).getDescription_cn());
            } else {
                BaseSearchesResult r = (BaseSearchesResult) result;
                VideosFragment fragment = new VideosFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("message", message);
                bundle.putParcelable("result", r);
                bundle.putString("title", tag);
                bundle.putBoolean("canSearch", false);
                fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment)
                        .commitAllowingStateLoss();
                spl_nav.closePane();
                mType = Type.uk_favorite;
            }
        }
    };

    /**
     * Parses into UsersFriendshipFollowingsResult. On success it logs each user and opens
     * FollowersUKFragment with the users and the request.
     */
    BasePostAsyncTask.CallBack mUKFollowsCallBack = new BasePostAsyncTask.CallBack() {

        @Override
        public JSONCreator onCreate() {
            return new UsersFriendshipFollowingsResult();
        }

        @Override
        public void onResult(JSONCreator result) {
            if (dialog.isShowing())
                dialog.dismiss();

            if (result == null) {
                ToastShow.showMessage("获取关注用户失败，检查一下网络再来试试");
            } else if (result instanceof ErrorException) {
                ToastShow.showMessage(((ErrorException) result).getDescription_cn());
            } else {
                UsersFriendshipFollowingsResult r = (UsersFriendshipFollowingsResult) result;
                for (User u : r.getUsers())
                    Logger.d("User", u.toString());
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("users", r.getUsers());
                bundle.putParcelable("message", mFriendshipFollowings);
                // "more" tells the fragment whether more pages remain: a total of 45 with 20 users
                // returned gives true.
                bundle.putBoolean("more", r.getTotal() > r.getUsers().size());
                FollowersUKFragment fragment = new FollowersUKFragment();
                fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment)
                        .commitAllowingStateLoss();
                spl_nav.closePane();
                mType = Type.uk_followers;
            }
        }
    };

    /**
     * The item bound here has id tv_valuation, and its tap opens the app's store page through go.
     */
    private void initAbout() {
        tv_about = (TextView) findViewById(R.id.tv_valuation);
        tv_about.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                go(PersonHomeActivity.this);
            }
        });
    }

    public static void go(Activity act) {
        Uri uri = Uri.parse("market://details?id=" + act.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            act.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(act, "无法加载应用市场", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each tap creates a new Umeng FeedbackAgent and opens its feedback screen.
     */
    private void initFeedBack() {
        tv_feed_back = (TextView) findViewById(R.id.tv_feed_back);
        tv_feed_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                FeedbackAgent agent = new FeedbackAgent(PersonHomeActivity.this);
                agent.startFeedbackActivity();
            }
        });
    }

    // ----- 线程处理 -----
    Handler mHandle = new Handler() {

        // A bitmap that is the very instance returned by getDefaultCoverBitmap (compared by
        // reference) counts as not yet loaded. The handler then shows the placeholder and retries
        // after 200 ms. Once a real bitmap comes back, it is shown and rechecked every 1000 ms.
        // The loop ends when mUser becomes null or onPause removes the message.
        @Override
        public void handleMessage(Message msg) {
            if (mUser != null) {
                Bitmap bm = BitmapLoaderUtil.getBitmap("user", mUser.getAvatar());
                if (bm == WorkInfo.getDefaultCoverBitmap()) {
                    mHandle.sendEmptyMessageDelayed(0, 200);
                    iv_icon.setImageResource(R.drawable.head);
                } else {
                    iv_icon.setImageBitmap(bm);
                    mHandle.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }

    };

    // ----- 控件 -----
    private TextView tv_history;
    private TextView tv_favorite_native;
    private TextView tv_favorite_uk;
    private TextView tv_followers_native;
    private TextView tv_followers_uk;
    private TextView tv_feed_back;
    private TextView tv_name;
    private ImageView iv_icon;
    private TextView tv_welcome;
    private TextView tv_about;
    /**
     * Null means logged out; the login, uk favorite and uk followings handlers all branch on it.
     */
    private User mUser;
    /**
     * Also read by the dialog's cancel listener, so it must be assigned before that dialog can be
     * cancelled.
     */
    private BaseSearchesAsyncTask favoriteTask;// 获取优酷收藏的Task
    private BaseGetAsyncTask mVideosBatchTask;// 根据视频ID的逗号拼接方式批量获取视频信息的Task
    private BasePostAsyncTask mUKFollowsTask;// 获取优酷关注的Task
    private SlidingPaneLayout spl_nav; // panel对象
    /**
     * Kept so mUKFollowsCallBack can pass the same request to the followers fragment.
     */
    private UsersFriendshipFollowings mFriendshipFollowings;
    /**
     * Shared by all three network items; each callback dismisses whichever dialog was shown most
     * recently.
     */
    private AlertDialog dialog;

    /**
     * Opens the login screen; onResume rebinds the menu when the user returns.
     */
    View.OnClickListener loginOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            startActivity(new Intent(PersonHomeActivity.this, Oauth2Activity.class));
        }
    };
    /**
     * Asks for confirmation first; the negative button has no listener, so it only closes the
     * dialog.
     */
    View.OnClickListener loginOutOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
            builder.setMessage("要注销登录吗？");
            builder.setNegativeButton("点错了", null);
            builder.setPositiveButton("注销", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // Clears the global user and token and stores "-1" for both persisted keys.
                    // Clearing mUser ends the avatar loop at its next tick. Only the login views
                    // are rebound here: the uk labels keep their logged-in text until the next
                    // resume, but their handlers already read mUser and ask for login.
                    UserInfo.user = null;
                    UserInfo.ACCESS_TOKEN = "";

                    WorkInfo.put("user_id", "-1");
                    WorkInfo.put("access_token", "-1");

                    mUser = null;
                    MobclickAgent.onEvent(PersonHomeActivity.this, "login_out");
                    initLogin();
                }
            });
            builder.show();
        }
    };

    /**
     * Records which section fills fl_content so a tap on that section's item skips rebuilding it.
     */
    private Type mType = Type.history;

    /**
     * Unlike the other items, help is rebuilt on every tap, even when it is already showing.
     */
    private void initHelp() {
        findViewById(R.id.tv_question).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HelpFragment fragment = new HelpFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment)
                        .commit();
                spl_nav.closePane();
                mType = Type.help;
            }
        });
    }

    /**
     * Starts a manual Umeng update check that also runs off wifi. Auto popup is turned off so the
     * listener decides what to show: an update dialog, a toast for up to date or timeout, and
     * nothing for any other status.
     */
    private void initUpdate() {
        findViewById(R.id.tv_update).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UmengUpdateAgent.setUpdateOnlyWifi(false);
                UmengUpdateAgent.update(PersonHomeActivity.this);
                UmengUpdateAgent.setUpdateAutoPopup(false);
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

                    @Override
                    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                        switch (updateStatus) {
                            case 0: // has update
                                UmengUpdateAgent.showUpdateDialog(PersonHomeActivity.this,
                                        updateInfo);
                                break;
                            case 1: // has no update
                                Toast.makeText(PersonHomeActivity.this, "您已经是最新版本了", Toast.LENGTH_SHORT).show();
                                break;
                            case 3: // time out
                                Toast.makeText(PersonHomeActivity.this, "获取最新版本超时", Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * One value for each section that can fill fl_content.
     */
    private enum Type {
        history, native_favorite, uk_favorite, uk_followers, help;
    }
}
