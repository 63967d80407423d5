/*
 * Home screen of the client. On creation it sets up the app config, tries automatic sign-in and
 * asks the server about upgrades, then builds a side drawer menu, a banner that rotates on a timer
 * and can be swiped, a two-page module pager with dot indicators, and profile and message tiles.
 * Each resume re-reads sign-in state and the unread push count, registers the toolbar receiver,
 * checks for new hospital news, refreshes the profile tile and restarts the banner timer; pause
 * and destroy cancel that timer. Server calls go through CloudUtils.sendRequests with a JSON body
 * carrying a numeric request_type, and the handlers update the views.
 */
package com.wellebex.hospitalcloudclient.activity;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.wellebex.hospitalcloudclient.fragment.MainUIPageFragmentOne;
import com.wellebex.hospitalcloudclient.fragment.MainUIPageFragmentTwo;
import com.wellebex.hospitalcloudclient.lnzyyfsyy.R;
import com.wellebex.lib.activity.AboutActivity;
import com.wellebex.lib.activity.BannerActivity;
import com.wellebex.lib.activity.DynamicMessageActivity;
import com.wellebex.lib.activity.FeedbackActivity;
import com.wellebex.lib.activity.FriendsActivity;
import com.wellebex.lib.activity.SetHostActivity;
import com.wellebex.lib.activity.StartActivity;
import com.wellebex.lib.activity.StatementActivity;
import com.wellebex.lib.activity.user.UserSigninActivity;
import com.wellebex.lib.dialog.MakeCallDialog;
import com.wellebex.lib.util.BannerImageUtils;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.medclientengine.manager.DBManager;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.MediaArticleListData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.FileUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.med.annotation.inject.BaseActivity;
import com.wellebex.medclientuikit.listener.IConsultationListener;
import com.wellebex.medclientuikit.listener.IMessageListener;
import com.wellebex.medclientuikit.listener.ITouchInterceptor;
import com.wellebex.medclientuikit.receiver.ToolbarReceiver;
import com.wellebex.medclientuikit.ui.dialog.UpgradeDialog;
import com.wellebex.medclientuikit.utils.ToolUtils;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;
import com.wellebex.medutilities.LogUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements IMessageListener, IConsultationListener, View.OnClickListener, ViewSwitcher.ViewFactory, View.OnTouchListener {

    private static final String LOG_TAG = MainActivity.class.getSimpleName();

    /**
     * Time of the last back press that showed the exit hint. Starting at zero means the first
     * press always shows the hint, because the current time minus 0 is far above 2000.
     */
    private long mExitTime = 0;
    private DrawerLayout mDrawerLayout;
    private ListView mLeftDrawer;
    private String[] mLeftdrawerItems;

    private ToolbarReceiver mReceiver = new ToolbarReceiver();
    private MyFragmentPagerAdapter mModulesPagerAdapter;
    private ViewPager mModulesViewPager;
    private TextView mProfileText;
    private ImageView mProfileImage;
    private View mMessagesModule;
    private View mProfileModule;
    private View mMessageBadge;
    private LinearLayout mModulesIndicatorLayout;
    private LinearLayout mImgIndicatorLayout;
    private ImageView[] mIndicatorModules;
    private ImageView[] mIndicatorImages;
    private ImageSwitcher mImageSwither;
    /**
     * Bundled banner drawables used when no saved bitmap exists for a slot. Their count (4) sets
     * the number of banner dots and the wrap point for rotation and swiping.
     */
    private static int[] mBanners = new int[]{R.drawable.mui_banner, R.drawable.mui_banner1, R.drawable.mui_banner2, R.drawable.mui_banner3};
    /**
     * Delay in milliseconds between automatic banner changes, used by both onResume and the
     * runnable.
     */
    private static int BANNER_TIME = 5000;
    /**
     * Cached sign-in state, set in onCreate and each onResume. The news callback in
     * checkDynamicUpdate reads it to decide whether unread pushes add to the badge.
     */
    private Boolean isSignin;
    /**
     * Unread push count read in onResume, added to the news flag when the badge is recomputed
     * after the news check.
     */
    private int count;
    /**
     * X position of the last ACTION_DOWN on the banner, compared with the ACTION_UP position to
     * tell a swipe from a tap.
     */
    private float mTouchDownX;
    /**
     * Index of the banner on screen, kept between 0 and mBanners.length - 1. The timer, the swipe
     * handler and the tap handler share it.
     */
    private int mCurrentPosition;
    private BannerImageUtils bannerImageUtils = new BannerImageUtils();
    /**
     * Saved banner bitmaps by slot. A null entry makes setImageSwitch fall back to the bundled
     * drawable. Only indexes 0 to 3 are filled, by getBannerLocal.
     */
    private Bitmap[] bannerBitMap = new Bitmap[5];
    /**
     * Last "items" array from the banner request, handed to BannerImageUtils for saving.
     */
    private JSONArray bannerItems = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Config is initialised first, before the UserManager and AppConfig reads below and before
        // super.onCreate.
        AppConfig.init(this);

        // A stored user type of 0 is replaced with 1 before sign-in is tried.
        if (UserManager.getUserType(this) == 0) {

            UserManager.setUserType(this, 1);

        }
        // Only success touches the UI: updateProfile then fetches avatar and name. Failure only
        // logs, so the profile tile keeps whatever it shows.
        UserManager.autoSignin(this, new JsonResultHandler() {
            @Override
            public void onFailure(int statusCode, JSONObject json) {

                LogUtils.logError(LOG_TAG, "autoSignin failed!");

            }

            @Override
            public void onSuccess(int statusCode, JSONObject json) {
                LogUtils.logInfo(LOG_TAG, "autoSignin successful!");

                updateProfile();

            }
        });

        isSignin = UserManager.isSignin(this);
        // true marks this as the automatic check: failures stay silent, and the dialog appears
        // only when the server's curUpVersion is above the stored version.
        requestUpgrade(true);

        super.onCreate(savedInstanceState);

    }

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject intentJson) {

        // The main layout must be added before any findViewById call below.
        addMainView(R.layout.activity_mui);
        FileUtils.setRootFilePathWithOutMkdir(mThis);

        // Fills bannerBitMap before setImageSwitch(0) below reads it. It also starts the banner
        // list request.
        getBannerLocal();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.mui_drawerlayout);

        addMask(new int[]{R.drawable.mask0, R.drawable.mask1});

        // The debug label set is used only when AppConfig.checkBrowser reports true for this
        // package name.
        if (AppConfig.checkBrowser(mThis, "com.wellebex.hundsundebug")) {

            mLeftdrawerItems = getResources().getStringArray(R.array.mui_leftdrawer_items_debug);

        } else {

            mLeftdrawerItems = getResources().getStringArray(R.array.mui_leftdrawer_items);

        }

        mLeftDrawer = (ListView) findViewById(R.id.mui_leftdrawer);
        // The labels are both shown and matched by text in selectItem, so editing the string
        // arrays changes what each row does.
        mLeftDrawer.setAdapter(new ArrayAdapter<String>(this, R.layout.item_mui_leftdrawer, R.id.mui_leftdrawer_item_text, mLeftdrawerItems));
        mLeftDrawer.setOnItemClickListener(new DrawerItemClickListener());

        mImageSwither = (ImageSwitcher) findViewById(R.id.mui_banner_imageswitcher);
        // The factory makes the ImageSwitcher call makeView for the child views it swaps between.
        mImageSwither.setFactory(this);
        // onTouch returns true, so this listener consumes every touch on the banner.
        mImageSwither.setOnTouchListener(this);

        mImgIndicatorLayout = (LinearLayout) findViewById(R.id.mui_banner_indicator);
        // One dot per bundled banner, so the dot count always matches the slots the timer cycles
        // through.
        mIndicatorImages = new ImageView[mBanners.length];

        for (int i = 0; i < mBanners.length; i++) {

            ImageView mImageView = new ImageView(this);
            mIndicatorImages[i] = mImageView;

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Margins are in pixels, giving a small gap between dots.
            layoutParams.rightMargin = 3;
            layoutParams.leftMargin = 3;

            mImageView.setBackgroundResource(R.drawable.page_indicator_unfocused);
            mImgIndicatorLayout.addView(mImageView, layoutParams);

        }

        // Starts on the first slot. No in or out animation is set yet, so this first display is
        // not animated.
        mCurrentPosition = 0;
        setImageSwitch(mCurrentPosition);
        setBannerIndicator(mCurrentPosition);

        mModulesPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        mModulesViewPager = (ViewPager) findViewById(R.id.mui_modules);
        mModulesViewPager.setAdapter(mModulesPagerAdapter);
        mModulesViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            public void onPageScrollStateChanged(int state) {

            }

            public void onPageSelected(int position) {

                // Only the dots react to a page change. The pages themselves are created by the
                // adapter.
                setModulesIndicator(position);

                LogUtils.logInfo(LOG_TAG, "OnPageChangeListener::onPageSelected:" + position);

            }
        });

        //init modules indicator
        mModulesIndicatorLayout = (LinearLayout) findViewById(R.id.mui_module_indicator);
        // Sized from the adapter's getCount, so the pager and its dots stay the same length (2).
        mIndicatorModules = new ImageView[mModulesPagerAdapter.getCount()];
        for (int i = 0; i < mIndicatorModules.length; i++) {
            ImageView imgView = new ImageView(this);
            mIndicatorModules[i] = imgView;

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            lp.rightMargin = 3;
            lp.leftMargin = 3;

            imgView.setBackgroundResource(R.drawable.page_indicator_unfocused);
            mModulesIndicatorLayout.addView(imgView, lp);
        }
        // Highlights the first dot to match the pager's starting page 0.
        setModulesIndicator(0);

        mProfileModule = findViewById(R.id.mui_profile);
        mProfileModule.setOnClickListener(this);

        mMessagesModule = findViewById(R.id.mui_messages);
        mMessagesModule.setOnClickListener(this);

        mProfileImage = (ImageView) findViewById(R.id.mui_profile_image);
        mProfileText = (TextView) findViewById(R.id.mui_profile_text);

        mMessageBadge = findViewById(R.id.mui_msg_badge);

    }

    /**
     * Asks the server (request_type 3074) for the news list and compares the first item's created
     * time with the locally stored time. It stores 1 in the is-new flag when the server item is
     * newer or nothing is stored, and 0 otherwise.
     */
    private void checkDynamicUpdate() {

        // Cleared before the request, so a failed request or an empty list leaves the flag at 0.
        AppConfig.setHosDynamicIsNew(mThis, 0);

        try {
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", 3074);

            JSONObject jsonEntity = new JSONObject();
            jsonReq.put("request_entity", jsonEntity);

            CloudUtils.sendRequests(this, false, jsonReq, new JsonResultHandler() {
                @Override
                public String serverUrl() {
                    return null;
                }

                @Override
                protected void onFailure(int statusCode, JSONObject json) {

                    MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));

                }

                @Override
                protected void onSuccess(int statusCode, JSONObject json) {
                    List<MediaArticleListData> list = MediaArticleListData.parseMediaArticleListData(json);

                    // An empty list leaves the flag at 0 and does not touch the badge.
                    if (list.size() > 0) {

                        // The first item is taken as the newest. Times are parsed as "yyyy-MM-dd
                        // HH:mm:ss" by stringToDate.
                        Date newDynamic = stringToDate(list.get(0).getCreatedTime());

                        if (AppConfig.getHospitalDynamicNewData(mThis) != null) {
                            Date oldDynamic = stringToDate(AppConfig.getHospitalDynamicNewData(mThis));
                            //服务器的数据比本地保存的新，则是新消息
                            if (newDynamic.getTime() > oldDynamic.getTime()) {
                                AppConfig.setHosDynamicIsNew(mThis, 1);

                            } else {
                                AppConfig.setHosDynamicIsNew(mThis, 0);

                            }
                        } else {
                            //本地没有保存数据，服务端有，则是新消息
                            AppConfig.setHosDynamicIsNew(mThis, 1);
                        }

                        // This local count shadows the field and is 0 when signed out. For
                        // example, signed in with 2 unread pushes plus a new-news flag of 1 gives
                        // 3, so the badge shows. Signed out with new news gives 0 + 1, so the
                        // badge still shows.
                        int count = 0;
                        if (isSignin == true) {

                            count = MainActivity.this.count;

                        }
                        updateMessageBadge(count + AppConfig.getHosDynamicIsNew(mThis));

                    }
                }
            });
        } catch (Exception e) {
            MessageUtils.showMessage(mThis, e.toString());
        }
    }

    /**
     * Sends the same upgrade request as requestUpgrade (260). It shows the dialog only when isUp
     * is 1 and the response carries a non-empty url.
     */
    private void checkForceToUpgrade() {
        try {
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", 260);

            JSONObject jsonEntity = new JSONObject();
            jsonEntity.put("version", AppConfig.getUpgradeVersion(mThis));
            jsonEntity.put("versionType", "0");
            jsonReq.put("request_entity", jsonEntity);

            CloudUtils.sendRequests(this, false, jsonReq, new JsonResultHandler() {
                @Override
                protected void onFailure(int statusCode, JSONObject json) {
                    MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
                }

                @Override
                protected void onSuccess(int statusCode, JSONObject json) {
                    try {
                        String upgradeUrl = JsonUtils.getStr(json, "url");
                        int isUp = JsonUtils.getInt(json, "isUp");
                        if ((1 == isUp) && (upgradeUrl != null) && (upgradeUrl.length() > 0)) {
                            new UpgradeDialog(MainActivity.this, json).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void clickLeftButton(View view) {
        // Toggles the drawer: it closes while any part of it is visible, and opens otherwise.
        if (mDrawerLayout.isDrawerVisible(mLeftDrawer)) {

            mDrawerLayout.closeDrawer(mLeftDrawer);

        } else {

            mDrawerLayout.openDrawer(mLeftDrawer);

        }
    }

    /**
     * The success text is passed to decodeBitmapFromImageFile as a file path. The decoded image is
     * cropped to a circle and set as the profile background. Failure, or a null result at either
     * step, leaves the current image.
     */
    private void downloadAvatar(String url) {
        CloudUtils.downloadImage(this, url, new TextResultHandler() {
            @Override
            protected void onFailure(int statusCode, String text) {
            }

            @Override
            protected void onSuccess(int statusCode, String text) {
                Bitmap bitmap = ImageUtils.decodeBitmapFromImageFile(text);
                if (bitmap != null) {
                    Bitmap circledBitmap = ImageUtils.getCircledBitmap(bitmap);
                    if (circledBitmap != null) {
                        BitmapDrawable drawble = new BitmapDrawable(circledBitmap);
                        mProfileImage.setBackgroundDrawable(drawble);
                    }
                }
            }
        });
    }

    @Override
    public View makeView() {
        // White shows wherever the image leaves gaps. FIT_XY stretches each banner to fill the
        // whole frame.
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(0xFFFFFFFF);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    public void onClick(View v) {

        // Taps coming too fast after the previous one, as ToolUtils judges, are ignored so a
        // double tap does not open two screens.
        if (!ToolUtils.isFastDoubleClick()) {

            if (v == mProfileModule) {
                requestProfile();
            } else if (v == mMessagesModule) {
                requestMessages();
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending banner posts so the self-reposting runnable stops with the activity.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * Two back presses within 2000 ms send the task to the background instead of finishing it. For
     * example, a press at t=10000 shows the hint, and a press at 11500 (1500 later) moves the task
     * back. A press at 12500 instead (2500 later) shows the hint again and resets the time.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = false;

        if ((KeyEvent.KEYCODE_BACK == keyCode) && (KeyEvent.ACTION_DOWN == event.getAction())) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                MessageUtils.showMessage(this, "再按一次返回桌面");
                mExitTime = System.currentTimeMillis();
            } else {
                moveTaskToBack(true);
            }

            // Back is always consumed here, so the back key never finishes this activity.
            bRet = true;

        } else {
            bRet = super.onKeyDown(keyCode, event);
        }

        return bRet;
    }

    @Override
    protected void onPause() {
        // Pairs with registerReceiver in onResume. Each resume registers once and each pause
        // unregisters once.
        unregisterReceiver(mReceiver);

        // Stops rotation while paused. onResume posts again, so only one repost chain runs at a
        // time.
        handler.removeCallbacks(runnable);
        super.onPause();

    }

    @Override
    protected void onResume() {

        isSignin = UserManager.isSignin(this);
        // The unread count is cached for checkDynamicUpdate, and the badge first shows it only
        // when signed in. The news check below may then turn the badge on.
        count = DBManager.getInstance().getMsgPushNoReadCount(this);
        updateMessageBadge((UserManager.isSignin(this)) ? (DBManager.getInstance().getMsgPushNoReadCount(this)) : (0));

        IntentFilter filter = new IntentFilter();
        filter.addAction(ToolbarReceiver.getAction(this));
        registerReceiver(mReceiver, filter);


        //查询是否有新动态
        checkDynamicUpdate();

        if (UserManager.isSignin(this)) {

            // When UserManager reports a change, the avatar is refetched and the sign-in state is
            // written back. Otherwise only the nickname is refreshed.
            if (UserManager.isChange()) {

                requestAvatar();
                requestNickName();
                UserManager.setUserSignin(this, UserManager.isSignin(this));

            } else {

                requestNickName();

            }

        } else {

            // Signed out, the tile goes back to the default icon and label.
            mProfileImage.setBackgroundResource(R.drawable.ic_mui_profile);
            mProfileText.setText(R.string.mui_profile);

        }

        handler.postDelayed(runnable, BANNER_TIME);//每隔BANNER_TIME执行一次runnable，轮播banner
        super.onResume();
    }

    /**
     * Created with the activity on the main thread, so the runnable's view updates run on the UI
     * thread.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            try {
                // Reposts itself before changing the image, so the rotation keeps going even if
                // the update throws and is logged.
                handler.postDelayed(this, BANNER_TIME);

                mCurrentPosition = mCurrentPosition + 1;
                // Wraps past the last slot. With 4 banners, 3 becomes 4, which is above 3, so it
                // resets to 0.
                if (mCurrentPosition > mBanners.length - 1) mCurrentPosition = 0;
                // The timer reuses whatever in and out animations the latest swipe set. Before any
                // swipe, changes are not animated.
                setImageSwitch(mCurrentPosition);
                setBannerIndicator(mCurrentPosition);

            } catch (Exception ex) {
                LogUtils.logError(LOG_TAG, "定时器出错");
            }
        }
    };


    /**
     * Compares the up X with the down X. Moving the finger right goes back one slot, moving left
     * goes forward, and an unchanged X counts as a tap. Unlike the timer, swipes do not wrap at
     * either end.
     */
    public boolean onTouch(View view, MotionEvent motionEvent) {

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:

                mTouchDownX = motionEvent.getX();
                break;

            case MotionEvent.ACTION_UP:

                float lastX = motionEvent.getX();

                // Finger moved right: show the previous slot. Nothing happens at slot 0.
                if (lastX > mTouchDownX && mCurrentPosition > 0) {

                    mImageSwither.setInAnimation(AnimationUtils.loadAnimation(getApplication(), R.anim.left_in));
                    mImageSwither.setOutAnimation(AnimationUtils.loadAnimation(getApplication(), R.anim.right_out));

                    mCurrentPosition--;

                    setImageSwitch(mCurrentPosition);
                    setBannerIndicator(mCurrentPosition);
                }

                // Finger moved left: show the next slot. For example, at slot 3 of 4 this does
                // nothing.
                if (lastX < mTouchDownX && mCurrentPosition < mBanners.length - 1) {
                    mImageSwither.setInAnimation(AnimationUtils.loadAnimation(getApplication(), R.anim.right_in));
                    mImageSwither.setOutAnimation(AnimationUtils.loadAnimation(getApplication(), R.anim.left_out));

                    mCurrentPosition++;

                    setImageSwitch(mCurrentPosition);
                    setBannerIndicator(mCurrentPosition);
                }

                // Only an exactly equal X is a tap. The stored banner URLs are numbered from 1,
                // hence mCurrentPosition + 1.
                if (lastX == mTouchDownX) {

                    redirectImageUrl(UserManager.getBanner(mThis, mCurrentPosition + 1));
                }

                if (this instanceof ITouchInterceptor) {
                    ((ITouchInterceptor) this).disallowIntercept(false);
                }

                break;

            default:
                break;
        }
        return true;
    }

    private void redirectImageUrl(String url) {

        // Opens BannerActivity and passes the slot's stored URL as the extra data.
        openActivity(makeStyle(BannerActivity.class, getModuleType(), "贴敷产品购买指南", "back", "返回", null, null), url);
    }

    /**
     * For slots 0 to 3, loads any saved bitmap. Where one exists, the pending new URL for slot i +
     * 1 becomes the current URL, so the tap target matches the saved image. Then it requests a
     * fresh list.
     */
    public void getBannerLocal() {
        for (int i = 0; i < 4; i++) {

            Bitmap bannerBitmap = bannerImageUtils.showBannerImages(i);
            if (bannerBitmap != null) {

                bannerBitMap[i] = bannerBitmap;

                String newUrl = UserManager.getNewBanner(mThis, i + 1);

                if (newUrl != null) {
                    UserManager.setBanner(mThis, newUrl, i + 1);
                }

            }
        }

        getBannerJson();
    }

    /**
     * Requests the banner list (3081, no request_entity) and hands its items to BannerImageUtils.
     * bannerBitMap is not reloaded here, so new images show only after getBannerLocal runs again.
     * Failure is ignored.
     */
    public void getBannerJson() {

        try {

            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", 3081);

            CloudUtils.sendRequests(this, false, jsonReq, new JsonResultHandler() {
                @Override
                protected void onSuccess(int statusCode, JSONObject json) {

                    bannerItems = JsonUtils.getJsonArray(json, "items");
                    bannerImageUtils.setBannerImages(mThis, bannerItems);

                }

                @Override
                protected void onFailure(int statusCode, JSONObject json) {

                }
            });

        } catch (Exception ex) {

            ex.printStackTrace();

        }

    }

    private void requestAbout() {
        openActivity(makeStyle(AboutActivity.class, getModuleType(), "关于我们", "back", "返回", null, null), null);
    }

    /**
     * Requests the avatar (2050). It downloads only when the response has result true and an image
     * object with a url.
     */
    private void requestAvatar() {
        try {
            JSONObject jsonEntity = new JSONObject();
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", 2050);
            jsonReq.put("request_entity", jsonEntity);
            CloudUtils.sendRequests(this, false, jsonReq, new JsonResultHandler() {
                @Override
                protected void onFailure(int statusCode, JSONObject json) {
                }

                @Override
                protected void onSuccess(int statusCode, JSONObject json) {
                    if (json != null) {
                        boolean result = JsonUtils.getBoolean(json, "result", false);
                        if (result) {
                            JSONObject jsonImage = JsonUtils.getJson(json, "image");
                            if (jsonImage != null) {
                                String url = JsonUtils.getStr(jsonImage, "url");
                                if (url != null) {
                                    downloadAvatar(url);
                                }
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the feedback screen. The labels passed to makeStyle are the title and back button
     * text.
     */
    private void requestFeedback() {
        openActivity(makeStyle(FeedbackActivity.class, 1, "建议反馈", "back", "返回", null, null), null);
    }

    /**
     * Opens the news and messages screen.
     */
    private void requestMessages() {
        openActivity(makeStyle(DynamicMessageActivity.class, 0, "动态消息", "back", "返回", null, null), null, null);
    }

    /**
     * Requests the user's name (516). A missing "realname" puts the default profile label back,
     * and failure shows the server's msg.
     */
    private void requestNickName() {
        try {
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", 516);

            CloudUtils.sendRequests(this, false, jsonReq, new JsonResultHandler() {
                @Override
                protected void onFailure(int statusCode, JSONObject json) {
                    MessageUtils.showMessage(MainActivity.this, JsonUtils.getStr(json, "msg"));
                }

                @Override
                protected void onSuccess(int statusCode, JSONObject json) {
                    String nickname = JsonUtils.getStr(json, "realname");
                    if (nickname == null) {
                        mProfileText.setText(R.string.mui_profile);
                    } else {
                        mProfileText.setText(nickname);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Signed-in users go to StartActivity with the "HMC_MY" fragment selected. Everyone else goes
     * to the sign-in screen.
     */
    private void requestProfile() {
        if (UserManager.isSignin(this)) {
            HashMap<String, String> intentExtrasMap = new HashMap<String, String>();
            intentExtrasMap.put("SelectFragment", "HMC_MY");
            openActivity(makeStyle(StartActivity.class, 0, "个人中心", "back", "返回", null, null), null, intentExtrasMap);
        } else {
            openActivity(makeStyle(UserSigninActivity.class, 1, "用户登录", "back", "返回", null, null), null);
        }
    }

    /**
     * Opens the same StartActivity as the profile tile, but with the "HMC_MORE" fragment selected.
     */
    private void requestSettings() {
        HashMap<String, String> intentExtrasMap = new HashMap<String, String>();
        intentExtrasMap.put("SelectFragment", "HMC_MORE");
        openActivity(makeStyle(StartActivity.class, 0, "设置", "back", "返回", null, null), null, intentExtrasMap);
    }

    /**
     * 推荐给好友
     * */
    private void requestSharing() {
        // Requests the invite data (263). On result true, the whole response JSON string is passed
        // to FriendsActivity. Otherwise it shows a failure message.
        try {
            JSONObject jsonReq = new JSONObject();
            JSONObject jsonEntity = new JSONObject();
            jsonEntity.put("versionType", "0");

            jsonReq.put("request_entity", jsonEntity);
            jsonReq.put("request_type", 263);

            CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
                @Override
                protected void onFailure(int statusCode, JSONObject json) {
                    MessageUtils.showMessage(MainActivity.this, JsonUtils.getStr(json, "msg"));
                }

                @Override
                protected void onSuccess(int statusCode, JSONObject json) {
                    try {
                        boolean bRet = JsonUtils.getBoolean(json, "result", false);
                        if (bRet && (json != null)) {

                            openActivity(makeStyle(FriendsActivity.class, 1, "分享到", "back", "返回", null, null), json.toString());

                        } else {
                            MessageUtils.showMessage(MainActivity.this, "获取邀请二维码失败！");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void requestStatement() {
        openActivity(makeStyle(StatementActivity.class, getModuleType(), "免责声明", "back", "返回", null, null), null);
    }

    /**
     * With isOnCreate true, the check is silent and the dialog appears only if curUpVersion is
     * above the stored version. For example, stored 5 and server 5 returns early, while server 6
     * shows the dialog when the url is non-empty. A manual check skips the version compare, shows
     * the dialog whenever a url is present, and otherwise reports the app as up to date.
     */
    private void requestUpgrade(final boolean isOnCreate) {
        try {
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", 260);

            JSONObject jsonEntity = new JSONObject();
            jsonEntity.put("version", AppConfig.getUpgradeVersion(this));
            jsonEntity.put("versionType", "0");
            jsonReq.put("request_entity", jsonEntity);

            CloudUtils.sendRequests(this, false, jsonReq, new JsonResultHandler() {
                @Override
                protected void onFailure(int statusCode, JSONObject json) {
                    // A manual check that fails says why.
                    if (false == isOnCreate) {
                        MessageUtils.showMessage(MainActivity.this, JsonUtils.getStr(json, "msg"));
                    }
                }

                @Override
                protected void onSuccess(int statusCode, JSONObject json) {
                    try {
                        if (isOnCreate) {
                            int curAppVersion = AppConfig.getServerVeision(MainActivity.this);
                            int serverVeision = JsonUtils.getInt(json, "curUpVersion");

                            // Returning here skips the url check, so an automatic check shows
                            // nothing for a version that is not newer.
                            if (serverVeision <= curAppVersion) {
                                return ;
                            }
                        }

                        String upgradeUrl = JsonUtils.getStr(json, "url");
                        if ((upgradeUrl != null) && (upgradeUrl.length() > 0)) {

                            new UpgradeDialog(MainActivity.this, json).show();

                        } else {
                            if (false == isOnCreate) {
                                MessageUtils.showMessage(MainActivity.this, "在线升级", "客户端已经是最新版本！");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a drawer row to an action by its label text and closes the drawer first. A label with
     * no match only closes the drawer. Fast repeat taps are ignored.
     */
    private void selectItem(int position) {

        if (!ToolUtils.isFastDoubleClick()) {

            String selectedItem = mLeftdrawerItems[position];

            mDrawerLayout.closeDrawer(mLeftDrawer);

            if (selectedItem.equals("建议反馈")) {

                requestFeedback();

            } else if (selectedItem.equals("关于我们")) {

                requestAbout();

            } else if (selectedItem.equals("分享到")) {

                requestSharing();


            } else if (selectedItem.equals("免责声明")) {

                requestStatement();

            } else if (selectedItem.equals("软件升级")) {

                requestUpgrade(false);

            } else if (selectedItem.equals("设置")) {

                requestSettings();

            } else if (selectedItem.equals("设置服务器")) {

                requestHost();

            } else if (selectedItem.equals("热线电话")) {

                requesrphone();

            }

        }
    }

    private void requesrphone() {

        // Shows the call dialog. The dialog decides what number to dial.
        MakeCallDialog dialog = new MakeCallDialog(mThis);
        dialog.show();

    }

    private void requestHost(){
        openActivity(makeStyle(SetHostActivity.class, 0, "设置服务器", "back", "返回", null, null), null);
    }



    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // The row position indexes mLeftdrawerItems, the same array the adapter shows.
            selectItem(position);
        }
    }

    /**
     * Two module pages: index 0 gives page one and any other index gives page two. getCount also
     * sizes the module dots.
     */
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem( int index) {

            Fragment fragment = null;

            if (index == 0) {

                fragment = new MainUIPageFragmentOne();

            } else{

                fragment = new MainUIPageFragmentTwo();
            }

            return fragment;

        }
    }

    /**
     * The selected banner dot is dark and the others are light.
     */
    private void setBannerIndicator(int position) {

        for (int i = 0; i < mIndicatorImages.length; i++) {
            if (i == position) {

                mIndicatorImages[i].setBackgroundResource(R.drawable.ic_mui_indicator_dark);

            } else {

                mIndicatorImages[i].setBackgroundResource(R.drawable.ic_mui_indicator_light);

            }
        }
    }

    /**
     * pos must be within mBanners, 0 to 3. A saved bitmap wins, and a null entry falls back to the
     * bundled drawable for that slot.
     */
    private void setImageSwitch(int pos) {

        Bitmap bitmap = bannerBitMap[pos];

        if (bitmap != null) {

            BitmapDrawable bd = new BitmapDrawable(bitmap);
            mImageSwither.setImageDrawable(bd);

        } else {

            mImageSwither.setImageResource(mBanners[pos]);

        }

    }

    /**
     * Module dots use the reverse scheme of banner dots: the selected one is light and the others
     * are dark.
     */
    private void setModulesIndicator(int position) {
        for (int i = 0; i < mIndicatorModules.length; i++) {
            if (i == position) {
                mIndicatorModules[i].setBackgroundResource(R.drawable.ic_module_indicator_light);
            } else {
                mIndicatorModules[i].setBackgroundResource(R.drawable.ic_module_indicator_dark);
            }
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" with a new formatter on each call. On a parse error it prints
     * the stack trace and returns null.
     */
    private Date stringToDate(String dateTime) {
        Date date = null;
        DateFormat format;
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

        try {
            date = format.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    @Override
    public void updateConsultationInfo(String pushXml) {

    }

    /**
     * Only visibility changes: any count above 0 shows the badge, and 0 or a negative count hides
     * it. The number itself is not displayed.
     */
    private void updateMessageBadge(int nMessageCnt) {
        if (nMessageCnt > 0) {
            mMessageBadge.setVisibility(View.VISIBLE);
        } else {
            mMessageBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Reads "count" from a pushed JSON string and updates the badge. If the string fails to parse,
     * the error is printed and the badge is left as it was.
     */
    public void updateMessageInfo(String jsonString) {

        try {
            JSONObject json = new JSONObject(jsonString);
            if (json == null) {
                return;
            }
            int nMessageCnt = JsonUtils.getInt(json, "count");
            updateMessageBadge(nMessageCnt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Run after a successful auto sign-in. Signed in, it fetches avatar and name. Otherwise it
     * resets the tile to the defaults.
     */
    private void updateProfile() {
        if (UserManager.isSignin(this)) {
            requestAvatar();
            requestNickName();
        } else {
            mProfileImage.setBackgroundResource(R.drawable.ic_mui_profile);
            mProfileText.setText(R.string.mui_profile);
        }
    }
}
