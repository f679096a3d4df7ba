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

public class Designing09 extends WallpaperService{

	/**
	 * A single handler, bound to the thread that creates the service, carries the redraw tick.
	 */
	private final Handler mHandler = new Handler();

	public Designing09(){};

	@Override
	public Engine onCreateEngine() {
		return new LiveWallpaperEngine(getResources());
	}

	class LiveWallpaperEngine extends Engine implements OnSharedPreferenceChangeListener{

		private final static String TAG = "WallpaperEngine";
		private boolean visible;
		private Calendar currentTime;
		private int delayTime;
		
		private int battery;

		/**
		 * range picks the background (1 custom image, 2 bundled image, 3 colour), and range2 picks
		 * the bundled image, 1 to 5. range3 is a colour string, and range4 picks the asset set, 1
		 * to 7. range5 scales the whole clock, and range6 and range7 offset it in steps of a
		 * hundredth of the screen. range8, range9 and range10 show the date, the battery and the
		 * second hand.
		 */
		private boolean range10;
		private int range;
		private int range2;
		private String range3;
		private int range4;
		private int range5;
		private int range6;
		private int range7;
		private boolean range8;
		private boolean range9;
		
		private float mXOffset;
		private float mXOffsetStep;
		private boolean mChanged;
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
		
		private Bitmap[] suujia = new Bitmap[10];
		private Bitmap den;
		private Bitmap paa;
		private Bitmap sura;
		
		private Bitmap image, image3;

		/**
		 * This bundled image is the fallback when the custom background cannot be scaled or drawn.
		 */
		private Bitmap image2 = BitmapFactory.decodeResource(getResources(), R.drawable.kabe);

		public LiveWallpaperEngine(Resources resources) {
			super();
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display dp = wm.getDefaultDisplay();
			// Display.getSize exists only from API 13, so older releases use the width and height
			// getters.
			if (Integer.valueOf(Build.VERSION.SDK_INT) < 13) {
				dp_w = dp.getWidth();
				dp_h = dp.getHeight();
			} else {
				Point size = new Point();
				dp.getSize(size);
				dp_w = size.x;
				dp_h = size.y;
			}
			
			// Integer division truncates. With dp_w 1080 and dp_h 1920, these give 13, 27, 270, 54
			// and 96.
			drow_8 = dp_w / 80;
			drow_16 = dp_w / 40;
			drow_160 = dp_w / 4;
			drow_32w = dp_w / 20;
			drow_48h = dp_h / 20;
			// The tick delay is in milliseconds, so while visible the frame is redrawn almost
			// continuously.
			delayTime = 1;

			
			currentTime = Calendar.getInstance();
			
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_BATTERY_CHANGED);
			// The receiver field is already set here, because field initializers run before the
			// constructor body. ACTION_BATTERY_CHANGED is sticky, so the current level is
			// delivered soon after registering rather than at the next change.
			registerReceiver(mBroadcastReceiver, filter);

			SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			setting.registerOnSharedPreferenceChangeListener(this);
			// Each key is replayed once to load initial values. Every replay also reloads
			// backgrounds and assets and calls drawFrame. Until key_range4 has been replayed,
			// range4 is 0 and no clock assets are loaded.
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

		private String getImageUriString() {
	        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	        return sharedPreferences.getString(
	                getApplicationContext().getString(R.string.key_image), null);
	    }

		private Bitmap createBitmap(Uri imageUri) throws IOException {
	        InputStream is = getApplicationContext().getContentResolver().openInputStream(imageUri);
	        try {
	        	return BitmapFactory.decodeStream(is);
	        } finally {
	        	is.close();
	        }
	    }

