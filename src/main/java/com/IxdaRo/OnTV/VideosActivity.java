/*
 * Plays menu videos full screen in an endless cycle, one item per row read from the local
 * database. onCreate loads the Show_Texts preference to show or hide the item info panel.
 * PrepareData then reads every row into videoItems, choosing the promotional or regular taxed
 * price for each by checking its promotion schedule against the current date and time.
 * prepareAndPlay advances the shared videoIndex and hands that item to PlayVideo, whose completion
 * listener calls prepareAndPlay again, so playback walks the list and wraps. Missing files are
 * skipped and counted in videosMissingCount, which ends the chain after a full pass of misses.
 */
package com.IxdaRo.OnTV;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VideosActivity extends AppCompatActivity {

	/**
	 * Filled once by PrepareData in query order. It stays null when the query returns no rows, and
	 * playback is then never started.
	 */
	private List<videoItem> videoItems;
	private ProgressBar progressBar;
	private TextView tv_Item_Name_PL, tv_Item_Name_SL, tv_Only, tv_Price;
	/**
	 * Position of the item now playing. It is -1 before the first call so that the first increment
	 * lands on 0.
	 */
	private int videoIndex = -1;
	/**
	 * Counts consecutive items whose file was not found. It resets to 0 whenever a file exists, so
	 * only an unbroken run of misses as long as the list ends playback.
	 */
	private int videosMissingCount = 0;
	/**
	 * Read from the default shared preferences, and true when the key was never set.
	 */
	private boolean Show_Texts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videos);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		//Load Settings
		LoadSettings();

		// Show_Texts is only valid after LoadSettings above has run. GONE removes the name and
		// price panel from the layout entirely rather than just hiding it.
		RelativeLayout ly  = findViewById(R.id.ly_Item_Info);

		if (Show_Texts)
		{
			ly.setVisibility(View.VISIBLE);
		}
		else
		{
			ly.setVisibility(View.GONE);
		}

		PrepareData();

	}


	@Override
	protected void onResume()
	{
		super.onResume();

		// Keeps the display awake while the activity is in the foreground, and re-applies full
		// screen each time it resumes.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

	}

	/**
	 * Binds the text views that the prepared listener writes to, then copies every video row into
	 * videoItems before any playback begins. The cursor and database are closed before the first
	 * video starts.
	 */
	private void PrepareData()
	{
		progressBar = findViewById(R.id.progressBar);
		tv_Item_Name_PL = findViewById(R.id.tv_Item_Name_PL);
		tv_Item_Name_SL = findViewById(R.id.tv_Item_Name_SL);
		tv_Only = findViewById(R.id.tv_Only);
		tv_Price = findViewById(R.id.tv_Price);

		DatabaseAdapter db = new DatabaseAdapter(VideosActivity.this);

		db.openForRead();
		Cursor cursor = db.getMenuItemsVideos();
		int count = cursor.getCount();
		Log.d("Videos Count:", String.valueOf(count));

		// With no rows only a toast is shown; videoItems stays null and nothing plays.
		if(count == 0)
		{
			cursor.close();
			db.close();
			new Common().ShowToast(VideosActivity.this, "We did not find any video to play");

		}
		else
		{
			videoItems = new ArrayList<>();

			if (cursor.moveToFirst()) {
				do {
					// Passing values
					videoItem item = new videoItem();
					item.setMenu_Item_Name_PL(cursor.getString(cursor.getColumnIndexOrThrow("Menu_Item_Name_PL")));
					item.setMenu_Item_Name_SL(cursor.getString(cursor.getColumnIndexOrThrow("Menu_Item_Name_SL")));
					item.setVideo_FileName(cursor.getString(cursor.getColumnIndexOrThrow("Menu_Video_FileName")));
					item.setCurrency_Abbreviations(cursor.getString(cursor.getColumnIndexOrThrow("Currency_Abbreviations_PL")));
					item.setCurrency_String_Format(cursor.getString(cursor.getColumnIndexOrThrow("Currency_String_Format")));

					// Any value other than True (case ignored) uses Menu_Taxed_Price. True uses
					// Menu_Promotion_Taxed_Price only when the schedule check passes at this
					// moment, and Menu_Taxed_Price otherwise.
					String is_Offer = cursor.getString(cursor.getColumnIndexOrThrow("Menu_Under_Promotion"));

					if (!is_Offer.equalsIgnoreCase("True"))
					{
						item.setMenu_Active_Promotion("False");//Not Active
						item.setMenu_Item_Price(cursor.getString(cursor.getColumnIndexOrThrow("Menu_Taxed_Price")));
					}
					else
					{
						String Offer_Start_Date = cursor.getString(cursor.getColumnIndexOrThrow("Menu_Promotion_Start_Date"));
						String Offer_End_Date = cursor.getString(cursor.getColumnIndexOrThrow("Menu_Promotion_End_Date"));
						String Offer_All_Day = cursor.getString(cursor.getColumnIndexOrThrow("Menu_Promotion_Full_Day"));
						String Offer_Start_Time = cursor.getString(cursor.getColumnIndexOrThrow("Menu_Promotion_Start_Time"));
						int Offer_Duration = cursor.getInt(cursor.getColumnIndexOrThrow("Menu_Promotion_Duration"));

						//Offer Scheduled
						if (CheckPromotionDateTime(Offer_Start_Date, Offer_End_Date,
								Offer_All_Day.equalsIgnoreCase("True"),
								Offer_Start_Time, Offer_Duration))
						{
							item.setMenu_Active_Promotion("True");//Active Scheduled
							item.setMenu_Item_Price(cursor.getString(cursor.getColumnIndexOrThrow("Menu_Promotion_Taxed_Price")));

						}
						else
						{
							item.setMenu_Active_Promotion("False");//Not Active
							item.setMenu_Item_Price(cursor.getString(cursor.getColumnIndexOrThrow("Menu_Taxed_Price")));

						}
					}

					videoItems.add(item);
				} while (cursor.moveToNext());
			}

			cursor.close();
			db.close();

			prepareAndPlay();
		}
	}

	/**
	 * Returns true only when now falls inside the date range and, unless All_Day, inside the daily
	 * time window. Duration is in minutes, and any ParseException yields false.
	 */
	private boolean CheckPromotionDateTime(String Date_Start, String Date_Final, boolean All_Day, String Time_Start, int Duration)
	{
		SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm:ss", Locale.US);
		try
		{
			Date d_Now = new Date();
			// Dates parse to local midnight, and after and before are strict. The offer therefore
			// runs from just after midnight of Date_Start until the midnight that begins
			// Date_Final, so that last day is excluded.
			Date d_StartDate = sdf_date.parse(Date_Start);
			Date d_StopDate = sdf_date.parse(Date_Final);

			if (!d_Now.after(d_StartDate) || !d_Now.before(d_StopDate))
			{
				return false;
			}
			else
			{
				if (All_Day)
				{
					return true;
				}
				else
				{
					// Time_Start is expected to be a full date-time string; only the part from
					// index 11 onward ("HH:mm:ss" after "yyyy-MM-dd ") is parsed, and only here,
					// since an all-day offer needs no start time.
					Date d_StartTime = sdf_time.parse(Time_Start.substring(11));
					// d_StartTime carries only a time of day on the epoch date. Only hour and
					// minute are read from these calendars, so seconds are ignored and adding
					// Duration may wrap past midnight.
					Calendar calendar_Start = Calendar.getInstance();
					calendar_Start.setTime(d_StartTime);
					Calendar calendar_Now = Calendar.getInstance();
					calendar_Now.setTime(d_Now);
					Calendar calendar_Stop = Calendar.getInstance();
                    calendar_Stop.setTime(d_StartTime);
					calendar_Stop.add(Calendar.MINUTE, Duration);

					// Times are compared as minutes since midnight. Example: start 22:00 (1320)
					// with Duration 180 gives stop 01:00 (60); a window that crosses midnight
					// holds from its start until midnight and from midnight until its stop.
					int timeStart = calendar_Start.get(Calendar.HOUR_OF_DAY) * 60 + calendar_Start.get(Calendar.MINUTE);
					int timeNow = calendar_Now.get(Calendar.HOUR_OF_DAY) * 60 + calendar_Now.get(Calendar.MINUTE);
					int timeStop = calendar_Stop.get(Calendar.HOUR_OF_DAY) * 60 + calendar_Stop.get(Calendar.MINUTE);

					Log.d("Calc", String.format("timeStart: %d, TimeNow: %d, timeStop: %d", timeStart, timeNow, timeStop));

					// Example without a wrap: start 10:00 (600) with Duration 90 gives stop 690.
					// Now at 650 is inside and now at 700 is not; both ends count as inside.
					return timeStart <= timeNow && timeNow <= timeStop
							|| timeStop < timeStart && (timeStart <= timeNow || timeNow <= timeStop);
				}
			}
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}

		return false;
	}

	private void prepareAndPlay()

	{
		if(!videoItems.isEmpty())
		{
			// The index is advanced before playing; it starts at -1, so the first call plays item 0,
			// and after the last item the list wraps back to 0.
			videoIndex++;

			if(videoIndex == videoItems.size())
			{
				videoIndex = 0;
			}

			// The spinner stays visible until the prepared listener hides it.
			progressBar.setVisibility(View.VISIBLE);

			//Play Video
			PlayVideo(videoItems.get(videoIndex));
		}
	}

	private void PlayVideo(videoItem item)
	{
		String Play_Path = item.getVideo_FileName();
		final String Item_Name_PL = item.getMenu_Item_Name_PL();
		final String Item_Name_SL = item.getMenu_Item_Name_SL();
		final String Item_Price = item.getMenu_Item_Price_String();
		// These values are captured as finals for the prepared listener. The price string is
		// formatted here with the row's own pattern and currency.
		final boolean showOnly = item.getMenu_Active_Promotion();

		Log.d("Video Path", Play_Path);
		VideoView vidView = findViewById(R.id.videoView);

		// Videos are looked up by file name inside the app's private files directory.
		File videoFile = new File(getFilesDir().toString() + "/" + Play_Path);

		if (videoFile.exists())
		{
			videosMissingCount = 0;

			Uri vidUri = Uri.fromFile(videoFile);
			vidView.setVideoURI(vidUri);


			vidView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer vmp) {
					vmp.setLooping(false);
					progressBar.setVisibility(View.GONE);
					tv_Item_Name_PL.setText(Item_Name_PL);
					tv_Item_Name_SL.setText(Item_Name_SL);
					tv_Price.setText(Item_Price);

					if (showOnly)
						tv_Only.setVisibility(View.VISIBLE);
					else
						tv_Only.setVisibility(View.GONE);

					Log.d("Video Player", "I am prepared");

					// Playback and the text animation start only when the view reports it can seek
					// forward; otherwise the video stays prepared but idle.
					if (vidView.canSeekForward()) {
						vidView.start();
						AnimateTextsIn();
					}
				}
			});
		}
		else
		{
			new Common().ShowToast(VideosActivity.this, "Video Not Found!");
			// A missing file moves straight on to the next item, at most once round the list; if no
			// file in the list exists, nothing plays.
			if (++videosMissingCount < videoItems.size())
			{
				prepareAndPlay();
			}
		}

		// Registered on every call, replacing the previous listener, so each finished video
		// advances to the next item.
		vidView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer vmp) {
				prepareAndPlay();
			}
		});

	}

	/**
	 * Plays a one-shot 1.5 second Landing animation on both name views and on the price layout,
	 * all at once with no delay.
	 */
	private void AnimateTextsIn() {
		YoYo.with(Techniques.Landing).duration(1500).repeat(0).delay(0).playOn(findViewById(R.id.tv_Item_Name_PL));
		YoYo.with(Techniques.Landing).duration(1500).repeat(0).delay(0).playOn(findViewById(R.id.tv_Item_Name_SL));
		YoYo.with(Techniques.Landing).duration(1500).repeat(0).delay(0).playOn(findViewById(R.id.ly_Price));
	}

	protected void LoadSettings()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VideosActivity.this);

		Show_Texts = prefs.getBoolean("Show_Texts", true);
	}

	/**
	 * One row as it is played: names, file name, the chosen price as a number, whether that price
	 * is the promotional one, and the currency pattern and abbreviation used to print it.
	 */
	private static class videoItem
	{
		private String Menu_Item_Name_PL;
		private String Menu_Item_Name_SL;
		String getVideo_FileName() {
			return Video_FileName;
		}

		void setVideo_FileName(String video_FileName) {
			Video_FileName = video_FileName;
		}

		private String Video_FileName;
		private boolean Menu_Active_Promotion;
		private double Menu_Item_Price;
		private String Currency_Abbreviations;
		private String Currency_String_Format;

		public String getMenu_Item_Name_PL() {
			return Menu_Item_Name_PL;
		}
		public void setMenu_Item_Name_PL(String menu_Item_Name_PL) {
			Menu_Item_Name_PL = menu_Item_Name_PL;
		}

		public String getMenu_Item_Name_SL() {
			return Menu_Item_Name_SL;
		}
		public void setMenu_Item_Name_SL(String menu_Item_Name_SL) {
			Menu_Item_Name_SL = menu_Item_Name_SL;
		}

		public boolean getMenu_Active_Promotion()
		{
			return Menu_Active_Promotion;
		}
		void setMenu_Active_Promotion(String menu_Active_Promotion)
		{
			// Any text other than true, case ignored, is stored as false.
			Menu_Active_Promotion = menu_Active_Promotion.equalsIgnoreCase("True");
		}

		double getMenu_Item_Price_Double() {
			return Menu_Item_Price;
		}
		/**
		 * Formats the price with the stored DecimalFormat pattern, then appends a space and the
		 * abbreviation. For example, pattern #,##0.00 with 1234.5 gives 1,234.50 followed by the
		 * abbreviation.
		 */
		String getMenu_Item_Price_String() {

			DecimalFormat decimalFormat;
			decimalFormat = new DecimalFormat(Currency_String_Format);

			return decimalFormat.format(Menu_Item_Price) + " " + Currency_Abbreviations;
		}
		void setMenu_Item_Price(String menu_Item_Price)
		{
			try {
				// Text that is not a number is stored as 0.0, so the item is kept rather than
				// dropped.
				Menu_Item_Price = Double.parseDouble(menu_Item_Price);
			} catch (NumberFormatException nfe) {
				Log.d("Price", "Converting Error");
				Menu_Item_Price = 0.0;
			}
		}

		public void setCurrency_Abbreviations(String currency_Abbreviations) {
			Currency_Abbreviations = currency_Abbreviations;
		}
		public void setCurrency_String_Format(String currency_String_Format) {
			Currency_String_Format = currency_String_Format;
		}
	}
}
