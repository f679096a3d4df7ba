/*
 * Draws an analogue clock live wallpaper with a date row and a battery row, all built from bitmap
 * and drawable assets. The engine's constructor measures the display, registers a battery receiver
 * and a preference listener, then replays every preference key to load settings, backgrounds and
 * assets. drawFrame does all of the drawing. It is called on each preference change, battery
 * broadcast and offset change, and by a Handler tick that keeps rescheduling itself while the
 * wallpaper is visible. The handler, the tick and the receiver all share the engine's fields, and
 * only the tick refreshes the time shown.
 */
package designing.clock.neo09;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

/**
 * Service entry point; the system asks it for one engine per wallpaper instance through
 * onCreateEngine.
 */
public class Designing09 extends WallpaperService{

	/**
	 * A Handler built with no arguments binds to the looper of the thread that constructs the
	 * service, so every tick posted through it runs drawFrame on that thread.
	 */
	private final Handler mHandler = new Handler();

	public Designing09(){}

	@Override
	public Engine onCreateEngine() {
		return new LiveWallpaperEngine(getResources());
	}

	/**
	 * Holds every setting, asset and cached scaled bitmap for one wallpaper instance, and acts as
	 * its own preference listener so any settings change redraws at once.
	 */
	class LiveWallpaperEngine extends Engine implements OnSharedPreferenceChangeListener{

		private final static String TAG = "WallpaperEngine";
		private boolean visible;
		/**
		 * Refreshed only by runLiveWallPaper, so a redraw caused by a preference, battery or
		 * offset change shows the time of the last tick.
		 */
		private Calendar currentTime;
		/**
		 * Delay in milliseconds that drawFrame passes to postDelayed when it schedules the next
		 * tick.
		 */
		private int delayTime;
		
		/**
		 * Battery percentage written by mBroadcastReceiver; drawFrame splits it into hundreds,
		 * tens and ones digits.
		 */
		private int battery;

		/**
		 * backgroundType is 1 for the custom image, 2 for a bundled image and 3 for a colour.
		 * bundledImageNumber picks the bundled image, 1 to 5, and assetSet the asset set, 1 to 7.
		 * clockOffsetX and clockOffsetY are in hundredths of the screen.
		 */
		private boolean showSecondHand;
		private int backgroundType;
		private int bundledImageNumber;
		private String backgroundColor;
		private int assetSet;
		private int clockScale;
		private int clockOffsetX;
		private int clockOffsetY;
		private boolean showDate;
		private boolean showBattery;
		
		private float mXOffset;
		private float mXOffsetStep;
		private Drawable mHourHand;
		private Drawable mMinuteHand;
		private Drawable mSecondHand;
		private Drawable mmaru;
		private Drawable mmoji;
		private int drow_8;
		private int drow_16;
		private int drow_32w;
		private int drow_48h;
		private int drow_160;
		private int dp_w;
		private int dp_h;
		
		/**
		 * Indexed by digit value, so suuji[7] is the bitmap for 7; the date and battery rows index
		 * it with computed digits 0 to 9.
		 */
		private Bitmap[] suuji = new Bitmap[10];
		private Bitmap den;
		private Bitmap paa;
		private Bitmap sura;
		
		/**
		 * Both are replaced by screen-sized scaled copies the first time drawFrame draws them.
		 */
		private Bitmap customImage, bundledImage;

		/**
		 * Decoded once per engine; drawFrame uses it when the custom image cannot be scaled.
		 */
		private Bitmap fallbackImage = BitmapFactory.decodeResource(getResources(), R.drawable.kabe);

		public LiveWallpaperEngine(Resources resources) {
			super();
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display dp = wm.getDefaultDisplay();
			// Display.getSize only exists from API 13 (HONEYCOMB_MR2), so older devices read width
			// and height directly.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
				dp_w = dp.getWidth();
				dp_h = dp.getHeight();
			} else {
				Point size = new Point();
				dp.getSize(size);
				dp_w = size.x;
				dp_h = size.y;
			}
			
			// All layout units are integer fractions of the screen width, truncated. With dp_w
			// 1080, drow_8 is 13 (1080/80 = 13.5), drow_16 is 27 and drow_160 is 270.
			drow_8 = dp_w / 80;
			drow_16 = dp_w / 40;
			drow_160 = dp_w / 4;
			drow_32w = dp_w / 20;
			drow_48h = dp_h / 20;
			// A 1 ms delay makes the tick repost almost at once, so the clock redraws as often as
			// the handler can run it.
			delayTime = 1;

			
			// Seeds the time so the first frames, drawn before any tick, have a value to show.
			currentTime = Calendar.getInstance();
			
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_BATTERY_CHANGED);
			// mBroadcastReceiver is declared further down, but field initialisers run before the
			// constructor body, so it is already built here. It stays registered until onDestroy.
			registerReceiver(mBroadcastReceiver, filter);

			SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// The listener is removed again in onDestroy; without that the preferences would keep
			// calling a dead engine.
			setting.registerOnSharedPreferenceChangeListener(this);
			// Each key is replayed once to load initial values. Every replay also reloads
			// backgrounds and assets and calls drawFrame. Until key_range4 has been replayed,
			// assetSet is 0 and no clock assets are loaded.
			onSharedPreferenceChanged(setting, "key_range");
			onSharedPreferenceChanged(setting, "key_range2");
			onSharedPreferenceChanged(setting, "key_range3");
			onSharedPreferenceChanged(setting, "key_range4");
			onSharedPreferenceChanged(setting, "key_range5");
			onSharedPreferenceChanged(setting, "key_range6");
			onSharedPreferenceChanged(setting, "key_range7");
			onSharedPreferenceChanged(setting, "key_range8");
			onSharedPreferenceChanged(setting, "key_range9");
			onSharedPreferenceChanged(setting, "key_range10");
		}

		/**
		 * Returns null when no key_image preference has been stored.
		 */
		private String getImageUriString() {
	        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	        return sharedPreferences.getString(
	                getApplicationContext().getString(R.string.key_image), null);
	    }

		/**
		 * Opens the URI through the ContentResolver and decodes it; the finally block closes the
		 * stream even when decoding throws.
		 */
		private Bitmap createBitmap(Uri imageUri) throws IOException {
	        InputStream is = getApplicationContext().getContentResolver().openInputStream(imageUri);
	        try {
	        	return BitmapFactory.decodeStream(is);
	        } finally {
	        	is.close();
	        }
	    }

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// Keys 1, 2, 4 and 5 are stored as strings and parsed. A value that is not a decimal
			// integer makes Integer.parseInt throw NumberFormatException out of this method.
			if (key.equals("key_range")){
				backgroundType = Integer.parseInt(sharedPreferences.getString(key, "3"));
			}
			if (key.equals("key_range2")){
				bundledImageNumber = Integer.parseInt(sharedPreferences.getString(key, "2"));
			}
			if (key.equals("key_range3")){
				// backgroundColor must be accepted by Color.parseColor, for example #RRGGBB.
				// Otherwise the background draw in drawFrame throws.
				backgroundColor = sharedPreferences.getString(key, "#FFFFFF");
			}
			if (key.equals("key_range4")){
				assetSet = Integer.parseInt(sharedPreferences.getString(key, "1"));
			}
			if (key.equals("key_range5")){
				clockScale = Integer.parseInt(sharedPreferences.getString(key, "4"));
			}
			// The offsets are reread on every call, whatever the key, and always from the default
			// preferences rather than the passed-in object. With dp_h 1920 and clockOffsetY 20,
			// drawFrame shifts the clock down by 19*20 = 380 pixels.
			clockOffsetX = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("key_range6", 0);
			clockOffsetY = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("key_range7", 20);
			if (key.equals("key_range8")){
				showDate = sharedPreferences.getBoolean("key_range8", true);
			}
			if (key.equals("key_range9")){
				showBattery = sharedPreferences.getBoolean("key_range9", true);
			}
			if (key.equals("key_range10")){
				showSecondHand = sharedPreferences.getBoolean("key_range10", true);
			}
			
			// The background is reloaded on every preference change, not only when key_range or
			// key_range2 change, so each replay in the constructor decodes the image again.
			if (backgroundType == 1) {
				try {
		            // A missing or unreadable image leaves customImage at its previous value. If
		            // that is null, scaling it in drawFrame throws and the kabe background is
		            // drawn instead.
		            String uriString = getImageUriString();
		            Uri imageUri = Uri.parse(uriString);
		            customImage = createBitmap(imageUri);
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
			} else if (backgroundType == 2) {
				// A value outside 1 to 5 keeps the previously loaded bundledImage.
				switch (bundledImageNumber) {
				case 1:
					bundledImage = BitmapFactory.decodeResource(getResources(), R.drawable.kabe01);
					break;

				case 2:
					bundledImage = BitmapFactory.decodeResource(getResources(), R.drawable.kabe02);
					break;

				case 3:
					bundledImage = BitmapFactory.decodeResource(getResources(), R.drawable.kabe03);
					break;

				case 4:
					bundledImage = BitmapFactory.decodeResource(getResources(), R.drawable.kabe04);
					break;

				case 5:
					bundledImage = BitmapFactory.decodeResource(getResources(), R.drawable.kabe05);
					break;

				default:
					break;
				}
			}
			// Each call with an assetSet from 1 to 7 decodes every clock asset again. This also
			// throws away the scaled copies that drawFrame stored, so a new clockScale scales the
			// originals. All sets share the byou second hand. Any other value keeps the previously
			// loaded assets.
			switch (assetSet) {
			case 1:
				suuji[0] = BitmapFactory.decodeResource(getResources(), R.drawable.suujia00);
				suuji[1] = BitmapFactory.decodeResource(getResources(), R.drawable.suujia01);
				suuji[2] = BitmapFactory.decodeResource(getResources(), R.drawable.suujia02);
				suuji[3] = BitmapFactory.decodeResource(getResources(), R.drawable.suujia03);
				suuji[4] = BitmapFactory.decodeResource(getResources(), R.drawable.suujia04);
				suuji[5] = BitmapFactory.decodeResource(getResources(), R.drawable.suujia05);
				suuji[6] = BitmapFactory.decodeResource(getResources(), R.drawable.suujia06);
				suuji[7] = BitmapFactory.decodeResource(getResources(), R.drawable.suujia07);
				suuji[8] = BitmapFactory.decodeResource(getResources(), R.drawable.suujia08);
				suuji[9] = BitmapFactory.decodeResource(getResources(), R.drawable.suujia09);
				paa = BitmapFactory.decodeResource(getResources(), R.drawable.paaa);
				den = BitmapFactory.decodeResource(getResources(), R.drawable.dena);
				sura = BitmapFactory.decodeResource(getResources(), R.drawable.suraa);
				mmoji = getResources().getDrawable(R.drawable.mojia);				
				mHourHand = getResources().getDrawable(R.drawable.tana);				
				mMinuteHand = getResources().getDrawable(R.drawable.tyoua);				
				mSecondHand = getResources().getDrawable(R.drawable.byou);				
				mmaru = getResources().getDrawable(R.drawable.marua);				
				break;

			case 2:
				suuji[0] = BitmapFactory.decodeResource(getResources(), R.drawable.suujib00);
				suuji[1] = BitmapFactory.decodeResource(getResources(), R.drawable.suujib01);
				suuji[2] = BitmapFactory.decodeResource(getResources(), R.drawable.suujib02);
				suuji[3] = BitmapFactory.decodeResource(getResources(), R.drawable.suujib03);
				suuji[4] = BitmapFactory.decodeResource(getResources(), R.drawable.suujib04);
				suuji[5] = BitmapFactory.decodeResource(getResources(), R.drawable.suujib05);
				suuji[6] = BitmapFactory.decodeResource(getResources(), R.drawable.suujib06);
				suuji[7] = BitmapFactory.decodeResource(getResources(), R.drawable.suujib07);
				suuji[8] = BitmapFactory.decodeResource(getResources(), R.drawable.suujib08);
				suuji[9] = BitmapFactory.decodeResource(getResources(), R.drawable.suujib09);
				paa = BitmapFactory.decodeResource(getResources(), R.drawable.paab);
				den = BitmapFactory.decodeResource(getResources(), R.drawable.denb);
				sura = BitmapFactory.decodeResource(getResources(), R.drawable.surab);
				mmoji = getResources().getDrawable(R.drawable.mojib);				
				mHourHand = getResources().getDrawable(R.drawable.tanb);				
				mMinuteHand = getResources().getDrawable(R.drawable.tyoub);				
				mSecondHand = getResources().getDrawable(R.drawable.byou);				
				mmaru = getResources().getDrawable(R.drawable.marub);				
				break;

			case 3:
				suuji[0] = BitmapFactory.decodeResource(getResources(), R.drawable.suujic00);
				suuji[1] = BitmapFactory.decodeResource(getResources(), R.drawable.suujic01);
				suuji[2] = BitmapFactory.decodeResource(getResources(), R.drawable.suujic02);
				suuji[3] = BitmapFactory.decodeResource(getResources(), R.drawable.suujic03);
				suuji[4] = BitmapFactory.decodeResource(getResources(), R.drawable.suujic04);
				suuji[5] = BitmapFactory.decodeResource(getResources(), R.drawable.suujic05);
				suuji[6] = BitmapFactory.decodeResource(getResources(), R.drawable.suujic06);
				suuji[7] = BitmapFactory.decodeResource(getResources(), R.drawable.suujic07);
				suuji[8] = BitmapFactory.decodeResource(getResources(), R.drawable.suujic08);
				suuji[9] = BitmapFactory.decodeResource(getResources(), R.drawable.suujic09);
				paa = BitmapFactory.decodeResource(getResources(), R.drawable.paac);
				den = BitmapFactory.decodeResource(getResources(), R.drawable.denc);
				sura = BitmapFactory.decodeResource(getResources(), R.drawable.surac);
				mmoji = getResources().getDrawable(R.drawable.mojic);				
				mHourHand = getResources().getDrawable(R.drawable.tanc);				
				mMinuteHand = getResources().getDrawable(R.drawable.tyouc);				
				mSecondHand = getResources().getDrawable(R.drawable.byou);				
				mmaru = getResources().getDrawable(R.drawable.maruc);					
				break;

			case 4:
				suuji[0] = BitmapFactory.decodeResource(getResources(), R.drawable.suujid00);
				suuji[1] = BitmapFactory.decodeResource(getResources(), R.drawable.suujid01);
				suuji[2] = BitmapFactory.decodeResource(getResources(), R.drawable.suujid02);
				suuji[3] = BitmapFactory.decodeResource(getResources(), R.drawable.suujid03);
				suuji[4] = BitmapFactory.decodeResource(getResources(), R.drawable.suujid04);
				suuji[5] = BitmapFactory.decodeResource(getResources(), R.drawable.suujid05);
				suuji[6] = BitmapFactory.decodeResource(getResources(), R.drawable.suujid06);
				suuji[7] = BitmapFactory.decodeResource(getResources(), R.drawable.suujid07);
				suuji[8] = BitmapFactory.decodeResource(getResources(), R.drawable.suujid08);
				suuji[9] = BitmapFactory.decodeResource(getResources(), R.drawable.suujid09);
				paa = BitmapFactory.decodeResource(getResources(), R.drawable.paad);
				den = BitmapFactory.decodeResource(getResources(), R.drawable.dend);
				sura = BitmapFactory.decodeResource(getResources(), R.drawable.surad);
				mmoji = getResources().getDrawable(R.drawable.mojid);				
				mHourHand = getResources().getDrawable(R.drawable.tand);				
				mMinuteHand = getResources().getDrawable(R.drawable.tyoud);				
				mSecondHand = getResources().getDrawable(R.drawable.byou);				
				mmaru = getResources().getDrawable(R.drawable.marud);					
				break;

			case 5:
				suuji[0] = BitmapFactory.decodeResource(getResources(), R.drawable.suujie00);
				suuji[1] = BitmapFactory.decodeResource(getResources(), R.drawable.suujie01);
				suuji[2] = BitmapFactory.decodeResource(getResources(), R.drawable.suujie02);
				suuji[3] = BitmapFactory.decodeResource(getResources(), R.drawable.suujie03);
				suuji[4] = BitmapFactory.decodeResource(getResources(), R.drawable.suujie04);
				suuji[5] = BitmapFactory.decodeResource(getResources(), R.drawable.suujie05);
				suuji[6] = BitmapFactory.decodeResource(getResources(), R.drawable.suujie06);
				suuji[7] = BitmapFactory.decodeResource(getResources(), R.drawable.suujie07);
				suuji[8] = BitmapFactory.decodeResource(getResources(), R.drawable.suujie08);
				suuji[9] = BitmapFactory.decodeResource(getResources(), R.drawable.suujie09);
				paa = BitmapFactory.decodeResource(getResources(), R.drawable.paae);
				den = BitmapFactory.decodeResource(getResources(), R.drawable.dene);
				sura = BitmapFactory.decodeResource(getResources(), R.drawable.surae);
				mmoji = getResources().getDrawable(R.drawable.mojie);				
				mHourHand = getResources().getDrawable(R.drawable.tane);				
				mMinuteHand = getResources().getDrawable(R.drawable.tyoue);				
				mSecondHand = getResources().getDrawable(R.drawable.byou);				
				mmaru = getResources().getDrawable(R.drawable.marue);					
				break;

			case 6:
				suuji[0] = BitmapFactory.decodeResource(getResources(), R.drawable.suujif00);
				suuji[1] = BitmapFactory.decodeResource(getResources(), R.drawable.suujif01);
				suuji[2] = BitmapFactory.decodeResource(getResources(), R.drawable.suujif02);
				suuji[3] = BitmapFactory.decodeResource(getResources(), R.drawable.suujif03);
				suuji[4] = BitmapFactory.decodeResource(getResources(), R.drawable.suujif04);
				suuji[5] = BitmapFactory.decodeResource(getResources(), R.drawable.suujif05);
				suuji[6] = BitmapFactory.decodeResource(getResources(), R.drawable.suujif06);
				suuji[7] = BitmapFactory.decodeResource(getResources(), R.drawable.suujif07);
				suuji[8] = BitmapFactory.decodeResource(getResources(), R.drawable.suujif08);
				suuji[9] = BitmapFactory.decodeResource(getResources(), R.drawable.suujif09);
				paa = BitmapFactory.decodeResource(getResources(), R.drawable.paaf);
				den = BitmapFactory.decodeResource(getResources(), R.drawable.denf);
				sura = BitmapFactory.decodeResource(getResources(), R.drawable.suraf);
				mmoji = getResources().getDrawable(R.drawable.mojif);				
				mHourHand = getResources().getDrawable(R.drawable.tanf);				
				mMinuteHand = getResources().getDrawable(R.drawable.tyouf);				
				mSecondHand = getResources().getDrawable(R.drawable.byou);				
				mmaru = getResources().getDrawable(R.drawable.maruf);					
				break;

			case 7:
				suuji[0] = BitmapFactory.decodeResource(getResources(), R.drawable.suujig00);
				suuji[1] = BitmapFactory.decodeResource(getResources(), R.drawable.suujig01);
				suuji[2] = BitmapFactory.decodeResource(getResources(), R.drawable.suujig02);
				suuji[3] = BitmapFactory.decodeResource(getResources(), R.drawable.suujig03);
				suuji[4] = BitmapFactory.decodeResource(getResources(), R.drawable.suujig04);
				suuji[5] = BitmapFactory.decodeResource(getResources(), R.drawable.suujig05);
				suuji[6] = BitmapFactory.decodeResource(getResources(), R.drawable.suujig06);
				suuji[7] = BitmapFactory.decodeResource(getResources(), R.drawable.suujig07);
				suuji[8] = BitmapFactory.decodeResource(getResources(), R.drawable.suujig08);
				suuji[9] = BitmapFactory.decodeResource(getResources(), R.drawable.suujig09);
				paa = BitmapFactory.decodeResource(getResources(), R.drawable.paag);
				den = BitmapFactory.decodeResource(getResources(), R.drawable.deng);
				sura = BitmapFactory.decodeResource(getResources(), R.drawable.surag);
				mmoji = getResources().getDrawable(R.drawable.mojig);				
				mHourHand = getResources().getDrawable(R.drawable.tang);				
				mMinuteHand = getResources().getDrawable(R.drawable.tyoug);				
				mSecondHand = getResources().getDrawable(R.drawable.byou);				
				mmaru = getResources().getDrawable(R.drawable.marug);					
				break;

			default:
				break;
			}

			// Redraws at once so the change shows without waiting for the next tick.
			drawFrame();

		}
		
		@Override
		public void onSurfaceCreated(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Clearing the flag stops drawFrame from scheduling another tick once the surface is
			// gone.
			visible = false;
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Undoes the two registrations made in the constructor.
			unregisterReceiver(mBroadcastReceiver);
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
		}
		
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			Log.i("WallpaperEngineonOffsetsChanged", "xOffset: " + xOffset + " yOffset: " + yOffset + " xOffsetStep: " + xOffsetStep + " yOffsetStep: " + yOffsetStep + "xPixelOffset: " + xPixelOffset + " yPixelOffset: " + yPixelOffset);
			// Only the horizontal offset and step are kept; drawFrame is then called and shows the
			// last ticked time.
			mXOffset = xOffset;
			mXOffsetStep = xOffsetStep;
			drawFrame();
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
		}
		
		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if(visible){
				// Running the tick directly draws the first frame at once, and drawFrame then
				// schedules the following ticks.
				runLiveWallPaper.run();
			}else{
				// Cancels the pending tick so nothing is drawn while hidden.
				mHandler.removeCallbacks(runLiveWallPaper);
			}
		}
		
		/**
		 * Each run takes a fresh Calendar and draws; drawFrame reposts this same Runnable, which
		 * keeps the loop going.
		 */
		private final Runnable runLiveWallPaper = new Runnable() {
			@Override
			public void run() {
				currentTime = Calendar.getInstance();
				drawFrame();
			}
		};
		
		private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
			// Kept as fields, so an intent with another action reuses the previous level and
			// scale.
			int level;
			int scale;
		    @Override
		    public void onReceive(Context context, Intent intent) {
	            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
	            	level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
	                scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
	            }
		           // The level is scaled to a percentage with integer division. Level 57 on scale
		           // 100 gives 57, and level 3 on scale 5 gives 60. Until the first broadcast,
		           // battery stays 0 and the row shows 000.
		           battery = level * 100 / scale;
		            
		        drawFrame();
		    }
		};
		
		/**
		 * Every caller cancels the pending tick and reposts it, so at most one tick is queued. The
		 * tick reruns drawFrame about every delayTime ms while visible. All positions are in
		 * drow_8 units from the face centre drow_160/2, then multiplied by clockScale and shifted
		 * by dp_w/100*clockOffsetX and dp_h/100*clockOffsetY.
		 */
		public void drawFrame(){
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			// x01 and y01 are the face centre. y02 is the date row, two cells below the centre.
			// x02 to x11 are ten date cells one drow_8 apart. y03 is the battery row, half a cell
			// above the centre, and x12 to x16 are its five cells. With drow_8 13 and drow_160
			// 270, x02 is 135 - 65 = 70 and y03 is 135 - 6 = 129.
			final int x01 = drow_160/2;
			final int y01 = drow_160/2;
			final int y02 = drow_160/2+drow_8*2;
			final int x02 = drow_160/2-drow_8*5;
			final int x03 = drow_160/2-drow_8*4;
			final int x04 = drow_160/2-drow_8*3;
			final int x05 = drow_160/2-drow_8*2;
			final int x06 = drow_160/2-drow_8*1;
			final int x07 = drow_160/2;
			final int x08 = drow_160/2+drow_8*1;
			final int x09 = drow_160/2+drow_8*2;
			final int x10 = drow_160/2+drow_8*3;
			final int x11 = drow_160/2+drow_8*4;
			final int y03 = drow_160/2-drow_8/2;
			final int x12 = drow_160/2+drow_8*2;
			final int x13 = drow_160/2+drow_8*3;
			final int x14 = drow_160/2+drow_8*4;
			final int x15 = drow_160/2+drow_8*5;
			final int x16 = drow_160/2+drow_8*6;
			
			try {

				// The canvas may be null when the surface is not ready, so each later drawing step
				// checks c first.
				c = holder.lockCanvas();

				mHandler.removeCallbacks(runLiveWallPaper);				

				if(visible){
					// The tick is posted before the drawing starts, so the delay is counted from
					// the start of this frame and not from its end.
					mHandler.postDelayed(runLiveWallPaper, delayTime);
				}
				
				
				// A backgroundType other than 1, 2 or 3 draws no background, so the layers drawn
				// below go over whatever the surface last held.
				if (backgroundType == 1) {
					if (c != null) {
						// 背景
						try {
							// The scaled copy replaces customImage, so later frames scale a bitmap
							// that is already screen-sized.
							customImage = Bitmap.createScaledBitmap(customImage, dp_w,
									dp_h, true);
							// Drawn at the origin because it was scaled to the full display size.
							c.drawBitmap(customImage, 0, 0, null);

						} catch (Exception e) {
							if (c != null) {
								// 背景
								fallbackImage = Bitmap.createScaledBitmap(fallbackImage, dp_w,
										dp_h, true);
								c.drawBitmap(fallbackImage, 0, 0, null);								
							}
						}
						
					}
					
				} else if (backgroundType == 2) {
					if (c != null) {
						// 背景
						bundledImage = Bitmap.createScaledBitmap(bundledImage, dp_w,
								dp_h, true);
						// Like the custom image, the scaled copy replaces bundledImage, so later
						// frames skip any real resizing.
						c.drawBitmap(bundledImage, 0, 0, null);
						
						}
					
				} else if (backgroundType == 3) {
					if (c != null) {
						// 背景
						 c.drawColor(Color.parseColor(backgroundColor));
						}
				}
				

				// The face is drawn first, so the hands and the cap drawn later sit on top of it;
				// save and restore keep each layer's canvas state separate.
				if (c != null) {//moji
					c.save();
					if (c != null) {
						// The face is a square of side clockScale*drow_160 centred on the pivot.
						// With clockScale 4, drow_160 270, clockOffsetX 0 and dp_w 1080, it spans
						// x 0 to 1080. With dp_h 1920 and clockOffsetY 20, the offset is 19*20 =
						// 380, because 1920/100 truncates first. So y spans 380 to 1460.
						mmoji.setBounds(
								clockScale * x01 - clockScale * drow_160 / 2
										+ dp_w / 100 * clockOffsetX,
								clockScale * y01 - clockScale * drow_160 / 2
										+ dp_h / 100 * clockOffsetY,
								clockScale * x01 + clockScale * drow_160 / 2
										+ dp_w / 100 * clockOffsetX,
								clockScale * y01 + clockScale * drow_160 / 2
										+ dp_h / 100 * clockOffsetY);
					}
					mmoji.draw(c);
					c.restore();
				}
						
						 //時計
					if (c != null) {
						c.save();
						// Canvas.rotate takes clockwise degrees around the pivot. The hour hand
						// moves half a degree per minute: at 3:30, (3*60 + 30)*360/720 = 105
						// degrees. Calendar.HOUR runs from 0 to 11. The pivot is the shifted face
						// centre, 4*135 + 0 = 540 across and 540 + 380 = 920 down in the worked
						// example.
						c.rotate(((currentTime.get(Calendar.HOUR)*60.0f)+currentTime.get(Calendar.MINUTE)) * 360.0f / (60.0f*12.0f),
								clockScale * x01 + dp_w / 100 * clockOffsetX, clockScale * y01
										+ dp_h / 100 * clockOffsetY);
						if (c != null) {
							// The hand is a strip clockScale*drow_16 wide and the full face
							// height, centred on the pivot. The drawable therefore covers both
							// sides of the centre.
							mHourHand.setBounds(clockScale * x01 - clockScale
									* drow_16 / 2 + dp_w / 100
									* clockOffsetX, clockScale * y01 - clockScale * drow_160 / 2
									+ dp_h / 100 * clockOffsetY, clockScale
									* x01 + clockScale * drow_16 / 2
									+ dp_w / 100 * clockOffsetX, clockScale * y01
									+ clockScale * drow_160 / 2 + dp_h / 100 * clockOffsetY);
						}
						// Drawn after rotate and before restore, so only this hand is turned.
						mHourHand.draw(c);
						c.restore();
					}
					if (c != null) {
						c.save();
						// Only whole minutes are used, so the minute hand steps once a minute:
						// minute 30 gives 180 degrees.
						c.rotate(currentTime.get(Calendar.MINUTE) / 60.0f * 360.0f,
								clockScale * x01 + dp_w / 100 * clockOffsetX, clockScale * y01
										+ dp_h / 100 * clockOffsetY);
						if (c != null) {
							mMinuteHand.setBounds(clockScale * x01 - clockScale
									* drow_16 / 2 + dp_w / 100
									* clockOffsetX, clockScale * y01 - clockScale * drow_160
									/ 2 + dp_h / 100 * clockOffsetY, clockScale
									* x01 + clockScale * drow_16 / 2
									+ dp_w / 100 * clockOffsetX, clockScale * y01
									+ clockScale * drow_160 / 2 + dp_h / 100 * clockOffsetY);
						}
						mMinuteHand.draw(c);
						c.restore();
					}

					// Controlled by key_range10; when it is off, the second hand is neither
					// bounded nor drawn.
					if (showSecondHand) {
						if (c != null) {
							c.save();
							// Minute 15 worth of seconds, that is second 15, gives 15/60*360 = 90
							// degrees.
							c.rotate(
									currentTime.get(Calendar.SECOND) / 60.0f * 360.0f,
									clockScale * x01 + dp_w / 100 * clockOffsetX, clockScale
											* y01 + dp_h / 100 * clockOffsetY);
							if (c != null) {
								mSecondHand.setBounds(clockScale * x01 - clockScale
										* drow_16 / 2 + dp_w / 100
										* clockOffsetX, clockScale * y01 - clockScale
										* drow_160 / 2 + dp_h / 100
										* clockOffsetY, clockScale * x01 + clockScale
										* drow_16 / 2 + dp_w / 100
										* clockOffsetX, clockScale * y01 + clockScale
										* drow_160 / 2 + dp_h / 100
										* clockOffsetY);
							}
							mSecondHand.draw(c);
							c.restore();
						}
					}
					
				// The cap uses the hands' strip bounds but no rotation, and it is drawn after them
				// so it covers the pivot.
				if (c != null) {//maru
					c.save();
					if (c != null) {
						mmaru.setBounds(
								clockScale * x01 - clockScale * drow_16 / 2
										+ dp_w / 100 * clockOffsetX,
								clockScale * y01 - clockScale * drow_160 / 2
										+ dp_h / 100 * clockOffsetY,
								clockScale * x01 + clockScale * drow_16 / 2
										+ dp_w / 100 * clockOffsetX,
								clockScale * y01 + clockScale * drow_160 / 2
										+ dp_h / 100 * clockOffsetY);
					}
					mmaru.draw(c);
					c.restore();
				}
			
					// The date row reads YYYY sura MM sura DD across x02 to x11 on y02. Each cell is
					// a square drow_8*clockScale wide. Year 2024 gives the digits 2, 0, 2 and 4.
					if (showDate) {
						// Each digit bitmap is scaled to a drow_8*clockScale square (13*4 = 52
						// pixels in the example) and stored back at its index, so later frames
						// reuse the screen-sized copy.
						if (c != null) {
							// 西暦1000s
							suuji[currentTime.get(Calendar.YEAR) % 10000/1000] = Bitmap
									.createScaledBitmap(suuji[currentTime.get(Calendar.YEAR) % 10000/1000], drow_8 * clockScale, drow_8
											* clockScale, true);
							// The cell's left edge is clockScale*x02 plus the X offset: 4*70 + 0 =
							// 280. Its top is 4*161 + 380 = 1024 in the worked example.
							c.drawBitmap(suuji[currentTime.get(Calendar.YEAR) % 10000/1000], clockScale * x02
									+ dp_w / 100 * clockOffsetX, clockScale * y02
									+ dp_h / 100 * clockOffsetY, null);
						}
						if (c != null) {
							// 西暦100s
							suuji[currentTime.get(Calendar.YEAR) % 1000/100] = Bitmap
									.createScaledBitmap(suuji[currentTime.get(Calendar.YEAR) % 1000/100], drow_8 * clockScale, drow_8
											* clockScale, true);
							c.drawBitmap(suuji[currentTime.get(Calendar.YEAR) % 1000/100], clockScale * x03
									+ dp_w / 100 * clockOffsetX, clockScale * y02
									+ dp_h / 100 * clockOffsetY, null);
						}
						if (c != null) {
							// 西暦10s
							suuji[currentTime.get(Calendar.YEAR) % 100/10] = Bitmap
									.createScaledBitmap(suuji[currentTime.get(Calendar.YEAR) % 100/10], drow_8 * clockScale, drow_8
											* clockScale, true);
							c.drawBitmap(suuji[currentTime.get(Calendar.YEAR) % 100/10], clockScale * x04
									+ dp_w / 100 * clockOffsetX, clockScale * y02
									+ dp_h / 100 * clockOffsetY, null);
						}
						if (c != null) {
							// 西暦1s
							suuji[currentTime.get(Calendar.YEAR) % 10] = Bitmap
									.createScaledBitmap(suuji[currentTime.get(Calendar.YEAR) % 10], drow_8 * clockScale, drow_8
											* clockScale, true);
							c.drawBitmap(suuji[currentTime.get(Calendar.YEAR) % 10], clockScale * x05
									+ dp_w / 100 * clockOffsetX, clockScale * y02
									+ dp_h / 100 * clockOffsetY, null);
						}
						// sura is the separator drawn between year and month, and again between
						// month and day.
						if (c != null) {
							// 年大
							sura = Bitmap
									.createScaledBitmap(sura, drow_8 * clockScale, drow_8 * clockScale, true);
							c.drawBitmap(sura, clockScale * x06
									+ dp_w / 100 * clockOffsetX, clockScale * y02
									+ dp_h / 100 * clockOffsetY, null);
						}
						// Calendar.MONTH counts from 0, hence the +1: March is 2 + 1 = 3, which
						// gives the digits 0 and 3.
						if (c != null) {
							// 月10s
							suuji[(currentTime.get(Calendar.MONTH) + 1)/ 10] = Bitmap
									.createScaledBitmap(suuji[(currentTime.get(Calendar.MONTH) + 1)/ 10], drow_8 * clockScale, drow_8
											* clockScale, true);
							c.drawBitmap(suuji[(currentTime.get(Calendar.MONTH) + 1)/ 10],
									clockScale * x07 + dp_w / 100 * clockOffsetX, clockScale
											* y02 + dp_h / 100 * clockOffsetY, null);
						}
						if (c != null) {
							// 月1s
							suuji[(currentTime.get(Calendar.MONTH) + 1) % 10] = Bitmap
									.createScaledBitmap(suuji[(currentTime.get(Calendar.MONTH) + 1) % 10], drow_8 * clockScale,
											drow_8 * clockScale, true);
							c.drawBitmap(suuji[(currentTime.get(Calendar.MONTH) + 1) % 10],
									clockScale * x08 + dp_w / 100 * clockOffsetX, clockScale
											* y02 + dp_h / 100 * clockOffsetY, null);
						}
						if (c != null) {
							// 月大
							sura = Bitmap
									.createScaledBitmap(sura, drow_8 * clockScale, drow_8 * clockScale, true);
							c.drawBitmap(sura, clockScale * x09
									+ dp_w / 100 * clockOffsetX, clockScale * y02
									+ dp_h / 100 * clockOffsetY, null);
						}
						// Day 25 gives 25/10 = 2 and 25%10 = 5 for the two cells.
						if (c != null) {
							// 日10s
							suuji[currentTime.get(Calendar.DAY_OF_MONTH)
									/ 10] = Bitmap.createScaledBitmap(suuji[currentTime.get(Calendar.DAY_OF_MONTH) / 10],
									drow_8 * clockScale, drow_8 * clockScale, true);
							c.drawBitmap(suuji[currentTime.get(Calendar.DAY_OF_MONTH) / 10], clockScale
									* x10 + dp_w / 100 * clockOffsetX, clockScale * y02
									+ dp_h / 100 * clockOffsetY, null);
						}
						if (c != null) {
							// 日1s
							suuji[currentTime.get(Calendar.DAY_OF_MONTH)
									% 10] = Bitmap.createScaledBitmap(suuji[currentTime.get(Calendar.DAY_OF_MONTH) % 10],
									drow_8 * clockScale, drow_8 * clockScale, true);
							c.drawBitmap(suuji[currentTime.get(Calendar.DAY_OF_MONTH) % 10], clockScale
									* x11 + dp_w / 100 * clockOffsetX, clockScale * y02
									+ dp_h / 100 * clockOffsetY, null);
						}
					}

					// The battery row reads den, hundreds, tens, ones and then paa, across x12 to
					// x16. With the example sizes its cells start at x 644 and y 4*129 + 380 =
					// 896, one 52-pixel square each.
					if (showBattery) {
						if (c != null) {
							//電
							den = Bitmap.createScaledBitmap(den, drow_8 * clockScale, drow_8
									* clockScale, true);
							c.drawBitmap(den, clockScale * x12
									+ dp_w / 100 * clockOffsetX, clockScale * y03
									+ dp_h / 100 * clockOffsetY, null);
						}
						// The hundreds digit is nonzero only at 100 percent: 100 gives 1, 0, 0 and
						// 57 gives 0, 5, 7.
						if (c != null) {
							// 電100s
							suuji[battery%1000/100] = Bitmap.createScaledBitmap(suuji[battery%1000/100], drow_8 * clockScale, drow_8
									* clockScale, true);
							c.drawBitmap(suuji[battery%1000/100], clockScale * x13
									+ dp_w / 100 * clockOffsetX, clockScale * y03
									+ dp_h / 100 * clockOffsetY, null);
						}
						if (c != null) {
							// 電10s
							suuji[battery%100/10] = Bitmap.createScaledBitmap(suuji[battery%100/10], drow_8 * clockScale, drow_8
									* clockScale, true);
							c.drawBitmap(suuji[battery%100/10], clockScale * x14
									+ dp_w / 100 * clockOffsetX, clockScale * y03
									+ dp_h / 100 * clockOffsetY, null);
						}
						if (c != null) {
							// 電1s
							suuji[battery%10] = Bitmap.createScaledBitmap(suuji[battery%10], drow_8 * clockScale, drow_8
									* clockScale, true);
							c.drawBitmap(suuji[battery%10], clockScale * x15
									+ dp_w / 100 * clockOffsetX, clockScale * y03
									+ dp_h / 100 * clockOffsetY, null);
						}
						if (c != null) {
							// 電パ
							paa = Bitmap.createScaledBitmap(paa, drow_8 * clockScale, drow_8
									* clockScale, true);
							c.drawBitmap(paa, clockScale * x16
									+ dp_w / 100 * clockOffsetX, clockScale * y03
									+ dp_h / 100 * clockOffsetY, null);
						}
					}
			} finally {
				// Posting in finally hands the canvas back even when a drawing step throws, so the
				// surface is not left locked.
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}
		}
	}
}
