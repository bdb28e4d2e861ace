/*
 * Static helper that builds a new DesCipher from the password on each call. encrypt returns hex
 * ciphertext, and decrypt turns that hex back into the plaintext; both calls need the same
 * password.
 */
package com.alsania.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class DesCrypto {
	
	public static String encrypt(String str, String password) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// A new cipher pair is made per call, so no state is shared between calls.
		DesCipher des = new DesCipher(password);// 自定义密钥
		
		return des.encryptToHex(str);
	}
	
	public static String decrypt(String hex, String password) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		DesCipher des = new DesCipher(password);// 自定义密钥
		
		return des.decryptFromHex(hex);
	}
	
}
