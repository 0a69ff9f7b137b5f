/*
 * Stand-in for the image grid widget's NineGridView (the widget is not on Maven Central): lays out
 * one square ImageView per ImageInfo, three to a row, loaded with Universal Image Loader; gone
 * when there is nothing to show.
 */
package com.lzy.ninegrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NineGridView extends ViewGroup {

    private static final int COLUMNS = 3;
    private final int spacing;

    public NineGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NineGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        spacing = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(final NineGridViewAdapter adapter) {
        adapter.attach(this);
        removeAllViews();
        final List<ImageInfo> infos = adapter.getImageInfo();
        if (infos == null || infos.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // Every ImageInfo gets a cell here, with no limit on the count. The library's NineGridView
        // keeps at most its maximum number of pictures, nine by default, and drops the rest.
        for (int i = 0; i < infos.size(); i++) {
            final int index = i;
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.onImageItemClick(getContext(), index, infos);
                }
            });
            addView(image);
            ImageLoader.getInstance().displayImage(infos.get(i).thumbnailUrl, image);
        }
    }

    private int cellSize(int width) {
        return (width - getPaddingLeft() - getPaddingRight() - spacing * (COLUMNS - 1)) / COLUMNS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = cellSize(width);
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
        int height = rows * cell + Math.max(0, rows - 1) * spacing + getPaddingTop()
                + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            int left = getPaddingLeft() + (i % COLUMNS) * (cell + spacing);
            int top = getPaddingTop() + (i / COLUMNS) * (cell + spacing);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }
}
