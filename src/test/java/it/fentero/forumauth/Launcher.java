/*
 * Drives the app from its launch intent the way a device would and saves a picture of the final
 * screen. Each loop round builds any newly started activity, runs one looper step and fetches the
 * next start. Every new activity pushes the deadline out by five seconds, so the loop ends five
 * quiet seconds after the last start.
 */
package it.fentero.forumauth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.FileOutputStream;

/**
 * Starts the app as its host does: the launcher activity from the manifest, the main looper kept
 * running, and each activity that the app starts. When the screen has settled it is saved to
 * target/screen.png. Run by README's start, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Activity activity = null;
		long settled = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < settled) {
			if (intent != null) {
				// Built by class name from the intent, as the manifest resolves it; setup runs
				// create, start and resume.
				activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class), intent).setup().get();
				settled = System.currentTimeMillis() + 5000;
			}
			// One pass of the looper: the condition already holds after the first 10 ms step.
			Host.runUntil(() -> true);
			Thread.sleep(50);
			intent = app.getNextStartedActivity();
		}
		View screen = activity.getWindow().getDecorView();
		// The decor view's laid-out size; native graphics mode is what lets draw put real pixels
		// into the bitmap.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen of " + activity.getClass().getSimpleName() + " saved to target/screen.png");
	}
}
