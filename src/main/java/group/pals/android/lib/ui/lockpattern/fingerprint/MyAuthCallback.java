/*
 * Adapts FingerprintManagerCompat authentication callbacks into Handler messages: 100 for success,
 * 101 for a rejected attempt, 102 for an error and 103 for help, with the error or help code in
 * arg1. The message strings are dropped.
 */
package group.pals.android.lib.ui.lockpattern.fingerprint;

import android.os.Handler;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

public class MyAuthCallback extends FingerprintManagerCompat.AuthenticationCallback {

	private Handler handler = null;

	public MyAuthCallback(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onAuthenticationError(int errorCode, final CharSequence errorString) {
		super.onAuthenticationError(errorCode, errorString);
		// With a null handler, events are silently discarded after the superclass call.
		if (handler != null) {

			// 102: error
			handler.obtainMessage(102, errorCode, 0).sendToTarget();
		}
	}

	@Override
	public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
		super.onAuthenticationHelp(helpCode, helpString);
		if (handler != null) {
			// 103: help
			handler.obtainMessage(103, helpCode, 0).sendToTarget();
		}
	}

	@Override
	public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
		super.onAuthenticationSucceeded(result);
		if (handler != null) {
			// 100: success
			handler.obtainMessage(100).sendToTarget();
		}
	}

	@Override
	public void onAuthenticationFailed() {
		super.onAuthenticationFailed();
		if (handler != null) {
			// 101: a single failed attempt
			handler.obtainMessage(101).sendToTarget();
		}
	}
}
