/*
 * Shows whether offline patrol data and saved attachment files still wait to be sent, and lets the
 * user upload each kind. On every resume, updateContextView counts rows in six local tables, then
 * checkFileClear asks UploadFileDao for report ids that still have saved paths; the two checks
 * together set the text rows, the upload buttons and one shared state icon. Data upload runs
 * OfflineDataUpload on its own thread, and its callbacks post messages to myhandle so that views
 * change on the main thread. File upload starts one FileUploadTask per report id. A broadcast
 * receiver and a background count of emergency tasks show the notify icon.
 */
package fensaro.panzhou.xg.PatrolDataManage;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import fensaro.panzhou.xg.ActivityEx;
import fensaro.panzhou.xg.Attach.FileUploadTask;
import fensaro.panzhou.xg.Attach.IFileUpload;
import fensaro.panzhou.xg.Data.DisposalReport;
import fensaro.panzhou.xg.Data.EmergencyReport;
import fensaro.panzhou.xg.Data.ReportEvent;
import fensaro.panzhou.xg.Data.UploadFileDao;
import fensaro.panzhou.xg.Data.WatchTrack;
import fensaro.panzhou.xg.Data.WatchTrackPoint;
import fensaro.panzhou.xg.EmergencyTask.EmergencyTaskTabActivity;
import fensaro.panzhou.xg.EmergencyTask.UnExecutedTask;
import fensaro.panzhou.xg.Login.ISyncData;
import fensaro.panzhou.xg.Net.NetConnectCheck;
import fensaro.panzhou.xg.Patrol.PatrolTaskFinished;
import fensaro.panzhou.xg.R;
import fensaro.panzhou.xg.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class PatrolDataManageActivity extends ActivityEx {
	private Context mContext;
	private TextView tv_data_notify, tv_file_notify;
	private ImageView iv_state_icon;
	/**
	 * Message codes read by handleMessage; senders that need errMsg fill it in just before
	 * posting.
	 */
	private final int MSG_DATA_SYNC_FAIL = 1;
	private final int MSG_DATA_SYNC_SUCCEED = 2;
	private final int MSG_NO_NETWORK = 3;
	private final int MSG_UPDATE_EMERGENCY_NOTIFY = 4;
	private EmergencyReceiver emergencyReceiver;
	/**
	 * Written by the background thread in getEmergencyMsg and read by handleMessage once the
	 * message arrives.
	 */
	private int mEmergencyTaskNum;
	private Button btnUpload_info;
	private Button btnUpload_file;
	/**
	 * The handler is built while the activity is constructed on the main thread, so handleMessage
	 * can touch views. Every message closes the progress dialog first, including the emergency
	 * update that is sent outside any upload.
	 */
	private Handler myhandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			closeProgressDialog();
			switch (msg.what) {
			case MSG_NO_NETWORK:
				showErrMsg(errMsg);
				break;
			case MSG_DATA_SYNC_FAIL:
				showToast(R.string.upload_data_faild);
				break;
			// The data row and its button change here; the file check then sets the state icon.
			case MSG_DATA_SYNC_SUCCEED:
				tv_data_notify.setVisibility(View.VISIBLE);
				tv_data_notify.setTextColor(getResources().getColor(R.color.custom_green));
				tv_data_notify.setText(R.string.all_data_upload_finish);
				btnUpload_info.setVisibility(View.GONE);
				checkFileClear();
				break;
			case MSG_UPDATE_EMERGENCY_NOTIFY:
				ImageView nofityBtn = (ImageView) findViewById(R.id.notify_icon);
				// The message is sent only when the count exceeds the processed count, so this
				// branch normally shows the icon.
				if (mEmergencyTaskNum > 0) {
					nofityBtn.setVisibility(View.VISIBLE);
				} else {
					nofityBtn.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patrol_data_manage);
		mContext = this;
		regEmergencyReceiver();
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.patrol_data_manage);
		Button btnTask = (Button) findViewById(R.id.btnset);
		btnTask.setVisibility(View.VISIBLE);
		btnTask.setText(R.string.emergency_task);
		btnTask.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PatrolDataManageActivity.this, EmergencyTaskTabActivity.class);
				startActivity(intent);
				// Finishing after the start means Back on the task screen does not return here.
				finish();
			}
		});
		Button btnReturn = (Button) findViewById(R.id.btnReturn);
		btnReturn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnUpload_info = (Button) findViewById(R.id.btnUpload_info);
		btnUpload_info.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The connection is checked once, before the upload starts; a drop later is left
				// to the upload's own result.
				if (NetConnectCheck.isConnect(mContext)) {
					showProgressDialog(R.string.uploading_offline_data);
					// A failed kind is reported here; success shows once DeleteEnd finds every
					// table empty.
					ISyncData iSyncData = new ISyncData() {

						@Override
						public void SyncEnd(boolean ret) {
							// A successful sync posts nothing, because the final result comes from
							// DeleteEnd.
							if (!ret) {
								errMsg = getString(R.string.exp_data_sync);
								myhandle.sendEmptyMessage(MSG_DATA_SYNC_FAIL);
							}
						}
					};

					IDeleteDb iDeleteDb = new IDeleteDb() {

						@Override
						public void DeleteEnd(boolean ret) {
							if (ret) {
								myhandle.sendEmptyMessage(MSG_DATA_SYNC_SUCCEED);
							} else {
								errMsg = getString(R.string.exp_data_sync);
								myhandle.sendEmptyMessage(MSG_DATA_SYNC_FAIL);
							}
						}
					};

					// The callbacks only post messages, so they work even if OfflineDataUpload
					// calls them off the main thread.
					OfflineDataUpload thread = new OfflineDataUpload(PatrolDataManageActivity.this, iSyncData,
							iDeleteDb);
					thread.start();
				} else {
					errMsg = getString(R.string.no_network);
					myhandle.sendEmptyMessage(MSG_NO_NETWORK);
				}
			}
		});
		btnUpload_file = (Button) findViewById(R.id.btnUpload_file);
		btnUpload_file.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetConnectCheck.isConnect(mContext)) {
					UploadFileDao uploadFileDao = UploadFileDao.getInstance(getApplicationContext());
					List<String> allmReportId = uploadFileDao.getAllmReportId();
					// Each report id gets its own task, so toasts and dialogs arrive once per
					// report. With no ids, nothing runs and no message appears.
					for (String mReportId : allmReportId) {
						ArrayList<String> allFilePath = (ArrayList<String>) uploadFileDao.getAllFilePath(mReportId);
						UploadAttach(allFilePath, mReportId);
					}
				} else {
					errMsg = getString(R.string.no_network);
					myhandle.sendEmptyMessage(MSG_NO_NETWORK);
				}
			}
		});
	}

	private void UploadAttach(ArrayList<String> list, final String mReportId) {
		// An empty path list shows a toast and starts no task.
		if (list.size() == 0) {
			showToast("没有数据上传!");
		} else {
			final UploadFileDao uploadFileDao = UploadFileDao.getInstance(getApplicationContext());
			IFileUpload iupload = new IFileUpload() {
				@Override
				public void OnUploadEnd(int ret, ArrayList<String> lstFail) {
					LogUtil.i(" patrol task report upload file result is " + ret);
					switch (ret) {
					case FileUploadTask.RET_UPLOAD_SUCCEED:
						// The saved paths are removed first, then checkFileClear reads the ids
						// again, so the file row turns green only once no report has paths left.
						uploadFileDao.clearFilePath(mReportId);
						LogUtil.e("之前上传失败的附件,已上传完毕,ReportId=" + mReportId);
						showToast("上传成功");
						checkFileClear();
						break;
					case FileUploadTask.RET_UPLOAD_FAIL:
						// All paths for the report are cleared, then only the files in lstFail are
						// written back, so the stored set shrinks to the failed files. When a file
						// is missing, the stored paths stay as they were.
						uploadFileDao.clearFilePath(mReportId);
						ShowContinue2Upload(lstFail, mReportId);
						break;
					case FileUploadTask.RET_FILE_NOT_EXIST:
						showToast(R.string.exp_attachnotexist);
						break;
					default:
						break;
					}
				}
			};

			FileUploadTask upload = new FileUploadTask(this, list, mReportId, 0,
					iupload, true);
			upload.execute();
		}
	}

	public void ShowContinue2Upload(ArrayList<String> list, String mReportId) {
		// With a null or empty list nothing is stored and no dialog appears; after a failed upload
		// has cleared the paths, the report then has no stored paths.
		if (list == null || list.size() == 0) {
			return;
		}
		UploadFileDao uploadFileDao = UploadFileDao.getInstance(getApplicationContext());
		for (String path : list) {
			uploadFileDao.addFilePath(mReportId, path);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("提示").setMessage("文件已保存在数据库，网络好的时候可以再次上传").setPositiveButton("好的",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both rows are checked again on every return to the screen, so the view reflects uploads
		// finished on other screens.
		updateContextView();
		getEmergencyMsg();
	}

	@Override
	protected void onDestroy() {
		unRegEmergencyReceiver();
		super.onDestroy();
	}
	

	private void getEmergencyMsg() {
		if (NetConnectCheck.isConnect(this)) {
			new Thread() {
				@Override
				public void run() {
					mEmergencyTaskNum = UnExecutedTask.checkEmergencyMsg(mContext);
					// For example, 3 tasks found with 3 already processed sends nothing, and the
					// icon keeps whatever visibility it had.
					if (mEmergencyTaskNum > UnExecutedTask.getEmergencyProcessCount(mContext)) {
						myhandle.sendEmptyMessage(MSG_UPDATE_EMERGENCY_NOTIFY);
					}
				}
			}.start();
		} else {
			LogUtil.i("PatrolDataManageActivity network disconnect don't check emergency task tv_data_notify msg!");
		}
	}

	private void updateContextView() {
		// The views are looked up again on each resume; btnUpload_file keeps the reference set in
		// onCreate.
		tv_data_notify = (TextView) findViewById(R.id.tv_data_notify);
		tv_file_notify = (TextView)findViewById(R.id.tv_file_notify);
		iv_state_icon = (ImageView) findViewById(R.id.iv_state_icon);
		btnUpload_info = (Button) findViewById(R.id.btnUpload_info);
		// The data row sets the icon first. checkFileClear runs afterwards and sets it again; the
		// finished icon shows only when no data waits either.
		if (OfflineDataCheck(this) == true) {
			tv_data_notify.setVisibility(View.VISIBLE);
			tv_data_notify.setTextColor(getResources().getColor(R.color.custom_yello));
			tv_data_notify.setText(R.string.please_upload_offlinedata);
			btnUpload_info.setVisibility(View.VISIBLE);
			iv_state_icon.setImageResource(R.drawable.icon_not_finish);
		} else {
			tv_data_notify.setVisibility(View.VISIBLE);
			tv_data_notify.setTextColor(getResources().getColor(R.color.custom_green));
			tv_data_notify.setText(R.string.all_data_upload_finish);
			btnUpload_info.setVisibility(View.GONE);
			iv_state_icon.setImageResource(R.drawable.icon_finish);
		}
		
		// This must run after the data row, because it sets the shared icon last.
		checkFileClear();
	}

	/**
	 * A null or empty id list counts as no files waiting.
	 */
	private void checkFileClear() {
		UploadFileDao uploadFileDao = UploadFileDao.getInstance(getApplicationContext());
		List<String> allmReportId = uploadFileDao.getAllmReportId();
		if (allmReportId != null && allmReportId.size() > 0) {
			clearFileNot();
		} else {
			clearFileSuccess();
		}
	}
	
	private void clearFileNot(){
		tv_file_notify.setVisibility(View.VISIBLE);
		tv_file_notify.setTextColor(getResources().getColor(R.color.custom_yello));
		tv_file_notify.setText(R.string.please_upload_offlinedata_1);
		btnUpload_file.setVisibility(View.VISIBLE);
		iv_state_icon.setImageResource(R.drawable.icon_not_finish);
	}
	private void clearFileSuccess(){
		tv_file_notify.setVisibility(View.VISIBLE);
		tv_file_notify.setTextColor(getResources().getColor(R.color.custom_green));
		tv_file_notify.setText(R.string.all_data_upload_finish_1);
		btnUpload_file.setVisibility(View.GONE);
		// The icon has to cover both rows. For example, with no saved files but two rows in
		// ReportEvent, it stays not finished.
		iv_state_icon.setImageResource(OfflineDataCheck(this) ? R.drawable.icon_not_finish : R.drawable.icon_finish);
	}

	/**
	 * Returns true when any of the six counts is non-zero. The && chain stops at the first
	 * non-empty table, so later tables are not counted.
	 */
	private boolean OfflineDataCheck(Context mContext) {
		boolean ret = true;
		if ((ReportEvent.GetReportEventCount(mContext) == 0)
				&& (DisposalReport.GetReportEventCount(mContext) == 0)
				&& (EmergencyReport.GetReportEventCount(mContext) == 0)
				&& (WatchTrack.GetReportEventCount(mContext) == 0)
				&& (PatrolTaskFinished.GetReportEventCount(mContext) == 0)
				&& (WatchTrackPoint.GetAddWatchTrackCount(mContext) == 0)) {
			LogUtil.i(" patrol data manage check offline data return false");
			ret = false;
		} else {
			ret = true;
		}
		return ret;
	}

	private void regEmergencyReceiver() {
		emergencyReceiver = new EmergencyReceiver();
		IntentFilter filter = new IntentFilter();
		// Only broadcasts with exactly this action reach the receiver.
		filter.addAction("newEmergencyTask");
		registerReceiver(emergencyReceiver, filter);
	}

	private void unRegEmergencyReceiver() {
		// The receiver is registered in onCreate, and the check skips unregistering when the field
		// was never set.
		if (emergencyReceiver != null) {
			unregisterReceiver(emergencyReceiver);
		}
	}

	private void showNotify() {
		ImageView image = (ImageView) findViewById(R.id.notify_icon);
		image.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the icon on every broadcast, without the count comparison used in getEmergencyMsg.
	 * Registered without a handler, it runs on the main thread and can touch the view directly.
	 */
	private class EmergencyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			showNotify();
		}

	}
}
