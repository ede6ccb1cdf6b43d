package com.pelvitec.security;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class SecurityUtilTest {

    @Test
    public void deviceIdHashIsTheBase64OfItsHmacSha1() throws Exception {
        byte[] key = "profile key".getBytes("UTF-8");
        String deviceId = Base64.encodeToString("0123456789abcdef".getBytes("UTF-8"), Base64.NO_WRAP);

        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        String expected = java.util.Base64.getEncoder().encodeToString(mac.doFinal(deviceId.getBytes("UTF-8")));

        assertEquals(expected, SecurityUtil.hmacSha1Base64(deviceId, key, Base64.NO_WRAP));
        // the default flags end the Base64 text with a line break
        assertEquals(expected + "\n", SecurityUtil.hmacSha1Base64(deviceId, key));
    }
}
