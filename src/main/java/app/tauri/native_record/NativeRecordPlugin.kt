/*
 * Records microphone audio for a Tauri app on Android, then rewrites the raw AAC stream into an
 * MP4 container. The start, stop, cancel, pause and resume commands and the permission callback
 * post their work to a main-looper handler, so the single `recording` slot, the noisy-audio
 * receiver and the 100 ms meter loop are handled on one thread. Copying runs on a new thread and
 * resolves the invoke from there. A start goes through a microphone check and then beginRecording;
 * pause and resume keep the elapsed-time bookkeeping; stop and cancel call release, which tears
 * everything down and clears `recording`.
 */
package app.tauri.native_record

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.os.SystemClock
import android.provider.Settings
import androidx.core.content.ContextCompat
import app.tauri.PermissionState
import app.tauri.annotation.Command
import app.tauri.annotation.Permission
import app.tauri.annotation.PermissionCallback
import app.tauri.annotation.TauriPlugin
import app.tauri.plugin.Invoke
import app.tauri.plugin.JSObject
import app.tauri.plugin.Plugin
import java.io.File
import java.nio.ByteBuffer
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.min

@TauriPlugin(
    permissions = [Permission(strings = [Manifest.permission.RECORD_AUDIO], alias = "microphone")]
)
class NativeRecordPlugin(@JvmField val activity: Activity) : Plugin(activity) {
    /**
     * Main-thread handler that the commands post to, so they run one at a time in order.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Set only after MediaRecorder.start succeeds and cleared by release; start rejects while it
     * is non-null.
     */
    @JvmField var recording: Recording? = null
    /**
     * Holds the start invoke while permission is requested, because the callback prefers it over
     * the invoke it is handed.
     */
    @JvmField var pendingInvoke: Invoke? = null

