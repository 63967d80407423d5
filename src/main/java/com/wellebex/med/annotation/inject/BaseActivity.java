/*
 * Base activity that puts each subclass screen into a shared layout of a header bar above a main
 * area. onCreate reads a style JSON from the intent's "json" extra, and setStyle uses it to build
 * the header and store the module type. Then view injection runs and the abstract
 * renderContentView draws the content. makeStyle writes style strings, and openActivity and
 * openActivityForResult read them: they load the class named by "start", attach optional "data"
 * and pass the JSON on in the same extra. The class also shows one-time overlay images recorded
 * per screen in SharedPreferencesConfig, and reports resume and pause to Umeng analytics.
 */
package com.wellebex.med.annotation.inject;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.medclientuikit.R;
import com.wellebex.medclientuikit.listener.OnClickEffectiveListener;
import com.wellebex.medclientuikit.utils.ThemeUtils;
import com.wellebex.medclientuikit.utils.ToolUtils;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.JsonUtils;
import com.wellebex.medutilities.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 标题栏Activity统一继承
 */
public abstract class BaseActivity extends AnnotationActivity {
	
	/**
	 * Tag for the error logged when openActivity skips an intent extra with a null key or value.
	 */
	private static final String LOG_TAG = BaseActivity.class.getSimpleName();
	
	/**
	 * Lets the anonymous listeners in addMask reach this activity as a context and read its class
	 * name.
	 */
	protected BaseActivity mThis = this;

	// 核心区域
	protected RelativeLayout mSuper = null;
	
	// 头部区域
	protected LinearLayout mHeader = null;
	// 头部标题
	protected String mStrTitle;
	// 头部是否显示
	protected boolean showHeader = false;
	
	// 主体区域
	protected LinearLayout mMain = null;
	
	// 模块类型
	protected int mModuleType;
	
	/**
	 * 渲染框架
	 * @param bundle
	 * @param json
	 */
	public abstract void renderContentView(Bundle bundle, JSONObject json);
	
	@Override
	protected boolean isAfterViewOnDraw() {
		return false;
	}
	
