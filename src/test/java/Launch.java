import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import calbelia.mafamily.act.main.WelcomeActivity;
import calbelia.mafamily.utils.SPUtils;
import calbelia.server.BackendServer;

/**
 * Starts the program: the backend stand-in on free loopback ports, then the app from its launcher
 * screen, following each screen it starts. Prints the screen that shows and saves it as
 * target/screen.png. Run: mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		BackendServer server = BackendServer.start();
		try {
			SPUtils.setServer("127.0.0.1", server.udpPort(), server.tcpPort(), server.httpPort());
			Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			Intent next;
			do {
				// Real time for the stand-in's replies, then the app's own delays (the splash waits 1.5 s).
				Thread.sleep(500);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
				next = shadowOf(screen).getNextStartedActivity();
				if (next != null && next.getComponent() != null) {
					Class<? extends Activity> c = Class.forName(next.getComponent().getClassName())
							.asSubclass(Activity.class);
					screen = Robolectric.buildActivity(c, next).setup().get();
				}
			} while (next != null);
			System.out.println("Showing: " + screen.getClass().getName());
			View decor = screen.getWindow().getDecorView();
			Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(shot));
			FileOutputStream out = new FileOutputStream("target/screen.png");
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} finally {
			server.stop();
		}
	}
}
