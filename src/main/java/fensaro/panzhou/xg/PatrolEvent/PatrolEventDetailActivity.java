/*
 * Shows one patrol event's details plus its image and video attachments. onCreate decodes the
 * event passed as JSON in the "data" extra, then getData fetches the full detail from the server
 * by eventId through a Volley request. The Handler receives every outcome, closes the progress
 * dialog and updates the views. A successful detail replaces mDetail, rebinds the fields and
 * triggers getAttchData, whose worker thread sorts mDetail.Files into picture and video lists
 * before posting back for display. Without a network connection the passed-in event is shown as it
 * is, with no attachments.
 */
package fensaro.panzhou.xg.PatrolEvent;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;

import fensaro.panzhou.xg.ActivityEx;
import fensaro.panzhou.xg.Attach.AttchAdapter;
import fensaro.panzhou.xg.Data.AttchFile;
import fensaro.panzhou.xg.Data.DateDeserializer;
import fensaro.panzhou.xg.Data.PatrolEventDetail;
import fensaro.panzhou.xg.Data.PatrolEventResult;
import fensaro.panzhou.xg.EmergencyTask.EmergencyTaskTabActivity;
import fensaro.panzhou.xg.Net.Constant_URL;
import fensaro.panzhou.xg.Net.NetConnectCheck;
import fensaro.panzhou.xg.Net.OpenFileIntent;
import fensaro.panzhou.xg.Property;
import fensaro.panzhou.xg.R;
import fensaro.panzhou.xg.map.LocationMapActivity;
import fensaro.panzhou.xg.model.RequestManager;
import fensaro.panzhou.xg.util.CommonFunc;
import fensaro.panzhou.xg.util.CommonUtils;
import fensaro.panzhou.xg.util.LogUtil;
import fensaro.panzhou.xg.util.StringUtil;
import fensaro.panzhou.xg.view.MyGridView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class PatrolEventDetailActivity extends ActivityEx
{
	private NineGridViewClickAdapter mPicAdapter;
	private AttchAdapter mVideoAdapter;
	private Bitmap mPicAddBtn;
	private Bitmap mVideoAddBtn;
	private MyGridView mVideoGrid;
	private NineGridView mCameragrid;
	/**
	 * Filled by GetAttch on a worker thread and read by the handler; updateDetailItem recreates
	 * both lists, and the handler runs it before getAttchData.
	 */
	private ArrayList<AttchFile> mPicList;
  	private ArrayList<AttchFile> mVideoList;
	private String eventId;
	/**
	 * Starts as the event decoded from the intent and is replaced by the server's detail on
	 * success; GetAttch reads its Files.
	 */
	private PatrolEventResult mDetail;
	
	/**
	 * what codes passed from the request paths to myhandle; before each failure code is sent
	 * errMsg is set, and the handler shows it as a toast.
	 */
	private final int MSG_GETDATA_FAIL = 0;
	private final int MSG_GETDATA_SUCCEED = 1;
	private final int MSG_NO_NETWORK = 2;
	private final int MSG_GETATTCHDATA_FAIL = 3;
	private final int MSG_GETATTCHDATA_SUCCEED = 4;
	private String associationID;
	/**
	 * Built with no Looper argument while the activity is constructed on the main thread, so
	 * handleMessage runs on the main thread and may touch views; every message first closes the
	 * progress dialog.
	 */
	private Handler myhandle = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			closeProgressDialog();
			switch (msg.what)
			{
			case MSG_NO_NETWORK: // 网络中断
				showToast(errMsg);
				// Falls back to the event received from the intent; no attachment load follows.
				updateDetailItem(mDetail);
				break;
			case MSG_GETDATA_SUCCEED: // 获取数据成功
				mDetail = (PatrolEventResult) msg.obj;
				// updateDetailItem must run before getAttchData: it recreates mPicList, mVideoList
				// and both adapters, so GetAttch fills fresh empty lists and the code below uses
				// the new adapters.
				updateDetailItem(mDetail);
				getAttchData();
				break;	
 			case MSG_GETDATA_FAIL: // 获取数据失败
				showToast(errMsg);
				break;
			case MSG_GETATTCHDATA_SUCCEED://附件绑定
			    ArrayList<ImageInfo> imageInfo = new ArrayList<>();
			    
			    try {
			    	// Each image URL is Property.ResourceAddr followed by the file's relative URL,
			    	// used for both thumbnail and full-size preview; an exception stops the loop
			    	// but keeps the images already added.
			    	for (int i = 0; i < mPicList.size(); i++) {
				        ImageInfo info = new ImageInfo();
				        String url = Property.ResourceAddr+mPicList.get(i).URL;
				        info.setBigImageUrl(url);
				        info.setThumbnailUrl(url);
				        imageInfo.add(info);
				    }}catch(Exception e){
				    	e.printStackTrace();
				    }
			    
			    mPicAdapter.setImageInfoList(imageInfo);
				mCameragrid.setAdapter(mPicAdapter);
				mCameragrid = (NineGridView)findViewById(R.id.camera_grid);
				LinearLayout.LayoutParams cameraParams =(LinearLayout.LayoutParams)mCameragrid.getLayoutParams();
				// Allows 70 pixels per row of five, using integer division plus one row: 7 images
				// give 7/5+1 = 2 rows, so 140.
				cameraParams.height = (mPicAdapter.getImageInfo().size()/5+1)*70;
				mCameragrid.setLayoutParams(cameraParams);
			    
			    mVideoAdapter.setData(mVideoList,false);
			    mVideoAdapter.notifyDataSetChanged();
			    mVideoGrid = (MyGridView)findViewById(R.id.video_grid);
			    LinearLayout.LayoutParams videoParams =(LinearLayout.LayoutParams)mVideoGrid.getLayoutParams();
			    // Same row rule using the grid's column count: 3 videos in 4 columns give 3/4+1 =
			    // 1 row, so 70.
			    videoParams.height = (mVideoAdapter.getCount()/mVideoGrid.getNumColumns()+1)*70;
				mVideoGrid.setLayoutParams(videoParams);
			    break;
			case MSG_GETATTCHDATA_FAIL:
				// Reached only when GetAttch finds both lists null.
				mVideoAdapter.setData(null,false);
				mVideoAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.patrol_report_incident_detail);
        initView();
        // 获取参数
		Bundle bundle = getIntent().getExtras();
		// The "data" extra holds a PatrolEventResult as JSON, and its ID becomes eventId for the
		// detail request. Without extras, mDetail and eventId stay null and getData still runs, so
		// the request URI ends in eventId=null.
		if (bundle != null)
		{
			String data = bundle.getString("data");
			Gson gson = new Gson();
			mDetail = gson.fromJson(data, PatrolEventResult.class);
			eventId = mDetail.ID;
		}
		// 获取巡视详情信息
		getData();
	}
	
	/**
	 * 查询巡视详情信息
	 */
	private void GetDetail()
	{
		// The detail is looked up by eventId alone, appended to the URI without encoding.
		final String uri = CommonFunc.GetServer(this)+Constant_URL.EVENT_DETAIL+"eventId="+eventId;
		JsonObjectRequest request = new JsonObjectRequest(Method.GET, uri, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				GsonBuilder gsonb = new GsonBuilder();
				gsonb.registerTypeAdapter(Date.class, new DateDeserializer());
				Gson gson = gsonb.create();
				// Dates are parsed with DateDeserializer; the nested GetEventResult reaches the
				// handler and becomes the new mDetail.
				PatrolEventDetail reply = gson.fromJson(response.toString(), PatrolEventDetail.class);
				// A null parse result, or a reply with no GetEventResult, counts as failure.
				if(reply != null && reply.GetEventResult != null){
					Message message = new Message();
					message.what = MSG_GETDATA_SUCCEED;
					message.obj = reply.GetEventResult;
					myhandle.sendMessage(message);
				}else{
					errMsg = getString(R.string.exp_getdata);
					myhandle.sendEmptyMessage(MSG_GETDATA_FAIL);
				}
				
			}}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					error.printStackTrace();
					// Network and HTTP errors take the same path as an unusable reply: only a
					// toast, with no fields bound, since onCreate does not bind the intent's
					// event.
					errMsg = getString(R.string.exp_getdata);
					myhandle.sendEmptyMessage(MSG_GETDATA_FAIL);
				}
			});
		// The request runs asynchronously once it is queued; the worker thread that called this
		// ends right after.
		RequestManager.getRequestQueue().add(request);
	}

	
   /**
    * 获取附件
    */	
	private void GetAttch()
	{
			// Runs off the main thread; Files comes from the server detail, and a null list counts
			// as no files.
			ArrayList<AttchFile> attchFile = mDetail.Files != null ? mDetail.Files : new ArrayList<AttchFile>();
			
			LogUtil.e("附件adapter="+attchFile.size());
			// A file goes to the picture list if its FileType matches an ending in
			// fileEndingImage, otherwise to the video list if it matches fileEndingVideo; files
			// matching neither are not shown.
			for (AttchFile att : attchFile) {
				if(OpenFileIntent.checkEndsWithInStringArray(att.FileType, getResources().getStringArray(R.array.fileEndingImage)))
				{
					mPicList.add(att);
				}else if(OpenFileIntent.checkEndsWithInStringArray(att.FileType, getResources().getStringArray(R.array.fileEndingVideo)))
				{
					mVideoList.add(att);
				}
			}
			if(mPicList == null && mVideoList == null)
			{
				errMsg = getString(R.string.exp_getdata);
				myhandle.sendEmptyMessage(MSG_GETATTCHDATA_FAIL);
			}
			else
			{
				// The message carries mDetail, but the handler reads mPicList and mVideoList
				// directly.
				Message message = new Message();
				message.what = MSG_GETATTCHDATA_SUCCEED;
				message.obj = mDetail;
				myhandle.sendMessage(message);
				
			}
	}

  /**
   * 获取巡视详情数据
   */	
	private void getData()
	{
		// The dialog opened here is closed by the first message the handler receives, success or
		// failure.
		showProgressDialog(R.string.GettingData);
		if (NetConnectCheck.isConnect(this))
		{
			// The thread only enqueues the Volley request in GetDetail; the request queue does the
			// network work.
			new Thread()
			{
				@Override
				public void run()
				{
					GetDetail();
				}
			}.start();
		}
		else
		{
			errMsg = getString(R.string.no_network);
			myhandle.sendEmptyMessage(MSG_NO_NETWORK);
		}
	}
	
	
	/**
	 * 获取附件数据
	 */
	private void getAttchData()
	{
		// Opens a second progress dialog after the handler closed the first; the message from
		// GetAttch closes it.
		showProgressDialog(R.string.GettingData);
		if (NetConnectCheck.isConnect(this))
		{
			// GetAttch only sorts files already fetched, but it runs only if the connection check
			// passes; otherwise MSG_NO_NETWORK rebinds the fields, which recreates empty
			// attachment lists.
			new Thread()
			{
				@Override
				public void run()
				{
					GetAttch();
				}
			}.start();
		}
		else
		{
			errMsg = getString(R.string.no_network);
			myhandle.sendEmptyMessage(MSG_NO_NETWORK);
		}
	}
  
	/**
	 * Binds the title and three buttons; this runs before the intent is read, and the click
	 * handlers read mDetail only when tapped.
	 */
	private void initView() {
		
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(R.string.title_patrol_event_detail);
		
		Button btnReturn = (Button)findViewById(R.id.btnReturn);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
			});
		
		Button btnLocationMap = (Button)findViewById(R.id.loaction_map);
		btnLocationMap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes PositionX as longitude and PositionY as latitude, then finishes this
				// screen, so going back from the map does not return here.
				Intent intent =new Intent(PatrolEventDetailActivity.this, LocationMapActivity.class);
				Bundle bundle =new Bundle();
				bundle.putString("longitude", mDetail.PositionX);
				bundle.putString("latitude", mDetail.PositionY);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
			});
		

		
		Button btnTask = (Button)findViewById(R.id.btnset);
		btnTask.setVisibility(View.VISIBLE);
		btnTask.setText(R.string.emergency_task);
		btnTask.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Opens the emergency task tabs without passing this event.
				Intent intent = new Intent();
				intent.setClass(PatrolEventDetailActivity.this, EmergencyTaskTabActivity.class);
				startActivity(intent);
			}
			});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}

   /**
    * 绑定详情数据
    * @param detail
    */
	@SuppressWarnings("deprecation")
	private void updateDetailItem(PatrolEventResult detail)
	{
		// Nothing is bound when detail is null. Each call recreates the attachment lists, adapters
		// and grid bindings, which discards any attachments already shown.
		if (detail != null)
		{

			TextView event_id = (TextView)findViewById(R.id.incident_ID);
			event_id.setText(detail.EventId);
			
			TextView event_status = (TextView)findViewById(R.id.incident_Status);
			// getEventStatus parses EventStatus as an integer and sits outside the try below, so a
			// null or non-numeric status throws from here.
			event_status.setText(getEventStatus(detail.EventStatus));
			
			TextView event_type = (TextView)findViewById(R.id.incident_Type);
			event_type.setText(detail.EventTypeName);
			
			TextView event_level = (TextView)findViewById(R.id.incident_Level);
			event_level.setText(detail.EventLevelName);
			
			TextView upload_date = (TextView)findViewById(R.id.incident_uploadTime);
			upload_date.setText(CommonUtils.ConvertDate(detail.EventTime));
			
			TextView longitude = (TextView)findViewById(R.id.incident_longitude);
			longitude.setText(detail.PositionX);
			
			TextView latitude = (TextView)findViewById(R.id.incident_latitude);
			latitude.setText(detail.PositionY);
			
			TextView event_desc = (TextView)findViewById(R.id.incident_detail);
			String desc = detail.Description;
			
			desc = StringUtil.Encode(desc, false);
			event_desc.setText(desc);
			
			mCameragrid = (NineGridView)findViewById(R.id.camera_grid);
			mPicAddBtn =  BitmapFactory.decodeResource(getResources(), R.drawable.icon_picture);
			mPicList = new ArrayList<AttchFile>();
			ArrayList<ImageInfo> imageInfos = new ArrayList<>();
			mPicAdapter = new NineGridViewClickAdapter(this,imageInfos);
			mCameragrid.setAdapter(mPicAdapter);
	
			mVideoGrid = (MyGridView)findViewById(R.id.video_grid);
			mVideoAddBtn =  BitmapFactory.decodeResource(getResources(), R.drawable.icon_video);
			mVideoList = new ArrayList<AttchFile>();
			mVideoAdapter= new AttchAdapter(this, null);
			mVideoGrid.setAdapter(mVideoAdapter);
			mVideoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (position == mVideoList.size() - 1 && mVideoList.size() < 10) // 点击添加
					{
					}
					else
					{
						mVideoAddBtn =  BitmapFactory.decodeResource(getResources(), R.drawable.icon_video_unavailable);
					}
				}
				
			});
			
			// The disposal fields sit in a try because an event not yet handled may lack them; for
			// example, a null DealTime throws at toLocaleString, and the explanation and result
			// after it are then left unset.
			try{
				
				TextView disposal_people = (TextView)findViewById(R.id.disposal_name);
				disposal_people.setText(detail.DealUser);
				
				TextView disposal_date = (TextView)findViewById(R.id.disposal_date);
				disposal_date.setText(detail.DealTime.toLocaleString());
				
				TextView disposal_explain = (TextView)findViewById(R.id.disposal_explain);
				disposal_explain.setText(detail.DealInstructions);
				
				TextView disposal_result = (TextView)findViewById(R.id.disposal_result);
				disposal_result.setText(detail.DealResult);				
			}catch(Exception e){}
		}
	}
	
	
	/**
	 * Maps status codes 1 to 4 to the untreated, pending, processed and finished strings, and any
	 * other number to the unknown string; for example, "3" gives the processed text.
	 * Integer.valueOf throws NumberFormatException for a null or non-numeric id.
	 */
	private String getEventStatus(String id){
		String status;
		switch (Integer.valueOf(id)) {
		case 1:
			status = getString(R.string.untreated);			
			break;
		case 2:
			status = getString(R.string.pending);	
			break;
		case 3:
			status = getString(R.string.processed);	
			break;
		case 4:
			status = getString(R.string.finish_mission);	
			break;
		default:
			status = getString(R.string.unknow_mission);
			break;
		}
		
		return status;
	}
}
