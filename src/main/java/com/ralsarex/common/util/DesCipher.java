package com.ralsarex.common.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) over UTF-8 text. The ciphertext is carried as Base64 text without line
 * breaks. DES uses the first 8 bytes of the key.
 */
public class DesCipher {
	private final Cipher encryptCipher;
	private final Cipher decryptCipher;

	public DesCipher(String key) throws GeneralSecurityException {
		SecretKey secretKey = SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8)));
		encryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey);
		decryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		decryptCipher.init(Cipher.DECRYPT_MODE, secretKey);
	}

	public synchronized String encrypt(String text) throws BadPaddingException, IllegalBlockSizeException {
		byte[] data = encryptCipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public synchronized String decrypt(String base64Text) throws BadPaddingException, IllegalBlockSizeException {
		byte[] data = decryptCipher.doFinal(Base64.decode(base64Text, Base64.DEFAULT));
		return new String(data, StandardCharsets.UTF_8);
	}
}
