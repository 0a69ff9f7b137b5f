/*
 * Uploads records stored offline to the server on a background thread and removes each record from
 * local storage once the server accepts it. run walks six record kinds in a fixed order. Each
 * kind's method loads its rows, posts them one at a time as JSON through OpenConnect, and stops
 * that kind at the first rejected or unanswered post. Disposal, track, patrol-point and
 * added-point rows are deleted right after their post. Event and emergency rows go through the
 * handler to UploadAttach, which deletes them only after their attachments are dealt with. Every
 * deletion goes through deleteRecoderFromDB, which calls DeleteEnd when all six tables are empty;
 * run ends by passing the combined result to SyncEnd.
 */
package fensaro.panzhou.xg.PatrolDataManage;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fensaro.panzhou.xg.Attach.FileUploadTask;
import fensaro.panzhou.xg.Attach.IFileUpload;
import fensaro.panzhou.xg.Data.DBHelper;
import fensaro.panzhou.xg.Data.DisposalReport;
import fensaro.panzhou.xg.Data.EmergencyReport;
import fensaro.panzhou.xg.Data.ReportEvent;
import fensaro.panzhou.xg.Data.WatchTrack;
import fensaro.panzhou.xg.Data.WatchTrackPoint;
import fensaro.panzhou.xg.Login.ISyncData;
import fensaro.panzhou.xg.Net.Constant_URL;
import fensaro.panzhou.xg.Patrol.PatrolTaskFinished;
import fensaro.panzhou.xg.R;
import fensaro.panzhou.xg.util.CommonFunc;
import fensaro.panzhou.xg.util.JsonUtil;
import fensaro.panzhou.xg.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类名: OfflineDataUpload
 * @功能描述: 离线数据上传
 */
public class OfflineDataUpload extends Thread {
	private static final String TAG = "OfflineDataUpload";

	/**
	 * Used to load and delete local rows, read the server address and build localized error
	 * messages.
	 */
	private Context mContext =null;  
	private final int MSG_REPORT_SUCCEED = 0;  
	private final int MSG_REPORT_FAIL = 1;  
	/**事件附件上传消息*/
	private final int MSG_EVENTREPORT_ATTACH = 0;
	/**突发事件附件上传消息*/
	private final int MSG_EMERGENCYREPORT_ATTACH = 1;
	
	/**
	 * Holds the result string of the latest post, and each upload method overwrites it. Event and
	 * emergency uploads copy it into the message bundle, so the attachment step gets the id the
	 * server returned for that record.
	 */
	private String 	mReportId ;
	private ArrayList<String> attachList = new ArrayList<String>();
	/**
	 * Stays null with the one-argument constructor, and then run reports no outcome.
	 */
	private ISyncData iSyncData = null;
	/**
	 * Stays null with the one-argument constructor, and then no caller hears when all tables have
	 * been emptied.
	 */
	private IDeleteDb iDeleteDb =null;
	
	/**
	 * Created in both constructors and closed at the end of run; nothing here opens it again.
	 */
	private  DBHelper dbHelper = null;
	
	/**连接超时*/
	private final int CONNECT_TIMEOUT = 30*1000;
	/**读取超时*/
	private final int READ_TIMEOUT = 30*1000;
	
	//离线数据类型
	private static final int FLAG_INVALID = 0;  //无效
	/**
	 * These values fix the order in which run uploads the kinds, and deleteRecoderFromDB uses the
	 * same values to choose the table to delete from.
	 */
	private static final int FLAG_EVENT_REPORT = 1;  //事件上报
	private static final int FLAG_DISPOSAL_REPORT = 2;  //事件处置上报
	private static final int FLAG_EMERGENCY_REPORT = 3;  //突发事件上报
	private static final int FLAG_WATCHTRACK_REPORT = 4;  //巡查轨迹上报
	private static final int FLAG_PATROLTASK_COMPLETE = 5;  //巡查点上报
	private static final int FLAG_ADD_WATCHTRACK_POINT = 6;  //巡查点上报
	//离线数据类型名称
	private static final String EVENT_REPORT = "EventReport";
	private static final String DISPOSAL_REPORT = "DisposalReport";	
	private static final String EMERGENCY_REPORT= "EmergencyReport";	
	private static final String WATCHTRACK_REPORT = "WatchTrackReport";	
	private static final String PATROLTASK_COMPLETE = "PatrolTaskComplete";
	private static final String ADD_WATCHTRACK_POINT = "AddWatchTrackPoint";
	