		/**
		 * List-type values are stored as strings and parsed here. A non-numeric stored value
		 * throws NumberFormatException out of this listener.
		 */
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if (key.equals("key_range")){
				range = Integer.parseInt(sharedPreferences.getString(key, "3"));
			}
			if (key.equals("key_range2")){
				range2 = Integer.parseInt(sharedPreferences.getString(key, "2"));
			}
			if (key.equals("key_range3")){
				// range3 must be accepted by Color.parseColor, for example #RRGGBB. Otherwise the
				// background draw in drawFrame throws.
				range3 = String.valueOf(sharedPreferences.getString(key, "#FFFFFF"));
			}
			if (key.equals("key_range4")){
				range4 = Integer.parseInt(sharedPreferences.getString(key, "1"));
			}
			if (key.equals("key_range5")){
				range5 = Integer.parseInt(sharedPreferences.getString(key, "4"));
			}
			// These two integers are re-read on every call, whatever key changed.
			range6 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("key_range6", 0);
			range7 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("key_range7", 20);
			if (key.equals("key_range8")){
				range8 = sharedPreferences.getBoolean("key_range8", true);
			}
			if (key.equals("key_range9")){
				range9 = sharedPreferences.getBoolean("key_range9", true);
			}
			if (key.equals("key_range10")){
				range10 = sharedPreferences.getBoolean("key_range10", true);
			}
			
