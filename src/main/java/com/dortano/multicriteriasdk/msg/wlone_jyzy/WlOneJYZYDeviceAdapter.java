/*
 * Adapts a Bluetooth LE glucose meter to the SDK's device-adapter model. Each notification byte
 * goes to SN_ReceiveProtobufLib. For every complete wrapped message, its header and command are
 * written back to the device, and its hex payload is fed byte by byte into an SN_ReceiveLib
 * receiver. parseFrame decodes a frame by its type byte. It builds a glucose reading or a
 * detection state and broadcasts it through SnDeviceReceiver.
 */
package com.dortano.multicriteriasdk.msg.wlone_jyzy;

import android.util.Log;

import com.dortano.multicriteriasdk.MulticriteriaSDKManager;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataEaka;
import com.dortano.multicriteriasdk.blebooth.BleCenterManager;
import com.dortano.multicriteriasdk.blebooth.DefaultDeviceAdapter;
import com.dortano.multicriteriasdk.entity.DeviceDetectionState;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.entity.SampleType;
import com.dortano.multicriteriasdk.entity.Unit;
import com.dortano.multicriteriasdk.msg.SN_ReceiveLib;
import com.dortano.multicriteriasdk.msg.SN_ReceiveProtobufLib;
import com.dortano.multicriteriasdk.msg.SnDeviceReceiver;
import com.dortano.multicriteriasdk.msg.wxWlone.WxWlOneMsg;
import com.dortano.multicriteriasdk.utils.ByteUtil;
import com.dortano.multicriteriasdk.utils.LogUtils;
import com.dortano.multicriteriasdk.utils.StringUtil;
import com.dortano.multicriteriasdk.utils.TimerHelper;

import java.util.Date;
import java.util.UUID;

public class WlOneJYZYDeviceAdapter extends DefaultDeviceAdapter {
  private static final String TAG = WlOneJYZYDeviceAdapter.class.getSimpleName();
  /**
   * Byte receiver built around this adapter; the same instance takes every payload byte across all
   * notifications.
   */
  SN_ReceiveLib receiver;
  /**
   * Characteristic that sendCommand writes to, separate from the notify characteristic 0xfec8.
   */
  private static final UUID writeUuid = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");

  public WlOneJYZYDeviceAdapter(BleCenterManager manager, SNDevice device) {
    super(manager);
    this.device = device;
    receiver = new SN_ReceiveLib(this);
  }

