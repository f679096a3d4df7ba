/*
 * Drives the Designing09 wallpaper through WallpaperPreview and checks each frame by sampling
 * pixels of ShadowBaseSurfaceHolder.screen, the one Bitmap the engine draws into. Each test first
 * calls start, which stores its settings, sends a battery broadcast and lets the engine tick for
 * 50 ms. change then rewrites the preferences while that same engine runs, and the assertions read
 * the screen again at once. The helpers turn geometry into positions: onHand walks out from the
 * pivot along a hand, and cell picks a row cell. near compares colours with a tolerance so
 * filtered bitmaps still match. Tests that stop the engine erase the screen first, so a later
 * blank screen proves nothing drew afterwards.
 */
package designing.clock.neo09;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.BatteryManager;
import android.service.wallpaper.WallpaperService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test starts the wallpaper as Android does (WallpaperPreview.start) on the 1080×1920 stand-in
 * screen and reads the frame by the placeholders' colours. With the default scale 4 and offsets
 * 0/20, the face spans x 0–1080 and y 380–1460 around the pivot (540, 920), and each row cell is
 * 52 pixels square at x 4 * (135 + 13 * i).
 */
@RunWith(RobolectricTestRunner.class)
public class Designing09Test {

	/**
	 * The index is the digit drawn, because showsDate and the battery checks look up DIGITS[d] for
	 * digit d, so the order must stay 0 to 9.
	 */
	static final int[] DIGITS = {0xFF000000, 0xFF8B4513, 0xFFFF0000, 0xFFFF8C00, 0xFFFFD700,
			0xFF008000, 0xFF0000FF, 0xFF8A2BE2, 0xFF808080, 0xFFFFFFFF};
	static final int WHITE = 0xFFFFFFFF, KABE = 0xFFE6E6E6, KABE04 = 0xFFFFFFD0;
	static final int FACE_A = 0xFF4682B4, FACE_C = 0xFF3CB371, FACE_E = 0xFF6A5ACD;
	static final int HOUR = 0xFF800000, MINUTE = 0xFF2F4F4F, SECOND = 0xFFFF00FF;
	static final int SURA = 0xFFFF1493, DEN = 0xFFFFA07A, PAA = 0xFFADFF2F;
	/**
	 * Each is a row centre: 4 times the row's offset, plus the face top 380, plus half a 52-pixel
	 * cell, so DATE_Y = 644 + 380 + 26 = 1050 and BATTERY_Y = 516 + 406 = 922.
	 */
	static final int DATE_Y = 4 * 161 + 380 + 26, BATTERY_Y = 4 * 129 + 380 + 26;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Kept so a test can hide, destroy or feed callbacks to the engine that start created.
	 */
	private WallpaperService.Engine engine;

	/**
	 * Pairs consecutive arguments as key and value. An odd count throws at i + 1, and a repeated
	 * key keeps its later value.
	 */
	private static Map<String, String> settings(String... keysAndValues) {
		Map<String, String> settings = new HashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			settings.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return settings;
	}

	/**
	 * level and scale go into the sticky battery broadcast, so start(45, 100) shows 45 %.
	 */
	private void start(int level, int scale, String... keysAndValues) {
		engine = WallpaperPreview.start(settings(keysAndValues), level, scale);
	}

	private void start(String... keysAndValues) {
		// 100 of 100 is a full battery.
		start(100, 100, keysAndValues);
	}

	/** Changes settings while the wallpaper runs, as the settings screen would. */
	private static void change(String... keysAndValues) {
		// The commit is the only trigger: callers read the screen right after without idling the
		// looper, so their checks hold only if the redraw happens inside this call.
		WallpaperPreview.store(settings(keysAndValues));
	}

