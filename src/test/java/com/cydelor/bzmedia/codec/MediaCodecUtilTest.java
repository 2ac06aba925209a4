package com.cydelor.bzmedia.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaCodecUtilTest {

    /** The device's AVC encoder takes I-frame interval 0, so every frame can be a key frame. */
    @Test
    public void probesTheEncoderAndKeepsItsStrategy() throws Exception {
        assertTrue(MediaCodecUtil.isAllKeyFrameEnabled());

        MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 480, 864);
        assertSame(codec, MediaCodecUtil.selectCodec(codec, format));
        assertEquals(0, format.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL));
        assertNull(MediaCodecUtil.selectCodec(null, format));
        codec.release();
    }
}
