/*
 * Shows a pull-to-refresh list of records near a coordinate passed in through the launching
 * Intent, and opens a detail screen for the tapped row. Each onResume and each pull gesture calls
 * getData, which shows a progress dialog and, when the network check passes, runs GetAnimals on a
 * new thread. GetAnimals builds a geometry query, calls the web service synchronously and turns
 * the reply into a list of string maps. Results and errors reach the UI thread only as myhandle
 * messages, with errMsg set before each failure message. The handler closes the dialog, ends any
 * pull refresh and hands the rows to the adapter; mlist is shared between the handler, which
 * replaces it, and the item-click callback, which reads it.
 */
package fensaro.panzhou.xg.EcologyResources;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;

import fensaro.panzhou.xg.ActivityEx;
import fensaro.panzhou.xg.EcologyResources.util.CoordinateReqObject;
import fensaro.panzhou.xg.EcologyResources.util.EcologyListViewAdapter;
import fensaro.panzhou.xg.EcologyResources.util.Filter;
import fensaro.panzhou.xg.EcologyResources.util.Filters;
import fensaro.panzhou.xg.EcologyResources.util.Query;
import fensaro.panzhou.xg.Net.NetConnectCheck;
import fensaro.panzhou.xg.Net.WebServiceMananger;
import fensaro.panzhou.xg.R;
import fensaro.panzhou.xg.util.JsonUtil;
import fensaro.panzhou.xg.util.PullRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the list view, its adapter and the current rows as fields, so the click callback, the
 * refresh listener and the handler all work on the same objects.
 */
public class AnimalsActivity extends ActivityEx{
	/**
	 * Set to this in onCreate; used wherever a Context is needed, including on the background
	 * thread in GetAnimals and inside the anonymous callbacks.
	 */
	private Context mContext;
	private EcologyListViewAdapter mAdpater; // 适配器
	/**
	 * Its refresh listener is wired in initView, and the handler calls onRefreshComplete on it
	 * once a pull-started load has finished.
	 */
	private PullRefreshListView list;
	/**
	 * True only between a pull gesture and the next handler message; it tells the handler to stop
	 * the refresh indicator. Loads started from onResume leave it false, so for them the indicator
	 * is not touched.
	 */
	private boolean isPullRefresh = false;
	/**
	 * One map per record, with keys such as fid, ftag, fname and thumb_url. It starts empty and is
	 * handed to the adapter in initView; each successful load replaces it with a new list rather
	 * than changing it in place.
	 */
	private ArrayList<HashMap<String, String>> mlist = new ArrayList<HashMap<String, String>>();
	/**
	 * Query centre read from the Intent extras; both stay 0.0 when the Activity is started without
	 * extras.
	 */
	private double mLongitude, mLatitude;
	
	/**
	 * Message codes for myhandle's what field. They are final with constant initialisers, which
	 * lets them serve as case labels in the handler's switch.
	 */
	private final int MSG_GET_DATA_FAIL=0;
	private final int MSG_GET_DATA_SUCCEED=1;
	private final int MSG_NO_NETWORK=2;
	
