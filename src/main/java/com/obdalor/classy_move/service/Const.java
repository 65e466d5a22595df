/*
 * Static helpers grouped in nested classes; SECURITY's md5 gives a 32-character lowercase hex
 * digest.
 */
package com.obdalor.classy_move.service;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Const {

	public static class SECURITY {

		// lowercase hex MD5, as the PC checks the handshake answer
		public static String md5(String text) {
			try {
				byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
				StringBuilder hex = new StringBuilder();
				for (byte b : digest) {
					// b & 0xff stops sign extension, so byte -1 prints as ff; %02x pads 10 to 0a.
					hex.append(String.format("%02x", b & 0xff));
				}
				return hex.toString();
			} catch (NoSuchAlgorithmException e) {
				// Checked failures become unchecked, so callers need no try block.
				throw new IllegalStateException(e);
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
