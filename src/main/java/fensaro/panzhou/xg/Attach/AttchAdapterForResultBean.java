package fensaro.panzhou.xg.Attach;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import fensaro.panzhou.xg.Data.AttachmentsBean;
import fensaro.panzhou.xg.Property;
import fensaro.panzhou.xg.R;
import fensaro.panzhou.xg.util.DpUtil;

import java.util.ArrayList;

/**
 * 服务器附件(GetResources 结果)的网格适配器：图片显示缩略图，视频显示视频图标，点击打开文件
 */
public class AttchAdapterForResultBean extends BaseAdapter {

	private Context mContext;
	private ArrayList<AttachmentsBean.GetAttachmentsResultBean> mList;
	private boolean mIsImage;

	public AttchAdapterForResultBean(Context context,
			ArrayList<AttachmentsBean.GetAttachmentsResultBean> list) {
		mContext = context;
		mList = list;
	}

	public void setData(ArrayList<AttachmentsBean.GetAttachmentsResultBean> list, boolean isImage) {
		mList = list;
		mIsImage = isImage;
		notifyDataSetChanged();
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
		final String url = Property.ResourceAddr + mList.get(position).getURL();
		if (mIsImage) {
			ImageLoader.getInstance().displayImage(url, image);
		} else {
			image.setImageResource(R.drawable.icon_video);
		}
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mIsImage ? "image/*" : "video/*");
				mContext.startActivity(intent);
			}
		});
		return image;
	}
}
