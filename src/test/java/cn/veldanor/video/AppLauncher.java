package cn.veldanor.video;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import youku.stub.YoukuServer;

/**
 * The start: runs the app on Robolectric against the Youku stand-in, from the welcome screen
 * to the main screen, prints what the main screen shows and writes target/main.png.
 * Run by the README's start command, not by the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		YoukuServer server = YoukuServer.start();
		// The API base URL and the HTTP proxy both point at the local server, so requests to other
		// hosts reach it too.
		System.setProperty("youku.api", server.url());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		System.out.println("Youku stand-in at " + server.url());
		Activity main = StartTest.startMain();
		System.out.println("WelcomActivity went on to " + main.getClass().getSimpleName() + ", which shows:");
		print(main.getWindow().getDecorView());
		View root = main.getWindow().getDecorView();
		// Drawing real pixels needs the NATIVE graphics mode set on the class. The size comes from
		// the layout done during startMain.
		Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		FileOutputStream out = new FileOutputStream("target/main.png");
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/main.png");
		server.stop();
	}

	private static void print(View view) {
		// An invisible view hides its whole subtree, so its children are not visited.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
