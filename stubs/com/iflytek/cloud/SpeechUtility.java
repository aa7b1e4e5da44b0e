// Stand-in for iFlytek MSC's com.iflytek.cloud.SpeechUtility: there is no speech engine to set
// up here, so creating the utility needs nothing.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private SpeechUtility() {
    }

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
