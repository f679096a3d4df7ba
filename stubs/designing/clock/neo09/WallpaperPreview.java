/*
 * Stand-in for the wallpaper picker's preview: under Robolectric it does Android's part of
 * starting the wallpaper and no more. It stores the settings given as system properties
 * (-Dkey_range=2 -Dkey_range2=4 ...) in the default SharedPreferences, binds the service, sends
 * the sticky battery broadcast (-Dlevel, -Dscale), creates the engine, hands it a screen of the
 * display's size, makes it visible, lets it tick for 50 ms and writes the frame to
 * target/wallpaper.png. Run it with: mvn -q test -Dtest=WallpaperPreview
 */
package designing.clock.neo09;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperPreview {

	static final String[] KEYS = {"key_range", "key_range2", "key_range3", "key_range4", "key_range5",
			"key_range6", "key_range7", "key_range8", "key_range9", "key_range10", "key_image"};

	@Test
	public void preview() throws Exception {
		Map<String, String> settings = new HashMap<>();
		for (String key : KEYS) {
			if (System.getProperty(key) != null) {
				settings.put(key, System.getProperty(key));
			}
		}
		WallpaperService.Engine engine = start(settings, Integer.getInteger("level", 100),
				Integer.getInteger("scale", 100));
		File file = new File("target/wallpaper.png");
		try (OutputStream out = new FileOutputStream(file)) {
			ShadowBaseSurfaceHolder.screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(file.getAbsolutePath());
		engine.onVisibilityChanged(false);
	}

	/** Stores the settings in the default SharedPreferences, as the settings screen would. */
	static void store(Map<String, String> settings) {
		SharedPreferences.Editor editor =
				PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		for (Map.Entry<String, String> setting : settings.entrySet()) {
			put(editor, setting.getKey(), setting.getValue());
		}
		editor.commit();
	}

	/** Stores one setting with the type the wallpaper reads it as. */
	private static void put(SharedPreferences.Editor editor, String key, String value) {
		if (key.equals("key_range6") || key.equals("key_range7")) {
			editor.putInt(key, Integer.parseInt(value));
		} else if (key.equals("key_range8") || key.equals("key_range9") || key.equals("key_range10")) {
			editor.putBoolean(key, Boolean.parseBoolean(value));
		} else {
			editor.putString(key, value);
		}
	}

	/** Starts the wallpaper as Android does and returns its visible engine after 50 ms of ticks. */
	static WallpaperService.Engine start(Map<String, String> settings, int level, int scale) {
		ShadowBaseSurfaceHolder.screen = null;
		Context context = RuntimeEnvironment.getApplication();
		store(settings);

		Designing09 service = Robolectric.setupService(Designing09.class);
		// On a device the system sends this sticky broadcast, with the level and scale taken from
		// the battery.
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, scale));
		// Android calls Engine.onCreate(SurfaceHolder) before any surface callback, but this stub
		// never calls it.
		WallpaperService.Engine engine = service.onCreateEngine();

		Point size = new Point();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
		ShadowBaseSurfaceHolder.screen = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, size.x, size.y);
		engine.onVisibilityChanged(true);
		// Android's main looper runs on its own. Here ticks run only during this idle and whenever
		// a caller idles the main looper.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
		return engine;
	}
}
