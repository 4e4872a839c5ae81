/*
 * Robolectric tests of SystemSettingActivity: choosing the download folder with the directory
 * chooser library, moving downloads already present, clearing the image cache and keeping the ads
 * switch. open() runs fresh() before building the settings screen for each test. choose() creates
 * "Movies" on external storage, catches the chooser intent that settings started for a result,
 * runs DirectoryChooserActivity with it, clicks the folder row and the select button found by its
 * text, and hands the chooser's result back to settings. button and findList search the view tree
 * depth first, since these views are reached without ids here.
 */
package cn.veldanor.video.app.activity;

import static cn.veldanor.video.StartTest.fresh;
import static cn.veldanor.video.StartTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.veldanor.video.app.WorkInfo;
import cn.veldanor.video.lol.R;
import cn.veldanor.video.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	SystemSettingActivity settings;

	@Before
	public void open() {
		fresh();
		settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
	}

	static File file(File dir, String name) throws Exception {
		dir.mkdirs();
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		// Three bytes, so the moved file's length of 3 shows its content survived the move.
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		return file;
	}

	/** The button (or text that acts as one) showing the text, in a view made in code. */
	static TextView button(View view, String text) {
		// Returns the first TextView, in depth-first order, whose text equals the given text, or
		// null if none does.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
			return (TextView) view;
		// The loop condition tests for ViewGroup on each pass, so a leaf view ends the search at
		// once.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = button(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Chooses the folder "Movies" of the SD card in the directory chooser that the settings open. */
	String choose() throws Exception {
		new File(Environment.getExternalStorageDirectory(), "Movies").mkdirs();
		settings.findViewById(R.id.bt_modify).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
		Activity chooser = Robolectric.buildActivity(DirectoryChooserActivity.class, intent).setup().get();
		ListView folders = (ListView) findList(chooser.getWindow().getDecorView());
		for (int i = 0; i < folders.getAdapter().getCount(); i++)
			if ("Movies".equals(folders.getAdapter().getItem(i)))
				folders.performItemClick(folders, i, i);
		button(chooser.getWindow().getDecorView(), "选择").performClick();
		// The chooser must have finished with result code 1, the same code handed to settings
		// below.
		assertEquals(1, shadowOf(chooser).getResultCode());
		Intent data = shadowOf(chooser).getResultIntent();
		// The same intent is passed back, so settings can match the result to its request.
		shadowOf(settings).receiveResult(intent, 1, data);
		return data.getStringExtra("selected_dir");
	}

	static View findList(View view) {
		// Returns the first ListView found depth first, or null if there is none.
		if (view instanceof ListView)
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = findList(((ViewGroup) view).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void chooseAFolderWithoutDownloads() throws Exception {
		String chosen = choose();
		assertEquals(chosen, WorkInfo.getString("download_dir"));
		assertEquals(chosen, FileUtil.getDownloadPath());
	}

	@Test
	public void chooseAFolderMovesTheDownloads() throws Exception {
		// A download folder with one file makes the folder change ask whether to move the
		// downloads.
		file(new File(FileUtil.getDownloadPath(), "XNT1001(2)"), "XNT10011");
		String chosen = choose();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Moving runs in the background and ends with the expected toast, so the file checks wait
		// for it.
		until(() -> ShadowLog.getLogsForTag("Toast").stream().anyMatch(l -> l.msg.equals("移动完成")));
		assertEquals(3, new File(chosen, "XNT1001(2)/XNT10011").length());
		assertEquals(chosen, WorkInfo.getString("download_dir"));
	}

	@Test
	public void clearTheImageCache() throws Exception {
		// The image goes into the cache folder that the clean button empties once confirmed.
		File image = file(new File(WorkInfo.getComicsSavePath()), "cover.png");
		settings.findViewById(R.id.bt_clean).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work posted by the confirmation before the file is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(image.exists());
	}

	@Test
	public void adsSwitchIsKept() {
		((CheckBox) settings.findViewById(R.id.cb_not_adview)).setChecked(true);
		// Checking the box stores the flag at once, with no save step.
		assertTrue(WorkInfo.getBoolean("adview_close"));
		// A new settings screen reads the stored flag back into its check box.
		SystemSettingActivity again = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
		assertTrue(((CheckBox) again.findViewById(R.id.cb_not_adview)).isChecked());
	}
}