    /**
     * Fires on ACTION_AUDIO_BECOMING_NOISY and pauses with reason "audio_route"; beginRecording
     * registers it and release unregisters it.
     */
    private val noisyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            handler.post { pauseRecording("audio_route") }
        }
    }

    // Reports the input level every 100 ms and pauses when a call takes over the audio.
    private val meterRunnable = object : Runnable {
        override fun run() {
            // Returning without re-posting is what ends the loop once release has cleared
            // `recording`.
            val active = recording ?: return
            if (!active.paused) {
                if (audioManager.mode == AudioManager.MODE_IN_CALL || audioManager.mode == AudioManager.MODE_IN_COMMUNICATION) {
                    pauseRecording("interruption")
                } else {
                    val amplitude = try { active.recorder.maxAmplitude } catch (_: Exception) { 0 }
                    // Peak amplitude in dBFS against the 16-bit maximum; zero or an exception maps
                    // to the -60 dB floor.
                    val db = if (amplitude > 0) 20 * log10(amplitude / 32767.0) else -60.0
                    // Maps -60..0 dB onto 0..1, for example amplitude 3277 ≈ -20 dB gives
                    // (−20+60)/60 ≈ 0.67.
                    val level = max(0.0, min(1.0, (db + 60) / 60))
                    active.tick += 1
                    val data = JSObject().apply {
                        put("type", "level")
                        put("level", level)
                        // Elapsed time is the accumulated pausedMs plus the time since the current
                        // run began at startedAtMs.
                        put("elapsedMs", active.pausedMs + if (active.paused) 0L else SystemClock.elapsedRealtime() - active.startedAtMs)
                    }
                    // Every 50 ticks, about 5 s, free storage is attached; a StatFs failure only
                    // leaves the field out.
                    if (active.tick % 50 == 0) {
                        try { StatFs(activity.filesDir.path).availableBytes } catch (_: Exception) { null }?.let { data.put("freeBytes", it) }
                    }
                    emitEvent(data)
                }
            }
            // Re-posts even while paused, so level events come back after a resume without
            // anything restarting the loop.
            handler.postDelayed(this, 100)
        }
    }

    @Command
    fun start(invoke: Invoke) {
        handler.post {
            if (recording != null) {
                invoke.reject("已有录音正在进行")
                return@post
            }
            // When the microphone is not granted, microphonePermissionResult continues into
            // beginRecording after the request.
            if (getPermissionState("microphone") != PermissionState.GRANTED) {
                pendingInvoke = invoke
                requestPermissionForAlias("microphone", invoke, "microphonePermissionResult")
                return@post
            }
            beginRecording(invoke)
        }
    }

    @Command
    fun stop(invoke: Invoke) {
        handler.post {
            val active = recording
            if (active == null) {
                invoke.reject("录音未开始")
                return@post
            }
            val args = try { invoke.parseArgs(StopArgs::class.java) } catch (error: Exception) {
                invoke.reject(error.message ?: "停止录音参数无效")
                return@post
            }
            // A running recorder is paused before it is stopped; any failure deletes both the raw
            // file and the output path and rejects.
            try {
                if (!active.paused) active.recorder.pause()
                active.recorder.stop()
            } catch (error: Exception) {
                release(active)
                File(active.args.path).delete()
                File(args.output).delete()
                invoke.reject("录音文件无效")
                return@post
            } finally {
                // Runs whether or not stop threw, so the meter, receiver, recorder and service are
                // gone before copying starts.
                release(active)
            }
            // Remuxing stays off the main thread; copyAudioTrack resolves or rejects the invoke
            // itself.
            Thread {
                copyAudioTrack(active.args.path, args.output, invoke)
            }.start()
        }
    }

    @Command
    fun finalize(invoke: Invoke) {
        // Remuxes an existing raw file named by input, and needs no active recording.
        val args = invoke.parseArgs(FinalizeArgs::class.java)
        Thread {
            copyAudioTrack(args.input, args.output, invoke)
        }.start()
    }

    @Command
    fun cancel(invoke: Invoke) {
        handler.post {
            // Deletes the raw file; cancel resolves even when nothing is recording.
            recording?.let {
                release(it)
                File(it.args.path).delete()
            }
            invoke.resolve()
        }
    }

    @Command
    fun pause(invoke: Invoke) {
        // Resolves when paused, already paused, or when there is no recording; rejects only when
        // recorder.pause throws.
        handler.post { if (pauseRecording("user") || recording == null) invoke.resolve() else invoke.reject("暂停录音失败") }
    }

    @Command
    fun resume(invoke: Invoke) {
        handler.post {
            recording?.also { active ->
                try {
                    // MediaRecorder.resume needs API 24 (N), so older systems reject here.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) throw IllegalStateException("当前系统版本不支持继续录音")
                    active.recorder.resume()
                    // Adds time since startedAtMs only if still running, then restarts the clock
                    // from now.
                    active.pausedMs += if (active.paused) 0L else SystemClock.elapsedRealtime() - active.startedAtMs
                    active.paused = false
                    active.startedAtMs = SystemClock.elapsedRealtime()
                    RecordingService.Companion.updateNotification(activity, active.args.title, false, active.pausedMs)
                    emitEvent(JSObject().apply { put("type", "resumed"); put("elapsedMs", active.pausedMs) })
                } catch (error: Exception) { invoke.reject(error.message ?: "当前系统暂时无法继续录音"); return@post }
            }
            invoke.resolve()
        }
    }

    @Command
    fun openSettings(invoke: Invoke) {
        try {
            // Opens this app's system details page; NEW_TASK allows launching outside the current
            // task.
            activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${activity.packageName}")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            invoke.resolve()
        } catch (error: Exception) {
            invoke.reject(error.message ?: "无法打开系统设置")
        }
    }

    @PermissionCallback
    fun microphonePermissionResult(invoke: Invoke) {
        // Passes the stored start invoke so beginRecording parses the original StartArgs.
        handler.post { beginRecording(pendingInvoke ?: invoke) }
    }

    // Copies the first audio track of the recording into an MP4 container at the output path.
    fun copyAudioTrack(input: String, output: String, invoke: Invoke) {
        val extractor = MediaExtractor()
        var muxer: MediaMuxer? = null
        try {
            extractor.setDataSource(input)
            // Takes the first track whose MIME type begins with "audio/"; with none, the catch
            // deletes the output and rejects.
            val track = (0 until extractor.trackCount).firstOrNull { extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true } ?: throw IllegalStateException("录音文件没有音轨")
            extractor.selectTrack(track)
            // Clears any earlier output before the muxer creates the file.
            File(output).delete()
            muxer = MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            val index = muxer.addTrack(extractor.getTrackFormat(track))
            muxer.start()
            // Each sample is read whole into this 256 KiB buffer; readSampleData returns a
            // negative size at end of stream, which ends the loop.
            val buffer = ByteBuffer.allocate(256 * 1024)
            val info = MediaCodec.BufferInfo()
            var writtenUs = 0L
            while (true) {
                val size = extractor.readSampleData(buffer, 0)
                if (size < 0) break
                // Each sample is written as a key frame with the extractor's own timestamp.
                info.set(0, size, extractor.sampleTime, MediaCodec.BUFFER_FLAG_KEY_FRAME)
                // The duration is the last sample's start time, so a final sample at 12,345,000 µs
                // reports 12345 ms.
                writtenUs = info.presentationTimeUs
                muxer.writeSampleData(index, buffer, info)
                extractor.advance()
            }
            muxer.stop()
            invoke.resolve(JSObject().apply { put("durationMs", writtenUs / 1000); put("sizeBytes", File(output).length()) })
        } catch (error: Exception) {
            // Removes any partial output on failure.
            File(output).delete()
            invoke.reject(error.message ?: "录音文件保存失败")
        } finally {
            // Muxer release errors are swallowed so the extractor is still released.
            try { muxer?.release() } catch (_: Exception) {}
            extractor.release()
        }
    }

    fun beginRecording(invoke: Invoke) {
        val args = try { invoke.parseArgs(StartArgs::class.java) } catch (error: Exception) {
            invoke.reject(error.message ?: "录音参数无效")
            return
        }
        // API 31 and later use the context-taking constructor.
        val recorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(activity) else @Suppress("DEPRECATION") MediaRecorder()
        try {
            File(args.path).parentFile?.mkdirs()
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            // Raw ADTS AAC, mono, 44.1 kHz at 64 kbps; stop or finalize later wraps it into MP4.
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            recorder.setAudioChannels(1)
            recorder.setAudioSamplingRate(44_100)
            recorder.setAudioEncodingBitRate(64_000)
            recorder.setOutputFile(args.path)
            recorder.prepare()
            // Notification toggle flips between pause and resume, always on the main thread.
            RecordingService.toggleListener = { handler.post { if (recording?.paused == true) resumeRecording() else pauseRecording("user") } }
            RecordingService.Companion.updateNotification(activity, args.title, false, 0)
            recorder.start()
        } catch (error: Exception) {
            // On failure, frees the recorder and stops RecordingService before rejecting.
            recorder.release(); activity.stopService(Intent(activity, RecordingService::class.java))
            invoke.reject(error.message ?: "无法开始录音，麦克风可能正被其他应用占用")
            return
        }
        recording = Recording(args, recorder)
        // Not exported, so only system broadcasts reach it.
        ContextCompat.registerReceiver(activity, noisyReceiver, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY), ContextCompat.RECEIVER_NOT_EXPORTED)
        handler.post(meterRunnable)
        // Resolves with freeBytes when StatFs succeeds, otherwise with an empty object.
        invoke.resolve(JSObject().apply { try { StatFs(activity.filesDir.path).availableBytes } catch (_: Exception) { null }?.let { put("freeBytes", it) } })
    }

    fun pauseRecording(reason: String): Boolean {
        val active = recording ?: return false
        if (active.paused) return true
        return try {
            // active.paused is false here, so the full run is added, for example startedAtMs
            // 10,000 and now 13,500 adds 3,500 ms.
            active.recorder.pause(); active.pausedMs += if (active.paused) 0L else SystemClock.elapsedRealtime() - active.startedAtMs; active.paused = true; RecordingService.Companion.updateNotification(activity, active.args.title, true, active.pausedMs)
            emitEvent(JSObject().apply { put("type", "paused"); put("reason", reason); put("elapsedMs", active.pausedMs) })
            true
        } catch (_: Exception) { false }
    }

    fun resumeRecording(): Boolean {
        val active = recording ?: return false
        // An already running recording counts as success.
        if (!active.paused) return true
        return try {
            // pausedMs is left unchanged because pauseRecording already folded the last run into
            // it.
            active.recorder.resume(); active.paused = false; active.startedAtMs = SystemClock.elapsedRealtime(); RecordingService.Companion.updateNotification(activity, active.args.title, false, active.pausedMs)
            emitEvent(JSObject().apply { put("type", "resumed"); put("elapsedMs", active.pausedMs) })
            true
        } catch (_: Exception) { false }
    }

    /**
     * Does nothing without a recording, so events after release are dropped; each event is tagged
     * with the recording id.
     */
    private fun emitEvent(data: JSObject) { recording?.let { val active = it; data.put("id", active.args.id); active.args.onEvent.send(data) } }
    /**
     * Stops the meter first, ignores unregister and stop failures, clears the toggle listener,
     * stops the service, then empties the recording slot.
     */
    fun release(active: Recording) { handler.removeCallbacks(meterRunnable); runCatching { activity.unregisterReceiver(noisyReceiver) }; runCatching { active.recorder.stop() }; active.recorder.release(); RecordingService.toggleListener = null; activity.stopService(Intent(activity, RecordingService::class.java)); recording = null }
}
