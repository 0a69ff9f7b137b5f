/*
 * Shows one species record and its pictures. onCreate reads the entity id, tag and name from the
 * intent extras, and every onResume starts a background web service call whose name/value list
 * becomes a map. The map goes to the main thread through myhandle, which fills the text views,
 * builds a fresh picture list and adapter, and then starts a second background step. That step
 * parses the map's thumb_url JSON into picture URLs, and the handler then resizes the grid to fit
 * them. The steps must run in this order, because GetAttch reads mMap and appends to the mPicList
 * that updateDetailItem created.
 */
package fensaro.panzhou.xg.EcologyResources;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import fensaro.panzhou.xg.ActivityEx;
import fensaro.panzhou.xg.EmergencyTask.EmergencyTaskTabActivity;
import fensaro.panzhou.xg.Net.NetConnectCheck;
import fensaro.panzhou.xg.Net.WebServiceMananger;
import fensaro.panzhou.xg.R;
import fensaro.panzhou.xg.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EcologyDetailActivity extends ActivityEx
{
	/**
	 * The activity itself; it is used to build the web service manager, the adapter and the
	 * intents.
	 */
	private Context mContext;
	//物种信息实体
	private String mFid;
	/**
	 * Tag and id (mFid) go into the request as entityTag and entityID; both stay null when the
	 * intent has no extras.
	 */
	private String mFtag;
	/**
	 * Shown as the screen title.
	 */
	private String mName;
	
	//图片适配器
	private EcologyAttachAdapter mPicAdapter;
	//图片集合
	private ArrayList<String> mPicList;
	/**
	 * Message codes for myhandle; the handler has no case for MSG_NO_NETWORK, so that message only
	 * closes the progress dialog.
	 */
	private final int MSG_GET_DATA_FAIL = 0x00;
	private final int MSG_GET_DATA_SUCCEED = 0x01;
	private final int MSG_NO_NETWORK = 0x02;
	private final int MSG_GETATTCHDATA_FAIL = 0x03;
	private final int MSG_GETATTCHDATA_SUCCEED = 0x04;
	/**
	 * Detail map from the last successful GetDetail; it is set on the main thread and read by
	 * GetAttch on a worker thread.
	 */
	private HashMap<String, String> mMap;
	private GridView mImagegrid;

	/**
	 * Created while the activity is built on the main thread, so the worker threads' messages are
	 * handled on the UI thread.
	 */
	private Handler myhandle = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Each getData or getAttchData step opens the dialog, and each of them ends by sending
			// one message, so the dialog is closed here first.
			closeProgressDialog();
			switch (msg.what)
			{
			case MSG_GET_DATA_FAIL:
				showToast(errMsg);
				break;
			case MSG_GET_DATA_SUCCEED:
				mMap=(HashMap<String, String>) msg.obj;
				// updateDetailItem must run before getAttchData, because it creates mPicList and
				// mPicAdapter, which GetAttch and the later cases use.
				updateDetailItem(mMap);
				getAttchData();
				break;
			case MSG_GETATTCHDATA_FAIL:
				// With a null list the adapter count is 0, so the grid shows nothing.
				mPicAdapter.setData(null);
				mPicAdapter.notifyDataSetChanged();
				break;
			case MSG_GETATTCHDATA_SUCCEED:
				// The adapter gets the same list object that the item click handler passes to the
				// browser.
				mPicAdapter.setData(mPicList);
				mImagegrid=(GridView) findViewById(R.id.image_grid);
				LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) mImagegrid.getLayoutParams();
				// Height covers the rows the pictures fill, at 137 px each: 5 or 6 pictures in 3
				// columns give 2*137 = 274, no pictures give 0.
				linearParams.height=((mPicAdapter.getCount()+mImagegrid.getNumColumns()-1)/mImagegrid.getNumColumns())*137;
				mImagegrid.setLayoutParams(linearParams);
				mPicAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ecology_detail);
		mContext = this;
		// Extras may be absent, and then the three fields stay null.
		Bundle bundle= this.getIntent().getExtras();
		if(bundle!=null)
		{
			mFid=bundle.getString("fid");
			mFtag=bundle.getString("ftag");
			mName=bundle.getString("fname");
		}
		// Only the title and buttons are set up here; the data is loaded in onResume.
		initView();
	}
	
	//获取详细信息接口 物种信息Info
	private void GetDetail()
	{
		HashMap<String, String> parmValues = new HashMap<String, String>();
		JSONObject regObj = new JSONObject();
		try
		{
			// The request body has the form
			// {"ReqObject":{"query":{"entityTag":tag,"entityID":id}}}.
			JSONObject jsonP=new JSONObject();
			jsonP.put("entityTag", mFtag);
			jsonP.put("entityID", mFid);
			JSONObject query = new JSONObject();
			query.put("query", jsonP);
			regObj.put("ReqObject", query);
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		Gson gson = new Gson();
		String json=gson.toJson(regObj);
		// The Gson string is only printed; the request itself carries regObj.toString().
		System.out.println(json);
		parmValues.put("RequestCode", "GetResource");
		parmValues.put("RequestData", regObj.toString());
		String methodPath = "mapscope_webservice/webServices/service?wsdl";
		String methodName = "GetAnimals";
		WebServiceMananger webServiceManager = new WebServiceMananger(mContext,
				methodName, parmValues);
		// A blocking network call, which is why getData runs this method on a worker thread; a
		// null or empty reply falls to the exp_getdata error.
		String req_result = webServiceManager.OpenConnect(methodPath);
		if ((req_result != null) && (!req_result.equals("")))
		{
			// The reply is unwrapped from ResObject; resultFlag 1 is success, and any other value
			// shows the reply's errMsg.
			req_result = JsonUtil.GetJsonString(req_result, "ResObject");
			int result = JsonUtil.GetJsonInt(req_result, "resultFlag");
			switch (result)
			{
			case 1:
				JSONArray jsonArray = JsonUtil.GetJsonArray(req_result,"content");
				  ArrayList<HashMap<String, String>> mAttributes = new  ArrayList<HashMap<String, String>>();
				  HashMap<String, String> map = new HashMap<String, String>();
				  // content is a list of {name, value} pairs, and each known name is copied into
				  // the map, with fimageid stored as thumb_url. For example,
				  // [{"name":"fname","value":"X"}] gives {fname=X}. Unknown names are ignored, a
				  // repeated name keeps its last value, and a JSONException skips only that
				  // element.
				  for (int k = 0; k < jsonArray.length(); k++)
					{
						try
						{
							if(jsonArray.getJSONObject(k).get("name").equals("fid"))
							{
								map.put("fid",jsonArray.getJSONObject(k).getString("value"));
							}
							if(jsonArray.getJSONObject(k).get("name").equals("faliasname"))
							{
								map.put("faliasname",jsonArray.getJSONObject(k).getString("value"));
							}
							if(jsonArray.getJSONObject(k).get("name").equals("fname"))
							{
								map.put("fname",jsonArray.getJSONObject(k).getString("value"));
							}
							if(jsonArray.getJSONObject(k).get("name").equals("ftype"))
							{
								map.put("ftype",jsonArray.getJSONObject(k).getString("value"));
							}
							if(jsonArray.getJSONObject(k).get("name").equals("fclasses"))
							{
								map.put("fclasses",jsonArray.getJSONObject(k).getString("value"));
							}
							if(jsonArray.getJSONObject(k).get("name").equals("forder"))
							{
								map.put("forder",jsonArray.getJSONObject(k).getString("value"));
							}
							if(jsonArray.getJSONObject(k).get("name").equals("ffamily"))
							{
								map.put("ffamily",jsonArray.getJSONObject(k).getString("value"));
							}
							if(jsonArray.getJSONObject(k).get("name").equals("fgenus"))
							{
								map.put("fgenus",jsonArray.getJSONObject(k).getString("value"));
							}
							if(jsonArray.getJSONObject(k).get("name").equals("flatinname"))
							{
								map.put("flatinname",jsonArray.getJSONObject(k).getString("value"));
							}
							if(jsonArray.getJSONObject(k).get("name").equals("fprotectlevel"))
							{
								map.put("fprotectlevel",jsonArray.getJSONObject(k).getString("value"));
							}
							if(jsonArray.getJSONObject(k).get("name").equals("fimageid"))
							{
								map.put("thumb_url",jsonArray.getJSONObject(k).getString("value"));
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				  // The map is sent even when no names matched, and then the text views show empty
				  // text.
				  Message msg=new Message();
				  msg.obj=map;
				  msg.what=MSG_GET_DATA_SUCCEED;
				  myhandle.sendMessage(msg);
				break;
			default:
				// errMsg is written here on the worker thread and shown by the handler.
				errMsg = JsonUtil.GetJsonString(req_result, "errMsg");
				myhandle.sendEmptyMessage(MSG_GET_DATA_FAIL);
				break;
			}
		} else
		{
			errMsg = getString(R.string.exp_getdata);
			myhandle.sendEmptyMessage(MSG_GET_DATA_FAIL);
		}
	}
	
	//物种图片
	private void GetAttch()
	{
		try
		{
			// thumb_url holds JSON array text, and the "value" of each element is added in order.
			// For example, [{"value":"a.jpg"},{"value":"b.jpg"}] gives [a.jpg, b.jpg].
			String url = mMap.get("thumb_url");
			if(url!=null)
			{
				JSONArray jsonArray = JsonUtil.GetJsonArray(url);
				for (int j = 0; j < jsonArray.length(); j++)
				{
					String value=jsonArray.getJSONObject(j).get("value").toString();
					// The list is the new one from updateDetailItem, so a resume does not add to
					// the URLs of an earlier load.
					mPicList.add(value);
				}
			}
		} catch (JSONException e)
		{
			// If parsing stops, the URLs added before the failure are kept.
			e.printStackTrace();
		}
		if (mPicList!=null)
		{
			Message message = new Message();
			message.what = MSG_GETATTCHDATA_SUCCEED;
			message.obj = mPicList;
			myhandle.sendMessage(message);
		} else
		{
			errMsg = getString(R.string.exp_getdata);
			myhandle.sendEmptyMessage(MSG_GETATTCHDATA_FAIL);
		}
	}

	/**
	 * First step of the load, run from onResume; the second step starts from the handler.
	 */
	private void getData()
	{
		showProgressDialog(R.string.GettingData);
		
		// When offline, no thread is started and only the dialog is closed by the handler.
		if (NetConnectCheck.isConnect(this))
		{
			new Thread()
			{
				public void run()
				{
					GetDetail();
				}
			}.start();
		} else
		{
			errMsg = this.getString(R.string.no_network);
			myhandle.sendEmptyMessage(MSG_NO_NETWORK);
		}
	}
	/**
	 * Second step, started by the handler only after a detail success.
	 */
	private void getAttchData()
	{
		showProgressDialog(R.string.GettingData);
		
		if (NetConnectCheck.isConnect(this))
		{
			new Thread()
			{
				public void run()
				{
					GetAttch();
				}
			}.start();
		} else
		{
			errMsg = this.getString(R.string.no_network);
			myhandle.sendEmptyMessage(MSG_NO_NETWORK);
		}
	}
	/**
	 * 初始化View
	 */
	private void initView()
	{  
		TextView title=(TextView) findViewById(R.id.title);
		// The title comes from the fname extra, not from the fetched record.
		title.setText(mName);
		Button btnReturn = (Button) findViewById(R.id.btnReturn);
		btnReturn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		//跳转到应急任务界面
        Button btnTask = (Button) findViewById(R.id.btnset);
        // The shared btnset button is shown and reused to open the emergency task screen.
        btnTask.setVisibility(View.VISIBLE);
        btnTask.setText(R.string.emergency_task);
        btnTask.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent=new Intent();
				intent.setClass(EcologyDetailActivity.this, EmergencyTaskTabActivity.class);
				startActivity(intent);
			}
		});
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// Refetches every time the screen returns to the foreground, including after the browser
		// or task screen.
		getData();
	}
	/**
	 * A null map skips everything, including the grid adapter setup.
	 */
	private void updateDetailItem(HashMap<String, String> map)
	{
		if(map!=null)
		{
			TextView fname=(TextView) findViewById(R.id.chinese_name);
			fname.setText(map.get("fname"));
			TextView faliasname=(TextView) findViewById(R.id.aliases);
			faliasname.setText(map.get("faliasname"));
			TextView latin_names=(TextView) findViewById(R.id.latin_names);
			latin_names.setText(map.get("flatinname"));
			TextView ftype=(TextView) findViewById(R.id.type);
			ftype.setText(map.get("ftype"));
			TextView fclasses=(TextView) findViewById(R.id.gang);
			fclasses.setText(map.get("fclasses"));
			TextView forder=(TextView) findViewById(R.id.item);
			forder.setText(map.get("forder"));
			TextView ffamily=(TextView) findViewById(R.id.branch);
			ffamily.setText(map.get("ffamily"));
			TextView fgenus=(TextView) findViewById(R.id.genus);
			fgenus.setText(map.get("fgenus"));
			TextView fprotectlevel=(TextView) findViewById(R.id.protection_level);
			fprotectlevel.setText(map.get("fprotectlevel"));
		
			//添加图片
			mImagegrid=(GridView) findViewById(R.id.image_grid);
			BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_thumbnail);
			// A new list and a new adapter are made on each successful detail load.
			mPicList=new ArrayList<String>();
			mPicAdapter = new EcologyAttachAdapter(mContext,null);
			mImagegrid.setAdapter(mPicAdapter);
			
			// 监听GridView中的item
			mImagegrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id)
				{
					Intent intent = new Intent(mContext, ImageViewBrowser.class);
					Bundle bundle=new Bundle();
					// The whole list is passed whatever picture was tapped; position is not sent.
					bundle.putStringArrayList("picList", mPicList);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			
		}
	}
	
	class EcologyAttachAdapter extends BaseAdapter
	{
		DisplayMetrics display;
		private Context mContext;
		private ArrayList<String> mList;

		public EcologyAttachAdapter(Context context, ArrayList<String> urlList)
		{
			this.mContext = context;
			this.mList = urlList;
		}

		@Override
		public int getCount()
		{ 
			// A null list counts as empty, so the grid draws no cells.
			return mList == null?0: mList.size();
		}

		public void setData(ArrayList<String> urlList)
		{
			this.mList = urlList;
		}
		
		@Override
		public String getItem(int position)
		{
			return mList == null? null:mList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder = null;
			
			// Recycled cells reuse the ImageView kept in their tag instead of inflating and
			// looking up again.
			if (convertView==null)
			{
				convertView = View.inflate(mContext,
						R.layout.ecologydetail_gridview_item, null);
				viewHolder = new ViewHolder();
				viewHolder.mImageView = (ImageView) convertView
						.findViewById(R.id.iv);
			
				convertView.setTag(viewHolder);
			}else
			{
				
				viewHolder = (ViewHolder) convertView.getTag();
			}
		
			String url = getItem(position).toString();
			viewHolder.mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// The ImageLoader singleton loads the URL into the recycled view and stretches it with
			// FIT_XY.
			ImageLoader.getInstance().displayImage(url, viewHolder.mImageView);
			return convertView;
		}

		class ViewHolder
		{
		 ImageView mImageView;
		}
	}
}
