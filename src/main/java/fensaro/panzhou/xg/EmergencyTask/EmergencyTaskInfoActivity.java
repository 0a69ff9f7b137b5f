/*
 * Shows the details of one completed emergency task and its photo and video attachments. onCreate
 * reads the task from the "intent_emergency_task" extra and initView fills read-only text fields
 * from it, so the extra must be present. initView also sets up empty photo and video grids.
 * getAttachments then sends a Volley GET for the task's attachments, parses the body with Gson and
 * posts the result to the handler as a message. getSuccess splits the files into images and videos
 * by file type and loads them into the two grids; a parse failure or network error is shown as a
 * toast instead.
 */
package fensaro.panzhou.xg.EmergencyTask;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;

import fensaro.panzhou.xg.ActivityEx;
import fensaro.panzhou.xg.Attach.AttchAdapterForResultBean;
import fensaro.panzhou.xg.Data.AttachmentsBean;
import fensaro.panzhou.xg.Data.ExecutedTaskResult;
import fensaro.panzhou.xg.Net.Constant_URL;
import fensaro.panzhou.xg.Net.OpenFileIntent;
import fensaro.panzhou.xg.Property;
import fensaro.panzhou.xg.R;
import fensaro.panzhou.xg.model.RequestManager;
import fensaro.panzhou.xg.util.CommonFunc;
import fensaro.panzhou.xg.util.CommonUtils;
import fensaro.panzhou.xg.util.LogUtil;
import fensaro.panzhou.xg.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class EmergencyTaskInfoActivity extends ActivityEx implements View.OnClickListener {
	/**
	 * Message codes sent by getAttachments; the handler dispatches each one to the method with the
	 * matching name.
	 */
	private final int getSuccess = 0;
	private final int getError = 1;
	private final int NetError = 2;
	private EmergencyTaskInfoActivity mContext;
	private LinearLayout ll_task_finish_time;
	private TextView task_time, task_finish_time, task_publisher, task_content;
	private MyGridView video_grid;
	private NineGridView camera_grid;
	private AttchAdapterForResultBean mVideoAdapter;// 视频适配器
	private NineGridViewClickAdapter mPicAdapter;
	private EditText feedbackContent;
	private ExecutedTaskResult mInfo;//传递过来的参数 详情
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case getSuccess:
					getSuccess(msg);
					break;
				case getError:
					getError(msg);
					break;
				case NetError:
					NetError(msg);
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emergency_tasks_report);
		mContext = this;
		// initView dereferences mInfo straight away, so starting this screen without the extra
		// fails.
		mInfo = (ExecutedTaskResult)getIntent().getSerializableExtra("intent_emergency_task");
		initView();
		getAttachments();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.title_emergency_task_info);
		ll_task_finish_time = (LinearLayout) findViewById(R.id.ll_task_finish_time);
		ll_task_finish_time.setVisibility(View.VISIBLE);
		task_time = (TextView) findViewById(R.id.task_time);
		task_finish_time = (TextView) findViewById(R.id.task_finish_time);
		task_publisher = (TextView) findViewById(R.id.task_publisher);
		task_content = (TextView) findViewById(R.id.task_content);

		feedbackContent = (EditText) findViewById(R.id.feedbackContent);
		// The feedback box only displays the stored TaskFeedback: it is disabled, and its hint is
		// cleared so an empty value shows blank.
		feedbackContent.setEnabled(false);
		feedbackContent.setHint("");

		TextView tv_camera = (TextView) findViewById(R.id.tv_camera);
		TextView tv_video = (TextView) findViewById(R.id.tv_video);
		tv_camera.setText("照片展示：");
		tv_video.setText("视频展示：");

		Button task_upload_button = (Button) findViewById(R.id.task_upload_button);
		// The upload button belongs to the shared report layout and is hidden because this screen
		// only displays data.
		task_upload_button.setVisibility(View.GONE);

		task_time.setText(CommonUtils.ConvertDate(mInfo.TaskCreateTime));
		task_finish_time.setText(CommonUtils.ConvertDate(mInfo.TaskEndTime));
		task_publisher.setText(mInfo.TaskInvokerName);
		task_content.setText(mInfo.TaskContent);
		feedbackContent.setText(mInfo.TaskFeedback);

		camera_grid = (NineGridView) findViewById(R.id.camera_grid);
		video_grid = (MyGridView) findViewById(R.id.video_grid);


		ArrayList<ImageInfo> imageInfos = new ArrayList<>();

		// Starts with an empty image list; getSuccess later replaces it with the downloaded
		// images.
		mPicAdapter = new NineGridViewClickAdapter(this, imageInfos);
		camera_grid.setAdapter(mPicAdapter);

		BitmapFactory.decodeResource(this.getResources(),
				R.drawable.icon_video);
		// The video grid starts with no data until getSuccess calls setData with the video files.
		mVideoAdapter = new AttchAdapterForResultBean(this, null);
		video_grid.setAdapter(mVideoAdapter);

		//动态设置高度
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) camera_grid.getLayoutParams();
		// One row of 67 units for every 5 images, rounded up past a full row by the integer
		// division: here the list is empty, so (0/5 + 1) * 67 = 67, while 7 images would give (1 +
		// 1) * 67 = 134.
		params.height  = (imageInfos.size()/5  + 1) * (80 - 13 );
		camera_grid.setLayoutParams(params);

		Button btnReturn = (Button) findViewById(R.id.btnReturn);
		btnReturn.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnReturn:
				finish();
				break;
			default:
				break;
		}
	}


	private void getAttachments() {
		// 下载附件
		String url = CommonFunc.GetServer(mContext)
				+ Constant_URL.DOWNLOAD_FILE + mInfo.TaskId;
		LogUtil.e("url=" + url);
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogUtil.e("返回结果=" + response);
						Gson gson = new Gson();
						AttachmentsBean resultBean = null;
						try {
							// A malformed body throws JsonSyntaxException, which is caught so
							// resultBean stays null.
							resultBean = gson.fromJson(response, AttachmentsBean.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}


						// A body that fails to parse is sent as getError with the data error text
						// for the toast.
						if (resultBean != null) {
							handler.sendMessage(handler.obtainMessage(getSuccess, resultBean));
						} else
							handler.sendMessage(handler.obtainMessage(getError, getString(R.string.exp_getdata)));

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.e("返回错误=" + error);
				// Volley failures carry the error's message text to NetError for the toast.
				handler.sendMessage(handler.obtainMessage(NetError, error.getMessage()));
			}
		});
		RequestManager.getRequestQueue().add(request);
	}

	private void getSuccess(Message msg) {
		AttachmentsBean bean = (AttachmentsBean) msg.obj;
		// A response without an attachment list leaves both grids as they are.
		List<AttachmentsBean.GetAttachmentsResultBean> fileList = bean.getGetAttachmentsResult();
		if (fileList != null) {
			ArrayList<AttachmentsBean.GetAttachmentsResultBean> images = new ArrayList<AttachmentsBean.GetAttachmentsResultBean>();
			ArrayList<AttachmentsBean.GetAttachmentsResultBean> videos = new ArrayList<>();

			for (int i = 0; i < fileList.size(); i++) {
				AttachmentsBean.GetAttachmentsResultBean fileBean = fileList.get(i);
				// The image endings are checked first, so a type matching both arrays counts as an
				// image; types matching neither array are dropped.
				if (OpenFileIntent.checkEndsWithInStringArray(fileBean.getFileType(),
						getResources().getStringArray(R.array.fileEndingImage))) {
					images.add(fileBean);
				} else if (OpenFileIntent.checkEndsWithInStringArray(fileBean.getFileType(),
						getResources().getStringArray(R.array.fileEndingVideo))) {
					videos.add(fileBean);
				}
			}

			// 九宫格添加图片
			ArrayList<ImageInfo> mImageInfos = new ArrayList<>();
			try{
				for (int i = 0; i < images.size(); i++) {
					ImageInfo info = new ImageInfo();
					// The same full URL, ResourceAddr plus the file's relative URL, serves as both
					// thumbnail and large image, because no separate thumbnail is fetched.
					String realurl = Property.ResourceAddr
							+ images.get(i).getURL();
					info.setBigImageUrl(realurl);
					info.setThumbnailUrl(realurl);
					mImageInfos.add(info);
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}
			mPicAdapter.setImageInfoList(mImageInfos);
			// Setting the adapter again makes the nine-grid redraw with the new image list.
			camera_grid.setAdapter(mPicAdapter);

			mVideoAdapter.setData(videos, false);
		}
	}

	private void getError(Message msg) {
		Toast.makeText(getApplicationContext(), (String)msg.obj, Toast.LENGTH_SHORT).show();
	}

	private void NetError(Message msg) {
		Toast.makeText(getApplicationContext(), (String)msg.obj, Toast.LENGTH_SHORT).show();
	}
}
