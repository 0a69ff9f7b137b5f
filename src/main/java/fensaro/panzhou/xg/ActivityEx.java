/*
 * Base Activity that screens extend to get shared setup and UI helpers. onCreate initializes the
 * request queue and the process-wide image loader. Each progress, toast and alert helper posts its
 * work through runOnUiThread, so network callbacks and worker threads can call it directly. A
 * single progress dialog is created lazily and reused, and it is dismissed in onDestroy so it does
 * not outlive the window.
 */
package fensaro.panzhou.xg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import fensaro.panzhou.xg.model.RequestManager;

/**
 * 所有界面的基类：进度框、提示信息、错误信息
 */
public class ActivityEx extends Activity {

	public String errMsg = "";

	private ProgressDialog mProgressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RequestManager.init(getApplicationContext());
		// ImageLoader is a singleton shared by every Activity, and this onCreate runs for each
		// screen, so it is initialized only the first time.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(
					ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
	}

	// 标签页中的子界面以父界面作为对话框的窗口
	private Context dialogContext() {
		return getParent() != null ? getParent() : this;
	}

	public void showProgressDialog(int resId) {
		showProgressDialog(getString(resId));
	}

	public void showProgressDialog(final String msg) {
		// Posting to the UI thread lets callers on any thread use this; the dialog work itself
		// must run on the main thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog is created on first use and reused afterwards, so later calls only
				// change the message. Its window context is fixed at creation time.
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(dialogContext());
					mProgressDialog.setCancelable(false);
				}
				mProgressDialog.setMessage(msg);
				mProgressDialog.show();
			}
		});
	}

	public void closeProgressDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		});
	}

	public void showToast(final String msg) {
		// A null message is dropped here, whereas the dialog helpers pass their message through
		// unchanged.
		if (msg == null) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ActivityEx.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void showToast(int resId) {
		showToast(getString(resId));
	}

	public void showErrMsg(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(dialogContext()).setTitle(R.string.Prompt)
						.setMessage(msg).show();
			}
		});
	}

	public void showErrMsgWithConfirm(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(dialogContext()).setTitle(R.string.Prompt)
						.setMessage(msg).setPositiveButton(R.string.OK, null).show();
			}
		});
	}

	public void showSuccessMsg() {
		// This shows whatever a subclass last stored in errMsg, with an OK button. errMsg starts
		// as an empty string.
		showErrMsgWithConfirm(errMsg);
	}

	@Override
	protected void onDestroy() {
		// Dismissing the dialog before the window goes away keeps a still-showing dialog from
		// leaking the Activity's window.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}
}
