/*
 * Checks three framing rules: SN_ReceiveLib's byte-by-byte assembly of 534E frames,
 * BluetoothNickName's lookup from a Bluetooth name to a device type, and the FE01 protobuf packets
 * that SN_ReportProtoBufLib builds and SN_ReceiveProtobufLib parses. sn builds a checksummed 534E
 * frame from a hex body, and feed pushes hex into the single receiver one byte at a time. The
 * receiver's handler appends each completed frame to frames, so within a test the frame count
 * grows across feed calls. The helper body checks an FE01 header and strips it, so the protobuf
 * messages can be parsed back.
 */
package com.dortano.multicriteriasdk;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.entity.BluetoothNickName;
import com.dortano.multicriteriasdk.msg.SN_ReceiveLib;
import com.dortano.multicriteriasdk.msg.SN_ReceiveProtobufLib;
import com.dortano.multicriteriasdk.msg.SN_ReportProtoBufLib;
import com.dortano.multicriteriasdk.msg.wxWlone.WxWlOneMsg;
import com.dortano.multicriteriasdk.protobuf.SNProtobuf;
import com.dortano.multicriteriasdk.utils.ByteUtil;
import com.google.protobuf.ByteString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SnFrameRulesTest {
    /**
     * Each frame the receiver completes is appended here; the handler returns a non-null object,
     * which is how receiveByte signals a completed frame to feed.
     */
    private final List<byte[]> frames = new ArrayList<>();
    private final SN_ReceiveLib receiver = new SN_ReceiveLib(frame -> {
        frames.add(frame);
        return new DeviceDetectionData();
    });

    /**
     * 53 4E, length, body, checksum (low byte of the length plus the body)
     */
    static String sn(String body) {
        byte[] bytes = ByteUtil.hexToBytes(body);
        // The length byte is the body length plus one for the checksum, and it is also the first
        // addend of the checksum. For body 0012050000 the length is 6 and the sum is
        // 6+0x00+0x12+0x05+0x00+0x00 = 29 = 0x1D, giving 534e060012050000 1d.
        int sum = bytes.length + 1;
        for (byte b : bytes) {
            sum += b & 0xFF;
        }
        return "534e" + ByteUtil.intToHexString(bytes.length + 1) + body + ByteUtil.intToHexString(sum);
    }

    /**
     * Returns the result of the last byte that completed a frame, or null if no byte in the hex
     * did.
     */
    private DeviceDetectionData feed(String hex) {
        DeviceDetectionData last = null;
        for (byte b : ByteUtil.hexToBytes(hex)) {
            DeviceDetectionData data = receiver.receiveByte(b);
            last = data != null ? data : last;
        }
        return last;
    }

    @Test
    public void framesAssembleAcrossChunksOnlyWithTheirChecksum() {
        String frame = sn("0012050000");
        assertEquals(DeviceCmdS.ANWENHISTORYDATA.toLowerCase(), frame);
        // The stray ff and 53 ahead of the real 534e header must be skipped. The first 8 hex
        // characters (534e0600) are only a partial frame, so no result comes yet; the rest of the
        // frame in the next call completes it.
        assertNull(feed("ff53" + frame.substring(0, 8)));
        assertNotNull(feed(frame.substring(8)));
        // The handler gets the receiver's whole 256-byte buffer. It starts at the length byte,
        // without the 53 4E header, followed by the body and checksum 1d and then zero fill.
        assertEquals(256, frames.get(0).length);
        assertEquals("0600120500001d0000", ByteUtil.bytesToHex(frames.get(0)).substring(0, 18));

        // The same frame with checksum 1e instead of 1d must yield nothing, and the correct frame
        // fed straight after must still be taken, making two frames in all.
        assertNull(feed(frame.substring(0, frame.length() - 2) + "1e"));
        assertNotNull(feed(frame));
        assertEquals(2, frames.size());

        // Each command constant must itself be one complete, checksummed frame.
        for (String command : new String[]{DeviceCmdS.ANWENTESTCONNECT, DeviceCmdS.ANWENCLEANHISTORYDATA,
                DeviceCmdS.UG_11_CODE_SN_CMD, DeviceCmdS.UG_11_AIR_SN_CMD, DeviceCmdS.WL_1_SN_CMD,
                DeviceCmdS.ZHENRUI_COMMAND_SN_CMD}) {
            assertNotNull(command, feed(command));
        }
    }

    @Test
    public void nickNameGivesTheTypeOfTheLongestFragmentItContains() {
        assertEquals(5, BluetoothNickName.getTypeByNickName("BP-9804"));
        // RBP-9804 also contains BP-9804 yet maps to a different type, which shows that the
        // longest matching fragment wins; a name with no known fragment gives 999.
        assertEquals(6, BluetoothNickName.getTypeByNickName("RBP-9804"));
        assertEquals(37, BluetoothNickName.getTypeByNickName("Bluetooth BP"));
        assertEquals(23, BluetoothNickName.getTypeByNickName("BLE-EMP-Ui"));
        assertEquals(8, BluetoothNickName.getTypeByNickName("Dortano"));
        assertEquals(999, BluetoothNickName.getTypeByNickName("none"));
    }

    @Test
    public void reportFramesParseBackWithProtobuf() throws Exception {
        byte[] auth = SN_ReportProtoBufLib.AuthResponse(7);
        SNProtobuf.AuthResponse authResponse = SNProtobuf.AuthResponse.parseFrom(body(auth, 20001, 7));
        assertEquals(0, authResponse.getBaseResponse().getErrCode());

        byte[] challenge = {1, 2, 3, 4};
        // The expected challenge answer is the CRC32 of the challenge bytes. getValue returns a
        // long, which the cast narrows to the int protobuf field.
        CRC32 crc = new CRC32();
        crc.update(challenge);
        SNProtobuf.InitResponse initResponse = SNProtobuf.InitResponse.parseFrom(body(SN_ReportProtoBufLib.InitResponse(challenge, 8), 20003, 8));
        // The user id halves come back as the fixed values 0x1234 and 0x5678.
        assertEquals(0x1234, initResponse.getUserIdHigh());
        assertEquals(0x5678, initResponse.getUserIdLow());
        assertEquals((int) crc.getValue(), initResponse.getChalleangeAnswer());

        // pushDataToMC wraps raw bytes under command 30001 with piece 0, and marks them with the
        // manufacturer-server data type.
        SNProtobuf.RecvDataPush push = SNProtobuf.RecvDataPush.parseFrom(body(SN_ReportProtoBufLib.pushDataToMC(new byte[]{0x53, 0x4E}), 30001, 0));
        assertArrayEquals(new byte[]{0x53, 0x4E}, push.getData().toByteArray());
        assertEquals(SNProtobuf.EmDeviceDataType.EDDT_manufatureSvr, push.getType());

        // an init request from the device is answered with the InitResponse for its challenge and piece
        byte[] request = SNProtobuf.InitRequest.newBuilder().setChallenge(ByteString.copyFrom(challenge)).build().toByteArray();
        // Builds an FE01 request by hand: the length is the message plus the 8 header bytes as
        // four hex digits, the command is 0x2713 = 10003, and the piece is 8.
        String packet = "fe01" + String.format("%04x", request.length + 8) + "27130008" + ByteUtil.bytesToHex(request);
        WxWlOneMsg msg = null;
        // The parser keeps its state between calls, so only the result for the final byte carries
        // the parsed message.
        for (byte b : ByteUtil.hexToBytes(packet)) {
            msg = SN_ReceiveProtobufLib.parserReceivedBytes(b);
        }
        // The parsed message's command holds, as hex, the InitResponse the device should get back
        // for that challenge and piece.
        assertEquals(ByteUtil.bytesToHex(SN_ReportProtoBufLib.InitResponse(challenge, 8)), msg.getCommand());
    }

    /**
     * checks the FE 01 header and returns the message after it
     */
    private static byte[] body(byte[] packet, int cmdId, int piece) {
        assertEquals("fe01", ByteUtil.bytesToHex(Arrays.copyOf(packet, 2)));
        // The big-endian length counts the whole packet, including its 8-byte header.
        assertEquals(packet.length, ((packet[2] & 0xFF) << 8) | (packet[3] & 0xFF));
        assertEquals(cmdId, ((packet[4] & 0xFF) << 8) | (packet[5] & 0xFF));
        assertEquals(piece, ((packet[6] & 0xFF) << 8) | (packet[7] & 0xFF));
        return Arrays.copyOfRange(packet, 8, packet.length);
    }
}
