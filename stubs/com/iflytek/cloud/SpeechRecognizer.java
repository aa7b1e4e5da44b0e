// Stand-in for iFlytek MSC's com.iflytek.cloud.SpeechRecognizer. Speech recognition (iFlytek's
// cloud engine) cannot be had on this machine: startListening accepts the request and then
// reports an error to the listener on the main thread, which is the callers' error path.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechRecognizer {

    // 本机无识别引擎
    private static final int ERROR_NO_ENGINE = -1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        return new SpeechRecognizer();
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startListening(final RecognizerListener listener) {
        cancel();
        pending = new Runnable() {
            @Override
            public void run() {
                pending = null;
                listener.onError(new SpeechError(ERROR_NO_ENGINE, "speech recognition is not available"));
            }
        };
        handler.post(pending);
        return ErrorCode.SUCCESS;
    }

    public void stopListening() {
    }

    public void cancel() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }
}
