/*
 * Base screen for reports that carry photo and video attachments. Subclasses call setContentView,
 * then initAttachViews, build their JSON and call postReport. postReport either shows success,
 * uploads mAttachList under the returned id and finishes, or calls reportFailed, which calls the
 * subclass's saveOffline. Captured files are copied into the app's external files folders and
 * their paths gathered in mAttachList.
 */
package fensaro.panzhou.xg.Report;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;

import fensaro.panzhou.xg.ActivityEx;
import fensaro.panzhou.xg.Attach.FileUploadTask;
import fensaro.panzhou.xg.Attach.IFileUpload;
import fensaro.panzhou.xg.R;
import fensaro.panzhou.xg.model.RequestManager;
import fensaro.panzhou.xg.util.CommonFunc;
import fensaro.panzhou.xg.util.LogUtil;
import fensaro.panzhou.xg.view.MyGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 带照片、录像附件的上报界面：拍照、录像保存到应用的外部文件目录，上报成功后以返回的编号上传附件，
 * 上报被拒绝或失败时交给子类保存为离线数据，返回键询问是否放弃上报
 */
abstract class AttachReportActivity extends ActivityEx {

	/**
	 * Request codes that onActivityResult uses to tell a photo result from a video result.
	 */
	private static final int REQUEST_PHOTO = 1;
	private static final int REQUEST_VIDEO = 2;

	private NineGridViewClickAdapter mPicAdapter;
	private ArrayAdapter<String> mVideoAdapter;
	/**
	 * Backing list for the photo grid; each entry points both thumbnail and full image at the same
	 * saved file.
	 */
	private ArrayList<ImageInfo> mImageInfos = new ArrayList<ImageInfo>();
	/**
	 * Absolute paths of every saved photo and video, in capture order; uploaded after success or
	 * serialized by subclasses when saving offline.
	 */
	protected ArrayList<String> mAttachList = new ArrayList<String>();

	/** 附件文件名前缀 */
	protected abstract String attachPrefix();

	/** 上报被拒绝或失败：保存为离线数据 */
	protected abstract void saveOffline();

	/** 绑定 tv_camera、tv_video 和两个附件表格 camera_grid、video_grid */
	protected void initAttachViews() {
		findViewById(R.id.tv_camera).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PHOTO);
			}
		});
		findViewById(R.id.tv_video).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO);
			}
		});
		mPicAdapter = new NineGridViewClickAdapter(this, mImageInfos);
		((NineGridView) findViewById(R.id.camera_grid)).setAdapter(mPicAdapter);
		mVideoAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((MyGridView) findViewById(R.id.video_grid)).setAdapter(mVideoAdapter);
	}

	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.information);
		builder.setTitle(R.string.Prompt);
		builder.setMessage(R.string.exitlivecase);
		// Not cancelable, so the user must choose; only OK finishes the screen, and Cancel leaves
		// the report open.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setNegativeButton(R.string.Cancel, null);
		builder.create().show();
	}

	/**
	 * 照片取相机返回的图片，视频取相机返回的文件
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture or a missing intent adds nothing.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		try {
			if (requestCode == REQUEST_PHOTO) {
				// The capture intent carries no output file, so the camera returns a small bitmap
				// in the "data" extra, which is saved here as a JPEG at quality 90.
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				File file = newAttachFile(Environment.DIRECTORY_PICTURES, ".jpg");
				OutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				mAttachList.add(file.getAbsolutePath());
				ImageInfo info = new ImageInfo();
				info.setThumbnailUrl(Uri.fromFile(file).toString());
				info.setBigImageUrl(Uri.fromFile(file).toString());
				mImageInfos.add(info);
				mPicAdapter.setImageInfoList(mImageInfos);
			} else if (requestCode == REQUEST_VIDEO) {
				File file = newAttachFile(Environment.DIRECTORY_MOVIES, ".mp4");
				// The video's content URI is copied in 8 KB chunks into the app's own file, so the
				// stored path does not depend on the camera app's storage.
				InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				in.close();
				out.close();
				mAttachList.add(file.getAbsolutePath());
				mVideoAdapter.add(file.getName());
			}
		} catch (Exception e) {
			LogUtil.e("保存附件失败: " + e.getMessage());
			showToast(R.string.exp_attachnotexist);
		}
	}

	private File newAttachFile(String type, String ending) {
		File dir = getExternalFilesDir(type);
		dir.mkdirs();
		// Example: prefix "event" and time 12345 give "event_12345.jpg" in the pictures folder.
		return new File(dir, attachPrefix() + "_" + System.currentTimeMillis() + ending);
	}

	/**
	 * POST 上报到 path；回复中 resultKey 的值为空或 "0"（拒绝）以及请求失败都保存为离线数据
	 */
	protected void postReport(String path, JSONObject params, final String resultKey) {
		String url = CommonFunc.GetServer(this) + path;
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonobj) {
						// optString returns "" for a missing key, so a reply without resultKey
						// counts as rejected, like "0". For example, {"ReportEventResult":"57"}
						// leads to showPostSuccess("57").
						String result = jsonobj.optString(resultKey);
						LogUtil.i(resultKey + " is " + result);
						if (result.equals("") || result.equals("0")) {
							reportFailed();
						} else {
							// The caller opened the progress dialog before posting; both branches
							// close it, here directly and in reportFailed.
							closeProgressDialog();
							showPostSuccess(result);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						reportFailed();
					}
				});
		RequestManager.getRequestQueue().add(request);
	}

	protected void reportFailed() {
		closeProgressDialog();
		errMsg = getString(R.string.exp_livecase);
		showErrMsgWithConfirm(errMsg);
		// Runs after the error dialog is shown; the screen stays open.
		saveOffline();
	}

	/**
	 * 上报成功：提示后以返回的编号上传附件
	 */
	private void showPostSuccess(final String id) {
		AlertDialog.Builder builderRep = new AlertDialog.Builder(this);
		builderRep.setTitle(R.string.Prompt);
		builderRep.setIcon(R.drawable.ok);
		builderRep.setMessage(R.string.live_case_post_success);
		builderRep.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Attachment upload starts only after the user confirms, and it uses the id the
				// server returned.
				uploadAttachments(id);
			}
		});
		builderRep.setCancelable(false);
		builderRep.create().show();
	}

	private void uploadAttachments(final String id) {
		// With no attachments, the screen closes right away.
		if (mAttachList.isEmpty()) {
			finish();
			return;
		}
		new FileUploadTask(this, mAttachList, id, 0, new IFileUpload() {
			@Override
			public void OnUploadEnd(int error, ArrayList<String> lstUnUploaded) {
				LogUtil.i("attachments upload end: " + error);
				// The subclass hook runs before finish, while the activity is still valid as a
				// Context.
				onAttachmentsUploaded(id, lstUnUploaded);
				finish();
			}
		}, true).execute();
	}

	/** 附件上传结束，lstUnUploaded 为上传失败的文件 */
	protected void onAttachmentsUploaded(String id, ArrayList<String> lstUnUploaded) {
	}
}
