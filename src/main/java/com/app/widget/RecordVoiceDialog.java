package com.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.R;
import com.app.listener.RecordCompleteListener;

import java.io.File;
import java.io.IOException;

/**
 * 录音框：按住说话时显示，用 MediaRecorder 录成 amr 文件，显示录音时长和音量；
 * 松手（dismiss）时结束录音，到了最长时间自己结束（auto = true），录好后回调 RecordCompleteListener。
 */
public class RecordVoiceDialog extends Dialog {
    private static final int DEFAULT_MAX_MS = 60 * 1000;
    private static final int DEFAULT_MIN_MS = 1000;
    private static final long TICK_MS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView timeView;
    private final TextView hintView;
    private final ProgressBar volumeView;
    private RecordCompleteListener listener;
    private MediaRecorder recorder;
    private File recordFile;
    private String recordId;
    private long startTime;
    private int maxMs;
    private int minMs;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (recorder == null) {
                return;
            }
            long elapsed = SystemClock.elapsedRealtime() - startTime;
            if (elapsed >= maxMs) {
                finishRecord(true);
                return;
            }
            long left = (maxMs - elapsed + 999) / 1000;
            timeView.setText((elapsed / 1000) + "''");
            hintView.setText(left <= 10 ? getContext().getString(R.string.record_voice_left_format, left)
                    : getContext().getString(R.string.record_voice_release_to_send));
            volumeView.setProgress(recorder.getMaxAmplitude());
            handler.postDelayed(this, TICK_MS);
        }
    };

    public RecordVoiceDialog(Context context) {
        this(context, false);
    }

    /**
     * @param overDialog 在另一个对话框上面打开：那个对话框已经压暗了背景，这里不再压暗
     */
    public RecordVoiceDialog(Context context, boolean overDialog) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.record_voice_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        timeView = (TextView) findViewById(R.id.record_voice_time);
        hintView = (TextView) findViewById(R.id.record_voice_hint);
        volumeView = (ProgressBar) findViewById(R.id.record_voice_volume);
        volumeView.setMax(32767);
        setCanceledOnTouchOutside(false);
        if (overDialog) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /** 开始录音，最长 60 秒，短于 1 秒的不算 */
    public void startRecord(String name) {
        startRecord(name, DEFAULT_MAX_MS, DEFAULT_MIN_MS);
    }

    /**
     * 开始录音。
     *
     * @param name  录音名（文件名不带扩展名），回调时原样给回
     * @param maxMs 最长时长，到了自己结束
     * @param minMs 最短时长，松手时还不够就丢掉这段录音
     */
    public void startRecord(String name, int maxMs, int minMs) {
        releaseRecorder();
        File dir = new File(getContext().getFilesDir(), "voice");
        dir.mkdirs();
        recordFile = new File(dir, name + ".amr");
        recordId = name;
        this.maxMs = maxMs;
        this.minMs = minMs;
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(recordFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            // 没有录音权限或麦克风被占用
            releaseRecorder();
            Toast.makeText(getContext(), R.string.record_voice_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        timeView.setText("0''");
        hintView.setText(R.string.record_voice_release_to_send);
        volumeView.setProgress(0);
        show();
        handler.postDelayed(tick, TICK_MS);
    }

    public void setOnRecordCompleteListener(RecordCompleteListener listener) {
        this.listener = listener;
    }

    /** 关闭录音框即结束录音（用户松手） */
    @Override
    public void dismiss() {
        finishRecord(false);
        super.dismiss();
    }

    /** 结束录音：够长就回调，太短就删掉文件并提示 */
    private void finishRecord(boolean auto) {
        if (recorder == null) {
            return;
        }
        handler.removeCallbacks(tick);
        long elapsed = Math.min(SystemClock.elapsedRealtime() - startTime, maxMs);
        boolean stopped = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // 还没录到数据就停止
            stopped = false;
        }
        releaseRecorder();
        if (!stopped || elapsed < minMs) {
            recordFile.delete();
            Toast.makeText(getContext(), R.string.record_voice_too_short, Toast.LENGTH_SHORT).show();
            return;
        }
        int seconds = Math.max(1, Math.round(elapsed / 1000f));
        if (listener != null) {
            listener.OnRecordComplete(recordFile.getAbsolutePath(), recordId, seconds, auto);
        }
    }

    private void releaseRecorder() {
        handler.removeCallbacks(tick);
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
