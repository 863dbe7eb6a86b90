/*
 * Fixed MediaRecorder settings for voice messages: microphone input, an MPEG-4 container with AAC
 * audio, 44.1 kHz sampling and 64 kbit/s encoding.
 */
package com.example.vibechat

import android.media.MediaRecorder

object ChatRecorderConstants {
    const val AUDIO_SOURCE = MediaRecorder.AudioSource.MIC
    const val OUTPUT_FORMAT = MediaRecorder.OutputFormat.MPEG_4
    const val AUDIO_ENCODER = MediaRecorder.AudioEncoder.AAC
    const val AUDIO_SAMPLING_RATE = 44100
    const val AUDIO_ENCODING_BIT_RATE = 64000
}
