/*
 * Shows an HTML page from the app's assets in a WebView, choosing the asset by the "htmlName"
 * string extra of the starting intent. onCreate reads the whole file as UTF-8 text through
 * getStringByHtml, which passes the text to setContent for loading.
 */
package cn.veldanor.video.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.veldanor.video.app.BaseActivity;
import cn.veldanor.video.lol.R;

import java.io.InputStreamReader;
import java.io.Reader;

public class HelpActivity extends BaseActivity {

	public static   final String  TAG   =   HelpActivity.class.getSimpleName();
	WebView wb_content; 
	int id=0;
	Intent intent=null;
	String  htmlName="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.box_activity_help);
		wb_content=(WebView)findViewById(R.id.wv_content);
		intent=getIntent();
		htmlName=intent.getStringExtra("htmlName");
		getStringByHtml(htmlName);
	}
	
	private void getStringByHtml(String htmlName){
		StringBuffer  strbuffer=new StringBuffer();
		// Reads in 8 KB chunks until read returns -1; any exception while opening or reading is
		// printed, and whatever text was read, possibly none, is still displayed.
		try (Reader reader = new InputStreamReader(getAssets().open(htmlName), "UTF-8")) {
			char[] buffer = new char[8192];
			int length;
			while ((length = reader.read(buffer)) > 0) {
				strbuffer.append(buffer, 0, length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContent(strbuffer.toString());
	}
	
	private void setContent(String data) {  
		final WebSettings settings= wb_content.getSettings();  
		settings.setDefaultTextEncodingName("UTF-8");  
        wb_content.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");  
        
	}  
	
}
