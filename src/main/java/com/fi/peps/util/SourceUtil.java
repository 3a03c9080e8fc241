/*
 * Fetches a media source's download location and key data and stores the key data per source in
 * table T001. The stored password and length are encrypted with the device id. getFileUrl first
 * makes sure the C007 marker row exists, validating the app through the server or test mode to
 * write it. In test mode, it then stores a password and length from config and returns a local
 * path. Otherwise it sends a fresh public key to the getSourceInfo endpoint, decrypts the returned
 * password with the private key, stores the result under the sku and returns the URL.
 * EncryptedPlayer later reads these rows and checks their sign.
 */
package com.fi.peps.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.fi.peps.EncrypedPlayer.Al;
import com.fi.peps.EncrypedPlayer.RsU;
import com.fi.peps.database.Dhelper;
import com.fi.peps.database.SourceInfo;
import com.fi.peps.entity.SourceReqEntity;
import com.fi.peps.entity.ValidateReqEntity;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class SourceUtil {
    /**
     * Table and column names are package-private so EncryptedPlayer queries the same schema.
     */
    static final String TABLE_SOURCE_INFO = "T001";
    static final String COLUMN_SOURCE_ID = "C001";
    static final String COLUMN_PWS = "C005";
    static final String COLUMN_ENCODE = "C008";
    static final String COLUMN_SOURCE_SIGN = "C009";
    static final String COLUMN_SIGN = "C010";

    /**
     * Once set to true by getFileUrl, it stays true for the life of the process, because nothing
     * resets it.
     */
    private static boolean testMode = false;

    /**
     * Returns the stored values without decryption or sign check. Its only caller, saveSourceInfo,
     * uses the result just to choose between insert and update.
     */
    private static SourceInfo loadSourceInfo(Context context, String sourceId) {
        SourceInfo sourceInfo = null;
        Dhelper dbHelper = Du.getDbHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(
                SourceUtil.TABLE_SOURCE_INFO,
                new String[]{SourceUtil.COLUMN_SOURCE_ID, SourceUtil.COLUMN_PWS, SourceUtil.COLUMN_ENCODE},
                SourceUtil.COLUMN_SOURCE_ID + " = ?",
                new String[]{sourceId},
                null,
                null,
                null
        );

        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            String password = cursor.getString(cursor.getColumnIndexOrThrow(SourceUtil.COLUMN_PWS));
            int encodeLength = cursor.getInt(cursor.getColumnIndexOrThrow(SourceUtil.COLUMN_ENCODE));
            sourceInfo = new SourceInfo(sourceId, password, encodeLength);
            cursor.close();
        }

        return sourceInfo;
    }

    /**
     * Inserts or updates the row for the source id. The password and length are encrypted with the
     * device id, with the length stored as decimal text. The key is stored raw, and the sign is
     * md5Hex of the device id plus the key. Example: the C007 marker stores the password validate,
     * length 0 and no key.
     */
    private static void saveSourceInfo(Context context, SourceInfo sourceInfo) throws NoSuchAlgorithmException {
        SourceInfo oldSourceInfo = loadSourceInfo(context, sourceInfo.getSourceId());
        Dhelper dbHelper = Du.getDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        if (oldSourceInfo == null) {
            ContentValues values = new ContentValues();
            values.put(SourceUtil.COLUMN_SOURCE_ID, sourceInfo.getSourceId());
            values.put(SourceUtil.COLUMN_PWS, Al.encrypt(imei, sourceInfo.getPassword()));
            values.put(SourceUtil.COLUMN_ENCODE, Al.encrypt(imei, sourceInfo.getEncodeLength() + ""));
            values.put(SourceUtil.COLUMN_SOURCE_SIGN, sourceInfo.getPrvKey());
            String mdSign = md5Hex(imei+sourceInfo.getPrvKey());
            values.put(SourceUtil.COLUMN_SIGN, mdSign);

            db.insert(TABLE_SOURCE_INFO, null, values);
        } else {
            ContentValues values = new ContentValues();

            values.put(SourceUtil.COLUMN_PWS, Al.encrypt(imei, sourceInfo.getPassword()));
            values.put(SourceUtil.COLUMN_ENCODE, Al.encrypt(imei, sourceInfo.getEncodeLength() + ""));
            values.put(SourceUtil.COLUMN_SOURCE_SIGN, sourceInfo.getPrvKey());
            String mdSign = md5Hex(imei+sourceInfo.getPrvKey());
            values.put(SourceUtil.COLUMN_SIGN, mdSign);
            db.update(
                    SourceUtil.TABLE_SOURCE_INFO,
                    values,
                    COLUMN_SOURCE_ID + " = ?",
                    new String[]{String.valueOf(sourceInfo.getSourceId())});

        }
    }

    public static String getFileUrl(Context context, String appId, String devId, String uuid, String appKey, String sku, String actcode, String orderNo, String memId)  throws Exception{
        try {
            // A missing config file or key is ignored, and testMode keeps its current value.
            String testMode = Du.getAppConfig(context, "isTest");
            if (testMode != null && testMode.equals("true")) {
                SourceUtil.testMode = true;
            }
        } catch (Exception e) {
        }

        // Only the existence of the C007 marker is checked. Once present, validation is skipped on
        // later calls.
        SourceInfo c007 = loadSourceInfo(context, "C007");
        if (c007 == null) {
            boolean isValid = false;
            if (SourceUtil.testMode) {
                isValid = true;
            } else {
                String url = Du.getAppConfig(context, "serverUrl") + "/peps/validateApp";
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                ValidateReqEntity validateReqEntity = new ValidateReqEntity();
                validateReqEntity.setAppId(appId);
                validateReqEntity.setDevId(devId);
                validateReqEntity.setUuid(uuid);

                // The app counts as valid only when the server's text reply equals the app key
                // exactly.
                isValid = appKey.equals(restTemplate.postForObject(url, validateReqEntity, String.class));
            }

            if (!isValid) {
                throw new Exception("\u672c\u7a0b\u5e8f\u6ca1\u6709\u5408\u6cd5\u6388\u6743\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d\u3002");
            } else {
                // Writes the marker with fixed values and no key, through the same path as other
                // sources.
                saveSourceInfo(context, new SourceInfo("C007", "validate", 0));
            }
        }
        String result = null;
        if (SourceUtil.testMode) {
            String password = "1020304050607080";
            if (Du.getAppConfig(context, "password") != null) {
                password = Du.getAppConfig(context, "password");
            }

            // Falls back to 16 when the key is absent. A value that is not a number throws
            // NumberFormatException.
            int encodeLength = 16;
            if (Du.getAppConfig(context, "encodeLength") != null) {
                encodeLength = Integer.parseInt(Du.getAppConfig(context, "encodeLength"));
            }

            // Stored under the sku, which is the id the player must pass to load this key.
            saveSourceInfo(context, new SourceInfo(sku, password, encodeLength));

            String filePath = "/Pictures/peps/encode.m4a";
            if (Du.getAppConfig(context, "filePath") != null) {
                filePath = Du.getAppConfig(context, "filePath");
            }
            // The configured path is appended directly to the external storage root, so it needs a
            // leading separator, as in the default.
            result = Environment.getExternalStorageDirectory() + filePath;
        } else {
            try {
                String url = Du.getAppConfig(context, "serverUrl") + "/peps/getSourceInfo";
                SourceReqEntity sourceReqEntity = new SourceReqEntity();
                sourceReqEntity.setActcode(actcode);
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                sourceReqEntity.setImei(tm.getDeviceId());
                sourceReqEntity.setOrderNo(orderNo);
                sourceReqEntity.setSku(sku);
                sourceReqEntity.setMemId(memId);
                // A new key pair is made on each call. The public half goes to the server, and the
                // private half is stored as the source key and feeds the sign.
                RsU rsa = new RsU();
                rsa.generateKeyPair();
                String userPubKey = RsU.be(rsa.mPu.getEncoded());
                sourceReqEntity.setUserPubKey(userPubKey);

                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                // The JSON body is built by hand from the same values held in sourceReqEntity.
                JSONObject obj = new JSONObject();
                obj.put("actcode", actcode);
                obj.put("imei", tm.getDeviceId());
                obj.put("orderNo", orderNo);
                obj.put("sku", sku);
                obj.put("memId", memId);
                obj.put("userPubKey",userPubKey);

                HttpHeaders headers = new HttpHeaders();
                MediaType type = MediaType.APPLICATION_JSON;
                headers.setContentType(type);

                HttpEntity<String> requestEntity = new HttpEntity<>(obj.toString(), headers);
                ResponseEntity<String> strResponse = restTemplate.exchange(url, HttpMethod.POST, requestEntity, String.class);
                System.out.println(strResponse);
                JSONObject thisResponse = new JSONObject(strResponse.getBody());
                // Any body containing the text errDesc is treated as an error, with that field's
                // value as the message.
                if (strResponse.getBody().contains("errDesc")) {
                    throw new Exception(thisResponse.getString("errDesc"));
                } else {
                    SourceInfo sourceInfo = new SourceInfo();
                    sourceInfo.setSourceId(sku);
                    sourceInfo.setPassword(thisResponse.getString("password"));
                    // The private half is encoded and stored so the row's sign can be checked
                    // later on this device.
                    sourceInfo.setPrvKey(RsU.be(rsa.mPr.getEncoded()));
                    sourceInfo.setEncodeLength(thisResponse.getInt("encodeLength"));

                    sourceInfo.setUrl(thisResponse.getString("url"));
                    String crypedPassword = sourceInfo.getPassword();
                    // The server returns the password encrypted with the sent public key, so it is
                    // decrypted before being stored.
                    String decrypedPassword = rsa.decrypt(crypedPassword, rsa.mPr);
                    sourceInfo.setPassword(decrypedPassword);
                    saveSourceInfo(context, sourceInfo);
                    result = sourceInfo.getUrl();
                }
            } catch (Exception e) {

                throw e;
            }
        }
        return result;
    }

    /**
     * Hashes the message's bytes in the platform default charset. The hex is read from a positive
     * BigInteger, so leading zero digits are dropped and the result can be shorter than 32
     * characters. Writers and readers of the sign both use this method, so their results compare
     * equal.
     */
    public static String md5Hex(String message) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(message.getBytes());//填入要被摘要的消息
        byte[] digest = md.digest();//完成摘要计算
        BigInteger bigInt = new BigInteger(1, digest);
        return bigInt.toString(16);//转成16进制
    }

}
