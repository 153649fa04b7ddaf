/*
 * Encodes a 64x48 image as a JPEG, with the left half red and the right half blue. The MJPEG
 * VideoDecoder then decodes it into a buffer of four bytes per pixel. The decoder reports width
 * and height through info, and the test checks the corner colours by byte position.
 */
package com.tutk.libmediaconvert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class VideoDecoderTest {

    @Test
    public void mjpegFrameDecodesToRgbaPictureOfItsSize() throws Exception {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, x < 32 ? 0xFF0000 : 0x0000FF);
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        byte[] frame = jpeg.toByteArray();

        VideoDecoder decoder = new VideoDecoder();
        assertTrue(decoder.create(VideoDecoder.VideoCodec.VIDEO_CODEC_MJPEG));
        // At four bytes per pixel, the buffer is 64 * 48 * 4 = 12288 bytes.
        byte[] picture = new byte[64 * 48 * 4];
        int[] info = new int[2];
        assertTrue(decoder.decode(frame, frame.length, picture, info, 0));
        decoder.release();

        assertArrayEquals(new int[]{64, 48}, info);
        int last = picture.length - 4;   // bottom right: blue
        // In RGBA order, byte 0 is red and byte 2 is blue, so the top-left pixel must be strongly
        // red and the pixel starting at length - 4 strongly blue. The loose thresholds allow for
        // JPEG loss.
        assertTrue((picture[0] & 0xFF) > 200 && (picture[2] & 0xFF) < 50);
        assertTrue((picture[last + 2] & 0xFF) > 200 && (picture[last] & 0xFF) < 50);
    }
}
