/*
 * Wraps two DES ciphers built once from a keyword, so that strings or byte arrays can be encrypted
 * to lowercase hex text and decrypted back. The constructor turns the keyword into an 8-byte key
 * and initializes one cipher for encryption and one for decryption. Both ciphers are then reused
 * by every call. encryptToHex passes the string's bytes through encryptBytes and then toHex.
 * decryptFromHex reverses this with fromHex and decryptBytes, so the same keyword must be used on
 * both sides.
 */
package com.alsania.crypto;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

class DesCipher {

	private final String keyword = "speed";
	private Cipher encryptCipher = null;
	private Cipher decryptCipher = null;

	/**
	 * 初始化des密码工具类，构造des密码工具类对象
	 * 
	 * @param keyword
	 *            des密钥字符序列
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 */
	public DesCipher(String keyword) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
		// The keyword bytes come from the platform default charset; a null keyword throws before
		// any cipher is created.
		Key deskey = buildKey(keyword.getBytes());
		// 加密
		encryptCipher = Cipher.getInstance("DES");
		encryptCipher.init(Cipher.ENCRYPT_MODE, deskey);
		// 解密
		decryptCipher = Cipher.getInstance("DES");
		decryptCipher.init(Cipher.DECRYPT_MODE, deskey);
	}

	/**
	 * 以特定的字节序列构造des Key 生成算法
	 * 
	 * @param keybyte
	 *            密钥的字节序列
	 * @return
	 */
	private Key buildKey(byte[] keybyte) {
		// 生成密钥Key算法
		byte[] key = new byte[8];
		// Copies at most 8 bytes: a 10-byte keyword keeps only its first 8, and a shorter one
		// leaves the remaining key bytes at zero.
		for (int i = 0; i < keybyte.length && i < key.length; i++) {
			key[i] = keybyte[i];
		}
		return new SecretKeySpec(key, "DES");
	}

	/**
	 * 将字节序列转换为16进制的字节序列
	 * 
	 * @param bytes
	 * @return
	 */
	public String toHex(byte[] bytes) {
		int b = 0;
		// 创建字符串缓冲器
		StringBuffer sb = new StringBuffer(2 * bytes.length);
		for (int i = 0; i < bytes.length; i++) {
			b = bytes[i];
			// 将负数转换为正数
			while (b < 0) {
				b += 256;
			}
			// 如果转换为的16进制字节序列长度不足，用0补齐
			if (b < 16) {
				sb.append("0");
			}
			sb.append(Integer.toString(b, 16));
		}
		return sb.toString();
	}

	/**
	 * 将16进制字节序列转换为字节序列
	 * 
	 * @param hex
	 * @return
	 */
	public byte[] fromHex(String hex) {
		byte[] bts = hex.getBytes();
		int len = bts.length;
		// Expects an even-length string of hex digit pairs; with an odd length, the last
		// two-character read runs past the end and throws.
		byte[] outbts = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			String hex1 = new String(bts, i, 2);
			// parseInt gives 0 to 255, and the byte cast maps values above 127 back to negatives;
			// "ff" gives 255 and is stored as -1.
			outbts[i / 2] = (byte) Integer.parseInt(hex1, 16);
		}
		return outbts;
	}

	/**
	 * des加密方法
	 * 
	 * @param str
	 * @return
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 */
	public String encryptToHex(String str) throws BadPaddingException, IllegalBlockSizeException {
		byte[] bts = str.getBytes();
		return toHex(encryptBytes(bts));
	}

	/**
	 * des加密方法
	 * 
	 * @param bts
	 * @return
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 */
	public byte[] encryptBytes(byte[] bts) throws BadPaddingException, IllegalBlockSizeException {
		return encryptCipher.doFinal(bts);
	}

	/**
	 * des解密方法
	 * 
	 * @param str
	 * @return
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 */
	public String decryptFromHex(String str) throws BadPaddingException, IllegalBlockSizeException {
		byte[] bts = fromHex(str);
		// Decodes with the platform default charset, matching the getBytes call in encryptToHex.
		return new String(decryptBytes(bts));
	}

	/**
	 * des解密方法
	 * 
	 * @param bts
	 * @return
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 */
	public byte[] decryptBytes(byte[] bts) throws BadPaddingException, IllegalBlockSizeException {
		return decryptCipher.doFinal(bts);
	}
}
