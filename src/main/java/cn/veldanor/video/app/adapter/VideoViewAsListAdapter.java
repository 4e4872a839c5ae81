/*
 * List adapter that binds Video objects to recycled rows through a VideoHolder stored in each
 * row's tag. It fills in title, author, play count, duration, publish date and comment count. A
 * thumbnail that comes back as the shared default cover sets needUpdate, which the owner reads and
 * resets to decide when to refresh the list. getView logs timestamps at four stages so binding
 * time can be measured.
 */
package cn.veldanor.video.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.veldanor.video.app.WorkInfo;
import cn.veldanor.video.logger.Logger;
import cn.veldanor.video.lol.R;
import cn.veldanor.video.search.bean.Video;
import cn.veldanor.video.util.BitmapLoaderUtil;
import cn.veldanor.video.widget.ToastShow;

import java.util.List;

public class VideoViewAsListAdapter extends BaseAdapter {

	private boolean needUpdate = true;

	private List<Video> videos;
	private Context context;
	/**
	 * Author shown for any video that has no user, taken from the title passed to the constructor.
	 */
	private String name;

	public VideoViewAsListAdapter(Context context, List<Video> videos,
			String title) {
		this.context = context;
		this.videos = videos;
		this.name = title;
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the Video itself.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Paired with the mid1, mid2 and end logs; the differences between their timestamps give
		// the time spent inflating, loading the thumbnail and setting text.
		Logger.d("VideoList", System.currentTimeMillis() + "     ->"
				+ "begin");
		VideoHolder vh;
		// Only new rows are inflated and have their child views looked up; recycled rows take the
		// cached holder from their tag.
		if (convertView == null) {
			vh = new VideoHolder();
			convertView = View.inflate(context, R.layout.box_video_item2, null);
			vh.tv = (TextView) convertView.findViewById(R.id.tv_name);
			vh.iv = (ImageView) convertView.findViewById(R.id.iv_preview);
			vh.tv_play_count = (TextView) convertView
					.findViewById(R.id.tv_play_count);
			vh.tv_publish_time = (TextView) convertView
					.findViewById(R.id.tv_publish_time);
			vh.tv_video_durition = (TextView) convertView
					.findViewById(R.id.tv_total_time);
			vh.tv_author = (TextView) convertView.findViewById(R.id.tv_author);
			vh.tv_comments = (TextView) convertView
					.findViewById(R.id.tv_comments);
			vh.setOnTouch();
			convertView.setTag(vh);
		} else {
			vh = (VideoHolder) convertView.getTag();
		}
		Logger.d("VideoList", System.currentTimeMillis() + "     ->"
				+ "mid1");
		Video video = videos.get(position);

		Bitmap bm = null;
		bm = BitmapLoaderUtil.getBitmap(video.getId(), video.getThumbnail());
		// Compared by identity with the shared default bitmap; a real thumbnail leaves needUpdate
		// unchanged.
		if (bm == WorkInfo.getDefaultCoverBitmap()) {
			needUpdate = true;
		}

		vh.iv.setImageBitmap(bm);
		Logger.d("VideoList", System.currentTimeMillis() + "     ->"
				+ "mid2");
		String title = video.getTitle();
		vh.tv.setText(title);
		// Falls back to name when getUser() is null.
		vh.tv_author.setText(video.getUser() != null ? video.getUser().getName() : name);
		vh.tv_play_count.setText(video.getView_count() + "");
		vh.tv_video_durition.setText(AdapterUtil.stringForTime(video
				.getDuration()));
		// Shows the first 10 characters of published; a shorter string throws
		// StringIndexOutOfBoundsException.
		vh.tv_publish_time.setText(video.getPublished().substring(0, 10));
		vh.tv_comments.setText(video.getComment_count() + "");
		// Refreshed on every bind so the title click in a recycled row uses the current video.
		vh.position = position;

		Logger.d("VideoList", System.currentTimeMillis() + "     ->"
				+ "end");

		return convertView;
	}

	public boolean getNeedUpdate() {
		return needUpdate;
	}

	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}

	private class VideoHolder {
		TextView tv, tv_play_count, tv_comments, tv_publish_time,
				tv_video_durition, tv_author;
		ImageView iv;
		int position;

		protected void setOnTouch() {
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Looks up videos at the position saved at the last bind, so the list must
					// still hold that index when the title is tapped.
					ToastShow.showMessageAtTime(videos.get(position).getTitle());
				}
			});
		}
	}
}
