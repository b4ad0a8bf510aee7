/*
 * Starts the app on Home, waits until the home boxes and brand logos have children, and prints
 * Home's texts, the brand ImageView count and the menu names. It then draws the window's decor
 * view into a bitmap and writes it as a PNG to target/home.png. NATIVE graphics mode makes
 * Robolectric render real pixels, so the file shows the screen rather than a blank image.
 */
package com.calrolin.omnimoto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.edimotive.omnimoto.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The README's start command: the stub portal, MainActivity, what Home shows, and target/home.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

	@Test
	public void start() throws Exception {
		waitFor(() -> ((LinearLayout) find(R.id.home_boxes_top)).getChildCount() > 0
				&& ((LinearLayout) find(R.id.brands_container)).getChildCount() > 0);
		Thread.sleep(1500); // images
		waitFor(() -> true);
		System.out.println("Home: " + texts(find(R.id.content_frame)));
		System.out.println("Brand logos: " + countImages(find(R.id.brands_container)));
		System.out.println("Menu: " + menuNames());
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; a view with zero width or height would
		// make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/home.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	/**
	 * Counts ImageViews in the tree depth-first. An ImageView counts as 1 and is not descended
	 * into, and a plain non-group view counts as 0.
	 */
	private static int countImages(View view) {
		if (view instanceof ImageView)
			return 1;
		int n = 0;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
				n += countImages(((android.view.ViewGroup) view).getChildAt(i));
		return n;
	}
}
