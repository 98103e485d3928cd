/*
 * Encrypts text with two-key Triple DES in CBC mode and decrypts it back, using a key derived from
 * a passphrase. encrypt runs the content through buildCipher with the instance's keywords field,
 * Base64-encodes the ciphertext, and returns it with those keywords in a MetaModel. decode takes
 * such a keywords and token pair and reverses the same steps. Both directions get their cipher
 * from buildCipher, so the passphrase and the IV must match on each side.
 */
package com.renbenix.wdmj.common;

import android.util.Base64;
import com.renbenix.wdmj.entity.MetaModel;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class FullwayEncrypter {

    /**
     * Passphrase used by encrypt and copied into every MetaModel it returns; decode does not read
     * this field and uses the keywords passed to it.
     */
    private String keywords = "KEYWORDS_PLACEHOLDER";

    public MetaModel encrypt(String content) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Content is encoded as UTF-8 before encryption, and decode reads the plaintext back as
        // UTF-8, so non-ASCII text survives the round trip.
        byte[] result = buildCipher(keywords, Cipher.ENCRYPT_MODE).doFinal(content.getBytes("UTF-8"));
        MetaModel metaModel = new MetaModel();
        metaModel.setKeywords(keywords);
        // NO_WRAP keeps the token on one line; decode's DEFAULT flag also accepts this form.
        metaModel.setToken(Base64.encodeToString(result, Base64.NO_WRAP));
        return metaModel;
    }

    private Cipher buildCipher(String key, int mode)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        // MD5 gives 16 bytes, and copyOf pads them to 24 with zeros that the loop below then
        // overwrites.
        byte[] digestOfPassword = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        byte[] keyBytes = Arrays.copyOf(digestOfPassword, 24);

        // 3des需要24位字节数组
        int index = 16;
        // Copies bytes 0-7 into 16-23, so the key is K1|K2|K1. For example, keyBytes[16] becomes
        // keyBytes[0] and keyBytes[23] becomes keyBytes[7].
        for (int i = 0;i < 8; ++i) {
            keyBytes[index] = keyBytes[i];
            ++index;
        }


        SecretKeySpec key1 = new SecretKeySpec(keyBytes, "DESede");
        // Both modes get the same eight-byte IV here, which decryption needs in order to recover
        // the first block.
        IvParameterSpec iv = new IvParameterSpec(new byte[8]);
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(mode, key1, iv);
        return cipher;
    }


    public String decode(String keywords,String token) {
        String tokenStr;
        // Decoding runs before the try, so malformed Base64 throws IllegalArgumentException to the
        // caller instead of yielding null.
        byte[] token1 = Base64.decode(token, Base64.DEFAULT);
        try {
            // Any exception inside the try, including BadPaddingException from a mismatched
            // passphrase, is printed, and the method then returns null.
            byte[] result = new FullwayEncrypter().buildCipher(keywords, Cipher.DECRYPT_MODE).doFinal(token1);
            tokenStr = new String(result,"UTF-8");
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            tokenStr = null;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            tokenStr = null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            tokenStr = null;
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            tokenStr = null;
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            tokenStr = null;
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            tokenStr = null;
        } catch (BadPaddingException e) {
            e.printStackTrace();
            tokenStr = null;
        } catch (Exception e) {
            e.printStackTrace();
            tokenStr = null;
        }
        return tokenStr;
    }

    public static void main(String args[]){
    }

}
