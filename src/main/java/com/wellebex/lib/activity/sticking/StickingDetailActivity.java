/*
 * Shows one goods item. It reads "id" from the intent's "data" JSON and fetches the goods with
 * request_type 255, then shows the name, the price and the HTML description. The goods images feed
 * a ViewPager banner. mBanners holds one placeholder drawable per page and bannerBitMap holds the
 * downloaded bitmaps by position. Each finished download rebuilds the adapter and the indicator
 * dots through operateBanner. The buy button opens StickingDetailForBuyActivity with the fetched
 * goods JSON for a signed-in user, and sends anyone else to sign-in.
 */
package com.wellebex.lib.activity.sticking;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.wellebex.lib.R;
import com.wellebex.lib.adapter.ImagePagerAdapter;
import com.wellebex.med.annotation.inject.BaseActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.GoodsData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.utils.ToolUtils;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StickingDetailActivity extends BaseActivity implements View.OnClickListener,ViewSwitcher.ViewFactory{
	private TextView mName, mPrice, mDesc;
	private Button mButton;
	private ViewPager            mui_banner_imageswitcher;
	private LinearLayout         mui_banner_indicator;
	/**
	 * Holds downloaded images by their position in the goods image list, one slot per image.
	 */
	private Bitmap[] bannerBitMap = new Bitmap[5];
	private	ImagePagerAdapter imagePagerAdapter;
	private JSONObject jsonGoods;
	/**
	 * Static, so it is shared by every instance of this activity. It is resized in the load
	 * callback to one placeholder id per banner page.
	 */
	private static int[] mBanners = null;
	private ImageSwitcher mImageSwither;
	private static int[] mBanners2 = new int[]{R.drawable.icon_none_default,
		R.drawable.icon_none_default};
	/**
	 * The current banner page. The page-change listener and the runnable both update it and read
	 * it.
	 */
	private int mCurrentPosition;
	private ImageView[] mIndicatorImages;
	private float mTouchDownX;
	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject intentData) {
		addMainView(R.layout.activity_module_sticking_detail);
		mName = (TextView) findViewById(R.id.sticking_detail_name_text);
		mPrice = (TextView) findViewById(R.id.sticking_detail_price_text);
		mDesc = (TextView) findViewById(R.id.sticking_detail_description);
		mButton = (Button) findViewById(R.id.sticking_detail_buy_button);
		mui_banner_imageswitcher = (ViewPager)this.findViewById(R.id.mui_banner_imageswitcher);
	    mui_banner_indicator = (LinearLayout) findViewById(R.id.mui_banner_indicator);
	    
		String strData = JsonUtils.getStr(intentData, "data");
		String id = null;
		try {
			JSONObject jsonData = new JSONObject(strData);
			id = JsonUtils.getStr(jsonData, "id");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		initData(id);
		mButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		// Ignores a second tap that arrives too soon after the previous one.
		if(ToolUtils.isFastDoubleClick()){
			return;
		}
		if(view == mButton){
			if (UserManager.isSignin(mThis)) {
				// Nothing opens until the goods response has arrived and set jsonGoods.
				if(jsonGoods != null){
					openActivity(makeStyle(StickingDetailForBuyActivity.class,mModuleType,"贴敷专区","back","返回",null,"首页"), jsonGoods.toString());
				}
			} else {
				CloudUtils.gotoSignin(mThis);
			}
		}
	}
	
	/**
	 * The number of image entries in the goods data, or 1 when there are none.
	 */
	private Integer imageNum; 
	/**
	 * Runs again for every image that finishes downloading. Each run makes a new adapter over the
	 * same bitmap array and replaces the indicator views with mBanners.length new ones.
	 */
	private void operateBanner(){
		// Clears the old dots first so repeated rebuilds do not pile up. Each rebuild resets the
		// pager to page 0.
		mui_banner_indicator.removeAllViews();
		imagePagerAdapter = new ImagePagerAdapter(bannerBitMap, mBanners, StickingDetailActivity.this);
		mui_banner_imageswitcher.setAdapter(imagePagerAdapter);
		
		mIndicatorImages = new ImageView[mBanners.length];
		for(int i = 0; i < mBanners.length; i++){
	       ImageView mImageView = new ImageView(StickingDetailActivity.this);
	       mIndicatorImages[i] = mImageView;
	       LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	       layoutParams.rightMargin = 3; layoutParams.leftMargin = 3;
	       mImageView.setBackgroundResource(R.drawable.page_indicator_unfocused);
	       mui_banner_indicator.addView(mImageView, layoutParams);
		}
		
		this.mCurrentPosition = 0;
		mui_banner_imageswitcher.setCurrentItem(mCurrentPosition);
		mui_banner_imageswitcher.setOnPageChangeListener(bannerImageChangedListener);
		setBannerIndicator(mCurrentPosition);
	}
	
	private void initData(final String id) {
		/*1. 发起数据请求*/
		JSONObject jsonReq;
		try {
			JSONObject jsonEnt = new JSONObject();
			jsonEnt.put("model", "good");
			
			jsonReq = new JSONObject();
			jsonReq.put("request_entity", jsonEnt);
			jsonReq.put("request_type", 255);
			CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {
				
				@Override
				public String serverUrl() {
					return "hospitals/"+AppConfig.getHospitalID(mThis)+"/goods/"+id;
				}
				
				@Override
				protected void onSuccess(int arg0, JSONObject jsonData) {
					// Replaces the default GoodsData. The raw JSON is kept separately for the buy
					// screen.
					goodsData = new GoodsData(jsonData);
					jsonGoods = jsonData;
					mName.setText(goodsData.getName());
					mPrice.setText("￥" + goodsData.getSalePrice());
					if(goodsData.getDesc() != null && !"".equals(goodsData.getDesc())){
						mDesc.setText(Html.fromHtml(goodsData.getDesc()));
					}
					// Both arrays are sized to the image count before any download starts, so each
					// callback can fill its own slot.
					if(goodsData.getImgT()!= null){
						imageNum = goodsData.getImgT().length;
						mBanners = new int[imageNum];
						bannerBitMap = new Bitmap[imageNum];
						for(int i = 0; i < goodsData.getImgT().length; i++){
							// The index is copied to a final local so the anonymous handler can
							// capture it.
							final int j = i;
							String url = goodsData.getImgT()[i].getUrl();
							// An empty URL is never downloaded, so its bitmap slot stays null.
							if (!CommonUtils.isEmptyString(url)) {
								CloudUtils.downloadImage(StickingDetailActivity.this, url, new TextResultHandler() {

									@Override
						             public void onSuccess(int statusCode, String filePath) {
										Bitmap imageBitmap = ImageUtils.decodeBitmapFromImageFile(filePath);
										// Only a successfully decoded bitmap is stored and
										// triggers a rebuild. A failed decode or download leaves
										// the slot null.
										if(imageBitmap != null){
											bannerBitMap[j] = imageBitmap;
											operateBanner();
										}
						             }

									@Override
									public void onFailure(int statusCode, String response) {
												
									}});
							}
						}
					}else{
						// With no images, there is one placeholder page. operateBanner is not
						// called on this path, so no adapter is attached.
						imageNum = 1;
						mBanners = new int[1];
					}
					// Fills every page with the same placeholder drawable. For example, three
					// images give mBanners three copies of icon_none_default.
					for(int k = 0; k < imageNum; k++){
						mBanners[k] = R.drawable.icon_none_default;
					}
				}
				
				@Override
				protected void onFailure(int arg0, JSONObject jsonData) {
					MessageUtils.showMessage(mThis, "网络请求失败！");
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only selection matters here: it records the page and relights the matching dot.
	 */
	ViewPager.OnPageChangeListener bannerImageChangedListener = new ViewPager.OnPageChangeListener()
	{
	    @Override
	    public void onPageScrolled(int arg0, float arg1, int arg2)
	    {
	        return;
	    }

	    @Override
	    public void onPageSelected(int position)
	    {
	    	mCurrentPosition = position;
	        setBannerIndicator(position);
	    }
	    
	    @Override
	    public void onPageScrollStateChanged(int arg0)
	    {
	    	return;
	    }
	};
	
	private static int BANNER_TIME = 5000;
    Handler handler = new Handler();
    /**
     * Re-posts itself first, so it keeps running every BANNER_TIME ms once started. It advances
     * the page, resets to 0 when the counter exceeds mBanners.length, and swallows any exception.
     */
    Runnable runnable = new Runnable() {
		
	    @Override
	     public void run() {
	         try {
	             handler.postDelayed(this, BANNER_TIME);//间隔5秒
	             mCurrentPosition++;
	             if(mCurrentPosition > mBanners.length){
	                 mCurrentPosition = 0;
	             }
	             mui_banner_imageswitcher.setCurrentItem(mCurrentPosition);
	             setBannerIndicator(mCurrentPosition);
	             } catch (Exception e) {
	                 
	             }
	         }
    };
    
    @Override
    protected void onPause()
    {
    	 super.onPause();
    }
    
    
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    /**
     * Lights the dot at position and darkens the others. It needs mIndicatorImages from
     * operateBanner to exist.
     */
    private void setBannerIndicator(int position){
        for(int i = 0; i < mIndicatorImages.length; i++){
           if(i == position){
                mIndicatorImages[i].setBackgroundResource(R.drawable.ic_mui_indicator_light);
           }else{
                mIndicatorImages[i].setBackgroundResource(R.drawable.ic_mui_indicator_dark);
           }
        }
    }
    
    private GoodsData goodsData = new GoodsData();
	@Override
	public View makeView() {
		ImageView v = new ImageView(this);
		v.setBackgroundColor(0xFFFFFFFF);
		v.setScaleType(ImageView.ScaleType.FIT_XY);
		v.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		return v;
	}
}
