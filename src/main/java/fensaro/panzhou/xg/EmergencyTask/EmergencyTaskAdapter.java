/*
 * Binds a list of ExecutedTaskResult tasks to list rows that show the creation date, creator and
 * content, with a report button and a description that expands on tap. getView inflates a new row
 * or reuses a recycled one through a ViewHolder kept in the view's tag, fills it from the task,
 * then sets two click listeners. The button hands the row position to the IemergencyTask callback
 * given to setIEmergencyTask, and a tap on the row toggles the description between two ellipsized
 * lines and its full text. setData swaps the list without notifying, so the caller must call
 * notifyDataSetChanged.
 */
package fensaro.panzhou.xg.EmergencyTask;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensaro.panzhou.xg.Data.ExecutedTaskResult;
import fensaro.panzhou.xg.R;
import fensaro.panzhou.xg.util.CommonUtils;

import java.util.ArrayList;

public class EmergencyTaskAdapter extends BaseAdapter {

	/**
	 * Caches a row's child views so a reused row skips findViewById; openState belongs to the row
	 * view, not to the task, so a recycled row is reset to collapsed before it is bound.
	 */
	class ViewHolder {
		LinearLayout itemView;
		TextView emergency_task_date;
		TextView task_public_owenr;
		TextView patrol_description;
	    Button completed_task_report;
	    ImageView expand_icon;
		boolean openState = false;// 这一行当前是否展开
	}

	private LayoutInflater mInflater;
	private ArrayList<ExecutedTaskResult> mList;
	private IemergencyTask iEmergencyTask;
	

	public EmergencyTaskAdapter(Context context, ArrayList<ExecutedTaskResult> list) {
		this.mInflater = LayoutInflater.from(context);
		mList = list;
	}

	public int getCount() {
		// A null list counts as empty, so the adapter can be built before any data exists.
		return null == mList ? 0 : mList.size();
	}

	public Object getItem(int position) {
		return null == mList ? null : mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void setData(ArrayList<ExecutedTaskResult> models) {
		mList = models;
	}
	
	public void setIEmergencyTask(IemergencyTask iEmergencyTask)
	{
		this.iEmergencyTask = iEmergencyTask;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		final ViewHolder holder;
		ExecutedTaskResult task = (ExecutedTaskResult)getItem(position);
		if (null != task) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.emergency_task_item,
						null);
				holder = new ViewHolder();
				holder.itemView = (LinearLayout) convertView
						.findViewById(R.id.item_view);
				holder.emergency_task_date = (TextView) convertView.findViewById(R.id.emergency_task_date);
				holder.task_public_owenr = (TextView) convertView.findViewById(R.id.task_public_owenr);
				holder.patrol_description = (TextView) convertView.findViewById(R.id.patrol_description);
				holder.completed_task_report = (Button) convertView.findViewById(R.id.completed_task_report);
				holder.expand_icon = (ImageView) convertView.findViewById(R.id.expand_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// 复用的行先恢复为收起状态
				holder.openState = false;
				holder.patrol_description.setMaxLines(2);
				holder.patrol_description.setEllipsize(TextUtils.TruncateAt.END);
				holder.expand_icon.setBackgroundResource(R.drawable.icon_subarrow_down);
			}

			// An exception while formatting or setting the text is printed and does not stop the
			// row from being returned.
			try
			{
				holder.emergency_task_date.setText(CommonUtils.ConvertDate(task.TaskCreateTime));
				holder.task_public_owenr.setText(task.Creator);
				holder.patrol_description.setText(task.TaskContent);
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			// Set again on every bind so the listener captures this row's current position; clicks
			// are dropped while no callback is set.
			holder.completed_task_report.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	if(iEmergencyTask != null)
					{
	            		iEmergencyTask.ItemClicked(position);
					}  
	            	
	            }
	        });
			
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// openState is false in this branch, so setSingleLine(false) lifts the line
					// limit, and clearing the ellipsize shows the full description.
					if (!holder.openState) {
						holder.patrol_description.setSingleLine(holder.openState);
						holder.patrol_description.setEllipsize(null);
						holder.openState = true;
						holder.expand_icon.setBackgroundResource(R.drawable.icon_subarrow_up);
					} else {
						// Collapsing restores the same two lines with an end ellipsis that a
						// recycled row is given.
						holder.patrol_description.setMaxLines(2);
						holder.patrol_description.setEllipsize(TextUtils.TruncateAt.END);
						holder.openState = false;
						holder.expand_icon.setBackgroundResource(R.drawable.icon_subarrow_down);
					}
				}
			});
			
			view = convertView;
		}
		return view;
	}

}