			// The background loading below runs on every preference change, not only for
			// background keys.
			if (range == 1) {
				try {
		            // A missing or unreadable image leaves image at its previous value. If that is
		            // null, scaling it in drawFrame throws and the kabe background is drawn
		            // instead.
		            String uriString = getImageUriString();
		            Uri imageUri = Uri.parse(uriString);
		            image = createBitmap(imageUri);
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
			} else if (range == 2) {
				// A value outside 1 to 5 keeps the previously loaded image3.
				switch (range2) {
				case 1:
					image3 = BitmapFactory.decodeResource(getResources(), R.drawable.kabe01);
					break;

				case 2:
					image3 = BitmapFactory.decodeResource(getResources(), R.drawable.kabe02);
					break;

				case 3:
					image3 = BitmapFactory.decodeResource(getResources(), R.drawable.kabe03);
					break;

				case 4:
					image3 = BitmapFactory.decodeResource(getResources(), R.drawable.kabe04);
					break;

				case 5:
					image3 = BitmapFactory.decodeResource(getResources(), R.drawable.kabe05);
					break;

				default:
					break;
				}
			} else if (range == 3) {
			}
			// Each case loads one of seven matching sets of digits, markers, face and hands. All
			// sets share the byou second hand. An out-of-range value keeps the current set.
			switch (range4) {
			case 1:
				suujia[0] = BitmapFactory.decodeResource(getResources(), R.drawable.suujia00);
				suujia[1] = BitmapFactory.decodeResource(getResources(), R.drawable.suujia01);
				suujia[2] = BitmapFactory.decodeResource(getResources(), R.drawable.suujia02);
				suujia[3] = BitmapFactory.decodeResource(getResources(), R.drawable.suujia03);
				suujia[4] = BitmapFactory.decodeResource(getResources(), R.drawable.suujia04);
				suujia[5] = BitmapFactory.decodeResource(getResources(), R.drawable.suujia05);
				suujia[6] = BitmapFactory.decodeResource(getResources(), R.drawable.suujia06);
				suujia[7] = BitmapFactory.decodeResource(getResources(), R.drawable.suujia07);
				suujia[8] = BitmapFactory.decodeResource(getResources(), R.drawable.suujia08);
				suujia[9] = BitmapFactory.decodeResource(getResources(), R.drawable.suujia09);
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
				suujia[0] = BitmapFactory.decodeResource(getResources(), R.drawable.suujib00);
				suujia[1] = BitmapFactory.decodeResource(getResources(), R.drawable.suujib01);
				suujia[2] = BitmapFactory.decodeResource(getResources(), R.drawable.suujib02);
				suujia[3] = BitmapFactory.decodeResource(getResources(), R.drawable.suujib03);
				suujia[4] = BitmapFactory.decodeResource(getResources(), R.drawable.suujib04);
				suujia[5] = BitmapFactory.decodeResource(getResources(), R.drawable.suujib05);
				suujia[6] = BitmapFactory.decodeResource(getResources(), R.drawable.suujib06);
				suujia[7] = BitmapFactory.decodeResource(getResources(), R.drawable.suujib07);
				suujia[8] = BitmapFactory.decodeResource(getResources(), R.drawable.suujib08);
				suujia[9] = BitmapFactory.decodeResource(getResources(), R.drawable.suujib09);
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
				suujia[0] = BitmapFactory.decodeResource(getResources(), R.drawable.suujic00);
				suujia[1] = BitmapFactory.decodeResource(getResources(), R.drawable.suujic01);
				suujia[2] = BitmapFactory.decodeResource(getResources(), R.drawable.suujic02);
				suujia[3] = BitmapFactory.decodeResource(getResources(), R.drawable.suujic03);
				suujia[4] = BitmapFactory.decodeResource(getResources(), R.drawable.suujic04);
				suujia[5] = BitmapFactory.decodeResource(getResources(), R.drawable.suujic05);
				suujia[6] = BitmapFactory.decodeResource(getResources(), R.drawable.suujic06);
				suujia[7] = BitmapFactory.decodeResource(getResources(), R.drawable.suujic07);
				suujia[8] = BitmapFactory.decodeResource(getResources(), R.drawable.suujic08);
				suujia[9] = BitmapFactory.decodeResource(getResources(), R.drawable.suujic09);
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
				suujia[0] = BitmapFactory.decodeResource(getResources(), R.drawable.suujid00);
				suujia[1] = BitmapFactory.decodeResource(getResources(), R.drawable.suujid01);
				suujia[2] = BitmapFactory.decodeResource(getResources(), R.drawable.suujid02);
				suujia[3] = BitmapFactory.decodeResource(getResources(), R.drawable.suujid03);
				suujia[4] = BitmapFactory.decodeResource(getResources(), R.drawable.suujid04);
				suujia[5] = BitmapFactory.decodeResource(getResources(), R.drawable.suujid05);
				suujia[6] = BitmapFactory.decodeResource(getResources(), R.drawable.suujid06);
				suujia[7] = BitmapFactory.decodeResource(getResources(), R.drawable.suujid07);
				suujia[8] = BitmapFactory.decodeResource(getResources(), R.drawable.suujid08);
				suujia[9] = BitmapFactory.decodeResource(getResources(), R.drawable.suujid09);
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
				suujia[0] = BitmapFactory.decodeResource(getResources(), R.drawable.suujie00);
				suujia[1] = BitmapFactory.decodeResource(getResources(), R.drawable.suujie01);
				suujia[2] = BitmapFactory.decodeResource(getResources(), R.drawable.suujie02);
				suujia[3] = BitmapFactory.decodeResource(getResources(), R.drawable.suujie03);
				suujia[4] = BitmapFactory.decodeResource(getResources(), R.drawable.suujie04);
				suujia[5] = BitmapFactory.decodeResource(getResources(), R.drawable.suujie05);
				suujia[6] = BitmapFactory.decodeResource(getResources(), R.drawable.suujie06);
				suujia[7] = BitmapFactory.decodeResource(getResources(), R.drawable.suujie07);
				suujia[8] = BitmapFactory.decodeResource(getResources(), R.drawable.suujie08);
				suujia[9] = BitmapFactory.decodeResource(getResources(), R.drawable.suujie09);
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
				suujia[0] = BitmapFactory.decodeResource(getResources(), R.drawable.suujif00);
				suujia[1] = BitmapFactory.decodeResource(getResources(), R.drawable.suujif01);
				suujia[2] = BitmapFactory.decodeResource(getResources(), R.drawable.suujif02);
				suujia[3] = BitmapFactory.decodeResource(getResources(), R.drawable.suujif03);
				suujia[4] = BitmapFactory.decodeResource(getResources(), R.drawable.suujif04);
				suujia[5] = BitmapFactory.decodeResource(getResources(), R.drawable.suujif05);
				suujia[6] = BitmapFactory.decodeResource(getResources(), R.drawable.suujif06);
				suujia[7] = BitmapFactory.decodeResource(getResources(), R.drawable.suujif07);
				suujia[8] = BitmapFactory.decodeResource(getResources(), R.drawable.suujif08);
				suujia[9] = BitmapFactory.decodeResource(getResources(), R.drawable.suujif09);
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
				suujia[0] = BitmapFactory.decodeResource(getResources(), R.drawable.suujig00);
				suujia[1] = BitmapFactory.decodeResource(getResources(), R.drawable.suujig01);
				suujia[2] = BitmapFactory.decodeResource(getResources(), R.drawable.suujig02);
				suujia[3] = BitmapFactory.decodeResource(getResources(), R.drawable.suujig03);
				suujia[4] = BitmapFactory.decodeResource(getResources(), R.drawable.suujig04);
				suujia[5] = BitmapFactory.decodeResource(getResources(), R.drawable.suujig05);
				suujia[6] = BitmapFactory.decodeResource(getResources(), R.drawable.suujig06);
				suujia[7] = BitmapFactory.decodeResource(getResources(), R.drawable.suujig07);
				suujia[8] = BitmapFactory.decodeResource(getResources(), R.drawable.suujig08);
				suujia[9] = BitmapFactory.decodeResource(getResources(), R.drawable.suujig09);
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

			// Redrawing makes a changed setting appear at once rather than on the next tick.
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
			// Clearing visible stops drawFrame from queuing further ticks.
			visible = false;
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			unregisterReceiver(mBroadcastReceiver);
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
		}
		
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			Log.i("WallpaperEngineonOffsetsChanged", "xOffset: " + xOffset + " yOffset: " + yOffset + " xOffsetStep: " + xOffsetStep + " yOffsetStep: " + yOffsetStep + "xPixelOffset: " + xPixelOffset + " yPixelOffset: " + yPixelOffset);
			mXOffset = xOffset;
			mXOffsetStep = xOffsetStep;
			drawFrame();
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
		}
		
