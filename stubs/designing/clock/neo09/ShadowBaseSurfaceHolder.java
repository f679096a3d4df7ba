/*
 * Stand-in for the screen that Android's compositor hands a wallpaper engine: a Robolectric
 * shadow of the holder that Engine.getSurfaceHolder() returns. The host (WallpaperPreview or a
 * test) makes the screen Bitmap; until then lockCanvas() returns null, as Android's holder does
 * before its surface exists. unlockCanvasAndPost posts nothing: the frame stays in the Bitmap.
 */
package designing.clock.neo09;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.android.internal.view.BaseSurfaceHolder", isInAndroidSdk = false)
public class ShadowBaseSurfaceHolder {

	/** The screen's pixels, or null while there is no surface. */
	static Bitmap screen;

	@Implementation
	protected Canvas lockCanvas() {
		// Android's holder locks the surface here, but this stub takes no lock and wraps screen in
		// a new Canvas.
		return screen == null ? null : new Canvas(screen);
	}

	@Implementation
	protected void unlockCanvasAndPost(Canvas canvas) {
	}
}
