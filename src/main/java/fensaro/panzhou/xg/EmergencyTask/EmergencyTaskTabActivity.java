/*
 * TabActivity that hosts two child Activities, one for tasks in progress and one for completed
 * emergency tasks. onCreate sets the layout, wires the title and back button, and then builds the
 * tabs. Each tab gets a custom TextView indicator and an Intent that starts its Activity.
 * Switching tabs needs no work here.
 */
package fensaro.panzhou.xg.EmergencyTask;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import fensaro.panzhou.xg.R;
import fensaro.panzhou.xg.util.HomeKey;

/**
 * 应急任务：未完成、已完成两个标签页
 */
public class EmergencyTaskTabActivity extends TabActivity implements
        TabHost.OnTabChangeListener {
    private TabHost mTabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is applied only when HomeKey.work is true and HomeKey.disableHome is false, and
        // it is added before super.onCreate and setContentView run.
        if (HomeKey.work && !HomeKey.disableHome) {
            // window flag 0x80000000, used to intercept the home key
            getWindow().addFlags(0x80000000);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emergency_task_tab);
        initView();
        initTabHost();
    }

    private void initView() {
        TextView titleTxt = (TextView) findViewById(R.id.title);
        titleTxt.setText(R.string.emergency_task);

        Button btnBack = (Button) findViewById(R.id.btnReturn);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initTabHost() {
        mTabHost = getTabHost();
        mTabHost.setup();
        // Tabs keep the order they are added in, so Processing is the first tab and the one
        // selected initially.
        addTab("Processing", R.string.patrol_processing, EmergencyTaskProcessingActivity.class);
        addTab("Completed", R.string.patrol_completed, EmergencyTaskCompletedActivity.class);
        mTabHost.setOnTabChangedListener(this);
    }

    /**
     * tag is the tab id later passed to onTabChanged, textId is the label's string resource, and
     * cls is the Activity shown as the tab's content.
     */
    private void addTab(String tag, int textId, Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        TextView text = new TextView(this);
        text.setText(textId);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        text.setGravity(Gravity.CENTER);
        // The color state list lets the label color follow the tab's selected state. If it is
        // null, the TextView keeps its default color.
        ColorStateList csl = getResources().getColorStateList(
                R.color.tab_color_state_list);
        if (csl != null) {
            text.setTextColor(csl);
        }
        text.setBackgroundColor(Color.WHITE);
        TabHost.TabSpec spec = mTabHost.newTabSpec(tag);
        spec.setIndicator(text);
        // Content given as an Intent runs that Activity inside this tab, so a child extending
        // ActivityEx gets this Activity from getParent and shows its dialogs here.
        spec.setContent(intent);
        mTabHost.addTab(spec);
    }

    @Override
    public void onTabChanged(String tabId) {
        // 每个标签页在 onResume 中自行加载数据
    }
}
