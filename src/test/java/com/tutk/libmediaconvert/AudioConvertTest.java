/*
 * Passes a PCM ramp through the G.711 u-law encoder and decoder at 8 kHz, mono, 16-bit, and checks
 * that each sample comes back within the codec's error. It also checks that create refuses ADPCM
 * for encoding and NONE for decoding. Each coder is created before encode or decode and released
 * afterwards.
 */
package com.tutk.libmediaconvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tutk.libmediaconvert.AudioConvert.AudioCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioConvertTest {

    @Test
    public void g711EncodeThenDecodeGivesBackThePcm() {
        int n = 800;
        byte[] pcm = new byte[2 * n];
        for (int i = 0; i < n; i++) {
            // The ramp starts at -16000 and rises in steps of 40, so with 800 samples the last is
            // 15960 and both signs are covered. Each sample is stored little-endian, low byte
            // first.
            int s = i * 40 - 16000;
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        AudioEncoder encoder = new AudioEncoder();
        AudioDecoder decoder = new AudioDecoder();
        assertTrue(encoder.create(AudioCodec.AUDIO_CODEC_G711U, AudioConvert.SAMPLE_RATE_8K,
                AudioConvert.CHANNEL_FMT_MONO, AudioConvert.SAMPLE_FMT_16));
        assertTrue(decoder.create(AudioCodec.AUDIO_CODEC_G711U, AudioConvert.SAMPLE_RATE_8K,
                AudioConvert.CHANNEL_FMT_MONO, AudioConvert.SAMPLE_FMT_16));

        byte[] g711 = new byte[n];
        // u-law packs each 16-bit sample into one byte, so 1600 PCM bytes encode to 800 bytes and
        // decode back to 1600.
        assertEquals(n, encoder.encode(pcm, pcm.length, g711));
        byte[] back = new byte[2 * n];
        assertEquals(2 * n, decoder.decode(g711, n, back));
        for (int i = 0; i < n; i++) {
            // Rebuilds the signed sample: the low byte is masked so it does not sign-extend, the
            // high byte keeps its sign, and the cast to short drops the extra bits.
            int in = (short) ((pcm[2 * i] & 0xFF) | pcm[2 * i + 1] << 8);
            int out = (short) ((back[2 * i] & 0xFF) | back[2 * i + 1] << 8);
            // u-law keeps about 4 bits of mantissa: the error grows with the level
            assertTrue(in + " -> " + out, Math.abs(in - out) <= 16 + Math.abs(in) / 16);
        }
        encoder.release();
        decoder.release();
    }

    @Test
    public void unsupportedCodecIsRefused() {
        assertFalse(new AudioEncoder().create(AudioCodec.AUDIO_CODEC_ADPCM, AudioConvert.SAMPLE_RATE_8K,
                AudioConvert.CHANNEL_FMT_MONO, AudioConvert.SAMPLE_FMT_16));
        assertFalse(new AudioDecoder().create(AudioCodec.AUDIO_CODEC_NONE, AudioConvert.SAMPLE_RATE_8K,
                AudioConvert.CHANNEL_FMT_MONO, AudioConvert.SAMPLE_FMT_16));
    }
}
