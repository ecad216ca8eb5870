/*
 * Offers and installs app updates. checkUpdate fetches the server's version record as JSON, and if
 * its serverCode is greater than the installed versionCode, a notice dialog asks the user.
 * Agreeing opens a progress dialog and starts a background download that writes the apk to the
 * download folder of external storage. The download reports through mHandler, which moves the bar
 * and, once the file is complete, closes the dialog and opens the installer. The progress and
 * cancel fields are shared between the download thread and the thread that created this object.
 */
package com.zbar.lib.service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zbar.lib.app.ApiUtils;
import com.zbar.lib.bean.UpdateApp;
import com.zbar.lib.tools.JsonUtil;
import com.zbar.lib.yijiepay.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检查软件更新：服务器版本号大于本机版本号时提示，下载新的apk并打开安装
 */
public class UpdateManager {

	/**
	 * Message codes the download thread sends to mHandler.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private Context mContext;
	private UpdateApp mUpdateApp;
	private String mSavePath;
	/**
	 * Percent done, written by the download thread and read by mHandler.
	 */
	private int progress;
	/**
	 * Set by the cancel button; the download loop checks it before each read.
	 */
	private boolean cancelUpdate = false;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	/**
	 * Bound to the looper of the thread that constructs UpdateManager, so the dialog and bar are
	 * touched on that thread rather than on the download thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				// Runs only after the file is closed, because the thread sends DOWNLOAD_FINISH
				// only after closing both streams.
				installApk();
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 读取服务器上的版本信息，有新版本时提示更新
	 */
	public void checkUpdate() {
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, ApiUtils.UPDATE_APP_URL, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo.result != null && !responseInfo.result.equals("")) {
					mUpdateApp = JsonUtil.json2Bean(responseInfo.result, new TypeToken<UpdateApp>() {
					});
					// The parsed record stays in mUpdateApp, where the download and install steps
					// later read the url and apk name.
					if (isUpdate()) {
						showNoticeDialog();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	private boolean isUpdate() {
		// Stays 0 if the package lookup fails, so any positive server code then offers an update.
		int versionCode = 0;
		try {
			versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// A serverCode of "12" against an installed 11 offers an update, "11" does not, and a null
		// or empty code never does.
		return mUpdateApp != null && mUpdateApp.getServerCode() != null && !mUpdateApp.getServerCode().equals("")
				&& Integer.valueOf(mUpdateApp.getServerCode()) > versionCode;
	}

	private void showNoticeDialog() {
		new AlertDialog.Builder(mContext).setTitle(R.string.soft_update_title).setMessage(R.string.soft_update_info)
				.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				}).setNegativeButton(R.string.soft_update_later, null).show();
	}

	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mDownloadDialog = new AlertDialog.Builder(mContext).setTitle(R.string.soft_updating).setView(v)
				.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only sets the flag. The download thread notices it at its next read,
						// stops, and skips DOWNLOAD_FINISH, so nothing is installed.
						cancelUpdate = true;
					}
				}).show();
		// Called after the dialog exists, because the first progress message already uses
		// mProgress.
		downloadApk();
	}

	/**
	 * 在线程中把apk下载到 sd卡/download 目录
	 */
	private void downloadApk() {
		new Thread() {
			public void run() {
				try {
					// Set on the download thread; installApk reads it later, after DOWNLOAD_FINISH
					// has been sent.
					mSavePath = Environment.getExternalStorageDirectory() + "/download";
					HttpURLConnection conn = (HttpURLConnection) new URL(mUpdateApp.getUrl()).openConnection();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					// Creates the folder and any missing parents; an existing folder is left as it
					// is.
					new File(mSavePath).mkdirs();
					FileOutputStream fos = new FileOutputStream(new File(mSavePath, mUpdateApp.getApkname()));
					int count = 0;
					byte[] buf = new byte[1024];
					int numread;
					while (!cancelUpdate && (numread = is.read(buf)) > 0) {
						count += numread;
						// Float division keeps the fraction until the final cast, so 512 of 2048
						// bytes gives 25. Each chunk of up to 1024 bytes sends one progress
						// message.
						progress = (int) (((float) count / length) * 100);
						mHandler.sendEmptyMessage(DOWNLOAD);
						fos.write(buf, 0, numread);
					}
					fos.close();
					is.close();
					// A cancelled download ends here without the finish message.
					if (!cancelUpdate) {
						mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
					}
				} catch (Exception e) {
					// Any error is only printed, so no finish message is sent and no install
					// starts.
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 打开下载的apk进行安装
	 */
	private void installApk() {
		File apkfile = new File(mSavePath, mUpdateApp.getApkname());
		Intent i = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type sends this view intent to the system installer for the
		// downloaded file.
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		mContext.startActivity(i);
	}

}
