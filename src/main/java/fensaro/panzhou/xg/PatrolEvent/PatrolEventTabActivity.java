/*
 * Hosts three tabs of patrol events (untreated, pending and processed), each backed by its own
 * activity, under a title bar whose buttons open the emergency-task screen, close this screen, or
 * open the event report screen. An emergency notify icon is kept current in two ways. On each
 * resume, a worker thread fetches the emergency count, zeroes it when it does not exceed the
 * processed count, and posts it to the main-thread handler that shows or hides the icon. A
 * receiver registered in onCreate and released in onDestroy shows the icon as soon as a
 * "newEmergencyTask" broadcast arrives.
 */
package fensaro.panzhou.xg.PatrolEvent;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import fensaro.panzhou.xg.EmergencyTask.EmergencyTaskTabActivity;
import fensaro.panzhou.xg.EmergencyTask.UnExecutedTask;
import fensaro.panzhou.xg.Net.NetConnectCheck;
import fensaro.panzhou.xg.R;
import fensaro.panzhou.xg.Report.PatrolTaskReport;
import fensaro.panzhou.xg.util.HomeKey;
import fensaro.panzhou.xg.util.LogUtil;

public class PatrolEventTabActivity extends TabActivity implements TabHost.OnTabChangeListener 
{
	private Context mContext;
	//程序TAB选项卡
	private TabHost mTabHost;
	//紧急任务消息数
	private int mEmergencyTaskNum;
	/**
	 * The handler's switch has this as its only case, so any other message code is ignored.
	 */
	private final int MSG_UPDATE_EMERGENCY_NOTIFY = 0;
	private EmergencyReceiver emergencyReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		if(HomeKey.work&&!HomeKey.disableHome){//如果有权限且权限开启
			// 0x80000000：让窗口自己接收 Home 键事件
			getWindow().addFlags(0x80000000);
		}
		super.onCreate(savedInstanceState);
		// The layout must be set before the three init calls, since each looks its views up by id
		// and would get null without it.
		setContentView(R.layout.patrol_event_tab);
		mContext = this;
		//初始化底部导航栏
		initBottomBar();
		//初始化界面
		initView();
		//初始化TabHost
		initTabHost();
		
