/*
 * Stand-in for the app's voice module (IVoiceChatService): voice works in every scene, and the
 * record view is a "Hold to talk" button. There is no microphone: holding it (a long press, then
 * the release) makes a clip file of the held length that holds silence (8 kHz, 8-bit mono WAV),
 * no real audio.
 */
package voice;

import android.content.Context;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yy.hiyo.voice.base.offlinevoice.IVoiceChatService;
import com.yy.hiyo.voice.base.offlinevoice.VoiceScene;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public final class VoiceChatService implements IVoiceChatService {
    private static final int RATE = 8000;

    @Override
    public boolean isVoiceValid(VoiceScene scene) {
        return true;
    }

    @Override
    public View createRecordView(Context context, VoiceScene scene, RecordListener listener) {
        TextView view = new TextView(context);
        view.setText("Hold to talk");
        view.setPadding(32, 16, 32, 16);
        view.setBackgroundColor(0xFFE0E0E0);
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM));
        long[] start = {0};
        view.setOnLongClickListener(v -> {
            start[0] = SystemClock.uptimeMillis();
            view.setText("Release to send");
            return true;
        });
        Runnable release = () -> {
            if (start[0] == 0) {
                return;
            }
            long duration = SystemClock.uptimeMillis() - start[0];
            start[0] = 0;
            view.setText("Hold to talk");
            File file = new File(new File(context.getCacheDir(), "voice"), "clip_" + System.currentTimeMillis() + ".wav");
            try {
                writeSilence(file, duration);
            } catch (IOException e) {
                return;
            }
            listener.onRecorded(file.getPath(), duration);
        };
        view.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                release.run();
            }
            return false;
        });
        view.setOnClickListener(v -> release.run());
        return view;
    }

    /** A WAV file of durationMs of silence. */
    private static void writeSilence(File file, long durationMs) throws IOException {
        int samples = (int) (durationMs * RATE / 1000);
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + samples).put("WAVE".getBytes()).put("fmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(samples);
        byte[] data = new byte[samples];
        Arrays.fill(data, (byte) 0x80);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(data);
        }
    }
}
