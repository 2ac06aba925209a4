/*
 * Probes the device's H.264 encoder to choose an encoder configuration and reports whether every
 * output frame can be a key frame. selectCodec tries strategy 1 (key-frame interval 0), then the
 * default (interval 1), on the caller's codec. It stores the winner in the static strategy so
 * later calls try only that one, and records use_ffmpeg in BZSpUtils when neither configures.
 * isAllKeyFrameEnabled runs that probe on a throwaway 480x864 encoder and keeps a positive answer
 * in allKeyFrameEnabled.
 */
package com.cydelor.bzmedia.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import com.cydelor.bzmedia.utils.BZLogUtil;
import com.cydelor.bzmedia.utils.BZSpUtils;

public class MediaCodecUtil {

    /**
     * -1 means not yet probed; 1 or 0 names the strategy that configured successfully.
     */
    private static int strategy = -1;
    /**
     * Once true, isAllKeyFrameEnabled returns at once without building another encoder.
     */
    private static boolean allKeyFrameEnabled = false;

    /**
     * 是否全关键帧
     */
    public static boolean isAllKeyFrameEnabled() {
        if (allKeyFrameEnabled) {
            BZLogUtil.d( "bz_MediaCodecUtil", "allKeyFrameIsEnable4MediaCode");
            return true;
        }
        // Below API 18 no probe runs and the stored flag is returned, false unless set earlier.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            MediaCodec mediaCodec = null;
            try {
                // These settings exist only to test configure: surface input, 8388608 bits per
                // second (8 x 1024 x 1024), CBR from API 21.
                MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 480, 864);
                mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 8388608);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
                }
                mediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);

                // Every frame is a key frame only under strategy 1 (interval 0); the default
                // strategy's interval 1 is not.
                allKeyFrameEnabled = selectCodec(mediaCodec, mediaFormat) == mediaCodec && strategy == 1;
                BZLogUtil.w( "bz_MediaCodecUtil", "MediaFormat: " + mediaFormat);
            } catch (Throwable e) {
                BZLogUtil.e( "bz_MediaCodecUtil", e);
            } finally {
                // The probe encoder is released whenever it was created, whether configure
                // succeeded or not.
                if (mediaCodec != null) {
                    try {
                        mediaCodec.release();
                    } catch (Throwable e) {
                        BZLogUtil.e("bz_MediaCodecUtil", e);
                    }
                }
            }
        }
        if (allKeyFrameEnabled) {
            BZLogUtil.d( "bz_MediaCodecUtil", "allKeyFrameIsEnable4MediaCode");
        }
        return allKeyFrameEnabled;
    }

    public static MediaCodec selectCodec(MediaCodec mediaCodec,
                                         MediaFormat mediaFormat) {
        if (null == mediaCodec || null == mediaFormat) {
            BZLogUtil.e( "bz_MediaCodecUtil", "null==mediaCodec||null==format");
            return null;
        }

        boolean result;
        // With a stored strategy, only that one is tried; if it fails, use_ffmpeg is set and null
        // is returned, but the strategy stays stored.
        if (strategy >= 0) {
            if (strategy == 1) {
                result = tryStrategyOne(mediaCodec, mediaFormat);
            } else {
                result = tryDefaultStrategy(mediaCodec, mediaFormat);
            }

            if (!result) {
                BZSpUtils.put("use_ffmpeg", true);
                BZLogUtil.e("bz_MediaCodecUtil", "MediaFormat 没有合适的方案");
                return null;
            }

            return mediaCodec;
        }

        // On the first probe, strategy 1 wins if configure succeeds; otherwise the codec has been
        // reset and the default is tried, which stores 0 on success.
        result = tryStrategyOne(mediaCodec, mediaFormat);
        if (result) {
            strategy = 1;
            BZLogUtil.d("bz_MediaCodecUtil", "MediaFormat 采用方案1");
            return mediaCodec;
        }

        result = tryDefaultStrategy(mediaCodec, mediaFormat);

        if (result) {
            strategy = 0;
        } else {
            // strategy stays -1 here, so the next call probes both again.
            BZLogUtil.e("bz_MediaCodecUtil", "MediaFormat 没有合适的方案");
            BZSpUtils.put("use_ffmpeg", true);
            return null;
        }

        return mediaCodec;
    }

    /**
     * Writes its keys into the caller's format, so that format keeps frame rate 30 and interval 0
     * afterwards.
     */
    private static boolean tryStrategyOne (MediaCodec mediaCodec,
                                           MediaFormat mediaFormat) {
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 0);

        try {
            mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Throwable e) {
            BZLogUtil.e("bz_MediaCodecUtil", e);
            BZLogUtil.e("bz_MediaCodecUtil", "方案1 出错");

            // On failure the passed codec is reset, so the default strategy can configure it.
            try {
                mediaCodec.reset();
            } catch (Throwable throwable) {
                BZLogUtil.e("bz_MediaCodecUtil", throwable);
            }
            return false;
        }

        BZLogUtil.d( "bz_MediaCodecUtil", "MediaFormat 采用方案 1");
        return true;
    }

    /**
     * Interval 1 at 30 fps asks for roughly one key frame per 30 frames. On failure the codec is
     * stopped and released, so the caller cannot use it again.
     */
    private static boolean tryDefaultStrategy (MediaCodec mediaCodec,
                                               MediaFormat mediaFormat) {
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        try {
            mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Throwable e) {
            BZLogUtil.e( "bz_MediaCodecUtil", e);
            BZLogUtil.e( "bz_MediaCodecUtil", "默认方案 出错 fail !!!!!");

            try {
                mediaCodec.stop();
                mediaCodec.release();
            } catch (Throwable e1) {
                BZLogUtil.e( "bz_MediaCodecUtil", e1);
            }
            return false;
        }

        BZLogUtil.d( "bz_MediaCodecUtil", "MediaFormat 采用默认方案");
        return true;
    }
}
