/*
 * Pages through images, using a downloaded bitmap for a position when there is one and the
 * placeholder resource otherwise. The defaults array sets the page count; the bitmaps array may be
 * null or shorter.
 */
package com.wellebex.lib.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 图片翻页：有下载好的图片用图片，否则用占位图
 */
public class ImagePagerAdapter extends PagerAdapter {

	private Bitmap[] mBitmaps;
	private int[] mDefaults;
	private Context mContext;

	/**
	 * @param bitmaps 按位置下载好的图片，可为null
	 * @param defaults 按位置的占位图，其长度即页数
	 */
	public ImagePagerAdapter(Bitmap[] bitmaps, int[] defaults, Context context) {
		mBitmaps = bitmaps;
		mDefaults = defaults;
		mContext = context;
	}

	@Override
	public int getCount() {
		// A null placeholder array gives zero pages, so instantiateItem is never called for it.
		return (null == mDefaults) ? 0 : mDefaults.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so identity is enough to
		// match a view to its page.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// A missing array, a position past its end, or a null slot all fall back to the
		// placeholder.
		Bitmap bitmap = (null != mBitmaps && position < mBitmaps.length) ? mBitmaps[position] : null;
		if (null != bitmap) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(mDefaults[position]);
		}
		container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the ImageView made in instantiateItem, so the cast holds.
		container.removeView((View) object);
	}
}
