/*
 * A transparent activity that asks for strong biometric authentication and then reopens the
 * encrypted preferences holding the database password. getPreferences builds an AES-256 GCM key
 * spec for the keystore alias, optionally bound to user authentication for a number of seconds. It
 * gets or creates the master key with that spec and opens the encrypted preferences file,
 * rethrowing I/O failures as GeneralSecurityException. onCreate shows the prompt only on a fresh
 * start, and a successful authentication calls getPreferences again while the key is unlocked.
 * Either way, finishWithPreferences stores the preferences, or null, on SdeDataApplication, sets
 * the result code and closes without animation.
 */
package com.zenlabex.jp.sde4sd.commons.database.sqlcipher;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.data.SdeDataApplication;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * <b>生体認証プロンプト</b>
 * <p>
 *  データベースパスワードを保持する暗号化SharedPreferencesを開けなかった場合
 *  (鍵の認証有効期間切れ等)に、SdeCntlTopActivityから起動される透明なActivity。<br>
 *  生体認証(BIOMETRIC_STRONG)に成功すると暗号化SharedPreferencesを開き直して
 *  SdeDataApplicationに渡し、失敗・キャンセル時はnullを渡す。
 *  結果はonActivityResult(235)で受け取られる。
 */
public class SdeExecSqlBiometricPromptActivity extends FragmentActivity {

    private static final String LOG_TAG = "SdeExecSqlBiometricPromptActivity";

    /**
     * <b>暗号化SharedPreferencesの取得</b>
     * <p>
     *  キーストアの別名 sqlcipheralias のAES-256/GCM鍵(無ければ作成)で、
     *  パスワードファイル sqlitePassword を開く。<br>
     *  useBiometric の場合、鍵は生体認証後 durationSec 秒だけ使用できる。
     *  鍵が使えない場合(UserNotAuthenticatedException等)は例外を投げる。
     *
     * @param context コンテキスト
     * @param useBiometric 生体認証を要求する鍵とするか
     * @param durationSec 認証の有効期間(秒)。useBiometric の時のみ使用
     * @return 暗号化SharedPreferences(null は返さない)
     * @throws GeneralSecurityException 鍵の作成・使用やファイルの読み込みに失敗した場合
     */
    public static SharedPreferences getPreferences(Context context, boolean useBiometric, int durationSec)
            throws GeneralSecurityException {
        // MasterKeys requires a 256-bit GCM key with no padding and both encrypt and decrypt
        // purposes. It creates the key only when the alias does not exist yet, so these parameters
        // take effect on the first call only.
        KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(SdeExecSql.ANDROID_KEYSTORE_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256);
        // Because the spec only matters at creation, an existing key keeps the authentication
        // binding it was made with, whatever useBiometric is on this call.
        if (useBiometric) {
            builder.setUserAuthenticationRequired(true)
                    .setUserAuthenticationValidityDurationSeconds(durationSec);
        }
        try {
            String mainKeyAlias = MasterKeys.getOrCreate(builder.build());
            return EncryptedSharedPreferences.create(SdeExecSql.DATABASE_PASSWORD_FILE_NAME,
                    mainKeyAlias,
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        } catch (IOException e) {
            // Wrapped so that callers handle a single checked exception type for every failure to
            // open the file.
            throw new GeneralSecurityException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The prompt keeps its state in a retained fragment: after a configuration change only the
        // callback is attached again, the running authentication is not restarted.
        BiometricPrompt prompt = new BiometricPrompt(this, ContextCompat.getMainExecutor(this),
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        // The callback runs on the main executor. Opening the preferences here
                        // falls inside the validity window this authentication has just started.
                        SharedPreferences preferences = null;
                        try {
                            preferences = getPreferences(SdeExecSqlBiometricPromptActivity.this, true, getDuration());
                        } catch (GeneralSecurityException e) {
                            // A failed open is logged and falls through as null, so the caller
                            // sees the same outcome as a cancel.
                            SdeCmnLogTrace.e(LOG_TAG, "onAuthenticationSucceeded# GeneralSecurityException", e);
                        }
                        finishWithPreferences(preferences);
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                        // Covers the negative button, lockout and missing enrolment alike, and all
                        // of them report null. A single unrecognised attempt goes to
                        // onAuthenticationFailed, which is not overridden, so the prompt stays up
                        // for another try.
                        SdeCmnLogTrace.w(LOG_TAG, "onAuthenticationError# " + errorCode + " " + errString);
                        finishWithPreferences(null);
                    }
                });

        // savedInstanceState is non-null only after recreation, when the prompt from the first
        // creation is still showing.
        if (savedInstanceState == null) {
            // BIOMETRIC_STRONG without device credentials is why the builder requires a negative
            // button text.
            BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(getString(R.string.user_authenticate))
                    .setNegativeButtonText(getString(R.string.cancel))
                    .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                    .build();
            prompt.authenticate(promptInfo);
        }
    }

    /**
     * 認証有効期間(秒)。SdeExecSql.initialize で保存された値で、最小値は
     * INFORMATION_DATABASE_DURATION_DEFAULT(保存値が0の種別でも生体認証鍵の条件を満たすため)。
     */
    private int getDuration() {
        // Reads the duration saved by initialize. A missing entry gives the default, and a stored
        // value below the default is raised to it, so a stored 0 yields the default.
        SharedPreferences databaseInformationPref = getSharedPreferences(SdeExecSql.DATABASE_INFORMATION_PREF_NAME, Context.MODE_PRIVATE);
        int duration = databaseInformationPref.getInt(SdeExecSql.KEY_INITIALIZE_DURATION, SdeExecSql.INFORMATION_DATABASE_DURATION_DEFAULT);
        return Math.max(duration, SdeExecSql.INFORMATION_DATABASE_DURATION_DEFAULT);
    }

    /**
     * 結果をSdeDataApplicationに渡して終了する。呼び出し元はIntentがnullだと結果を
     * 読まないため、常に空のIntentを返す。
     */
    private void finishWithPreferences(SharedPreferences preferences) {
        ((SdeDataApplication) getApplication()).setSqlitePasswordPreference(preferences);
        // RESULT_OK only when the preferences were opened. The empty Intent is sent in both cases.
        setResult(preferences != null ? RESULT_OK : RESULT_CANCELED, new Intent());
        finish();
        // Called right after finish so that the transparent activity leaves without a visible
        // transition.
        overridePendingTransition(0, 0);
    }
}
