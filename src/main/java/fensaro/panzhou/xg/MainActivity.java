/*
 * Runs the home screen that starts and stops a patrol session against a server, collects location
 * fixes while one runs, and posts them in batches. Background threads, the Timer and network
 * callbacks post to a main-thread Handler (myhandle), which makes most view updates: patrol
 * status, badge counts and a clock. A patrol begins in StartPatrol, which starts the Baidu
 * location client, registers PatrolTrackReceiver and sends a start request; the watch id in its
 * reply is what the stop request sends back. Each accepted fix is appended to five parallel lists,
 * and an "uploadWatchTrack" broadcast posts them as one batch. onCreate must create
 * mLocationClient before initLocation, and onDestroy releases the receivers that onCreate
 * registers.
 */
package fensaro.panzhou.xg;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;

import fensaro.panzhou.xg.Data.WatchTrack;
import fensaro.panzhou.xg.EcologyResources.AnimalsActivity;
import fensaro.panzhou.xg.EmergencyTask.EmergencyTaskTabActivity;
import fensaro.panzhou.xg.EmergencyTask.UnExecutedTask;
import fensaro.panzhou.xg.Login.LoginActivity;
import fensaro.panzhou.xg.Net.Constant_URL;
import fensaro.panzhou.xg.Net.NetConnectCheck;
import fensaro.panzhou.xg.Patrol.PatrolTask;
import fensaro.panzhou.xg.Patrol.PatrolTaskTabActivity;
import fensaro.panzhou.xg.Patrol.util.DataFeedbackListener;
import fensaro.panzhou.xg.Patrol.util.Location;
import fensaro.panzhou.xg.PatrolDataManage.NetworkConnectChangedReceiver;
import fensaro.panzhou.xg.PatrolDataManage.PatrolDataManageActivity;
import fensaro.panzhou.xg.PatrolEvent.PatrolEvent;
import fensaro.panzhou.xg.PatrolEvent.PatrolEventTabActivity;
import fensaro.panzhou.xg.Report.AddWatchTracksPoint;
import fensaro.panzhou.xg.map.MyLocationListener;
import fensaro.panzhou.xg.map.MyOrientationListener;
import fensaro.panzhou.xg.model.RequestManager;
import fensaro.panzhou.xg.util.BottomNavigationBar;
import fensaro.panzhou.xg.util.CommonFunc;
import fensaro.panzhou.xg.util.CommonUtils;
import fensaro.panzhou.xg.util.DialogRedUtil;
import fensaro.panzhou.xg.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mStartPatrol decides whether the begin button starts or stops a patrol, whether back and log-off
 * are refused, and which icon and text UpdatePatrolStatus shows.
 */
