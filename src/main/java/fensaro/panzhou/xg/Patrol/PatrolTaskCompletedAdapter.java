/*
 * Binds completed task records to expandable rows inflated from patrol_task_completed_item,
 * reusing each row's ViewHolder through the view tag. getView works as in PatrolTaskAdapter, but
 * it has no action buttons and adds the last watch time formatted by CommonUtils.ConvertDate.
 * Tapping a row toggles its description between two ellipsized lines and the full text. setData
 * swaps the list reference, and the caller then calls notifyDataSetChanged, as
 * PatrolTaskCompletedActivity does.
 */
package fensaro.panzhou.xg.Patrol;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensaro.panzhou.xg.Patrol.PatrolTask.EventResult;
import fensaro.panzhou.xg.R;
import fensaro.panzhou.xg.util.CommonUtils;
import fensaro.panzhou.xg.util.DpUtil;

import java.util.ArrayList;

/**
 * 已完成巡查任务列表适配器
 * */
public class PatrolTaskCompletedAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Held by reference exactly as passed in; a null list counts as empty.
	 */
	private ArrayList<EventResult> mList;
	private Context mContext;
	
	/**
	 * 带有数据参数的构造方法
	 * 
	 * @param context
	 *            data
	 * */
	public PatrolTaskCompletedAdapter(Context context, ArrayList<EventResult> list) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	public Object getItem(int position) {
		// Returns null for a null list, in which case getView returns a null view.
		return (mList == null ? null : mList.get(position));
	}

	public long getItemId(int position) {
		// The position serves as the id.
		return position;
	}

	/**
	 * 绑定数据
	 * */
	public void setData(ArrayList<EventResult> models) {
		// Replaces only the reference; call notifyDataSetChanged afterwards.
		mList = models;
	}

	/**
	 * 巡查任务接口
	 * */
	public void setIPatrolTask(IpatrolTask iPatrolTask){
	}
	
	
	
	/**
	 * Inflates or reuses a row and rebinds every field, because a reused row still carries the
	 * previous task's texts, padding and expand state. It returns null for a null item.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;

		final EventResult task = (EventResult) getItem(position);

		ViewHolder holder;
		final ViewHolder finalHolder;
		if (task != null) {
			if (convertView == null) {
				view = mInflater.inflate(R.layout.patrol_task_completed_item, null);
				holder = new ViewHolder();
				holder.itemView = (LinearLayout) view.findViewById(R.id.item_view);
				// 卡口点
				holder.patrol_point = (TextView) view.findViewById(R.id.patrol_point);
				// 巡查事件
				holder.patrol_type = (TextView) view.findViewById(R.id.patrol_type);
				holder.lab_times = (TextView) view.findViewById(R.id.lab_times);
				holder.lab_total = (TextView) view.findViewById(R.id.lab_total);
				//巡查完成 时间（最后一次巡查时间）
				holder.patrol_finished_date = (TextView) view.findViewById(R.id.pt_finished_date);
				// 巡查时间
				holder.patrol_time = (TextView) view.findViewById(R.id.patrol_time);
				// 巡查事件描述
				holder.patrol_description = (TextView) view.findViewById(R.id.patrol_description);
				// 图标：通决定是否展开
				holder.expand_icon = (ImageView) view.findViewById(R.id.expand_icon);

				// Keeping the holder in the tag lets recycled rows skip the findViewById lookups.
				view.setTag(holder);

			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			
			// The final copy lets the row's click listener reach this holder.
			finalHolder = holder;

			// 最后一项增加底部留白
			if (position > 1 && position == mList.size() - 1) {
				int newHeight = DpUtil.dip2px(mContext, 78);
				view.setPadding(0, 0, 0, newHeight);
			} else {
				view.setPadding(0, 0, 0, 0);
			}

			// 地点
			holder.patrol_point.setText(task.PointName);
			// 巡查事件
			holder.patrol_type.setText(task.WatchTypeName);
			// 已完成次数
			holder.lab_times.setText(task.WatchedTimes);
			// 巡查规定值次数
			holder.lab_total.setText(task.WatchTimes);
			// 最后一次完成时间
			holder.patrol_finished_date.setText(CommonUtils.ConvertDate(task.LastWatchDatetime));
			// 巡查时间
			String begin = task.BeginTime;
			String end = task.EndTime;
			// Each time is cut before its last colon, so "08:30:00" to "17:00:00" shows as
			// 08:30-17:00. A string with no colon throws from substring(0, -1).
			holder.patrol_time.setText(begin.substring(0, begin.lastIndexOf(":")) + "-" + end.substring(0, end.lastIndexOf(":")));

			// 巡查描述
			holder.patrol_description.setText(task.Description);
			
			// 复用的行先收起
			holder.openState = false;
			// Every bind starts collapsed: at most two lines, an end ellipsis and the down arrow.
			holder.patrol_description.setMaxLines(2);
			holder.patrol_description.setEllipsize(TextUtils.TruncateAt.END);
			holder.expand_icon.setBackgroundResource(R.drawable.icon_subarrow_down);
			// The listener is set again on each bind and closes over this row's finalHolder.
			holder.itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each row keeps its own expand flag in its holder.
					if (!finalHolder.openState) {
						// With openState false here, setSingleLine(false) and no ellipsis remove
						// the line limit so the full description shows.
						finalHolder.patrol_description.setSingleLine(finalHolder.openState);
						finalHolder.patrol_description.setEllipsize(null);
						finalHolder.openState = true;
						finalHolder.expand_icon
								.setBackgroundResource(R.drawable.icon_subarrow_up);
					} else {
						// Collapsing returns the row to the same state a fresh bind sets.
						finalHolder.patrol_description.setMaxLines(2);
						finalHolder.patrol_description
								.setEllipsize(TextUtils.TruncateAt.END);
						finalHolder.openState = false;
						finalHolder.expand_icon
								.setBackgroundResource(R.drawable.icon_subarrow_down);
					}
				}
			});

		}
		return view;
	}

	/**
	 * Held in each row's tag; openState is reset to false on every bind.
	 */
	class ViewHolder {
		LinearLayout itemView;
		TextView patrol_point;
		TextView patrol_type;
		TextView lab_times;
		TextView lab_total;
		//最后一次完成时间
		TextView patrol_finished_date;
		TextView patrol_time;
		TextView patrol_description;
		ImageView expand_icon;
		boolean openState;  // 控制打开或收起
	}
}