	/**
	 * Builds an uploader with no callbacks, so the upload runs and deletes rows without reporting
	 * back.
	 */
	public OfflineDataUpload(Context context )
	{
		mContext = context;
		dbHelper =  new DBHelper(context);
	}
		
	public OfflineDataUpload(Context context ,ISyncData iSyncData,IDeleteDb iDeleteDb)
	{
		mContext = context;		
		this.iSyncData = iSyncData;
		this.iDeleteDb = iDeleteDb;
		dbHelper =  new DBHelper(context);
	}
	
	
	/**
	 * Each upload method is called before ret is tested, so a failure in one kind never skips the
	 * kinds after it. For example, if disposal fails, ret becomes false, but the emergency, track,
	 * patrol and point uploads still run.
	 */
	public void run()
	{
		// Stays false once any kind has failed, so SyncEnd reports the failure.
		boolean ret = true;
		// Holds this object's monitor for the whole sweep, so any other code that synchronizes on
		// this instance waits until all kinds are done.
		synchronized(this)
		{			
			// Order: event, disposal, emergency, track, patrol completion, added point. Value 0
			// matches no upload and is skipped.
			for (int i = FLAG_INVALID; i <= FLAG_ADD_WATCHTRACK_POINT;  i++) 
			{
				switch (i)
				{
					case FLAG_INVALID:
						break;
					case FLAG_EVENT_REPORT:  //事件上报
						ret = UploadReportEvent() && ret;
						LogUtil.i(EVENT_REPORT+"  ---> "+ ret);
						break;
					case FLAG_DISPOSAL_REPORT:  //事件处置上报
						ret = UploadDisposalEvent() && ret;
						LogUtil.i(DISPOSAL_REPORT+"  ---> "+ ret);
						break;
					case FLAG_EMERGENCY_REPORT:  //突发事件处置信息上报
						ret = UploadEmergencyTask() && ret;
						LogUtil.i(EMERGENCY_REPORT+"  ---> "+ ret);
						break;
					case FLAG_WATCHTRACK_REPORT:  //巡查轨迹上报
						ret = UploadWatchTask() && ret;	
						LogUtil.i(WATCHTRACK_REPORT+"  ---> "+ ret);
						break;
					case FLAG_PATROLTASK_COMPLETE:  //巡查点上报
						ret = UploadPatrolTaskComplete() && ret;	
						LogUtil.i(PATROLTASK_COMPLETE+"  ---> "+ ret);
						break;
					case FLAG_ADD_WATCHTRACK_POINT:  //巡查点信息上报
						ret = UploadAddWatchTrackPoint() && ret;	
						LogUtil.i(ADD_WATCHTRACK_POINT+"  ---> "+ ret);
						break;
				}			
			}						
		}
		
		// Event and emergency rows may still be waiting on the handler at this point. So
		// SyncEnd(true) only means every post was accepted, not that those tables are already
		// empty.
		dbHelper.close();
		if (iSyncData != null) {
			iSyncData.SyncEnd(ret);
		}
	}
	