public class MainActivity extends ActivityEx implements OnClickListener,
        OnTouchListener {
    int screenWidth;
    int screenHeight;
    int statusbarHeight; // 状态栏高度
    int titlebarHeight; // 标题栏高度
    int viewPagerHeight;
    GridView mGrid;
    // 底部菜单高度
    int bottomBarHeight;
    private TextView tv_emergency_task;
    private TextView tv_begin_patrol;
    private LinearLayout ll_begin_patrol;

    final boolean USE_OFFLINE_MAP = true;
    private Context mContext;

    private PatrolTaskReceiver patroltaskReceiver;
    private EmergencyReceiver emergencyReceiver;
    private PatrolEventReceiver patrolEventReceiver;
    private NetworkConnectChangedReceiver netChangeReceiver;
    private NetConnectReceiver netReceiver;
    private PatrolTrackReceiver ptReceiver;

    /**
     * Return value of onKeyDown; the exit dialog's buttons also write it, but only after onKeyDown
     * has returned.
     */
    private boolean exitApp = false;
    private TextView txtCurrTime;
    private TextView txtUserName;
    private TextView mPatrolStatus;
    /**
     * Written by the worker threads in onResume and read by the handler cases they post; the
     * broadcast receivers pass their counts straight to the icons and leave these fields alone.
     */
    private int mPatrolTaskNum;
    private int mEmergencyTaskNum;
    private int mPatrolEventNum;
    /**
     * The what codes for myhandle; handleMessage switches on them, so each value must stay
     * distinct. MyTimeTask posts CURRENT_TIME.
     */
    private final int MSG_START_PATROL_SUCCEED = 0; // 开始巡查任务成功
    private final int MSG_START_PATROL_FAIL = 1; // 开始巡查任务失败
    private final int MSG_STOP_PATROL_SUCCEED = 2; // 结束巡查任务成功
    private final int MSG_STOP_PATROL_FAIL = 3; // 结束巡查任务失败
    private final int MSG_UPLOAD_WATCHTRACK_SUCCEED = 4; // 上传轨迹成功
    private final int MSG_UPLOAD_WATCHTRACK_FAIL = 5; // 上传轨迹失败
    private final int MSG_NO_NETWORK = 6; // 无网络
    private final int MSG_UPDATE_PATROLTASK_NOTIFY = 7; // 巡查任务
    private final int MSG_UPDATE_EMERGENCY_NOTIFY = 8; // 应急任务
    private final int MSG_UPDATE_PATROLEVENT_NOTIFY = 9; // 上报事件
    private final int CURRENT_TIME = 10;
    /**
     * Started in updateCurrentTime and cancelled in onDestroy; a cancelled Timer cannot schedule
     * tasks again.
     */
    private Timer timer;
    private MyTimeTask myTimeTask;
    /**
     * Queues of unsent fixes. Index i of listX, listY, listAngle, listSpeed and listDt describes
     * one fix, so all five must be appended and trimmed together, as myListener and clearTracks
     * do.
     */
    private ArrayList<Double> listX;
    private ArrayList<Double> listY;
    /**
     * Latest accepted fix. It stays 0,0 until the first one arrives, which the ecology button
     * reads as no position yet; a failed upload also stores this point locally.
     */
    private double mLongitude;
    private double mLatitude;
    private float derectAngle;
    private float speed; // 速度
    private ArrayList<Float> listAngle; // 方向
    private ArrayList<Float> listSpeed; // 速度
    private ArrayList<String> listDt; // 时间
    private boolean mStartPatrol = false; // 巡查中?
    private LocationClientOption option;
    private int mXDirection;
    private MyOrientationListener myOrientationListener;
    private long exitTime = 0;
    /**
     * Minimum gap in milliseconds between processed fixes in myListener; initLocation replaces the
     * 5000 default with BaiduScanSpan times 1000.
     */
    private int delay = 5000;

    @SuppressLint("HandlerLeak")
    private Handler myhandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message, the six-second clock tick included, dismisses the progress dialog, so
            // a dialog shown by StartPatrol closes on whatever message comes next.
            closeProgressDialog();
            switch (msg.what) {
                case MSG_START_PATROL_SUCCEED: {
                    UpdatePatrolStatus();
                }
                break;
                case MSG_STOP_PATROL_SUCCEED: {
                    UpdatePatrolStatus();
                }
                break;
                // A failed start leaves mStartPatrol unchanged, so the status view is not redrawn
                // and only a log line remains; a failed stop is handled the same way.
                case MSG_START_PATROL_FAIL: {
                    LogUtil.d("start or stop patrol fail!!!");
                }
                break;
                case MSG_STOP_PATROL_FAIL: {
                    LogUtil.d("start or stop patrol fail!!!");
                }
                break;
                case MSG_UPLOAD_WATCHTRACK_SUCCEED: {
                    LogUtil.d("----upload watch track succeed!!!");
                }
                break;
                case MSG_UPLOAD_WATCHTRACK_FAIL: {
                    LogUtil.d("----upload watch track fail!!!");
                    showToast(errMsg);
                    // Stores only the latest fix in local storage through
                    // WatchTrack.AddWatchTrack, stamped with the current time rather than the time
                    // of the fix.
                    WatchTrack mReport = new WatchTrack();
                    mReport.userId = Property.UserId;
                    mReport.longitude = Double.toString(mLongitude);
                    mReport.latitude = Double.toString(mLatitude);
                    mReport.dt = CommonUtils.getCurDateSerializer();
                    WatchTrack.AddWatchTrack(MainActivity.this, mReport);
                }
                break;
                case MSG_NO_NETWORK: {
                    showToast(errMsg);
                }
                break;
                case MSG_UPDATE_PATROLTASK_NOTIFY: {// 更新巡查任务数量
                    updataPatrolTaskIcon(mPatrolTaskNum);
                }
                break;
                case MSG_UPDATE_EMERGENCY_NOTIFY: {
                    // The notify icon shows only while at least one emergency task is pending; the
                    // badge is redrawn afterwards.
                    ImageView nofityBtn = (ImageView) findViewById(R.id.notify_icon);
                    if (mEmergencyTaskNum > 0) {
                        nofityBtn.setVisibility(View.VISIBLE);
                    } else {
                        nofityBtn.setVisibility(View.GONE);
                    }
                    updataEmergencyTaskIcon(mEmergencyTaskNum);
                }
                break;
                case MSG_UPDATE_PATROLEVENT_NOTIFY: {
                    updataPatrolEventIcon(mPatrolEventNum);
                }
                break;
                case CURRENT_TIME:
                    txtCurrTime.setText(CommonUtils.getCurrentDateTime());
                    break;
                default:
                    break;
            }

        }
    };

    public MainActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_homepage_1);
        mContext = this;

        // initview comes first because the handler cases and UpdatePatrolStatus read the views it
        // looks up.
        initview();

        getData();

        regNetworkConnectChangedReceiver();// 网络状态改变监听器
        regNetConnectReceiver();// 网络连接状态变化监听器
        regPatrolTaskReceiver();// 巡查任务
        regEmergencyReceiver();// 应急事件
        regPatrolEventReceiver();// 巡查事件

        // The client must exist before initLocation hands it the option object, and before any
        // patrol can start it.
        mLocationClient = new LocationClient(getApplicationContext());
        // 注册监听函数
        mLocationClient.registerLocationListener(myListener);
        initLocation();
        // Built here so that onStart, which follows onCreate, finds the listener ready to start.
        initOritationListener();
        updateCurrentTime();

    }

    private void initOritationListener() {
        myOrientationListener = new MyOrientationListener(
                getApplicationContext());

        myOrientationListener
                .setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
                    @Override
                    public void onOrientationChanged(float x) {
                        // Truncates the sensor angle to whole degrees, e.g. 87.9 becomes 87.
                        mXDirection = (int) x;


                    }
                });
    }

    /**
     * Starts the orientation sensor each time the screen becomes visible; only onDestroy stops it.
     */
    @Override
    protected void onStart() {
        // 开启图片方向传感器
        myOrientationListener.start();
        super.onStart();
    }

    /**
     * 更新当前时间信息
     */
    private void updateCurrentTime() {
        // Timer and task are created once. Scheduling the same TimerTask a second time throws
        // IllegalStateException, so this must run only once per activity, as it does from
        // onCreate.
        if (timer == null) {
            timer = new Timer();
        }
        if (myTimeTask == null) {
            myTimeTask = new MyTimeTask();
        }
        // First tick at once, then every 6000 ms; the tick runs on the Timer's thread and only
        // posts CURRENT_TIME.
        timer.schedule(myTimeTask, 0, 6000);
    }

    /**
     * 获取巡查任务数量、应急任务数量、事件上报数量
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The three counts are fetched on separate threads, so their badges update in whatever
        // order the calls finish; without a connection the badges keep their last state.
        if (NetConnectCheck.isConnect(MainActivity.this)) {
            new Thread() {
                @Override
                public void run() {
                    mPatrolTaskNum = PatrolTask.checkPatrolTaskMsg(mContext);
                    myhandle.sendEmptyMessage(MSG_UPDATE_PATROLTASK_NOTIFY);
                }
            }.start();
            new Thread() {
                @Override
                public void run() {
                    mEmergencyTaskNum = UnExecutedTask
                            .checkEmergencyMsg(mContext);
                    myhandle.sendEmptyMessage(MSG_UPDATE_EMERGENCY_NOTIFY);
                }
            }.start();
            new Thread() {
                @Override
                public void run() {
                    mPatrolEventNum = PatrolEvent.checkPatrolEventMsg(mContext);
                    myhandle.sendEmptyMessage(MSG_UPDATE_PATROLEVENT_NOTIFY);
                }
            }.start();
        }
        // Re-reads the interval in seconds, e.g. 10 gives 10000 ms, and writes it into the same
        // option object that initLocation handed to the client.
        int span = Property.BaiduScanSpan * 1000;
        option.setScanSpan(span);
    }

    @Override
    protected void onDestroy() {
        // Each unregister is guarded by a null check; the track receiver is registered only while
        // a patrol runs, the others in onCreate.
        unRegNtChangedReceiver();// 网络状态变化监听器：1无网络变可以访问外网 2有网络变无网络
        unRegNcReceiver();// 网络连接状态变化监听器
        unRegPatrolTaskReceiver();// 注销巡查任务
        unRegEmergencyReceiver();// 注销应急任务
        unRegPatrolEventReceiver();// 注销巡查事件
        unRegReceiver();// 注销轨迹上传
        // 停止时钟定时器
        timer.cancel();
        // Stopping the client ends the fixes and so also stops filling the track lists.
        mLocationClient.stop();
        myOrientationListener.stop();
        super.onDestroy();
    }

    /**
     * 获取数据
     */
    private void getData() {
        new Thread() {
            @Override
            public void run() {
                // Copies the bundled raw resource to a fixed external path on a worker thread.
                // When the directory is missing it copies only if mkdirs succeeds; when it exists
                // it copies again on every onCreate.
                File desPath = new File("/mnt/sdcard/supermap/sqlite");
                if (!desPath.exists()) {
                    if (desPath.mkdirs()) {
                        CommonUtils.copyFile(getApplicationContext(),
                                R.raw.tianchishuju,
                                "/mnt/sdcard/supermap/sqlite/tianchishuju_410672324_256X256_PNG.smtiles");
                    }
                } else {
                    CommonUtils.copyFile(getApplicationContext(),
                            R.raw.tianchishuju,
                            "/mnt/sdcard/supermap/sqlite/tianchishuju_410672324_256X256_PNG.smtiles");
                }
            }
        }.start();
    }

    private void regReceiver() {
        // Created lazily, and unRegReceiver nulls it, so each patrol start registers a fresh
        // receiver for the uploadWatchTrack action. Calling this twice without unRegReceiver in
        // between registers the same instance again.
        if (ptReceiver == null)
            ptReceiver = new PatrolTrackReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("uploadWatchTrack");
        registerReceiver(ptReceiver, filter);
    }

    private void unRegReceiver() {
        // Nulling the field turns later calls into no-ops; StartPatrol may call this twice in one
        // branch, and onDestroy calls it again.
        if (ptReceiver != null) {
            unregisterReceiver(ptReceiver);
            ptReceiver = null;
        }
    }

    /**
     * 网络状态改变监听器：1无网络变可以访问外网 2有网络变无网络
     */
    private void regNetworkConnectChangedReceiver() {
        // 创建对象
        if (netChangeReceiver == null)
            netChangeReceiver = new NetworkConnectChangedReceiver();
        // Listens for Wi-Fi state, Wi-Fi network and connectivity changes;
        // NetworkConnectChangedReceiver decides what to do with them.
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netChangeReceiver, filter);
    }

    /**
     * 注销网络状态改变
     */
    private void unRegNtChangedReceiver() {
        // The field is not cleared, and unregistering a receiver that is already released throws
        // IllegalArgumentException, so this must run only once per registration, as it does in
        // onDestroy.
        if (netChangeReceiver != null) {
            unregisterReceiver(netChangeReceiver);
        }
    }

    /**
     * 网络连接状态变化监听器
     */
    private void regNetConnectReceiver() {
        if (netReceiver == null)
            netReceiver = new NetConnectReceiver();

        IntentFilter filter = new IntentFilter();
        // Custom actions rather than system ones; NetConnectReceiver treats any action other than
        // networkconnect as a disconnect.
        filter.addAction("networkconnect");
        filter.addAction("networkdisconnect");
        registerReceiver(netReceiver, filter);
    }

    /**
     * 注销网络连接状态变化
     */
    private void unRegNcReceiver() {
        if (netReceiver != null) {
            unregisterReceiver(netReceiver);
        }
    }

    /**
     * 注册巡查任务广播接收器
     */
    private void regPatrolTaskReceiver() {
        // A new receiver on each call; onCreate calls this once and onDestroy releases it.
        // Broadcasts must carry a patroltasknum extra.
        patroltaskReceiver = new PatrolTaskReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("newPatrolTask");
        registerReceiver(patroltaskReceiver, filter);
    }

    /**
     * 取消巡查任务广播接收器
     */
    private void unRegPatrolTaskReceiver() {
        if (patroltaskReceiver != null)
            unregisterReceiver(patroltaskReceiver);
    }

    /**
     * 注册应急事件广播接收器
     */
    private void regEmergencyReceiver() {
        // Registered once from onCreate; broadcasts must carry an emergencytasknum extra.
        emergencyReceiver = new EmergencyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("newEmergencyTask");
        registerReceiver(emergencyReceiver, filter);
    }

    /**
     * 取消应急事件广播接收器
     */
    private void unRegEmergencyReceiver() {
        if (emergencyReceiver != null)
            unregisterReceiver(emergencyReceiver);
    }

    /**
     * 注册巡查事件广播接收器
     */
    private void regPatrolEventReceiver() {
        // Registered once from onCreate; broadcasts must carry a patroleventnum extra.
        patrolEventReceiver = new PatrolEventReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("newPatrolEvent");
        registerReceiver(patrolEventReceiver, filter);
    }

    /**
     * 注销巡查事件广播接收器
     */
    private void unRegPatrolEventReceiver() {
        if (patrolEventReceiver != null)
            unregisterReceiver(patrolEventReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // For back and home this method returns false, because exitApp is reset here and the
        // dialogs set it only after the method has returned. Other keys return whatever the
        // default handling returns.
        exitApp = false;

        // 判断是否按下返回键
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // 如果没有停止巡查
            if (mStartPatrol)
                showStopPatrlAlart();
            else
                showExitAlert();

        } else {
            exitApp = super.onKeyDown(keyCode, event);
        }

        return exitApp;
    }

    private void showStopPatrlAlart() {
        Builder builder = new Builder(this);
        builder.setIcon(R.drawable.information);
        builder.setMessage(R.string.please_stop_patrol);
        builder.setTitle(R.string.Prompt);
        // The OK button only dismisses the prompt; the patrol has to be ended with the begin
        // button or the bottom bar.
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });


        builder.create().show();
    }

    /**
     * 退出程序提示
     */
    public void showExitAlert() {
        Builder builder = new Builder(this);
        builder.setIcon(R.drawable.exit);
        builder.setMessage(R.string.ConfirmExit);
        builder.setTitle(R.string.Prompt);
        builder.setPositiveButton(R.string.Exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears the stored session through Property.Reset and finishes; the log-off path
                // does the same but also opens LoginActivity.
                exitApp = true;
                Property.Reset(MainActivity.this);
                finish();
            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitApp = false;
            }
        });
        builder.create().show();
    }

    /**
     * 初始化所有的控件
     */
    private void initview() {
        txtUserName = (TextView) findViewById(R.id.txtUserName);
        if (Property.UserName != null) {
            txtUserName.setText(Property.UserName);
        }
        txtCurrTime = (TextView) findViewById(R.id.current_time);
        txtCurrTime.setText(CommonUtils.getCurrentDateTime());
        // 应急事件
        LinearLayout ll_emergency_task = (LinearLayout) this
                .findViewById(R.id.emergency_task);
        ll_emergency_task.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this,
                        EmergencyTaskTabActivity.class);
                startActivity(intent);
            }
        });

        // 注销
        Button mLogOffBtn = (Button) findViewById(R.id.log_off);
        mLogOffBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Log-off is refused while a patrol runs, the same rule the back key follows.
                if (mStartPatrol)
                {
                    showStopPatrlAlart();
                }
                else {
                    Builder builder = new Builder(MainActivity.this);
                    builder.setIcon(R.drawable.exit);
                    builder.setMessage(R.string.ConfirmExit);
                    builder.setTitle(R.string.Prompt);
                    builder.setPositiveButton(R.string.Exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Property.Reset(MainActivity.this);
                            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    builder.setNegativeButton(R.string.Cancel, null);
                    builder.setCancelable(true);//设置对话框可以被取消
                    builder.create().show();
                }
            }
        });

        mPatrolStatus = (TextView) findViewById(R.id.patrol_status);
        tv_begin_patrol = (TextView) findViewById(R.id.tv_begin_patrol);
        ll_begin_patrol = (LinearLayout) this.findViewById(R.id.begin_patrol);
        ll_begin_patrol.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission request and the settings prompt are asynchronous, so StartPatrol
                // runs at once, whatever the user answers.
                checkPermission();
                StartPatrol();
            }
        });

        LinearLayout mPtbtn = (LinearLayout) findViewById(R.id.patrol_task);
        mPtbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, PatrolTaskTabActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout mPebtn = (LinearLayout) findViewById(R.id.patrol_event);
        mPebtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, PatrolEventTabActivity.class);
                startActivity(intent);
            }
        });

        TextView view = (TextView) findViewById(R.id.btn_emergency_task);

        // 轨迹上传
        LinearLayout ll_watchtrack_upload = (LinearLayout) this.findViewById(R.id.ll_watchtrack_upload);
        ll_watchtrack_upload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, AddWatchTracksPoint.class);
                startActivity(intent);
            }
        });
        // 数据管理
        LinearLayout ll_data_manage = (LinearLayout) this.findViewById(R.id.ll_data_manage);
        ll_data_manage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, PatrolDataManageActivity.class);
                startActivity(intent);
            }
        });
        // 周边物种
        LinearLayout ll_ecology = (LinearLayout) this.findViewById(R.id.ll_ecology);
        ll_ecology.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 还没有定位时（巡查外）先定位一次，再查该位置的周边物种
                if (mLongitude == 0 && mLatitude == 0) {
                    showProgressDialog(R.string.getting_position);
                    Location location = new Location(mContext);
                    location.setDataFeedbackListener(new DataFeedbackListener() {
                        @Override
                        public void onReceiver(double longitude, double latitude) {
                            closeProgressDialog();
                            openEcology(longitude, latitude);
                        }
                    });
                    location.startLocate();
                } else {
                    openEcology(mLongitude, mLatitude);
                }
            }
        });

        // 结束巡查
        BottomNavigationBar.setIStopPatrol(new BottomNavigationBar.IStopPatrol() {
            @Override
            public void StopPatrol() {
                new Thread() {
                    @Override
                    public void run() {
                        if (mStartPatrol) {
                            StopPatrolWork(true);
                            unRegReceiver();
                        }
                    }
                }.start();
            }
        });

        LinearLayout ll_root_view = (LinearLayout) findViewById(R.id.ll_root_view);
        ll_root_view.setBackground(getResources().getDrawable(R.drawable.bg_main));
    }

    private void openEcology(double longitude, double latitude) {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, AnimalsActivity.class);
        Bundle bundle = new Bundle();
        // The key is spelled longitue, so AnimalsActivity must read that exact key.
        bundle.putDouble("longitue", longitude);
        bundle.putDouble("latitude", latitude);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 权限的检测
     */
    private void checkPermission() {
        // Runtime permission requests exist only from API 23 (M); on older versions the manifest
        // grant is enough. The request uses code 101.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 101);
                // Checked right after the request, this reports whether the permission was
                // declined before; the toast text is the method's name.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    Toast.makeText(this, "shouldShowRequestPermissionRationale", Toast.LENGTH_SHORT).show();
                }
            }
        }
        //判断位置信息是否开启
        if (!isLocationEnable(this)) {
            turnOnLocationService();
        }
    }

    //判断位置信息是否开启
    public static final boolean isLocationEnable(Context context) {
        // True when either the network or the GPS provider is enabled; with both off the result is
        // false.
        boolean locationEnabled = false;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (networkProvider || gpsProvider) locationEnabled = true;
        return locationEnabled;
    }

    //提示开启位置信息开关
    private void turnOnLocationService() {
        String title = "请开启定位开关！";
        DialogRedUtil dialogRedUtil = DialogRedUtil.create().show(this, title, "", "确定", "");
        dialogRedUtil.setOnClickLeftRightListener(new DialogRedUtil.OnClickLeftRightListener() {
            @Override
            public void clickLeft(View v, AlertDialog dialog) {

            }

            @Override
            public void clickRight(View v, AlertDialog dialog) {
                //回调跳转地址源界面
                Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Opens the system location settings screen under request code 102.
                startActivityForResult(locationIntent, 102);
            }

            @Override
            public void clickMiddle(View v, AlertDialog dialog) {

            }
        });
        // The prompt cannot be cancelled, so it closes only through its buttons.
        dialogRedUtil.getmDialog().setCancelable(false);
    }


    private void StartPatrolWork() {
        try {
            // 1、定义请求参数
            JSONObject params = new JSONObject();
            // The start request carries the user id and the current time; the BeginWatchResult in
            // the reply becomes the watch id that StopPatrolWork sends.
            params.put("userId", Property.UserId);
            params.put("dt", CommonUtils.getCurDateSerializer());

            // 2、定义请求Url
            String url = CommonFunc.GetServer(MainActivity.this)
                    + Constant_URL.START_PATROL;
            // 3、定义请求
            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST, url, params,
                    new Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonobj) {
                            // Flips the flag rather than setting it; StartPatrol calls this only
                            // while mStartPatrol is false, so a success turns the patrol on.
                            mStartPatrol = !mStartPatrol;
                            LogUtil.i(" start patrol task successful");
                            try {
                                // If the key is missing, the exception is printed and the previous
                                // watch id stays in Property.
                                Property.BeginWatchResult = jsonobj
                                        .getString("BeginWatchResult");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            myhandle.sendEmptyMessage(MSG_START_PATROL_SUCCEED);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // 开始失败：停止定位，注销轨迹上传
                    mLocationClient.stop();
                    unRegReceiver();
                    myhandle.sendEmptyMessage(MSG_START_PATROL_FAIL);
                }
            });
            // 4、插入请求并启动请求
            RequestManager.getRequestQueue().add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void StopPatrolWork(final boolean needUpdate) {
        try {
            // 1、定义请求参数
            JSONObject params = new JSONObject();
            // Sends the watch id taken from the start reply; the reply's EndWatchResult is read as
            // an int.
            params.put("watchId", Property.BeginWatchResult);
            params.put("dt", CommonUtils.getCurDateSerializer());

            // 2、定义请求Url
            String url = CommonFunc.GetServer(MainActivity.this)
                    + Constant_URL.STOP_PATROL;
            // 3、定义请求
            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST, url, params,
                    new Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonobj) {
                            // Only a successful reply clears the flag; after a failure the patrol
                            // stays marked as running.
                            mStartPatrol = false;
                            LogUtil.i(" stop patrol task successful");
                            try {
                                Property.EndWatchResult = jsonobj
                                        .getInt("EndWatchResult");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // needUpdate decides whether the UI is refreshed; both callers in this
                            // class pass true.
                            if (needUpdate)
                                myhandle.sendEmptyMessage(MSG_STOP_PATROL_SUCCEED);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (needUpdate)
                        myhandle.sendEmptyMessage(MSG_STOP_PATROL_FAIL);
                }
            });

            // 4、插入请求并启动请求
            RequestManager.getRequestQueue().add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 单个上传轨迹信息
     *
     * @param x 经度
     * @param y 纬度
     */
    private void PatrolTrackUpload(final double x, final double y) {
        try {
            // 1、定义请求参数
            JSONObject params = new JSONObject();
            // Posts one point with the given coordinates but with the speed and angle of the
            // latest fix; a failure goes through the same handler case as a failed batch.
            params.put("userId", Property.UserId);
            params.put("x", x);
            params.put("y", y);
            params.put("speed", this.speed);
            params.put("angle", this.derectAngle);
            params.put("dt", CommonUtils.getCurDateSerializer());

            // 2、定义请求Url
            String url = CommonFunc.GetServer(MainActivity.this)
                    + Constant_URL.PATROL_TRACK;
            // 3、定义请求
            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST, url, params,
                    new Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonobj) {
                            LogUtil.i(" upload watch track successful ");
                            try {
                                jsonobj.getInt("AddWatchTrackResult");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            LogUtil.e("上传了一个位置-Longitude:" + x + ", Latitude:" + y);
                            myhandle.sendEmptyMessage(MSG_UPLOAD_WATCHTRACK_SUCCEED);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    errMsg = getString(R.string.upload_data_faild);
                    myhandle.sendEmptyMessage(MSG_UPLOAD_WATCHTRACK_FAIL);
                }
            });
            // 4、插入请求并启动请求
            RequestManager.getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("testtest", e.toString());
        }
    }

    /**
     * 批量上传轨迹信息
     */
    private void PatrolTracksUpload() {
        LogUtil.e("批量上传轨迹 执行了,当前线程:" + Thread.currentThread().getName());
        // 本次发送的条数，成功后只清除这些
        final int sent = listX.size();
        try {
            // 1、定义请求参数
            JSONObject params = new JSONObject();
            params.put("userId", Property.UserId);

            // 组装任务到一个JSONArray中
            JSONArray tracks = new JSONArray();
            // One JSON object per queued fix, built from index i of all five lists. With nothing
            // queued, sent is 0 and an empty tracks array is posted.
            for (int i = 0; i < sent; i++) {
                // 轨迹
                JSONObject track = new JSONObject();
                track.put("x", listX.get(i));
                track.put("y", listY.get(i));
                track.put("speed", listSpeed.get(i));
                track.put("angle", listAngle.get(i));
                track.put("dt", listDt.get(i));
                tracks.put(i, track);
            }
            params.put("tracks", tracks);
            // 2、定义请求Url
            String url = CommonFunc.GetServer(MainActivity.this)
                    + Constant_URL.PATROL_TRACKS;
            // 3、定义请求
            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST, url, params,
                    new Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonobj) {
                            LogUtil.i(" upload watch track successful ");
                            try {
                                // The result value only serves to detect a missing key, which is
                                // printed; clearTracks still runs in that case.
                                jsonobj.getInt("AddWatchTrackResult");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Only the sent fixes are cleared, and only on success: fixes that
                            // arrived meanwhile, or a failed batch, go with the next batch.
                            clearTracks(sent);
                            LogUtil.e("批量上传成功:"+jsonobj.toString());
                            LogUtil.e("批量上传成功,当前线程:"+Thread.currentThread().getName());
                            myhandle.sendEmptyMessage(MSG_UPLOAD_WATCHTRACK_SUCCEED);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // errMsg is set before posting so that the handler's toast shows the
                    // upload-failed text.
                    errMsg = getString(R.string.upload_data_faild);
                    myhandle.sendEmptyMessage(MSG_UPLOAD_WATCHTRACK_FAIL);
                }
            });
            // 4、插入请求并启动请求
            RequestManager.getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("testtest", e.toString());
        }
    }

    private void clearTracks(int count) {
        // Drops the first count entries of each list, e.g. with 5 queued and count 3, the last 2
        // remain. count must not exceed any list's size, or subList throws
        // IndexOutOfBoundsException.
        listX.subList(0, count).clear();
        listY.subList(0, count).clear();
        listAngle.subList(0, count).clear();
        listSpeed.subList(0, count).clear();
        listDt.subList(0, count).clear();
    }

    /**
     * 开始巡查
     */
    private void StartPatrol() {
        // The dialog shows the button's current text, either start or finish; the handler closes
        // it on the next message.
        showProgressDialog(tv_begin_patrol.getText().toString());
        // 如果处于连接状态
        if (NetConnectCheck.isConnect(MainActivity.this)) {
            new Thread() {
                @Override
                public void run() {
                    // Starting turns on fixes and the track receiver before the server is asked;
                    // the success callback in StartPatrolWork is what flips mStartPatrol.
                    if (!mStartPatrol) {
                        // 开启百度定位
                        if (!mLocationClient.isStarted()) {
                            mLocationClient.start();
                        }
                        regReceiver();
                        StartPatrolWork();
                    } else {
                        // Stopping ends fixes and uploads before the server is told.
                        if (mLocationClient.isStarted()) {
                            mLocationClient.stop();
                        }
                        unRegReceiver();
                        // When no watch id was stored from a start reply, the patrol is switched
                        // off locally and the UI is refreshed at once.
                        if ("".equals(Property.BeginWatchResult)) {
                            mStartPatrol = !mStartPatrol;
                            unRegReceiver();
                            myhandle.sendEmptyMessage(MSG_START_PATROL_SUCCEED);
                        }
                        // Sent in both cases; when the local switch above has already run, a
                        // successful reply sets the flag to false again and posts a second
                        // refresh.
                        StopPatrolWork(true);
                    }
                }
            }.start();
        }
        // 如果处于未连接状态
        else {
            // Offline, the session toggles with no server call, so no watch id is obtained; fixes
            // still queue while the client runs.
            if (!mStartPatrol) {
                regReceiver();
                mLocationClient.start();
            } else {
                unRegReceiver();
                // 关闭百度定位
                mLocationClient.stop();
            }
            mStartPatrol = !mStartPatrol;
            errMsg = getString(R.string.exp_notconnect);
            // Posted as a start success in both branches, which makes the handler redraw the
            // status from the new flag value.
            myhandle.sendEmptyMessage(MSG_START_PATROL_SUCCEED);
        }
    }


    public class PatrolTrackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uploads only while the client runs and the last processed fix was valid; otherwise
            // queued fixes wait for a later broadcast.
            if (mLocationClient.isStarted() && isLocated) {
                PatrolTracksUpload();// 多个上传
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    private Bitmap getBitmapFromResources(Context ctx, int resId) {
        Resources res = ctx.getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
        // decodeResource returns an immutable bitmap; the mutable ARGB_8888 copy lets AddNum2Img
        // draw the count onto it.
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    // /////////////////////////////////////////////////////////////以下为各模块更新状态

    // 更新巡查任务
    private void updataPatrolTaskIcon(int num) {
        // Zero restores the plain icon and a positive count is drawn onto a copy of it; a negative
        // count leaves the icon as it is.
        if (num == 0) {
            TextView mPtbtn = (TextView) findViewById(R.id.tv_patrol_task);
            mPtbtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                    .getDrawable(R.drawable.icon_home_1), null, null);
        } else if (num > 0) {
            Bitmap btImg = getBitmapFromResources(mContext, R.drawable.icon_home_1);
            Bitmap bitmap = CommonFunc.AddNum2Img(btImg, num);
            TextView mPtbtn = (TextView) findViewById(R.id.tv_patrol_task);
            mPtbtn.setCompoundDrawablesWithIntrinsicBounds(null,
                    new BitmapDrawable(getResources(), bitmap), null, null);
        }
    }

    // 更新巡查状态
    private void UpdatePatrolStatus() {
        // Text, icon and status colour all follow mStartPatrol: yellow while patrolling, black
        // otherwise.
        if (mStartPatrol) {
            tv_begin_patrol.setText(getString(R.string.finish_patrol));
            tv_begin_patrol.setCompoundDrawablesWithIntrinsicBounds(null,
                    getResources().getDrawable(R.drawable.icon_home_22), null,
                    null);

            mPatrolStatus.setText(getString(R.string.patroling_status));
            mPatrolStatus.setTextColor(Color.YELLOW);
        } else {
            tv_begin_patrol.setText(getString(R.string.start_patrol));
            tv_begin_patrol.setCompoundDrawablesWithIntrinsicBounds(null,
                    getResources().getDrawable(R.drawable.icon_home_2), null,
                    null);

            mPatrolStatus.setText(getString(R.string.patrol_status_no_start));
            mPatrolStatus.setTextColor(Color.BLACK);
        }
        ll_begin_patrol.invalidate();
    }

    // 更新上报事件数量
    private void updataPatrolEventIcon(int num) {
        // Same zero, positive and negative handling as the patrol task icon, based on icon_home_3.
        TextView mPebtn = (TextView) findViewById(R.id.tv_patrol_event);
        if (num == 0) {
            mPebtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                    .getDrawable(R.drawable.icon_home_3), null, null);
        } else if (num > 0) {
            Bitmap btImg = getBitmapFromResources(mContext, R.drawable.icon_home_3);
            Bitmap bitmap = CommonFunc.AddNum2Img(btImg, num);
            mPebtn.setCompoundDrawablesWithIntrinsicBounds(null,
                    new BitmapDrawable(getResources(), bitmap), null, null);

        }
    }

    // 更新应急事件数量
    private void updataEmergencyTaskIcon(int num) {
        // Zero shows icon_home_4 while a positive count is drawn on icon_home_44, so the two
        // states use different base images; negative counts change nothing.
        tv_emergency_task = (TextView) findViewById(R.id.tv_emergency_task);
        if (num == 0) {
            tv_emergency_task.setCompoundDrawablesWithIntrinsicBounds(null,
                    getResources().getDrawable(R.drawable.icon_home_4), null,
                    null);
        } else if (num > 0) {
            Bitmap btImg = getBitmapFromResources(mContext, R.drawable.icon_home_44);
            Bitmap bitmap = CommonFunc.AddNum2Img(btImg, num);
            tv_emergency_task.setCompoundDrawablesWithIntrinsicBounds(null,
                    new BitmapDrawable(getResources(), bitmap), null, null);
        }
    }

    /**
     * 监听获取网络连接状体状态：连接、断开
     */
    public class NetConnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than networkconnect is reported as a disconnect; the filter lets
            // only the two custom actions through.
            if (intent.getAction().equals("networkconnect")) {
                System.out.println("----net connect!!!----");
            } else {
                System.out.println("----net disconnect!!!----");
            }
        }
    }// END

    /**
     * 定时更新当前时间
     */
    private class MyTimeTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread, so it only posts; the handler sets the clock text on the
            // main thread.
            myhandle.sendEmptyMessage(CURRENT_TIME);
        }
    }

    /**
     * 接收巡查任务更新的广播
     */
    private class PatrolTaskReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 巡查任务数量
            int mPatrolTaskNum = intent.getExtras().getInt("patroltasknum");
            updataPatrolTaskIcon(mPatrolTaskNum);
        }
    }

    /**
     * 接收应急任务更新的广播
     */
    private class EmergencyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 应急任务数量
            int mEmergencyTaskNum = intent.getExtras().getInt(
                    "emergencytasknum");
            ImageView nofityBtn = (ImageView) findViewById(R.id.notify_icon);
            if (mEmergencyTaskNum > 0) {
                nofityBtn.setVisibility(View.VISIBLE);
            } else {
                nofityBtn.setVisibility(View.GONE);
            }
            updataEmergencyTaskIcon(mEmergencyTaskNum);
        }
    }

    /**
     * 接收事件上报更新的广播
     */
    private class PatrolEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 事件上报数量
            int mPatrolEventNum = intent.getExtras().getInt("patroleventnum");
            updataPatrolEventIcon(mPatrolEventNum);
        }
    }

    // 百度地图
    // 定位相关
    public LocationClient mLocationClient = null;
    /**
     * Receives every fix the client delivers. A fix is processed only if more than delay ms have
     * passed since the last processed one, e.g. with delay 5000 a fix arriving 3 s later is
     * dropped. lastCurrent starts at 0, so the first fix always passes.
     */
    public BDLocationListener myListener = new MyLocationListener() {
        long lastCurrent = 0;
        private String currentDT;

        @Override
        public void onReceiveLocation(BDLocation location) {
            super.onReceiveLocation(location);
            long current = System.currentTimeMillis();
            if ((current - lastCurrent) > (delay)) {
                lastCurrent = current;
                // Each processed fix also closes any progress dialog, such as the one shown while
                // a patrol starts.
                closeProgressDialog();
                LogUtil.e("定位了新坐标 执行了,当前线程:" + Thread.currentThread().getName());
                // GPS, network and offline fixes are kept. Any other type marks the position as
                // not located, which stops PatrolTrackReceiver from uploading until a valid fix
                // arrives.
                if (location.getLocType() == BDLocation.TypeGpsLocation
                        || location.getLocType() == BDLocation.TypeNetWorkLocation
                        || location.getLocType() == BDLocation.TypeOffLineLocation) {
                    mLongitude = location.getLongitude();
                    mLatitude = location.getLatitude();
                    derectAngle = location.getDerect();
                    speed = location.getSpeed();

                    // Stamped with the time of processing, not with a time taken from the fix.
                    currentDT = CommonUtils.getCurDateSerializer();

                    // All five lists grow together, which keeps the index alignment that
                    // PatrolTracksUpload depends on.
                    listX.add(mLongitude);
                    listY.add(mLatitude);
                    listAngle.add(derectAngle);
                    listSpeed.add(speed);
                    listDt.add(currentDT);

                    isLocated = true;
                } else {
                    isLocated = false;
                    // The toast repeats for every processed failed fix, at most once per delay
                    // interval.
                    showToast("获取定位失败,请检查网络,Gps状态");
                }
            }
        }
    };

    /**
     * Set by myListener on each processed fix and read by PatrolTrackReceiver before uploading.
     */
    private boolean isLocated = false;

    final Runnable mUpdateResults = new Runnable() {
        @Override
        public void run() {
        }
    };

    private void initLocation() {
        // The lists must exist before the first fix or upload; onCreate runs this before anything
        // can start the client.
        listX = new ArrayList<Double>();
        listY = new ArrayList<Double>();
        listSpeed = new ArrayList<Float>();
        listAngle = new ArrayList<Float>();
        listDt = new ArrayList<String>();

        option = new LocationClientOption();
        option.setLocationMode(LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系
        // BaiduScanSpan is in seconds: 5 gives a 5000 ms request interval and the same 5000 ms
        // throttle in myListener.
        int span = Property.BaiduScanSpan * 1000;
        delay = Property.BaiduScanSpan * 1000;
        option.setScanSpan(span);// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
        option.setOpenGps(true);// 可选，默认false,设置是否使用gps
        option.setLocationNotify(true);// 可选，默认false，设置是否当gps有效时按照1S1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);// 可选，默认false，设置是否需要位置语义化结果，可以在BDLocation
        // .getLocationDescribe里得到，结果类似于“在北京天安门附近”
        option.setIsNeedLocationPoiList(true);// 可选，默认false，设置是否需要POI结果，可以在BDLocation
        // .getPoiList里得到
        option.setIgnoreKillProcess(false);// 可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认杀死
        option.SetIgnoreCacheException(false);// 可选，默认false，设置是否收集CRASH信息，默认收集
        option.setEnableSimulateGps(false);// 可选，默认false，设置是否需要过滤gps仿真结果，默认需要
        // Hands the client the option object that onResume later updates in place.
        mLocationClient.setLocOption(option);
    }

}
