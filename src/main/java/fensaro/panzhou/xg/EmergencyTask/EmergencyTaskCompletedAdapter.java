/*
 * Feeds a list view with completed emergency tasks held in an ArrayList of ExecutedTaskResult, one
 * row per item. getView inflates a row or reuses one, keeps its child views in a ViewHolder stored
 * as the row's tag, fills in the dates, creator and content, and sets up three click handlers.
 * Tapping the row switches the description between two ellipsized lines and the full text, and the
 * holder's openState records which one is showing. The view button opens EmergencyTaskInfoActivity
 * with the task attached, while the hidden delete button reports its position through the callback
 * set with setIEmergencyTask.
 */
package fensaro.panzhou.xg.EmergencyTask;

import android.content.Context;
import android.content.Intent;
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

/**
 * 紧急通知（已完成）adapter
 */
public class EmergencyTaskCompletedAdapter extends BaseAdapter{

    private LayoutInflater mInflater;
    /**
     * Backing list; it may be null, and getCount then reports zero rows.
     */
    private ArrayList<ExecutedTaskResult> mList;
    /**
     * Optional listener told the row position when the delete button is clicked; clicks are
     * ignored while it is null.
     */
    private IemergencyTask iEmergencyTask;
    private Context mContext;

    public EmergencyTaskCompletedAdapter(Context context, ArrayList<ExecutedTaskResult> list){
        mInflater = LayoutInflater.from(context);
        mList = list;
        mContext = context;
    }

    @Override
    public int getCount(){
        return mList == null ? 0 : mList.size();
    }

    @Override
    public ExecutedTaskResult getItem(int position){
        // Returns null when no list is set, and getView then returns null instead of a row.
        return mList == null ? null :mList.get(position);
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    /**
     * Only swaps the list reference, so the caller must call notifyDataSetChanged afterwards for
     * the list view to redraw.
     */
    public void setData(ArrayList<ExecutedTaskResult> models){
        mList = models;
    }

    /**
     * 设置监听
     */
    public void setIEmergencyTask(IemergencyTask emergencyTask){
        this.iEmergencyTask = emergencyTask;
    }

    /**
     * 输出列表项
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        View view = null;
        final ExecutedTaskResult task = getItem(position);
        if (task != null)
        {
            ViewHolder holder = null;

            // A null convertView means no row is available for reuse, so a new row is inflated and
            // its holder is built once and attached as the tag.
            if (convertView == null)
            {
                // 使用自定义的布局文件作为模版
                convertView = mInflater.inflate(
                        R.layout.emergency_task_completed_item,
                        null);
                holder = new ViewHolder();
                holder.itemView = (LinearLayout)convertView.findViewById(R.id.item_view);
                holder.emergency_task_date = (TextView)convertView
                        .findViewById(R.id.emergency_task_date);
                holder.task_public_owenr = (TextView)convertView
                        .findViewById(R.id.task_public_owenr);
                holder.completed_date = (TextView)convertView.findViewById(R.id.completed_date);
                holder.patrol_description = (TextView)convertView
                        .findViewById(R.id.patrol_description);
                holder.patrol_task_delete = (Button)convertView
                        .findViewById(R.id.patrol_task_delete);
                holder.btn_see_emergency = (Button)convertView.findViewById(R.id.btn_see_emergency);
                holder.expand_icon = (ImageView) convertView.findViewById(R.id.expand_icon);

                convertView.setTag(holder);
            }else{
                // A reused row may have been left expanded by an earlier item, so it is put back
                // into the collapsed two-line state before new content is shown.
                holder = (ViewHolder)convertView.getTag();
                // 复用的行先恢复为收起状态
                holder.openState = false;
                holder.patrol_description.setMaxLines(2);
                holder.patrol_description.setEllipsize(TextUtils.TruncateAt.END);
                holder.expand_icon.setBackgroundResource(R.drawable.icon_subarrow_down);
            }

            // 设置内容
            try{
                // Creation and end times go through CommonUtils.ConvertDate; an exception in any
                // of these four setters is printed and the row is still returned.
                holder.emergency_task_date.setText(CommonUtils.ConvertDate(task.TaskCreateTime));
                holder.task_public_owenr.setText(task.Creator);
                holder.completed_date.setText(CommonUtils.ConvertDate(task.TaskEndTime));
                holder.patrol_description.setText(task.TaskContent);
            }catch (Exception ex){
                ex.printStackTrace();
            }

            // 处理删除
            holder.patrol_task_delete.setVisibility(View.GONE);
            // The listener captures this call's position, so it reports the index of the item
            // currently bound to the row.
            holder.patrol_task_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (iEmergencyTask != null){
                        iEmergencyTask.ItemClicked(position);
                    }
                }
            });

            // 处理内容展开
            final ViewHolder viewHolder = holder;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!viewHolder.openState){
                        // In this branch openState is false, so the call turns single-line mode
                        // off and, together with removing the ellipsis, lets the whole description
                        // show.
                        viewHolder.patrol_description.setSingleLine(viewHolder.openState);
                        viewHolder.patrol_description.setEllipsize(null);
                        viewHolder.openState = true;
                        viewHolder.expand_icon.setBackgroundResource(R.drawable.icon_subarrow_up);
                    }else{
                        viewHolder.patrol_description.setMaxLines(2);
                        viewHolder.patrol_description.setEllipsize(TextUtils.TruncateAt.END);
                        viewHolder.openState = false;
                        viewHolder.expand_icon.setBackgroundResource(R.drawable.icon_subarrow_down);
                    }
                }
            });

            // 查看详情
            holder.btn_see_emergency.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the task itself as a Serializable extra under
                    // "intent_emergency_task", the key EmergencyTaskInfoActivity reads.
                    Intent i = new Intent(mContext, EmergencyTaskInfoActivity.class);
                    i.putExtra("intent_emergency_task",task);
                    mContext.startActivity(i);
                }
            });
            view = convertView;
        }
        return view;
    }

    /**
     * 列表中的元素
     */
    class ViewHolder{
        LinearLayout itemView;
        TextView emergency_task_date;
        TextView task_public_owenr;
        TextView completed_date;
        TextView patrol_description;
        Button patrol_task_delete;
        Button btn_see_emergency;
        ImageView expand_icon;
        /**
         * Starts false and is reset to false when the row is reused; the row click flips it.
         */
        boolean openState = false;// 这一行当前是否展开
    }
}
