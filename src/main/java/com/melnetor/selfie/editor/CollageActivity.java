/*
 * Turns the photos handed over in the launching Intent into a collage. Each photo passes through a
 * fixed pipeline on a worker thread: decode, render with its filter, beauty and sticker settings
 * on the GL thread, crop to its template cell's aspect, then stamp an emoji, with the shared
 * bitmaps array given to the CollageView along the way. A hidden GLSurfaceView exists only to
 * supply a GL context, and its onSurfaceCreated starts that worker, which is this activity's
 * run(), once. saveCollage joins the worker, writes the collage file, then either returns a result
 * to the caller (camera launch) or passes the path and Uri to a SaveCallback on the main thread.
 */
package com.melnetor.selfie.editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.melnetor.ads.home.HomeAdManager;
import com.melnetor.collage.Collage2;
import com.melnetor.collage.CollageView;
import com.melnetor.util.BitmapDecoder;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DateUtil;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.ImageSaver;
import com.melnetor.util.MarketUtil;
import com.melnetor.util.UriUtil;
import com.melnetor.filter.ConfigChooser;
import com.melnetor.filter.FilterConfig;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;
import com.melnetor.share.ShareActivity;
import com.melnetor.stat.StatApi;
import com.lanrovo.render.engine.RenderEngine;
import com.lanrovo.render.engine.bean.StickerSaveInfo;
import com.lanrovo.render.engine.manager.ComponentUtil;
import com.cydelor.common.utils.NetworkUtils;
import com.cydelor.mediabridgelib.beauty.BeautyReflectUtil;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.gles.Texture;
import com.cydelor.stickersdk.sticker.CameraStickerManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CollageActivity extends BaseActivity implements CollageView.OnCollageClickListener, Runnable {

	
	/**
	 * Receives the saved collage path and media Uri; saveCollage posts it to the main-thread
	 * handler, and only when the activity was not started from the camera.
	 */
	interface SaveCallback
	{
		public void onSaveResult(String path,Uri uri);
	}
	
	/**
	 * 公共数据
	 */

	//滤镜强度数据
	private float[] strengths = null;
	/**
	 * All per-photo arrays share the index of imageUris; blur values are passed to
	 * engine.setContrast in applyFilters.
	 */
	private float[] blurs = null;
	/**
	 * Passed to engine.setSaturation in applyFilters.
	 */
	private float[] vignettes = null; //暗边
    private float[] brightnesses = null;
    /**
     * Values above 0.01 trigger beautifyBitmap with the level scaled by 100, e.g. 0.35 becomes 35;
     * the raw value also goes to setBeautyLevel.
     */
    private float[] beauties = null; 
	/**
	 * Also decides, together with camera id 1, whether readIntent mirrors that photo's face
	 * rectangle.
	 */
	private boolean[] mirrors = null; //是否水平反转
	private int[] filterDegrees = null; //滤镜角度

	private String[] filterNames = null;  //滤镜名字
	/**
	 * Its length fixes the size of bitmaps and particles, so every per-photo array is expected to
	 * hold at least this many entries.
	 */
	private Uri[] imageUris = null;		//图片uri，指向原始图片数据
	private float[][] particles = null;		//滤镜粒子数据
	private RectF[] faceRects = null;	//人脸区域,范围0-1
	private String collageData = null;	//拼图模版字符串
	private String[] emojis = null;
    /**
     * Taken from the CameraStickerManager singleton, not the Intent; a null entry skips sticker
     * rendering and crop-ratio setup for that photo.
     */
    private StickerSaveInfo[] stickerInfos = null;
	/**
	 * Replaced slot by slot by the filter, crop and emoji stages; the same array is handed to
	 * collageView after each replacement.
	 */
	private Bitmap[] bitmaps = null;
	private int retakeTimes = 0;

	private Collage2 collage = null;
	public CollageView collageView = null;
	private CollageEditMode editMode;
	private GLSurfaceView glView = null;
	/**
	 * Stays null until the GL surface is first created; it blocks a second start, and saveCollage
	 * and handleMessage join it.
	 */
	private Thread workerThread = null;
	private int topOffset = 0;
	/**
	 * Read in readIntent before initViews, which passes it to CollageEditMode; saveCollage
	 * branches on it.
	 */
	private boolean startedFromCamera = false;

	private static Handler toastHandler = new Handler();
	private Runnable toastHideTask;
    
    /**
     * Set in onActivityResult when the share screen returns type 3.
     */
    public boolean openStickerRequested = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mIsHiddenNavigationBar = true;
		super.onCreate(savedInstanceState);

		// readIntent must precede initViews, because CollageEditMode is built there with
		// startedFromCamera.
		readIntent();
		setContentView(R.layout.activity_collage);
		initViews();
	}

	@Override
	public void onResume() {
	    StatApi.onEvent(mConfig.context, "preedit_onresume");
        HomeAdManager.requestAd(this);
        
		// GLSurfaceView needs the activity's resume and pause forwarded so its GL thread follows
		// the lifecycle.
		glView.onResume();
		super.onResume();
	}

	@Override
	public void onPause() {
		glView.onPause();
		super.onPause();
	}
    
    @Override 
    protected void onDestroy() {
        super.onDestroy();
        // editMode is assigned in initViews during onCreate, so it is set by the time the activity
        // is destroyed.
        editMode.destroy();
        if(HomeAdManager.getInstance() != null) {
            HomeAdManager.getInstance().release();
        }        
    }

    private void initViews() {
		//edit panel
		collageView = findViewById(R.id.collage_view);
		collageView.setOnCollageClickListener(this);

		//dummy GLView
		glView = findViewById(R.id.collage_dummy_glview);
		// Requests an OpenGL ES 2 context, which the render engine work queued in applyFilters
		// runs in.
		glView.setEGLContextClientVersion(2);
		// Pick an EGLConfig with RGBA8 color, 16-bit depth, no stencil,
		// supporting OpenGL ES 2.0 or later backwards-compatible versions.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		else
			glView.setEGLConfigChooser(new ConfigChooser(8, 8, 8, 8, 16, 0));
		// The renderer draws nothing; the view exists for its GL thread and context.
		glView.setRenderer(new GLSurfaceView.Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				// onSurfaceCreated can fire again when the context is recreated, e.g. after pause;
				// the null check keeps the pipeline to a single run.
				if (workerThread != null)
					return;
				workerThread = new Thread(CollageActivity.this);
				workerThread.start();
				// 12289 is handled in handleMessage below, which joins the worker inside
				// MarketUtil.execute.
				mHandler.sendEmptyMessage(12289);
			}
			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
			}
			@Override
			public void onDrawFrame(GL10 gl) {
			}
		});
		// Nothing is drawn, so frames are rendered only on request rather than continuously.
		glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		// The edit panel fills the base_pannelr_rl container.
		editMode = new CollageEditMode(this, startedFromCamera);
		RelativeLayout tools = findViewById(R.id.base_pannelr_rl);
        RelativeLayout.LayoutParams tl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        tools.addView(editMode.getView(), tl);
	}

	/**
	 * Runs on the worker thread. The order matters: the collage must exist before cropBitmaps
	 * reads cell aspects, and filters run on uncropped bitmaps, which the normalized face
	 * rectangles describe.
	 */
	@Override
	public void run() {
		setupCollage();
		// If any photo fails to decode, a toast and a finish are sent instead of building the
		// collage.
		if (!loadBitmaps()) {
			Message msg = Message.obtain(mHandler, MSG_TOAST, R.string.invalid_file, 0);
			mHandler.sendMessage(msg);
			mHandler.sendEmptyMessage(MSG_FINISH);
			return;
		}
		applyFilters();
		cropBitmaps();
		applyEmojis();

		// The final refresh is posted to the main thread, where views may be redrawn.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				collageView.refresh(0);
			}
		});
	}

	private void readIntent() {
		Intent intent = getIntent();
		collageData = intent.getStringExtra("collage");
		mirrors = intent.getBooleanArrayExtra("mirror");
		Parcelable[] parcels = intent.getParcelableArrayExtra("uri");
		Parcelable[] faceRectParcels = intent.getParcelableArrayExtra("faceRect");
		int[] cameraIds = intent.getIntArrayExtra("cameraId");

		// The uri array sets the photo count; faceRect, cameraId and mirror entries are read at
		// the same indexes.
		imageUris = new Uri[parcels.length];
		faceRects = new RectF[faceRectParcels.length];
		particles = new float[parcels.length][];
		for (int i = 0; i < parcels.length; i++) {
			imageUris[i] = (Uri)parcels[i];
			faceRects[i] = (RectF)faceRectParcels[i];
			// Front-camera (id 1) mirrored photos get their face rectangle flipped about x = 0.5.
			// Example: left 0.1, right 0.3 moves to -0.4..-0.2, is negated and sorted to 0.2..0.4,
			// then shifted to 0.7..0.9.
			if(faceRects[i] != null && cameraIds[i] ==1 && mirrors[i]){
				Matrix m = new Matrix();
			    m.postTranslate(-0.5f, -0.5f);
                m.postScale(-1,1);
                m.postTranslate(0.5f, 0.5f);
				m.mapRect(faceRects[i]);
			}
			// Particles use one extra per photo, keyed "particles0", "particles1" and so on.
			particles[i] = intent.getFloatArrayExtra("particles" + i);
		}

		filterNames = intent.getStringArrayExtra("filter");
		strengths = intent.getFloatArrayExtra("strength");
		blurs = intent.getFloatArrayExtra("blur");
		vignettes = intent.getFloatArrayExtra("vignette");
		brightnesses = intent.getFloatArrayExtra("brightness");
		beauties = intent.getFloatArrayExtra("beauty");
		filterDegrees = intent.getIntArrayExtra("filterDegree");
		emojis = intent.getStringArrayExtra("emoji");
        stickerInfos = CameraStickerManager.getInstance().getSaveListInfo();
		startedFromCamera = intent.getBooleanExtra("camera_start_from_what_intent", false);
    	topOffset = intent.getIntExtra("height_top_offset", 0);
	    retakeTimes = intent.getIntExtra("retake_times", 0);
	}

	private void setupCollage() {
		// Posted from the worker but run later on the main thread; it updates the edit panel only
		// if the collage exists and is enabled by then.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (collage != null && collage.isEnabled()) {
					editMode.update();
				}
			}
		});
		
		// The template string is parsed into the collage model that the view and cropBitmaps use.
		collage = new Collage2(mConfig.context, collageData);
		collageView.setCollage(collage);
	}

	private boolean loadBitmaps() {
		// Decode limit: 1280 px, or 1024 on screens at most 480 wide; with more than two photos it
		// is 1024, or 800. Example: three photos on a 720-wide screen decode to at most 1024.
		boolean lowDensity = mConfig.screenWidth <= 480;
		bitmaps = new Bitmap[imageUris.length];

		int maxSize = lowDensity ? 1024 : 1280;
		if (bitmaps.length > 2) {
			maxSize = lowDensity ? 800 : 1024;
		}

		for (int i = 0; i < imageUris.length; i++) {
			bitmaps[i] = BitmapDecoder.decode(imageUris[i], CollageActivity.this, maxSize, maxSize);

			if (bitmaps[i] == null) {
				// Stops at the first failed decode, leaving later slots null.
				return false;
			}
		}

		return true;
	}

	private void applyEmojis() {
		if (emojis == null)
			return;

		for (int i = 0; i < bitmaps.length; i++) {
			Bitmap bitmap = bitmaps[i];
			// The emoji name at the photo's index is turned into a bitmap by the collage model.
			Bitmap emoji = collage.getEmojiBitmap(emojis[i]);

			Bitmap oldBitmap = null;
			// Canvas drawing needs a mutable bitmap, so an immutable one is copied to a mutable
			// ARGB_8888 bitmap and replaces its slot.
			if (!bitmap.isMutable()) {
				oldBitmap = bitmap;
				bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
				bitmaps[i] = bitmap;
			}

			Canvas canvas = new Canvas(bitmap);
			// The emoji square is a fifth of the width, inset a twentieth of the width from the
			// left and bottom. Example: 1000x800 gives blank 50, size 200, bottom 750, rect
			// (50,550,250,750).
			float blank = bitmap.getWidth() / 20.0f;
			float size = bitmap.getWidth() / 5.0f;
			float bottom = bitmap.getHeight() - blank;
			RectF rect = new RectF(blank, bottom - size, blank + size, bottom);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
			canvas.drawBitmap(emoji, null, rect, paint);

			// The view receives the array holding the copy before the original is recycled.
			collageView.setImages(bitmaps);

			if (oldBitmap != null) {
				oldBitmap.recycle();
			}
		}
	}

	/**
	 * 根据美化效果对bitmap进行加工处理
	 * 此方法耗时操作，需在线程中执行
	 */
	private void applyFilters() {

		final Object lock = new Object();
		// The lock is held from before the task is queued until wait() releases it, so the
		// task's notify cannot come before the wait.
		synchronized (lock) {
		// The render engine needs the GL context, so all per-photo rendering runs on the
		// GLSurfaceView thread while the worker waits on lock.
		glView.queueEvent(new Runnable() {
			@Override
			public void run() {
				try{
					BeautyReflectUtil.beautifySetIsEditor(true);
					BeautyReflectUtil.beautifyUseBeauty4(false);
					for (int i = 0; i < bitmaps.length; i++) {
				        
					    // A fresh engine is created per photo and released at the end of that
					    // iteration.
					    RenderEngine engine = new RenderEngine(mConfig.context,
		                        ComponentUtil.getSweetSelfiePreEditComponents(), true);
		            
					    // The beauty module is reinitialized per photo and kept in editor mode
					    // before the bitmap itself is beautified.
					    BeautyReflectUtil.beautifyUnInit();
						BeautyReflectUtil.beautifySetIsEditor(true); 
						if (beauties[i] > 0.01)
							BeautyReflectUtil.beautifyBitmap(bitmaps[i], (int) (beauties[i] * 100));
						
						StickerSaveInfo stickerInfo = stickerInfos[i];
						if(stickerInfo != null)
						    engine.setCropRatio(stickerInfo.getAspect());
						
						engine.setBeautyLevel(beauties[i]);
						engine.setInputBitmap(bitmaps[i]);
                        engine.setFlip(0, mirrors[i]);
                        engine.setRotation(0);
                        engine.setFilter(new Filter(mConfig.context,filterNames[i]), filterDegrees[i]);
                        engine.setParticles(particles[i]);
                        engine.setFilterRect(faceRects[i]);
                        engine.setFilterValue(strengths[i]);
                        engine.setSaturation(vignettes[i]);
                        engine.setContrast(blurs[i]);
                        engine.setBrightness(brightnesses[i]);
                        
                        FilterConfig.previewMode = false;
                        
                        // Sticker work runs only when the photo has a sticker resource; the face
                        // marks, 3D marks and transform are converted for the sticker's aspect
                        // before processFrame receives them.
                        if (stickerInfo != null && !TextUtils.isEmpty(stickerInfo.getCurrentStickerRes())) {
                            stickerInfo.setPictureSize(engine.getWidth(), engine.getHeight());
                            float[][] marks = null;
                            if (stickerInfo != null) {
                                marks = stickerInfo.getConvertMarks(stickerInfo.getAspect());
                            }    
                            
                            float[][] marks66 =  null;
                            if (stickerInfo != null) {
                                marks66 = stickerInfo.getConvert66Marks(stickerInfo.getAspect());
                            }
                            
                            float[][] marks3d = null;
                            if (stickerInfo != null) {
                                marks3d = stickerInfo.getConvert3DMarks(stickerInfo.getAspect());  
                            }
                            
                            float[][] matrix = null;
                            if (stickerInfo != null) {
                                matrix = stickerInfo.getConvertTrans(stickerInfo.getAspect());
                            }
                            
                            engine.setFlip(stickerInfo.getRotation(), stickerInfo.isPreviewMirror());
                            // Front-camera shots use the saved mirror setting; other shots always
                            // pass true.
                            engine.addMirror(stickerInfo.isFrontCamera() ? stickerInfo.isSaveMirror() : true);
                            Point pSize = stickerInfo.getConvertPictureSize(stickerInfo.getAspect());
                            engine.setRotation(stickerInfo.getPreviewRotation());
                            engine.setSize(pSize.x, pSize.y);
                            engine.setStickerListener(stickerInfo.getCurrentStickerRes(), null);
                            engine.processFrame(null, pSize.x, pSize.y, marks, 
                                    stickerInfo.getEulerAngel(), marks66, 
                                    marks3d, matrix, stickerInfo.getImageScale(), stickerInfo.getRotation());
                            
                            int showInfos[][] = stickerInfo.getCurrentShow();
                            if (null != showInfos) {
                                engine.setStickerIndices(showInfos);
                            }
                            
                        }
                        
                        
                        // With sticker info the output size can differ from the input, so pixels
                        // are read into a new bitmap sized to the texture and the old one is
                        // recycled; otherwise they are read back into the same bitmap.
                        Texture texture = engine.render(true);
                        if (stickerInfo != null) {
                            Bitmap retbm = Bitmap.createBitmap(texture.getWidth(), texture.getHeight(), Bitmap.Config.ARGB_8888);
                            
                            engine.readPixels(retbm);
                            if (retbm != null) {
                                Bitmap oldbm = bitmaps[i];
                                if (oldbm != null && oldbm.isRecycled() == false) {
                                    oldbm.recycle();
                                }
                                bitmaps[i] = retbm;
                            }
                        } else {
                            engine.readPixels(bitmaps[i]);
                        }
                        
                        engine.release();
					} 
				}catch(Exception e){}
				// Runs after the loop ends, or after the catch if rendering threw; notify comes
				// last so the worker resumes only once the view has the final bitmaps.
				collageView.setImages(bitmaps);

				synchronized (lock) {
					lock.notify();
				}
			}
		});

		try{
				lock.wait();
		}catch(InterruptedException e){
			e.printStackTrace();
		}
		}
	}

	/**
	 * 根据模板对bitmap进行裁剪
	 * 此方法耗时操作，需在线程中执行
	 */
	private void cropBitmaps() {
		// Photos whose width/height ratio is within 0.01 of the cell aspect are left alone.
		for (int i = 0; i < bitmaps.length; i++) {
			float scale = collage.getCellAspect(i);
			Bitmap bit = bitmaps[i];

			if (((float)bit.getWidth() / bit.getHeight() - scale) > -0.01f &&
				((float)bit.getWidth() / bit.getHeight() - scale) < 0.01f) {
				continue;
			}

			// Fits a rectangle of the cell's aspect, centered, inside the bitmap. Example: a 0.75
			// cell on 1000x1000 scales by 1000 to 750x1000 and centers it at left 125, so the crop
			// is (125,0,750,1000).
			Matrix m = new Matrix();
			RectF src = new RectF(0, 0, scale, 1);
			RectF des = new RectF(0, 0, bit.getWidth(), bit.getHeight());
			m.setRectToRect(src, des, Matrix.ScaleToFit.CENTER);
			m.mapRect(src);
			bitmaps[i] = Bitmap.createBitmap(bit, (int)src.left, (int)src.top, (int)src.width(), (int)src.height());
			// The view gets the cropped array before the source bitmap is recycled.
			collageView.setImages(bitmaps);
			bit.recycle();
		}
	}

	/**
	 * 保存拼图
	 */
	void saveCollage(final SaveCallback callback) {
	    // Save does nothing without a network connection, or before the worker has been started.
	    if(!NetworkUtils.isNetworkAvailable(this))
        {
            return;
        }   
		if (workerThread == null) {
			return;
		}

		MarketUtil.execute(this, new Runnable() {
			
			
			@Override
			public void run() {
				try {
					// Joining the worker first ensures every pipeline stage has written its bitmap
					// before the collage is saved.
					workerThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				ArrayList<Uri> uriArray = mConfig.getPhotoUris();
				long time = System.currentTimeMillis();
				String path = DateUtil.getImagePath(time);
				ImageSaver.prepareDirectory();
				String targetPath = null;
				Uri targetUri = null;
				// The last photo Uri wins: its file path, or on Android N and later its resolved
				// content path, replaces the dated default path; targetUri is that last Uri either
				// way.
				if (uriArray != null && uriArray.size() > 0) {
					Iterator<Uri> iterator = uriArray.iterator();
					while (iterator.hasNext()) {
						Uri uri = iterator.next();
					    targetUri = uri;
						if (uri.getScheme().equals("file")) {
							targetPath = uri.getPath();
						}else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							targetPath = UriUtil.getPath(CollageActivity.this,uri);
						}
					}
				}
				if (!TextUtils.isEmpty(targetPath)) {
					path = targetPath;
				}
				collageView.save(path);

				Uri resultUri = targetUri;
				// The file is inserted into the media store, except for camera launches on Android
				// N and later, which keep the caller's Uri.
				if (!startedFromCamera || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				    resultUri= ImageSaver.insertImage(path, time, 0, 0,
				            null, CollageActivity.this.getContentResolver());
				}
				
				if (startedFromCamera) { 
				    
				    // wait until the saved file shows up
				    int  count = 5000;
				    while(!new File(path).exists()&&--count>10)
				    {
				        
				    }
				    
					// The saved file is re-encoded as JPEG at quality 90 into each content Uri the
					// caller supplied; if it cannot be decoded, the activity finishes with no
					// result.
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					if (bitmap == null) {
						finishWithoutAnim();
						return;
					}

					for (Uri uri : uriArray) {
						if (uri==null||!uri.getScheme().equals("content")) {
							continue;
						}
						OutputStream out = null;
						try {
							out = getContentResolver().openOutputStream(uri);
							if (out != null) {
								bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} finally {
							CommonUtil.closeQuietly(out);
						}
					}
					// The result carries the media Uri when one exists.
					Intent i = new Intent();
					if(resultUri!=null)
					    i.setData(resultUri);
					setResult(RESULT_OK, i);
					finishWithoutAnim();
				} else {
				    // Non-camera saves report back through the callback on the main thread.
				    final Uri finalUri = resultUri;
				    final String finalPath = path;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onSaveResult(finalPath,finalUri);
						}
					});
				}
			}
		},mHandler);

		//统计
		HashMap<String, String> map = new HashMap<String, String>();
		// Statistics are logged when the save is requested, before the save runnable completes.
		map.put("collage_path", collageData);
		map.put("water_mark", mConfig.getWatermarkIndex() + "");
		map.put("cell_count", collage.getCellCount() + "");
		map.put("retake_times", retakeTimes + "");
		map.put("water_mark_index", mConfig.getWatermarkIndex() + "");
		StatApi.onEvent(mConfig.context, "collage_click_save", map);
	}

	@Override
	protected void handleMessage(Message msg) {
		// Only message 12289, sent from onSurfaceCreated, is handled here; all others go to the
		// base class.
		if (msg.what != 12289)
			super.handleMessage(msg);
		else			
		    MarketUtil.execute(CollageActivity.this, new Runnable() {
                
                @Override
                public void run() {
                    try {
                        workerThread.join();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            },mHandler);  
	}

	@Override
	public void onCollageClick(CollageView view, int which) {
		 
		Intent i = new Intent();
		// Returns the tapped cell index as "replace" together with the camera activity's class
		// name under "toback".
		i.putExtra("replace", which);
		i.putExtra("toback", "com.melnetor.selfie.camera.CameraActivity");
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	public void onCollageReset() {
		if (editMode != null) {
			editMode.hideWatermarkList();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {   
	    
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * The toast slides up 100 dp while fading from 0.1 to full opacity over 150 ms; the finish
	 * message is due after 500 ms and the hide task after 1 s.
	 */
	void showSaveToast() {
		findViewById(R.id.pre_edit_save_toast_text).setVisibility(View.VISIBLE);
		int yOff = DensityUtil.dp2px(this, 100);
		Animation anim = new TranslateAnimation(0, 0, yOff, 0);
		Animation aa = new AlphaAnimation(0.1f, 1.0f);
		anim.setDuration(150);
		aa.setDuration(150);

		AnimationSet as = new AnimationSet(true);
		as.addAnimation(anim);
		as.addAnimation(aa);
		as.setFillEnabled(true);
		findViewById(R.id.pre_edit_save_toast_text).setAnimation(as);
		as.startNow();

		// Removing the pending hide task first restarts its 1 s delay on repeated calls.
		toastHandler.removeCallbacks(toastHideTask);
		toastHandler.postDelayed(toastHideTask, 1000);
		mHandler.sendEmptyMessageDelayed(MSG_FINISH, 500);
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without data is ignored and not passed to the base class.
		if (data == null)
			return;
		int returnType = 0;
		// For request 233, a "toback" target other than this class is forwarded to the caller and
		// the activity finishes; the return type below is still processed.
		if(requestCode == 233
				&& data!= null
				&& data.hasExtra("toback")){
			String toActivity = data.getStringExtra("toback");
			if(!this.getClass().getCanonicalName().equals(toActivity)){
				Intent i = new Intent();
				i.putExtra("toback", data.getStringExtra("toback"));
				setResult(RESULT_OK, i);
				finish();
			}
		}
		// Type 2 finishes, type 3 sets openStickerRequested, types 4 and 5 are forwarded to the
		// caller before finishing, and unknown types go to the base class.
		returnType = data.getIntExtra("shareActivityReturnType", 0);
		switch(returnType){
			case ShareActivity.RETURN_TYPE_BACK:
				break;
			case 2:
				finish();
				break;
	        case 3:
	            Log.v("CollageActivity", "RETURN_TYPE_OPEN_STICKER");
	            openStickerRequested = true;
	            break;
			case 4:{
				Intent intent = new Intent();
				intent.putExtra("shareActivityReturnType", 4);
				setResult(RESULT_OK, intent);
				finish();
				break;
			}

			case 5: {
                Intent intent = new Intent();
                intent.putExtra("shareActivityReturnType", 5);
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
			
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On back key release the edit panel gets the first chance; if it consumes the event, the
		// activity does not see it.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_UP)
		{
			if(editMode.onBackClick())
			{
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	@Override
    public void clearAdView() {
        if(editMode!= null) {
            editMode.clearAdView();
        }
    }
}
