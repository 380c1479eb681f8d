/*
 * Decrypts RSA ciphertext with a PKCS8-encoded private key, chunk by chunk, returning the joined
 * plaintext or null on any failure.
 */
package com.dortano.multicriteriasdk.utils;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

public class EncryptUtil {

    /**
     * RSA私钥解密（PKCS8私钥），密文按 keySize/8 字节分段解密；失败时为null
     */
    public static byte[] decryptByPrivateKey(byte[] data, byte[] privateKey, int keySize, String transformation) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(privateKey));
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, key);
            // Each ciphertext chunk is one key length: a 1024-bit key gives 128-byte chunks, so
            // 256 bytes of data take two doFinal calls.
            int blockSize = keySize / 8;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < data.length; offset += blockSize) {
                // doFinal resets the cipher after each chunk, so the same initialized cipher
                // decrypts the next one; a shorter final chunk is passed as it is.
                out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
            }
            return out.toByteArray();
        } catch (Exception e) {
            LogUtils.e("EncryptUtil", "decryptByPrivateKey: " + e);
            return null;
        }
    }
}
