/*
 * Decrypts hex-encoded DES ciphertext to text: the constructor turns a text key into an eight-byte
 * DES key and builds both ciphers once, then decrypt converts hex to bytes, runs the decrypt
 * cipher through transform and returns an empty string on any exception.
 */
package com.dalravik.video.cut.sucess.light;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class DesCrypto {
private Cipher encryptCipher = null;
private Cipher decryptCipher = null;

/**
 * Leaves both ciphers null, so decrypt on such an object returns an empty string.
 */
public DesCrypto() {}

public DesCrypto(String key) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException 
{
 Key desKey = makeKey(key.getBytes());
 
 // create the encryption cipher
 encryptCipher = Cipher.getInstance("DES");
 encryptCipher.init(Cipher.ENCRYPT_MODE, desKey);

 // create the decryption cipher
 decryptCipher = Cipher.getInstance("DES");
 decryptCipher.init(Cipher.DECRYPT_MODE, desKey);
}

public static byte[] hexToBytes(String hex)
{
 byte[] hexStr = hex.getBytes();
 int len = hexStr.length;
 byte[] byteArr = new byte[len / 2];
 // Two hex digits make one byte: "0aff" gives 0x0a and 0xff, which the cast stores as -1.
 for (int i = 0; i < len; i += 2)
 {
  String temp = new String(hexStr,i,2);
  byteArr[i/2] = (byte)Integer.parseInt(temp,16);
 }
 return byteArr;
}

private Key makeKey(byte[] keyBytes)
{
 byte[] rawKey = new byte[8];
 // Keeps only the first eight key bytes; a three-byte key gets five trailing zero bytes.
 for (int i = 0; i < keyBytes.length && i < rawKey.length; ++i) 
 {
 	rawKey[i] = keyBytes[i];
 }
 
 return  new SecretKeySpec(rawKey, "DES");
}

public byte[] transform(byte[] code) throws BadPaddingException, IllegalBlockSizeException 
{
 return decryptCipher.doFinal(code);
}

public String decrypt(String str)
{
 String ans = "";
 try
 {
  ans = new String(this.transform(hexToBytes(str)));
 }catch(Exception e){}
 
 return ans;
}

}
