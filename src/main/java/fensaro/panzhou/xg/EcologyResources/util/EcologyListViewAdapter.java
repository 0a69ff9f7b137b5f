/*
 * ListView adapter that binds each species row from a string map keyed by the EcologyConstant keys
 * and loads the thumbnail through the shared ImageLoader. Row views are recycled through a
 * ViewHolder kept in the view's tag. Row taps are reported by position to an optional Icallback
 * that the owner sets.
 */
package fensaro.panzhou.xg.EcologyResources.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import fensaro.panzhou.xg.EcologyResources.Icallback;
import fensaro.panzhou.xg.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 物种列表适配器：缩略图、名称、类型、纲、目、科
 */
public class EcologyListViewAdapter extends BaseAdapter {

	/**
	 * Holds a row's child views so that a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		LinearLayout itemView;
		ImageView thumb;
		TextView fname;
		TextView ftype;
		TextView fclasses;
		TextView forder;
		TextView ffamily;
	}

	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, String>> mList;
	/**
	 * May be null, in which case row taps are ignored.
	 */
	private Icallback icallback;
	// 没有图片时显示默认缩略图；复用的行先清空旧图
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.icon_thumbnail)
			.resetViewBeforeLoading(true)
			.cacheInMemory(true).cacheOnDisk(true).build();

	public EcologyListViewAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		this.mInflater = LayoutInflater.from(context);
		mList = list;
	}

	public int getCount() {
		// A null list shows no rows, so getView is never asked for a position.
		return null == mList ? 0 : mList.size();
	}

	public Object getItem(int position) {
		return null == mList ? null : mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void setData(ArrayList<HashMap<String, String>> list) {
		// This only replaces the list reference and does not notify the ListView, so a redraw
		// needs notifyDataSetChanged.
		mList = list;
	}

	public void setIcallback(Icallback icallback) {
		this.icallback = icallback;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A row is inflated only when there is no view to recycle; otherwise its holder is read
		// back from the tag set below.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ecology_list_item, null);
			holder = new ViewHolder();
			holder.itemView = (LinearLayout) convertView.findViewById(R.id.item_view);
			holder.thumb = (ImageView) convertView.findViewById(R.id.thumb);
			holder.fname = (TextView) convertView.findViewById(R.id.fname);
			holder.ftype = (TextView) convertView.findViewById(R.id.ftype);
			holder.fclasses = (TextView) convertView.findViewById(R.id.fclasses);
			holder.forder = (TextView) convertView.findViewById(R.id.forder);
			holder.ffamily = (TextView) convertView.findViewById(R.id.ffamily);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, String> item = mList.get(position);
		// Thumbnails are cached in memory and on disk by URL, so scrolling back to a row reuses
		// the image instead of downloading it again.
		ImageLoader.getInstance().displayImage(item.get(EcologyConstant.KEY_THUMB_URL), holder.thumb, options);
		// A missing key gives null from the map, and TextView shows null as empty text.
		holder.fname.setText(item.get(EcologyConstant.KEY_NAME));
		holder.ftype.setText(item.get(EcologyConstant.KEY_TYPE));
		holder.fclasses.setText(item.get(EcologyConstant.KEY_CLASSES));
		holder.forder.setText(item.get(EcologyConstant.KEY_FORDER));
		holder.ffamily.setText(item.get(EcologyConstant.KEY_FAMILY));

		// A new listener is set on every bind, so the captured position always matches the item
		// now shown in a recycled row.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (icallback != null) {
					icallback.ItemClicked(position);
				}
			}
		});
		return convertView;
	}
}
