/*
 * Wraps one native video decoder: create picks a codec and stores the native handle, decode passes
 * one compressed buffer, an output buffer and an info array to it, and release frees the handle.
 * Unlike the audio classes it does not extend MediaConvert; it calls the static natives by class
 * name, which works because both share a package.
 */
package com.tutk.libmediaconvert;

public class VideoDecoder {
    public static final int DECODE_MAX_WIDTH  = 1920;
    public static final int DECODE_MAX_HEIGHT = 1088;

    public enum VideoCodec {
        VIDEO_CODEC_NONE(0),         ///< None
        VIDEO_CODEC_MPEG4(76),       ///< MPEG4
        VIDEO_CODEC_H263(77),        ///< H263
        VIDEO_CODEC_H264(78),        ///< H264
        VIDEO_CODEC_MJPEG(79),       ///< MJPEG
        VIDEO_CODEC_HEVC(80);        ///< HEVC
        private int value;

        private VideoCodec(int value) {
            this.value = value;
        }

        /**
         * Returns VIDEO_CODEC_NONE for any id not listed, so 78 gives VIDEO_CODEC_H264 and 81
         * gives VIDEO_CODEC_NONE.
         */
        public static VideoCodec getVideoCodec(int value) {
            if (value == VideoCodec.VIDEO_CODEC_MPEG4.getValue()) return VIDEO_CODEC_MPEG4;
            if (value == VideoCodec.VIDEO_CODEC_H263.getValue())  return VIDEO_CODEC_H263;
            if (value == VideoCodec.VIDEO_CODEC_H264.getValue())  return VIDEO_CODEC_H264;
            if (value == VideoCodec.VIDEO_CODEC_MJPEG.getValue()) return VIDEO_CODEC_MJPEG;
            if (value == VideoCodec.VIDEO_CODEC_HEVC.getValue())  return VIDEO_CODEC_HEVC;
            return VideoCodec.VIDEO_CODEC_NONE;
        }

        public int getValue() {
            return this.value;
        }
    }

    private long handle;

    public synchronized final boolean create(VideoCodec codec) {
        handle = MediaConvert.nativeCreateVideoDecoder(codec.getValue());
        return handle != 0;
    }

    public synchronized final boolean decode(byte[] inBuf,
                                             int inBufLen,
                                             byte[] outBuf,
                                             int[] outInfo,
                                             int videoFmt) {

        // Collapses the native count to a boolean: any positive result is success, and zero or a
        // negative result is failure.
        return MediaConvert.nativeDecodeVideo(handle, inBuf, inBufLen, outBuf, outInfo, videoFmt) > 0;
    }

    public synchronized final void release() {
        MediaConvert.nativeReleaseVideoDecoder(handle);
    }
}
