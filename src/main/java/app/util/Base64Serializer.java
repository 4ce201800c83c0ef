/*
 * Converts a Serializable object to a Base64 string and back: serialize writes it with Java
 * serialization and then Base64-encodes those bytes, while deserialize decodes and reads it back
 * through one stream chain.
 */
package app.util;

import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Base64Serializer {

  public static final String TAG = "RedrawUtils";

  public static String serialize(Serializable object) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    ObjectOutputStream oos = null;
    try {
      oos = new ObjectOutputStream(baos);
      oos.writeObject(object);
      byte[] serializedBytes = baos.toByteArray();
      baos.close();

      // The Base64 stream must be closed before the buffer is read, since close flushes the last
      // encoded block and its padding.
      baos = new ByteArrayOutputStream();
      Base64OutputStream base64OutputStream = new Base64OutputStream(baos, Base64.DEFAULT);
      base64OutputStream.write(serializedBytes);
      base64OutputStream.close();
      baos.close();

      // Base64.DEFAULT output is ASCII with line breaks, which the decoder in deserialize accepts.
      return new String(baos.toByteArray());
    } catch (IOException ex) {
      Log.e(TAG, "serializing object", ex);
      return null;
    }
  }

  /**
   * Any failure returns null without logging, including a null value, malformed Base64 or an
   * unknown class.
   */
  public static Object deserialize(String value) {
    try {
      ObjectInputStream objectInputStream = null;
      ByteArrayInputStream bais = new ByteArrayInputStream(value.getBytes());
      Base64InputStream base64InputStream = new Base64InputStream(bais, Base64.DEFAULT);
      objectInputStream = new ObjectInputStream(base64InputStream);
      return objectInputStream.readObject();
    } catch (Exception ex) {
      return null;
    }
  }
}
