/*
 * Defines the audio constants that AudioDecoder and AudioEncoder share: sample-format,
 * channel-format and sample-rate choices, and an AudioCodec enum that pairs each codec with the
 * integer id sent to the native MediaConvert calls. Subclasses reach those native methods by
 * inheriting through this class.
 */
package com.tutk.libmediaconvert;

public class AudioConvert extends MediaConvert {
    /**
     * Sample-format codes passed as sampleFmt; they are selector codes 0 and 1, not the widths the
     * names mention.
     */
    public static final int SAMPLE_FMT_8  = 0;
    public static final int SAMPLE_FMT_16 = 1;

    /**
     * Channel-format codes passed as channelFmt.
     */
    public static final int CHANNEL_FMT_MONO  = 0;
    public static final int CHANNEL_FMT_STERO = 1;

    /**
     * Rates in hertz, passed unchanged as sampleRate.
     */
    public static final int SAMPLE_RATE_8K  = 8000;
    public static final int SAMPLE_RATE_16K = 16000;

    public enum AudioCodec {
        AUDIO_CODEC_NONE(0),          ///< None
        AUDIO_CODEC_AAC_RAW(134),     ///< AAC RAW Format
        AUDIO_CODEC_AAC_ADTS(135),    ///< AAC ADTS Format
        AUDIO_CODEC_AAC_LATM(136),    ///< AAC LATM Format
        AUDIO_CODEC_G711U(137),       ///< G711 u-law
        AUDIO_CODEC_G711A(138),       ///< G711 a-law
        AUDIO_CODEC_ADPCM(139),       ///< ADPCM
        AUDIO_CODEC_PCM(140),         ///< Raw PCM
        AUDIO_CODEC_SPEEX(141),       ///< SPEEX
        AUDIO_CODEC_MP3(142),         ///< MP3
        AUDIO_CODEC_G726(143);        ///< G726

        /**
         * Native codec id, read through getValue when a converter is created.
         */
        private int value;

        private AudioCodec(int value) {
            this.value = value;
        }

        /**
         * Maps a native id back to its constant by checking each codec in turn; any id not listed,
         * including 0, yields AUDIO_CODEC_NONE, so callers never get null. For example, 137
         * returns AUDIO_CODEC_G711U and 200 returns AUDIO_CODEC_NONE.
         */
        public static AudioCodec getAudioCodec(int value) {
            if (value == AudioCodec.AUDIO_CODEC_AAC_ADTS.getValue()) return AudioCodec.AUDIO_CODEC_AAC_ADTS;
            if (value == AudioCodec.AUDIO_CODEC_AAC_LATM.getValue()) return AudioCodec.AUDIO_CODEC_AAC_LATM;
            if (value == AudioCodec.AUDIO_CODEC_AAC_RAW.getValue())  return AudioCodec.AUDIO_CODEC_AAC_RAW;
            if (value == AudioCodec.AUDIO_CODEC_G711U.getValue())    return AudioCodec.AUDIO_CODEC_G711U;
            if (value == AudioCodec.AUDIO_CODEC_G711A.getValue())    return AudioCodec.AUDIO_CODEC_G711A;
            if (value == AudioCodec.AUDIO_CODEC_ADPCM.getValue())    return AudioCodec.AUDIO_CODEC_ADPCM;
            if (value == AudioCodec.AUDIO_CODEC_PCM.getValue())      return AudioCodec.AUDIO_CODEC_PCM;
            if (value == AudioCodec.AUDIO_CODEC_SPEEX.getValue())    return AudioCodec.AUDIO_CODEC_SPEEX;
            if (value == AudioCodec.AUDIO_CODEC_MP3.getValue())      return AudioCodec.AUDIO_CODEC_MP3;
            if (value == AudioCodec.AUDIO_CODEC_G726.getValue())     return AudioCodec.AUDIO_CODEC_G726;
            return AudioCodec.AUDIO_CODEC_NONE;
        }

        public int getValue() {
            return this.value;
        }
    }
}
