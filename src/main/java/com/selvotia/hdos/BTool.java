/*
 * Formats byte arrays as uppercase hexadecimal strings with two digits per byte, either for a
 * whole array or for a slice given by offset and count. Both methods share the same per-byte
 * conversion.
 */
package com.selvotia.hdos;

public final class BTool {
   public static String toHexString(byte[] bytes) {
      StringBuilder builder = new StringBuilder();
      int length = bytes.length;

      for (int index = 0; index < length; index++) {
         int value = bytes[index];
         // Negative bytes are lifted into 128..255, which always gives two hex digits; only values
         // 0..15 need a padding zero, so -1 becomes "ff" and 10 becomes "0a".
         if (value < 0) {
            value += 256;
         } else if (value < 16) {
            builder.append("0");
         }

         builder.append(Integer.toHexString(value));
      }

      // Uppercasing after the loop turns "0aff" into "0AFF".
      return builder.toString().toUpperCase();
   }

   public static String toHexString(byte[] bytes, int offset, int count) {
      StringBuilder builder = new StringBuilder();

      // No bounds check is made, so an offset+count beyond the array throws
      // ArrayIndexOutOfBoundsException.
      for (int index = offset; index < offset + count; index++) {
         int value = bytes[index];
         if (value < 0) {
            value += 256;
         } else if (value < 16) {
            builder.append("0");
         }

         builder.append(Integer.toHexString(value));
      }

      return builder.toString().toUpperCase();
   }
}