		/**
		 * Becoming visible starts the tick loop immediately. Hiding cancels the queued tick, so
		 * drawing stops.
		 */
		@Override
		public void onVisibilityChanged(boolean visible) {
			mChanged = true;
			this.visible = visible;
			if(visible){
				runLiveWallPaper.run();
			}else{
				mHandler.removeCallbacks(runLiveWallPaper);
			}
		}
		
		/**
		 * The time is refreshed only here. Redraws from battery or preference changes show the
		 * last tick's time.
		 */
		private final Runnable runLiveWallPaper = new Runnable() {
			@Override
			public void run() {
				currentTime = Calendar.getInstance();
				drawFrame();
			}
		};
		
		private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
			int level;
			int scale;
		    @Override
		    public void onReceive(Context context, Intent intent) {
	            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
	            	level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
	                scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
	            }
		           // The result is a percentage. Level 45 on scale 100 gives 45, and level 180 on
		           // scale 200 gives 90. level and scale persist in the receiver between
		           // broadcasts.
		           battery = level * 100 / scale;
		            
		        drawFrame();
		    }
		};
		
		/**
		 * Every caller cancels the pending tick and reposts it, so at most one tick is queued. The
		 * tick reruns drawFrame about every delayTime ms while visible. All positions are in
		 * drow_8 units from the face centre drow_160/2, then multiplied by range5 and shifted by
		 * dp_w/100*range6 and dp_h/100*range7.
		 */
		public void drawFrame(){
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			// With dp_w 1080, drow_8 is 13 and drow_160 is 270. That gives x01 = y01 = 135, y02 =
			// 161, x02 = 70, x11 = 187, y03 = 129 and x16 = 213, before scaling and offset.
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

				// lockCanvas can return null, for example before the surface exists. Every drawing
				// step is therefore guarded.
				c = holder.lockCanvas();

				boolean savedCanvas = false;

				if (mChanged){
					mChanged = true;
					
					
				}
								
				mHandler.removeCallbacks(runLiveWallPaper);				

				if(visible){
					mHandler.postDelayed(runLiveWallPaper, delayTime);
				}
				
				
				if (range == 1) {
					if (c != null) {
						// 背景
						try {
							// The scaled copy replaces image, so later frames scale a bitmap that
							// is already screen-sized.
							image = Bitmap.createScaledBitmap(image, dp_w,
									dp_h, true);
							c.drawBitmap(image, 0, 0, null);

						} catch (Exception e) {
							if (c != null) {
								// 背景
								image2 = Bitmap.createScaledBitmap(image2, dp_w,
										dp_h, true);
								c.drawBitmap(image2, 0, 0, null);								
							}
						}
						
					}
					
				} else if (range == 2) {
					if (c != null) {
						// 背景
						image3 = Bitmap.createScaledBitmap(image3, dp_w,
								dp_h, true);
						c.drawBitmap(image3, 0, 0, null);
						
						}
					
				} else if (range == 3) {
					if (c != null) {
						// 背景
						 c.drawColor(Color.parseColor(range3));
						}
				}
				

				if (c != null) {//moji
					c.save();
					Drawable mam = mmoji;
					if (c != null) {
						// The face is a square of side range5*drow_160 centred on the pivot. With
						// range5 4, drow_160 270, range6 0 and dp_w 1080, it spans x 0 to 1080.
						// With dp_h 1920 and range7 20, the offset is 19*20 = 380, because
						// 1920/100 truncates first. So y spans 380 to 1460.
						mam.setBounds(
								range5 * x01 - range5 * drow_160 / 2
										+ dp_w / 100 * range6,
								range5 * y01 - range5 * drow_160 / 2
										+ dp_h / 100 * range7,
								range5 * x01 + range5 * drow_160 / 2
										+ dp_w / 100 * range6,
								range5 * y01 + range5 * drow_160 / 2
										+ dp_h / 100 * range7);
					}
					mam.draw(c);
					c.restore();
				}
						
						 //時計
					if (c != null) {
						c.save();
						// Calendar.HOUR runs 0 to 11, so the hand turns 0.5 degrees per minute. At
						// 3:30 the angle is 210*0.5 = 105 degrees. Rotation is about the face
						// centre, so each hand drawable is drawn pointing up.
						c.rotate(((currentTime.get(Calendar.HOUR)*60.0f)+currentTime.get(Calendar.MINUTE)) * 360.0f / (60.0f*12.0f),
								range5 * x01 + dp_w / 100 * range6, range5 * y01
										+ dp_h / 100 * range7);
						Drawable mam = mHourHand;
						if (c != null) {
							// The hand is a strip range5*drow_16 wide and the full face height,
							// centred on the pivot. The drawable therefore covers both sides of
							// the centre.
							mam.setBounds(range5 * x01 - range5
									* drow_16 / 2 + dp_w / 100
									* range6, range5 * y01 - range5 * drow_160 / 2
									+ dp_h / 100 * range7, range5
									* x01 + range5 * drow_16 / 2
									+ dp_w / 100 * range6, range5 * y01
									+ range5 * drow_160 / 2 + dp_h / 100 * range7);
						}
						mam.draw(c);
						c.restore();
					}
					if (c != null) {
						c.save();
						// The angle is 6 degrees per minute. Seconds are not added, so the hand
						// steps once per minute.
						c.rotate(currentTime.get(Calendar.MINUTE) / 60.0f * 360.0f,
								range5 * x01 + dp_w / 100 * range6, range5 * y01
										+ dp_h / 100 * range7);
						Drawable mam = mMinuteHand;
						if (c != null) {
							mam.setBounds(range5 * x01 - range5
									* drow_16 / 2 + dp_w / 100
									* range6, range5 * y01 - range5 * drow_160
									/ 2 + dp_h / 100 * range7, range5
									* x01 + range5 * drow_16 / 2
									+ dp_w / 100 * range6, range5 * y01
									+ range5 * drow_160 / 2 + dp_h / 100 * range7);
						}
						mam.draw(c);
						c.restore();
					}

					if (range10 == true) {
						if (c != null) {
							c.save();
							// The angle is 6 degrees per second. Calendar gives whole seconds
							// only, so the 1 ms tick still moves this hand in steps.
							c.rotate(
									currentTime.get(Calendar.SECOND) / 60.0f * 360.0f,
									range5 * x01 + dp_w / 100 * range6, range5
											* y01 + dp_h / 100 * range7);
							Drawable mam = mSecondHand;
							if (c != null) {
								mam.setBounds(range5 * x01 - range5
										* drow_16 / 2 + dp_w / 100
										* range6, range5 * y01 - range5
										* drow_160 / 2 + dp_h / 100
										* range7, range5 * x01 + range5
										* drow_16 / 2 + dp_w / 100
										* range6, range5 * y01 + range5
										* drow_160 / 2 + dp_h / 100
										* range7);
							}
							mam.draw(c);
							c.restore();
						}
					} else if (range10 == false) {
					}
					
				// The centre piece is drawn after the hands so it covers their pivot. It uses the
				// same strip bounds as the hands.
				if (c != null) {//maru
					c.save();
					Drawable mam = mmaru;
					if (c != null) {
						mam.setBounds(
								range5 * x01 - range5 * drow_16 / 2
										+ dp_w / 100 * range6,
								range5 * y01 - range5 * drow_160 / 2
										+ dp_h / 100 * range7,
								range5 * x01 + range5 * drow_16 / 2
										+ dp_w / 100 * range6,
								range5 * y01 + range5 * drow_160 / 2
										+ dp_h / 100 * range7);
					}
					mam.draw(c);
					c.restore();
				}
			
					// The date row reads YYYY sura MM sura DD across x02 to x11 on y02. Each cell
					// is a square drow_8*range5 wide. Year 2024 gives the digits 2, 0, 2 and 4.
					if (range8 == true) {
						if (c != null) {
							// 西暦1000s
							suujia[currentTime.get(Calendar.YEAR) % 10000/1000] = Bitmap
									.createScaledBitmap(suujia[currentTime.get(Calendar.YEAR) % 10000/1000], drow_8 * range5, drow_8
											* range5, true);
							c.drawBitmap(suujia[currentTime.get(Calendar.YEAR) % 10000/1000], range5 * x02
									+ dp_w / 100 * range6, range5 * y02
									+ dp_h / 100 * range7, null);
						}
						if (c != null) {
							// 西暦100s
							suujia[currentTime.get(Calendar.YEAR) % 1000/100] = Bitmap
									.createScaledBitmap(suujia[currentTime.get(Calendar.YEAR) % 1000/100], drow_8 * range5, drow_8
											* range5, true);
							c.drawBitmap(suujia[currentTime.get(Calendar.YEAR) % 1000/100], range5 * x03
									+ dp_w / 100 * range6, range5 * y02
									+ dp_h / 100 * range7, null);
						}
						if (c != null) {
							// 西暦10s
							suujia[currentTime.get(Calendar.YEAR) % 100/10] = Bitmap
									.createScaledBitmap(suujia[currentTime.get(Calendar.YEAR) % 100/10], drow_8 * range5, drow_8
											* range5, true);
							c.drawBitmap(suujia[currentTime.get(Calendar.YEAR) % 100/10], range5 * x04
									+ dp_w / 100 * range6, range5 * y02
									+ dp_h / 100 * range7, null);
						}
						if (c != null) {
							// 西暦1s
							suujia[currentTime.get(Calendar.YEAR) % 10] = Bitmap
									.createScaledBitmap(suujia[currentTime.get(Calendar.YEAR) % 10], drow_8 * range5, drow_8
											* range5, true);
							c.drawBitmap(suujia[currentTime.get(Calendar.YEAR) % 10], range5 * x05
									+ dp_w / 100 * range6, range5 * y02
									+ dp_h / 100 * range7, null);
						}
						if (c != null) {
							// 年大
							sura = Bitmap
									.createScaledBitmap(sura, drow_8 * range5, drow_8 * range5, true);
							c.drawBitmap(sura, range5 * x06
									+ dp_w / 100 * range6, range5 * y02
									+ dp_h / 100 * range7, null);
						}
						if (c != null) {
							// 月10s
							suujia[(currentTime.get(Calendar.MONTH) + 1)/ 10] = Bitmap
									.createScaledBitmap(suujia[(currentTime.get(Calendar.MONTH) + 1)/ 10], drow_8 * range5, drow_8
											* range5, true);
							c.drawBitmap(suujia[(currentTime.get(Calendar.MONTH) + 1)/ 10],
									range5 * x07 + dp_w / 100 * range6, range5
											* y02 + dp_h / 100 * range7, null);
						}
						if (c != null) {
							// 月1s
							suujia[(currentTime.get(Calendar.MONTH) + 1) % 10] = Bitmap
									.createScaledBitmap(suujia[(currentTime.get(Calendar.MONTH) + 1) % 10], drow_8 * range5,
											drow_8 * range5, true);
							c.drawBitmap(suujia[(currentTime.get(Calendar.MONTH) + 1) % 10],
									range5 * x08 + dp_w / 100 * range6, range5
											* y02 + dp_h / 100 * range7, null);
						}
						if (c != null) {
							// 月大
							sura = Bitmap
									.createScaledBitmap(sura, drow_8 * range5, drow_8 * range5, true);
							c.drawBitmap(sura, range5 * x09
									+ dp_w / 100 * range6, range5 * y02
									+ dp_h / 100 * range7, null);
						}
						// DAY_OF_MONTH runs 1 to 31, so the tens index stays 0 to 3.
						if (c != null) {
							// 日10s
							suujia[currentTime.get(Calendar.DAY_OF_MONTH)
									/ 10] = Bitmap.createScaledBitmap(suujia[currentTime.get(Calendar.DAY_OF_MONTH) / 10],
									drow_8 * range5, drow_8 * range5, true);
							c.drawBitmap(suujia[currentTime.get(Calendar.DAY_OF_MONTH) / 10], range5
									* x10 + dp_w / 100 * range6, range5 * y02
									+ dp_h / 100 * range7, null);
						}
						if (c != null) {
							// 日1s
							suujia[currentTime.get(Calendar.DAY_OF_MONTH)
									% 10] = Bitmap.createScaledBitmap(suujia[currentTime.get(Calendar.DAY_OF_MONTH) % 10],
									drow_8 * range5, drow_8 * range5, true);
							c.drawBitmap(suujia[currentTime.get(Calendar.DAY_OF_MONTH) % 10], range5
									* x11 + dp_w / 100 * range6, range5 * y02
									+ dp_h / 100 * range7, null);
						}
					} else if (range8 == false) {
					}

					// The battery row on y03 reads den, hundreds, tens, ones, paa across x12 to
					// x16. A level of 45 draws 0, 4, 5, with the leading zero kept. A level of 100
					// draws 1, 0, 0.
					if (range9 == true) {
						if (c != null) {
							//電
							den = Bitmap.createScaledBitmap(den, drow_8 * range5, drow_8
									* range5, true);
							c.drawBitmap(den, range5 * x12
									+ dp_w / 100 * range6, range5 * y03
									+ dp_h / 100 * range7, null);
						}
						if (c != null) {
							// 電100s
							suujia[battery%1000/100] = Bitmap.createScaledBitmap(suujia[battery%1000/100], drow_8 * range5, drow_8
									* range5, true);
							c.drawBitmap(suujia[battery%1000/100], range5 * x13
									+ dp_w / 100 * range6, range5 * y03
									+ dp_h / 100 * range7, null);
						}
						if (c != null) {
							// 電10s
							suujia[battery%100/10] = Bitmap.createScaledBitmap(suujia[battery%100/10], drow_8 * range5, drow_8
									* range5, true);
							c.drawBitmap(suujia[battery%100/10], range5 * x14
									+ dp_w / 100 * range6, range5 * y03
									+ dp_h / 100 * range7, null);
						}
						if (c != null) {
							// 電1s
							suujia[battery%10] = Bitmap.createScaledBitmap(suujia[battery%10], drow_8 * range5, drow_8
									* range5, true);
							c.drawBitmap(suujia[battery%10], range5 * x15
									+ dp_w / 100 * range6, range5 * y03
									+ dp_h / 100 * range7, null);
						}
						if (c != null) {
							// 電パ
							paa = Bitmap.createScaledBitmap(paa, drow_8 * range5, drow_8
									* range5, true);
							c.drawBitmap(paa, range5 * x16
									+ dp_w / 100 * range6, range5 * y03
									+ dp_h / 100 * range7, null);
						}
					} else if (range9 == false) {
					}

				if (savedCanvas) {
					c.restore();
				}
			} finally {
				// Posting in finally keeps the canvas from staying locked when a drawing step
				// throws.
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}
		}
	}
}
