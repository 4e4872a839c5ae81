/* Stand-in for Umeng's feedback SDK (not available here): the feedback screen, built in code; a sent text is appended to the file umeng_feedback.txt under getFilesDir() instead of going to Umeng's server. */
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FeedbackActivity extends Activity {
	/** File under getFilesDir() that collects the feedback, one entry per line. */
	public static final String FILE_NAME = "umeng_feedback.txt";

	private EditText et_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("意见反馈");
		int padding = (int) (12 * getResources().getDisplayMetrics().density);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(padding, padding, padding, padding);

		et_content = new EditText(this);
		et_content.setHint("请输入您的意见或建议");
		et_content.setGravity(Gravity.TOP | Gravity.LEFT);
		et_content.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		et_content.setMinLines(5);
		root.addView(et_content, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Button bt_send = new Button(this);
		bt_send.setText("发送");
		bt_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		root.addView(bt_send, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}

	private void send() {
		String text = et_content.getText().toString().trim();
		if (text.length() == 0) {
			Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			save(text);
		} catch (IOException e) {
			Toast.makeText(this, "反馈保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
		finish();
	}

	/** Appends one line: the time, a tab, then the text with its line breaks escaped. */
	private void save(String text) throws IOException {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		String line = time + "\t" + text.replace("\\", "\\\\").replace("\r", "").replace("\n", "\\n") + "\n";
		Writer out = new OutputStreamWriter(new FileOutputStream(new File(getFilesDir(), FILE_NAME), true), "UTF-8");
		try {
			out.write(line);
		} finally {
			out.close();
		}
	}
}
