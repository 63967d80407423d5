/*
 * Adds a tap-to-clear icon to a text field: the right compound drawable slot holds the icon only
 * while the field has focus and contains text. Focus changes and text changes both recompute
 * whether the icon shows. The focus flag is cached because the text callback gets no focus
 * argument. Releasing a touch inside the icon's column empties the text, and that change hides the
 * icon again through onTextChanged.
 */
package com.wellebex.medclientuikit.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.wellebex.medclientuikit.R;

/**
 * 带清除按钮的输入框：有焦点且有内容时右侧显示清除图标，点击图标清空内容
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

	private Drawable mClearDrawable;
	private boolean hasFocus;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// A right drawable set in XML becomes the clear icon; otherwise the library default is
		// used.
		mClearDrawable = getCompoundDrawables()[2];
		if (null == mClearDrawable) {
			mClearDrawable = getResources().getDrawable(R.drawable.ic_clear_edit);
		}
		// The bounds must be set because setCompoundDrawables draws with the bounds the drawable
		// already has, and a freshly loaded drawable has empty ones.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		// The view registers itself as the listener. A caller that later sets another focus
		// listener replaces this one, and the icon then stops following focus.
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A tap counts only while the icon is shown. The hit column lies between the width minus
		// the total right padding (icon and its padding) and the width minus plain padding. With
		// width 300, paddingRight 10 and totalPaddingRight 50, x must lie between 250 and 290.
		if (event.getAction() == MotionEvent.ACTION_UP && null != getCompoundDrawables()[2]) {
			// 点在清除图标范围内
			boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
					&& event.getX() < (getWidth() - getPaddingRight());
			if (touchable) {
				setText("");
			}
		}
		// The event is still passed on, so normal EditText touch handling also runs after a
		// clearing tap.
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.hasFocus = hasFocus;
		setClearIconVisible(hasFocus && getText().length() > 0);
	}

	protected void setClearIconVisible(boolean visible) {
		// The left, top and bottom drawables are kept and only the right one is swapped.
		Drawable right = visible ? mClearDrawable : null;
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right,
				getCompoundDrawables()[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		if (hasFocus) {
			setClearIconVisible(s.length() > 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
