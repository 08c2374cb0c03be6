/*
 * Foreground service that counts down a number of seconds given in its start intent and, at zero,
 * posts a notification and either loops the ringtone chosen in the preferences or vibrates.
 * onCreate reads the preference and prepares the MediaPlayer, falling back to vibration through
 * bMannerMode, then creates the alarm channel and goes foreground. onStartCommand toggles the
 * countdown: with no timer it starts one that ticks every 100 ms, and with a timer running it
 * cancels it. Each tick is posted to handler, so fLaptime, outputValue and bAlarmed change on one
 * thread. onDestroy removes the alarm notification, stops the timer and stops the sound or the
 * vibration.
 */
package info.telrerel.timer.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import info.telrerel.timer.CountTimer;
import info.telrerel.timer.R;
import info.telrerel.timer.util.Common;
import info.telrerel.timer.util.Constants;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

public class AlarmService extends Service {
	/**
	 * Static, so it is replaced each time a service instance runs onCreate.
	 */
	private static Common mCommon; 

	private MediaPlayer mediaPlayer;

	private Vibrator			vibrator;

	/**
	 * The alarm notification's id, cancelled in onDestroy. The foreground notification uses 10.
	 */
	private static final int SERVICE_ID = 58;
	
	private Timer timer = null;
	/**
	 * Bound to the thread that creates the service, the main thread, so the tick code runs there
	 * and not on the Timer's thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Seconds elapsed since the timer started, advanced by 0.1 per tick.
	 */
	private float fLaptime = 0;
	/**
	 * Seconds left: iTimeVal minus the rounded elapsed time.
	 */
	private int outputValue = 0;
	private SharedPreferences sPref;
	private int iTimeVal = 0;
	private int iRepeat = 0;
	/**
	 * True when no ringtone is set or it could not be prepared; it decides whether the alarm
	 * vibrates or plays, and what onDestroy stops.
	 */
	private boolean bMannerMode = false;
	/**
	 * Set when the countdown reaches zero, so the alarm is raised once.
	 */
	private boolean bAlarmed = false;

