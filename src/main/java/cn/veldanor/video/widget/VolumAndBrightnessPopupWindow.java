/*
 * Shows a small popup over a view with a seek bar for music volume or screen brightness. Show
 * keeps the anchor in a static field, creates the single instance on first use and calls show().
 * show() loads the current value into the bar without triggering writes, and it schedules
 * dismissal after 3000 ms. Touching the bar cancels that timer, and lifting the finger restarts
 * it. Any later bar change, from the user or from addProgress, is mapped from 0..255 and written
 * back as stream volume or window and system brightness.
 */
package cn.veldanor.video.widget;

import android.app.Activity;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import cn.veldanor.video.logger.Logger;
import cn.veldanor.video.lol.R;

public class VolumAndBrightnessPopupWindow {

	public enum Type {
		volum,
		brightness
	}

	private static VolumAndBrightnessPopupWindow mVolumAndBrightnessPopupWindow = null;
	private PopupWindow mPopupWindow;
	SeekBar sb_percent;
	TextView tv_percent;
	ImageView iv_icon;
	AudioManager mAudioManager;
	int mMaxVolume;
	/**
	 * Created with no looper, so it uses the looper of the thread that builds the instance. Code 1
	 * dismisses the popup.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				mVolumAndBrightnessPopupWindow.dismiss();
				break;

			default:
				break;
			}
		}

	};

	SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			switch (mType) {
			case volum:
				// Integer mapping from the 0..255 bar to volume steps. With max volume 15 and
				// progress 128, the volume is 15*128/255 = 7, shown as 7*100/15 = 46.
				progress = mMaxVolume * progress / seekBar.getMax();
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						progress, 0);
				tv_percent.setText((int) (progress * 100f / mMaxVolume) + "");
				break;

			case brightness:

				float bright = progress * 1.0f / seekBar.getMax();
				// Brightness is floored at 0.2. Progress 25 gives 25/255 ≈ 0.098, which becomes
				// 0.2 and displays 20.
				if (bright < 0.2) {
					bright = 0.2f;
				}
				// The anchor's context is cast to Activity, so the anchor must belong to an
				// activity window.
				setBrightness((Activity) anchorView.getContext(), bright);
				saveBrightness((Activity) anchorView.getContext(), bright);
				tv_percent.setText((int) (bright * 100) + "");
				break;
			}

		}
	};

	View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Logger.d("汗啊..........");
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Logger.d("汗啊.........0.");
				mHandler.removeMessages(1);
				break;

			case MotionEvent.ACTION_UP:
				Logger.d("汗啊.........1.");
				mHandler.sendEmptyMessageDelayed(1, 3000);
				break;
			}
			// Returning false lets the seek bar still handle the drag itself.
			return false;
		}
	};

	private VolumAndBrightnessPopupWindow(Context context) {
		mPopupWindow = new PopupWindow(context);
		View contentView = View.inflate(context,
				R.layout.box_volume_brightness_control, null);

		mPopupWindow.setContentView(contentView);
		// The fixed 250 px size matches the 250 used to center the popup in show().
		mPopupWindow.setWidth(250);
		mPopupWindow.setHeight(250);
		initView(contentView);
		mPopupWindow.setOutsideTouchable(true);
		mAudioManager = ((AudioManager) context
				.getSystemService(Service.AUDIO_SERVICE));
		mMaxVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

	}

	private static View anchorView;

	public static VolumAndBrightnessPopupWindow Show(View v, Type type) {
		anchorView = v;
		if (mVolumAndBrightnessPopupWindow == null) {
			mVolumAndBrightnessPopupWindow = new VolumAndBrightnessPopupWindow(
					v.getContext());
		}

		mVolumAndBrightnessPopupWindow.show(v, type);
		return mVolumAndBrightnessPopupWindow;
	}

	public void dismiss() {
		try {
			mPopupWindow.dismiss();
		} catch (Exception e) {
		}

	}

	private void initView(View contentView) {
		sb_percent = (SeekBar) contentView.findViewById(R.id.pb_percent);
		tv_percent = (TextView) contentView.findViewById(R.id.tv_percent);
		iv_icon = (ImageView) contentView.findViewById(R.id.iv_icon);
		sb_percent.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
		sb_percent.setOnTouchListener(mOnTouchListener);
	}

	public void show(View v, Type type) {
		// Each call restarts the 3000 ms dismiss timer, even when it returns early below.
		mHandler.removeMessages(1);
		mHandler.sendEmptyMessageDelayed(1, 3000);
		if (mType == type && mPopupWindow.isShowing())
			return;
		mType = type;
		int progress;
		sb_percent.setOnSeekBarChangeListener(null); // 只显示当前值, 不改音量和亮度
		switch (mType) {
		case volum:
			progress = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			Logger.i("stream - " + progress);
			sb_percent.setMax(255);
			// Volume steps scale up to the bar range. Volume 7 of 15 gives progress 7*255/15 =
			// 119.
			sb_percent.setProgress(progress * 255 / mMaxVolume);
			Logger.i("progress - " + sb_percent.getProgress());
			tv_percent.setText((int) (progress * 100f / mMaxVolume) + "");
			iv_icon.setImageResource(R.drawable.video_volumn_bg);
			break;

		case brightness:
			// The system brightness value, 0..255, is used as the bar position directly, and it
			// falls back to 255 if it can't be read.
			progress = getScreenBrightness(v.getContext());
			Logger.i("brightness - " + progress);

			tv_percent.setText((int) (progress * 100f / 255) + "");
			sb_percent.setMax(255);
			sb_percent.setProgress(progress);
			Logger.i("Progress - " + sb_percent.getProgress());
			iv_icon.setImageResource(R.drawable.video_brightness_bg);
			break;
		}
		sb_percent.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

		int w = v.getWidth();
		int h = v.getHeight();
		// When the popup is already showing under a different type, only its content changes and
		// its position stays.
		if (mPopupWindow.isShowing())
			return;
		// The drop-down sits below the anchor. A y of -h moves it to the anchor's top, and the
		// halves center it. With w=1080 and h=600, the offsets are x=415 and y=-600+175=-425.
		mPopupWindow.showAsDropDown(v, (w - 250) / 2, -h + (h - 250) / 2);

	}

	int disBright = 55;
	Type mType = Type.volum;

	private int getScreenBrightness(Context context) {
		int value = 255;
		try {
			ContentResolver cr = context.getContentResolver();
			value = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
		}
		return value;
	}

	public static void setBrightness(Activity activity, float brightness) {

		// Switches the system to manual brightness, then sets this activity window's brightness as
		// a 0..1 fraction.
		Settings.System.putInt(activity.getContentResolver(),
				"screen_brightness_mode",
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = brightness;
		activity.getWindow().setAttributes(lp);

	}

	public void saveBrightness(Activity activity, float brightness) {

		Uri uri = Settings.System
				.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
		// Stores the fraction as the 0..255 system value, so 0.5 becomes 127, and notifies
		// observers of that setting.
		Settings.System.putInt(activity.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, (int) (255 * brightness));
		activity.getContentResolver().notifyChange(uri, null);

	}

	/**
	 * Changes only the type and icon. The bar's max and position are not reloaded from the new
	 * source.
	 */
	public void setType(Type type) {
		if (mType != type) {
			mType = type;
			switch (type) {
			case volum:
				iv_icon.setImageResource(R.drawable.video_volumn_bg);
				break;

			case brightness:
				iv_icon.setImageResource(R.drawable.video_brightness_bg);
				break;
			}
		}
	}

	/**
	 * SeekBar clamps the result to 0..max. The change listener then applies the new value to
	 * volume or brightness.
	 */
	public void addProgress(int pro) {
		sb_percent.setProgress(sb_percent.getProgress() + pro);
	}

}
