/*
 * Downloads a raster map file from a URL into a mobotex folder on external storage while running
 * as a foreground service. onStartCommand stores the URL and file name and posts message code 5465
 * to a RastrServiceHandler running on a low-priority HandlerThread made in onCreate. buildMap runs
 * downloadFile with those stored values. Data is read in 10240-byte chunks and passed to
 * updateProgress, which updates the notification. It also messages the receiver Messenger when the
 * isSuperMapActivityResumed preference is 1. stopDownload closes the static streams, deletes the
 * file and stops the service.
 */
package com.beldario.appid1679.map_module;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;

import com.beldario.appid1679.R;
import com.beldario.appid1679.helper.MyPreferencesManager;
import com.beldario.appid1679.helper.NotificationActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class DownloadRastrMapService extends Service {
	/**
	 * The client Messenger for progress and status messages; updateProgress is the only place that
	 * checks it for null.
	 */
	Messenger receiver;
	private Looper serviceLooper;
	private RastrServiceHandler serviceHandler;
	private String fileName = "";
	/**
	 * Static, together with outputStream, so stopDownload can close the streams that downloadFile
	 * opened.
	 */
	static InputStream sourceStream;
	static OutputStream outputStream; 
	/**
	 * Given to binding clients by onBind; its handler is built without the looper argument, unlike
	 * serviceHandler.
	 */
	final Messenger messenger = new Messenger(new RastrServiceHandler(this));
	/**
	 * Set only after the whole stream was written and closed; from then on a delivery failure no
	 * longer calls stopDownload.
	 */
	boolean downloadFinished = false;
	long lastProgressTime = 0; 
	NotificationCompat.Builder notificationBuilder;
	/**
	 * -1 means nothing has been reported yet. The first real value always differs from it, and the
	 * catch block in downloadFile uses it to spot a failure that happened before any data.
	 */
	float lastProgress = -1;
	String downloadUrl;
	int contentLength;
	private static Logger logger = Logger.getLogger(DownloadRastrMapService.class.getName());
	static FileHandler logFileHandler;
	String logFilePath = "/mobotex/log.txt";
	
	/**
	 * Multiplies by 10 to the power of the digit count, with a floor of 10 because the loop starts
	 * at 1. It then rounds half up and divides back. Example with 1 digit: 33.37 becomes 333.7,
	 * the fraction 0.7 rounds up to 334, and the result is 33.4; 33.34 gives 33.3.
	 */
	private static float roundToDigits(float value, int numberOfDecimalPlaces)
	{
	    float multiplicationConstant = 10;
	    for (int i = 1; i < numberOfDecimalPlaces; i++) {
	       multiplicationConstant *= 10;
	    }
	    float scaled = value * multiplicationConstant;
	    float fraction = scaled - (int)(scaled);
	    float roundUp = fraction >= 0.5f ? 1 : 0;
	    float rounded = (int)scaled + roundUp;
	    return rounded / multiplicationConstant;
	}
	// прогресс закачки выводится в уведомлении и передаётся в текущее activity,
	// при ошибке передачи закачка останавливается и файл удаляется
	private void updateProgress(float progress) {
		// Equal consecutive values skip both the notification rebuild and the message, for example
		// two chunks that both round to 42.3.
		if (progress != lastProgress) {
			notificationBuilder.setProgress(100, (int) progress, false);
			notificationBuilder.setContentText(progress + "%");
			// Calling startForeground again with the same id 8344 replaces the shown notification
			// rather than adding a new one.
			startForeground(8344, notificationBuilder.build());
			MyPreferencesManager preferencesManager = new MyPreferencesManager(this);
			int isResumed = preferencesManager.loadIntPreferences("isSuperMapActivityResumed");
			// The client gets progress only when the stored flag is 1 and receiver has been
			// set.
			if(receiver!=null && isResumed == 1){
				Bundle bundle = new Bundle();
				// The int cast truncates, so 42.9 is sent as 42 and the bar shows 42 while the
				// text reads "42.9%".
				bundle.putInt("progress", (int) progress);
				
				Message msg = Message.obtain(null, 8344);
				msg.setData(bundle);
				try {
					receiver.send(msg);
				} catch (RemoteException e) {
					logger.log(Level.SEVERE, "RemoteException", e);
					// A failed delivery during the download aborts it and removes the partial
					// file; after completion it is only logged.
					if(!downloadFinished){
						stopDownload();
					}
				}
			}
		}
		lastProgress =  progress;
	}
	 
	// останавливает скачку и удаляет файл	
	final void stopDownload() {
		logger.info("Stop download");
		// закрываем потоки и удаляем файл (неважно скачался он или нет)
		try {
			// Both streams must exist to be closed; either way the file below is then deleted.
			if(sourceStream!=null && outputStream!=null){
				sourceStream.close();
				outputStream.flush();
				outputStream.close();
			}
		} catch (IOException e) {
			logger.log(Level.SEVERE, "IOException", e);
		}
		logger.info("Delete temp file");
		// The file is deleted whether it finished downloading or not.
		new File(Environment.getExternalStorageDirectory() + "/mobotex/" + fileName).delete();
		// останавливаемся и, если SuperMapActivity активна, отправляем ей сообщение
		stopForeground(true);
		stopSelf();
		
		MyPreferencesManager preferencesManager = new MyPreferencesManager(this);
		int isResumed = preferencesManager.loadIntPreferences("isSuperMapActivityResumed");
		// Code 8747 goes to the client only while the preference flag is 1.
		if (isResumed == 1) {
			Message msg = Message.obtain(null, 8747);
			try {
				receiver.send(msg);
			} catch (RemoteException e) {
				logger.log(Level.SEVERE, "RemoteException", e);
			}
		}
		// Reset so that a later download starts again from the "nothing reported" state.
		lastProgress = -1;
	}

	public void buildMap() {
		downloadFile(this.downloadUrl, this.fileName);
	}
	
	// инициируюет закачку
	public void downloadFile(String url, String fileName) {
		Intent intent = new Intent(this, NotificationActivity.class);
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent, so tapping the notification
		// opens NotificationActivity with this new intent.
		PendingIntent contentIntent = PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		notificationBuilder = new NotificationCompat.Builder(this);
		notificationBuilder.setContentTitle(getString(R.string.default_download_going)).setContentText(getText(R.string.default_download_prepare)).setSmallIcon(R.drawable.icon).setContentIntent(contentIntent);
		// The service goes foreground with the "prepare" text before any network work starts.
		startForeground(8344, notificationBuilder.build());		
		try {
			URL sourceUrl = new URL(url);
			URLConnection connection = sourceUrl.openConnection();

			// this will be useful so that you can show a tipical 0-100% progress
			// bar
			connection.connect();
			// The byte count used as the denominator for every progress value below.
			contentLength = connection.getContentLength();
			
			File dir = new File(Environment.getExternalStorageDirectory() + "/mobotex");
			// mkdir creates only this last folder, directly under the storage root.
			if (!dir.isDirectory())
				dir.mkdir();
			// openStream opens its own connection to the URL, separate from the one above that was
			// used for the length.
			sourceStream = new BufferedInputStream(sourceUrl.openStream());
			outputStream = new FileOutputStream(Environment.getExternalStorageDirectory() + "/mobotex/" + fileName);
			byte data[] = new byte[10240];
			long total = 0;
			int count;
			// Keeps only the last computed value for the log below; the field is left to
			// updateProgress.
			float reachedProgress = 0;
			logger.info("Start download raster map");
			while ((count = sourceStream.read(data)) != -1) {
				total += count;
				// Example: with contentLength 1,000,000 and total 333,700, the value is 33.37,
				// which rounds to 33.4.
				float progress = roundToDigits(( float) total * 100 / contentLength,1);
				this.updateProgress(progress);
				outputStream.write(data, 0, count);
				reachedProgress = progress;
			}
			// Exactly 100 is reached only when total equals contentLength, since 100 times 10
			// leaves no fraction to round.
			if(reachedProgress!=100){
				logger.info("Download error at progress = "+reachedProgress);
			}else{
				logger.info("Download finished successfully");
			}
			outputStream.flush();
			outputStream.close();
			sourceStream.close();	
			downloadFinished = true;
			// If the last value was already 100, nothing is re-sent. If the stream ended early,
			// for example at 99.9, this pushes the display to 100.
			this.updateProgress(100);
		} catch (IOException e) {
			logger.log(Level.SEVERE, "IOException", e);
			MyPreferencesManager preferencesManager = new MyPreferencesManager(this);
			int isResumed = preferencesManager.loadIntPreferences("isSuperMapActivityResumed");
			// Code 6484 is sent only when the failure came before any progress was reported and
			// the flag is 1.
			if (lastProgress == -1 && isResumed==1) {
				Message msg = Message.obtain(null, 6484);
				try {
					receiver.send(msg);
				} catch (RemoteException e1) {}
			}
			if(!downloadFinished){
				stopDownload();
			}
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public void onCreate() {
		try{
		    // This block configure the logger with handler and formatter
			logFileHandler = new FileHandler(Environment.getExternalStorageDirectory()+ logFilePath, 1000000, 1);
		    SimpleFormatter formatter = new SimpleFormatter();
		    logFileHandler.setFormatter(formatter);
		    logger.addHandler(logFileHandler);

		}catch(SecurityException e){
			logger.log(Level.SEVERE, "SecurityException", e);
		}catch(IOException e){
			logger.log(Level.SEVERE, "IOException", e);
		}
		// The handler thread runs the service's messages off the main thread, with both a low
		// process priority and the minimum Java thread priority.
		HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_LESS_FAVORABLE);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
		// Get the HandlerThread's Looper and use it for our Handler 
		serviceLooper = thread.getLooper();
		serviceHandler = new RastrServiceHandler(this, serviceLooper);
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With no extras, the URL and file name from an earlier start stay in place.
		if(intent.getExtras()!=null){
			String uri = intent.getData().toString();
			fileName = intent.getStringExtra("filename");
			downloadUrl = uri;
		}
		Message msg = serviceHandler.obtainMessage();
		// The startId is carried in arg1 with code 5465 (start the download).
		msg.arg1 = startId;
		msg.what=5465;
		serviceHandler.sendMessage(msg);
		// START_NOT_STICKY means the system does not recreate the service after killing it, so
		// onStartCommand only runs for explicit starts.
		return START_NOT_STICKY;
	}
}
