/*
 * Exposes a React Native module named NativeUtils that publishes build constants, opens the system
 * location settings and encrypts strings with AES. encryptAES pads the text with spaces to a
 * 16-character boundary, encrypts its bytes with a 32-byte key under a transformation the caller
 * chooses, and resolves the promise with the Base64 text. The static _encryptAES and encrypt
 * helpers hold no state, so native code can call them directly too.
 */
package com.quatelin.taipeifoodblogs.react;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.util.Base64;

import com.quatelin.taipeifoodblogs.BuildConfig;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class NativeUtilsModule extends ReactContextBaseJavaModule {

    private Promise mPurchaseVipPromise;

    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        }
    };


    public NativeUtilsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        getReactApplicationContext().addActivityEventListener(mActivityEventListener);
    }

    @Override
    public String getName() {
        return "NativeUtils";
    }

    @Override
    public Map<String, Object> getConstants() {

        // React Native reads this map when the module is set up and exposes the entries as
        // NativeUtils.versionName, versionCode, applicationId and buildType.
        Map<String, Object> constants = new HashMap<>();

        constants.put("versionName", BuildConfig.VERSION_NAME);
        constants.put("versionCode", BuildConfig.VERSION_CODE);
        constants.put("applicationId", BuildConfig.APPLICATION_ID);
        constants.put("buildType", BuildConfig.BUILD_TYPE);

        return constants;
    }

    @ReactMethod
    public void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        getCurrentActivity().startActivity(intent);
    }

    @ReactMethod
    public void encryptAES(String data, String key, String transformation, Promise promise) {
        try {
            String encrypted = _encryptAES(data, key, transformation);
            promise.resolve(encrypted);
        } catch (Exception e) {
            // Any exception from padding, encryption or encoding rejects the promise with the code
            // "encryption error" and the exception.
            promise.reject("encryption error", e);
        }
    }

    public static String _encryptAES(String data, String key, String transformation) throws Exception {

        // Pad with spaces; a whole block of 16 is added when the length is already a multiple of 16
        if (data.length() % 16 != 16) {
            String MOD = "";
            // Counts UTF-16 chars: a 20-char input gets 16 - 4 = 12 spaces and reaches 32. The
            // byte count matches only when every char encodes to one byte in the platform charset
            // that getBytes uses below.
            for (int i = 0; i < 16 - data.length() % 16; i++) {
                MOD += " ";
            }
            data = data + MOD;
        }
        byte[] const_to_encrypt = data.getBytes();
        byte[] encrypted = encrypt(const_to_encrypt, key, transformation);
        // Flag 0 is Base64.DEFAULT, which wraps lines every 76 chars and ends with a newline, so
        // JavaScript receives that newline as part of the string. For example, 32 ciphertext bytes
        // become 44 Base64 chars plus the newline.
        byte[] base64encrypt = Base64.encode(encrypted, 0);


        String aesString = new String(base64encrypt, StandardCharsets.UTF_8);


        return aesString;
    }

    public static byte[] encrypt(byte[] plaintext, String key, String transformation) throws Exception {
        // key bytes, zero-padded or cut to 32 bytes
        byte[] in_key = new byte[32];
        for (int i = 0; i < 32; i++) {
            in_key[i] = (byte) 0;
        }


        System.arraycopy(key.getBytes(), 0, in_key, 0, (key.getBytes().length < 32) ? key.getBytes().length : 32);
        // The spec is always 32 bytes long, so every key yields AES-256.
        final SecretKeySpec keySpec = new SecretKeySpec(in_key, "AES");


        byte[] iv = new byte[12];
        final GCMParameterSpec parameterSpec = new GCMParameterSpec(128, iv);


        Cipher cipher;
        //encrypt
        cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The caller's transformation string picks the cipher, and getAlgorithm returns that same
        // string. The check below uppercases it, so "aes/gcm/nopadding" takes the GCM branch with
        // the 128-bit tag spec, while a value such as "AES/CBC/PKCS5Padding" is initialized with
        // the key alone.
        cipher = Cipher.getInstance(transformation);
        // GCM takes the prepared nonce, which the reader of the ciphertext knows
        if (cipher.getAlgorithm().toUpperCase().contains("/GCM/")) {
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, parameterSpec);
        } else {
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        }
        // Under GCM the 16-byte tag is appended, so 16 plaintext bytes give 32 bytes of output.
        byte[] cipherText = cipher.doFinal(plaintext);

        return cipherText;
    }

}
