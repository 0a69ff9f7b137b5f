/*
 * Viewer that shows the image URIs passed in the "picList" Intent extra one at a time, with a
 * position counter in the title. Tapping the image advances to the next picture and wraps from the
 * last back to the first, and the return button closes the screen.
 */
package fensaro.panzhou.xg.EcologyResources;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import fensaro.panzhou.xg.ActivityEx;
import fensaro.panzhou.xg.R;

import java.util.ArrayList;

/**
 * 图片浏览：逐张显示 picList 中的图片，点击图片显示下一张
 */
public class ImageViewBrowser extends ActivityEx
{
	private ArrayList<String> mPicList;
	private int mIndex = 0;
	private ImageView mImage;
	private TextView mTitle;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.image_browser);
		mPicList = getIntent().getStringArrayListExtra("picList");
		// A missing extra becomes an empty list, so no picture is shown and taps do nothing.
		if (mPicList == null)
		{
			mPicList = new ArrayList<String>();
		}
		mTitle = (TextView) findViewById(R.id.title);
		Button btnReturn = (Button) findViewById(R.id.btnReturn);
		btnReturn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		mImage = (ImageView) findViewById(R.id.image);
		mImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mPicList.size() > 0)
				{
					// Wraps around: with 3 pictures, index 2 goes to (2+1)%3 = 0.
					showPicture((mIndex + 1) % mPicList.size());
				}
			}
		});
		if (mPicList.size() > 0)
		{
			showPicture(0);
		}
	}

	private void showPicture(int index)
	{
		mIndex = index;
		// The counter is 1-based; for example, index 0 of 3 pictures shows "1/3".
		mTitle.setText((index + 1) + "/" + mPicList.size());
		ImageLoader.getInstance().displayImage(mPicList.get(index), mImage);
	}
}
