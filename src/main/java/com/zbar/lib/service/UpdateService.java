/*
 * Downloads an APK from the URL given in the start intent to external storage, shows its progress
 * in an ongoing notification, and then opens the package installer on it. onStartCommand reads the
 * two extras, builds the notification and starts a worker thread running downRunnable. The worker
 * never touches views; it only posts DOWN_PROGRESS, DOWN_OK or DOWN_ERROR to handler. The handler
 * runs on the main thread and updates the shared contentView, notification and apkFile fields.
 * Both final messages stop the service.
 */
package com.zbar.lib.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.zbar.lib.yijiepay.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本apk，通知栏显示进度，下载完成后打开安装
 */
public class UpdateService extends Service {

	/**
	 * One id for every notify and cancel, so each progress update replaces the same notification
	 * instead of adding another.
	 */
	private static final int NOTIFY_ID = 0;
	/**
	 * Values of Message.what sent from the download thread to handler.
	 */
	private static final int DOWN_PROGRESS = 1;
	private static final int DOWN_OK = 2;
	private static final int DOWN_ERROR = 3;

	private String appName;
	private String downUrl;
	private File apkFile;
	private NotificationManager notificationManager;
	private Notification notification;
	private RemoteViews contentView;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		appName = intent.getStringExtra("Key_App_Name");
		downUrl = intent.getStringExtra("Key_Down_Url");
		// The file is named after the app-name extra and placed at the root of external storage;
		// FileOutputStream truncates any earlier file of that name.
		apkFile = new File(Environment.getExternalStorageDirectory(), appName);

		// 通知栏进度
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		contentView = new RemoteViews(getPackageName(), R.layout.notification_item);
		contentView.setTextViewText(R.id.notificationTitle, appName + getString(R.string.is_downing));
		contentView.setTextViewText(R.id.notificationPercent, "0%");
		// The maximum is 100, so the progress value is the percentage itself.
		contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
		notification = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContent(contentView).setOngoing(true).build();
		notificationManager.notify(NOTIFY_ID, notification);

		new Thread(downRunnable).start();
		// The system will not recreate the service to resume a download if the process is killed.
		return START_NOT_STICKY;
	}

	/**
	 * Created in a field initializer while the service is constructed, so it is bound to that
	 * thread's looper; all view and notification changes go through here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_PROGRESS:
				// arg1 carries the whole percentage computed by the download loop.
				contentView.setTextViewText(R.id.notificationPercent, msg.arg1 + "%");
				contentView.setProgressBar(R.id.notificationProgress, 100, msg.arg1, false);
				notificationManager.notify(NOTIFY_ID, notification);
				break;
			case DOWN_OK:
				notificationManager.cancel(NOTIFY_ID);
				// 打开安装
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(apkFile),
						"application/vnd.android.package-archive");
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(install);
				stopSelf();
				break;
			case DOWN_ERROR:
				contentView.setTextViewText(R.id.notificationTitle, appName + getString(R.string.down_fail));
				// Assigning replaces the flags that setOngoing set, so the failure notice can be
				// dismissed by a tap.
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notificationManager.notify(NOTIFY_ID, notification);
				stopSelf();
				break;
			}
		}
	};

	private Runnable downRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(downUrl).openConnection();
				// This is -1 when the server sends no length; the download still runs but posts no
				// progress messages.
				int total = conn.getContentLength();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(apkFile);
				byte[] buf = new byte[4096];
				int count = 0, len, percent = 0;
				while ((len = is.read(buf)) != -1) {
					fos.write(buf, 0, len);
					count += len;
					// 每增加1%刷新一次
					if (total > 0 && count * 100L / total > percent) {
						percent = (int) (count * 100L / total);
						handler.sendMessage(handler.obtainMessage(DOWN_PROGRESS, percent, 0));
					}
				}
				fos.close();
				is.close();
				handler.sendEmptyMessage(DOWN_OK);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(DOWN_ERROR);
			}
		}
	};
}
