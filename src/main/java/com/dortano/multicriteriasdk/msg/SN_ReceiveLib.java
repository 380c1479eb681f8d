/*
 * Reassembles 534E frames from a byte stream one byte at a time using a four-state machine. Each
 * frame is checked against its checksum, and a zero-padded copy goes to the FrameParser given at
 * construction. Static helpers turn big-endian high and low byte pairs into scaled values.
 * Partial-frame state carries over between calls, so bytes from two streams must not be mixed in
 * one instance.
 */
package com.dortano.multicriteriasdk.msg;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.utils.ByteUtil;

import java.math.BigDecimal;

/**
 * 534E 帧的接收：53 4E、长度L，再L个字节，最后一个是校验和（L与其后各字节之和的低8位）。
 * 一帧收齐且校验通过后，以 [L, ...] 开头、其后补0的 FRAME_SIZE 字节交给 parseFrame。
 */
public class SN_ReceiveLib {

    /**
     * 解析一整帧的一方：BLE的设备适配器或经典蓝牙的消息工具
     */
    public interface FrameParser {
        DeviceDetectionData parseFrame(byte[] frame);
    }

    private static final int FRAME_SIZE = 256;
    /**
     * Each state names the byte expected next: first header, second header, length, then body.
     */
    private static final int WAIT_HEAD = 0, WAIT_HEAD_2 = 1, WAIT_LENGTH = 2, WAIT_BODY = 3;

    private final FrameParser parser;
    private final byte[] frame = new byte[FRAME_SIZE];
    private int state = WAIT_HEAD;
    private int index;
    private int length;

    public SN_ReceiveLib(FrameParser parser) {
        this.parser = parser;
    }

    /**
     * 逐字节接收，收齐一帧时返回 parseFrame 的结果，否则返回null
     */
    public DeviceDetectionData receiveByte(byte b) {
        int value = b & 0xFF;
        switch (state) {
            case WAIT_HEAD:
                if (value == 0x53) {
                    state = WAIT_HEAD_2;
                }
                return null;
            case WAIT_HEAD_2:
                // After 0x53, another 0x53 keeps waiting for 0x4E, so 53 53 4E still starts a
                // frame; any other byte returns to the start.
                state = value == 0x4E ? WAIT_LENGTH : (value == 0x53 ? WAIT_HEAD_2 : WAIT_HEAD);
                return null;
            case WAIT_LENGTH:
                // A zero length is ignored and the search restarts.
                if (value == 0) {
                    state = WAIT_HEAD;
                    return null;
                }
                length = value;
                frame[0] = b;
                index = 1;
                state = WAIT_BODY;
                return null;
            default:
                frame[index++] = b;
                // With L = 3, the next three bytes fill frame[1..3]; after the third, index is 4,
                // and frame[3] is the checksum byte.
                if (index <= length) {
                    return null;
                }
                // The state resets before the checksum test, so a bad frame is dropped and the
                // search restarts at the next byte.
                state = WAIT_HEAD;
                if (ByteUtil.checksum(frame, 0, length) != frame[length]) {
                    return null;
                }
                // The parser gets a fresh copy, so the internal buffer can be reused for the next
                // frame.
                byte[] out = new byte[FRAME_SIZE];
                System.arraycopy(frame, 0, out, 0, length + 1);
                return parser.parseFrame(out);
        }
    }

    /**
     * 体重，单位0.1kg：0x02 0xBC -> 70.0
     */
    public static float parseWeight(int high, int low) {
        // high and low must be unsigned 0 to 255, as parseAnalyzerResult passes them with & 0xFF.
        return ((high << 8) + low) / 10f;
    }

    /**
     * 血糖，单位0.1：0x00 0x38 -> 5.6
     */
    public static float toGlucoseValue(int high, int low) {
        return ((high << 8) + low) / 10f;
    }

    /**
     * 检测结果，一位小数：0x01 0xA4 -> 42.0
     */
    public static float parseResultValue(int high, int low) {
        return Float.parseFloat(formatValue(high, low, 1));
    }

    /**
     * 按小数位数给出数值文本：0x02 0x2F，2位 -> "5.59"
     */
    public static String formatValue(int high, int low, int dot) {
        return BigDecimal.valueOf((high << 8) + low, dot).toPlainString();
    }
}
