package peltetix.niuniu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import peltetix.niuniu.activity.main.GuideActivity;
import peltetix.niuniu.activity.main.MainActivity;

/**
 * The start command (see README), not part of the test run: the app from its launcher with the stand-in servers,
 * until the main window shows; prints the screen's text and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity activity = AppDriver.launch();
		if (activity instanceof GuideActivity) {
			activity = AppDriver.throughGuide(activity);
		}
		final MainActivity main = (MainActivity) activity;
		AppDriver.waitUntil("the market tab's figures", () -> AppDriver.text(main).contains("涨幅榜"));
		for (int i = 0; i < 50; i++) { // the rows' intraday charts come in one reply each
			AppDriver.idle();
			Thread.sleep(20);
		}
		View root = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("---- screen text ----");
		System.out.print(AppDriver.text(main));
		System.out.println("---- picture: " + png.getAbsolutePath());
	}
}
