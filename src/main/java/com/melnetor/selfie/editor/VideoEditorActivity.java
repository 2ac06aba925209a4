/*
 * Plays a recorded clip in a GL view with particle effects drawn over each frame, and on save
 * produces a file with those particles in it. Preview frames go through drawFrame, which renders
 * the video into an offscreen framebuffer, seeks the particles to that frame's timestamp and draws
 * the result to the screen viewport. The first save goes saveOrShare, then transcodeVideo (storage
 * and permission checks), then startTranscode on a background thread, then videoTransCodeSuccess,
 * checkPermissionThenSave, saveVideoWithProgress and finally openShare. Preview GL objects and the
 * particlesNeedInit flag are released in onPause on the GL thread and rebuilt lazily by drawFrame,
 * while transcoding keeps its own framebuffer, program and setup flag and re-creates the preview
 * particle surface when it ends.
 */
package com.melnetor.selfie.editor;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.melnetor.ads.home.HomeAdManager;
import com.melnetor.dialog.LowStorageDialog;
import com.melnetor.selfie.R;
import com.melnetor.selfie.editor.lifecycle.EditorLifecycle.SaveCallback;
import com.melnetor.selfie.editor.helper.VideoEditorHelper;
import com.melnetor.share.ShareActivity;
import com.melnetor.analytics.EventLogger;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.PermissionUtil;
import com.cydelor.bzmedia.BZMedia;
import com.cydelor.bzmedia.bean.VideoTransCodeParams;
import com.cydelor.bzmedia.bean.Viewport;
import com.cydelor.bzmedia.glutils.BaseProgram;
import com.cydelor.bzmedia.glutils.FrameBufferUtil;
import com.cydelor.bzmedia.utils.BZLogUtil;
import com.cydelor.bzmedia.widget.BZBaseGLSurfaceView;
import com.cydelor.bzmedia.widget.BZParticleVideoView;
import com.cydelor.bzmedia.widget.BZVideoView;
import com.melnetor.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class VideoEditorActivity extends BaseEditorActivity {

	/**
	 * Stays empty unless the launching intent carries a record_time extra.
	 */
	private String recordTime="";
	/**
	 * Stays 0 unless the launching intent carries a sticker_number extra.
	 */
	private int stickerNumber;
	// The preview draws the particles on every frame, so the first save burns them into the clip.
	private boolean needTranscode = true;
	/**
	 * Set on the transcode thread and handed to checkPermissionThenSave once transcoding succeeds.
	 */
	private String tempOutputPath;
	private Dialog progressDialog;
	/**
	 * Transcode-only GL objects, created lazily in onTextureCallBack and released by both the
	 * success and failure callbacks.
	 */
	private FrameBufferUtil transCodeFrameBuffer;
	private BaseProgram transCodeProgram;
	/**
	 * Makes particle surface setup for transcoding run once per transcode, on the first frame
	 * callback.
	 */
	private boolean transCodeSurfaceReady;
	/**
	 * Preview GL objects, created lazily in drawFrame and released on the GL thread in onPause.
	 */
	private FrameBufferUtil frameBuffer;
	private BaseProgram drawProgram;
	private BZParticleVideoView particleVideoView;
	/**
	 * When true, the viewport y becomes view height minus viewport height; for a 1920-high view
	 * and a 1080-high viewport that gives y = 840.
	 */
	private boolean viewportFlipped = false;
	private boolean wasPlaying = false;
	/**
	 * True at start and after onPause releases the particles, so the next drawFrame sets up the
	 * particle surface again.
	 */
	private boolean particlesNeedInit = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mIsHiddenNavigationBar = true;
		super.onCreate(savedInstanceState);

		// Drops any particle state still held from an earlier use before the layout is built.
		BZMedia.releaseParticleFragment();
		setContentView(R.layout.activity_editor_video);
	}

	@Override
	protected void onSaveClick() {
		EventLogger.onEvent(this, "preedit_saveShare_click", "mode", "video");
		// Once initialized, saving goes straight to sharing; otherwise the transcode and save path
		// runs.
		if(initialized) openShare();
		else saveOrShare();
	}

	@Override
	protected void applyPreviewRatio(int ratio){
		// Each of the three ratio values picks one layout change; any other value leaves the view
		// as it is.
		if(ratio == 1639){
			viewportFlipped = true;
		} else if(ratio == 1638){
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) particleVideoView.getLayoutParams();
			params.setMargins(0, DensityUtil.dp2px(this, 54.f), 0, 0);
			// Makes the view a square the width of the screen, 54dp below the top.
			params.height = params.width = screenWidth;
			particleVideoView.setLayoutParams(params);
		} else if(ratio == 1640){
			particleVideoView.setFitFullView(true);
			backButton.setImageResource(R.drawable.pre_back_white_selector);
		}
	}

	@Override
	protected void setupEditorView() {
		Intent intent = getIntent();
		if(intent.hasExtra("sticker_number")) {
			stickerNumber = intent.getIntExtra("sticker_number", 0);
		}

		if (intent.hasExtra("record_time")) {
			recordTime = intent.getStringExtra("record_time");
		}

		// Intent extras are read before the view starts playing.
		initVideoView();
	}



	@Override
	protected void loadEditorData() {
		// initVideoView passes the source path to this helper only if it is already non-null at
		// that time.
		lifecycleHandler = new VideoEditorHelper();
	}


	private void initVideoView(){

		particleVideoView = findViewById(R.id.vv_show);
		particleVideoView.setVisibility(View.VISIBLE);
		particleVideoView.setDataSource(filePath);
		particleVideoView.setPlayLoop(true);

		particleVideoView.setOnCompletionListener(new BZVideoView.OnCompletionListener() {
			@Override
			public void onCompletion(boolean isLooping) {
			}
		});

		// The GL work is queued onto the view's GL thread; it sizes the particle surface to the
		// video and sets the final viewport with the same y flip that drawFrame uses.
		particleVideoView.setOnViewportCalcCompleteListener(new BZBaseGLSurfaceView.OnViewportCalcCompleteListener() {
			@Override
			public void onViewportCalcCompleteListener(final Viewport viewport) {
				BZLogUtil.d("VideoEditorActivity","onViewportCalcCompleteListener");
				particleVideoView.queueEvent(new Runnable() {
					@Override
					public void run() {
						BZMedia.particlesOnSurfaceChanged(0,0,particleVideoView.getVideoWidth(),particleVideoView.getVideoHeight());
						if (viewportFlipped) {
							particleVideoView.videoPlayerFinalViewPort(viewport.x,
									particleVideoView.getHeight() - viewport.height, viewport.width, viewport.height);
						} else {
							particleVideoView.videoPlayerFinalViewPort(viewport.x, viewport.y, viewport.width, viewport.height);
						}
					}
				});
			}
		});
		// Every frame the view draws is routed through drawFrame.
		particleVideoView.setOnDrawFrameListener(new BZBaseGLSurfaceView.OnDrawFrameListener() {
			@Override
			public void onDrawFrame(int width) {
				drawFrame();
			}
		});
		particleVideoView.start();

		if(lifecycleHandler != null){
			lifecycleHandler.setSourcePath(filePath);
		}
	}

	@Override
	protected void onPause() {
		if(particleVideoView.getVisibility() == View.VISIBLE){
			particleVideoView.pause();
			wasPlaying = true;
		}
		if(particleVideoView != null){
			// The program, framebuffer and particles were created on the GL thread, so they are
			// released there; resetting particlesNeedInit makes drawFrame rebuild them after
			// resume.
			particleVideoView.push2GLThread(new Runnable() {
				@Override
				public void run() {
					if (drawProgram != null){
						drawProgram.release();
						drawProgram = null;
					}
					if(frameBuffer != null){
						frameBuffer.release();
						frameBuffer = null;
					}
					BZMedia.particlesOnRelease();
					particlesNeedInit =true;
				}
			});
			particleVideoView.pause();
			particleVideoView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		HomeAdManager.requestAd(this);
		if(particleVideoView.getVisibility() == View.VISIBLE){
			if(wasPlaying){
				wasPlaying = false;
				particleVideoView.start();
			}
		}
		if (particleVideoView != null) {
			particleVideoView.onResume();
			particleVideoView.start();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (particleVideoView != null) {
			particleVideoView.release();
			particleVideoView = null;
		}

		if(HomeAdManager.getInstance() != null){
			HomeAdManager.getInstance().release();
		}

		BZMedia.releaseParticleFragment();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	/**
	 * Request code 1 is matched in onActivityResult; the current filePath is sent both as the
	 * intent data and as an extra.
	 */
	private void openShare(){
		HomeAdManager.showNativeAd(this, null, null);
		Intent share = new Intent(VideoEditorActivity.this, ShareActivity.class);
		share.setData(Uri.fromFile(new File(filePath)));
		share.putExtra("shareImagePath", filePath);
		startActivityForResult(share, 1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * When enabled is false the clip is already saved, so it only shows the toast and shares.
	 * Otherwise the first save transcodes, and the save itself happens from the transcode success
	 * callback using the temp path.
	 */
	private synchronized void saveOrShare(){
		if(!enabled) {
			ToastUtil.showToast(this, R.string.edit_save_succeed);
			openShare();
			return;
		}

		if (needTranscode) {
			transcodeVideo(filePath);
			return;
		}

		checkPermissionThenSave(filePath);
	}

	/**
	 * Nothing is saved unless the write permission is held and enabled is still true; without the
	 * permission the user has to tap save again after granting it.
	 */
	private void checkPermissionThenSave(String outputPath){
		boolean granted = PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (granted) {
			if (enabled) {
				// Cleared for the length of the save and set back to true in the callback.
				releaseOnFinish = false;
				saveVideoWithProgress(outputPath);
			}
		} else {
			requestStoragePermission();
		}
	}

	/**
	 * Reuses the progress dialog or creates one. In the callback an empty outPath counts as
	 * failure and leaves enabled true so save can be retried; success sets enabled false and
	 * points filePath at the saved file, so the next save only shares.
	 */
	protected void saveVideoWithProgress(final String videoPath){
		if(progressDialog == null) {
			progressDialog = new Dialog(this, R.style.Theme_dialog);
			progressDialog.setContentView(R.layout.camera_panel_progress);
		}
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		lifecycleHandler.saveVideo(videoPath, this, new SaveCallback() {
			@Override
			public void onSaveFinished(String outPath) {
				if(progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				releaseOnFinish = true;
				if (TextUtils.isEmpty(outPath)) { // 如果失败
					enabled = true;
					if(!isFinishing())ToastUtil.showToast(VideoEditorActivity.this, R.string.file_save_failed);
				} else { // 成功
					enabled = false;
					filePath = outPath;
					if(!isFinishing()) {
						ToastUtil.showToast(VideoEditorActivity.this, R.string.edit_save_succeed);
						openShare();
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the one openShare uses.
		if (resultCode == RESULT_OK && requestCode == 1) {
			// Results without a toback extra are ignored.
			if (data == null || !data.hasExtra("toback")) {
				return;
			}
			// When toback names another activity class, this one passes it upward and finishes;
			// when it names this class, the activity stays open.
			if (!getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
				Intent intent = new Intent();
				intent.putExtra("toback", data.getStringExtra("toback"));
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs on the GL thread from the draw listener. The video is drawn into an offscreen buffer at
	 * video size, and the particles are seeked to the returned timestamp so they render into the
	 * same buffer. The buffer's texture is then drawn to the screen viewport.
	 */
	private void drawFrame(){
		Viewport viewPort;
		viewPort = particleVideoView.getDrawViewport();

		if(frameBuffer == null){
			frameBuffer = new FrameBufferUtil(particleVideoView.getVideoWidth(),particleVideoView.getVideoHeight());
		}
		if(drawProgram == null){
			drawProgram = new BaseProgram(true);
		}
		if(particlesNeedInit){
			BZMedia.particlesOnSurfaceCreated4CachePath();
			BZMedia.particlesOnSurfaceChanged(0,0,particleVideoView.getVideoWidth(),particleVideoView.getVideoHeight());
			particlesNeedInit = false;
		}
		// Clears the screen to white before the offscreen pass.
		GLES20.glClearColor(1.f,1.f,1.f,1.f);
		GLES20.glClear(GL10.GL_COLOR_BUFFER_BIT);
		frameBuffer.bindFrameBuffer();
		long timestamp = particleVideoView.videoPlayerOnDrawFrame(0);
		// A negative timestamp means no new video frame, so the particles are not moved.
		if(timestamp >= 0){
			BZMedia.particlesSeek(timestamp,false);
		}
		frameBuffer.unbindFrameBuffer();
		int frameBufferTextureID = frameBuffer.getFrameBufferTextureID();
		if (viewportFlipped) {
			GLES20.glViewport(viewPort.x, particleVideoView.getHeight() - viewPort.height,
					viewPort.width, viewPort.height);
		} else {
			GLES20.glViewport(viewPort.x,viewPort.y,viewPort.width,viewPort.height);
		}
		drawProgram.draw(frameBufferTextureID);
	}

	/**
	 * Free bytes are block size times free blocks; 4096 × 25600 = 104857600, exactly 100 MB, which
	 * passes the check in transcodeVideo because that check uses <.
	 */
	private long getAvailableStorage(){
		File path = getFilesDir();
		StatFs stat = new StatFs(path.getAbsolutePath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return blockSize * availableBlocks;
	}

	/**
	 * A null input does nothing. Under 100 MB free, it shows a dialog and stops. If permissions
	 * are missing, it requests them and stops, so the user must tap save again.
	 */
	private void transcodeVideo(final String inputPath){
		if(inputPath == null) {
			return;
		}
		//检查是否可以做转码  判断剩余空间是否有100m以上
		long sdAvailableSize = getAvailableStorage();
		BZLogUtil.d("VideoEditorActivity", "sdAvailableSize=" + sdAvailableSize / 1024 / 1024 + "M");
		//当剩余空间小于100MB 弹框提示
		if (sdAvailableSize < 100 * 1024 * 1024) {
			LowStorageDialog lowStorageDialog = new LowStorageDialog(this);
			lowStorageDialog.show();
			return;
		}
		if (!checkStoragePermissions()) {
			return;
		}

// 尝试添加进度框
		if (progressDialog == null) {
			progressDialog = new Dialog(this, R.style.Theme_dialog);
			progressDialog.setContentView(R.layout.camera_panel_progress);
		}
		progressDialog.setCanceledOnTouchOutside(false);
		// Cancelling or dismissing the dialog asks the media library to stop transcoding.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				BZMedia.stopVideoTransCode();
			}
		});
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				BZMedia.stopVideoTransCode();
			}
		});
		progressDialog.show();


		// On the GL thread, the preview particles are released and continuous rendering stops
		// before the transcode thread starts using the particle engine.
		particleVideoView.queueEvent(new Runnable() {
			@Override
			public void run() {
				BZMedia.particlesOnRelease();
				particleVideoView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
				startTranscode(inputPath);
			}
		});
	}

	/**
	 * Gives a name like filesDir/temp_<millis>.mp4, unique down to the millisecond.
	 */
	private String createTempOutputPath() {
		Context context = this.getApplicationContext();
		String dirInternalPath = context.getFilesDir().getAbsolutePath();
		return dirInternalPath + File.separator + "temp_" + System.currentTimeMillis() + "." + "mp4";
	}

	private void startTranscode(final String inputPath) {
		Thread transCodeThread = new Thread(new Runnable() {
			@Override
			public void run() {
				tempOutputPath = createTempOutputPath();
				long time = System.currentTimeMillis();
				VideoTransCodeParams params = new VideoTransCodeParams();
				params.setInputPath(inputPath);
				params.setOutputPath(tempOutputPath);
				// Only video is processed; onPcmCallBack returns the audio buffer unchanged.
				params.setDoWithAudio(false);
				params.setDoWithVideo(true);
				params.setNeedCallBackVideo(true);
				BZMedia.OnVideoTransCodeListener transCodeListener = new BZMedia.OnVideoTransCodeListener() {
					@Override
					public int onTextureCallBack(int textureId, long timeStamps) {
						if(null == transCodeFrameBuffer) {
							transCodeFrameBuffer = new FrameBufferUtil(particleVideoView.getVideoWidth(), particleVideoView.getVideoHeight());
						}

						if (!transCodeSurfaceReady) {
							BZMedia.particlesOnSurfaceCreated4CachePath();
							transCodeSurfaceReady = true;
							BZMedia.particlesOnSurfaceChanged(0, 0, particleVideoView.getVideoWidth(), particleVideoView.getVideoHeight());
						}
						if (transCodeProgram == null) {
							transCodeProgram = new BaseProgram(true);
						}
						transCodeFrameBuffer.bindFrameBuffer();
						GLES20.glClearColor(1, 1, 1, 1);
						GLES20.glClear(GL10.GL_COLOR_BUFFER_BIT);
						GLES20.glViewport(0, 0, particleVideoView.getVideoWidth(), particleVideoView.getVideoHeight());
						transCodeProgram.draw(textureId);
						BZMedia.particlesSeek(timeStamps, false);

						transCodeFrameBuffer.unbindFrameBuffer();
						//获取FBO纹理ID数据
						textureId = transCodeFrameBuffer.getFrameBufferTextureID();
						return textureId;
					}

					@Override
					public void videoTransCodeProgress(float progress) {
					}

					// Frees the transcode resources and queues the preview particle setup, which
					// is why particlesNeedInit is set false here, then restores continuous
					// rendering. needTranscode stays true, so the next save tries again.
					@Override
					public void videoTransCodeFail() {
						if(null != progressDialog) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						if(null!= transCodeFrameBuffer){
							transCodeFrameBuffer.release();
							transCodeFrameBuffer = null;
						}

						BZMedia.particlesOnRelease();
						transCodeSurfaceReady = false;
						if(null != transCodeProgram) {
							transCodeProgram.release();
							transCodeProgram = null;
						}
						particlesNeedInit = false;
						particleVideoView.queueEvent(new Runnable() {
							@Override
							public void run() {
								BZMedia.particlesOnSurfaceCreated4CachePath();
								BZMedia.particlesOnSurfaceChanged(0, 0, particleVideoView.getVideoWidth(),
										particleVideoView.getVideoHeight());
							}
						});
						particleVideoView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
					}

					@Override
					public byte[] onPcmCallBack(byte[] pcmData) {
						return pcmData;
					}

					// Does the same cleanup as the failure path, marks the transcode done so later
					// saves skip it, then saves the temp file.
					@Override
					public void videoTransCodeSuccess() {
						if(null != progressDialog) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						if(null!= transCodeFrameBuffer){
							transCodeFrameBuffer.release();
							transCodeFrameBuffer = null;
						}

						BZMedia.particlesOnRelease();
						transCodeSurfaceReady = false;
						if(null != transCodeProgram) {
							transCodeProgram.release();
							transCodeProgram = null;
						}

						needTranscode = false;
						particlesNeedInit = false;
						particleVideoView.queueEvent(new Runnable() {
							@Override
							public void run() {
								BZMedia.particlesOnSurfaceCreated4CachePath();
								BZMedia.particlesOnSurfaceChanged(0, 0, particleVideoView.getVideoWidth(), particleVideoView.getVideoHeight());
							}
						});
						particleVideoView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
						checkPermissionThenSave(tempOutputPath);
					}
				};
				BZMedia.startVideoTransCode(params, transCodeListener);
				time = System.currentTimeMillis() - time;
				BZLogUtil.d(  "VideoEditorActivity",  "videoTransCode 耗时=" + time);
			}
		});
		transCodeThread.setName("transCodeThread");
		transCodeThread.setPriority(Thread.MAX_PRIORITY);
		transCodeThread.start();
	}

	/**
	 * Gathers the missing storage permissions, checking read only on API 16 and up. If any are
	 * missing it requests them with code 1100 and returns false; it returns true only when none
	 * are missing.
	 */
	private boolean checkStoragePermissions() {
		ArrayList<String> permissions = new ArrayList<>();
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) &&
			!PermissionUtil.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
			permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		}

		if (!PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}

		String[] permissionsArray = new String[permissions.size()];
		permissions.toArray(permissionsArray);
		if (permissions.size() > 0) {
			PermissionUtil.requestPermissions(this, permissionsArray, 1100);
			return false;
		}

		return true;
	}

	/**
	 * For code 1100 the result is only logged; the pending save does not restart.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1100:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					boolean granted = PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
					if (granted) {
						BZLogUtil.d("VideoEditorActivity", "拥有 WRITE_EXTERNAL_STORAGE 权限");
					} else {
						BZLogUtil.e("VideoEditorActivity", "WRITE_EXTERNAL_STORAGE 获取失败");
					}
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
