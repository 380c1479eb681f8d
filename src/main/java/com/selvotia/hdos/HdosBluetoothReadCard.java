/*
 * Reads an identity card over an already-open Bluetooth socket. The caller builds it with the
 * socket, marks it connected with setConnected(true), and then calls readCard. readCard writes a
 * fixed request, and readResponse collects the framed reply and parses it into fixed-position text
 * fields. Those fields are stored as byte arrays for the getters, and disconnect closes the
 * socket. XOR checks on the reply only print a message and never reject it.
 */
package com.selvotia.hdos;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class HdosBluetoothReadCard {
   /**
    * The initial array sizes only matter until a successful read, which replaces name, gender and
    * the other text fields with newly encoded arrays.
    */
   private byte[] receiveBuffer = new byte[38862];
   private byte[] photo = new byte[1024];
   private byte[] idNumber = new byte[36];
   private byte[] extraData = new byte[1024];
   private byte[] address = new byte[70];
   private byte[] birthDate = new byte[16];
   private byte[] issueAuthority = new byte[30];
   /**
    * Shared between parseLength, which sets it, and readResponse, which uses it to slice the
    * frame.
    */
   private int dataLength = 0;
   private byte[] validStart = new byte[16];
   private byte[] validEnd = new byte[16];
   private BluetoothSocket socket;
   private boolean connected = false;
   private byte[] name = new byte[30];
   private byte[] nation = new byte[4];
   private byte[] gender = new byte[2];

   public HdosBluetoothReadCard(BluetoothSocket socket) {
      this.socket = socket;
   }

   public void setConnected(boolean connected) {
      this.connected = connected;
   }

   /**
    * Frame bytes 4 and 5 hold the length low byte first; for example bytes 0x10 0x01 are swapped
    * to "0110", giving 272.
    */
   private int parseLength(byte[] packet) {
      byte[] lengthBytes = Tool.copyRange(packet, 4, 2);
      byte[] swapped = new byte[lengthBytes.length];
      swapped[0] = lengthBytes[1];
      swapped[1] = lengthBytes[0];
      this.dataLength = Integer.parseInt(BTool.toHexString(swapped), 16);
      return this.dataLength;
   }

   /**
    * Returns 1 without touching the socket unless setConnected(true) was called first; otherwise
    * returns readResponse's code, where 0 means the fields were filled.
    */
   public int readCard() {
      try {
         if (!this.connected || this.socket == null) {
            return 1;
         } else {
            OutputStream outputStream = this.socket.getOutputStream();
            byte[] command = new byte[]{-6, -5, -4, -3, 0, 4, 1, 0, -69};
            outputStream.write(command);
            outputStream.flush();
            InputStream inputStream = this.socket.getInputStream();
            byte[] buffer = new byte[2048];
            return this.readResponse(buffer, inputStream, 0);
         }
      } catch (Throwable thrown) {
         // I/O failures from the socket streams propagate unchecked instead of being turned into a
         // return code.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Passing a readMode of 1 expects a third length field and block; any other value means the
    * payload has only two lengths.
    */
   private int readResponse(byte[] buffer, InputStream inputStream, int readMode) {
      try {
         byte[] chunk = new byte[1024];
         int received = inputStream.read(chunk);
         if (received < 0) {
            return 1;
         }

         System.arraycopy(chunk, 0, buffer, 0, received);
         // The whole frame is the length field plus 5 bytes, so a length of 272 means 277 bytes
         // are awaited.
         int expected = this.parseLength(chunk) + 5;
         // This rejects frames that cannot fit the 2048-byte buffer, and lengths under 4, which
         // would make the data slice below negative.
         if (expected > buffer.length || this.dataLength < 4) {
            return 1;
         }

         int count;
         for (; received < expected; received += count) {
            count = inputStream.read(chunk);
            if (count < 0) {
               return 1;
            }

            // Copies are clamped to the remaining buffer space, but the received count still grows
            // by the full read, so the loop still ends.
            System.arraycopy(chunk, 0, buffer, received, Math.min(count, buffer.length - received));
         }

         // A nonzero status byte at offset 6 fails the read.
         if (Tool.copyRange(buffer, 6, 1)[0] != 0) {
            return 1;
         }

         System.out.println(buffer.length);
         byte[] data = Tool.copyRange(buffer, 7, this.dataLength - 4);
         byte[] checked = Tool.copyRange(buffer, 4, this.dataLength - 1);
         int lengthFieldSize = 2;
         byte[] checksum = Tool.copyRange(buffer, buffer.length - 2, 1);
         int xor = 0;

         for (int index = 0; index < checked.length; index++) {
            xor ^= checked[index];
         }

         // A mismatch only skips the log line; parsing continues.
         if (xor == checksum[0]) {
            System.out.println("data域校验成功");
         }

         // The inner block length is big-endian at data bytes 5–6.
         int blockLength = Integer.parseInt(BTool.toHexString(data, 5, 2), 16);
         byte[] block = Tool.copyRange(data, 5, blockLength + 1);
         byte[] blockChecksum = Tool.copyRange(data, data.length - 1, 1);
         int blockXor = 0;

         for (int index = 0; index < block.length; index++) {
            blockXor ^= block[index];
         }

         if (blockChecksum[0] == blockXor) {
            System.out.println("data域中的值校验成功");
         }

         // The payload starts at data offset 10; its first two (or three) big-endian 16-bit values
         // are the block lengths.
         byte[] payload = Tool.copyRange(data, 10, blockLength - 4);
         int textLength = Integer.parseInt(BTool.toHexString(payload, 0, 2), 16);
         int secondLength = Integer.parseInt(BTool.toHexString(payload, 2, 2), 16);
         int thirdLength;
         if (readMode == 1) {
            thirdLength = Integer.parseInt(BTool.toHexString(payload, 4, 2), 16);
         } else {
            thirdLength = 0;
            lengthFieldSize = 0;
         }

         // In mode 0, text starts at payload offset 4 and the second block at 4 + textLength; mode
         // 1 shifts both by 2.
         int textStart = lengthFieldSize + 4;
         byte[] textBytes = Tool.copyRange(payload, textStart, textLength);
         int secondStart = textStart + textLength;
         byte[] secondBytes = Tool.copyRange(payload, secondStart, secondLength);
         byte[] thirdBytes = null;
         if (readMode == 1) {
            thirdBytes = Tool.copyRange(payload, secondStart + secondLength, thirdLength);
         }

         try {
            // The text is decoded as UTF-16LE, then passed through UTF-8 bytes and the platform
            // default charset.
            String text = new String(new String(textBytes, "UTF-16LE").getBytes("UTF-8"));
            // Fields sit at fixed character positions and need at least 128 characters; a shorter
            // text throws StringIndexOutOfBoundsException, which is rethrown. "Unicode" encodes as
            // UTF-16 with a byte-order mark.
            this.name = text.substring(0, 15).getBytes("Unicode");
            // A "1" at position 15 selects 男 and any other character selects 女.
            if (text.substring(15, 16).equals("1")) {
               this.gender = "男".getBytes("Unicode");
            } else {
               this.gender = "女".getBytes("Unicode");
            }

            // Characters 16–17 are a two-digit code that Tool.getEthnicName maps to a name;
            // non-digits throw NumberFormatException.
            this.nation = Tool.getEthnicName(Integer.parseInt(text.substring(16, 18))).getBytes("Unicode");
            this.birthDate = text.substring(18, 26).getBytes("Unicode");
            this.address = text.substring(26, 61).getBytes("Unicode");
            this.idNumber = text.substring(61, 79).getBytes("Unicode");
            this.issueAuthority = text.substring(79, 94).getBytes("Unicode");
            this.validStart = text.substring(94, 102).getBytes("Unicode");
            this.validEnd = text.substring(102, 128).getBytes("Unicode");
            this.extraData = secondBytes;
            if (readMode == 1) {
               this.photo = thirdBytes;
            }

            return 0;
         } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return 1;
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * The getters return the stored arrays themselves, not copies.
    */
   public byte[] getName() {
      return this.name;
   }

   public byte[] getGender() {
      return this.gender;
   }

   public byte[] getBirthDate() {
      return this.birthDate;
   }

   public byte[] getAddress() {
      return this.address;
   }

   public byte[] getIdNumber() {
      return this.idNumber;
   }

   /**
    * Close failures are only printed; the connected flag is cleared regardless, so readCard
    * returns 1 afterwards.
    */
   public void disconnect() {
      try {
         if (this.socket != null) {
            this.socket.close();
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.connected = false;
   }

   public boolean isConnected() {
      return this.connected;
   }

   // Rethrows any throwable, checked ones included, without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // Because of erasure the cast to T is unchecked, so the original throwable is thrown
      // unchanged; the RuntimeException return type lets callers write "throw sneakyThrow(...)".
      throw (T) thrown;
   }
}
