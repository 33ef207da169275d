/*
 * Converts objects to and from strings using Java serialization. One pair wraps the serialized
 * bytes in Base64 text. The other maps each byte to one ISO-8859-1 character, a one-to-one mapping
 * over values 0 to 255, so the bytes round-trip exactly. Every method catches any exception,
 * prints its stack trace and returns null, so callers must treat null as failure. The object must
 * be Serializable, or writeObject throws and null is returned.
 */
package com.netease.nim.uikit.business.session.helper;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ConvertSerializeHelper {
    /**
     * 对象转Base64字符串
     */
    public static String convertToStringByBase64(Object object) {
        try {
            ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(arrayOutputStream);
            objectOutputStream.writeObject(object);
            byte[] newbyte = arrayOutputStream.toByteArray();
            arrayOutputStream.close();
            objectOutputStream.close();
            // Base64.DEFAULT output contains line breaks, which convertToObjectByBase64 accepts
            // when it decodes with the same flag.
            return Base64.encodeToString(newbyte, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Base64字符串转对象
     */
    public static Object convertToObjectByBase64(String objectString) {
        try {
            // Malformed Base64, a null string or a bad stream header throws, and the catch turns
            // that into null.
            byte[] buffer = Base64.decode(objectString, Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            ObjectInputStream ois = new ObjectInputStream(bais);
            // Returns an instance of whatever class the stream names, so callers must cast to the
            // type they expect.
            return ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 字节转对象
     */
    public static Object convertToObjectByString(String str) {
        try {
            // The string must come from convertToStringByString; a string with characters above
            // 255 cannot map back to the original bytes.
            ByteArrayInputStream bais = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
            ObjectInputStream ois = new ObjectInputStream(bais);
            return ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 对象转字节
     */
    public static String convertToStringByString(Object object) {
        try {
            ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(arrayOutputStream);
            objectOutputStream.writeObject(object);
            // ISO-8859-1 turns each byte into exactly one char, so convertToObjectByString
            // recovers the same bytes.
            String objectString = arrayOutputStream.toString("ISO-8859-1");
            arrayOutputStream.close();
            objectOutputStream.close();
            return objectString;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
