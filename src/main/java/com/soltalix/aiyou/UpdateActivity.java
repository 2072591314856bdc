/*
 * Downloads a newer APK named by the VersionData passed in the launching intent and hands it to
 * the system installer. onCreate shows the version number and notes, takes the file name from the
 * URL and starts downloadApkThread. That thread streams the file into the external storage
 * download folder and updates the shared count, length and progress fields as it goes. It reports
 * through mHandler, which runs on the main thread to redraw progress, start installation or show
 * an error. A confirmation dialog lets the user cancel, which sets cancelUpdate to stop the loop.
 */
package com.soltalix.aiyou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltalix.aiyou.demain.VersionData;
import com.soltalix.aiyou.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 版本更新
 * 
 */

public class UpdateActivity extends Activity implements View.OnClickListener {
	/* 下载中 */
	private static final int DOWN_UPDATE = 1;
	/* 下载结束 */
	private static final int DOWN_OVER = 2;
	/* 下载错误 */
	private static final int DOWN_ERROR = 3;

	/**
	 * Set once in onCreate from the "version" intent extra; the download thread reads versionUrl
	 * from it.
	 */
	VersionData versionData;
	/**
	 * Replaced in onCreate by the last path segment of versionUrl; both the download and the
	 * install step resolve it under mSavePath through apkFileIn.
	 */
	String APP_NAME = "AiYou.apk";

	ImageButton backBtn;
	TextView titleTv;

	// 更新版本号，更新内容
	private TextView verCode;
	private TextView updateContent;

	private TextView apkFileSize;
	private TextView downPercent;
	private TextView downSize;

	private ProgressBar mProgress;
	/**
	 * External storage root plus "download"; the thread assigns it before any DOWN_OVER is sent,
	 * so InstallApplication sees it set.
	 */
	private String mSavePath;
	/**
	 * Percentage from 0 to 100 computed by the thread, e.g. 512000 of 1024000 bytes gives
	 * (int)(0.5 * 100) = 50.
	 */
	private int progress;
	// 是否取消更新
	private boolean cancelUpdate = false;

	/**
	 * Uses the "package:" URI form that ACTION_DELETE expects in UnInstallApplication.
	 */
	public static final String packageName = "package:com.soltalix.aiyou";

	/**
	 * Bytes read so far and the server's Content-Length; written by the download thread, read by
	 * the handler, and reset to 0 on error or exit.
	 */
	int count = 0;
	long length = 0;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Runs on the main thread, where view updates are allowed, and turns the worker's message
		// codes into UI work.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 正在下载
			case DOWN_UPDATE:
				mProgress.setProgress(progress);

				// Shows e.g. "50" followed by the percent string resource.
				downPercent.setText(new StringBuilder(String.valueOf(progress))
						.append(getString(R.string.percent)).toString());

				downSize.setText(new StringBuilder(Util.formatFileSize(count))
						.append("/").append(Util.formatFileSize(length))
						.toString());

				apkFileSize.setText(Util.formatFileSize(length));

				break;
			// 下载结束
			case DOWN_OVER:
				InstallApplication();
				break;

