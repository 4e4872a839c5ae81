/*
 * Shows short text messages in one shared overlay window instead of the platform toast, and queues
 * them. INIT must run first: it builds the single instance, its window layout and a main-looper
 * handler, and inflates the reused message view. Each showMessage overload builds an NToast and
 * posts it to that handler, so queue and view work always runs on the main thread. Delay-type
 * messages replace everything pending, while at-time messages go to the front of the static list.
 * A shown message posts HIDE after its length, and HIDE detaches the view and shows the next one.
 */
package cn.veldanor.video.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import cn.veldanor.video.lol.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class ToastShow {
	private WindowManager mWindowManager;
	private TextView tv;
	private static List<NToast> toasts = new ArrayList<NToast>();

	private static final int SHOW = 1101;
	private static final int HIDE = 1110;
	public static final int SHOW_DEFAULT_TIME = 1500;
	
	public static final int SHOW_AT_TIME = 1111;
	public static final int SHOW_AT_DELAY = 1112;
	
	public static final int TIME_DELAY = 50;

	private static ToastShow toastUtil;
	private static Context context;
	private View v;
	private Handler handler;
	private LayoutParams params;

	/**
	 * Stores the application context in the static field, which the resource-id overloads read to
	 * resolve strings.
	 */
	ToastShow(Context cxt) {
		this.context = cxt.getApplicationContext();
		this.mWindowManager = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);



		this.params = new LayoutParams();
		params.height = LayoutParams.WRAP_CONTENT;
		params.width = LayoutParams.WRAP_CONTENT;
		// The window takes no focus and no touches, so input passes to whatever is underneath, and
		// it keeps the screen on while attached.
		params.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCHABLE|LayoutParams.FLAG_KEEP_SCREEN_ON;
		params.format = PixelFormat.TRANSLUCENT;
		params.alpha = 1.0f;
		params.windowAnimations = android.R.style.Animation_Dialog;
		params.type = LayoutParams.TYPE_SYSTEM_OVERLAY;
		params.setTitle("Toast");

		// The handler is bound to the main looper, so showMessage can be called from any thread.
		this.handler = new Handler(this.context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SHOW_AT_TIME:
					addToast2Start((NToast) msg.obj);
					break;
				case SHOW_AT_DELAY:
					addToast2End((NToast) msg.obj);
					break;
				case SHOW:
					show((NToast) msg.obj);
					break;
				case HIDE:
					cancelCurrentToast();
					break;
				}
			}
		};
	}

	/**
	 * Must run before any showMessage call, because the resource-id overloads read context before
	 * the uninitialized check and would fail on null.
	 */
	public static void INIT(Context cxt) {
		Log.d("ToastShow", "ToastShow\u5bb8\u63d2\u57b5\u6fee\u5b2a\u5bf2\u7039\u5c7e\u579a");
		toastUtil = new ToastShow(cxt.getApplicationContext());
		toastUtil.v = View.inflate(cxt, R.layout.box_toast, null);
		toastUtil.tv = (TextView) toastUtil.v.findViewById(R.id.tv_toast);

	}

	static class NToast {
		CharSequence text = "";
		int length = SHOW_DEFAULT_TIME;
		int color = Color.WHITE;
		int gravity = Gravity.CENTER;
		int type = SHOW_AT_TIME;
	}

	public static void showMessage(int resID) {
		showMessage(context.getString(resID), SHOW_DEFAULT_TIME, Color.WHITE,
				Gravity.CENTER, SHOW_AT_DELAY);
	}

	public static void showMessage(int resID, int length) {
		showMessage(context.getString(resID), length, Color.WHITE,
				Gravity.CENTER, SHOW_AT_DELAY);
	}

	public static void showMessageByColor(int resID, int color) {
		showMessage(context.getString(resID), SHOW_DEFAULT_TIME, color,
				Gravity.CENTER, SHOW_AT_DELAY);
	}

	public static void showMessage(int resID, int length, int color) {
		showMessage(context.getString(resID), length, color, Gravity.CENTER,
				SHOW_AT_DELAY);
	}

	public static void showMessage(CharSequence text) {
		showMessage(text, SHOW_DEFAULT_TIME, Color.WHITE, Gravity.CENTER,
				SHOW_AT_DELAY);
	}
	
	public static void showMessageAtTime(CharSequence text){
		showMessage(text, SHOW_DEFAULT_TIME, Color.WHITE, Gravity.CENTER,
				SHOW_AT_TIME);
	}
	
	
	public static void showMessage(CharSequence text, int length) {
		showMessage(text, length, Color.WHITE, Gravity.CENTER,
				SHOW_AT_DELAY);
	}

	public static void showMessageByColor(CharSequence text, int color) {
		showMessage(text, SHOW_DEFAULT_TIME, color, Gravity.CENTER,
				SHOW_AT_DELAY);
	}

	/**
	 * Unlike the shorter text overloads, this one queues with SHOW_AT_TIME.
	 */
	public static void showMessage(CharSequence text, int length, int color) {
		showMessage(text, length, color, Gravity.CENTER, SHOW_AT_TIME);
	}

	public static void showMessage(CharSequence text, int length, int color,
			int gravity, int type) {

		// When INIT has not run, the message is dropped and only a stack trace is printed.
		if (toastUtil == null) {
			try {
				throw new Exception("Intend to use uninitialized ToastShow");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			NToast th = new NToast();
			th.color = color;
			th.gravity = gravity;
			th.text = text;
			th.length = length;
			th.type = type;
			Message msg = toastUtil.handler.obtainMessage();

			// The type becomes the message code, so SHOW_AT_TIME and SHOW_AT_DELAY go to the two
			// queue paths, and the handler ignores codes it doesn't handle.
			msg.what = type;
			msg.obj = th;
			toastUtil.handler.sendMessage(msg);
		}
	}

	/**
	 * Clears all pending messages, so only the newest delay-type message waits, and a message
	 * already on screen keeps its time.
	 */
	private void addToast2End(NToast th) {
		synchronized (toasts) {
			toasts.clear();
			toasts.add(0, th);
			start();
		}
	}

	/**
	 * If the next pending entry is delay-type, it is dropped for this one. Otherwise entries stack
	 * newest-first: with "a" on screen, adding "b" then "c" gives [c, b], so c shows before b.
	 */
	private void addToast2Start(NToast th) {
		synchronized (toasts) {
			if (!toasts.isEmpty()) {
				if (toasts.get(0).type == SHOW_AT_DELAY) {
					toasts.clear();
					toasts.add(0, th);
				} else {
					toasts.add(0, th);
				}
			} else {
				toasts.clear();
				toasts.add(0, th);
			}
			start();
		}
	}

	/**
	 * Callers check that the list isn't empty first, because remove(0) throws on an empty list.
	 */
	private NToast toast() {
		synchronized (toasts) {
			return toasts.remove(0);
		}
	}

	/**
	 * Waits while the view is attached, so the current message runs its full length and the queue
	 * moves on at HIDE.
	 */
	private void start() {
		if (!toasts.isEmpty() && v.getParent() == null) {
			showNext();
		}
	}

	/**
	 * Removing the view, then calling showNext, chains the queue one message per HIDE.
	 */
	private void cancelCurrentToast() {
		if (v != null && v.getParent() != null) {
			mWindowManager.removeView(v);
		}
		showNext();
	}

	private void showNext() {
		if (!toasts.isEmpty()) {
			NToast th = toast();
			show(th);
		}
	}

	private synchronized void show(NToast th) {
		if (th != null) {
			Log.d("Toast", "" + th.text);
			tv.setText(th.text);
			tv.setTextColor(th.color);
			tv.setBackgroundResource(R.drawable.box_toast_bg);
			// Gravity takes effect only when the view is added again, so an attached view is
			// removed first and then added with the new params.
			params.gravity = th.gravity;
			if (v.getParent() != null)
				mWindowManager.removeView(v);
			mWindowManager.addView(v, params);
			toastUtil.handler.sendEmptyMessageDelayed(HIDE, th.length);
		}
	}

	private Window createNewWindow(Context cxt) {
		Window window = null;
		try {

			Class<?> policyManagerClass = Class
					.forName("com.android.internal.policy.PolicyManager");
			Method method = policyManagerClass.getMethod("makeNewWindow", Context.class);
			window = (Window) method.invoke(null, cxt);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return window;
	}
}
