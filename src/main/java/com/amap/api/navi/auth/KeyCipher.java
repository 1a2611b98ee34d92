/*
 * Crypto helpers for the auth package. loadPublicKey reads an X.509 certificate from the app
 * assets and returns its RSA public key. rsaEncrypt and aesEncrypt use ECB mode with PKCS padding.
 * sneakyThrow lets checked failures escape without being declared.
 */
package com.amap.api.navi.auth;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class KeyCipher {
	/**
	 * Returns null when the asset can't be read or the certificate can't be parsed. A missing
	 * algorithm, an invalid key spec or an NPE becomes an Exception with a message, and it is
	 * rethrown unchecked so the method declares nothing.
	 */
	static PublicKey loadPublicKey(Context context) {
		PublicKey key = null;
		try {
			AssetManager am = context.getAssets();
			try {
				InputStream inputStream = am.open("navigation_public_key.der");
				CertificateFactory certificatefactory = CertificateFactory.getInstance("X.509");
				KeyFactory keyFactory = KeyFactory.getInstance("RSA");
				Certificate certificate = certificatefactory.generateCertificate(inputStream);
				inputStream.close();
				// Re-encoding the certificate's key through X509EncodedKeySpec produces a
				// PublicKey from the RSA KeyFactory.
				X509EncodedKeySpec keySpec = new X509EncodedKeySpec(certificate.getPublicKey().getEncoded());
				key = keyFactory.generatePublic(keySpec);
			} catch (IOException ioexception) {
				key = null;
			} catch (CertificateException e) {
				key = null;
			} catch (NoSuchAlgorithmException e) {
				throw new Exception("无此算法");
			} catch (InvalidKeySpecException e) {
				throw new Exception("公钥非法");
			} catch (NullPointerException e) {
				throw new Exception("公钥数据为空");
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}

		return key;
	}

	/**
	 * Mode 1 is Cipher.ENCRYPT_MODE. With PKCS#1 v1.5 padding, plain must be at least 11 bytes
	 * shorter than the key's modulus, otherwise doFinal throws to the caller.
	 */
	static byte[] rsaEncrypt(byte[] plain, Key publicKey) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Cipher rsaCipher = null;
		rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsaCipher.init(1, publicKey);
		byte[] encryptedBytes = rsaCipher.doFinal(plain);
		return encryptedBytes;
	}

	/**
	 * The key must be 16, 24 or 32 bytes long, or init throws. Every failure is caught and
	 * printed, and null is returned.
	 */
	static byte[] aesEncrypt(byte[] key, byte[] compressedBytes) {
		byte[] encryptedBytes = null;

		try {
			SecretKeySpec aesKey = new SecretKeySpec(key, "AES");
			Cipher aesCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			aesCipher.init(1, aesKey);
			encryptedBytes = aesCipher.doFinal(compressedBytes);
		} catch (NoSuchAlgorithmException noalgexception) {
			noalgexception.printStackTrace();
		} catch (NoSuchPaddingException nopaddingexception) {
			nopaddingexception.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return encryptedBytes;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as an unchecked type at the call site, and the cast is erased, so the
		// original throwable propagates. The RuntimeException return type lets callers write
		// "throw sneakyThrow(t)".
		throw (T) thrown;
	}

}
