/*
 * Runs fingerprint or biometric authentication and forwards every outcome to one AuthCallback. On
 * API 28 and up a BiometricPrompt is built in the constructor; below that FingerprintManager is
 * used. startAuthentication only begins when isFingerprintAvailable is true. cancelAuthentication
 * only acts after a start, because it is keyed on the cancellation signal that a start creates.
 */
package app.util;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

public class FingerprintHelper {
    private final AuthCallback callback;
    private CancellationSignal cancellationSignal;
    private final Context context;
    private FingerprintManager fingerprintManager;
    private BiometricPrompt biometricPrompt;

    /**
     * onHelp is only reached on the FingerprintManager path; the BiometricPrompt callback never
     * calls it.
     */
    public interface AuthCallback {
        void onError(int errorCode, CharSequence message);
        void onFailed();
        void onHelp(CharSequence message);
        void onSucceeded();
    }

    public FingerprintHelper(Context context, AuthCallback authCallback) {
        this.context = context;
        this.callback = authCallback;
        if (Build.VERSION.SDK_INT >= 28) {
            initBiometricPrompt();
        } else {
            // Only on this path is fingerprintManager set; on API 28 and up it stays null and is
            // never read.
            this.fingerprintManager = (FingerprintManager) context.getSystemService(FingerprintManager.class);
        }
    }

    private void initBiometricPrompt() {
        if (Build.VERSION.SDK_INT >= 28) {
            // The context must be a FragmentActivity or the cast throws during construction. The
            // main executor delivers the callbacks on the main thread.
            this.biometricPrompt = new BiometricPrompt((FragmentActivity) this.context, ContextCompat.getMainExecutor(this.context), new BiometricPrompt.AuthenticationCallback() {
                // Authentication error
                @Override
                public void onAuthenticationError(int errorCode, CharSequence message) {
                    FingerprintHelper.this.callback.onError(errorCode, message);
                }

                // Authentication failed
                @Override
                public void onAuthenticationFailed() {
                    FingerprintHelper.this.callback.onFailed();
                }

                // Authentication succeeded
                @Override
                public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult authenticationResult) {
                    FingerprintHelper.this.callback.onSucceeded();
                }
            });
        }
    }

    public boolean isFingerprintAvailable() {
        if (Build.VERSION.SDK_INT >= 28) {
            // Treats canAuthenticate returning 0 (success) as available; any other result makes
            // startAuthentication do nothing.
            return BiometricManager.from(this.context).canAuthenticate(15) == 0;
        }
        // Needs all three: a manager, detected hardware and at least one enrolled fingerprint.
        return this.fingerprintManager != null && this.fingerprintManager.isHardwareDetected() && this.fingerprintManager.hasEnrolledFingerprints();
    }

    public void startAuthentication() {
        if (isFingerprintAvailable()) {
            // This signal is handed only to FingerprintManager; on the BiometricPrompt path it only
            // marks that an authentication was started.
            this.cancellationSignal = new CancellationSignal();
            if (Build.VERSION.SDK_INT >= 28) {
                // The result arrives through the callback registered in initBiometricPrompt, not
                // here.
                this.biometricPrompt.authenticate(new BiometricPrompt.PromptInfo.Builder().setTitle("Fingerprint Authentication").setSubtitle("Use your fingerprint to authenticate").setNegativeButtonText("Cancel").setAllowedAuthenticators(15).build());
                return;
            }
            // Passes no crypto object, flags 0 and no handler, with the shared signal so
            // cancelAuthentication can stop it.
            this.fingerprintManager.authenticate(null, this.cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence charSequence) {
                    FingerprintHelper.this.callback.onError(errorCode, charSequence);
                }

                @Override
                public void onAuthenticationFailed() {
                    FingerprintHelper.this.callback.onFailed();
                }

                @Override
                public void onAuthenticationHelp(int helpCode, CharSequence charSequence) {
                    FingerprintHelper.this.callback.onHelp(charSequence);
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult authenticationResult) {
                    FingerprintHelper.this.callback.onSucceeded();
                }
            }, null);
        }
    }

    public void cancelAuthentication() {
        if (this.cancellationSignal != null) {
            // On the prompt path the prompt itself must be cancelled, since the signal was never
            // handed to it.
            if (Build.VERSION.SDK_INT >= 28 && this.biometricPrompt != null) {
                this.biometricPrompt.cancelAuthentication();
            }
            this.cancellationSignal.cancel();
            // Clearing the signal makes a repeated cancel a no-op until the next start.
            this.cancellationSignal = null;
        }
    }
}
