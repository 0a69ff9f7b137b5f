/*
 * Grid adapter for server attachment results; on top of the shared cell display, it makes each
 * cell open its file in an external viewer.
 */
package fensaro.panzhou.xg.Attach;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import fensaro.panzhou.xg.Data.AttachmentsBean;

import java.util.ArrayList;

/**
 * 服务器附件(GetResources 结果)的网格适配器，点击打开文件
 */
public class AttchAdapterForResultBean extends AttachGridAdapter<AttachmentsBean.GetAttachmentsResultBean> {

	public AttchAdapterForResultBean(Context context,
			ArrayList<AttachmentsBean.GetAttachmentsResultBean> list) {
		super(context, list);
	}

	@Override
	protected String urlOf(AttachmentsBean.GetAttachmentsResultBean item) {
		return item.getURL();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View image = super.getView(position, convertView, parent);
		// The URL is computed each time a cell is bound and captured by a new listener, so a
		// recycled cell always opens the item it currently shows.
		final String url = fullUrl(position);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The MIME type follows the adapter's image/video mode, not the file's extension.
				// startActivity throws ActivityNotFoundException if no app can handle the Intent.
				intent.setDataAndType(Uri.parse(url), mIsImage ? "image/*" : "video/*");
				mContext.startActivity(intent);
			}
		});
		return image;
	}
}