			case DOWN_ERROR:
				count = 0;
				length = 0;
				showDownError();
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_update);

		versionData = (VersionData) getIntent().getSerializableExtra("version");

		mProgress = (ProgressBar) findViewById(R.id.update_progress);

		backBtn = (ImageButton) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);

		titleTv = (TextView) findViewById(R.id.title_name);
		titleTv.setText(getString(R.string.version_down_title));

		verCode = (TextView) findViewById(R.id.version_code);
		apkFileSize = (TextView) findViewById(R.id.version_size);

		downPercent = (TextView) findViewById(R.id.version_down_precent);
		downSize = (TextView) findViewById(R.id.version_down_size);

		updateContent = (TextView) findViewById(R.id.version_content);

		// 填充版本号
		if (versionData != null && !Util.isEmpty(versionData.versionNo)) {
			verCode.setText(versionData.versionNo);
		} else {
			verCode.setText("");
		}

		// 填充更新内容
		if (versionData != null && !Util.isEmpty(versionData.note)) {
			// A '#' in the server note marks a line break, so "Fix A#Fix B" becomes two lines.
			versionData.note = versionData.note.replaceAll("#", "\n");
			updateContent.setText(versionData.note);
		}

		// 解析对应的更新版本名称
		if (versionData != null && !Util.isEmpty(versionData.versionUrl)) {
			// A URL needs both a '/' and ".apk" to be accepted; e.g. ".../files/AiYou-2.apk" gives
			// APP_NAME "AiYou-2.apk", otherwise the error dialog closes the activity without
			// downloading.
			int index = versionData.versionUrl.trim().lastIndexOf("/");
			int indexStuff = versionData.versionUrl.trim().lastIndexOf(".apk");
			if (index != -1 && indexStuff != -1) {
				APP_NAME = versionData.versionUrl.substring(index + 1);
				downloadApk();
			} else {
				showError();
			}
		} else {
			showError();
		}
	}

	private void downloadApk() {
		new downloadApkThread().start();
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			showQuitDownActivityDlg();
		}
	}

	@Override
	public void onBackPressed() {
		showQuitDownActivityDlg();
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the first back press to ask for confirmation instead of leaving at once;
		// repeats from a held key go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			showQuitDownActivityDlg();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void showQuitDownActivityDlg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ipad_btn_info_over);
		builder.setTitle(getString(R.string.alert_info));
		builder.setMessage(getString(R.string.version_down_cancel_msg));
		// The positive button carries the "no" label and only closes the dialog; the negative
		// "yes" button runs onExit.
		builder.setPositiveButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});

		builder.setNegativeButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						onExit();
					}
				});

		builder.show();
	}

	/**
	 * 退出
	 */
	public void onExit() {
		count = 0;
		length = 0;
		// Makes the download loop stop after its current chunk, so the partial file is closed and
		// not written further.
		cancelUpdate = true;
		finish();
	}

	public void showError() {
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.alert_info))
				.setMessage(getString(R.string.version_down_error))
				.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								UpdateActivity.this.finish();
							}
						}).create();
		dialog.show();
	}

	public void showDownError() {
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.version_title))
				.setMessage(getString(R.string.version_new_error))
				.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								UpdateActivity.this.finish();
							}
						}).create();
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 安装程序
	public void InstallApplication() {
		File apkfile;
		try {
			// Goes through apkFileIn so the file launched is the one the thread wrote; if that
			// check throws, nothing is installed.
			apkfile = apkFileIn(mSavePath);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		if (apkfile.exists()) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
					"application/vnd.android.package-archive");
			startActivity(i);
		}
	}

	private File apkFileIn(String dir) throws IOException {
		// Canonicalizing both paths resolves ".." and links, so a name like "../x.apk" ends up
		// outside base, fails the prefix check and throws IOException instead of writing
		// elsewhere.
		File base = new File(dir).getCanonicalFile();
		File apkFile = new File(base, APP_NAME).getCanonicalFile();
		if (!apkFile.getPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("Invalid file name: " + APP_NAME);
		}
		return apkFile;
	}

	public void UnInstallApplication(String packageName) {
		Uri packageURI = Uri.parse(packageName);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		startActivity(uninstallIntent);
	}

	/**
	 * 下载apk文件
	 */
	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				// When external storage is not mounted the thread ends without sending any
				// message, and the screen stays as it is.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String sdpath = Environment.getExternalStorageDirectory()
							+ "/";
					mSavePath = sdpath + "download";
					File apkFile = apkFileIn(mSavePath);
					URL url = new URL(versionData.versionUrl);

					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					// 获取文件大小
					length = conn.getContentLength();

					InputStream is = conn.getInputStream();

					File file = new File(mSavePath);
					// 判断文件目录是否存在
					if (!file.exists()) {
						// mkdir creates only the last directory level; the target file is opened
						// right after.
						file.mkdir();
					}
					FileOutputStream fos = new FileOutputStream(apkFile);

					byte buf[] = new byte[1024];
					do {
						// Each read fills at most 1024 bytes; count and progress are updated and
						// posted before the chunk is written.
						int numread = is.read(buf);
						count += numread;
						// 计算进度条位置
						progress = (int) (((float) count / length) * 100);

						// 更新进度
						mHandler.sendEmptyMessage(DOWN_UPDATE);
						// A read of -1 marks the end of the stream; DOWN_OVER then triggers
						// installation on the main thread.
						if (numread <= 0) {
							// 下载完成通知安装
							mHandler.sendEmptyMessage(DOWN_OVER);
							break;
						}
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);// 点击取消就停止下载.
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				// Bad URLs and I/O failures both end in DOWN_ERROR, which resets the counters and
				// shows a dialog that finishes the activity.
				mHandler.sendEmptyMessage(DOWN_ERROR);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_ERROR);
			}
		}
	}
}
