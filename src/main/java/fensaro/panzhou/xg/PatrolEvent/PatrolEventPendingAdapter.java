/*
 * Binds PatrolEventResult rows to recycled list items for the pending screen, inflating
 * patrol_event_completed_item and caching its views in a ViewHolder tag. Rows come from setData,
 * and a tap on a row reports its position to the IpatrolEvent callback set by the owning activity.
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

public class PatrolEventPendingAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Held by reference, not copied; null counts as empty in getCount and getItem.
	 */
	private ArrayList<PatrolEventResult> mList;
	private Context mContext;
	private IpatrolEvent iPatrolEvent;

	public PatrolEventPendingAdapter(Context context,
			ArrayList<PatrolEventResult> list) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only swaps the reference; the caller has to call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setData(ArrayList<PatrolEventResult> models) {
		mList = models;
	}
	public void setIPatrolEvent(IpatrolEvent iPatrolEvent) {
		this.iPatrolEvent = iPatrolEvent;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		PatrolEventResult event = (PatrolEventResult) getItem(position);
		if (event != null) {
			ViewHolder holder;
			// A fresh item is inflated and its views looked up once; a recycled item reuses the
			// holder stored in its tag.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.patrol_event_completed_item, null);
				holder = new ViewHolder();
				holder.itemView = (RelativeLayout) convertView
						.findViewById(R.id.item_view);
				holder.patrol_number = (TextView) convertView
						.findViewById(R.id.patrol_number);
				holder.reprotType = (TextView) convertView
						.findViewById(R.id.reprotType);
				holder.reprotLevel = (TextView) convertView
						.findViewById(R.id.reprotLevel);
				holder.disposal_people = (TextView) convertView
						.findViewById(R.id.disposal_people);
				holder.disposal_date = (TextView) convertView
						.findViewById(R.id.disposal_date);
				holder.patrol_event_description = (TextView) convertView
						.findViewById(R.id.patrol_event_description);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The last row gets 78dp of bottom padding only when the list has at least three rows:
			// with 5 rows position 4 is padded, with 2 rows position 1 is not, since 1 > 1 fails.
			// The else branch clears padding that a recycled view may still carry.
			if(position > 1 && position == mList.size() - 1) {
				int dpValue = DpUtil.dip2px(mContext, 78f);
				convertView.setPadding(0, 0, 0, dpValue);
			} else {
				convertView.setPadding(0, 0, 0, 0);
			}
			
			// 显示上报编号
			holder.patrol_number.setText(event.EventId);

			// 显示上报类型
			holder.reprotType.setText(event.EventTypeName);
			// 显示上报类型的级别
			holder.reprotLevel.setText("( " + event.EventLevelName + " )");
			// 显示处理人
			holder.disposal_people.setText(event.DealUser);
			//显示处理时间
			holder.disposal_date.setText(CommonUtils.ConvertDate(event.ModifyTime));

			String desc = event.Description;
			desc = StringUtil.Encode(desc, false);
			holder.patrol_event_description.setText(desc);
			
			// A new listener is set on each bind and captures this position, so the callback gets
			// the index into the list given to setData.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(iPatrolEvent!=null)
					{
						iPatrolEvent.ItemClicked(position);
					}
				}
			});

			view = convertView;
		}

		return view;
	}

	/**
	 * Caches one item's child views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		View itemView;
		TextView patrol_number; // 常规巡查上报编号
		TextView reprotType; // 上报类型
		TextView reprotLevel; // 上报类型级别
		TextView disposal_people; // 处理人
		TextView disposal_date; // 处理日期
		TextView patrol_event_description; // 事件描述
	};

}
