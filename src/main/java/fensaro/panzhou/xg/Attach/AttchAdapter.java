/*
 * Grid adapter for AttchFile attachments that takes each element's URL field as the path relative
 * to Property.ResourceAddr.
 */
package fensaro.panzhou.xg.Attach;

import android.content.Context;

import fensaro.panzhou.xg.Data.AttchFile;

import java.util.ArrayList;

/**
 * 事件附件(AttchFile)的网格适配器
 */
public class AttchAdapter extends AttachGridAdapter<AttchFile> {

	public AttchAdapter(Context context, ArrayList<AttchFile> list) {
		super(context, list);
	}

	@Override
	protected String urlOf(AttchFile item) {
		return item.URL;
	}
}
