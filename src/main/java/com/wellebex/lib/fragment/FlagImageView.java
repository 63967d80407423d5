/*
 * Draws an optional top-right badge over an image. setFlag stores the flag and redraws, and onDraw
 * paints the badge after the image so it stays on top.
 */
package com.wellebex.lib.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 医生头像：专家在右上角画"专家"标记
 */
public class FlagImageView extends ImageView {

	private boolean mFlag;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FlagImageView(Context context) {
		super(context);
	}

	public FlagImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlagImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setFlag(boolean flag) {
		mFlag = flag;
		// invalidate forces onDraw, so the badge appears or vanishes at once.
		invalidate();
	}

	public boolean getFlag() {
		return mFlag;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mFlag) {
			// The text is 10 dp tall; with density 2 that is 20 px, giving a box 28 px high and
			// text width plus 10 px wide.
			float textSize = getResources().getDisplayMetrics().density * 10;
			mPaint.setTextSize(textSize);
			String text = "专家";
			float w = mPaint.measureText(text) + textSize / 2;
			float h = textSize * 1.4f;
			mPaint.setColor(0xFFE53935);
			canvas.drawRect(getWidth() - w, 0, getWidth(), h, mPaint);
			mPaint.setColor(Color.WHITE);
			// The text starts a quarter of the text size inside the box's left edge, with its
			// baseline at 1.1 times the text size, inside the 1.4 times box.
			canvas.drawText(text, getWidth() - w + textSize / 4, textSize * 1.1f, mPaint);
		}
	}
}
