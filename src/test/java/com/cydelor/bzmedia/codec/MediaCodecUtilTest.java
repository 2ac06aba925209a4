/*
 * Tests how MediaCodecUtil chooses the AVC encoder's I-frame interval, using Robolectric's
 * ShadowMediaCodec. With the default shadow encoder, interval 0 is accepted: selectCodec returns
 * the same codec, writes 0 into the format, and gives null for a null codec. The second test
 * resets the static "strategy" to -1 and registers an encoder whose onConfigured rejects interval
 * 0. It then expects the same codec back, configured with interval 1. The finally block clears the
 * registered codecs and resets the field, so no other test sees either.
 */
package com.cydelor.bzmedia.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class MediaCodecUtilTest {

    /** The device's AVC encoder takes I-frame interval 0, so every frame can be a key frame. */
    @Test
    public void probesTheEncoderAndKeepsItsStrategy() throws Exception {
        assertTrue(MediaCodecUtil.isAllKeyFrameEnabled());

        MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 480, 864);
        assertSame(codec, MediaCodecUtil.selectCodec(codec, format));
        // selectCodec writes the chosen interval into the format that it was given.
        assertEquals(0, format.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL));
        assertNull(MediaCodecUtil.selectCodec(null, format));
        codec.release();
    }

    /** An encoder that refuses interval 0 is configured, and handed back, with the default interval 1. */
    @Test
    public void fallsBackToTheDefaultStrategyOnTheSameCodec() throws Exception {
        // Sets the static field that holds the chosen strategy to -1 before the probe, here and
        // again in finally, so a value left by another test is not used.
        ReflectionHelpers.setStaticField(MediaCodecUtil.class, "strategy", -1);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(64, 64,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    public void process(ByteBuffer in, ByteBuffer out) {
                    }

                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        // Only interval 0 is refused; any other value configures normally.
                        if (format.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL) == 0) {
                            throw new IllegalArgumentException("interval 0");
                        }
                    }
                }));
        try {
            MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 480, 864);
            assertSame(codec, MediaCodecUtil.selectCodec(codec, format));
            // The input format reflects the configuration that succeeded, which shows that the
            // fallback configured this same codec.
            assertEquals(1, codec.getInputFormat().getInteger(MediaFormat.KEY_I_FRAME_INTERVAL));
            codec.release();
        } finally {
            ShadowMediaCodec.clearCodecs();
            ReflectionHelpers.setStaticField(MediaCodecUtil.class, "strategy", -1);
        }
    }
}
