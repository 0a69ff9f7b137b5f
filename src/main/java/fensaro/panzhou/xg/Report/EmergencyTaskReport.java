/*
 * Feedback screen for one emergency task, with its details taken from the intent extras "taskId",
 * "tasktime", "taskinvokername" and "content". Submitting needs non-blank feedback and posts it
 * with the task marked executed through postReport. On failure it saves an EmergencyReport with
 * the attachment paths and removes the task from the cached pending list.
 */
package fensaro.panzhou.xg.Report;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import fensaro.panzhou.xg.Data.EmergencyReport;
import fensaro.panzhou.xg.Data.ExecutedTaskResult;
import fensaro.panzhou.xg.EmergencyTask.UnExecutedTask;
import fensaro.panzhou.xg.Net.Constant_URL;
import fensaro.panzhou.xg.R;
import fensaro.panzhou.xg.util.CommonFunc;
import fensaro.panzhou.xg.util.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 应急任务反馈：填写反馈内容，拍照、录像，提交到服务器；提交失败时保存为离线数据
 */
public class EmergencyTaskReport extends AttachReportActivity implements View.OnClickListener {

	// 反馈后的任务状态：已执行
	private static final String TASK_STATUS_EXECUTED = "1";

	/**
	 * From the "taskId" extra; also names the attachment files, through attachPrefix.
	 */
	private String taskId;
	private EditText mFeedback;
	/**
	 * The feedback text as typed, untrimmed; saveOffline reuses it, so it must be set before any
	 * post.
	 */
	private String mContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emergency_tasks_report);
		Bundle bundle = getIntent().getExtras();
		taskId = bundle.getString("taskId");

		((TextView) findViewById(R.id.title)).setText(R.string.title_emergency_task_report);
		((TextView) findViewById(R.id.task_time)).setText(bundle.getString("tasktime"));
		((TextView) findViewById(R.id.task_publisher)).setText(bundle.getString("taskinvokername"));
		((TextView) findViewById(R.id.task_content)).setText(bundle.getString("content"));
		mFeedback = (EditText) findViewById(R.id.feedbackContent);

		findViewById(R.id.btnReturn).setOnClickListener(this);
		((Button) findViewById(R.id.task_upload_button)).setOnClickListener(this);

		initAttachViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.task_upload_button:
			report();
			break;
		case R.id.btnReturn:
			onBackPressed();
			break;
		}
	}

	@Override
	protected String attachPrefix() {
		// Example: task "7" gives files named like "task_7_12345.jpg".
		return "task_" + taskId;
	}

	private void report() {
		mContent = mFeedback.getText().toString();
		// Only the blank check trims; the text is sent untrimmed.
		if (TextUtils.isEmpty(mContent.trim())) {
			errMsg = getString(R.string.feedback_empty);
			showErrMsg(errMsg);
			return;
		}
		showProgressDialog(R.string.lc_posting);
		try {
			JSONObject params = new JSONObject();
			params.put("taskId", taskId);
			params.put("feedbackContent", mContent);
			params.put("taskStatus", TASK_STATUS_EXECUTED);
			params.put("dt", CommonUtils.getCurDateSerializer());
			postReport(Constant_URL.TASKFEEDBACK, params, "TaskFeedbackResult");
		} catch (Exception e) {
			e.printStackTrace();
			reportFailed();
		}
	}

	/**
	 * 提交失败：保存为离线数据，并从缓存的未完成列表中移除该任务
	 */
	@Override
	protected void saveOffline() {
		EmergencyReport mReport = new EmergencyReport();
		mReport.userId = CommonFunc.GetUserId(this);
		mReport.taskId = taskId;
		mReport.feedbackContent = mContent;
		mReport.taskStatus = TASK_STATUS_EXECUTED;
		// Time is taken again here, so the offline record carries the save time rather than the
		// post time.
		mReport.dt = CommonUtils.getCurDateSerializer();
		// Paths are stored as a JSON array string of the absolute file paths.
		mReport.AppendixUrl = new Gson().toJson(mAttachList);
		mReport.AddReportEvent(this, mReport);
		// Keeps the task from showing as pending while its feedback waits offline.
		removeFromProcessing();
	}

	private void removeFromProcessing() {
		ArrayList<ExecutedTaskResult> list = UnExecutedTask.getEmergencyProcess(this);
		// No cached list means there is nothing to remove.
		if (list == null) {
			return;
		}
		Iterator<ExecutedTaskResult> iter = list.iterator();
		while (iter.hasNext()) {
			if (taskId.equals(iter.next().TaskId)) {
				// Removing through the iterator avoids ConcurrentModificationException and drops
				// every entry with this id.
				iter.remove();
			}
		}
		UnExecutedTask.SaveEmergencyProcess(list, this);
	}
}
