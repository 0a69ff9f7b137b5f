/*
 * Generic grid adapter for attachment lists. Each cell is a square ImageView that either loads the
 * attachment picture from the server or shows a fixed video icon. Subclasses supply only urlOf,
 * which maps an element to a path relative to Property.ResourceAddr. setData swaps the list and
 * the image/video mode together and then refreshes the grid.
 */
package fensaro.panzhou.xg.Attach;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import fensaro.panzhou.xg.Property;
import fensaro.panzhou.xg.R;
import fensaro.panzhou.xg.util.DpUtil;

import java.util.ArrayList;

/**
 * 附件网格适配器：图片按 ResourceAddr + URL 加载（加载前显示图片图标），视频显示视频图标
 */
public abstract class AttachGridAdapter<T> extends BaseAdapter {

	protected Context mContext;
	private ArrayList<T> mList;
	/**
	 * Defaults to false, so until setData is called every cell shows the video icon.
	 */
	protected boolean mIsImage;
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_picture).showImageOnFail(R.drawable.icon_picture).build();

	public AttachGridAdapter(Context context, ArrayList<T> list) {
		mContext = context;
		mList = list;
	}

	/** 附件相对 ResourceAddr 的地址 */
	protected abstract String urlOf(T item);

	protected String fullUrl(int position) {
		return Property.ResourceAddr + urlOf(mList.get(position));
	}

	public void setData(ArrayList<T> list, boolean isImage) {
		mList = list;
		mIsImage = isImage;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list is treated as empty. getItem and fullUrl, however, index the list directly.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = (ImageView) convertView;
		if (image == null) {
			// A new cell is a 60dp square, converted to pixels for the screen density and cropped
			// to fill. A recycled cell keeps the size it already has.
			int size = DpUtil.dip2px(mContext, 60);
			image = new ImageView(mContext);
			image.setLayoutParams(new AbsListView.LayoutParams(size, size));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		if (mIsImage) {
			// The picture icon shows while the image loads and also when loading fails.
			ImageLoader.getInstance().displayImage(fullUrl(position), image, mOptions);
		} else {
			image.setImageResource(R.drawable.icon_video);
		}
		return image;
	}
}
