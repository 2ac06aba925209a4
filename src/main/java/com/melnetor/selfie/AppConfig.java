/*
 * Holds app-wide settings and runtime state in one lazily created singleton, with most persistent
 * values kept in the private preference file "config_pref". init must run first with the
 * Application, because nearly every accessor dereferences context to open those preferences. The
 * preferences are fetched once and cached in a field. Reads go through that cached object, while
 * most writes go through PrefUtil.put on the same file name. Version-aware helpers compare stored
 * codes or names with the installed package info, which is read fresh on each getVersionCode call.
 * The class also records subscription expiry from a purchase and configures the ad SDK.
 */
package com.melnetor.selfie;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.melnetor.selfie.subscribe.SubscribeManager;
import com.melnetor.util.AdUtil;
import com.melnetor.util.AppUtil;
import com.melnetor.util.PrefUtil;
import com.melnetor.util.PromotionInfo;
import com.cydelor.ad.AdSdk;
import com.cydelor.billing.util.Purchase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AppConfig {
	public static boolean debug = false;

	public static String sharedText = null;
	
	/**
	 * Single shared instance, created on the first getInstance call rather than at class load.
	 */
	private static AppConfig instance = null;
	public static String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
	private ArrayList<Uri> photoUris = new ArrayList<Uri>();
	public boolean mirrorFlag = false;
	public int flags;
	public int retryCount = 0;
	public int lastResult = 0;
	public boolean saveFlag = false;
	public boolean homeOpenFlag = false;
	public int screenWidth;
	public int screenHeight;
	private int viewHeight;

	public PromotionInfo promotionInfo = null;

	private String expirationDate = null;
	public Context context = null;
	private SharedPreferences preferences = null;
	private String versionName = null;
	private int versionCode = -1;
	private int cameraMode = 1;
	public int watermarkMode = 1;
	
	public String country = null;
	
	public String extraPath = null;
	public boolean enabled = true;
	
	public boolean checkedFlag = false;

	public boolean vipAdsFlag = false;
	public boolean pointVipAdsFlag = false;

	public boolean animationFlag = false;
	private boolean pendingFlag = false;

	/**
	 * language and country are both taken from the default locale once, when the singleton is
	 * built, so later locale changes do not update them.
	 */
	public final String language = Locale.getDefault().getLanguage();
	private AppConfig() {
		this.country = Locale.getDefault().getCountry();
	}

	/**
	 * Must run before any preference accessor; those methods use context without a null check,
	 * with getBooleanOrDefault as the only exception.
	 */
	public static void init(Application application) {
		getInstance().context = application;
	}

	public static boolean isRtlLayout() {
		return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
	}

	public static AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}
	
	public boolean isTurkeyRegion() {
		if (country == null) {
			return false;
		}
		return (country.equals("TR"));
	}
	
	public void putBoolean(String key, boolean value) {
		// The preferences field is filled on first use and reused after that; every accessor
		// repeats this check because any of them may be the first call after init.
		if(this.preferences == null) {
			this.preferences = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
		}

		PrefUtil.put(context, "config_pref", key, value);
	}
	public void putLong(String key, long value) {
		if(this.preferences == null) {
			this.preferences = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
		}

		PrefUtil.put(context, "config_pref", key, value);
	}
	public void putString(String key, String value){
		if(this.preferences == null) {
			this.preferences = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
		}
		PrefUtil.put(context, "config_pref", key, value);
	}

	public String getString(String key, String defValue){
		if(this.preferences == null) {
			this.preferences= context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
		}

		return preferences.getString(key, defValue);
	}

	/**
	 * Returns the value before the increment: the first call for a key returns 0 and stores 1, and
	 * the next returns 1 and stores 2.
	 */
	public int getAndIncrementInt(String key) {
		if(this.preferences == null) {
			this.preferences= context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
		}

		int value = preferences.getInt(key, 0);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value + 1);
		// apply writes to disk in the background, but the in-memory preferences already hold the
		// new value for the next read.
		editor.apply();
		return value;
	}

	public int getInt(String key, int defValue) {
		if(this.preferences == null) {
			this.preferences= context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
		}

		return preferences.getInt(key, defValue);
	}
	public long getLong(String key, long defValue) {
		if(this.preferences == null) {
			this.preferences = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
		}
		return preferences.getLong(key, defValue);
	}
	public void putInt(String key, int value){
		if(this.preferences == null) {
			this.preferences= context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
		}
		PrefUtil.put(context, "config_pref", key, value);
	}

	public boolean isMirrorEnabled () {
		if(this.preferences == null) {
			this.preferences = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
		}

		// When the user never set the option, the default is the inverse of AppUtil.isLowVersion;
		// once a value is stored, it always wins.
		boolean defValue = !AppUtil.isLowVersion(context);
		return this.preferences.getBoolean("set_mirror", defValue);
	}
	
	
	public boolean isFastSelfie() {
		if(this.preferences == null) {
			this.preferences = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
		}

		return this.preferences.getBoolean("set_fastselfie", false);
	}

	public int getWatermarkIndex() {
		if(this.preferences == null) {
			this.preferences= context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
		}
		return preferences.getInt("watermark_index", 1);
	}

	public void setWatermarkIndex(int index){
		if(this.preferences == null) {
			this.preferences= context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
		}

		PrefUtil.put(context, "config_pref", "watermark_index", index);
	}

	public void putBooleanValue(String key, boolean value) {
		if(this.preferences == null) {
			this.preferences= context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
		}
		PrefUtil.put(context, "config_pref", key, value);
	}

	public boolean getBooleanDefaultTrue(String key) {
		if(this.preferences == null) {
			this.preferences= context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
		}

		return preferences.getBoolean(key, true);
	}

	/**
	 * Unlike the other readers, works before init: with a null context it skips the preferences
	 * and returns defaultValue.
	 */
	public boolean getBooleanOrDefault(String key, boolean defaultValue) {
		if (this.preferences == null && context != null) {
			this.preferences = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
		}
		if (this.preferences != null) {
			return this.preferences.getBoolean(key, defaultValue);
		}
		return defaultValue;
	}

	public boolean isSaveOriginImage () {
		if (this.preferences == null) {
			this.preferences = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
		}
		return this.preferences.getBoolean("save_origin_image", false);
	}

	public boolean isSettingHomeOpen() {
		if(this.preferences == null) {
			this.preferences = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
		}

		return this.preferences.getBoolean("setting_home_open", true);
	}

	/**
	 * Returns true and stores the installed code when it differs from the one saved under key. A
	 * missing key reads as 0, so the first run reports an update.
	 */
	public boolean updateVersionCode(String key) {
		if(this.preferences == null) {
			this.preferences = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
		}

		boolean bVersionUpdated = false;
		int lastVersionCode = preferences.getInt(key, 0);
		
		if (getVersionCode() != lastVersionCode) {
			PrefUtil.put(context, "config_pref", key, getVersionCode());
			bVersionUpdated = true;
		}
		
		return bVersionUpdated;
	}

	public boolean updateVersionName(String key) {
		if(this.preferences == null) {
			this.preferences = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
		}

		boolean bVersionUpdated = false;
		String lastVersionName = preferences.getString(key+"LikeApp", "");
		// getVersionCode also loads versionName, so this call must come before the replace below,
		// or versionName could still be null. Example: name "2.5.130" with code 130 drops ".130"
		// to give "2.5", which is compared with the value kept under key + "LikeApp".
		String versionCodeStr = "." + getVersionCode();
		String shortVersionName = versionName.replace(versionCodeStr, "");
		if (!shortVersionName.equals(lastVersionName)) {
			PrefUtil.put(context, "config_pref", key + "LikeApp", shortVersionName);
			bVersionUpdated = true;
		}

		return bVersionUpdated;
	}

	/**
	 * Only answers for the key "filter_new"; any other key returns false. It stores nothing, so
	 * the result stays true until saveVersionCode runs with the same key.
	 */
	public boolean isFilterNewChanged(String key) {

		boolean bUpdated = false;

		if (!"filter_new".equals(key)) {
			return false;
		}


		if(this.preferences == null) {
			this.preferences = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
		}

		int lastVersionCode = preferences.getInt(key, 0);
		if (getVersionCode() != lastVersionCode) {
			bUpdated = true;
		}

		return bUpdated;
	}

	public void saveVersionCode(String key) {
		if(this.preferences == null) {
			this.preferences = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
		}

		PrefUtil.put(context, "config_pref", key, getVersionCode());
	}

	/**
	 * Queries the package manager on every call. If the lookup fails, the fields keep their prior
	 * values: -1 and null before the first success.
	 */
	public int getVersionCode() {
		loadPackageInfo();
		return versionCode;
	}

	private void loadPackageInfo() {
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = pInfo.versionCode;
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void setCameraMode(int mode) {
		cameraMode = mode;
	}
	
	public void addPhotoUri(Uri uri) {
		photoUris.add(uri);
	}
	
	public void clearPhotoUris() {
		photoUris.clear();
	}
	
	/**
	 * Returns the live list, so changes the caller makes affect the URIs held here.
	 */
	public ArrayList<Uri> getPhotoUris() {
		return photoUris;
	}
	
	public void addRotateDegree(int cameraIndex, float degree) {
		if (this.preferences == null) {
			this.preferences = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
		}

		float oldDegree = getRotateDegree(cameraIndex);
		float newDegree = degree + oldDegree;
		// Keeps the angle under a full turn: 270 plus 180 gives 450, stored as 90. Java's
		// remainder keeps the sign, so a negative sum such as -90 stays -90.
		newDegree = newDegree % 360;
		PrefUtil.put(context, "config_pref", "camera_rotate_degree_" + cameraIndex, newDegree);
	}

	public float getRotateDegree(int cameraIndex) {
		if (this.preferences == null) {
			this.preferences = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
		}
		// Each camera index has its own key, so rotations of different cameras never mix; an unset
		// camera reads as 0.
		return this.preferences.getFloat("camera_rotate_degree_" + cameraIndex, 0);
	}

	public boolean isRealtimeEffect () {
		if(this.preferences == null) {
			this.preferences = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
		}
		return this.preferences.getBoolean("set_realtimeeffect", true);
	}

	public String getPath() {
		if(this.preferences == null) {
			this.preferences= context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
		}

		return preferences.getString("path", "");
	}

	public boolean isVoteAnimationNew() {
		if(this.preferences == null) {
			this.preferences = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
		}

		return this.preferences.getBoolean("vote_animation_new", true);
	}

	public int getFromType() {
		if(this.preferences == null) {
			this.preferences= context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
		}

		return preferences.getInt("from_type", 0);
	}

	public boolean isCameraTopMore () {
		if(this.preferences == null) {
			this.preferences = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
		}

		boolean defValue = !AppUtil.isLowVersion(context);
		return this.preferences.getBoolean("camera_top_more", defValue);
	}

	public void markMainAd(String key){
		if(this.preferences == null) {
			this.preferences= context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
		}

		PrefUtil.put(context, "config_pref", key + "_MAINAD", true);
	}

	/**
	 * The app id and the AdUtil config are set before init; showAd then turns the SDK on or off.
	 */
	public void initAds(Activity activity, boolean showAd){
		AdSdk.getInstance().setAppId(9, "ca-app-pub-0000000000000000~0000000000");
		AdSdk.getInstance().setAdConfig(AdUtil.getInstance(activity.getApplicationContext()).getAdConfig());
		AdSdk.getInstance().init(activity.getApplication());
		AdSdk.getInstance().setEnabled(showAd);
	}

	public void setVipAds(boolean showVipAds) {
		putBooleanValue("sp_key_vip_ads", showVipAds);
	}

	public void setPointVipAds(boolean showVipAds) {
		putBooleanValue("sp_key_point_vip_ads", showVipAds);
	}

	private final static String SP_KEY_LOGIC_IN_APP_TIME = "sp_key_logic_in_app_time_";

	/**
	 * The key includes the current version code, so each new installed version starts from 0.
	 */
	public int getLogicInAppTime() {
		return getInt(SP_KEY_LOGIC_IN_APP_TIME + getVersionCode(), 0);
	}

	public void setLogicInAppTime(int value) {
		putInt(SP_KEY_LOGIC_IN_APP_TIME + getVersionCode(), value);
	}

	public void setPendingFlag(boolean pendingFlag) {
		this.pendingFlag = pendingFlag;
	}

	/**
	 * Read-and-reset: returns the flag once, and later calls return false until
	 * setPendingFlag(true) is called again.
	 */
	public boolean consumePendingFlag() {
		boolean flag = pendingFlag;
		pendingFlag = false;
		return flag;
	}

	public void setViewHeight(Context context, int height){
		viewHeight = height;
		PrefUtil.put(context, "config_pref", "view_height", height);
	}

	public int getViewHeight(Context context){
		// A cached 0 means "not loaded yet", so a stored height of 0 causes a preference read on
		// every call.
		if (viewHeight == 0) {
			viewHeight = (Integer) PrefUtil.get(context, "config_pref", "view_height", 0);
		}
		return viewHeight;
	}

	public void recordPurchase(Purchase purchase) {
		if(null == purchase)
			return;

		String skuId = purchase.getSku();
		int period = 0;

		// An SKU not listed here keeps period 0, so its expiration is the purchase day itself.
		switch (skuId) {
			case "vip_month":
			case "remove_ads_1_month":
				period = 1;
				break;
			case "vip_month_3":
			case "remove_ads_3_months":
				period = 3;
				break;
			case "vip_month_6_399":
			case "vip_month_6_new":
				period = 6;
				break;
			case "vip_month_12":
			case "remove_ads_year":
				period = 12;
				break;
			case "1000d":
				period = 999;
				break;
		}

		Date purchaseDate = new Date(purchase.getPurchaseTime());
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();

		// 999 marks a lifetime purchase
		if (999 == period) {
			// Lifetime purchases store a fixed text instead of a formatted date; getExpirationDate
			// returns that text unchanged.
			expirationDate = "永久使用";
		} else {
			calendar.setTime(purchaseDate);
			// Adds whole calendar months; for example, vip_month_3 adds 3 months to the purchase
			// time before it is formatted as yyyy-MM-dd.
			calendar.add(Calendar.MONTH, period);
			expirationDate = formatter.format(calendar.getTime());
		}

		// Mode 0 equals Context.MODE_PRIVATE, so this is the same file the cached preferences
		// field reads.
		SharedPreferences preferences = context.getSharedPreferences("config_pref", 0);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("expriation_date", expirationDate);
		editor.putInt("vip_length", period);
		editor.apply();
	}
	
	public String getExpirationDate() {
		// Cached after the first read or after recordPurchase; empty when no purchase was ever
		// recorded.
		if (expirationDate == null) {
			SharedPreferences preferences = context.getSharedPreferences("config_pref", 0);
			expirationDate = preferences.getString("expriation_date", "");
		}
		return expirationDate;
	}

	public static String getRepurchaseDialogKey(){
		return "sp_key_respurchasedlg180415";
	}

	public boolean isAvailable() {
		return SubscribeManager.getInstance().isAvailable();
	}
}