	/**
	 * Sets the layout before initView so that findViewById can find R.id.list, and reads the
	 * coordinates before any load runs. The first load starts in onResume, which the platform
	 * calls after onCreate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ecology_list_layout);
		mContext = this;
		// Extras may be absent; in that case the coordinates keep their default value of 0.0.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// These keys must match what the launching code puts into the Bundle. getDouble
			// returns 0.0 for a missing key, so a mismatch makes the query run around 0.0 instead
			// of failing.
			mLongitude = bundle.getDouble("longitue");
			mLatitude = bundle.getDouble("latitude");
		}
		// Runs after the coordinates are read but does not load any data itself.
		initView();
	}

	/**
	 * Reloads each time the Activity returns to the foreground, including the first start and the
	 * return from EcologyDetailActivity, so the list is fetched again every time.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getData();
	}

	/**
	 * Only defers to the superclass. A load already running is not stopped here, so its message
	 * can still reach myhandle after the pause.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Must run after setContentView. It builds the adapter over mlist and installs the click
	 * callback and the pull-refresh listener.
	 */
	private void initView() { // 初始化组件
		// 获取列表视图
		list = (PullRefreshListView) this.findViewById(R.id.list);
		// The adapter starts with the same empty list object as mlist; later loads pass new lists
		// in through setData.
		mAdpater = new EcologyListViewAdapter(mContext, mlist);
		// Clicks arrive as a position in the adapter, but the callback reads the row from mlist.
		// The two are meant to hold the same rows, which the success branch of the handler keeps
		// in step.
		mAdpater.setIcallback(new Icallback() {
			@Override
			public void ItemClicked(int position) {
				// Ignores a position outside mlist, for instance a click that arrives after the
				// list was replaced by a shorter one.
				if (mlist != null && position < mlist.size()) {
					Map<String, Object> mMap = new HashMap<String, Object>();
					// Only fid, ftag and fname are forwarded to the detail screen, as strings; a
					// key missing from the row is put as null.
					HashMap<String, String> mItem = mlist.get(position);
					Intent intent = new Intent(mContext, EcologyDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("fid", mItem.get("fid"));
					bundle.putString("ftag", mItem.get("ftag"));
					bundle.putString("fname", mItem.get("fname"));
					intent.putExtras(bundle);
					// startActivity is called on the outer Activity because this code runs inside
					// the anonymous callback object.
					AnimalsActivity.this.startActivity(intent);
				}
			}
		});
		
		list.setAdapter(mAdpater);
		
		// The same getData path is used as for onResume; the only difference is the flag set
		// before it.
		list.setonRefreshListener(new PullRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The flag is set before the load starts, so the handler, which runs later on the
				// UI thread, knows to call onRefreshComplete.
				isPullRefresh = true;
				getData();
			}
		});
	}
	/**
	 * 获取动物数据，结果通过 myhandle 发送
	 */
	private void GetAnimals() {
		HashMap<String, String> parmValues = new HashMap<String, String>(); // 请求参数
		CoordinateReqObject ReqBody = new CoordinateReqObject();// 请求主体

		// Asks the service for JSON output; the parsing below depends on a JSON reply.
		ReqBody.setOutputFormat("json");

		// 请求条件Query
		Query query = new Query();
		// Entity tag that selects which resource set the query targets; it is sent exactly as
		// written.
		query.setEntityTag("TS001001002");
		// A single filter group combined with and; only one condition, the location test, is added
		// to it.
		Filter filter = new Filter();
		filter.setOperatorType("and");
		List<Filters> filters = new ArrayList<Filters>();
		// Location condition: it matches records whose location geometry satisfies contain against
		// the point value built below, with a buffer of 10 sent as a string.
		Filters locationFilter = new Filters();
		locationFilter.setType("geometry");
		locationFilter.setSubtype("point");
		locationFilter.setOperator("contain");
		locationFilter.setName("location");

		// Builds the point as longitude, latitude and a fixed third number, each converted with
		// String.valueOf. For example, longitude 88.11 and latitude 43.85 give
		// "88.11,43.85,50.33", because String.valueOf(50.330000) prints 50.33. Without extras the
		// value is "0.0,0.0,50.33".
		String regionpoints = String.valueOf(mLongitude) + "," + String.valueOf(mLatitude) + "," + String.valueOf(50.330000);
		locationFilter.setValue(regionpoints);

		locationFilter.setBuffer("10");
		filters.add(locationFilter);
		filter.setFilters(filters);
		query.setFilter(filter);

		// An empty result list is attached to the query, so no result field names are requested
		// here.
		List<String> result = new ArrayList<String>();
		query.setResult(result);
		ReqBody.setQuery(query);

		// ReqBody is stored in the JSONObject as a plain Java object under ReqObject; org.json
		// does not convert it to JSON.
		JSONObject regObj = new JSONObject();
		try {
			// The key is a non-null constant and the value is not a number, so put has no reason
			// to throw. If it did, only the stack trace is printed and the request still goes out
			// without ReqObject.
			regObj.put("ReqObject", ReqBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Map to JSON
		Gson gson = new Gson();
		// Gson serializes the JSONObject by reflecting over its fields rather than by calling its
		// toString, so the pairs end up nested under the JSONObject's internal map field, and
		// ReqBody is written from its own fields.
		String json = gson.toJson(regObj);

		parmValues.put("RequestCode", "GetResource");
		  // Takes the nameValuePairs member out of the Gson output, so RequestData is the JSON
		  // text of the ReqObject wrapper without the JSONObject's internal field name around it.
		  parmValues.put("RequestData", JsonUtil.GetJsonString(json,"nameValuePairs"));
		// Path and operation name are passed on as given: the constructor receives the method name
		// and parameters, and OpenConnect receives the path.
		String methodPath = "mapscope_webservice/webServices/service?wsdl";
		String methodName = "GetAnimals";
		// A new manager is created for each request, with this method name and parameter map.
		WebServiceMananger webServiceManager = new WebServiceMananger(mContext,
				methodName, parmValues);
		// OpenConnect returns the reply string directly, so it blocks this thread until the call
		// completes. That is why GetAnimals runs only on the thread started in getData.
		String req_result = webServiceManager.OpenConnect(methodPath);

		// A null or empty reply takes the same route as a rejected request: errMsg is set and
		// MSG_GET_DATA_FAIL is sent.
		if (req_result != null && !req_result.equals("")) {
			// The reply is narrowed to its ResObject part before resultFlag and content are read
			// from it.
			req_result = JsonUtil.GetJsonString(req_result, "ResObject");
			// Only a resultFlag of 1 counts as success; any other value, including whatever
			// GetJsonInt yields for a missing flag, goes to the failure branch.
			int resultFlag = JsonUtil.GetJsonInt(req_result, "resultFlag");
			switch (resultFlag) {
			case 1:// 请求成功
				// content is an array of records, and each record is itself an array of {name,
				// value} objects rather than a keyed object, so every field has to be found by
				// scanning.
				JSONArray jsonArray = JsonUtil.GetJsonArray(req_result, "content"); // 内容
				// A new list is built so that the list held by the adapter is not changed from
				// this background thread; the handler swaps the new list in on the UI thread.
				ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
				for (int i = 0; i < jsonArray.length(); i++) {					
					// opt returns the element untyped; the cast assumes every element of content
					// is an array.
					JSONArray record = (JSONArray) jsonArray.opt(i);
					HashMap<String, String> item = new HashMap<String, String>();
					// Each pair is tested against eight field names, and pairs with any other name
					// are skipped. If a name occurs twice, the later value wins because put
					// overwrites. For example, [{name:fid,value:"7"},{name:fname,value:"x"}]
					// yields the map {fid=7, fname=x}.
					for(int k = 0;k<record.length();k++){
						try {
							// A pair without a name key throws JSONException, which the catch
							// below absorbs, and that pair is skipped. The name is compared with
							// equals on the raw value, so a non-string name never matches.
							if(record.getJSONObject(k).get("name").equals("fid")){
								item.put("fid", record.getJSONObject(k).getString("value"));		
							}						
							if(record.getJSONObject(k).get("name").equals("ftag")){
								item.put("ftag", record.getJSONObject(k).getString("value"));		
							}
							if(record.getJSONObject(k).get("name").equals("fname")){
								item.put("fname", record.getJSONObject(k).getString("value"));		
							}
							if(record.getJSONObject(k).get("name").equals("ftype")){
								item.put("ftype", record.getJSONObject(k).getString("value"));		
							}
							if(record.getJSONObject(k).get("name").equals("fclasses")){
								item.put("fclasses", record.getJSONObject(k).getString("value"));		
							}
							if(record.getJSONObject(k).get("name").equals("forder")){
								item.put("forder", record.getJSONObject(k).getString("value"));		
							}
							if(record.getJSONObject(k).get("name").equals("ffamily")){
								item.put("ffamily", record.getJSONObject(k).getString("value"));		
							}							
							// fimageid holds an array of image objects. Only the first entry's
							// value becomes thumb_url, so a record with five images contributes a
							// single thumbnail URL to the row.
							if(record.getJSONObject(k).get("name").equals("fimageid")){
								JSONArray imageUrls = JsonUtil.GetJsonArray(record.getJSONObject(k).getString("value"));
								// If the parsed image array is empty, getJSONObject(0) throws
								// JSONException, which the catch absorbs, and the row simply has
								// no thumb_url.
								item.put("thumb_url", imageUrls.getJSONObject(0).get("value").toString());		
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}		
					}
				    // Every record adds a row, even one in which no field matched, so the number
				    // of rows always equals the length of content.
				    rows.add(item); 
				}
				// The rows travel to the UI thread in msg.obj, and the handler casts them back to
				// the list type.
				Message msg = new Message();
				msg.obj = rows;
				msg.what = MSG_GET_DATA_SUCCEED;
				// sendMessage only queues the message; the rows are applied later, when the UI
				// thread's Looper delivers it.
				myhandle.sendMessage(msg);
				break;
			default: // 请求失败
				// errMsg is assigned before the message is sent, so the handler, running later on
				// the UI thread, shows this text in its toast.
				errMsg =  getString(R.string.exp_getdata);
				myhandle.sendEmptyMessage(MSG_GET_DATA_FAIL);
				break;
			}
		} else {
			// Same failure path as a resultFlag other than 1, so the screen cannot tell an empty
			// reply from a rejected request.
			errMsg =  getString(R.string.exp_getdata);
			myhandle.sendEmptyMessage(MSG_GET_DATA_FAIL);
		}
	}
	
	/**
	 * Parses a fixed reply literal into a JSONObject and returns null if parsing throws. The
	 * literal has the same ResObject, resultFlag and content layout that GetAnimals reads, plus a
	 * structure array of field descriptors.
	 */
	private JSONObject JsonTest() {
		// Each content record is an array of name/value pairs, and the fimageid values are arrays
		// of objects with a value key, which is the shape the thumbnail step in GetAnimals
		// expects.
		String test_json="{\"ResObject\":{\"resultFlag\":\"1\",\"messageInfo\":\"\",\"content\":" +
				"[[{\"name\":\"fid\",\"value\":\"1018849\"},{\"name\":\"ftag\",\"value\":\"TS001001002\"},{\"name\":\"fname\",\"value\":\"\u8327\u835a\u9ec4\u82aa\"},{\"name\":\"flatinname\",\"value\":\"Astragalus lehmannianus\"},{\"name\":\"ftype\",\"value\":\"\u88ab\u5b50\u690d\u7269\"},{\"name\":\"fclasses\",\"value\":\"\u53cc\u5b50\u53f6\u690d\u7269\u7eb2\"},{\"name\":\"forder\",\"value\":\"\u8c46\u76ee\"},{\"name\":\"ffamily\",\"value\":\"\u8c46\u79d1\"},{\"name\":\"fgenus\",\"value\":\"\u9ec4\u82aa\u5c5e\"},{\"name\":\"fx\",\"value\":\"88.1104\"},{\"name\":\"fy\",\"value\":\"43.85\"},{\"name\":\"fz\",\"value\":\"0\"},{\"name\":\"ftime\",\"value\":\"2005-06-27\"},{\"name\":\"fimageid\",\"value\":[{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5406f5638596956193567456\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5406f5668596956193567475\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5406f567859695619356749a\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5406f56985969561935674b6\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5406f56b85969561935674d1\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5406f56d85969561935674f5\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5406f56f8596956193567516\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5406f571859695619356753a\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5406f573859695619356755d\"}]},{\"name\":\"fnetworkimageid\",\"value\":[]}],"+
				"[{\"name\":\"fid\",\"value\":\"1018866\"},{\"name\":\"ftag\",\"value\":\"TS001001001\"},{\"name\":\"fname\",\"value\":\"\u82e6\u9a6c\u8c46\"},{\"name\":\"faliasname\",\"value\":\"\u7ea2\u82b1\"},{\"name\":\"flatinname\",\"value\":\"Sphaerophysa salsula (Pall.) DC.\"},{\"name\":\"ftype\",\"value\":\"\u88ab\u5b50\u690d\u7269\"},{\"name\":\"fclasses\",\"value\":\"\u53cc\u5b50\u53f6\u690d\u7269\u7eb2\"},{\"name\":\"forder\",\"value\":\"\u8537\u8587\u76ee\"},{\"name\":\"ffamily\",\"value\":\"\u8c46\u79d1\"},{\"name\":\"fgenus\",\"value\":\"\u82e6\u9a6c\u8c46\u5c5e\"},{\"name\":\"fx\",\"value\":\"88.1156\"},{\"name\":\"fy\",\"value\":\"43.85\"},{\"name\":\"fz\",\"value\":\"0\"},{\"name\":\"ftime\",\"value\":\"2005-05-26\"},{\"name\":\"fimageid\",\"value\":[{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5406f9a285961182f624b623\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5406f9a485961182f624b63d\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5406f9a685961182f624b658\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5406f9a885961182f624b673\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5406f9a985961182f624b68f\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5406f9ab85961182f624b6aa\"}]}],"+
				"[{\"name\":\"fid\",\"value\":\"1021320\"},{\"name\":\"ftag\",\"value\":\"TS001001001\"},{\"name\":\"fname\",\"value\":\"\u7ffc\u679c\u9a7c\u8e44\u74e3\"},{\"name\":\"flatinname\",\"value\":\"Zygophyllum pterocarpum Bunge\"},{\"name\":\"ftype\",\"value\":\"\u88ab\u5b50\u690d\u7269\"},{\"name\":\"fclasses\",\"value\":\"\u53cc\u5b50\u53f6\u690d\u7269\u7eb2\"},{\"name\":\"forder\",\"value\":\"\u6728\u7280\u76ee\"},{\"name\":\"ffamily\",\"value\":\"\u84ba\u85dc\u79d1\"},{\"name\":\"fgenus\",\"value\":\"\u9a86\u9a7c\u74e3\u5c5e\"},{\"name\":\"fx\",\"value\":\"88.11\"},{\"name\":\"fy\",\"value\":\"43.992\"},{\"name\":\"fz\",\"value\":\"0\"},{\"name\":\"ftime\",\"value\":\"2005-05-19\"},{\"name\":\"fimageid\",\"value\":[{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540fbee98596cc297ebada3f\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540fbeeb8596cc297ebada61\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540fbeec8596cc297ebada79\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540fbeee8596cc297ebada96\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540fbef08596cc297ebadab3\"}]}],"+
				"[{\"name\":\"fid\",\"value\":\"1021326\"},{\"name\":\"ftag\",\"value\":\"TS001001001\"},{\"name\":\"fname\",\"value\":\"\u5f02\u82de\u6ee8\u85dc\"},{\"name\":\"flatinname\",\"value\":\"Atriplex micrantha C. A. Mey.\"},{\"name\":\"ftype\",\"value\":\"\u88ab\u5b50\u690d\u7269\"},{\"name\":\"fclasses\",\"value\":\"\u53cc\u5b50\u53f6\u690d\u7269\u7eb2\"},{\"name\":\"forder\",\"value\":\"\u4e2d\u592e\u79cd\u5b50\u76ee\"},{\"name\":\"ffamily\",\"value\":\"\u85dc\u79d1\"},{\"name\":\"fgenus\",\"value\":\"\u6ee8\u85dc\u5c5e\"},{\"name\":\"fx\",\"value\":\"88.1106\"},{\"name\":\"fy\",\"value\":\"43.97\"},{\"name\":\"fz\",\"value\":\"0\"},{\"name\":\"ftime\",\"value\":\"2006-09-28\"},{\"name\":\"fimageid\",\"value\":[{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540fcb2a8596cc297ebadb91\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540fcb2d8596cc297ebadbb1\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540fcb2f8596cc297ebadbd0\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540fcb318596cc297ebadbf6\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540fcb338596cc297ebadc14\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540fcb348596cc297ebadc34\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540fcb368596cc297ebadc53\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540fcb388596cc297ebadc72\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540fcb3a8596cc297ebadc91\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540fcb3c8596cc297ebadcb2\"}]}],"+
				"[{\"name\":\"fid\",\"value\":\"1021352\"},{\"name\":\"ftag\",\"value\":\"TS001001001\"},{\"name\":\"fname\",\"value\":\"\u5012\u62ab\u9488\u53f6\u866b\u5b9e\"},{\"name\":\"flatinname\",\"value\":\"Corispermum lehmannianum Bunge\"},{\"name\":\"ftype\",\"value\":\"\u88ab\u5b50\u690d\u7269\"},{\"name\":\"fclasses\",\"value\":\"\u53cc\u5b50\u53f6\u690d\u7269\u7eb2\"},{\"name\":\"forder\",\"value\":\"\u4e2d\u592e\u79cd\u5b50\u76ee\"},{\"name\":\"ffamily\",\"value\":\"\u85dc\u79d1\"},{\"name\":\"fgenus\",\"value\":\"\u866b\u5b9e\u5c5e\"},{\"name\":\"fx\",\"value\":\"88.1109\"},{\"name\":\"fy\",\"value\":\"43.95\"},{\"name\":\"fz\",\"value\":\"0\"},{\"name\":\"ftime\",\"value\":\"2005-05-09\"},{\"name\":\"fimageid\",\"value\":[{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540fe88e8596cc297ebadcd2\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540fe8918596cc297ebadcf1\"}]}],"+
				"[{\"name\":\"fid\",\"value\":\"1021617\"},{\"name\":\"ftag\",\"value\":\"TS001001001\"},{\"name\":\"fname\",\"value\":\"\u76d0\u8282\u6728\"},{\"name\":\"flatinname\",\"value\":\"Halocnemum strobilaceum (Pall.) Bieb.\"},{\"name\":\"ftype\",\"value\":\"\u88ab\u5b50\u690d\u7269\"},{\"name\":\"fclasses\",\"value\":\"\u53cc\u5b50\u53f6\u690d\u7269\u7eb2\"},{\"name\":\"forder\",\"value\":\"\u77f3\u7af9\u76ee\"},{\"name\":\"ffamily\",\"value\":\"\u85dc\u79d1\"},{\"name\":\"fgenus\",\"value\":\"\u76d0\u8282\u6728\u5c5e\"},{\"name\":\"fx\",\"value\":\"88.0503\"},{\"name\":\"fy\",\"value\":\"43.85\"},{\"name\":\"fz\",\"value\":\"0\"},{\"name\":\"ftime\",\"value\":\"2005-10-19\"},{\"name\":\"fimageid\",\"value\":[{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=54100dd18596cd96728413fb\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=54100dd58596cd967284141e\"}]}],"+
				"[{\"name\":\"fid\",\"value\":\"1021364\"},{\"name\":\"ftag\",\"value\":\"TS001001001\"},{\"name\":\"fname\",\"value\":\"\u9ad8\u679d\u5047\u6728\u8d3c\"},{\"name\":\"flatinname\",\"value\":\"\uff1aAnabasis elatior (C. A. Mey.) Schischk.\"},{\"name\":\"ftype\",\"value\":\"\u88ab\u5b50\u690d\u7269\"},{\"name\":\"fclasses\",\"value\":\"\u53cc\u5b50\u53f6\u690d\u7269\u7eb2\"},{\"name\":\"forder\",\"value\":\"\u77f3\u7af9\u76ee\"},{\"name\":\"ffamily\",\"value\":\"\u85dc\u79d1\"},{\"name\":\"fgenus\",\"value\":\"\u5047\u6728\u8d3c\u5c5e\"},{\"name\":\"fx\",\"value\":\"88.1102\"},{\"name\":\"fy\",\"value\":\"43.92\"},{\"name\":\"fz\",\"value\":\"0\"},{\"name\":\"ftime\",\"value\":\"2006-09-26\"},{\"name\":\"fimageid\",\"value\":[{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540fec278596cc297ebaddcd\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540fec2b8596cc297ebaddf4\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540fec2d8596cc297ebade12\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540fec458596cc297ebade41\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540fec488596cc297ebade60\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540fec4c8596cc297ebade80\"}]}],"+
				"[{\"name\":\"fid\",\"value\":\"1021366\"},{\"name\":\"ftag\",\"value\":\"TS001001001\"},{\"name\":\"fname\",\"value\":\"\u65e0\u53f6\u5047\u6728\u8d3c\"},{\"name\":\"flatinname\",\"value\":\"Anabasis aphylla Linn.\"},{\"name\":\"ftype\",\"value\":\"\u88ab\u5b50\u690d\u7269\"},{\"name\":\"fclasses\",\"value\":\"\u53cc\u5b50\u53f6\u690d\u7269\u7eb2\"},{\"name\":\"forder\",\"value\":\"\u77f3\u7af9\u76ee\"},{\"name\":\"ffamily\",\"value\":\"\u85dc\u79d1\"},{\"name\":\"fgenus\",\"value\":\"\u5047\u6728\u8d3c\u5c5e\"},{\"name\":\"fx\",\"value\":\"88.1101\"},{\"name\":\"fy\",\"value\":\"43.91\"},{\"name\":\"fz\",\"value\":\"0\"},{\"name\":\"ftime\",\"value\":\"2006-09-26\"},{\"name\":\"fnetworkimageid\",\"value\":[{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540fed7c8596cc297ebadea7\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540fed808596cc297ebaded8\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540fed838596cc297ebadef8\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540fed858596cc297ebadf23\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540fed878596cc297ebadf41\"}]}],"+
				"[{\"name\":\"fid\",\"value\":\"1021362\"},{\"name\":\"ftag\",\"value\":\"TS001001001\"},{\"name\":\"fname\",\"value\":\"\u5bf9\u8282\u523a\"},{\"name\":\"flatinname\",\"value\":\"Horaninowia ulicina Fisch. et Mey.\"},{\"name\":\"ftype\",\"value\":\"\u88ab\u5b50\u690d\u7269\"},{\"name\":\"fclasses\",\"value\":\"\u53cc\u5b50\u53f6\u690d\u7269\u7eb2\"},{\"name\":\"forder\",\"value\":\"\u77f3\u7af9\u76ee\"},{\"name\":\"ffamily\",\"value\":\"\u85dc\u79d1\"},{\"name\":\"fgenus\",\"value\":\"\u5bf9\u8282\u523a\u5c5e\"},{\"name\":\"fx\",\"value\":\"88.1103\"},{\"name\":\"fy\",\"value\":\"43.93\"},{\"name\":\"fz\",\"value\":\"0\"},{\"name\":\"ftime\",\"value\":\"2006-08-22\"},{\"name\":\"fimageid\",\"value\":[{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540feb338596cc297ebadd54\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540feb368596cc297ebadd70\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540feb388596cc297ebadd8b\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540feb3a8596cc297ebaddb1\"}]}],"+
				"[{\"name\":\"fid\",\"value\":\"1021360\"},{\"name\":\"ftag\",\"value\":\"TS001001001\"},{\"name\":\"fname\",\"value\":\"\u515c\u85dc\"},{\"name\":\"flatinname\",\"value\":\"Panderia turkestanica Iljin\"},{\"name\":\"ftype\",\"value\":\"\u88ab\u5b50\u690d\u7269\"},{\"name\":\"fclasses\",\"value\":\"\u53cc\u5b50\u53f6\u690d\u7269\u7eb2\"},{\"name\":\"forder\",\"value\":\"\u4e2d\u592e\u79cd\u5b50\u76ee\"},{\"name\":\"ffamily\",\"value\":\"\u85dc\u79d1\"},{\"name\":\"fgenus\",\"value\":\"\u515c\u85dc\u5c5e\"},{\"name\":\"fx\",\"value\":\"88.1108\"},{\"name\":\"fy\",\"value\":\"43.94\"},{\"name\":\"fz\",\"value\":\"0\"},{\"name\":\"ftime\",\"value\":\"2005-05-24\"},{\"name\":\"fimageid\",\"value\":[{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540fe9cd8596cc297ebadd10\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540fe9d08596cc297ebadd31\"}]}],"+
				"[{\"name\":\"fid\",\"value\":\"1021368\"},{\"name\":\"ftag\",\"value\":\"TS001001001\"},{\"name\":\"fname\",\"value\":\"\u523a\u6bdb\u78b1\u84ec\"},{\"name\":\"flatinname\",\"value\":\"Suaeda acuminata (C. A. Mey.) Moq.\"},{\"name\":\"ftype\",\"value\":\"\u88ab\u5b50\u690d\u7269\"},{\"name\":\"fclasses\",\"value\":\"\u53cc\u5b50\u53f6\u690d\u7269\u7eb2\"},{\"name\":\"forder\",\"value\":\"\u4e2d\u592e\u79cd\u5b50\u76ee\"},{\"name\":\"ffamily\",\"value\":\"\u85dc\u79d1\"},{\"name\":\"fgenus\",\"value\":\"\u78b1\u84ec\u5c5e\"},{\"name\":\"fx\",\"value\":\"88.11\"},{\"name\":\"fy\",\"value\":\"43.89\"},{\"name\":\"fz\",\"value\":\"0\"},{\"name\":\"ftime\",\"value\":\"2006-09-22\"},{\"name\":\"fimageid\",\"value\":[{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540ff1008596cc297ebadf68\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540ff1038596cc297ebadf99\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540ff1068596cc297ebadfb9\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540ff1078596cc297ebadfe4\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540ff10a8596cc297ebae002\"}]}],"+
				"[{\"name\":\"fid\",\"value\":\"1021689\"},{\"name\":\"ftag\",\"value\":\"TS001001001\"},{\"name\":\"fname\",\"value\":\"\u5f02\u5b50\u84ec\"},{\"name\":\"flatinname\",\"value\":\"Borszczowia aralocaspica Bunge\"},{\"name\":\"ftype\",\"value\":\"\u88ab\u5b50\u690d\u7269\"},{\"name\":\"fclasses\",\"value\":\"\u6728\u5170\u7eb2\"},{\"name\":\"forder\",\"value\":\"\u77f3\u7af9\u76ee\"},{\"name\":\"ffamily\",\"value\":\"\u85dc\u79d1\"},{\"name\":\"fgenus\",\"value\":\"\u5f02\u5b50\u84ec\u5c5e\"},{\"name\":\"fx\",\"value\":\"88.0508\"},{\"name\":\"fy\",\"value\":\"43.89\"},{\"name\":\"fz\",\"value\":\"0\"},{\"name\":\"ftime\",\"value\":\"2006-09-23\"},{\"name\":\"fimageid\",\"value\":[{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=541013c38596cd9672841600\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=541013c68596cd9672841622\"}]}],"+
				"[{\"name\":\"fid\",\"value\":\"1021484\"},{\"name\":\"ftag\",\"value\":\"TS001001001\"},{\"name\":\"fname\",\"value\":\"\u76d0\u89d2\u8349\"},{\"name\":\"flatinname\",\"value\":\"Salicornia europaea Linn.\"},{\"name\":\"ftype\",\"value\":\"\u88ab\u5b50\u690d\u7269\"},{\"name\":\"fclasses\",\"value\":\"\u53cc\u5b50\u53f6\u690d\u7269\u7eb2\"},{\"name\":\"forder\",\"value\":\"\u77f3\u7af9\u76ee\"},{\"name\":\"ffamily\",\"value\":\"\u85dc\u79d1\"},{\"name\":\"fgenus\",\"value\":\"\u76d0\u89d2\u8349\u5c5e\"},{\"name\":\"fx\",\"value\":\"88.0502\"},{\"name\":\"fy\",\"value\":\"43.86\"},{\"name\":\"fz\",\"value\":\"0\"},{\"name\":\"ftime\",\"value\":\"2006-09-23\"},{\"name\":\"fimageid\",\"value\":[{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=541001c785968b430da34eaf\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=541001ca85968b430da34ecd\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=541001cc85968b430da34efb\"}]}],"+
				"[{\"name\":\"fid\",\"value\":\"1021629\"},{\"name\":\"ftag\",\"value\":\"TS001001001\"},{\"name\":\"fname\",\"value\":\"\u76d0\u751f\u8349\"},{\"name\":\"flatinname\",\"value\":\"Halogeton glomeratus C. A. Mey.\"},{\"name\":\"ftype\",\"value\":\"\u88ab\u5b50\u690d\u7269\"},{\"name\":\"fclasses\",\"value\":\"\u53cc\u5b50\u53f6\u690d\u7269\u7eb2\"},{\"name\":\"forder\",\"value\":\"\u4e2d\u592e\u79cd\u5b50\u76ee\"},{\"name\":\"ffamily\",\"value\":\"\u85dc\u79d1\"},{\"name\":\"fgenus\",\"value\":\"\u76d0\u751f\u8349\u5c5e\"},{\"name\":\"fx\",\"value\":\"88.0504\"},{\"name\":\"fy\",\"value\":\"43.84\"},{\"name\":\"fz\",\"value\":\"0\"},{\"name\":\"ftime\",\"value\":\"2006-09-26\"},{\"name\":\"fimageid\",\"value\":[{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=54100f0f8596cd9672841459\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=54100f118596cd9672841485\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=54100f338596cd96728414a6\"}]}],"+
				"[{\"name\":\"fid\",\"value\":\"1021414\"},{\"name\":\"ftag\",\"value\":\"TS001001001\"},{\"name\":\"fname\",\"value\":\"\u68ad\u68ad\"},{\"name\":\"flatinname\",\"value\":\"Haloxylon ammodendron (C. A. Mey.) Bunge\"},{\"name\":\"ftype\",\"value\":\"\u88ab\u5b50\u690d\u7269\"},{\"name\":\"fclasses\",\"value\":\"\u53cc\u5b50\u53f6\u690d\u7269\u7eb2\"},{\"name\":\"forder\",\"value\":\"\u4e2d\u592e\u79cd\u5b50\u76ee\"},{\"name\":\"ffamily\",\"value\":\"\u85dc\u79d1\"},{\"name\":\"fgenus\",\"value\":\"\u68ad\u68ad\u5c5e\"},{\"name\":\"fx\",\"value\":\"88.05\"},{\"name\":\"fy\",\"value\":\"43.88\"},{\"name\":\"fz\",\"value\":\"0\"},{\"name\":\"ftime\",\"value\":\"2004-10-05\"},{\"name\":\"fprotectlevel\",\"value\":\"3\"},{\"name\":\"fimageid\",\"value\":[{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540ffc458596af5e4bbb4aa2\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540ffc488596af5e4bbb4af9\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540ffc498596af5e4bbb4b12\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540ffc4b8596af5e4bbb4b2a\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540ffc4f8596af5e4bbb4b4b\"}]}],"+
				"[{\"name\":\"fid\",\"value\":\"1021655\"},{\"name\":\"ftag\",\"value\":\"TS001001001\"},{\"name\":\"fname\",\"value\":\"\u6709\u53f6\u76d0\u722a\u722a\"},{\"name\":\"flatinname\",\"value\":\"Kalidium foliatum (Pall.) Moq.\"},{\"name\":\"ftype\",\"value\":\"\u88ab\u5b50\u690d\u7269\"},{\"name\":\"fclasses\",\"value\":\"\u53cc\u5b50\u53f6\u690d\u7269\u7eb2\"},{\"name\":\"forder\",\"value\":\"\u77f3\u7af9\u76ee\"},{\"name\":\"ffamily\",\"value\":\"\u85dc\u79d1\"},{\"name\":\"fgenus\",\"value\":\"\u76d0\u722a\u722a\u5c5e\"},{\"name\":\"fx\",\"value\":\"88.0507\"},{\"name\":\"fy\",\"value\":\"43.88\"},{\"name\":\"fz\",\"value\":\"0\"},{\"name\":\"ftime\",\"value\":\"2005-05-26\"},{\"name\":\"fimageid\",\"value\":[{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5410124e8596cd967284159c\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=541012518596cd96728415c0\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=541012538596cd96728415e1\"}]}],"+
				"[{\"name\":\"fid\",\"value\":\"1018767\"},{\"name\":\"ftag\",\"value\":\"TS001001001\"},{\"name\":\"fname\",\"value\":\"\u82e6\u8c46\u5b50\"},{\"name\":\"flatinname\",\"value\":\"Sophora alopecuroides Linn.\"},{\"name\":\"ftype\",\"value\":\"\u88ab\u5b50\u690d\u7269\"},{\"name\":\"fclasses\",\"value\":\"\u53cc\u5b50\u53f6\u690d\u7269\u7eb2\"},{\"name\":\"forder\",\"value\":\"\u8c46\u76ee\"},{\"name\":\"ffamily\",\"value\":\"\u8c46\u79d1\"},{\"name\":\"fgenus\",\"value\":\"\u69d0\u5c5e\"},{\"name\":\"fx\",\"value\":\"88.1185\"},{\"name\":\"fy\",\"value\":\"43.85\"},{\"name\":\"fz\",\"value\":\"0\"},{\"name\":\"ftime\",\"value\":\"2005-05-19\"},{\"name\":\"fimageid\",\"value\":[{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5406e6878596a62ba17502da\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5406e68a8596a62ba1750301\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5406e68b8596a62ba1750326\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5406e68d8596a62ba1750345\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5406e68f8596a62ba175036a\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5406e6908596a62ba175038e\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5406e6918596a62ba17503a8\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5406e6938596a62ba17503c2\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5406e6958596a62ba17503eb\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5406e6978596a62ba175040d\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5406e6988596a62ba175042f\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5406e6998596a62ba175044b\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5406e69a8596a62ba1750468\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5406e69c8596a62ba1750483\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5406e69d8596a62ba17504a5\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5406e69f8596a62ba17504c7\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5406e6a08596a62ba17504e9\"}]},{\"name\":\"fnetworkimageid\",\"value\":[]}],"+
				"[{\"name\":\"fid\",\"value\":\"1021649\"},{\"name\":\"ftag\",\"value\":\"TS001001001\"},{\"name\":\"fname\",\"value\":\"\u91cc\u6d77\u76d0\u722a\u722a\"},{\"name\":\"flatinname\",\"value\":\"Kalidium caspicum (Linn.) Ung.-Sternb.\"},{\"name\":\"ftype\",\"value\":\"\u88ab\u5b50\u690d\u7269\"},{\"name\":\"fclasses\",\"value\":\"\u53cc\u5b50\u53f6\u690d\u7269\u7eb2\"},{\"name\":\"forder\",\"value\":\"\u77f3\u7af9\u76ee\"},{\"name\":\"ffamily\",\"value\":\"\u85dc\u79d1\"},{\"name\":\"fgenus\",\"value\":\"\u76d0\u722a\u722a\u5c5e\"},{\"name\":\"fx\",\"value\":\"88.0506\"},{\"name\":\"fy\",\"value\":\"43.82\"},{\"name\":\"fz\",\"value\":\"0\"},{\"name\":\"ftime\",\"value\":\"2006-09-26\"},{\"name\":\"fimageid\",\"value\":[{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=541010f48596cd9672841540\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=541010f78596cd9672841572\"}]}],"+
				"[{\"name\":\"fid\",\"value\":\"1021332\"},{\"name\":\"ftag\",\"value\":\"TS001001001\"},{\"name\":\"fname\",\"value\":\"\u53c9\u6bdb\u84ec\"},{\"name\":\"flatinname\",\"value\":\"Petrosimonia sibirica (Pall.) Bunge\"},{\"name\":\"ftype\",\"value\":\"\u88ab\u5b50\u690d\u7269\"},{\"name\":\"fclasses\",\"value\":\"\u6728\u5170\u7eb2\"},{\"name\":\"forder\",\"value\":\"\u77f3\u7af9\u76ee\"},{\"name\":\"ffamily\",\"value\":\"\u85dc\u79d1\"},{\"name\":\"fgenus\",\"value\":\"\u53c9\u6bdb\u84ec\u5c5e\"},{\"name\":\"fx\",\"value\":\"88.1107\"},{\"name\":\"fy\",\"value\":\"43.96\"},{\"name\":\"fz\",\"value\":\"0\"},{\"name\":\"ftime\",\"value\":\"2006-09-25\"},{\"name\":\"fimageid\",\"value\":[]}],"+
				"[{\"name\":\"fid\",\"value\":\"1021647\"},{\"name\":\"ftag\",\"value\":\"TS001001001\"},{\"name\":\"fname\",\"value\":\"\u76d0\u7a57\u6728\"},{\"name\":\"flatinname\",\"value\":\"\uff1aHalostachys caspica C. A. Mey. ex Schrenk\"},{\"name\":\"ftype\",\"value\":\"\u88ab\u5b50\u690d\u7269\"},{\"name\":\"fclasses\",\"value\":\"\u53cc\u5b50\u53f6\u690d\u7269\u7eb2\"},{\"name\":\"forder\",\"value\":\"\u77f3\u7af9\u76ee\"},{\"name\":\"ffamily\",\"value\":\"\u85dc\u79d1\"},{\"name\":\"fgenus\",\"value\":\"\u76d0\u7a57\u6728\u5c5e\"},{\"name\":\"fx\",\"value\":\"88.0505\"},{\"name\":\"fy\",\"value\":\"43.83\"},{\"name\":\"fz\",\"value\":\"0\"},{\"name\":\"ftime\",\"value\":\"2006-09-27\"},{\"name\":\"fimageid\",\"value\":[{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=541010378596cd96728414d4\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5410103a8596cd96728414fd\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5410103c8596cd967284151c\"}]}],"+
				"[{\"name\":\"fid\",\"value\":\"1021713\"},{\"name\":\"ftag\",\"value\":\"TS001001001\"},{\"name\":\"fname\",\"value\":\"\u540c\u9f7f\u6a1f\u5473\u85dc\"},{\"name\":\"flatinname\",\"value\":\"Camphorosma monspeliaca Linn. subsp. lessingii (Litv.) Aellen\"},{\"name\":\"ftype\",\"value\":\"\u88ab\u5b50\u690d\u7269\"},{\"name\":\"fclasses\",\"value\":\"\u6728\u5170\u7eb2\"},{\"name\":\"forder\",\"value\":\"\u77f3\u7af9\u76ee\"},{\"name\":\"ffamily\",\"value\":\"\u85dc\u79d1\"},{\"name\":\"fgenus\",\"value\":\"\u6a1f\u5473\u85dc\u5c5e\"},{\"name\":\"fx\",\"value\":\"88.0509\"},{\"name\":\"fy\",\"value\":\"43.86\"},{\"name\":\"fz\",\"value\":\"0\"},{\"name\":\"ftime\",\"value\":\"2006-09-22\"},{\"name\":\"fimageid\",\"value\":[{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5410173a8596cd967284163f\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5410173c8596cd967284166b\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5410173e8596cd9672841688\"}]}],"+
				"[{\"name\":\"fid\",\"value\":\"1018895\"},{\"name\":\"ftag\",\"value\":\"TS001001001\"},{\"name\":\"fname\",\"value\":\"\u9a86\u9a7c\u523a\"},{\"name\":\"flatinname\",\"value\":\"Alhagi sparsifolia Shap.\"},{\"name\":\"ftype\",\"value\":\"\u88ab\u5b50\u690d\u7269\"},{\"name\":\"fclasses\",\"value\":\"\u53cc\u5b50\u53f6\u690d\u7269\u7eb2\"},{\"name\":\"forder\",\"value\":\"\u8537\u8587\u76ee\"},{\"name\":\"ffamily\",\"value\":\"\u8c46\u79d1\"},{\"name\":\"fgenus\",\"value\":\"\u9a86\u9a7c\u523a\u5c5e\"},{\"name\":\"fx\",\"value\":\"88.1108\"},{\"name\":\"fy\",\"value\":\"43.85\"},{\"name\":\"fz\",\"value\":\"0\"},{\"name\":\"ftime\",\"value\":\"2005-06-14\"},{\"name\":\"fimageid\",\"value\":[{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5407b58785968d3989800434\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5407b58885968d3989800453\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5407b58a85968d398980046e\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5407b58c85968d3989800497\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5407b58e85968d39898004bc\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5407b58f85968d39898004e1\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5407b59085968d39898004fc\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5407ba9f8596edad2ddfa3fe\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5407baa08596edad2ddfa418\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5407baa28596edad2ddfa433\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5407baa38596edad2ddfa44e\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5407baa58596edad2ddfa472\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5407baa68596edad2ddfa496\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5407baa88596edad2ddfa4b1\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=54083552859626186c93a5ae\"}]}],"+
				"[{\"name\":\"fid\",\"value\":\"1018971\"},{\"name\":\"ftag\",\"value\":\"TS001001001\"},{\"name\":\"fname\",\"value\":\"\u82b1\u82dc\u84ff\"},{\"name\":\"faliasname\",\"value\":\"\u6241\u8c46\u5b50\u3001\u82dc\u84ff\u8349\u3001\u91ce\u82dc\u84ff\"},{\"name\":\"flatinname\",\"value\":\"Medicago ruthenica (Linn.) Trautv.\"},{\"name\":\"ftype\",\"value\":\"\u88ab\u5b50\u690d\u7269\"},{\"name\":\"fclasses\",\"value\":\"\u79cd\u5b50\u690d\u7269\u7eb2\"},{\"name\":\"forder\",\"value\":\"\u8c46\u76ee\"},{\"name\":\"ffamily\",\"value\":\"\u8c46\u79d1\"},{\"name\":\"fgenus\",\"value\":\"\u82dc\u84ff\u5c5e\"},{\"name\":\"fx\",\"value\":\"88.66\"},{\"name\":\"fy\",\"value\":\"43.86\"},{\"name\":\"fz\",\"value\":\"0\"},{\"name\":\"ftime\",\"value\":\"2007-07-22\"},{\"name\":\"fimageid\",\"value\":[{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=54083586859626186c93a5d9\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5408358a859626186c93a605\"}]}],"+
				"[{\"name\":\"fid\",\"value\":\"1021324\"},{\"name\":\"ftag\",\"value\":\"TS001001001\"},{\"name\":\"fname\",\"value\":\"\u9791\u977c\u6ee8\u85dc\"},{\"name\":\"flatinname\",\"value\":\"Atriplex tatarica Linn.\"},{\"name\":\"ftype\",\"value\":\"\u88ab\u5b50\u690d\u7269\"},{\"name\":\"fclasses\",\"value\":\"\u53cc\u5b50\u53f6\u690d\u7269\u7eb2\"},{\"name\":\"forder\",\"value\":\"\u4e2d\u592e\u79cd\u5b50\u76ee\"},{\"name\":\"ffamily\",\"value\":\"\u85dc\u79d1\"},{\"name\":\"fgenus\",\"value\":\"\u6ee8\u85dc\u5c5e\"},{\"name\":\"fx\",\"value\":\"88.1105\"},{\"name\":\"fy\",\"value\":\"43.98\"},{\"name\":\"fz\",\"value\":\"0\"},{\"name\":\"ftime\",\"value\":\"2006-09-27\"},{\"name\":\"fimageid\",\"value\":[{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540fc5868596cc297ebadb26\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540fc5898596cc297ebadb48\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=540fc58b8596cc297ebadb6d\"}]}],"+
				"[{\"name\":\"fid\",\"value\":\"1021430\"},{\"name\":\"ftag\",\"value\":\"TS001001001\"},{\"name\":\"fname\",\"value\":\"\u9a7c\u7ed2\u85dc\"},{\"name\":\"flatinname\",\"value\":\"Ceratoides latens (J. F. Gmel.) Reveal et Holmgren\"},{\"name\":\"ftype\",\"value\":\"\u88ab\u5b50\u690d\u7269\"},{\"name\":\"fclasses\",\"value\":\"\u53cc\u5b50\u53f6\u690d\u7269\u7eb2\"},{\"name\":\"forder\",\"value\":\"\u77f3\u7af9\u76ee\"},{\"name\":\"ffamily\",\"value\":\"\u85dc\u79d1\"},{\"name\":\"fgenus\",\"value\":\"\u9a7c\u7ed2\u85dc\u5c5e\"},{\"name\":\"fx\",\"value\":\"88.0501\"},{\"name\":\"fy\",\"value\":\"43.87\"},{\"name\":\"fz\",\"value\":\"0\"},{\"name\":\"ftime\",\"value\":\"2006-09-25\"},{\"name\":\"fimageid\",\"value\":[{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5410007885968b430da34e3f\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5410007a85968b430da34e68\"},{\"value\":\"http://203.0.113.10:8887/mapscope_webservice/file.do?dispatch=getFileByFileCode&fileCode=5410007c85968b430da34e8b\"}]}]]," +
				"\"structure\":" +
				"[{\"group\":\"\u57fa\u672c\u4fe1\u606f\"," +
				"\"item\":[{\"dispName\":\"\",\"name\":\"fid\",\"type\":\"\"}," +
	 			"{\"dispName\":\"\",\"name\":\"ftag\",\"type\":\"\"}," +
	 			"{\"dispName\":\"\u4e2d\u6587\u540d\u79f0\",\"name\":\"fname\",\"type\":\"\"}," +
	 			"{\"dispName\":\"\u522b\u540d\",\"name\":\"faliasname\",\"type\":\"\"}," +
	 			"{\"dispName\":\"\u62c9\u4e01\u6587\u540d\u79f0\",\"name\":\"flatinname\",\"type\":\"\"}," +
	 			"{\"dispName\":\"\u7c7b\u578b\",\"name\":\"ftype\",\"type\":\"\"}," +
	 			"{\"dispName\":\"\u7eb2\",\"name\":\"fclasses\",\"type\":\"\"}," +
	 			"{\"dispName\":\"\u76ee\",\"name\":\"forder\",\"type\":\"\"}," +
	 			"{\"dispName\":\"\u79d1\",\"name\":\"ffamily\",\"type\":\"\"}," +
	 			"{\"dispName\":\"\u5c5e\",\"name\":\"fgenus\",\"type\":\"\"}," +
	 			"{\"dispName\":\"\u7ecf\u5ea6\",\"name\":\"fx\",\"type\":\"\"}," +
	 			"{\"dispName\":\"\u7eac\u5ea6\",\"name\":\"fy\",\"type\":\"\"}," +
	 			"{\"dispName\":\"\u9ad8\u7a0b\",\"name\":\"fz\",\"type\":\"\"}," +
	 			"{\"dispName\":\"\u53d1\u73b0\u65f6\u95f4\",\"name\":\"ftime\",\"type\":\"\"}," +
	 			"{\"dispName\":\"\u4fdd\u62a4\u7ea7\u522b\",\"name\":\"fprotectlevel\",\"type\":\"\"}," +
	 			"{\"dispName\":\"\u666f\u533a\u56fe\u7247\",\"name\":\"fimageid\",\"type\":\"14\"}," +
	 			"{\"dispName\":\"\u7f51\u7edc\u56fe\u7247\",\"name\":\"fnetworkimageid\",\"type\":\"14\"}," +
	 			"{\"dispName\":\"\u97f3\u9891\",\"name\":\"fvoiceid\",\"type\":\"16\"}," +
	 			"{\"dispName\":\"\u89c6\u9891\",\"name\":\"fvedioid\",\"type\":\"15\"}]}]}}";
		JSONObject reg_json;
		try {
			// new JSONObject throws JSONException on malformed text; the broader catch also turns
			// any other exception into a null result.
			reg_json = new JSONObject(test_json);
		} catch (Exception e) {

			reg_json = null;
		}
		return reg_json;
	}
	
	/**
	 * Shows the progress dialog first, so each path must end in a handler message that calls
	 * closeProgressDialog. The shown paths in GetAnimals and the offline branch here each send
	 * one.
	 */
	private void getData(){
		showProgressDialog(R.string.GettingData);
		// NetConnectCheck decides up front; if it reports no connection, no thread is started.
		if (NetConnectCheck.isConnect(AnimalsActivity.this)) {
			// A new plain Thread is started on every call. Overlapping calls, such as a pull
			// during a resume load, run at the same time and each posts its own result, and the
			// list shows whichever result arrives last.
			new Thread(){
				public void run() {
					 GetAnimals();
				}
			}.start();
		}else {
			// In the offline case the message is sent from the calling thread, but the handler
			// still processes it on the UI thread. Only a toast is shown, and the current list is
			// kept.
			errMsg = getString(R.string.no_network);
			myhandle.sendEmptyMessage(MSG_NO_NETWORK);
		}
	}

	/**
	 * Created with the no-argument constructor while the Activity is being constructed, so the
	 * handler is bound to that thread's Looper, the main thread, and handleMessage runs there.
	 * This is what lets results from the background thread touch the views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myhandle = new Handler() {

		// Every message is first handled the same way: the dialog is closed and, if the load came
		// from a pull, the refresh is finished. The message code then decides how the list is
		// updated.
		public void handleMessage(Message msg) {
			closeProgressDialog();
			// The flag is reset here so that a later onResume load does not call onRefreshComplete
			// again.
			if (isPullRefresh) {
				list.onRefreshComplete();
				isPullRefresh = false;
			}
			switch (msg.what) {
			case MSG_GET_DATA_FAIL:
				showToast(errMsg);
				// The adapter receives null and is redrawn; what it shows for null is decided by
				// EcologyListViewAdapter.
				mAdpater.setData(null);
				mAdpater.notifyDataSetChanged();
				break;
			case MSG_GET_DATA_SUCCEED:
				// The unchecked cast holds because, in this code, only GetAnimals sends
				// MSG_GET_DATA_SUCCEED, and it always sends an ArrayList of HashMaps. Replacing
				// mlist here keeps the click callback's lookups in step with the adapter's rows.
				mlist = (ArrayList<HashMap<String, String>>) msg.obj;
				mAdpater.setData(mlist);
				mAdpater.notifyDataSetChanged();
				break;
			// No network: only the toast is shown, so the list keeps whatever it displayed before.
			case MSG_NO_NETWORK:
				showToast(errMsg);
				break;
			default:
				break;
			}
		}
	};

}
