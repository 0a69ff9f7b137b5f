package fensaro.panzhou.xg.Attach;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import fensaro.panzhou.xg.Data.AttchFile;
import fensaro.panzhou.xg.Property;
import fensaro.panzhou.xg.R;
import fensaro.panzhou.xg.util.DpUtil;

import java.util.ArrayList;

/**
 * 事件附件(AttchFile)的网格适配器：图片按 ResourceAddr + URL 加载，视频显示视频图标
 */
public class AttchAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<AttchFile> mList;
	private boolean mIsImage;
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_picture).showImageOnFail(R.drawable.icon_picture).build();

	public AttchAdapter(Context context, ArrayList<AttchFile> list) {
		mContext = context;
		mList = list;
	}

	public void setData(ArrayList<AttchFile> list, boolean isImage) {
		mList = list;
		mIsImage = isImage;
	}

	@Override
	public int getCount() {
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
			int size = DpUtil.dip2px(mContext, 60);
			image = new ImageView(mContext);
			image.setLayoutParams(new AbsListView.LayoutParams(size, size));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		if (mIsImage) {
			ImageLoader.getInstance().displayImage(Property.ResourceAddr + mList.get(position).URL, image, mOptions);
		} else {
			image.setImageResource(R.drawable.icon_video);
		}
		return image;
	}
}
