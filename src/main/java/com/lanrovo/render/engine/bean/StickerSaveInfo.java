/*
 * Keeps the face-detection results and the camera and picture geometry that go with a sticker, and
 * rescales the stored landmark arrays from preview coordinates into an output size chosen by
 * aspect ratio. Setters fill the fields: setMarks, setEulerAngel and setCurrentShow copy each row,
 * while the other array setters keep the caller's arrays. Each getConvert method fits the preview
 * rectangle into the size from getAspectSize with a centered uniform scale, then maps x/y pairs
 * through that Matrix. The class is Serializable, and writeObject and readObject add the face
 * rectangle after the default fields.
 */
package com.lanrovo.render.engine.bean;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;

import com.cydelor.mediabridgelib.detect.DetectUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class StickerSaveInfo  implements Serializable {

  /**
   * ObjectInputStream rejects streams written with a different serialVersionUID with an
   * InvalidClassException, so this value must stay fixed while saved objects need to stay
   * readable.
   */
  private static final long serialVersionUID = -87795453593404261L;
  protected float[][] mMarks = null;
  protected float[][] mEulerAngel = null;
  // RectF is not Serializable; writeObject and readObject carry its four sides.
  protected transient RectF mFaceRect = null;
  protected float[][] m66Marks = null;
  protected float[][] m3DMarks = null;
  protected float[][] mTran = null;
  protected float[] mImageScale = null;

  private String currentStickerRes;
  /**
   * The default 0.75 is only what getAspect returns; the getConvert methods take their aspect as
   * an argument and never read this field.
   */
  private float mAspect = 0.75f;
  private int mPreWidth = 0;
  private int mPreHeight = 0;
  private int mPictureWidth = 0;
  private int mPictureHeight = 0;
  private int[][] mCurrentShow = null;

  private int mRotation = 0;
  private int mPreviewRotation = 0;

  private boolean mIsFrontCamera = false;
  private boolean mIsPreviewMirror = false;
  private boolean mIsSaveMirror = false;

  public StickerSaveInfo() {

  }

  /**
   * Stores the four arrays by reference, so later changes by the caller show up here and in the
   * getConvert results.
   */
  public void set3DInfo(
      float[][] marks66,
      float[][] marks3D,
      float[][] trans,
      float[] imageScale) {
    m66Marks = marks66;
    m3DMarks = marks3D;
    mTran = trans;
    mImageScale = imageScale;
  }

  public void setPreViewSize(int width, int height) {
    mPreWidth = width;
    mPreHeight = height;
  }

  public void setPictureSize(int width, int height) {
    mPictureWidth = width;
    mPictureHeight = height;
  }

  public float[][] getMarks() {
    return mMarks;
  }

  public void setMarks(float[][] marks) {
    // A null argument leaves the previous marks in place. Null rows stay null in the copy, and
    // each non-null row is cloned so the caller can reuse its buffers.
    if (marks != null) {
      mMarks = new float[marks.length][];
      for (int i = 0; i < marks.length; i++) {
        if (marks[i] != null) {
          mMarks[i] = marks[i].clone();
        }
      }
    }
  }

  public float[][] getEulerAngel() {
    return mEulerAngel;
  }

  public void setEulerAngel(float[][] eulerAngel) {
    if (eulerAngel != null) {
      mEulerAngel = new float[eulerAngel.length][];
      for (int i = 0; i < eulerAngel.length; i++) {
        if (eulerAngel[i] != null) {
          mEulerAngel[i] = eulerAngel[i].clone();
        }
      }
    }
  }

  public void setFaceRect(RectF faceRect) {
    mFaceRect = faceRect;
  }

  public RectF getFaceRect() {
    return mFaceRect;
  }

  /**
   * The face rectangle goes after the default fields as a left, top, right, bottom float array or
   * null, and readObject must read it back in this same order.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    out.defaultWriteObject();
    out.writeObject(mFaceRect == null ? null
        : new float[] {mFaceRect.left, mFaceRect.top, mFaceRect.right, mFaceRect.bottom});
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    float[] rect = (float[]) in.readObject();
    mFaceRect = rect == null ? null : new RectF(rect[0], rect[1], rect[2], rect[3]);
  }

  public float[][] get66Marks() {
    return m66Marks;
  }

  public void set66Marks(float[][] marks66) {
    m66Marks = marks66;
  }

  public float[][] get3DMarks() {
    return m3DMarks;
  }

  public void set3DMarks(float[][] marks3D) {
    m3DMarks = marks3D;
  }

  public float[][] getTran() {
    return mTran;
  }

  public void setTran(float[][] tran) {
    mTran = tran;
  }

  public float[] getImageScale() {
    return mImageScale;
  }

  public void setImageScale(float[] imageScale) {
    mImageScale = imageScale;
  }

  public String getCurrentStickerRes() {
    return currentStickerRes;
  }

  public void setCurrentStickerRes(String currentSticker) {
    currentStickerRes = currentSticker;
  }

  public int getPreWidth() {
    return mPreWidth;
  }

  public void setPreWidth(int preWidth) {
    mPreWidth = preWidth;
  }

  public int getPreHeight() {
    return mPreHeight;
  }

  public void setPreHeight(int preHeight) {
    mPreHeight = preHeight;
  }

  public int[][] getCurrentShow() {
    return mCurrentShow;
  }

  public void setCurrentShow(int[][] currentShow) {
    if (currentShow != null) {
      mCurrentShow = new int[currentShow.length][];
      for (int i = 0; i < currentShow.length; i++) {
        if (currentShow[i] != null) {
          mCurrentShow[i] = currentShow[i].clone();
        }
      }
    }
  }

  public int getRotation() {
    return mRotation;
  }

  public void setRotation(int rotation) {
    mRotation = rotation;
  }

  public int getPreviewRotation() {
    return mPreviewRotation;
  }

  public void setPreviewRotation(int previewRotation) {
    mPreviewRotation = previewRotation;
  }

  public boolean isFrontCamera() {
    return mIsFrontCamera;
  }

  public void setIsFrontCamera(boolean frontCamera) {
    mIsFrontCamera = frontCamera;
  }

  public boolean isPreviewMirror() {
    return mIsPreviewMirror;
  }

  public void setIsPreviewMirror(boolean previewMirror) {
    mIsPreviewMirror = previewMirror;
  }

  public boolean isSaveMirror() {
    return mIsSaveMirror;
  }

  public void setIsSaveMirror(boolean saveMirror) {
    mIsSaveMirror = saveMirror;
  }

  public float getAspect() {
    return mAspect;
  }

  public void setAspect(float aspect) {
    mAspect = aspect;
  }


  /**
   * Clears the detection and sticker fields but keeps the sizes, rotations, camera and mirror
   * flags, mAspect and mFaceRect, so those carry over between uses.
   */
  public void reset() {
    mMarks = null;
    mEulerAngel = null;
    m66Marks = null;
    m3DMarks = null;
    mTran = null;
    mImageScale = null;
    currentStickerRes = null;
    mCurrentShow = null;
  }

  public float[][] getConvertMarks(float aspect) {
    float[][] convertMarks = null;
    if (mMarks != null) {
      // DetectUtils.processMarks receives the front-camera flag, the preview size and the preview
      // rotation. Its result is then cloned row by row, so the mapping below reads from that
      // result and writes into the copy.
      convertMarks = DetectUtils.processMarks(mMarks, mIsFrontCamera, mPreWidth, mPreHeight,
              mPreviewRotation);
      float[][] srcPoints = convertMarks;
      convertMarks = new float[srcPoints.length][];
      for (int i = 0; i < srcPoints.length; i++) {
        convertMarks[i] = srcPoints[i].clone();
      }
      Point size = getAspectSize(aspect);
      Matrix matrix = new Matrix();
      // ScaleToFit.CENTER scales both axes by the smaller ratio and centers the result. For
      // example, a 1280x720 preview fitted into 4000x3000 is scaled by 3.125 to 4000x2250 and
      // shifted 375 down.
      matrix.setRectToRect(
          new RectF(0, 0, mPreWidth, mPreHeight),
          new RectF(0, 0, size.x, size.y),
          Matrix.ScaleToFit.CENTER
      );
      float[] srcPoint = new float[2];
      float[] dstPoint = new float[2];
      for (int i = 0; i < srcPoints.length; i++) {
        // Only rows with at least getFaceCountNum() x/y pairs are mapped, and only those first
        // pairs. Shorter rows are returned as the unmapped copy.
        if (srcPoints[i] != null && srcPoints[i].length >= 2 * DetectUtils.getFaceCountNum()) {
          for (int j = 0; j < DetectUtils.getFaceCountNum(); j++) {
            srcPoint[0] = srcPoints[i][2 * j];
            srcPoint[1] = srcPoints[i][2 * j + 1];
            matrix.mapPoints(dstPoint, srcPoint);
            convertMarks[i][2 * j] = dstPoint[0];
            convertMarks[i][2 * j + 1] = dstPoint[1];
          }
        }
      }
    }
    return convertMarks;
  }

  public float[][] getConvert66Marks(float aspect) {
    float[][] convert66Marks = null;
    if (m66Marks != null) {
      float[][] srcPoints = m66Marks;
      // Unlike getConvertMarks, this makes no copy: the mapped values are written back into
      // m66Marks and the same array is returned.
      convert66Marks = srcPoints;
      Point size = getAspectSize(aspect);
      Matrix matrix = new Matrix();
      matrix.setRectToRect(
          new RectF(0, 0, mPreWidth, mPreHeight),
          new RectF(0, 0, size.x, size.y),
          Matrix.ScaleToFit.CENTER
      );
      float[] srcPoint = new float[2];
      float[] dstPoint = new float[2];
      for (int i = 0; i < srcPoints.length; i++) {
        // A row needs 66 x/y pairs (132 floats); shorter rows are left as they are.
        if (srcPoints[i] != null && srcPoints[i].length >= 2 * 66) {
          for (int j = 0; j < 66; j++) {
            srcPoint[0] = srcPoints[i][2 * j];
            srcPoint[1] = srcPoints[i][2 * j + 1];
            matrix.mapPoints(dstPoint, srcPoint);
            convert66Marks[i][2 * j] = dstPoint[0];
            convert66Marks[i][2 * j + 1] = dstPoint[1];
          }
        }
      }
    }
    return convert66Marks;
  }

  public float[][] getConvert3DMarks(float aspect) {
    float[][] convert3DMarks = null;
    if (m3DMarks != null) {
      float[][] srcPoints = m3DMarks;
      // Writes in place as well, so m3DMarks itself holds the mapped coordinates afterwards.
      convert3DMarks = srcPoints;
      Point size = getAspectSize(aspect);
      Matrix matrix = new Matrix();
      matrix.setRectToRect(
          new RectF(0, 0, mPreWidth, mPreHeight),
          new RectF(0, 0, size.x, size.y),
          Matrix.ScaleToFit.CENTER
      );
      float[] srcPoint = new float[2];
      float[] dstPoint = new float[2];
      for (int i = 0; i < srcPoints.length; i++) {
        // Points are stored as x, y, z triples, so a row needs 198 floats. Only x and y are
        // mapped, and z is left unchanged.
        if (srcPoints[i] != null && srcPoints[i].length >= 3 * 66) {
          for (int j = 0; j < 66; j++) {
            srcPoint[0] = srcPoints[i][3 * j];
            srcPoint[1] = srcPoints[i][3 * j + 1];
            matrix.mapPoints(dstPoint, srcPoint);
            convert3DMarks[i][3 * j] = dstPoint[0];
            convert3DMarks[i][3 * j + 1] = dstPoint[1];
          }
        }
      }
    }
    return convert3DMarks;
  }

  public float[][] getConvertTrans(float aspect) {
    float[][] convertTran = null;
    if (mTran != null) {
      float[][] srcPoints = mTran;
      // Writes in place into mTran and returns it.
      convertTran = srcPoints;
      Point size = getAspectSize(aspect);
      Matrix matrix = new Matrix();
      matrix.setRectToRect(
          new RectF(0, 0, mPreWidth, mPreHeight),
          new RectF(0, 0, size.x, size.y),
          Matrix.ScaleToFit.CENTER
      );
      float[] srcPoint = new float[2];
      float[] dstPoint = new float[2];
      for (int i = 0; i < srcPoints.length; i++) {
        // Every row is read as x/y pairs of any length. With an odd length, such as 5, indices 0
        // to 3 are mapped and the last float is left untouched.
        if (srcPoints[i] != null && srcPoints[i].length > 0) {
          for (int j = 0; j < srcPoints[i].length / 2; j++) {
            srcPoint[0] = srcPoints[i][2 * j];
            srcPoint[1] = srcPoints[i][2 * j + 1];
            matrix.mapPoints(dstPoint, srcPoint);
            convertTran[i][2 * j] = dstPoint[0];
            convertTran[i][2 * j + 1] = dstPoint[1];
          }
        }
      }
    }
    return convertTran;
  }

  /**
   * Returns the same size the getConvert methods map into, so callers can size the output to match
   * the converted points.
   */
  public Point getConvertPictureSize(float aspect) {
    return getAspectSize(aspect);
  }

  // Fits the given height/width ratio into the landscape picture size, rounded down to multiples of 4.
  private Point getAspectSize(float aspect) {
    int width = mPictureWidth;
    int height = mPictureHeight;
    // Orients the picture as landscape: a 3000x4000 picture is handled as width 4000 and height
    // 3000.
    if (width < height) {
      width = mPictureHeight;
      height = mPictureWidth;
    }
    // With a zero aspect or a zero side, the landscape size is returned without fitting or
    // rounding.
    if (aspect != 0 && width != 0 && height != 0) {
      int targetWidth = (int) (height / aspect);
      int targetHeight;
      // Example with 4000x3000: aspect 0.75 gives a width of 3000/0.75 = 4000, which fits, so the
      // result is 4000x3000. Aspect 0.5 gives 6000, which is too wide, so the width becomes 4000
      // and the height 4000*0.5 = 2000.
      if (targetWidth > width) {
        targetHeight = (int) (width * aspect);
        targetWidth = width;
      } else {
        targetHeight = height;
      }
      targetHeight = targetHeight > height ? height : targetHeight;
      // Rounds both sides down to a multiple of 4; for example, 1001 becomes 1000.
      targetWidth = (targetWidth / 4) * 4;
      targetHeight = (targetHeight / 4) * 4;
      return new Point(targetWidth, targetHeight);
    } else {
      return new Point(width, height);
    }
  }
}
