/*
 * Shows the patrol task screen as two tabs, "Processing" and "Completed", each hosting its own
 * activity, with title-bar buttons that open the map, the emergency task screen and the report
 * screen, and a back button that finishes. onCreate lays out the views, builds the tabs, then
 * registers a receiver that onDestroy unregisters. On each resume with a network connection, a
 * worker thread counts pending emergency tasks and signals a main-thread Handler, which shows or
 * hides the notify icon. A "newEmergencyTask" broadcast shows the icon directly, and selectTab
 * follows the current tab so the map screen knows which one is open.
 */
package fensaro.panzhou.xg.Patrol;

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
import fensaro.panzhou.xg.map.PatrolTaskViewMapActivity;
import fensaro.panzhou.xg.util.HomeKey;
import fensaro.panzhou.xg.util.LogUtil;

public class PatrolTaskTabActivity extends TabActivity implements
        TabHost.OnTabChangeListener {
    public static final String ACTION_DATE_CHANGE = "Fensaro.TianShan.xg.Watering.DateChange";
    private TabHost mTabHost;
    private Context mContext;
    /**
     * Written on the worker thread in getEmergencyMsg and read by myhandle after the message
     * arrives; only zero versus positive matters to the icon.
     */
    private int mEmergencyTaskNum;
    private EmergencyReceiver emergencyReceiver;
    private final int MSG_UPDATE_EMERGENCY_NOTIFY = 0;
    /**
     * Starts as the tag of the first tab added; onTabChanged then replaces it with "Processing" or
     * "Completed".
     */
    private String selectTab = "Processing";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (HomeKey.work && !HomeKey.disableHome) {
            // window flag 0x80000000, used to intercept the home key
            getWindow().addFlags(0x80000000);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patrol_task_tab);
        mContext = PatrolTaskTabActivity.this;
        // Both init steps look up views from the layout, so they must follow setContentView.
        initView();
        initTabHost();
        // Registration here pairs with unRegEmergencyReceiver in onDestroy, so the receiver lives
        // as long as the activity.
        regEmergencyReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recounting on every resume updates the icon when the user comes back from another
        // screen, including the emergency task screen.
        getEmergencyMsg();
    }

    @Override
    protected void onDestroy() {
        unRegEmergencyReceiver();
        super.onDestroy();
    }

    private void getEmergencyMsg() {
        boolean mNetworkConnected = NetConnectCheck.isConnect(this);
        if (mNetworkConnected) {
            // The counting runs on a new thread, and the result reaches the views only through
            // myhandle, because views may be changed only on the main thread.
            new Thread() {
                @Override
                public void run() {
                    mEmergencyTaskNum = UnExecutedTask.checkEmergencyMsg(mContext);
                    // When there are no more emergency tasks than are being processed nothing is
                    // waiting: the count is sent as 0, so the badge is hidden.
                    if (mEmergencyTaskNum <= UnExecutedTask.getEmergencyProcessCount(mContext)) {
                        mEmergencyTaskNum = 0;
                    }
                    // Example: 5 emergency tasks with 2 processing keep 5 and the icon is shown; 2
                    // with 2 processing become 0 and the icon is hidden.
                    myhandle.sendEmptyMessage(MSG_UPDATE_EMERGENCY_NOTIFY);
                }
            }.start();
        } else {
            // No message is sent offline, so the icon keeps whatever visibility it had before.
            LogUtil.i("PatrolTaskTabActivity network disconnect don't check emergency task notify msg!");
        }
    }

    private void initView() {
        TextView titleTxt = (TextView) findViewById(R.id.title);
        titleTxt.setText(R.string.title_patrol_task);
        Button viewMapBtn = (Button) findViewById(R.id.view_map);
        viewMapBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(PatrolTaskTabActivity.this, PatrolTaskViewMapActivity.class);

                Bundle bundle = new Bundle();
                // The map screen receives the selected tab's tag, "Processing" or "Completed",
                // under the key "taskStatus".
                bundle.putString("taskStatus", selectTab);
                intent.putExtras(bundle);

                startActivity(intent);
            }
        });
        Button btnTask = (Button) findViewById(R.id.btnset);
        btnTask.setVisibility(View.VISIBLE);
        btnTask.setText(R.string.emergency_task);
        btnTask.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PatrolTaskTabActivity.this, EmergencyTaskTabActivity.class);
                startActivity(intent);
            }
        });

        Button btnBack = (Button) findViewById(R.id.btnReturn);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //底部上报
        final Button txtReport = (Button) findViewById(R.id.reported_events);
        txtReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PatrolTaskTabActivity.this,
                        PatrolTaskReport.class);
                startActivity(intent);
            }
        });
    }

    private void initTabHost() {
        mTabHost = getTabHost();
        mTabHost.setup();

        initBottomBar();

        addProcessingTab();
        addCompletedTab();

        mTabHost.setOnTabChangedListener(this);
    }

    /**
     * In the bottom bar of the layout, hides the patrol task entry and shows the patrol event
     * entry.
     */
    private void initBottomBar() {
        TextView txtPatrolTask = (TextView) findViewById(R.id.Patrolling_task);
        txtPatrolTask.setVisibility(View.GONE);
        TextView txtPatrolEvent = (TextView) findViewById(R.id.Patrolling_event);
        txtPatrolEvent.setVisibility(View.VISIBLE);
    }

    /**
     * The tag "Processing" is what onTabChanged receives for this tab; because the content is an
     * Intent, the TabActivity runs PatrolTaskProcessingActivity inside the tab.
     */
    private void addProcessingTab() {
        Intent iOne = new Intent();
        iOne.setClass(this, PatrolTaskProcessingActivity.class);
        TextView textOne = new TextView(this);
        textOne.setText(R.string.patrol_processing);
        textOne.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textOne.setGravity(Gravity.CENTER);
        ColorStateList csl = getResources().getColorStateList(
                R.color.tab_color_state_list);
        if (csl != null) {
            textOne.setTextColor(csl);
        }
        textOne.setBackgroundColor(Color.WHITE);
        TabHost.TabSpec specOne = mTabHost.newTabSpec("Processing");
        specOne.setIndicator(textOne);
        specOne.setContent(iOne);
        mTabHost.addTab(specOne);
    }

    /**
     * Built the same way as the processing tab, but tagged "Completed" and hosting
     * PatrolTaskCompletedActivity.
     */
    private void addCompletedTab() {
        Intent iTwo = new Intent();
        iTwo.setClass(this, PatrolTaskCompletedActivity.class);
        TextView textTwo = new TextView(this);
        textTwo.setText(R.string.patrol_completed);
        textTwo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textTwo.setGravity(Gravity.CENTER);
        ColorStateList csl = getResources().getColorStateList(
                R.color.tab_color_state_list);
        if (csl != null) {
            textTwo.setTextColor(csl);
        }
        textTwo.setBackgroundColor(Color.WHITE);
        TabHost.TabSpec specTwo = mTabHost.newTabSpec("Completed");
        specTwo.setIndicator(textTwo);
        specTwo.setContent(iTwo);
        mTabHost.addTab(specTwo);
    }

    @Override
    public void onTabChanged(String tabId) {
        // tabId is the tag given to newTabSpec, so selectTab always holds one of the two tab tags.
        selectTab = tabId;
    }

    /**
     * Created during field initialization on the main thread, so handleMessage runs on the UI
     * thread and may touch views.
     */
    private Handler myhandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_EMERGENCY_NOTIFY:
                    ImageView nofityBtn = (ImageView) findViewById(R.id.notify_icon);
                    if (mEmergencyTaskNum > 0) {
                        nofityBtn.setVisibility(View.VISIBLE);
                    } else {
                        nofityBtn.setVisibility(View.GONE);
                    }
                default:
                    break;
            }
        }
    };

    private void regEmergencyReceiver() {
        emergencyReceiver = new EmergencyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("newEmergencyTask");
        registerReceiver(emergencyReceiver, filter);
    }

    private void unRegEmergencyReceiver() {
        // The null check skips unregistering only when regEmergencyReceiver never ran.
        if (emergencyReceiver != null) {
            unregisterReceiver(emergencyReceiver);
        }
    }

    private class EmergencyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            // Shows the icon on every broadcast without recounting; the next onResume count can
            // hide it again.
            ImageView notifyImg = (ImageView) findViewById(R.id.notify_icon);
            notifyImg.setVisibility(View.VISIBLE);
        }
    }
}