	/**
	 * Order matters here. setContentView must come before the findViewById calls and the
	 * injection, and renderContentView runs last. It may get a null bundle or a null json when the
	 * extras are missing or do not parse.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// 设置ContentView
		setContentView(R.layout.activity_base);
		
		// 初始化数据
		mSuper = findViewById(R.id.layout_super);
		mHeader = findViewById(R.id.layout_header);
		mMain = findViewById(R.id.layout_main);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// 设置样式
		JSONObject json = null;
		Bundle bundle = this.getIntent().getExtras();
		// Without extras the header is taken out of mSuper, not just hidden, so showHeader() on it
		// has no visible effect.
		if (null == bundle) {
			mSuper.removeView(mHeader);
		} else {
			// A missing or malformed "json" extra throws here. The error is printed, setStyle is
			// skipped and json stays null.
			try {
				
				// 获取参数信息
				String strStyle = bundle.getString("json");
				json = new JSONObject(strStyle);
				setStyle(json);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		//点击非EditText，隐藏输入法
		mMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(BaseActivity.this.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// The header taps close the keyboard the same way as the main area above.
		mHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(BaseActivity.this.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		//注入setcontent之后的viewinject
		InjectorFactory.injectAfterSetContentView(this);
		
		// 渲染框架
		renderContentView(bundle, json);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * getRunningTasks(1) returns the top task only. Starting its baseActivity component brings
	 * back the root screen of the current task.
	 */
	protected void gotoMainPage() {
		
        ActivityManager systemService = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        
        List<ActivityManager.RunningTaskInfo> runningTasks = systemService.getRunningTasks(1);
        ActivityManager.RunningTaskInfo rt = runningTasks.get(0);
        
        Intent i = new Intent();
        i.setComponent(rt.baseActivity);
        startActivity(i);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean result = true;

		// The back key is handled only on its first press, so key repeats from holding it are
		// consumed and do nothing. It also does nothing when ToolUtils reports a fast double
		// click. Any other key goes to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			// 快速双击不处理
			if (!ToolUtils.isFastDoubleClick()) {
				setResult(RESULT_OK);
				closeActivity();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
	
	/**
	 * 加载主体内容
	 * @param resource 主体内容布局资源
	 */
	protected void addMainView(int resource) {
	    
		// Same as the full overload with all four margins set to zero.
		addMainView(resource, 0, 0, 0, 0);
	}
	
	/**
	 * 加载主体内容
	 * @param resource 主体内容布局资源
	 * @param nMarginLeft 内容左边距
	 * @param nMarginTop 内容上边距
	 * @param nMarginRight 内容右边距
	 * @param nMarginBottom 内容底边距
	 */
	protected void addMainView(int resource,
			int nMarginLeft,
			int nMarginTop,
			int nMarginRight,
			int nMarginBottom) {
		
		// With a null parent, View.inflate drops the layout_* attributes of the resource root. The
		// MATCH_PARENT params and margins below are therefore set again after the view is added.
		// Each call appends one more view to mMain.
		View view = View.inflate(this, resource, null);
		mMain.addView(view);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		lp.setMargins(nMarginLeft, nMarginTop, nMarginRight, nMarginBottom);
		view.setLayoutParams(lp);
	}
	
	/**
	 * 设置样式
	 * @param json 样式参数
	 */
	public void setStyle(JSONObject json) {
		
		// Reads
		// {"type":int,"config":{"header":{"title","titleBtn":{"icon"},"leftBtn":{"icon","text"},"rightBtn":{"icon","text"}}}}.
		// A missing config or header hides the bar, and a missing button object hides that button.
		try {
			// 获取type和config
			mModuleType = JsonUtils.getInt(json, "type");
			JSONObject config = JsonUtils.getJson(json, "config");

			// 设置标题栏
			if (null == config) {
				mHeader.setVisibility(View.GONE);
			} else {
				JSONObject header = JsonUtils.getJson(config, "header");

				// 设置标题
				if (null == header) {
					showHeader = false;
					mHeader.setVisibility(View.GONE);
				} else {
					showHeader = true;
					mHeader.setVisibility(View.VISIBLE);
					// The header widgets exist only after this inflate. Any findViewById on
					// mHeader before it, or without a header config, returns null.
					getLayoutInflater().inflate(R.layout.widget_header, mHeader);

					String title = JsonUtils.getStr(header, "title");
					if (null != title) {
						TextView headerTextView = mHeader.findViewById(R.id.header_title_text);
						// The title is URL-decoded for display, so "a+b" shows as "a b", but
						// mStrTitle keeps the raw encoded string.
						headerTextView.setText(URLDecoder.decode(title, "UTF-8"));
						mStrTitle = title;
					}

					JSONObject titleBtn = JsonUtils.getJson(header, "titleBtn");
					Button titleButton = mHeader.findViewById(R.id.header_title_button);
					if (null == titleBtn) {
						titleButton.setVisibility(View.GONE);
					} else {
						titleButton.setVisibility(View.VISIBLE);
						String strIcon = JsonUtils.getStr(titleBtn, "icon");
						// ThemeUtils.get turns the icon name into the resource id given to
						// setBackgroundResource.
						if (!CommonUtils.isEmptyString(strIcon)) {
							titleButton.setBackgroundResource(ThemeUtils.get(strIcon));
						}
					}

					// 设置左按钮
					JSONObject leftBtn = JsonUtils.getJson(header, "leftBtn");
					Button leftButton = mHeader.findViewById(R.id.header_left_button);
					if (null == leftBtn) {
						leftButton.setVisibility(View.GONE);
					} else {
						leftButton.setVisibility(View.VISIBLE);
						String strIcon = JsonUtils.getStr(leftBtn, "icon");
						String strText = JsonUtils.getStr(leftBtn, "text");
						// A non-empty icon takes priority, and the text is used only when there is
						// no icon.
						if (null != strIcon && strIcon.length() > 0) {
							leftButton.setBackgroundResource(ThemeUtils.get(strIcon));
						} else {
							leftButton.setText(strText);
						}
						// Clicks go to clickLeftButton, so a subclass changes the action by
						// overriding it, not by resetting the listener.
						leftButton.setOnClickListener(new OnClickEffectiveListener() {
							@Override
							public void onClickEffective(View v) {
								clickLeftButton(v);
							}
						});
					}

					// 设置右按钮
					JSONObject rightBtn = JsonUtils.getJson(header, "rightBtn");
					// The right button follows the same rules as the left one and routes clicks to
					// clickRightButton, which does nothing unless overridden.
					Button rightButton = mHeader.findViewById(R.id.header_right_button);
					if (null == rightBtn) {
						rightButton.setVisibility(View.GONE);
					} else {
						rightButton.setVisibility(View.VISIBLE);
						String strIcon = JsonUtils.getStr(rightBtn, "icon");
						String strText = JsonUtils.getStr(rightBtn, "text");
						if (null != strIcon && strIcon.length() > 0) {
							rightButton.setBackgroundResource(ThemeUtils.get(strIcon));
						} else {
							rightButton.setText(strText);
						}
						rightButton.setOnClickListener(new OnClickEffectiveListener() {
							@Override
							public void onClickEffective(View v) {
								clickRightButton(v);
							}
						});
					}
				}

			}

		} catch (Exception e) {
			// Any failure part way through, such as a bad %-escape in the title, is printed and
			// leaves the header only partly set up.
			e.printStackTrace();
		}
	}

	/**
	 * 初始化样式json字符串
	 * @param cls 跳转到的activty的Class
	 * @param type 模块样式
	 * @param title 大标题
	 * @param leftIcon 左按钮图片地址
	 * @param leftText 左按钮文字
	 * @param rightIcon 右按钮图片地址
	 * @param rightText 右按钮文字
	 * @return 样式json字符串
	 */
	public String makeStyle(Class<?> cls,
			int type,
			String title,
			String leftIcon,
			String leftText,
			String rightIcon,
			String rightText) {
		
		// Same as the full overload with no title icon.
		return makeStyle(cls, type, title, null, leftIcon, leftText, rightIcon, rightText);
	}

	/**
	 * 初始化样式json字符串
	 * @param cls 跳转到的activty的Class
	 * @param type 模块样式
	 * @param title 大标题文字
	 * @param tileIcon 大标题图片地址
	 * @param leftIcon 左按钮图片地址
	 * @param leftText 左按钮文字
	 * @param rightIcon 右按钮图片地址
	 * @param rightText 右按钮文字
	 * @return 样式json字符串
	 */
	public String makeStyle(Class<?> cls,
			int type, String title, String tileIcon,
			String leftIcon,
			String leftText,
			String rightIcon,
			String rightText) {
		
		// Returns null if building the JSON throws.
		String strStyle = null;

		// 拼接json字符串
		try {
			JSONObject json = new JSONObject();

			// "start" is the key openActivity resolves with Class.forName. A style made with a
			// null cls makes that lookup throw, so no activity opens.
			if (null != cls) {
				json.put("start", cls.getName());
			}
			// CommonUtils.makeHeaderStyle adds the type and header settings to the same object
			// that holds "start".
			CommonUtils.makeHeaderStyle(type, title, tileIcon, leftIcon,
					leftText, rightIcon, rightText, json);
			strStyle = json.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return strStyle;
	}

	/**
	 * 显示标题栏
	 */
	protected void showHeader() {
		// The showHeader flag and the header's visibility are changed together, so the flag
		// follows the bar.
		if (null != mHeader) {
			showHeader = true;
			mHeader.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏标题栏
	 */
	protected void hideHeader() {
		if (null != mHeader) {
			showHeader = false;
			mHeader.setVisibility(View.GONE);
		}
	}

	/**
	 * 点击左按钮的回调
	 * @param view
	 */
	protected void clickLeftButton(View view) {
		// The default left button acts like the back key: RESULT_OK, then close.
		setResult(RESULT_OK);
		closeActivity();
	}

	/**
	 * 点击右按钮的回调
	 * @param view
	 */
	protected void clickRightButton(View view) {
	}

	/**
	 * 设置标题
	 * @param title 大标题文字
	 */
	protected void setTitle(String title) {
		// Unlike setStyle, the text is shown as given, not URL-decoded. A null title hides the
		// text view, and mStrTitle is updated even when no header was inflated.
		TextView txtView = mHeader.findViewById(R.id.header_title_text);
		if (null != txtView) {
			
			if (null == title) {
				txtView.setVisibility(View.GONE);
			} else {
				txtView.setVisibility(View.VISIBLE);
				txtView.setText(title);
			}
		}
		
		mStrTitle = title;
	}
	
	/**
	 * 设置标题栏左按钮
	 * @param strIcon
	 * @param strText
	 */
	protected void setLeftButton(String strIcon, String strText) {
		
		// Icon first, then text; with neither, the button is hidden. Clicks reach clickLeftButton
		// only if setStyle already set the listener, which happens only when the style had a
		// leftBtn.
		Button leftButton = mHeader.findViewById(R.id.header_left_button);
		if (null != leftButton) {
			if (null != strIcon && strIcon.length() > 0) {
				leftButton.setVisibility(View.VISIBLE);
				leftButton.setBackgroundResource(ThemeUtils.get(strIcon));
			} else if (null != strText && strText.length() > 0) {
				leftButton.setVisibility(View.VISIBLE);
				leftButton.setText(strText);
			} else {
				leftButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 设置标题栏右按钮
	 * @param strIcon
	 * @param strText
	 */
	protected void setRightButton(String strIcon, String strText) {
		
		// Same rules as setLeftButton, for the right button and clickRightButton.
		Button rightButton = mHeader.findViewById(R.id.header_right_button);
		if (null != rightButton) {
			if (null != strIcon && strIcon.length() > 0) {
				rightButton.setVisibility(View.VISIBLE);
				rightButton.setBackgroundResource(ThemeUtils.get(strIcon));
			} else if (null != strText && strText.length() > 0) {
				rightButton.setVisibility(View.VISIBLE);
				rightButton.setText(strText);
			} else {
				rightButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 打开Activity
	 * @param strStyle 样式
	 * @param strData 数据
	 */
	public void openActivity(String strStyle, String strData) {
		// Same as the three-argument form with no extra key/value pairs.
		openActivity(strStyle, strData, null);
	}
	
	/**
	 * 打开Activity
	 * @param strStyle 样式
	 * @param strData 数据
	 * @param intentExtras 需要传递的字符串键值对
	 */
	public void openActivity(String strStyle, String strData, HashMap<String, String> intentExtras) {

		// A malformed style, a missing "start" or an unknown class name throws here. The exception
		// is printed and no activity opens.
		try {
			// 获取跳转类
			JSONObject json = new JSONObject(strStyle);
			String strStart = JsonUtils.getStr(json, "start");

			Class<?> classStart = Class.forName(strStart);
			if (null != classStart) {
			    
				// 装填新的样式
				Intent intent = new Intent(BaseActivity.this, classStart);

				// 设置参数
				if (null != strData && strData.length() > 0) {
					// The data is put inside the style JSON, so the target gets it in the json
					// passed to renderContentView. A null or empty strData adds no "data" key.
					json.put("data", strData);
				}
				intent.putExtra("json", json.toString());

				
				// 拼入传参
				if (null != intentExtras) {
    				Iterator<Map.Entry<String, String>> it = intentExtras.entrySet().iterator();
    				while (it.hasNext()) {
    					Map.Entry<String, String> entry = it.next();
    					String key = entry.getKey();
	                    String value = entry.getValue();
	                    if (null != key && null != value) {
	                        // Each valid pair becomes its own string extra beside "json". A pair
	                        // with a null key or value is logged and skipped, and the rest are
	                        // still added.
	                        intent.putExtra(key, value);
	                    } else {
	                        LogUtils.logError(LOG_TAG, "openActivity: invalid intentExtras!");
	                    }
    				}
				}
				
				// 打开界面
				startActivity(intent);
				// Called right after startActivity so that this slide animation replaces the
				// default transition.
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 打开Activity，并带返回回调
	 * @param requestCode 请求码
	 * @param strStyle 样式
	 * @param strData 数据
	 */
	public void openActivityForResult(int requestCode, String strStyle, String strData) {
		
		try {
			// Same flow as openActivity, with no extra pairs. The result comes back to
			// onActivityResult with requestCode.
			JSONObject json = new JSONObject(strStyle);
			String strStart = JsonUtils.getStr(json, "start");
			
			Class<?> classStart = Class.forName(strStart);
			if (null != classStart) {
				Intent intent = new Intent(BaseActivity.this, classStart);
				if (null != strData && strData.length() > 0) {
					json.put("data", strData);
				}
				intent.putExtra("json", json.toString());
				
				startActivityForResult(intent, requestCode);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 关闭Activity
	 */
	protected void closeActivity() {
		// The transition is overridden right after finish(), using the same animations as opening
		// a screen.
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}
	
	/**
	 * 模块类型编码，高16位为子类型，低16位为主类型
	 * @param majorType
	 * @param minorType
	 * @return
	 */
	public int makeModuleType(int majorType, int minorType){
		// Example: major 3, minor 2 gives (2<<16)+3 = 131075. Then getModuleMajorType gives 131075
		// & 0xFFFF = 3, and getModuleMinorType gives 131075 >> 16 = 2. majorType must stay within
		// 0..65535, or it spills into the minor bits.
		return (minorType << 16) + majorType;
	}
	
	/**
	 * 获取模块类型向能
	 * @return 区分不同样式的type
	 */
	public int getModuleType() {
		// Holds the "type" read from the style JSON in setStyle.
		return mModuleType;
	}
	
	/**
	 * 获取模块类型向能的低字段
	 * @return
	 */
	public int getModuleMajorType(){
		// The low 16 bits, set by majorType in makeModuleType.
		return mModuleType & 0xFFFF;
	}
	
	/**
	 * 获取模块类型向能的高字段
	 * @return
	 */
	public int getModuleMinorType(){
		// An arithmetic shift, so a negative mModuleType gives a negative minor type.
		return mModuleType >> 16;
	}	


	
	public  void addMask(final int imageId) {
		// Same as the two-argument form with no listener.
		addMask(imageId, null);
	}

	/**
	 * The overlay goes on R.id.layout_super, found through the decor view. If that view is
	 * missing, or is not a RelativeLayout, nothing is shown and the listener is never called.
	 */
	public  void addMask(final int imageId, View.OnClickListener listener) {
		View view = this.getWindow().getDecorView().findViewById(
				R.id.layout_super);
		if (view != null) {
			// Shown-state is keyed by activity class name and image id, so each mask appears once
			// per screen; for a mask already shown its listener runs at once, so a sequence goes on.
			if (SharedPreferencesConfig.getShowMaskYetOrNot(this,
					this.getClass().getName(), imageId)) {
				if (listener != null) {
					listener.onClick(view);
				}
				return; // 已经显示过了

			} else if (view instanceof RelativeLayout) {
				// The mask fills the parent and its image is stretched with FIT_XY.
				final RelativeLayout relativeLayout = (RelativeLayout) view;
				final ImageView maskImage = new ImageView(mThis);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				maskImage.setLayoutParams(params);
				maskImage.setScaleType(ImageView.ScaleType.FIT_XY);
				maskImage.setImageResource(imageId);
				maskImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The mask is removed and recorded as shown before the listener runs. A
						// listener that calls addMask again for the same image therefore does
						// nothing.
						relativeLayout.removeView(maskImage);
						SharedPreferencesConfig.setShowMaskYetOrNot(
								mThis.getApplicationContext(), mThis
										.getClass().getName(), imageId);
						if (listener != null) {
							listener.onClick(arg0);
						}
					}
				});
				// It is added as the last child, so it draws above the rest of the layout and
				// takes the taps.
				relativeLayout.addView(maskImage);
			}
		}
	}

	public void addMask(int[] imageIds) {
		// imageIds needs at least one element, or imageIds[0] throws.
		addNextMasks(0, imageIds, null);
	}

	public void addMask(int[] imageIds, View.OnClickListener listener) {
		addNextMasks(0, imageIds, listener);
	}

	/**
	 * Chains the masks one tap at a time. For {A,B}, A shows first. Tapping it records A and shows
	 * B. Tapping B records B, the addMask(B) call returns at once because B is recorded, and the
	 * caller's listener runs. Masks recorded earlier fire their listeners at once, so the chain
	 * skips to the next image.
	 */
	public void addNextMasks(final int i, final int[] imageIds,
			final View.OnClickListener listener) {
		addMask(imageIds[i], new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (i == imageIds.length - 1) {
					addMask(imageIds[i]);
					if (listener != null) {
						listener.onClick(v);
					}
				} else {
					addNextMasks(i + 1, imageIds, listener);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the Umeng analytics SDK can time each visit to this
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
