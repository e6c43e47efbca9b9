/*
 * Starts the app's launcher activity as the system would, taking its class from the package's
 * launch intent, then prints every visible non-empty text and saves the drawn window as a PNG.
 * Native graphics mode lets the bitmap hold real pixels.
 */
package jp.zalrevan.calculator.calzo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: launches the app as Android does (its Application, then the launcher activity), prints
 * the texts on screen and saves the window as target/launch.png. Run: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class comes from the launch intent, so the manifest decides which activity starts.
		Class<? extends Activity> launcher =
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().windowFocusChanged(true).get();

		View root = activity.getWindow().getDecorView();
		System.out.println(context.getClass().getName() + " started " + launcher.getName());
		printTexts(root);

		// The bitmap takes the decor view's size after setup() and focus have laid it out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			// Quality 100 is ignored for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to target/launch.png");
	}

	private static void printTexts(View view) {
		// Depth first; a view that is not visible is skipped with all its children, so hidden
		// texts never print.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
