/*
 * Reassembles FE 01 packets from a byte-at-a-time stream and turns each complete packet into a
 * WxWlOneMsg. parserReceivedBytes appends to one static buffer, reads the 16-bit big-endian total
 * length once four bytes are in, and hands the whole packet to parsePacket when that length is
 * reached. parsePacket chooses by command number. Auth and init requests yield reply bytes built
 * by SN_ReportProtoBufLib, and data requests yield the device data; each result is stored as
 * lowercase hex.
 */
package com.dortano.multicriteriasdk.msg;

import com.dortano.multicriteriasdk.msg.wxWlone.WxWlOneMsg;
import com.dortano.multicriteriasdk.protobuf.SNProtobuf;
import com.dortano.multicriteriasdk.utils.ByteUtil;
import com.dortano.multicriteriasdk.utils.LogUtils;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * 蓝牙采集器发来的 FE 01 包：FE 01、总长度、指令号、分片号（各16位），其后是protobuf消息。
 * 认证请求的回复放在header，初始化请求的回复放在command，数据请求中的设备数据放在payload。
 */
public class SN_ReceiveProtobufLib {
    private static final String TAG = "SN_ReceiveProtobufLib";

    private static final int REQ_AUTH = 10001;
    private static final int REQ_SENDDATA = 10002;
    private static final int REQ_INIT = 10003;
    private static final int HEADER_LENGTH = 8;

    /**
     * Static state shared by all callers; parserReceivedBytes is synchronized so only one thread
     * appends to it at a time.
     */
    private static final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    /**
     * Total packet length including the 8-byte header, e.g. FE 01 00 0C gives 12, leaving a 4-byte
     * body. It is set at the fourth byte, so a stale value from the previous packet is never used
     * while the size is still below 8.
     */
    private static int packetLength;

    /**
     * 逐字节接收，收齐一包时返回其内容，否则返回null
     */
    public static synchronized WxWlOneMsg parserReceivedBytes(byte b) {
        int size = buffer.size();
        // A byte that cannot start or continue the FE 01 marker discards everything collected so
        // far.
        if ((size == 0 && b != (byte) 0xFE) || (size == 1 && b != 0x01)) {
            buffer.reset();
            return null;
        }
        buffer.write(b);
        size++;
        if (size == 4) {
            byte[] head = buffer.toByteArray();
            packetLength = ((head[2] & 0xFF) << 8) | (head[3] & 0xFF);
            // A declared length shorter than the header cannot hold a packet, so collection
            // restarts.
            if (packetLength < HEADER_LENGTH) {
                buffer.reset();
            }
            return null;
        }
        // Collection continues until both the header and the declared total are in; a declared
        // length of exactly 8 completes with an empty body.
        if (size < HEADER_LENGTH || size < packetLength) {
            return null;
        }
        byte[] packet = buffer.toByteArray();
        buffer.reset();
        return parsePacket(packet);
    }

    private static WxWlOneMsg parsePacket(byte[] packet) {
        int cmdId = ((packet[4] & 0xFF) << 8) | (packet[5] & 0xFF);
        int piece = ((packet[6] & 0xFF) << 8) | (packet[7] & 0xFF);
        // Everything after the 8 header bytes is the protobuf message.
        byte[] body = Arrays.copyOfRange(packet, HEADER_LENGTH, packet.length);
        WxWlOneMsg msg = new WxWlOneMsg();
        try {
            switch (cmdId) {
                case REQ_AUTH:
                    // The auth reply ignores the body and depends only on the piece number.
                    msg.setHeader(ByteUtil.bytesToHex(SN_ReportProtoBufLib.AuthResponse(piece)));
                    break;
                case REQ_INIT:
                    byte[] challenge = SNProtobuf.InitRequest.parseFrom(body).getChallenge().toByteArray();
                    msg.setCommand(ByteUtil.bytesToHex(SN_ReportProtoBufLib.InitResponse(challenge, piece)));
                    break;
                case REQ_SENDDATA:
                    msg.setPayload(ByteUtil.bytesToHex(SNProtobuf.SendDataRequest.parseFrom(body).getData().toByteArray()));
                    break;
                default:
                    LogUtils.d(TAG, "unknown cmd: " + cmdId);
                    return null;
            }
        } catch (InvalidProtocolBufferException e) {
            LogUtils.e(TAG, e.toString());
            return null;
        }
        return msg;
    }
}
