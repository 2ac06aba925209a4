/*
 * Runs a collage editor over the photos passed in the launching intent. A background thread
 * decodes one bitmap per photo into cellBitmaps and loads the templates for that photo count,
 * splitting them into a grid list and a funny list; the shop loader's callback later puts shop
 * templates that are not downloaded yet at the front of the funny list. Cell taps from CollageView
 * set selectedCell, which later edits read: replacing a photo, swapping cells, and filtering,
 * where a copy of the cell bitmap is rendered on the GL thread of a hidden GLSurfaceView and
 * stored in filteredBitmaps and cellFilters under that cell index. Rotation, mirroring, border and
 * template changes go to the CollageView and set edited, which decides whether back asks for
 * confirmation and whether saving writes a new file. The jump button checks the lock state of the
 * template and of each cell's filter, then either shares at once or shows an unlock dialog whose
 * success callback unlocks and shares.
 */
package com.melnetor.selfie;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.ads.home.HomeAdManager;
import com.melnetor.analytics.ActionLogger;
import com.melnetor.analytics.CategoryTracker;
import com.melnetor.analytics.ClickLogger;
import com.melnetor.analytics.EventLogger;
import com.melnetor.analytics.PageLogger;
import com.melnetor.analytics.StickerLogger;
import com.melnetor.analytics.UsageLogger;
import com.melnetor.base.ResourceEvent;
import com.melnetor.base.ResourceStateHelper;
import com.melnetor.base.ResultCallback;
import com.melnetor.base.ShareResultListener;
import com.melnetor.filter.ConfigChooser;
import com.melnetor.filter.FilterConfig;
import com.melnetor.filter.ui.FilterAdapter;
import com.melnetor.filter.ui.FilterListView;
import com.melnetor.filter.ui.FilterStoreCallback;
import com.melnetor.gallery.Gallery;
import com.melnetor.gallery.GalleryActivityExtend;
import com.melnetor.gallery.OnResultListener;
import com.melnetor.gallery.Property;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.selfie.valentine.DialogFactory;
import com.melnetor.selfie.giftbox.GiftBoxView;
import com.melnetor.selfie.route.Activity;
import com.melnetor.selfie.route.Router;
import com.melnetor.selfie.widget.ResourceUnlockUtil;
import com.melnetor.selfie.widget.UnlockDialog;
import com.melnetor.share.ShareActivity;
import com.melnetor.stat.StatApi;
import com.melnetor.util.BillingHelper;
import com.melnetor.util.BitmapDecoder;
import com.melnetor.util.DateUtil;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.ImageLoader;
import com.melnetor.util.ImageSaver;
import com.melnetor.util.MarketUtil;
import com.melnetor.util.MediaIdUtil;
import com.melnetor.util.PrefUtil;
import com.melnetor.util.ResourceLoader;
import com.melnetor.util.ToastUtil;
import com.melnetor.util.UnlockChecker;
import com.lanrovo.render.engine.RenderEngine;
import com.lanrovo.render.engine.component.ComponentType;
import com.lanrovo.render.engine.filter.FilterRepository;
import com.cydelor.collage.CollageListItemView;
import com.cydelor.collage.CollageView;
import com.cydelor.gallery.collage.BounderTextView;
import com.cydelor.gallery.collage.CollageListView;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.share.module.platform.FacebookShare;
import com.cydelor.share.module.platform.TwitterShare;
import com.cydelor.share.module.platform.WechatShare;
import com.cydelor.shop.extension.callback.resource.ShopResourceListener;
import com.cydelor.shop.extension.loader.ShopResourceLoader;
import com.cydelor.shop.extension.model.ShopResourceDownloader;
import com.cydelor.shop.extension.model.ShopResourceUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.common.utils.NetworkUtils;
import com.cydelor.template.CollageTemplate;
import com.cydelor.template.CollageTemplateLoader;
import com.cydelor.template.CollageTemplateUtil;
import com.cydelor.template.LocalCollageTemplate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The class is the listener for its own clicks, the filter list, template items, collage cells,
 * the border control and the shop template loader, so most behaviour enters through the callbacks
 * below rather than through calls between its own methods.
 */
