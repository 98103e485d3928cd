package com.renbenix.wdmj.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A health-cloud page as the cloud sends it: meta tags with the keywords and a 3DES token. */
@RunWith(RobolectricTestRunner.class)
public class FullwayEncrypterTest {

    private static String cloudToken(String keywords, String content) throws Exception {
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("MD5").digest(keywords.getBytes("UTF-8")), 24);
        System.arraycopy(key, 0, key, 16, 8);
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(new byte[8]));
        return Base64.getEncoder().encodeToString(cipher.doFinal(content.getBytes("UTF-8")));
    }

    private static String page(String keywords, String token) {
        return "<html><head><meta charset=\"UTF-8\"><meta name=\"fullway:keywords\" content=\"" + keywords
                + "\"><meta name=\"fullway:token\" content=\"" + token + "\"></head><body></body></html>";
    }

    @Test
    public void tokenFromThePageDecodes() throws Exception {
        String json = "{\"name\":\"王芳\",\"bmi\":22.5}";
        String html = page("k-2026", cloudToken("k-2026", json));
        String keywords = HtmlUtils.getMetaFromHtmlByName(html, "fullway:keywords");
        String token = HtmlUtils.getMetaFromHtmlByName(html, "fullway:token");
        assertEquals(json, new FullwayEncrypter().decode(keywords, token));
    }

    @Test
    public void otherKeywordsDoNotDecode() throws Exception {
        assertNull(new FullwayEncrypter().decode("other", cloudToken("k-2026", "{\"a\":1}")));
        assertEquals("", HtmlUtils.getMetaFromHtmlByName(page("k", "t"), "fullway:missing"));
    }
}