  @Override
  public UUID[] getServiceUuids() {
    return new UUID[]{UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb")};
  }


  @Override
  public UUID[] getNotifyUuids() {
    return new UUID[]{UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb")};
  }

  @Override
  public Object onDataReceived(UUID uuid, byte[] bytes) {
    return parseReceivedData(uuid, bytes);
  }

  @Override
  public UUID[] getReadUuids() {
    // No characteristics are read; incoming data arrives only through the notify characteristic.
    return new UUID[0];
  }

  @Override
  public void sendCommand(Object cmd) {
    // cmd's toString must be a hex string, which is decoded to raw bytes before writing; for
    // example "A1B2" becomes the two bytes 0xA1, 0xB2.
    write(writeUuid, ByteUtil.hexToBytes(cmd.toString()));
    LogUtils.d(TAG, "发送指令 " + cmd);
  }
  private SNDevice device;
    /**
     * Scans the notification one byte at a time, so a wrapped message may span several
     * notifications.
     */
    public DeviceDetectionData parseReceivedData(UUID uuid, byte[] bytes) {
      Log.d(TAG, "send data:" + ByteUtil.bytesToHex(bytes));
      for (int i = 0; i < bytes.length; i++) {
      // A null result means no complete wrapped message has been assembled at this byte yet.
      WxWlOneMsg wxWlOneMsg = SN_ReceiveProtobufLib.parserReceivedBytes(bytes[i]);
      if (wxWlOneMsg != null) {
        String header = wxWlOneMsg.getHeader();
        if (!StringUtil.isEmpty(header)) {
          // The header is written back before the command, and both are written before the payload
          // is processed.
          sendCommand(header);
        }
        String command = wxWlOneMsg.getCommand();
        if (!StringUtil.isEmpty(command)) {
          sendCommand(command);
        }
        String payload = wxWlOneMsg.getPayload();
        if (!StringUtil.isEmpty(payload)) {
          // The payload is hex text; each decoded byte goes to the receiver in order.
          byte[] payLoadByte = ByteUtil.hexToBytes(payload);
          for (int i1 = 0; i1 < payLoadByte.length; i1++) {
            receiver.receiveByte(payLoadByte[i1]);
          }
        }
      }
    }
    // Always returns null, so onDataReceived yields null for every notification.
    return null;
    }

    @Override
  public DeviceDetectionData parseFrame(byte[] reqSenddata) {
    DeviceDetectionData detectionData = new DeviceDetectionData();
    SnDataEaka eakaData = new SnDataEaka();
    eakaData.setSampleType(new SampleType("0001"));
    eakaData.setGlucoseUnit(new Unit("00"));
    eakaData.setMac(snDevice.getMac());
    detectionData.setSnDataEaka(eakaData);
    DeviceDetectionState detectionState = null;
    // byte 3 holds the frame type
    switch (reqSenddata[3]) {
      case 4:
        byte[] timeData = new byte[12];
        // Needs at least 16 bytes in the frame, otherwise arraycopy throws.
        System.arraycopy(reqSenddata, 4, timeData, 0, timeData.length);
        // Date's year argument counts from 1900, so a byte holding years since 2000 gets 100
        // added; byte 24 gives 124, which is 2024.
        int year = (0xFF & timeData[0]) + 100;
        int month = 0xFF & timeData[1];
        int day = 0xFF & timeData[2];
        int hour = 0xFF & timeData[3];
        int min = 0xFF & timeData[4];
        int second = 0xFF & timeData[5];
        // Date months are zero-based, so a month byte of 3 becomes 2, which is March.
        Date date = new Date(year, month - 1, day, hour, min, second);
        float bloodData = SN_ReceiveLib.toGlucoseValue(
                0xFF & timeData[6],
                0xFF & timeData[7]);
        eakaData.setTestTime(TimerHelper.dateToString(date, "yyyy-MM-dd HH:mm:ss"));
        eakaData.setGlucose(bloodData);
        // Readings below 1.1 are flagged low and readings above 33.3 high; values in between carry
        // no flag.
        if (bloodData < 1.1) {
          eakaData.setLo(true);
        } else if (bloodData > 33.3) {
          eakaData.setHI(true);
        }
        detectionData.setCreateTime(TimerHelper.getNowSystemTimeToMinute());
        SnDeviceReceiver.sendDeviceData(MulticriteriaSDKManager.getApplication(), snDevice, detectionData);
        return detectionData;
      case 3:
        // Big-endian 16-bit value; bytes 0x01 0x2C give 256 + 44 = 300.
        int correctionCode = ((reqSenddata[4] & 0xff) << 8) + (reqSenddata[5] & 0xff);
        detectionState = new DeviceDetectionState();
        detectionState.getExtraData().putInt("device_correction_code", correctionCode);
        detectionState.setStatus(DeviceDetectionState.DetectionStateEnum.STATE_BLOOD_SPARKLING);
        SnDeviceReceiver.sendDetectionState(MulticriteriaSDKManager.getApplication(), snDevice, detectionState);
        break;
      case 10:
        int correctionCode2 = ((reqSenddata[4] & 0xff) << 8) + (reqSenddata[5] & 0xff);
        detectionState = new DeviceDetectionState();
        detectionState.getExtraData().putInt("device_correction_code", correctionCode2);
        detectionState.setStatus(DeviceDetectionState.DetectionStateEnum.STATE_START_TEST);
        SnDeviceReceiver.sendDetectionState(MulticriteriaSDKManager.getApplication(), snDevice, detectionState);
        break;
      case 2:
        // An error frame carries no measurement or time, so the reading gets only a HI or Lo flag
        // and the current time. A byte 5 other than 1 or 2 sets neither flag.
        if (reqSenddata[4] == 1) {
          if (reqSenddata[5] == 1) {
            eakaData.setHI(true);
          } else if (reqSenddata[5] == 2) {
            eakaData.setLo(true);
          }
          eakaData.setTestTime(TimerHelper.getNowSystemTimeToMinute());
          detectionData.setCreateTime(TimerHelper.getNowSystemTimeToMinute());
          SnDeviceReceiver.sendDeviceData(MulticriteriaSDKManager.getApplication(), snDevice, detectionData);
          return detectionData;
        }
        break;
      case 11:
        // Shutdown carries no correction code, so no extra data is added.
        detectionState = new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_SHUTDOWN);
        SnDeviceReceiver.sendDetectionState(MulticriteriaSDKManager.getApplication(), snDevice, detectionState);
        break;
    }

    return null;
  }

}