	/**
	 * 通知を出す
	 */
    @SuppressLint("NewApi")
	private void notifyAlarm(){
		Context context = this;
    	String  sTitle = getString(R.string.app_name);
        String  sMessage = getString(R.string.sStopAlarm);
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        
        // Tapping the alarm notification opens the CountTimer activity.
        PendingIntent pi = PendingIntent.getActivity(
        											this, 0, 
        											new Intent(this,CountTimer.class), 
        											PendingIntent.FLAG_MUTABLE
        								);
        // Posts to the Constants.sTimer channel that onCreate creates on API 26 and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Constants.sTimer)
        															.setContentIntent(pi)
        															.setWhen(0)
        															.setAutoCancel(true)
        															.setSmallIcon(R.drawable.ic_stat_alarms)
        															.setLargeIcon(largeIcon)
        															.setContentTitle(sTitle)
        															.setContentText(sMessage)
        															.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        NotificationManagerCompat notificationmanagercompat = NotificationManagerCompat.from(context);
        
        // Without the notification permission nothing is posted, but the caller still plays the
        // sound or vibrates after this returns.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
        	return;
        }
        notificationmanagercompat.notify(SERVICE_ID, builder.build());
    }
    
	/**
	 * タイマーアラーム音をセットする
	 */
	private void setAlarm() {
		//音とバイブ登録
        String sAlarmUri = sPref.getString(getString(R.string.pref_alarm), getString(R.string.default_ringtone));
        // An empty preference means silence was chosen, so the alarm vibrates.
        if(mCommon.isNullOrEmpty(sAlarmUri)) {	//設定なしの場合
        	bMannerMode = true;
        } else {
        	Uri uri = Uri.parse(sAlarmUri);
        	mediaPlayer = new MediaPlayer();
        	try {
				// If this throws, the error is only logged; prepare below then fails with
				// IllegalStateException and the alarm falls back to vibration.
				mediaPlayer.setDataSource(this, uri);
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (SecurityException e1) {
				e1.printStackTrace();
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
        	mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        	// Looping keeps the sound going until onDestroy stops it.
        	mediaPlayer.setLooping(true);
        	// A sound that cannot be loaded leaves the player unprepared, so the alarm vibrates instead.
        	try {
				mediaPlayer.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				bMannerMode = true;
			} catch (IOException e) {
				e.printStackTrace();
				bMannerMode = true;
			}
        }
	}

	/**
	 * バイブを設定する
	 * @param iaVibTime
	 * @param iRepeat
	 */
	private void setVib(long iaVibTime[], int iRepeat) {
		// iRepeat is 0 here, so the pattern repeats from its start until vibrator.cancel() in
		// onDestroy.
		vibrator.vibrate(iaVibTime, iRepeat);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A missing extra gives 0. The service is not sticky, so the system never restarts it with
		// a null intent and no countdown.
		iTimeVal = 0;
		if(intent != null) {
			// key_val holds the countdown length in seconds.
			iTimeVal = intent.getIntExtra("key_val", 0);
		}
	    // A second start command while the countdown runs stops it instead of starting another
	    // one.
	    if(timer == null){
	    	//新しくTimerインスタンスを作成
	    	timer = new Timer(true);
	    	// Resets elapsed time and the alarm flag so that a restarted countdown can alarm
	    	// again.
	    	fLaptime = 0;
	    	bAlarmed = false;
	    	//100ms間隔でスケジュールを設定
	    	timer.schedule(new TimerTask() {
	    	    @Override
	    	    public void run() {
	    		handler.post(new Runnable() {
                    public void run() {
                    	// 繰り返しの処理
                    	fLaptime += 0.1;
                    	//四捨五入
                    	BigDecimal bcVal = new BigDecimal(fLaptime);
                    	// fLaptime is a float summed in 0.1 steps and rounded half-up, e.g. 59.6
                    	// becomes 60. With key_val 60, the remaining value is 0 from about 59.5 s
                    	// to 60.5 s, about ten ticks in a row, so bAlarmed lets only the first
                    	// raise the alarm. After that the value goes negative.
                    	bcVal = bcVal.setScale(0, BigDecimal.ROUND_HALF_UP);
                    	outputValue = bcVal.intValue();
                    	 // For example, with key_val 10 at 3.4 s elapsed, 3.4 rounds to 3 and 10 -
                    	 // 3 gives 7.
                    	 outputValue = iTimeVal - outputValue; //残り時間

                    	 if(outputValue == 0 && !bAlarmed) {
                    		bAlarmed = true;
                    		notifyAlarm();
                    		try{								//通知音鳴らす。
                   				// Any exception from playing or vibrating is caught and dropped,
                   				// so a failed alarm makes no noise and raises no error.
                   				if(bMannerMode) {
                   					setVib(mCommon.arrAlarm, iRepeat);
                   		        } else {
                   		        	mediaPlayer.start();
                   		        }
	                       	} catch (Exception e) {
	                       	}
                    	}
                    }
	    		});
	    	    }
	    	}, 100, 100);
	    } else {
	    	//cancelメソッドで実行を中止
	    	timer.cancel();
	    	timer = null;
	    }
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is driven only by start commands.
		return null;
	}

	@Override
	public void onCreate(){
		try {
			// sPref must be set before setAlarm reads the ringtone preference, and vibrator before
			// any tick can call setVib.
			mCommon = new Common();
			sPref = PreferenceManager.getDefaultSharedPreferences(this);

			vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		    setAlarm();

		    
			int iVer = Build.VERSION.SDK_INT;
			if (iVer >= Build.VERSION_CODES.O) {
				int importance = NotificationManager.IMPORTANCE_DEFAULT;
				
				CharSequence name = this.getString(R.string.app_name);
				String description = "";
				
				// The id matches the one notifyAlarm posts to.
				NotificationChannel mChannel = new NotificationChannel(Constants.sTimer, name, importance);
				mChannel.setDescription(description);
				
				NotificationManager notificationManager = getSystemService(NotificationManager.class);
				notificationManager.createNotificationChannel(mChannel);
			}
			// The foreground notification uses NotificationHelper's "general" channel, separate
			// from the alarm channel.
			Notification.Builder notificationBuilder = new NotificationHelper(this).getNotification(getString(R.string.notification_content_alarm));
			// API level 34 以上ならサービスタイプを指定
			if (iVer >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
				// On API 34 and later a foreground service must give its type when it starts.
				startForeground(10, notificationBuilder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
			} else {
				startForeground(10, notificationBuilder.build()); //前面に出すのはここ	
			}

		} catch (Exception e) {}
	}


	@Override
	public void onDestroy() {
		//通知を消す
		NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes the alarm notification posted by notifyAlarm under SERVICE_ID.
		mNotificationManager.cancel(SERVICE_ID);

		if(timer != null) { 
			timer.cancel();
			timer = null;
		}
		// mediaPlayer exists only when a ringtone was set, and in that case bMannerMode is false
		// unless preparing it failed.
		if(bMannerMode) {
			vibrator.cancel(); //バイブ解除
		} else {
	        mediaPlayer.stop();
	        mediaPlayer.release(); //リソースを解放
		}
	}
}