		// Registered here and released in onDestroy, so broadcasts can light the icon for the
		// whole life of the screen, including while another screen is in front of it.
		regEmergencyReceiver();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Recounts on every return to this screen when the network is up, which also hides an icon
		// the broadcast receiver lit if nothing is waiting any more.
		getEmergencyMsg();
	}
	@Override
	protected void onDestroy()
	{
		unRegEmergencyReceiver();
		super.onDestroy();
	}
	private void getEmergencyMsg()
	{
		// Without a connection no count is fetched and the icon keeps whatever state it already
		// has.
		if(NetConnectCheck.isConnect(this))
		{
			//获取紧急任务消息数
			new Thread()
			{
				public void run()
				{
					// Runs off the main thread; the result reaches the views only through
					// myhandle, because views must be touched on the main thread.
					mEmergencyTaskNum = UnExecutedTask.checkEmergencyMsg(mContext);
					// When the count does not exceed the processed count nothing is waiting: it is
					// sent as 0, so the handler hides the icon.
					if(mEmergencyTaskNum <= UnExecutedTask.getEmergencyProcessCount(mContext))
						mEmergencyTaskNum = 0;
					myhandle.sendEmptyMessage(MSG_UPDATE_EMERGENCY_NOTIFY);
				}
			}.start();
		}
		else
		{
			LogUtil.i("PatrolEventTabActivity network disconnect don't check emergency task notify msg!");
		}
	}
	private Handler myhandle = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			case MSG_UPDATE_EMERGENCY_NOTIFY:
				ImageView nofityBtn = (ImageView) findViewById(R.id.notify_icon);
				// Hides the icon when the count is zero or less, that is when nothing is waiting.
				if(mEmergencyTaskNum > 0)
					nofityBtn.setVisibility(View.VISIBLE);
				else
					nofityBtn.setVisibility(View.GONE);
				break;
			}
		}
		
	};
	//底部导航栏 巡街任务、突发事件
	private void initBottomBar()
	{
		//默认巡街任务
		TextView txtLeft = (TextView) findViewById(R.id.Patrolling_task);
		// The left label is shown and the right hidden, marking patrol tasks as the current
		// section of the bottom bar.
		txtLeft.setVisibility(View.VISIBLE);
		TextView txtRight = (TextView) findViewById(R.id.Patrolling_event);
		txtRight.setVisibility(View.GONE);
	}
	
	//初始化界面
	private void initView() 
	{
		//页面标题设置
		TextView txtView = (TextView) findViewById(R.id.title);
		txtView.setText(R.string.title_patrol_event);
		Button btn = (Button) findViewById(R.id.btnset);
		btn.setVisibility(View.VISIBLE);
		btn.setText(R.string.emergency_task);
		// Opens the emergency task screen on top of this one; this activity stays in the back
		// stack.
		btn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				Intent intent = new Intent();
				intent.setClass(PatrolEventTabActivity.this,EmergencyTaskTabActivity.class);
				startActivity(intent);
			}
		});
			
		btn = (Button) findViewById(R.id.btnReturn);
		btn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				PatrolEventTabActivity.this.finish();
			}
		});
		
		// The report entry opens PatrolTaskReport to file a new event.
		TextView txt = (TextView) findViewById(R.id.report_event);
		txt.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View view) 
			{
				Intent intent = new Intent();
				intent.setClass(PatrolEventTabActivity.this,PatrolTaskReport.class);
				startActivity(intent);
			}
		});
	}
	/**
	 * 初始化TabHhost
	 */
	private void initTabHost()
	{
		 mTabHost = getTabHost();
		 // setup runs before any tab is added; the three calls below fix the tab order as
		 // untreated, pending, processed, and the first added tab is the one shown initially.
		 mTabHost.setup();
		 //添加各个tab
		 addUntreatedTab();
		 addPendingTab();
		 addProcessedTab();
		 mTabHost.setOnTabChangedListener(this);
	}
	//加入“待处理”Tab
	private void addUntreatedTab() {
		Intent intent1 = new Intent();
		intent1.setClass(PatrolEventTabActivity.this, PatrolEventUntreatedActivity.class);

		TextView txt = new TextView(this);
		txt.setText(R.string.untreated);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		txt.setGravity(Gravity.CENTER);
		// All three indicators use this color state list when the resource resolves, on a white
		// background.
		ColorStateList csl = getResources().getColorStateList(R.color.tab_color_state_list);
		if (csl != null)
			txt.setTextColor(csl);
		txt.setBackgroundColor(Color.WHITE);
		// The tags do not follow the labels: the untreated tab is tagged "Processing" and the
		// pending tab "Completed", so any lookup by tag must use these strings.
		TabHost.TabSpec tS1 = mTabHost.newTabSpec("Processing");
		tS1.setIndicator(txt);
		tS1.setContent(intent1);
		mTabHost.addTab(tS1);
	}

	//加入“待审核”Tab
	private void addPendingTab() {
		Intent intent1 = new Intent();
		intent1.setClass(PatrolEventTabActivity.this, PatrolEventPendingActivity.class);
		
		TextView txt = new TextView(this);
		txt.setText(R.string.pending);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		txt.setGravity(Gravity.CENTER);
		ColorStateList csl = getResources().getColorStateList(
				R.color.tab_color_state_list);
		if (csl != null)
			txt.setTextColor(csl);
		txt.setBackgroundColor(Color.WHITE);
		TabHost.TabSpec tS1 = mTabHost.newTabSpec("Completed");
		tS1.setIndicator(txt);
		tS1.setContent(intent1);
		mTabHost.addTab(tS1);
	}

	//加入“已处理”Tab
	private void addProcessedTab() {
		Intent intent3 = new Intent();
		intent3.setClass(PatrolEventTabActivity.this,PatrolEventProcessedActivity.class);
		TextView txt = new TextView(this);
		txt.setText(R.string.processed);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		txt.setGravity(Gravity.CENTER);
		ColorStateList csl = getResources().getColorStateList(
				R.color.tab_color_state_list);
		if (csl != null)
			txt.setTextColor(csl);
		txt.setBackgroundColor(Color.WHITE);
		
		
		TabHost.TabSpec tS3 = mTabHost.newTabSpec("Processed");
		tS3.setIndicator(txt);
		tS3.setContent(intent3);
		mTabHost.addTab(tS3);

	}
	/**
	 * Required by the listener interface; switching tabs triggers nothing extra here.
	 */
	@Override
	public void onTabChanged(String tabId) 
	{
	}
	
	private void regEmergencyReceiver()
	{
		emergencyReceiver = new EmergencyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("newEmergencyTask");
		registerReceiver(emergencyReceiver, filter);
	}
	
	private void unRegEmergencyReceiver()
	{
		// Skips unregistering when no receiver was created, for example if onCreate stopped before
		// regEmergencyReceiver ran.
		if(emergencyReceiver != null)
			unregisterReceiver(emergencyReceiver);
	}
	
	private class EmergencyReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Shows the icon without checking the count; the next resume recounts and may hide it
			// again.
			ImageView imgMsgNotify = (ImageView) findViewById(R.id.notify_icon);
			imgMsgNotify.setVisibility(View.VISIBLE);
		}
		
	}
}
