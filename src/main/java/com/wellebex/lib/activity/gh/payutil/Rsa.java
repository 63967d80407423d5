/*
 * Signs text with SHA1withRSA using a Base64 PKCS8 private key and returns the signature as
 * unwrapped Base64.
 */
package com.wellebex.lib.activity.gh.payutil;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 订单信息的RSA签名（SHA1withRSA，PKCS8私钥，Base64编码）
 */
public class Rsa {

	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

	/**
	 * @param content 待签名内容
	 * @param privateKey Base64编码的PKCS8私钥
	 * @return Base64编码的签名，私钥无效时为null
	 */
	public static String sign(String content, String privateKey) {
		try {
			// A key string that is not valid Base64 or not PKCS8 fails here and ends in the catch,
			// so the method returns null.
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);

			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
			signature.initSign(key);
			// The content is signed as UTF-8 bytes, so the verifier has to encode it the same way.
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the signature on one line with no inserted line breaks.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
