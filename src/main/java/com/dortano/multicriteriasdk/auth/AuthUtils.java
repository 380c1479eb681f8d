/*
 * Decides whether the SDK may run. It passes if an access token stored in SinoSharedPreferences
 * decrypts to a non-empty value, if the app's signing certificate SHA-1 equals one of two fixed
 * values, or if it matches the sign carried in the DORTANO_APPKEY manifest meta-data. The stored
 * auth info and the meta-data value follow the same path: Base64 decode, RSA/ECB/PKCS1Padding
 * decryption through EncryptUtil, then JSON parsing into AuthInfo or AppSignWrap.
 */
package com.dortano.multicriteriasdk.auth;

import android.util.Base64;

import com.dortano.multicriteriasdk.utils.AppUtils;
import com.dortano.multicriteriasdk.utils.EncryptUtil;
import com.dortano.multicriteriasdk.utils.JsonInterface;
import com.dortano.multicriteriasdk.utils.JsonUtils;
import com.dortano.multicriteriasdk.utils.LogUtils;
import com.dortano.multicriteriasdk.utils.SinoSharedPreferences;
import com.dortano.multicriteriasdk.utils.StringUtil;

public class AuthUtils {

    /**
     * JSON holder for the sign field that the decrypted DORTANO_APPKEY value must contain.
     */
    public static class AppSignWrap implements JsonInterface{
        private String sign;

        public AppSignWrap(String sign) {
            this.sign = sign;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }
    }

    /**
     * JSON holder for the token parsed from the decrypted stored auth info.
     */
    public static class AuthInfo implements JsonInterface{
        private String sdkAccessToken;

        public String getSdkAccessToken() {
            return sdkAccessToken;
        }

        public void setSdkAccessToken(String sdkAccessToken) {
            this.sdkAccessToken = sdkAccessToken;
        }
    }

    /**
     * 授权码是否有实效。
     */
    public static boolean isAuthValid() {
        AuthInfo loadAuthInfo = loadAuthInfo();
        boolean isSDKValid;
        if (loadAuthInfo == null || StringUtil.isEmpty(loadAuthInfo.sdkAccessToken) ) {
            isSDKValid = false;
        } else {
            isSDKValid = true;
        }
        // The || short-circuits, so a non-empty stored token skips both signature checks.
        return isSDKValid || isAppSignatureValid();
    }

    /**
     * 判断app签名是否有效
     */
    public static boolean isAppSignatureValid() {
        String signature = AppUtils.getSignatureSha1();

        // These two comparisons are case-sensitive, whereas isLocalSignMatch compares with
        // equalsIgnoreCase.
        return "A5EBAB0AFEE126ADA670435250BA58D60D038036".equals(signature) || "A374C703D4D86CEDD6A78EEA466A1E1D3D837E55".equals(signature) || isLocalSignMatch();
    }

    private static boolean isLocalSignMatch() {
        String encodedsdkAccessKey = AppUtils.getMetaDataValue("DORTANO_APPKEY");
        String sign = AppUtils.getSignatureSha1();
        AppSignWrap signWrap = decryptToObject(encodedsdkAccessKey, AppSignWrap.class);
        // Null here means the Base64 was rejected or decryption gave nothing, and it counts as no
        // match.
        if (signWrap == null) {
            LogUtils.i("decode localAccessKey fail");
            return false;
        }
        if (sign.equalsIgnoreCase(signWrap.getSign())) {
            return true;
        } else {
            LogUtils.d("app sign is not match");
            return false;
        }
    }


    public static String getAccessToken() {
        AuthInfo info = loadAuthInfo();
        // Returns an empty string, not null, when nothing stored decrypts into an AuthInfo.
        return info != null ? info.sdkAccessToken : "";
    }

    //从本地拿授权信息
    private static AuthInfo loadAuthInfo() {
        return decryptAuthInfo(SinoSharedPreferences.getInstance().getAuthInfo());
    }

    private static AuthInfo decryptAuthInfo(String encodedAuthInfo) {
        AuthInfo authInfo = null;
        try {
            // Only IllegalArgumentException from bad Base64 is caught here; exceptions of any
            // other type propagate to the caller.
            byte[] encodedData = Base64.decode(encodedAuthInfo, Base64.NO_WRAP);
            // private key
            byte[] keyBytes = Base64.decode("YOUR_RSA_PRIVATE_KEY_BASE64", Base64.NO_WRAP);

            byte[] secretKey = EncryptUtil.decryptByPrivateKey(encodedData, keyBytes, 1024, "RSA/ECB/PKCS1Padding");
            // A null or empty decryption result leaves authInfo null, which isAuthValid treats as
            // having no token.
            if (secretKey != null && secretKey.length > 0) {
                String secretKeyStr = new String(secretKey);
                authInfo = JsonUtils.fromJson(secretKeyStr, AuthInfo.class);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return authInfo;
    }

    /**
     * Same decode, decrypt and parse steps as decryptAuthInfo, with the target class passed in and
     * null returned on any failure caught here.
     */
    private static <M> M decryptToObject(String encodedAuthInfo, Class<M> clazz) {
        M object = null;
        try {
            byte[] encodedData = Base64.decode(encodedAuthInfo, Base64.NO_WRAP);
            // private key
            byte[] keyBytes = Base64.decode("YOUR_RSA_PRIVATE_KEY_BASE64", Base64.NO_WRAP);

            byte[] secretKey = EncryptUtil.decryptByPrivateKey(encodedData, keyBytes, 1024, "RSA/ECB/PKCS1Padding");
            if (secretKey != null && secretKey.length > 0) {
                String secretKeyStr = new String(secretKey);
                object = JsonUtils.fromJson(secretKeyStr, clazz);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return object;
    }

}