	private static void assertColour(int expected, int actual) {
		assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected), near(expected, actual));
	}

	private static int pixel(double x, double y) {
		// Rounds rather than truncates, so 539.6 reads column 540, not 539.
		return ShadowBaseSurfaceHolder.screen.getPixel((int) Math.round(x), (int) Math.round(y));
	}

	/** The pixel at radius r from the pivot along a hand turned by degrees, moved sideways by side. */
	private static int onHand(double degrees, double r, double side) {
		double a = Math.toRadians(degrees);
		// Angles run clockwise from twelve o'clock with y growing downward. At 90 degrees and r
		// 100 this reads (640, 920), and a positive side moves right at 0 degrees and down at 90.
		return pixel(540 + r * Math.sin(a) + side * Math.cos(a), 920 - r * Math.cos(a) + side * Math.sin(a));
	}

	/** The centre of row cell i, in drow_8 steps from the face centre. */
	private static int cell(int i, int y) {
		// The cell's left edge plus half its width. Cell 0 is centred at x 566 and cell -5 at 4 *
		// 70 + 26 = 306.
		return pixel(4 * (135 + 13 * i) + 26, y);
	}

	private static boolean isBlank() {
		// A new ARGB_8888 bitmap is all zero, so this holds only if nothing has drawn since the
		// last eraseColor(0).
		return ShadowBaseSurfaceHolder.screen.sameAs(Bitmap.createBitmap(ShadowBaseSurfaceHolder.screen.getWidth(),
				ShadowBaseSurfaceHolder.screen.getHeight(), Bitmap.Config.ARGB_8888));
	}

	private static boolean secondHandShown() {
		for (int degrees = 0; degrees < 360; degrees++) {
			// Radius 490 lies beyond the minute hand's 459 and the hour hand's 324, so a match
			// there can only come from the second hand.
			if (near(SECOND, onHand(degrees, 490, 0))) {
				return true;
			}
		}
		return false;
	}

	private static boolean showsAny(int[] cells, int y, int... colours) {
		for (int i : cells) {
			for (int colour : colours) {
				if (near(colour, cell(i, y))) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean showsDate(Calendar time) {
		// Calendar months start at 0, hence the + 1.
		int year = time.get(Calendar.YEAR), month = time.get(Calendar.MONTH) + 1, day = time.get(Calendar.DAY_OF_MONTH);
		// The row reads four year digits, SURA, two month digits, SURA, then two day digits. Day 7
		// expects DIGITS[0] then DIGITS[7].
		int[] expected = {DIGITS[year / 1000 % 10], DIGITS[year / 100 % 10], DIGITS[year / 10 % 10], DIGITS[year % 10],
				SURA, DIGITS[month / 10], DIGITS[month % 10], SURA, DIGITS[day / 10], DIGITS[day % 10]};
		for (int i = 0; i < expected.length; i++) {
			// Index 0 maps to cell -5, so the ten entries fill cells -5 to 4.
			if (!near(expected[i], cell(i - 5, DATE_Y))) {
				return false;
			}
		}
		return true;
	}

	private static boolean showsHands(Calendar time) {
		// The minute hand turns 6 degrees a minute. The hour hand turns 0.5 degrees a minute from
		// twelve, using the 0–11 HOUR, so 3:30 gives (180 + 30) / 2 = 105 degrees.
		double minute = time.get(Calendar.MINUTE) * 6.0;
		return showsHourHandAt((time.get(Calendar.HOUR) * 60 + time.get(Calendar.MINUTE)) / 2.0)
				&& near(MINUTE, onHand(minute, 400, 0));
	}

	/**
	 * At radius 300 the hour hand (108 wide, 324 long) shows within 10.4 degrees of its axis, less
	 * what the minute hand (459 long) covers; nothing else there is its colour.
	 */
	private static boolean showsHourHandAt(double degrees) {
		boolean seen = false;
		for (double d = 0; d < 360; d += 0.5) {
			if (near(HOUR, onHand(d, 300, 0))) {
				// This is the signed gap in [-180, 180), so a wrap is handled: d 355 against 5
				// gives 890 % 360 - 180 = -10. The bound of 12 leaves slack over the 10.4-degree
				// half width.
				if (Math.abs((d - degrees + 540) % 360 - 180) > 12) {
					return false;
				}
				// Without this flag, a frame with no hour hand at all would pass.
				seen = true;
			}
		}
		return seen;
	}

	/** Scaled and turned bitmaps are filtered, so their colours may come back a step or two off. */
	private static boolean near(int expected, int actual) {
		for (int shift = 0; shift < 32; shift += 8) {
			// Checks blue, green, red and alpha bytes in turn. 0xFF3CB371 against 0xFF40B070
			// differs by 1, 3, 4 and 0, so they match.
			if (Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) > 8) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void startDrawsFaceOnWhiteWithBatteryLevel() {
		// 45 of 100 is drawn as three digits with a leading zero in cells 3 to 5.
		start(45, 100);
		// y 370 and 1470 lie 10 pixels outside the face's 380–1460 span, and the FACE_A points lie
		// 10 pixels inside its edges.
		assertColour(WHITE, pixel(540, 370));
		assertColour(WHITE, pixel(540, 1470));
		assertColour(FACE_A, pixel(10, 920));
		assertColour(FACE_A, pixel(1070, 920));
		assertColour(FACE_A, pixel(540, 390));
		assertColour(FACE_A, pixel(540, 1450));
		assertColour(DIGITS[0], cell(3, BATTERY_Y));
		assertColour(DIGITS[4], cell(4, BATTERY_Y));
		assertColour(DIGITS[5], cell(5, BATTERY_Y));
	}

	@Test
	public void handsShowTheCurrentTime() {
		Calendar before = Calendar.getInstance();
		// Turns off the date and battery rows and the second hand, so only the hour and minute
		// hands can cover the sampled radii.
		start("key_range8", "false", "key_range9", "false", "key_range10", "false");
		Calendar after = Calendar.getInstance();
		// The minute may change between the two readings, so either one is accepted.
		assertTrue(showsHands(before) || showsHands(after));
	}

	@Test
	public void secondHandShownOnlyWhileKeyRange10() {
		start();
		assertTrue(secondHandShown());
		change("key_range10", "false");
		assertFalse(secondHandShown());
	}

	@Test
	public void dateRowShowsTodayOnlyWhileKeyRange8() {
		Calendar before = Calendar.getInstance();
		start();
		Calendar after = Calendar.getInstance();
		assertTrue(showsDate(before) || showsDate(after));
		change("key_range8", "false");
		// Cells -5 to 4 span the whole date row, and none of them may show a digit or SURA.
		assertFalse(showsAny(new int[] {-5, -4, -3, -2, -1, 0, 1, 2, 3, 4}, DATE_Y, concat(DIGITS, SURA)));
	}

	@Test
	public void batteryRowShowsPercentOnlyWhileKeyRange9() {
		// 180 of 200 is 90 %, drawn as DEN, 0, 9, 0 and PAA in cells 2 to 6.
		start(180, 200);
		assertColour(DEN, cell(2, BATTERY_Y));
		assertColour(DIGITS[0], cell(3, BATTERY_Y));
		assertColour(DIGITS[9], cell(4, BATTERY_Y));
		assertColour(DIGITS[0], cell(5, BATTERY_Y));
		assertColour(PAA, cell(6, BATTERY_Y));
		change("key_range9", "false");
		assertFalse(showsAny(new int[] {2, 3, 4, 5, 6}, BATTERY_Y, concat(DIGITS, DEN, PAA)));

		engine.onVisibilityChanged(false);
		engine.onDestroy();
		ShadowBaseSurfaceHolder.screen.eraseColor(0);
		// A battery broadcast after onDestroy, with the looper idled to deliver it, must leave the
		// erased screen blank.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
		shadowOf(getMainLooper()).idle();
		assertTrue(isBlank());
	}

	@Test
	public void backgroundIsColourBundledOrCustomImage() throws Exception {
		// (5, 5) lies above the face top at 380, so it shows only the background.
		start("key_range3", "#123456");
		assertColour(0xFF123456, pixel(5, 5));

		change("key_range", "2", "key_range2", "4");
		assertColour(KABE04, pixel(5, 5));

		Bitmap custom = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		custom.eraseColor(0xFF204060);
		File file = folder.newFile("custom.png");
		try (OutputStream out = new FileOutputStream(file)) {
			custom.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// key_range 1 takes the background from the image at key_image.
		change("key_range", "1", "key_image", Uri.fromFile(file).toString());
		assertColour(0xFF204060, pixel(5, 5));
	}

	@Test
	public void keyRange4PicksTheAssetSet() {
		start("key_range4", "3");
		assertColour(FACE_C, pixel(10, 920));
	}

	@Test
	public void scaleAndOffsetsPlaceTheFace() {
		// Scale 2 makes the face 540 wide; offsets of 10 % and 30 % move it by 10 * 10 and 19 * 30,
		// so it spans x 100–640 and y 570–1110 around (370, 840).
		start("key_range5", "2", "key_range6", "10", "key_range7", "30", "key_range10", "false");
		assertColour(WHITE, pixel(90, 840));
		assertColour(FACE_A, pixel(110, 840));
		assertColour(FACE_A, pixel(630, 840));
		assertColour(WHITE, pixel(650, 840));
		assertColour(WHITE, pixel(370, 560));
		assertColour(FACE_A, pixel(370, 580));
		assertColour(FACE_A, pixel(370, 1100));
		assertColour(WHITE, pixel(370, 1120));
	}

	@Test
	public void changedSettingShowsAtOnceInTheSameEngine() {
		start();
		change("key_range4", "5");
		assertColour(FACE_E, pixel(10, 920));

		engine.onVisibilityChanged(false);
		engine.onDestroy();
		ShadowBaseSurfaceHolder.screen.eraseColor(0);
		change("key_range4", "3");
		// A preference change after onDestroy must draw nothing.
		assertTrue(isBlank());
	}

	@Test
	public void ticksRunWhileVisibleOnly() {
		start();
		ShadowBaseSurfaceHolder.screen.eraseColor(0);
		// A redraw within 5 ms shows that ticks keep running while visible.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5));
		assertFalse(isBlank());

		engine.onVisibilityChanged(false);
		ShadowBaseSurfaceHolder.screen.eraseColor(0);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
		assertTrue(isBlank());

		engine.onVisibilityChanged(true);
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		// The first idle lets any tick already posted run. Only after that erase does the second
		// idle show that no further ticks were scheduled.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
		ShadowBaseSurfaceHolder.screen.eraseColor(0);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
		assertTrue(isBlank());
	}

	@Test
	public void offsetsChangedRedraws() {
		start();
		engine.onVisibilityChanged(false);
		ShadowBaseSurfaceHolder.screen.eraseColor(0);
		// onOffsetsChanged must draw at once, even while the engine is hidden.
		engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, -270, 0);
		assertColour(FACE_A, pixel(10, 920));
	}

	@Test
	public void outOfRangeValuesKeepTheLoadedImages() {
		start("key_range", "2", "key_range2", "4", "key_range4", "3");
		// Out-of-range choices must keep the images that were loaded before.
		change("key_range2", "9", "key_range4", "8");
		assertColour(KABE04, pixel(5, 5));
		assertColour(FACE_C, pixel(10, 920));
	}

	@Test
	public void unreadableCustomImageLeavesKabe() {
		// The file does not exist, so the background stays KABE.
		start("key_range", "1", "key_image", Uri.fromFile(new File(folder.getRoot(), "missing.png")).toString());
		assertColour(KABE, pixel(5, 5));
	}

	private static int[] concat(int[] colours, int... more) {
		// copyOf pads with zeros, then arraycopy fills the tail, so concat(DIGITS, SURA) has 11
		// entries.
		int[] all = Arrays.copyOf(colours, colours.length + more.length);
		System.arraycopy(more, 0, all, colours.length, more.length);
		return all;
	}
}
