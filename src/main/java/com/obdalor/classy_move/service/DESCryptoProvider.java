/*
 * Converts text to Base64 DES/ECB ciphertext and back, with both directions using one cipher
 * builder over a fixed key; any failure is logged and returns an empty string.
 */
package com.obdalor.classy_move.service;

import android.util.Base64;
import android.util.Log;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Encrypts the stored server lists with the app's own DES key; the output is Base64 text.
 */
public class DESCryptoProvider {

	/**
	 * DESKeySpec takes its 8-byte key from the start of this array, so the array must hold at
	 * least 8 bytes.
	 */
	private static final byte[] KEY = { 'C', 'l', '4', 's', 's', 'y', 'M', 'v' };

	public static String encrypt(String text) {
		try {
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			Log.d("DESCryptoProvider", "encrypt " + e);
			return "";
		}
	}

	public static String decrypt(String text) {
		try {
			// Input must be NO_WRAP Base64 as encrypt writes it; bad Base64 or a failed padding
			// check lands in the catch.
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			Log.d("DESCryptoProvider", "decrypt " + e);
			return "";
		}
	}

	private static Cipher cipher(int mode) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)));
		return cipher;
	}
}