	/**
	 * POST方法
	 * @param addr
	 * @param outBytes
	 * @return
	 */
	public String OpenConnect(String addr, byte[] outBytes)
	{
		// Returns the raw body on HTTP 200. Returns an error JSON from CreatErrorMsg when there is
		// no network, on a status other than 200, and on connect, timeout, URL or protocol errors.
		// Returns "" for an empty body or any other IOException.
		String result = "";

		if (CommonFunc.getLocalIpAddress().endsWith("0.0.0.0") == true) {
			result = CreatErrorMsg(mContext, Constant_URL.EXP_NET_NO_CONNECT);
			return result;
		}

		try {
			URL url = new URL(addr);
			LogUtil.i("URL -->" + url.toString());

			HttpURLConnection connection = (HttpURLConnection) url.openConnection();

			// Output must be enabled before connect, because the JSON body is written through
			// getOutputStream.
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setDefaultUseCaches(false);
			connection.setRequestProperty("Content-type", "application/json");
			// Both timeouts are 30 * 1000 = 30000 ms, so a silent server blocks this thread for up
			// to 30 s on connect and 30 s on each read.
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setRequestMethod("POST");

			connection.connect();

			// The body is written and the stream closed before getResponseCode, which sends the
			// request and waits for the status.
			OutputStream outputStream = connection.getOutputStream();
			outputStream.write(outBytes);
			outputStream.flush();
			outputStream.close();

			int resCode = connection.getResponseCode();
			if (resCode == 200) {
				InputStream inputStream = (connection.getInputStream());
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
				String lines = null;
				// readLine drops line breaks, so a body with the lines "a" and "b" comes back as
				// "ab".
				while ((lines = reader.readLine()) != null) {
					result += lines;
				}

				// An empty 200 body gives "", which holds no result key, so the caller counts that
				// record as failed.
				if (result.equals("")) {
					LogUtil.i("OfflineDataUpload result-->" + result);
					connection.disconnect();
					return "";
				}
				connection.disconnect();
			} else {
				LogUtil.i("OfflineDataUpload resCode-->" + resCode);
				result = CreatErrorMsg(mContext, Constant_URL.EXP_NET_SERVICE_ER);
			}
		} catch (ConnectException e) {
			// The catches are ordered so that each specific exception maps to its own error code
			// before the general IOException branch. That last branch returns "" instead of an
			// error JSON.
			e.printStackTrace();
			result = CreatErrorMsg(mContext, Constant_URL.EXP_NET_CONNECT_ERROR);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			result = CreatErrorMsg(mContext, Constant_URL.EXP_NET_CONNECT_TIMEOUT);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			result = CreatErrorMsg(mContext, Constant_URL.EXP_NET_READ_TIME_OUT);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			result = CreatErrorMsg(mContext, Constant_URL.EXP_NET_CONNECT_ERROR);
		} catch (ProtocolException e) {
			e.printStackTrace();
			result = CreatErrorMsg(mContext, Constant_URL.EXP_NET_CONNECT_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
			result = "";
		}

		return result;
	}
	
	/**
	 * 错误消息返回为JSON
	 * @param ctx
	 * @param code
	 * @return
	 */
	public static String CreatErrorMsg(Context ctx, int code) {
		// For a code not in the switch, msg stays null, and org.json's put with a null value
		// removes the key, so the JSON then carries only "code".
		String msg = null;
		switch (code) {
		case Constant_URL.EXP_NET_NO_CONNECT:
			msg =ctx.getString(R.string.exp_notconnect);
			break;
		case Constant_URL.EXP_NET_CONNECT_TIMEOUT:
			msg = ctx.getString(R.string.exp_connecttimeout);
			break;
		case Constant_URL.EXP_NET_READ_TIME_OUT:
			msg = ctx.getString(R.string.exp_readtimeout);
			break;
		case Constant_URL.EXP_NET_SERVICE_ER:
			msg = ctx.getString(R.string.exp_interface);
			break;
		case Constant_URL.EXP_NET_CONNECT_ERROR:
			msg = ctx.getString(R.string.exp_connect);
			break;
		default:
			break;
		}

		// The result has only "code" and "errMsg", so a caller that looks up a result key such as
		// "ReportEventResult" in it finds none.
		JSONObject jsonP = new JSONObject();
		try {
			jsonP.put("code", code);
			jsonP.put("errMsg", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonP.toString();
	}
	
	 /**
	  * Made with the no-argument Handler constructor while the object is built, so it binds to the
	  * Looper of the thread that constructs this object. The attachment step and its deletion
	  * therefore run on that thread, not on this upload thread.
	  */
	 private Handler handler = new Handler()
	 {
		 @Override
		 public void handleMessage(Message msg)
		 {
			 switch (msg.what) 
			 {
		       // Both cases read the same bundle keys and call UploadAttach the same way; only the
		       // log text differs.
		       case MSG_EVENTREPORT_ATTACH:
		    	    Bundle data = msg.getData();
		    	    LogUtil.i("offline upload 2 step id is "+ data.getLong("id"));
		       		UploadAttach(data.getStringArrayList("attachList"),data.getString("mReportId"),data.getLong("id"),data.getInt("flag"));	        			       
			        break;
		       case MSG_EMERGENCYREPORT_ATTACH:
		    	    Bundle emergencydata = msg.getData();
		    	    LogUtil.i("upload emergency report attach id is "+ emergencydata.getLong("id"));
		       		UploadAttach(emergencydata.getStringArrayList("attachList"),emergencydata.getString("mReportId"),emergencydata.getLong("id"),emergencydata.getInt("flag"));       			       
			        break;
			 }
		 }
	 };
	
	/**
	 * 上传事件数据
	*/
	private boolean UploadReportEvent()
	{
        // Returns false as soon as one event is rejected or unanswered, which leaves that event
        // and all later ones stored. An exception in one row is logged, that row stays stored, and
        // the loop goes on to the next row.
        ArrayList<ReportEvent> mReportEvents = ReportEvent.LocalLoad(mContext);
        if( mReportEvents != null && mReportEvents.size() != 0)
        {
            LogUtil.i("UploadReportEvent size is "+mReportEvents.size());        	
            
	        for( ReportEvent report : mReportEvents)
	        {					
				try 
				{
					long id = report.ID;
					 //1.上传事件信息				
				    JSONObject params = new JSONObject();				    
		            params.put("userId", report.SessionId);		            
		            params.put("eventType", report.ReportedType);
		            params.put("eventLevel", report.ReportedLevel);
		            params.put("x", report.Longitude);
		            params.put("y", report.Latitude);
		            params.put("description", report.Description);		            
		            params.put("dt", report.Dt);
		            
		            String url = CommonFunc.GetServer(mContext)+ Constant_URL.EVENT_REPORT;
		            // Posts one event and keeps the string stored under "ReportEventResult" as the
		            // server-side event id.
		            mReportId = JsonUtil.GetJsonString(OpenConnect(url, params.toString().getBytes("utf-8")),
		    				"ReportEventResult");   //返回的是事件Id
		            LogUtil.i(" offline upload 1 step result is "+mReportId);
		            // The server's "0" means rejected; "" (no result key, as in an error JSON) means
		            // the server was not reached. Either way the row stays.
		            if(mReportId.equals("0") || mReportId.equals(""))
		    		{
		    			return false;
		    		}
		            //解析附件列表
		            Gson gson = new Gson();   
		            // AppendixUrl holds a JSON array of strings. A null value makes Gson return
		            // null, which UploadAttach treats as having no attachments, so it deletes the
		            // row at once.
		            ArrayList<String> attachList = gson.fromJson(report.AppendixUrl, new TypeToken<ArrayList<String>>() {}.getType());
		            Message msg = new Message();
		            msg.what = MSG_EVENTREPORT_ATTACH;
		            Bundle data = new Bundle();
					data.putLong("id", id);
					data.putString("mReportId", mReportId);
					data.putStringArrayList("attachList", attachList);	
					data.putInt("flag", FLAG_EVENT_REPORT);						
					msg.setData(data);
		            // The row is not deleted here. Deletion waits until the handler runs
		            // UploadAttach and the attachments are dealt with.
		            handler.sendMessage(msg);
				} catch(Exception e){
					e.printStackTrace();
				}				
	        }
        }
        
        // Returns true even when some rows threw exceptions, because only a rejected or unanswered
        // post ends the method with false.
        return true;
    }
	
	/**
	 * 上传事件处置数据
	*/
	private boolean UploadDisposalEvent()
	{
		
		// Follows the same stop-on-first-failure rule as the event upload, but has no attachments,
		// so each accepted row is deleted right away.
		ArrayList<DisposalReport>mDisposalReport = DisposalReport.LocalLoad(mContext);
        if( mDisposalReport != null && mDisposalReport.size() != 0)
        {        	
	        for( DisposalReport report : mDisposalReport)
	        {					
				try 
				{
					long id = report.ID;
					 //1.上传事件信息				
				    JSONObject params = new JSONObject();				    
		            params.put("userId", report.userId);		            
		            params.put("eventId", report.eventId);
		            params.put("dealResult", report.dealResult);
		            params.put("dt", report.dt);
		           
		            String url = CommonFunc.GetServer(mContext) + Constant_URL.DISPOSAL_REPORT;
					mReportId = JsonUtil.GetJsonString(OpenConnect(url, params
							.toString().getBytes("utf-8")),
							"ReportResultResult");
					LogUtil.i(" UploadDisposalEvent result is " + mReportId);
					if(mReportId.equals("0") || mReportId.equals(""))
		    		{
		    			return false;
		    		}
					// Runs only after the "0" and "" checks pass, so a rejected disposal stays
					// stored for the next sweep.
					deleteRecoderFromDB(id,FLAG_DISPOSAL_REPORT);
				} catch(Exception e){
					e.printStackTrace();
				}				
	        }
        }
        
        return true;    
	}
	
	/**
	 * 上传突发事件处理结果信息
	*/
	private boolean UploadEmergencyTask()
	{
		
		// Mirrors the event upload with flag 3. Accepted rows are queued on the handler with their
		// attachment list and deleted only after the attachment step.
		ArrayList<EmergencyReport> mEmergencyReport = EmergencyReport.LocalLoad(mContext);
        if( mEmergencyReport != null && mEmergencyReport.size() != 0)
        {  
            
	        for( EmergencyReport report : mEmergencyReport)
	        {					
				try 
				{
					long id = report.ID;
					 //1.上传事件信息				
				    JSONObject params = new JSONObject();				    
		            params.put("taskId", report.taskId);		            
		            params.put("feedbackContent", report.feedbackContent);
		            params.put("taskStatus", report.taskStatus);
		            params.put("dt", report.dt);
		           
		            String url = CommonFunc.GetServer(mContext)+ Constant_URL.TASKFEEDBACK;
		            // The value under "TaskFeedbackResult" becomes mReportId and is passed on as
		            // the id for this record's attachments.
		            mReportId = JsonUtil.GetJsonString(OpenConnect(url, params.toString().getBytes("utf-8")),
		    				"TaskFeedbackResult");
		            LogUtil.i(" UploadEmergencyTask result is "+mReportId);
		            if(mReportId.equals("0") || mReportId.equals(""))
		    		{
		    			return false;
		    		}
		            
		            //解析附件列表
		            Gson gson = new Gson();   
		            ArrayList<String> attachList = gson.fromJson(report.AppendixUrl, new TypeToken<ArrayList<String>>() {}.getType());
		            Message msg = new Message();
		            msg.what = MSG_EMERGENCYREPORT_ATTACH;
		            Bundle data = new Bundle();
					data.putLong("id", id);
					data.putString("mReportId", mReportId);
					data.putStringArrayList("attachList", attachList);	
					data.putInt("flag", FLAG_EMERGENCY_REPORT);						
					msg.setData(data);
		            handler.sendMessage(msg);
				} catch(Exception e){
					e.printStackTrace();
				}				
	        }
        }
        
      return true;
    }
	
	/**
	 * 上传巡查轨迹
	*/
	private boolean UploadWatchTask()
	{
		
		// Sends each stored track position as userId, x (longitude), y (latitude) and dt, and
		// deletes the row once the server accepts it.
		ArrayList<WatchTrack> mReport = WatchTrack.LocalLoad(mContext);
        if( mReport != null && mReport.size() != 0)
        {        	
	        for( WatchTrack report : mReport)
	        {					
				try 
				{
					long id = report.ID;
					 //1.上传巡查轨迹				
				    JSONObject params = new JSONObject();				    
		            params.put("userId", report.userId);		            
		            params.put("x", report.longitude);
		            params.put("y", report.latitude);
		            params.put("dt", report.dt);
		            
		            String url = CommonFunc.GetServer(mContext)+ Constant_URL.PATROL_TRACK;
		            mReportId = JsonUtil.GetJsonString(OpenConnect(url, params.toString().getBytes("utf-8")),
		    				"AddWatchTrackResult");
		            LogUtil.i(" UploadWatchTask result is "+mReportId);
		            if(mReportId.equals("0") || mReportId.equals(""))
		    		{
		    			return false;
		    		}
		           
		            // Deletion happens right away, because track rows carry no attachments.
		            deleteRecoderFromDB(id,FLAG_WATCHTRACK_REPORT);
				} catch(Exception e){
					e.printStackTrace();
				}				
	        }
        }
        
        return true;
    }
	
	/**
	 * 上传巡查点信息
	*/
	private boolean UploadPatrolTaskComplete()
	{
		
		// Unlike the other kinds, the point fields are nested, giving a body shaped like
		// {"userId":…,"watchPoint":{"pointStatusId":…,"x":…,"y":…,"dt":…}}.
		ArrayList<PatrolTaskFinished> mReport = PatrolTaskFinished.LocalLoad(mContext);
        if( mReport != null && mReport.size() != 0)
        {      	
	        for( PatrolTaskFinished report : mReport)
	        {					
				try 
				{
					long id = report.ID;
					 //1.上传事件数据				
				    JSONObject params = new JSONObject();				    
		            params.put("userId", report.userId);		            
		            JSONObject watchPoint = new JSONObject();		          
		            watchPoint.put("pointStatusId", report.PointstatusId);
		            watchPoint.put("x", report.longitude);
		            watchPoint.put("y", report.latitude);	
		            watchPoint.put("dt", report.dt);	
		            params.put("watchPoint", watchPoint);
		            
		            String url = CommonFunc.GetServer(mContext) + Constant_URL.COMPLETE_WATCH_POIONT;
					mReportId = JsonUtil.GetJsonString(OpenConnect(url, params
							.toString().getBytes("utf-8")),
							"CompleteWatchPointResult");  
					LogUtil.i(" UploadPatrolTaskComplete result is " + mReportId);
					if(mReportId.equals("0") || mReportId.equals(""))
		    		{
		    			return false;
		    		}
					// Runs only once the "CompleteWatchPointResult" value is neither "0" nor "",
					// so a rejected completion stays stored.
					deleteRecoderFromDB(id,FLAG_PATROLTASK_COMPLETE);
				} catch(Exception e){
					e.printStackTrace();
				}				
	        }
        }
        
        return true;
    }
	
	/**
	 * 上传巡查点信息
	*/
	private boolean UploadAddWatchTrackPoint()
	{
		
		// The server marks failure here with "-1" rather than "0". The result goes into a local
		// variable, so mReportId keeps the value from the previous kind.
		ArrayList<WatchTrackPoint> point = WatchTrackPoint.LocalLoad(mContext);
        if( point != null && point.size() != 0)
        {        	
	        for( WatchTrackPoint item : point)
	        {					
				try 
				{
					long id = item.ID;
					 //1.上传巡查点信息				
				    JSONObject params = new JSONObject();				    
		            params.put("PositionX", item.longitude);		            
		            params.put("PositionY", item.latitude);
		            params.put("PointName", item.name);
		            params.put("Description", item.description);
		            JSONObject model = new JSONObject();
		            // The point fields are wrapped under a "model" key, giving a body like
		            // {"model":{"PositionX":…,"PositionY":…,"PointName":…,"Description":…}}.
		            model.put("model", params);
		            
		            String url = CommonFunc.GetServer(mContext) + Constant_URL.ADD_WATCHTRACK_POINT;
					String result = JsonUtil.GetJsonString(OpenConnect(url, model
							.toString().getBytes("utf-8")),
							"InsertPointForRestResult");  
					LogUtil.i(" UploadPatrolTaskComplete result is " + result);
					if(result.equals("-1") || result.equals(""))
		    		{
		    			return false;
		    		}
					deleteRecoderFromDB(id,FLAG_ADD_WATCHTRACK_POINT);
				} catch(Exception e){
					e.printStackTrace();
				}				
	        }
        }
        
        return true;
    }
	
	
	/**
	 * The flag picks which table the id is deleted from. A flag that matches none deletes nothing
	 * but still runs the empty-tables check below.
	 */
	private void deleteRecoderFromDB(long id,int flag)
	{
		LogUtil.i(" offline upload 5 step delete data id is "+ id+ " flag is "+flag);		
		if(flag == FLAG_EVENT_REPORT)
		{
			ReportEvent.DeleteReportEvent(mContext, id);			
		}
		else  if(flag == FLAG_DISPOSAL_REPORT)
		{
			DisposalReport.DeleteReportEvent(mContext, id);	
		}
		else  if(flag == FLAG_EMERGENCY_REPORT)
		{
			EmergencyReport.DeleteReportEvent(mContext, id);		
		}
		else  if(flag == FLAG_WATCHTRACK_REPORT)
		{
			WatchTrack.DeleteWatchTrack(mContext, id);			
		}
		else  if(flag == FLAG_PATROLTASK_COMPLETE)
		{
			PatrolTaskFinished.DeleteWatchTrack(mContext, id);			
		}
		else  if(flag == FLAG_ADD_WATCHTRACK_POINT)
		{
			WatchTrackPoint.DeleteWatchTrack(mContext, id);					
		}
		
		//如果离线数据已上传成功则回调
		if((ReportEvent.GetReportEventCount(mContext) == 0)&&
				(DisposalReport.GetReportEventCount(mContext) == 0)&&
				(EmergencyReport.GetReportEventCount(mContext) == 0)&&
				(WatchTrack.GetReportEventCount(mContext) == 0)&&
				(PatrolTaskFinished.GetReportEventCount(mContext) == 0)&&
				(WatchTrackPoint.GetAddWatchTrackCount(mContext)==0)
				)
		{
			//回调
			if(iDeleteDb != null )  iDeleteDb.DeleteEnd(true);
		}
	}
	
	/**
	 * A null or empty list means there is nothing to send, so the row is deleted at once. The Gson
	 * null case from the event and emergency uploads ends here too.
	 */
	public void UploadAttach(ArrayList<String> list,String reportId,final long id,final int flag)
	{
		if(list == null || list.size() == 0 )
		{
			LogUtil.i(" offline upload 3 step no attach so delete data id is "+ id);
			deleteRecoderFromDB(id,flag);			
			return ;
		}
		// Success, failure and missing-file results all delete the row, so a record with failed
		// attachments is still removed. Any other return code leaves the row for a later sweep.
		IFileUpload iupload = new IFileUpload() {			
			@Override
			public void OnUploadEnd(int ret,ArrayList<String> lstFail) {
				LogUtil.i(" offline upload 4 step upload attach result is "+ret);
				switch(ret)
				{
					case FileUploadTask.RET_UPLOAD_SUCCEED:
						deleteRecoderFromDB(id,flag);
						break;
					case FileUploadTask.RET_UPLOAD_FAIL:
						deleteRecoderFromDB(id,flag);
						break;
					case FileUploadTask.RET_FILE_NOT_EXIST:
						deleteRecoderFromDB(id,flag);
						break;
				}
			}
		};
		// Hands the file list and the server id to FileUploadTask. The row is deleted only from
		// the callback above, after execute has started the task.
		FileUploadTask upload = new FileUploadTask(mContext, list, reportId ,
				0,iupload,false);	
		upload.execute();
	}
}
