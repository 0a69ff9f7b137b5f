/*
 * Binds PatrolEventResult rows to the patrol_event_item layout, reusing row views through a
 * ViewHolder kept in each view's tag. setData replaces the list wholesale, and a null list shows
 * as empty. A tap anywhere on a row is forwarded as its position to the IpatrolEvent listener,
 * which maps it back into the caller's own list.
 */
package fensaro.panzhou.xg.PatrolEvent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fensaro.panzhou.xg.Data.PatrolEventResult;
import fensaro.panzhou.xg.R;
import fensaro.panzhou.xg.util.CommonUtils;
import fensaro.panzhou.xg.util.DpUtil;
import fensaro.panzhou.xg.util.StringUtil;

import java.util.ArrayList;

public class PatrolEventUntreatedAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<PatrolEventResult> mList;
	private IpatrolEvent iPatrolEvent;
	private Context mContext;
	
	public PatrolEventUntreatedAdapter(Context context,
			ArrayList<PatrolEventResult> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// A null list yields no item, which makes getView return null.
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 设置数据集
	 * 
	 * @param models
	 */
	public void setData(ArrayList<PatrolEventResult> models) {
		mList = models;
	}

	/**
	 * 设置监听事件
	 * 
	 * @param iPatrolEvent
	 */
	public void setIPatrolEvent(IpatrolEvent iPatrolEvent) {
		this.iPatrolEvent = iPatrolEvent;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		PatrolEventResult event = (PatrolEventResult) getItem(position);
		// Reached when the list is null or holds a null entry at this position; no row view is
		// built then.
		if (event == null)
			return null;
		
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent; a recycled view brings its holder back through the tag.
			convertView = mInflater.inflate(R.layout.patrol_event_item, null);
			holder = new ViewHolder();
			holder.itemView = (RelativeLayout) convertView.findViewById(R.id.item_view);
			holder.patrol_number = (TextView) convertView.findViewById(R.id.patrol_number);
			holder.reprotType = (TextView) convertView.findViewById(R.id.reprotType);
			holder.reprotLevel = (TextView) convertView.findViewById(R.id.reprotLevel);
			holder.patrol_event_date = (TextView) convertView.findViewById(R.id.patrol_event_date);
			holder.patrol_event_description = (TextView) convertView.findViewById(R.id.patrol_event_description);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Extra 78dp bottom padding goes to the last row only when the list has at least three
		// rows: with 5 rows position 4 gets it, while with 2 rows position 1 is last but fails
		// position > 1. Other rows are reset to 0 because a recycled view may still carry the
		// padding.
		if ((position > 1 && position == mList.size() - 1)) {
			int dpValue = DpUtil.dip2px(mContext, 78);
			convertView.setPadding(0, 0, 0, dpValue);
		} else {
			convertView.setPadding(0, 0, 0, 0);
		}

		holder.patrol_number.setText(event.EventId);
		holder.reprotType.setText(event.EventTypeName);
		holder.reprotLevel.setText("( "+event.EventLevelName+" )");
		//转换日期格式
		holder.patrol_event_date.setText(CommonUtils.ConvertDate(event.CreateTime));
		
		String description = event.Description;
		description=StringUtil.Encode(description, false);
		holder.patrol_event_description.setText(description);
		
		// A new listener is set on every bind, so the captured position matches the row now shown
		// even when the view was recycled.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iPatrolEvent != null)
					iPatrolEvent.ItemClicked(position);
			}
		});
		return convertView;
	}

	class ViewHolder {
		View itemView;
		TextView patrol_number;
		TextView reprotType;
		TextView reprotLevel;
		/**
		 * 发生时间
		 */
		TextView patrol_event_date;
		/**
		 * 问题描述
		 */
		TextView patrol_event_description;
	}
}