@Activity(path = "collageedit")
public class GalleryCollageActivity extends BaseActivity implements View.OnClickListener,
        FilterAdapter.Listener, CollageListItemView.OnItemClickListener, CollageView.OnCellListener,
        BounderTextView.OnBounderListener, ShopResourceListener {

    private static final String TAG = GalleryCollageActivity.class.getCanonicalName();

    private View rootView = null;
    private GLSurfaceView dummyGlView = null;
    /**
     * Set on the GL thread when the hidden surface is created and cleared in onPause; filter
     * clicks render only while it is true, otherwise the request waits in pendingFilterApply.
     */
    private boolean surfaceReady = false;

    private FilterListView filterListView = null;
    private FilterAdapter filterAdapter = null;

    /**
     * Path and file URI of the last saved collage; a share of an unedited collage reuses them
     * instead of saving again, and they stay null until the first save.
     */
    private String sharePath = null;
    private Uri shareUri = null;

    private View popWindowView = null;
    public boolean shareReturned = true;
    private List<PhotoInfo> photos = null;
    /**
     * Description of a funny template to preselect after loading; read only when the intent
     * carries the limit count extra.
     */
    private String collageLimitDesc = null;
    /**
     * Both lists are created lazily by the loader thread and stay null when no template of that
     * kind exists for the photo count; funnyTemplates also takes shop templates, with
     * not-yet-downloaded ones at its front.
     */
    private List<CollageTemplate> normalTemplates = null; 
    private List<CollageTemplate> funnyTemplates = null;
    private View topBarLayout = null;
    private CollageListView templateListView = null;
    private CollageView collageView = null;
    /**
     * Decoded, unfiltered bitmap per photo in photo order; several lookups take the cell index
     * modulo its length so that one photo can fill every cell of a template.
     */
    private Bitmap[] cellBitmaps = null;
    /**
     * Index of the cell last selected in the CollageView, or -1 when none is, in which case
     * filtering and photo replacement do nothing.
     */
    private int selectedCell = -1;
    private BounderTextView borderTextView = null;
    private View storeView = null;
    private TextView gridButton = null;
    private TextView cuteButton = null;
	private ImageView cuteNewIcon = null;
	private ImageView collageNewIcon = null;
    /**
     * Filtered copy per cell index; where present it is shown instead of the cell's source bitmap,
     * and an entry is recycled whenever it is replaced or dropped.
     */
    private Map<Integer, Bitmap> filteredBitmaps = new HashMap<Integer, Bitmap>();
    public boolean edited = false;
    /**
     * Number of photos, written by the loader thread in loadTemplates.
     */
    private int cellCount = 0;
    /**
     * Filter applied to each cell, keyed like filteredBitmaps; the jump button reads it to find
     * locked filters before sharing.
     */
    private Map<Integer, Filter> cellFilters = new HashMap<Integer, Filter>();
    private ImageLoader resourceDownloader = null;
    private ImageView saveImageView = null;
    private ImageView jumpImageView = null;
    /**
     * Position in funnyTemplates to show as selected; it is shifted whenever templates are
     * inserted in front of it.
     */
    private int selectedTemplateIndex = 0;
    private ShopResourceLoader shopLoader = null;
    private Dialog loadingDialog = null;
    /**
     * unlockState is 1 once a share-to-unlock was started, and unlockType is 1 for the collage
     * hint or 2 for the filter hint; onResume consumes both and sets them back to 0.
     */
    protected int unlockState = 0;
    protected int unlockType = 0;
    /**
     * Index in the filter list of the locked filter that opened the unlock dialog, reselected in
     * onResume after a filter unlock.
     */
    private int pendingFilterIndex = 0;
    private SharedPreferences configPrefs = null;
    protected Animation pushInAnim = null;
    protected Animation pushOutAnim = null;
    /**
     * Values reported with the share click event: Replace, Rotate, Specialeffect and Mirror become
     * "1" once used, Border holds the border value, TemplateClass and TemplateName the current
     * template.
     */
    private Map<String, String> editParams = new HashMap<String, String>();
    private Map<String, String> editParamsMulti = new HashMap<String, String>();
    /**
     * The resource click event for a funny template is logged only once per screen; this flag is
     * cleared after that first log.
     */
    boolean firstTemplateClick = true;
    private TextView subscribeBanner = null;
    private Dialog facebookDialog;
    private Dialog unlockDialog;
    private TextView saveToastText;
    /**
     * subscribeShown is set by template choices and filterSubscribeShown by filter choices; while
     * one has the banner shown, the other path only records its own flag and leaves the banner
     * alone.
     */
    private boolean subscribeShown = false;
    private boolean filterSubscribeShown = false;
    private PopupWindow filterPopup = null;
    /**
     * Position of the cell menu taken from the last cell rect; it is reused when the menu is shown
     * without a rect, and the filter popup takes popupY as its top.
     */
    int popupX = 300;
    int popupY = 300;
    /**
     * Filter chosen but not rendered yet; onSurfaceCreated applies it later if the surface was not
     * ready when it was chosen.
     */
    PendingFilter pendingFilterApply = null;
    /**
     * 6 means a back press is due; onResume performs it and resets the value to 0.
     */
    private int returnType = 0;
    /**
     * Set by the loader thread after both template lists are built; onResourcesLoaded keeps
     * retrying until it is true.
     */
    boolean templatesLoaded = false;
    /**
     * URLs of template downloads in progress; they block a second download of the same template
     * and, once empty, trigger a scroll to the first downloaded template.
     */
    private List<String> downloadingTemplates = new ArrayList<String>();
    /**
     * Pending step of the scroll hint; onPause cancels it.
     */
    private Runnable scrollRunnable = null;
    private Runnable hideToastRunnable;
    public GiftBoxView giftBoxView;

    /**
     * Pairs a filter with its index in the filter list until the GL surface can render it.
     */
    class PendingFilter {
    	int index;
    	Filter filter;
    	public PendingFilter(int index, Filter filter) {
			this.index = index;
			this.filter = filter;
		}
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration comes before the photo check, so the early finish path, which still reaches
        // onDestroy, has something to unregister.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        // A missing description extra leaves collageLimitDesc null, and then no template is
        // preselected by description.
        if (intent.hasExtra("the_number_of_collage_limit")) {
            collageLimitDesc = intent.getStringExtra("the_number_of_collage_limit_desc");
        }
        photos = intent.getParcelableArrayListExtra("key_photos");
        // With no photos nothing else can be shown, so the screen finishes before any view is
        // looked up; onDestroy's null checks and try block cover that path.
        if (photos == null || photos.isEmpty()) {
            finish();
        } else {
            setContentView(R.layout.activity_gallery_collage);
            rootView = findViewById(R.id.activity_gallery_collage);
            initViews();
            // The adapter receives EventBus events on its own and is unregistered again in
            // onDestroy.
            if(null != filterAdapter) {
            	EventBus.getDefault().register(filterAdapter);
            }
        }
    }

    /**
     * Wires all views and then starts template loading; loadTemplates must come after the views
     * are found, because its UI callback uses the template list, buttons and border control.
     */
    private void initViews() {
    	
        popWindowView = findViewById(R.id.collage_popwindow);
        popWindowView.findViewById(R.id.tv_exchange).setOnClickListener(this);
        popWindowView.findViewById(R.id.tv_rotate).setOnClickListener(this);
        popWindowView.findViewById(R.id.tv_mirror).setOnClickListener(this);
        popWindowView.findViewById(R.id.tv_filter).setOnClickListener(this);

        dummyGlView = findViewById(R.id.collage_dummy_glview);
        // OpenGL ES 2 with 8 bits per RGBA channel, a 16-bit depth buffer and no stencil buffer.
        dummyGlView.setEGLContextClientVersion(2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            dummyGlView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        } else {
            dummyGlView.setEGLConfigChooser(new ConfigChooser(8, 8, 8, 8, 16, 0));
        }
        // The renderer draws nothing; the view only supplies a GL context and thread, which
        // applyFilterToCell uses through queueEvent.
        dummyGlView.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                Log.v(TAG, "onSurfaceCreated");
                surfaceReady = true;
                // onSurfaceCreated runs on the GL thread; posting through mHandler keeps
                // applyFilterToCell, which waits for a runnable queued to that same thread, from
                // being called on it. The 500 ms delay lets a filter chosen before the surface
                // existed render now.
                mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
		                applyPendingFilter();
					}
				}, 500);
            }
            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                Log.v(TAG, "onSurfaceChanged");
            }
            @Override
            public void onDrawFrame(GL10 gl) {
                Log.v(TAG, "onDrawFrame");
            }
        });
        // With the render mode set to when-dirty, the empty onDrawFrame is not run continuously.
        dummyGlView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        
        filterListView = new FilterListView(this.getApplicationContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            filterListView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        // The same stored name list feeds both the adapter and the list view, so both mark the
        // same filters as new.
        String filterList = loadFilterNameList();
        filterAdapter = new FilterAdapter(this, filterList, this, 100, filterListView);
        filterListView.setNewFilterList(filterList);
        filterListView.setOnStoreListener(new FilterListView.OnStoreListener() {
			
			@Override
			public void onStoreClick() {
                EventLogger.onEvent(GalleryCollageActivity.this, "filterlist_storeentry_click", "from", "collagepage");
                // Opens the shop on package category 4, the category this class uses for filters
                // in state lookups and logging.
                Router.getInstance().build("shop").putExtra("packageCategoryId", 4).exec(GalleryCollageActivity.this); 
			}
		});
        // If the shared resource loader is still loading, the UI thread blocks here until it
        // finishes; an interrupt is printed and setup goes on.
        if (ResourceLoader.getInstance(this.getApplicationContext()).isLoading()) {
            try {
                ResourceLoader.getInstance(this.getApplicationContext()).waitForLoaded();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        resourceDownloader = new ImageLoader();

        // The separator line is hidden from Lollipop on and shown only on older versions.
        findViewById(R.id.top_line).setVisibility((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? View.GONE : View.VISIBLE));
        
        collageNewIcon= findViewById(R.id.collage_image_new_icon);

        topBarLayout = findViewById(R.id.rl_topbar_layout);
        gridButton = findViewById(R.id.btn_dorge);
        gridButton.setOnClickListener(this);
        cuteButton = findViewById(R.id.btn_cute);
        cuteButton.setOnClickListener(this);
        cuteNewIcon = findViewById(R.id.btn_cute_new_icon);
		// The new icon on the funny button stays until the first funny selection, which clears the
		// cute_btn_first2 preference.
		cuteNewIcon.setVisibility(isCuteButtonFirst() ? View.VISIBLE : View.GONE);
		
        ImageView backImgButton = findViewById(R.id.iv_topbar_back);
        backImgButton.setOnClickListener(this);
        jumpImageView = findViewById(R.id.iv_topbar_jump);
        jumpImageView.setOnClickListener(this);
        saveImageView = findViewById(R.id.iv_save_img);
        saveImageView.setOnClickListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            backImgButton.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
            jumpImageView.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
            saveImageView.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
        }

        storeView = findViewById(R.id.iv_store);
        storeView.setOnClickListener(this);

        borderTextView = findViewById(R.id.btn_bounder);
        borderTextView.setListener(this);

        collageView = findViewById(R.id.collage_view);
        // The cell listener routes selection, menu, swap and edit-state callbacks back to this
        // activity.
        collageView.invalidate();
        collageView.setOnCellListener(this);

        templateListView = findViewById(R.id.layout_dorgelayout);
        templateListView.setListener(this);
        // Starts the shop template request and the background decode; both finish later on their
        // own threads or callbacks.
        loadTemplates();
        saveToastText = findViewById(R.id.gallery_collage_save_toast_text);
		pushInAnim = AnimationUtils.loadAnimation(this, R.anim.push_in);
		pushOutAnim = AnimationUtils.loadAnimation(this, R.anim.push_out);
		// When the push-out animation ends the toast text is hidden, so showSaveResultToast can
		// show it again.
		pushOutAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				saveToastText.setVisibility(View.GONE);
			}
		});
		// Hides the save toast after its delay; if the toast is already gone it does nothing, so a
		// late run does not start the animation on a hidden view.
		hideToastRunnable = new Runnable() {
			@Override
			public void run() {
				if (saveToastText.getVisibility() != View.VISIBLE) {
					return;
				}
				saveToastText.startAnimation(pushOutAnim);
			}
		};

        // Defaults before any edit; Border starts at "1", the border onItemClick gives non-funny
        // templates, and TemplateName starts at c_2_1 until a template is applied.
        editParams.put("Replace", "0");
        editParams.put("Rotate", "0");
        editParams.put("Specialeffect", "0");
        editParams.put("Border", "1");
        editParams.put("TemplateClass", "Gridcollage");
        editParams.put("TemplateName", "c_2_1");
        editParamsMulti.put("TemplateClass", "Multi-Gridcollage");
        editParamsMulti.put("TemplateName", "c_2_1");

        Map<String, String> params = new HashMap<String, String>();
		params.put("Border", "1");
		// Reports the starting border value once, as onBounderChanged does for each later change.
		UsageLogger.onEvent(this.getApplicationContext(), "collage_editpage_Border_use", params);
        subscribeBanner = findViewById(R.id.tv_subscribe_banner);
        subscribeBanner.setClickable(true);
        subscribeBanner.setFocusable(true);
        subscribeBanner.setOnClickListener(this);
		// Runs last, after the views it may hide are found.
		initGiftBox();
    }

    /**
     * Returns the new filter names stored in the isFilterUnlocked preferences, or an empty string
     * when none were saved.
     */
    protected String loadFilterNameList() {
        SharedPreferences preferences = this.getSharedPreferences("isFilterUnlocked", Context.MODE_PRIVATE);
        return preferences.getString("newFilterNameList", "");
    }

    @Override
    protected void onResume() {
        // The GL view must be resumed with the activity; its surface is created again, which sets
        // surfaceReady through the renderer.
        dummyGlView.onResume();

        // A share started from the unlock dialog counts as an unlock on return: for a filter, the
        // unlock is recorded and the filter that asked for it becomes selected in the list. Either
        // way both fields go back to 0, so the result is consumed once.
        if (unlockState == 1) {
            if (unlockType == 2) {
                BillingHelper.updateUnlock(this, 2);
                filterAdapter.setSelectedIndex(pendingFilterIndex);
                filterAdapter.notifyDataSetChanged();
            }
            unlockState = 0;
            unlockType = 0;
        } else {
            unlockState = 0;
            unlockType = 0;
        }

        // Both dialogs are closed only after unlockState is consumed above, because dismissing the
        // connecting dialog resets unlockState.
        if (unlockDialog != null) {
            if (unlockDialog.isShowing()) {
                unlockDialog.dismiss();
            }
            unlockDialog = null;
        }
        if (facebookDialog != null) {
            if (facebookDialog.isShowing()) {
                facebookDialog.dismiss();
            }
            facebookDialog = null;
        }
        
        // Set by onActivityResult when the share screen asks to come back here; the back press is
        // done now that the activity is in front again.
        if (returnType == 6) {
            onBackPressed();
            returnType = 0;
        } 
    	// When AppConfig reports available the banner is hidden, as in the other banner checks.
    	if (com.melnetor.selfie.AppConfig.getInstance().isAvailable()) {
    		subscribeBanner.setVisibility(View.GONE);
    	}
		HomeAdManager.requestAd(this);
        PageLogger.onEvent(this, "collage_edit_onresume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        // After the GL view pauses its surface is no longer usable, so surfaceReady is cleared and
        // filter choices wait until onSurfaceCreated runs again.
        dummyGlView.onPause();
        surfaceReady = false;
        // Cancels a pending scroll hint step so it does not run while the screen is paused.
        if (scrollRunnable != null) {
        	mHandler.removeCallbacks(scrollRunnable);
        	scrollRunnable = null;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
    	// Unregisters both EventBus subscribers registered in onCreate.
    	if (null != filterAdapter) EventBus.getDefault().unregister(filterAdapter);
    	EventBus.getDefault().unregister(this);
        downloadingTemplates.clear();
    	if (collageView != null) {
            collageView.release();
    	}
        // The try covers a null cellBitmaps or template list when the screen finished early; then
        // cellCount stays 0 and the filtered bitmaps below are only cleared, not recycled.
        int cellCount = 0;
        try {
        	cellCount = cellBitmaps.length;
            templateListView.release();
        	for (int i = 0; i < cellCount; i++) {
        		Bitmap bitmap = cellBitmaps[i];
        		if (bitmap != null && !bitmap.isRecycled()) {
        			bitmap.recycle();
        		}
        	}
        	cellBitmaps = null;
        } catch (Exception e) {
        }
        // Filtered bitmaps with indexes below the photo count are recycled, then the map is
        // cleared.
        for (int i = 0; i < cellCount; i++) {
            Bitmap bitmap = filteredBitmaps.remove(i);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        filteredBitmaps.clear();
    	// giftBoxView is null when initGiftBox hid the box, so destroy is called only when one was
    	// created.
    	if (giftBoxView != null) {
    		giftBoxView.destroy();
    		giftBoxView = null;
    	}
        super.onDestroy();
    }

	@Override
	public void onBackPressed() {
		// Closes the cell menu and filter popup and resets the collage first; an edited collage
		// asks for confirmation, whose confirm button clears edited and calls back in here, so the
		// second pass leaves the screen.
		try {
			Log.e("mira", "onBackPressed");
			setPopupVisibility(View.GONE, null);
			resetCollage();
			if (edited) {
				showQuitConfirm();
			} else {
				super.onBackPressed();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * All buttons of this screen land here and are told apart by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_exchange:
        	openGalleryPicker();
        	break;
        case R.id.tv_rotate:
        	rotateCollage();
        	break;
        case R.id.tv_mirror:
        	mirrorCollage();
        	break;
        // Swaps the cell menu for the filter list, which is positioned at the menu's last top
        // position.
        case R.id.tv_filter:
        	showFilterPopup(View.VISIBLE);
        	showPopupMenu(View.GONE, null);
        	break;
        // Switches to grid templates: the grid list starts at index 0, the border control is shown
        // and the store entry hidden, since the shop only offers funny templates.
        case R.id.btn_dorge:
        	templateListView.setTemplates(normalTemplates, 0, true);
			gridButton.setSelected(true);
			cuteButton.setSelected(false);
            cuteButton.setBackgroundDrawable(null);
			gridButton.setBackgroundResource(R.mipmap.ic_collage_dorgefunny_bg);
			borderTextView.setVisibility(View.VISIBLE);
			storeView.setVisibility(View.GONE);
			collageNewIcon.setVisibility(View.GONE);
			editParams.put("TemplateClass", "Gridcollage");
			editParamsMulti.put("TemplateClass", "Multi-Gridcollage");
        	ActionLogger.onEvent(this, "collage_editpage_Gridcollage_click");
        	break;
        case R.id.btn_cute:
        	// Selects the first template after the not-yet-downloaded shop entries; with 3 such
        	// entries at the front, index 3 is chosen.
        	selectTemplate(countTemplatesToDownload());
        	ActionLogger.onEvent(this, "collage_editpage_Funnycollage_click");
        	break;
        case R.id.iv_topbar_back:
			// An edited collage goes through the same close, reset and confirm steps as
			// onBackPressed; otherwise onBackPressed leaves the screen.
			if (edited) {
				setPopupVisibility(View.GONE, null);
				resetCollage();
				showQuitConfirm();
			} else {
				onBackPressed();
			}
        	ClickLogger.onEvent(this, "collage_editpage_back_click");
        	break;
			case R.id.iv_topbar_jump:
			// The template state comes from the name of the last applied template, as kept in
			// editParams.
			final String templateName = editParams.get("TemplateName");
			Map<String, String> params = new HashMap<String, String>();
			params.put("category", CategoryTracker.getCategoryName(9));
			params.put("collageex", templateName);
			EventLogger.onEventWithParams(this, "editpage_resource_save", params);
			// State 0 needs no unlock; states 1, 2 and 3 each lead to a different unlock flow
			// below.
			final int templateState = ResourceStateHelper.getState(9, templateName);
			// filterState ends up as the state of the last locked filter visited, in HashMap order;
			// it is not a maximum. filterNames gathers every filter whose state is nonzero, and
			// filterRes is the last such resource.
			int filterState = 0;
			String filterRes = null;
			final List<String> filterNames = new ArrayList<String>();
			if (!cellFilters.isEmpty()) {
				for (Integer cellIndex : cellFilters.keySet()) {
					Filter filter = cellFilters.get(cellIndex);
					String filterName = filter.getEnglishName();
					Map<String, String> filterParams = new HashMap<String, String>();
					filterParams.put("category", CategoryTracker.getCategoryName(4));
					filterParams.put("filter", filterName);
					EventLogger.onEventWithParams(this, "editpage_resource_save", filterParams);
					String resourceName = FilterRepository.getResourceName(filter);
					int state = ResourceStateHelper.getState(4, resourceName);
					if (state != 0) {
						filterState = state;
						filterNames.add(filterName);
						filterRes = resourceName;
					}
				}
			}
			// Shares at once when neither the template nor any filter is locked, or when AppConfig
			// reports available, whatever the states.
			if ((templateState == 0 && filterState == 0) || com.melnetor.selfie.AppConfig.getInstance().isAvailable()) {
				finishAndShare();
			} else {
				List<ResourceEvent> resourceList = new ArrayList<ResourceEvent>();
				boolean needCombinedUnlock = false;
				final int filterState2 = filterState;
				final String filterRes2 = filterRes;
				// Called by the unlock dialog; on success, resources in state 1 are unlocked (only
				// the last locked filter resource among the filters) and then the collage is
				// shared. A failed result leaves the screen as it is.
				ShareResultListener listener = new ShareResultListener() {
					
					@Override
					public void onShareResult(boolean success) {
						if (success) {
							if (filterState2 == 1) {
								ResourceStateHelper.unlock(filterState2, 
										4, filterRes2);
							}
							if (templateState == 1) {
								ResourceStateHelper.unlock(templateState, 
										9, templateName);
							}
							finishAndShare();
						}
					}
				};
				// With a state 2 on either side, state-2 items already unlocked per UnlockChecker
				// are skipped and state-3 items are always added; if the list ends up empty there
				// is nothing to unlock and the share goes ahead.
				if (templateState == 2 || filterState == 2) {
					if (filterState == 2) {
				        for (String filterName : filterNames) {
			                if (!UnlockChecker.isUnlocked(this, filterName)) {
			                    resourceList.add(new ResourceEvent(4, filterName));
			                }
				        }
					} else if (filterState == 3) {
						for (String filterName : filterNames) {
							resourceList.add(new ResourceEvent(4, filterName));
						}
						needCombinedUnlock = true;
					}
	                if (templateState == 2) {
	    				if (!UnlockChecker.isUnlocked(this, templateName)) {
	    					resourceList.add(new ResourceEvent(9, templateName));
	    				}
	                } else if (templateState == 3) {
	                	resourceList.add(new ResourceEvent(9, templateName));
	                	needCombinedUnlock = true;
	                }
	                if (resourceList.isEmpty()) {
						finishAndShare();
					} else {
						// The third dialog argument is false when a state-3 item is in the list
						// and true otherwise; the second is true only when template and filter are
						// both in state 2.
						if (needCombinedUnlock) {
							UnlockDialog unlockDialog = new UnlockDialog();
							unlockDialog.show(resourceList, 
									templateState == 2 
									&& filterState == 2,
									false, this,
									listener);
						} else {
							UnlockDialog unlockDialog = new UnlockDialog();
							unlockDialog.show(resourceList,
									templateState == 2 
									&& filterState == 2,
									true, this,
									listener);
						}
					}
				} else if (templateState == 3 || filterState == 3) {
					if (filterState == 3) {
						for (String filterName : filterNames) {
							resourceList.add(new ResourceEvent(4, filterName));
						}
					}
					if (templateState == 3) {
						resourceList.add(new ResourceEvent(9, templateName));
					}
					UnlockDialog unlockDialog = new UnlockDialog();
					unlockDialog.show(resourceList,
							templateState == 3
							&& filterState == 3,
							false, this,
							listener);
				} else {
					// Left over is state 1: the template is offered when it is in state 1,
					// otherwise the last locked filter resource. Example: template state 0 and one
					// cell filtered with a state-1 filter shows that filter, and success unlocks
					// it through the listener.
					new ResourceUnlockUtil().show(this, 
							templateState == 1 ? new ResourceEvent(9, templateName) : new ResourceEvent(4, filterRes),
							listener);
				}
			}
        	break;
        case R.id.iv_save_img:
        	// Saves without opening the share screen; with edited false nothing new is written and
        	// only the success toast is shown.
        	shareCollage(false, edited);
        	break;
        case R.id.iv_store:
        	openStoreShop();
        	break;
        case R.id.tv_subscribe_banner:
        	// The subscribe banner opens the subscription dialog with no result listener.
        	new UnlockDialog().showSubscription(false, false, true, this, null);
        	break;
        }		
    }
    
    /**
     * The filter popup is always hidden, whether the cell menu is being shown or hidden.
     */
    public void setPopupVisibility(int visibility, RectF rect) {
    	showPopupMenu(visibility, rect);
    	showFilterPopup(View.GONE);
    }
    
    /**
     * openShare chooses between the share screen and the save toast; saveBitmap chooses whether a
     * new file is written first. UI steps are posted back with runOnUiThread, so they run on the
     * UI thread whichever thread MarketUtil runs this on.
     */
    public void shareCollage(final boolean openShare, final boolean saveBitmap) {
    	showFilterPopup(View.GONE);
    	MarketUtil.execute(GalleryCollageActivity.this, new Runnable() {
			
			@Override
			public void run() {
		    	// Without a new bitmap the share screen receives sharePath and shareUri from the
		    	// last save.
		    	if (!saveBitmap) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (openShare) {
								Intent intent = new Intent(GalleryCollageActivity.this, ShareActivity.class);
								intent.setData(shareUri);
								intent.putExtra("shareImagePath", sharePath);
								intent.putExtra("shareActivityCallFromCollage", 3);
								startActivityForResult(intent, 0);
								shareReturned = true;
								returnType = 0;
							} else {
								showSaveResultToast(true);
							}
						}					
						
					});
				} else {
					// getCollageBitmap also clears edited, so a second save without new edits
					// skips this branch.
					Bitmap collageBitmap = getCollageBitmap();
					if (collageBitmap == null) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								showSaveResultToast(false);
							}
						});
						return;
					}
			        ImageSaver.prepareDirectory();
			        long time = System.currentTimeMillis();
			        // The file path comes from the current time, so each save writes a new file.
			        sharePath = DateUtil.getImagePath(time);
			        int mediaId = MediaIdUtil.getMediaId(sharePath);
					ImageSaver.saveBitmap(sharePath, collageBitmap);
					// Width times height goes to insertImage; a 1080 by 1080 collage gives
					// 1,166,400.
					int fs = collageBitmap.getWidth() * collageBitmap.getHeight();
					try {
			            ImageSaver.insertImage(sharePath, time, mediaId, fs, null, GalleryCollageActivity.this.getContentResolver());
			        } catch (IllegalArgumentException e) {
			        	runOnUiThread(new Runnable() {
			        		@Override
			        		public void run() {
			        			showSaveResultToast(false);
			        		}
			        	});
			        	return;
			        }
			        // The scan broadcast makes the saved file visible to other media apps; the
			        // same file URI becomes shareUri.
			        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			        Uri uri = Uri.fromFile(new File(sharePath));
			        intent.setData(uri);
			        sendBroadcast(intent);
			        shareUri = uri;
			        runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
					        if (openShare) {
					        	Intent intent = new Intent(GalleryCollageActivity.this, ShareActivity.class);
					        	intent.setData(shareUri);
					        	intent.putExtra("shareImagePath", sharePath);
								intent.putExtra("shareActivityCallFromCollage", 3);
					        	startActivityForResult(intent, 0);
					        	returnType = 0;
					        	shareReturned = true;
					        } else {
					        	showSaveResultToast(true);
					        }
						}
					});
				}
			}
		}, mHandler);
    }
    
    private void showPopupMenu(int visibility, RectF rect) {
        // A menu already visible is left where it is, even if a new rect arrives.
        if (visibility == View.VISIBLE) {
            if (popWindowView.getVisibility() == View.VISIBLE) {
                return;
            }
            // Measuring with UNSPECIFIED gives the menu's natural size, used both for centering
            // and for its layout params.
            int specWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int specHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            popWindowView.measure(specWidth, specHeight);

            // Centers the menu under the cell: a cell with centerX 100 and a 300 px menu gives
            // -50, which becomes the 1.25 dp offset. A cell narrower than the menu whose left edge
            // lies past screenWidth minus the menu width gets the menu pinned near the right edge.
            // The top is the cell bottom plus 56.25 dp.
            if (rect != null) {
            	int pwidth = popWindowView.getMeasuredWidth();
            	int horizonOffset = DensityUtil.dp2px(this.getApplicationContext(), 1.25f);
            	int verticalOffset = DensityUtil.dp2px(this.getApplicationContext(), 56.25f);
            	popupX = (int) (rect.centerX() - (pwidth / 2));
            	popupX = (popupX < 0) ? 0 + horizonOffset : popupX;
            	if (rect.width() < pwidth && mConfig.screenWidth - pwidth < rect.left) {
            		popupX = mConfig.screenWidth - pwidth - horizonOffset;
            	}
            	popupY = (int) (rect.bottom + verticalOffset);
            }
            
            // Placement is done through margins in the RelativeLayout, so the layout params must
            // be RelativeLayout ones.
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) popWindowView.getLayoutParams();
            param.width = popWindowView.getMeasuredWidth();
            param.height = popWindowView.getMeasuredHeight();
            param.leftMargin = popupX;
            param.topMargin = popupY;
            popWindowView.setLayoutParams(param);

            popWindowView.setVisibility(View.VISIBLE);
            popWindowView.bringToFront();
        } else {
            if (popWindowView != null && popWindowView.getVisibility() == View.VISIBLE) {
                popWindowView.setVisibility(View.GONE);
            }
        }
    }
    
    private void showFilterPopup(int visibility) {
    	if (visibility == View.VISIBLE) {
	    	// The popup is built once and reused; it is as wide as the screen and 85 dp tall.
	    	if (filterPopup == null) {
	    		if (filterAdapter != null) {
	    			filterListView.setAdapter(filterAdapter);
	    		}
	        	filterPopup = new PopupWindow(filterListView, mConfig.screenWidth, DensityUtil.dp2px(this.getApplicationContext(), 85));
	            filterPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	    	}
	    	// showAtLocation needs the window of a live activity, so a finishing or destroyed one
	    	// returns before showing.
	    	if(isFinishing()) {
	    		return;
	    	}
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
	        	if (isDestroyed()) {
	        		return;
	        	}
	        }
	    	// No gravity puts it at x = 0 and y = popupY, under the last cell that opened the menu.
	    	filterPopup.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, popupY);
	    	// Marks the filter of the selected cell in the list, or the fallback index when the
	    	// cell has none.
	    	refreshFilterList(getSelectedFilter());
    	} else {
    		if (filterPopup != null && filterPopup.isShowing()) {
    			filterPopup.dismiss();
    		}
    	}
    }

	// Renders the filter into the bitmap on the GL thread and blocks until it is done.
	private void applyFilterToCell(final Filter filter, final Bitmap bitmap) {
		// The caller blocks on this lock until the queued runnable has set done and called
		// notify. Never call this method from the GL thread itself.
		final Object lock = new Object();
		// A one-element array lets the anonymous runnable set a flag the waiting thread reads; the
		// loop rechecks it, so a wakeup without notify or a runnable that ran before wait both end
		// correctly.
		final boolean[] done = {false};
		dummyGlView.queueEvent(new Runnable() {
			
			@Override
			public void run() {
		        try {
		            // A new engine is made and released for each filter; readPixels writes the
		            // result back into the same mutable bitmap the caller passed in.
		            RenderEngine engine
		            = new RenderEngine(mConfig.context, new ComponentType[] {ComponentType.Filter}, true);
		            engine.setInputBitmap(bitmap);
		            engine.setFilter(filter, 0);
		            engine.setRotation(0);
	            	FilterConfig.enabled = false;
		    		engine.render(true);
		    		engine.readPixels(bitmap);
		    		engine.release();
		    		// Only a rendered copy is stored as the cell's filtered bitmap, with its filter.
		    		setFilteredCell(bitmap, filter);
		        } catch (Exception e) {
		        }
				// On an exception nothing is stored, but the flag and notify still run, so the
				// waiting caller is released.
				synchronized (lock) {
					done[0] = true;
					lock.notify();	
				}
			}
		});
		try {
			synchronized (lock) {
				while (!done[0]) lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}	
	}
	
	@Override
	public void onFilterClick(int index, Filter filter) {
		// Type 1 filters are unlocked by sharing; the list index is kept so onResume can select
		// the filter after a successful share.
		if (filter.getType() == 1) {
			showUnlockDialog(this, 
	                R.string.share_to_unlock_filter_hint,
                    index);
        } else {
        	if (filter == null) return;
        	// The request is kept whether or not the surface is ready; when it is not,
        	// onSurfaceCreated applies it later.
        	pendingFilterApply = new PendingFilter(index, filter);
        	if (surfaceReady) {
	        	
        		// The banner is shown for a state 2 or 3 filter that UnlockChecker reports as not
        		// unlocked and hidden otherwise; if a template has the banner shown, only
        		// filterSubscribeShown is updated, and when AppConfig is available the banner is
        		// always hidden.
        		int filterState = ResourceStateHelper.getState(4, FilterRepository.getResourceName(filter));
        	    if (!com.melnetor.selfie.AppConfig.getInstance().isAvailable()) {
        	    	if (!subscribeShown) {
	        	        if (filterState == 3 || filterState == 2) {
	        	        	if ( !UnlockChecker.isUnlocked(this, filter.getEnglishName()) ) {
	        	        		if (subscribeBanner.getVisibility() != View.VISIBLE) {
	        	        			subscribeBanner.setVisibility(View.VISIBLE);
	        	        			filterSubscribeShown = true;
	        	        		}
	        	        	} else {
            	        		if (subscribeBanner.getVisibility() != View.GONE) {
            	        			subscribeBanner.setVisibility(View.GONE);
            	        			filterSubscribeShown = false;
            	        		}
	        	        	}
	        	        } else {
        	        		if (subscribeBanner.getVisibility() != View.GONE) {
        	        			subscribeBanner.setVisibility(View.GONE);
        	        			filterSubscribeShown = false;
        	        		}
	        	        }
        	    	} else {
        	    		if (filterState == 3 || filterState == 2) {
        	    			filterSubscribeShown = !UnlockChecker.isUnlocked(this, filter.getEnglishName());
        	    		} else {
        	    			filterSubscribeShown = false;
        	    		}
        	    	}
        	    } else {
        	    	if (subscribeBanner.getVisibility() != View.GONE) {
        	    		subscribeBanner.setVisibility(View.GONE);
        	    		filterSubscribeShown = false;
        	    	}
        	    }
        	    
        	    applyPendingFilter();
        	}
        }
	}
	
	private void applyPendingFilter() {

		// Always filters a fresh ARGB_8888 copy of the cell's original bitmap, so filters do not
		// stack: picking two filters in a row shows only the second. The source bitmap stays
		// unchanged for later filters.
		if (pendingFilterApply != null) {
			
			if (pendingFilterApply.filter == null) return; 
			
        	Bitmap bitmap = getSelectedCellBitmap();
        	// With no selected cell or decoded bitmap it returns early and the request stays
        	// pending.
        	if (bitmap == null) return;
        	Bitmap newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        	if (newBitmap != null && !newBitmap.isRecycled()) {
        		applyFilterToCell(pendingFilterApply.filter, newBitmap);
        	}
        	pendingFilterApply = null;
		}
	}

	@Override
	public void onFilterListUpdate() {
		if (filterListView != null) {
			filterListView.refreshList();
		}
	}

	@Override
	public void onLoadShopFilters(final FilterStoreCallback callback) {
		ShopResourceLoader loader = new ShopResourceLoader(this);
		loader.setListener(new ShopResourceListener() {
			
			@Override
			public void onResourcesLoaded(List<ShopResourcePackageV2> packages,	int category) {
				if (packages == null || packages.isEmpty()) {
					return;
				}
				switch (category) {
				case 4:
					List<ResourceEvent> newFilterList = new ArrayList<ResourceEvent>();
					Iterator<ShopResourcePackageV2> iterator = packages.iterator();
					while(iterator.hasNext()) {
						ShopResourcePackageV2 resourcePackage = iterator.next();
						if(ShopResourceUtil.getState(GalleryCollageActivity.this, resourcePackage) == ShopResourceUtil.STATE_DOWNLOADED) {
							continue;
						}
						newFilterList.add(resourcePackage.getResourceInfo());
					}
					if (null != filterAdapter) {
						filterAdapter.addShopResources(newFilterList, category);
					}
					break;
				}				
			}
		});
		loader.load(4);
	}
	
	@Override
	public void onDownloadResource(ResourceEvent info,
			ResultCallback listener) {
		ShopResourceDownloader downLoader = new ShopResourceDownloader(this);
		downLoader.download(ShopResourceUtil.toPackageInfo(info),
				false, listener);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	onLifeFragmentOnActivityResult(requestCode, resultCode, data);
    	if (data != null) {
    		int shareActivityReturnType = data.getIntExtra("shareActivityReturnType", 0);
    		if (requestCode == 0 && data != null && data.hasExtra("toback")) {
    			if (!this.getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
    				Intent intent = new Intent();
    				intent.putExtra("toback", data.getStringExtra("toback"));
    				setResult(RESULT_OK, intent);
    				finish();
    				return;
    			} else {
    				returnType = 6;
    			}
    		}

    		if (shareActivityReturnType == 4
    				|| shareActivityReturnType == 5) {
        		Log.v(TAG, "RETURN_TYPE_OPEN_COLLAGE");
    			Intent intent = new Intent();
    			intent.putExtra("shareActivityReturnType", shareActivityReturnType);
        		setResult(RESULT_OK, intent);
        		finish();
    		} else if (shareActivityReturnType == 6) {
    			returnType = shareActivityReturnType;
    		}
    	} else {
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }

    /**
     * Replaces any open unlock dialog with a new one; unlockState is cleared so that only a share
     * started from this dialog counts. The hint picks unlockType: the filter hint gives 2 and
     * shows the filter image, any other hint gives 1.
     */
    protected void showUnlockDialog(final android.app.Activity activity, final int hintRes, int filterIndex) {
        pendingFilterIndex = filterIndex;
		if (unlockDialog != null) {
			if (unlockDialog.isShowing()) {
				unlockDialog.dismiss();
			}
			unlockDialog = null;
		}
        unlockState = 0;
        unlockDialog = new Dialog(activity, R.style.Theme_dialog);
        unlockDialog.setContentView(R.layout.dialog_share_app_unlock_collage);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			unlockDialog.findViewById(R.id.dialog_unlock_main_rl).setLayoutDirection(AppConfig.isRtlLayout() ? 
					View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
		}

		unlockDialog.findViewById(R.id.dialog_unlock_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unlockDialog.dismiss();
			}
		});
        
        TextView textView = unlockDialog.findViewById(R.id.dialog_text_share_to_unlock_hint);
        if (textView != null) {
        	textView.setText(hintRes);
        }
        if (hintRes == R.string.share_to_unlock_filter_hint) {
        	ImageView imageView = unlockDialog.findViewById(R.id.share_unlock_main_image);
        	imageView.setImageResource(R.drawable.share_unlock_filter_main);
            unlockType = 2;
        } else {
            unlockType = 1;
        }
        
        // Each share button checks the network first and shows a network error toast otherwise;
        // Facebook records the unlock right after its share call, while WeChat and Twitter record
        // it only when their share call returns true.
        unlockDialog.findViewById(R.id.dialog_btn_facebook_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkUtils.isNetworkAvailable(activity)){
                    showFacebookConnecting();
                    FacebookShare.share(activity);
                    HashMap<String, String> map = new HashMap<String, String>();
                    // The event name tells which hint the share came from; other hints log the
                    // event with an empty map.
                    switch(hintRes){
                        case R.string.share_to_unlock_collage_hint:
                            map.put("event_name", "share on facebook");
                            break;
                        case R.string.share_to_unlock_filter_hint:
                            map.put("event_name", "share on facebook to unlock filter");
                            break;
                        default:
                            break;
                    }
                    StatApi.onEvent(getApplicationContext(), "share_to_unlock_collage", map);
					
					saveUnlockState();
					unlockDialog.dismiss();
                } else {
                    ToastUtil.showToast(activity, R.string.common_network_error);
                }
            }
        });

        unlockDialog.findViewById(R.id.dialog_btn_wechat_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    if (WechatShare.getInstance(activity.getApplicationContext()).share()) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        switch (hintRes) {
                            case R.string.share_to_unlock_collage_hint:
                                map.put("event_name", "share on wechat");
                                break;
                            case R.string.share_to_unlock_filter_hint:
                                map.put("event_name", "share on wechat to unlock filter");
                                break;
                            default:
                                break;
                        }
                        StatApi.onEvent(mConfig.context, "share_to_unlock_collage", map);

    					saveUnlockState();
    					unlockDialog.dismiss();
                    }
                } else {
                    ToastUtil.showToast(activity, R.string.common_network_error);
                }

            }
        });
        
        unlockDialog.findViewById(R.id.dialog_btn_twitter_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    if (TwitterShare.getInstance().share(activity)) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        switch (hintRes) {
                            case R.string.share_to_unlock_collage_hint:
                                map.put("event_name", "share on twitter");
                                break;
                            case R.string.share_to_unlock_filter_hint:
                                map.put("event_name", "share on twitter to unlock filter");
                                break;
                            default:
                                break;
                        }
                        StatApi.onEvent(mConfig.context, "share_to_unlock_collage", map);

    					saveUnlockState();
    					unlockDialog.dismiss();
                    }
                } else {
                    ToastUtil.showToast(activity, R.string.common_network_error);
                }

            }
        });

        unlockDialog.show();
    }
    
    /**
     * Replaces any earlier connecting dialog; dismissing this one, unless onResume has already
     * consumed unlockState, cancels the recorded unlock by setting unlockState back to 0.
     */
    private void showFacebookConnecting() {
        if(facebookDialog != null) {
        	if (facebookDialog.isShowing()) {
        		facebookDialog.dismiss();
        	}
        	facebookDialog = null;
        }
        facebookDialog = new Dialog(this, R.style.Theme_dialog);
        facebookDialog.setContentView(R.layout.dialog_facebook_connecting);
        facebookDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(unlockState == 1){
                    unlockState = 0;
                }
            }
        });
        facebookDialog.show();
    }

    /**
     * Marks a share as done and keeps a flag in the isCollageUnlocked preferences for its type; an
     * unknown type sets unlockState back to 0 so onResume ignores it.
     */
    private void saveUnlockState() {

        unlockState = 1;
        SharedPreferences prefs = getSharedPreferences("isCollageUnlocked", 0);
        switch (unlockType) {
        case 1:
        	prefs.edit().putBoolean("isCollageFaceBookUnlocked", true).apply();
            break;
        case 2:
        	prefs.edit().putBoolean("filterShareToUnlock", true).apply();
            break;
        default:
            unlockState = 0;
            break;
        }
    
    }
    
    /**
     * Selects the filter's index in the built-in list; a filter not found there takes the size of
     * the extra filter list, so with 3 extra filters index 3 is selected, and 0 when that list is
     * null. Only the visible rows are redrawn.
     */
    private void refreshFilterList(Filter filter) {
    	int index = FilterRepository.getFilters().indexOf(filter);
    	if (index < 0) {
    		List<Filter> filters = FilterRepository.getExtraFilters();
    		if (filters != null) {
    			index = filters.size();
    		} else {
    			index = 0;
    		}
    	}
    	filterAdapter.setSelectedIndex(index);
    	int first = filterListView.getFirstVisibleItemPosition();
		int last = filterListView.getLastVisibleItemPosition();
		for (int i = first; i <= last; i++) {
			filterAdapter.notifyItemChanged(i);
		}
    }
    
	/**
	 * Hides the ad box when asked to clear the ad view.
	 */
	@Override
	public void clearAdView() {
		findViewById(R.id.box_ad).setVisibility(View.GONE);
	}
	
	/**
	 * Stores a filtered bitmap for the selected cell, recycling the one it replaces, and shows it
	 * in the collage; with no selected cell nothing changes.
	 */
	public void setFilteredCell(Bitmap bitmap, Filter filter ) {
		if (selectedCell == -1) return;
		Bitmap oldBitmap = filteredBitmaps.remove(selectedCell);
		if (oldBitmap != null && !oldBitmap.isRecycled()) {
			oldBitmap.recycle();
		}
		filteredBitmaps.put(selectedCell, bitmap);
		updateCellBitmap(bitmap, false);
		if (filter != null) {
			if (selectedCell != -1) {
				cellFilters.put(selectedCell, filter);
			}
		}
        editParams.put("Specialeffect", "1");
	}
	
	/**
	 * Returns the filter of the selected cell, or null when the cell has none or no cell is
	 * selected.
	 */
	public Filter getSelectedFilter() {
		return cellFilters.get(selectedCell);
	}
	
	/**
	 * The modulo lets one photo fill several cells: with one photo, selectedCell 3 returns
	 * cellBitmaps[0].
	 */
	public Bitmap getSelectedCellBitmap() {
		if (selectedCell != -1 && cellBitmaps != null) {
			return cellBitmaps[selectedCell % cellBitmaps.length]; 
		} else {
			return null;
		}
	}

	@Override
	public void onBounderChanged(int border) {
		if (collageView != null) {
			collageView.setBounder(border);
			edited = true;
            String borderFlag = "1";
            if (border >= 0 && border <= 3) {
                borderFlag = Integer.toString(border);
            }
            editParams.put("Border", borderFlag);
            editParamsMulti.put("Border", borderFlag);
            Map<String, String> params = new HashMap<String, String>();
            params.put("Border", borderFlag);
            UsageLogger.onEvent(this.getApplicationContext(), "collage_editpage_Border_use", params);
		}
	}
	
	/**
	 * Resets the CollageView's transient state before leaving or sharing.
	 */
	public void resetCollage() {
		if (collageView != null) {
			collageView.reset();
		}
	}
	
	 /**
	  * The new tag for the template store is shown only with more than one photo and while the
	  * shop preference flag is set.
	  */
	 private void updateNewTagVisibility() {
		 if (photos != null && photos.size() > 1) {
		        Boolean showCuteNew = (Boolean) PrefUtil.get(this, "spkey_shop_newtag_9_enable", false);
		        collageNewIcon.setVisibility(showCuteNew?View.VISIBLE:View.GONE);
		 } else {
			 collageNewIcon.setVisibility(View.GONE);
		 }
	 }
	 
	/**
	 * The shop callback may arrive before the background thread has built the template lists;
	 * onResourcesLoaded handles that by retrying until templatesLoaded is true. The loading dialog
	 * stays until the thread's UI step dismisses it.
	 */
	private void loadTemplates() {
		if (shopLoader == null) {
			shopLoader = new ShopResourceLoader(this);
		}
		if (shopLoader != null) {
			 shopLoader.setListener(GalleryCollageActivity.this);
			 shopLoader.load(9);
		}
		loadingDialog = DialogFactory.showLoading(this
				);
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					if (photos != null) {
						cellCount = photos.size();
						// cellBitmaps is assigned before decoding because decodeCellImage uses its
						// length to pick the decode size.
						cellBitmaps = new Bitmap[photos.size()];
						if ((cellBitmaps == null) || (cellCount == 0)) {
							return;
						} else {
							int i = 0;
							for (PhotoInfo photoInfo : photos) {
								if (photoInfo != null) {
									// i advances only for non-null entries, so a null PhotoInfo
									// leaves a null slot at the end rather than a gap in the
									// middle.
									cellBitmaps[i] = decodeCellImage(photoInfo._data);
									i++;
								}
							}
						}
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
					return;
				}
        		if (photos != null && !photos.isEmpty()) {
        			int cellCount = photos.size();
        			Context context = getApplicationContext();
        			List<CollageTemplate> templateList = CollageTemplateLoader.load(context, cellCount);
        			if (templateList.size() != 0) {
        				for (CollageTemplate template : templateList) {
        					// Hidden templates are skipped; the rest go to the funny or grid list
        					// depending on the template's flag.
        					if (template.isHidden()) {
        						continue;
        					}
        					if (template.isFunny()) {
        						if (funnyTemplates == null) funnyTemplates = new ArrayList<CollageTemplate>();
        						funnyTemplates.add(template);	
        					} else {
        						if (normalTemplates == null) normalTemplates = new ArrayList<CollageTemplate>();
        						normalTemplates.add(template);
        					}
        				}
        				// Starts from the first non-local funny template, which is index 0 here,
        				// since onResourcesLoaded adds nothing until templatesLoaded is set below.
        				// A matching description found from the end of the list overrides it, so
        				// the last match wins.
        				List<CollageTemplate> list = funnyTemplates;
        				int index = countTemplatesToDownload();
        				if (!TextUtils.isEmpty(collageLimitDesc) && list != null) {
        					for (int i = list.size() - 1; i >= 0; i--) {
        						if (list.get(i).getDesc().equals(collageLimitDesc)) {
        							index = i;
        							break;
        						}
        					}
        				}
        				selectedTemplateIndex = index;
        				templatesLoaded = true;
                		runOnUiThread(new Runnable() {

							@Override
							public void run() {
				            	if (loadingDialog != null && loadingDialog.isShowing()) {
				            		loadingDialog.dismiss();
				            	}
                				selectTemplate(selectedTemplateIndex);
        	            		// The scroll hint runs only when the stored counter was still 0
        	            		// before this increment, that is on the first load with it unset.
        	            		if (AppConfig.getInstance().getAndIncrementInt("dorge20161208") == 0) {
        	            			scrollTemplateHint(true);
        	            		}
							}
						});
        			}
        		}
			}
		});
		thread.start();
	}
	
	
	/**
	 * Defaults to true, so the funny button's new icon shows until selectTemplate stores false.
	 */
	private boolean isCuteButtonFirst() {
		if (configPrefs == null) {
			configPrefs = getSharedPreferences("config_pref", Context.MODE_PRIVATE);
		}
		return configPrefs.getBoolean("cute_btn_first2", true);
	}

	private void putConfigBoolean(String key, boolean value) {
		if (configPrefs == null) {
			configPrefs = getSharedPreferences("config_pref", Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = configPrefs.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}
	
	/**
	 * Ignored while the toast is visible; otherwise it slides in, and any earlier hide is
	 * cancelled and posted again 2000 ms out.
	 */
	public void showSaveResultToast(boolean success) {
        if (saveToastText.getVisibility() == View.VISIBLE) {
            return;
        }
        saveToastText.setVisibility(View.VISIBLE);
		saveToastText.startAnimation(pushInAnim);
        saveToastText.setText(success ? R.string.edit_save_succeed : R.string.file_save_failed);
        if (mHandler != null) {
            mHandler.removeCallbacks(hideToastRunnable);
            mHandler.postDelayed(hideToastRunnable, 2000);
        }
	}
	
	/**
	 * Decodes within a 1024 px box, or 800 px when there are more than two photos; a null path or
	 * an OutOfMemoryError gives null.
	 */
	private Bitmap decodeCellImage(String path) {
		if (path == null) return null;
		int maxSize = 1024;
		try {
			if (cellBitmaps != null && cellBitmaps.length > 2) {
				maxSize = 800;
			}
		} catch (Exception e) {
		}
	    Bitmap bitmap = null;
	    try {
	    	bitmap = BitmapDecoder.decodeFile(path, maxSize, maxSize); 
	    } catch (OutOfMemoryError err) {
	    }
		return bitmap;
	}

	/**
	 * Shows the native ad, starts the share (saving a new file only when edited) and resets the
	 * collage view, then logs the edit values.
	 */
	private void finishAndShare() {
		HomeAdManager.showNativeAd(this, null, null);
		shareCollage(true, edited);
		collageView.reset();
		ClickLogger.onEventWithParams(this, "collage_editpage_share_click", editParams);
	}
	
	/**
	 * Clearing the new tag also clears its preference. The template shop opens only with more than
	 * one photo and receives the photo count as cellnumber.
	 */
	private void openStoreShop() {
		if (collageNewIcon.getVisibility() == View.VISIBLE) {
			collageNewIcon.setVisibility(View.GONE);
	        PrefUtil.put(this, "spkey_shop_newtag_9_enable", false);	
		}
		if (photos != null && !photos.isEmpty()) {
			if (photos.size() != 1) {
				StickerLogger.onEvent(this.getApplicationContext(), "collage_editpage_sticker_shop_click");
	            Router.getInstance().build("shop").putExtra("packageCategoryId",
                        9).putExtra("cellnumber", photos.size()).exec(this);
			}
		} 
	}
	
	/**
	 * Returns the last path segment, so "/a/b/c_2_1" gives "c_2_1"; a path without a separator is
	 * returned whole, and a null path gives null through the caught exception.
	 */
	private String getTemplateFileName(CollageTemplate template) {
		String path = template.getPath();
		int idx = -1;
        try {
        	idx = path.lastIndexOf(File.separator);
        } catch (Exception e) {
        }
		if (idx != -1) {
			path = path.substring(idx + 1, path.length());
		}
		return path;
	}
	
	/**
	 * Shows the funny template list with index marked and scrolled into view; it does not apply a
	 * template to the collage view. Synchronized with replaceTemplate, which also reshapes
	 * funnyTemplates.
	 */
	private synchronized void selectTemplate(int index) {
		
		if (cuteNewIcon.getVisibility() == View.VISIBLE) {
			cuteNewIcon.setVisibility(View.GONE);
			putConfigBoolean("cute_btn_first2", false);
		}
		// The border control is hidden in funny mode; the store entry shows only with more than
		// one photo.
		borderTextView.setVisibility(View.GONE);
		storeView.setVisibility((photos == null || photos.size() <= 1)? View.GONE : View.VISIBLE);
		updateNewTagVisibility();
		
		scrollToTemplate(index);
		
		if (funnyTemplates != null && index >= 0 && index < funnyTemplates.size()) {
			if (firstTemplateClick) {
				CollageTemplate template = funnyTemplates.get(index);
				if (template != null) {
					String path = getTemplateFileName(template);
					Map<String, String> params = new HashMap<String, String>();
					params.put("category", CategoryTracker.getCategoryName(9));
					params.put("type", "local");
					params.put("collageex", path);
					EventLogger.onEventWithParams(this.getApplicationContext(), "editpage_resource_click", params);
					firstTemplateClick = false;
				}
			}
		}
		
		gridButton.setSelected(false);
		cuteButton.setSelected(true);
        gridButton.setBackgroundDrawable(null);
		cuteButton.setBackgroundResource(R.mipmap.ic_collage_dorgefunny_bg);
		
		editParams.put("TemplateClass", "Funnycollage");
		editParamsMulti.put("TemplateClass", "Funnycollage");		
	}
	
	 /**
	  * Confirm clears edited before calling onBackPressed, so that call leaves the screen instead
	  * of asking again.
	  */
	 public void showQuitConfirm() {
					
			Resources res = getResources();
			Dialog quitDialog = DialogFactory.createConfirmDialog(this, res
					.getString(R.string.edt_lnl_quitmsg), res
					.getString(R.string.dialog_confirm), res
					.getString(R.string.dialog_cancel), null, null);
			quitDialog.findViewById(R.id.alter_dialog_confirm).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					edited = false;
					onBackPressed();
					shareReturned = true;
					try {
						quitDialog.dismiss();
					} catch (Exception e) {
					}

				}
			});
			quitDialog.findViewById(R.id.alter_dialog_cancel).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						quitDialog.dismiss();
					} catch (Exception e) {
					}
				}
			});
	 }
	
	/**
	 * Clears edited because the caller saves the result; shareCollage relies on this to skip
	 * saving when nothing changed since.
	 */
	public Bitmap getCollageBitmap() {
		edited = false;
		return collageView.getResultBitmap();
	}
	
	/**
	 * Picks one photo to replace the selected cell's photo; the callback restores the toolbar and
	 * cell menu before checking the selection.
	 */
	public void openGalleryPicker() {
        setPopupVisibility(View.GONE, null);
        Gallery.build(1).overrideBrowseConfirm(new Property.Action(R.string.gallery_choose_picture))
                .listen(new OnResultListener() {

                            @Override
                            public Intent onResultAttached(Object result) {
                                return applyPhoto((PhotoInfo) result);
                            }

                            public Intent applyPhoto(PhotoInfo result) {
                            	topBarLayout.setVisibility(View.VISIBLE);
                            	saveImageView.setEnabled(true);
                            	jumpImageView.setEnabled(true);
                            	setPopupVisibility(View.VISIBLE, null);
                            	
                                // The menu is shown again even when no cell is selected, and then
                                // nothing else changes.
                                if (selectedCell == -1) return null;

                                try {
                                    if (cellBitmaps[selectedCell % cellBitmaps.length] != null
                                            && !cellBitmaps[selectedCell % cellBitmaps.length]
                                            .isRecycled()) {
                                        cellBitmaps[selectedCell % cellBitmaps.length].recycle();
                                    }
                                } catch (Exception e) {
                                }
                                // Keeps photos in step with cellBitmaps at the same index.
                                photos.remove(selectedCell % cellBitmaps.length);
                                photos.add(selectedCell % cellBitmaps.length, result);
                                
                                // With one photo all cells show the same image, so every filtered
                                // bitmap is dropped, every filter forgotten and the new image is
                                // set for the whole collage.
                                if (cellBitmaps.length == 1) {
                                    for (Bitmap bitmap : filteredBitmaps.values()) {
                                        if (bitmap != null && !bitmap.isRecycled()) {
                                            bitmap.recycle();
                                        }
                                    }
                                    filteredBitmaps.clear();
                                    cellFilters.clear();
                                    cellBitmaps[0] = decodeCellImage(result._data);
                                    collageView.setImage(cellBitmaps);
                                } else {
                                    cellBitmaps[selectedCell] = decodeCellImage(result._data);
                                    Bitmap filterBitmap = filteredBitmaps.remove(selectedCell);
                                    if (filterBitmap != null && !filterBitmap.isRecycled()) {
                                        filterBitmap.recycle();
                                    }
                                    cellFilters.remove(selectedCell);
								    updateCellBitmap(cellBitmaps[selectedCell], true);
                                }
                                editParams.put("Replace", "1");
                                return null;
                            }
                        }).exec(this,GalleryActivityExtend.class);
	}
	
	/**
	 * alreadyChanged true replaces the cell's photo; false sets a filtered result over the same
	 * photo. A null or recycled bitmap is ignored and edited is left unchanged.
	 */
	private void updateCellBitmap(Bitmap bitmap, boolean alreadyChanged) {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		if (collageView != null) {
			if (alreadyChanged) {
				collageView.replaceImage(bitmap, selectedCell);
			} else {
				collageView.setImage(bitmap, selectedCell);
			}
			edited = true;
		}
	}
	
	/**
	 * Adds a quarter turn and wraps at 360, so 270 becomes 0.
	 */
	public void rotateCollage() {
		if(collageView != null) {
			int rotate = collageView.getRotate();
			rotate += 90;
			rotate = rotate % 360;
			collageView.setRotate(rotate);
			edited = true;
			
            editParams.put("Rotate", "1");
		}
	}
	
	public void mirrorCollage() {
		if (collageView != null) {
			collageView.mirror();
			collageView.postInvalidate();
			edited = true;
            editParams.put("Mirror", "1");
		}
	}
	
	/**
	 * Removes the placeholder and inserts the downloaded template right after the remaining
	 * placeholders: with placeholders at 0 to 2, replacing one leaves two and inserts at index 2.
	 */
	private synchronized void replaceTemplate(CollageTemplate oldTemplate, CollageTemplate newTemplate) {
		if (oldTemplate == null || newTemplate == null) return;
		if (funnyTemplates != null) {
	 		funnyTemplates.remove(oldTemplate);
	 		funnyTemplates.add(countTemplatesToDownload(), newTemplate);
 		}
	}

	@Override
	public void onItemClick(final CollageTemplate template, final CollageListItemView itemView, final int index) {
		try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && itemView != null) {
			itemView.setBackgroundResource(R.drawable.ripple_bg);
        }
		if (template instanceof LocalCollageTemplate) {
			final LocalCollageTemplate localTemplate = (LocalCollageTemplate) template;
		    final String key = localTemplate.getUrl();
		    // A file with the cache folder's name that is not a directory is deleted, so the
		    // folder can be created.
		    File cacheDir = new File(getFilesDir().getAbsolutePath() + "/new_collage_list/");
		    try {
		    	if (!cacheDir.isDirectory()) {
		    		cacheDir.delete();
		    	}
		    	if (!cacheDir.exists()) {
		    		cacheDir.mkdir();
		    	}
		    } catch (Exception e) {
		    }
		    final String path = cacheDir.getAbsolutePath() + "/" + localTemplate.getName();
		    if (!NetworkUtils.isNetworkAvailable(this)) {
		    	ToastUtil.showToast(this, R.string.sns_msg_network_unavailable);
		    	return;
		    }
		    // A second click on a template already downloading does nothing.
		    if (downloadingTemplates.contains(key)) return;
		    if (itemView != null) {
		    	itemView.setProgress(0);
		    	resourceDownloader.download(this.getApplicationContext(), new ImageLoader.DownloadCallback() {

				@Override
				public void onSuccess() {
					// On success the placeholder is swapped for the real template; when no other
					// download is still running the list scrolls to the first downloaded template.
					if (itemView != null) {
						itemView.onDownloadSuccess();
						downloadingTemplates.remove(key);
						ResourceStateHelper.updateState(localTemplate.getResourceState(), 9, localTemplate.getName());
						CollageTemplate newTemplate = localTemplate.toTemplate();
						replaceTemplate(template, newTemplate);
						if (downloadingTemplates.size() == 0) {
							scrollToTemplate(countTemplatesToDownload());
						}
					}
				}
					@Override
					public void onFailure(String error) {
						if (itemView != null) {
							itemView.onDownloadFailed(error);
							downloadingTemplates.remove(key);
						}
					}

					@Override
					public void onProgress(int progress) {
						itemView.setProgress(progress);
					}
				}, key, path + ".zip");
                // The key is recorded after the download starts and removed in both the success
                // and failure callbacks.
                downloadingTemplates.add(key);
		    }
		} else {
			int cellCount = template.getCellCount();
			// With one photo, filters are kept per cell index, so filters and filtered bitmaps for
			// cells the new template lacks are dropped; indexes 8 down to 0 are checked, and a
			// 4-cell template drops 4 to 8.
			if (this.cellCount == 1) {
				for (int i = 8; i >= 0; i--) {
					if (i >= cellCount) {
						cellFilters.remove(i);
						Bitmap bitmap = filteredBitmaps.remove(i);
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}
					}
				}
			}
	        setPopupVisibility(View.GONE, null);
			if (template == null) {
				return;
			}

			borderTextView.reset();
            // If the collage view rejects the template, the cell images and state below are left
            // untouched.
            if (!collageView.setTemplate(template)) {
                return;
            }
            
            if (cellBitmaps == null || (cellBitmaps != null && cellBitmaps.length == 0)) return;

            // Each cell gets its filtered bitmap when there is one, otherwise its source bitmap,
            // taken modulo so one photo fills all cells.
            for (int i = 0; i < cellCount; i++) {
                Bitmap bitmap = filteredBitmaps.get(i);
                if (bitmap == null) {
                    bitmap = cellBitmaps[i % cellBitmaps.length];
                } 
                collageView.setImage(bitmap, i, false);
            }
            // Funny templates get border 0 and grid templates border 1.
            collageView.setBounder(template.isFunny() ? 0 : 1);
            edited = true;
            
   	        String filePath = getTemplateFileName(template);
   	        // The banner is shown for a state 2 or 3 template that is not unlocked and hidden
   	        // otherwise; if a filter has the banner shown, only subscribeShown is updated, and
   	        // when AppConfig is available the banner is always hidden.
   	        int state = ResourceStateHelper.getState(9, filePath);
    	    if (!com.melnetor.selfie.AppConfig.getInstance().isAvailable()) {
    	    	if (!filterSubscribeShown) {
	    	        if (state == 3 || state == 2) {
	    	        	if ( !UnlockChecker.isUnlocked(this, filePath) ) {
	    	        		if (subscribeBanner.getVisibility() != View.VISIBLE) {
	    	        			subscribeBanner.setVisibility(View.VISIBLE);
	    	        			subscribeShown = true;
	    	        		}
	    	        	} else {
        	        		if (subscribeBanner.getVisibility() != View.GONE) {
        	        			subscribeBanner.setVisibility(View.GONE);
        	        			subscribeShown = false;
        	        		}
	    	        	}
	    	        } else {
    	        		if (subscribeBanner.getVisibility() != View.GONE) {
    	        			subscribeBanner.setVisibility(View.GONE);
    	        			subscribeShown = false;
    	        		}
	    	        }
    	    	} else {
    	    		if (state == 3 || state == 2) {
    	    			subscribeShown = !UnlockChecker.isUnlocked(this, filePath);
    	    		} else {
    	    			subscribeShown = false;
    	    		}
    	    	}
    	    } else {
    	    	if (subscribeBanner.getVisibility() != View.GONE) {
    	    		subscribeBanner.setVisibility(View.GONE);
    	    		subscribeShown = false;
    	    	}
    	    }
    	    
            // The template's file name is what the jump button later looks up for the template's
            // lock state.
            editParams.put("TemplateName", filePath);
            selectedTemplateIndex = index;
            editParamsMulti.put("TemplateName", filePath);
            Map<String, String> params = new HashMap<String, String>();
            params.put("TemplateClass", editParamsMulti.get("TemplateClass"));
            params.put("TemplateName", filePath);
            UsageLogger.onEvent(this.getApplicationContext(), "collage_editpage_Template_use", params);
            String productId = template.getName();
            if (!TextUtils.isEmpty(productId)) {
                CategoryTracker.onEvent(this.getApplicationContext(), "editpage_colllageex_click", "collage_name", productId);
            }
		}
        } catch (Exception e) {
        }
	}
	
	/**
	 * Stores the tapped cell; filtering and photo replacement act on this index.
	 */
	@Override
	public void onCellSelected(int index) {
		selectedCell = index;
	}
	
    @Override
    public void onCellMenu(boolean visibility, RectF rect) {
        setPopupVisibility(visibility ? View.VISIBLE : View.GONE, rect);
    }

    @Override
    public void onEditChanged(boolean edited) {
    	this.edited = edited;
    }
	
	@Override
	public void onCellSwap(int cellA, int cellB) {
		try {
			
			if (cellBitmaps == null) return;
			
			if (cellBitmaps.length != 1) {
				Bitmap temp = cellBitmaps[cellA];
				cellBitmaps[cellA] = cellBitmaps[cellB]; 
				cellBitmaps[cellB] = temp;
			}
			
			Bitmap bitmapA = filteredBitmaps.remove(cellA);
			Bitmap bitmapB = filteredBitmaps.remove(cellB);
			if (bitmapB != null && !bitmapB.isRecycled()) {
				filteredBitmaps.put(cellA, bitmapB);
			}
			if (bitmapA != null && !bitmapA.isRecycled()) {
				filteredBitmaps.put(cellB, bitmapA);
			}
			
			Filter filterA = cellFilters.remove(cellA);
			Filter filterB = cellFilters.remove(cellB);
			if (filterB != null) {
				cellFilters.put(cellA, filterB);
			}
			if (filterA != null) {
				cellFilters.put(cellB, filterA);
			}
		} catch (Exception e) {
		}
    }

	
    @Subscribe
    public void onShopResourceInfoEventAttached(final ResourceEvent info) {
    	if (info == null) return;
    	if (info.getCategory() != 9) return;
    	if (funnyTemplates == null || templateListView == null) return;
        if (cellBitmaps == null || cellBitmaps.length != CollageTemplateUtil.getCellCount(info.getResourceName())) {
            return;
        }
    	if(AppConfig.debug) Log.e("mira", "onShopResourceInfoEventAttached  resourceName = " + info.getResourceName());
        int action = info.getAction();
        switch (action) {
        case ResourceEvent.ACTION_RESOURCE_NOTIFY: {
        	if(AppConfig.debug) Log.e("mira", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_NOTIFY");
        	CollageTemplate template = new CollageTemplate(this, ShopResourceUtil.getPackagePath(info));
        	final int index = findTemplateIndex(info.getResourceName());
            if (index != -1) {
                funnyTemplates.remove(index);
            }
        	int idx = countTemplatesToDownload();
        	funnyTemplates.add(idx, template);
            // The selection moves one step because a template was inserted; an index past the end
            // falls back to 0.
            selectedTemplateIndex++;
            int selectedIndex = 0;
            if (selectedTemplateIndex >= 0 && selectedTemplateIndex < funnyTemplates.size()) {
            	selectedIndex = selectedTemplateIndex;
            }
        	scrollToTemplate(selectedIndex);
        	break;
        }
    	case ResourceEvent.ACTION_RESOURCE_USE:
    		if(AppConfig.debug) Log.e("mira", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_USE");
        	int idx = findTemplateIndex(info.getResourceName());
        	if (idx == -1) {
        		idx = selectedTemplateIndex;
        	}
        	int selectedIndex = 0;
            if (idx >= 0 && idx < funnyTemplates.size()) {
            	selectedIndex = idx;
            }
        	scrollToTemplate(selectedIndex);
    		break;
		default:
			break;
		}
    }
    
    /**
     * When the index is the first template after the placeholders, the list scrolls to two places
     * before it, so the last placeholders stay visible: count 5 scrolls to 3, count 2 or less to
     * 0.
     */
    private void scrollToTemplate(int index) {
        if (templateListView != null && funnyTemplates != null) {
        	templateListView.setTemplates(funnyTemplates, index, false);
        	int count = countTemplatesToDownload();
        	if (index == count) {
        		int pos = count > 2 ? (count - 2) : 0;
        		templateListView.scrollToPosition(pos);
        	} else {
        		templateListView.scrollToPosition(index);
        	}
        }
    }
    
    /**
     * Counts not-yet-downloaded placeholders; they sit at the front of the list, so the count is
     * also the index of the first real template.
     */
    private int countTemplatesToDownload() {
    	int count = 0;
    	if (funnyTemplates != null) {
	 		for (int i = 0; i < funnyTemplates.size(); i++) {
	 			CollageTemplate template = funnyTemplates.get(i);
	 			if ( template instanceof LocalCollageTemplate) {
	 				count++;
	 			}
	 		}
 		}
    	return count;
    }
    
    /**
     * Matches by path suffix and returns the first hit or -1; funnyTemplates must be non-null,
     * which both callers check first.
     */
    private int findTemplateIndex(String fileName) {
    	int index = -1;
    	for (int i = 0; i < funnyTemplates.size(); i++) {
    		if (funnyTemplates.get(i).getPath().endsWith(fileName)) {
    			index = i;
    			break;
    		}
    	}
    	return index;
    }

	@Override
	public void onResourcesLoaded(final List<ShopResourcePackageV2> packages, final int category) {
		// Retried every 1000 ms until the loader thread has built the lists, so shop templates are
		// not placed in front of lists that do not exist yet.
		if (!templatesLoaded) {
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					onResourcesLoaded(packages, category);
				}
			}, 1000);
			return;
		}
		if (packages == null || packages.isEmpty()) return;
		if (category != 9) return;
		if (photos == null || photos.isEmpty()) return;
		
        int photoCount = photos.size();
        List<CollageTemplate> templatesToDownload = new ArrayList<CollageTemplate>();
        // Only packages whose title gives the same cell count as the number of photos, and that
        // are not downloaded yet, become placeholders.
        for (ShopResourcePackageV2 resourcePackage : packages) {
            // Only packages whose title yields the same cell count as the number of photos, and
            // that are not downloaded yet (the loader lists those), are kept.
            if (CollageTemplateUtil.getCellCount(resourcePackage.getTitle()) == photoCount
                    && ShopResourceUtil.getState(this, resourcePackage) != ShopResourceUtil.STATE_DOWNLOADED) {
            	LocalCollageTemplate localTemplate = new LocalCollageTemplate(this.getApplicationContext(), ShopResourceUtil.getPackagePath(resourcePackage));
                localTemplate.setResourceInfo(resourcePackage.getResourceInfo());
                localTemplate.setCellCount(photoCount).setThumbUrl(resourcePackage.getThumburl()).setTitle(resourcePackage.getTitle()).setPackageUrl(resourcePackage.getPackageurl());
                templatesToDownload.add(localTemplate);
            }
        }
        if (funnyTemplates == null) funnyTemplates = new ArrayList<CollageTemplate>();
        funnyTemplates.addAll(0, templatesToDownload);
        // Shifts the selection by the number of placeholders put in front: with 3 added, index 0
        // becomes 3. It is clamped to the last index only when the list holds templates besides
        // the new placeholders.
        selectedTemplateIndex += templatesToDownload.size();
        if (funnyTemplates.size() > templatesToDownload.size()) {
        	selectedTemplateIndex = selectedTemplateIndex >= funnyTemplates.size() ? funnyTemplates.size() - 1 : selectedTemplateIndex;
        }
		// The selection is applied on the UI thread, since the loader may call back on another
		// thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				selectTemplate(selectedTemplateIndex);
			}
		});
	}

	// Scrolls the template list one way and then back, as a hint that it can be scrolled.
	private void scrollTemplateHint(final boolean reverse) {
		// Returns early when all grid templates fit on screen; otherwise it scrolls by the
		// overflow plus the border control's width, first forward after 300 ms and then back after
		// 600 ms.
		final int itemWidth = templateListView.getPhotoItemWidth();
		int width = normalTemplates.size() * itemWidth;
		if (mConfig.screenWidth > width) {
			return;
		}
		width = width + borderTextView.getWidth() - mConfig.screenWidth;
    	width = reverse ? width : -width;
    	final int delta = width;
    	scrollRunnable = new Runnable() {
			
			@Override
			public void run() {
				templateListView.smoothScrollBy(delta, 0);
				if (reverse) {
	        		scrollTemplateHint(false);
				}
			}
		};
		mHandler.postDelayed(scrollRunnable, reverse ? 300 : 600);
	}

	/**
	 * When AppConfig reports available, the ad box is hidden and no gift box is made, so
	 * giftBoxView stays null.
	 */
	private void initGiftBox() {
        if (com.melnetor.selfie.AppConfig.getInstance().isAvailable()) {
        	findViewById(R.id.box_ad).setVisibility(View.GONE);
        	return;
        }
    	giftBoxView = new GiftBoxView(this, findViewById(R.id.box_ad));
	}
}
