/*
 * Handles the same meter protocol over a classic BluetoothConnection instead of the LE adapter.
 * Incoming bytes go through SN_ReceiveProtobufLib. Each complete message's header and command are
 * written back over the connection, and its hex payload feeds an SN_ReceiveLib receiver.
 * parseFrame decodes frames by type byte into readings or detection states and broadcasts them.
 * Readings go out with the tool's context, while states go out with the SDK application.
 */
package com.dortano.multicriteriasdk.msg.wxWlone;

import android.content.Context;

import com.dortano.multicriteriasdk.MulticriteriaSDKManager;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataEaka;
import com.dortano.multicriteriasdk.bluebooth.BaseBoothMsgTool;
import com.dortano.multicriteriasdk.bluebooth.BluetoothConnection;
import com.dortano.multicriteriasdk.entity.DeviceDetectionState;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.entity.SampleType;
import com.dortano.multicriteriasdk.entity.Unit;
import com.dortano.multicriteriasdk.msg.SN_ReceiveLib;
import com.dortano.multicriteriasdk.msg.SN_ReceiveProtobufLib;
import com.dortano.multicriteriasdk.msg.SnDeviceReceiver;
import com.dortano.multicriteriasdk.utils.ByteUtil;
import com.dortano.multicriteriasdk.utils.LogUtils;
import com.dortano.multicriteriasdk.utils.StringUtil;
import com.dortano.multicriteriasdk.utils.TimerHelper;

import java.util.Date;
import java.util.UUID;

public class WxWlOneMsgTool extends BaseBoothMsgTool {
  private String TAG = WxWlOneMsgTool.class.getSimpleName();
  /**
   * Set through setConnection; sendCommand needs it to be non-null.
   */
  BluetoothConnection connection;


  private static final UUID serviceUuid = UUID.fromString("e5b152ed-6b46-09e9-4678-665e9a972cbc");

  /**
   * A single receiver for the tool's lifetime, so byte state carries over between onDataReceived
   * calls.
   */
  private final SN_ReceiveLib receiver = new SN_ReceiveLib(this);


  public WxWlOneMsgTool(Context context, SNDevice device) {
    super(context, device);
  }

  @Override
  protected UUID getServiceUuid() {
    return serviceUuid;
  }

  @Override
  protected void setConnection(BluetoothConnection connection) {
    this.connection = connection;
  }

  @Override
  protected void onDataReceived(byte[] bytes) {
    // Parses one byte at a time; a wrapped message can end mid-buffer or in a later call.
    for (int i = 0; i < bytes.length; i++) {
      WxWlOneMsg wxWlOneMsg = SN_ReceiveProtobufLib.parserReceivedBytes(bytes[i]);
      if (wxWlOneMsg != null) {
        String header = wxWlOneMsg.getHeader();
        if (!StringUtil.isEmpty(header)) {
          // The header goes back before the command, ahead of payload processing.
          sendCommand(header);
        }
        String command = wxWlOneMsg.getCommand();
        if (!StringUtil.isEmpty(command)) {
          sendCommand(command);
        }
        String payload = wxWlOneMsg.getPayload();
        if (!StringUtil.isEmpty(payload)) {
          LogUtils.d(TAG, "reqSenddata = " + payload);
          // The payload is hex text; its decoded bytes are fed to the receiver in order.
          byte[] payLoadByte = ByteUtil.hexToBytes(payload);
          for (int i1 = 0; i1 < payLoadByte.length; i1++) {
            receiver.receiveByte(payLoadByte[i1]);
          }
        }
      }
    }

  }

  @Override
  public DeviceDetectionData parseFrame(byte[] reqSenddata) {
    DeviceDetectionData detectionData = new DeviceDetectionData();
    SnDataEaka eakaData = new SnDataEaka();
    eakaData.setSampleType(new SampleType("0001"));
    eakaData.setGlucoseUnit(new Unit("00"));
    eakaData.setMac(device.getMac());
    detectionData.setSnDataEaka(eakaData);
    DeviceDetectionState detectionState = null;
    // byte 3 holds the frame type
    switch (reqSenddata[3]) {
      case 4:
        byte[] timeData = new byte[12];
        // The frame must hold at least 16 bytes here, or arraycopy throws.
        System.arraycopy(reqSenddata, 4, timeData, 0, timeData.length);
        // Year byte is years since 2000 and Date counts from 1900, so byte 25 gives 125, which is
        // 2025.
        int year = (0xFF & timeData[0]) + 100;
        int month = 0xFF & timeData[1];
        int day = 0xFF & timeData[2];
        int hour = 0xFF & timeData[3];
        int min = 0xFF & timeData[4];
        int second = 0xFF & timeData[5];
        // Month byte minus 1, because Date months run from 0 to 11.
        Date date = new Date(year, month - 1, day, hour, min, second);
        float bloodData = SN_ReceiveLib.toGlucoseValue(
                0xFF & timeData[6],
                0xFF & timeData[7]);
        eakaData.setTestTime(TimerHelper.dateToString(date, "yyyy-MM-dd HH:mm:ss"));
        eakaData.setGlucose(bloodData);
        // Values under 1.1 are marked low and values over 33.3 high.
        if (bloodData < 1.1) {
          eakaData.setLo(true);
        } else if (bloodData > 33.3) {
          eakaData.setHI(true);
        }
        detectionData.setCreateTime(TimerHelper.getNowSystemTimeToMinute());
        SnDeviceReceiver.sendDeviceData(mContext, device, detectionData);
        return detectionData;
      case 3:
        // Two bytes combined big-endian; 0x00 0xFF give 255.
        int correctionCode = ((reqSenddata[4] & 0xff) << 8) + (reqSenddata[5] & 0xff);
        detectionState = new DeviceDetectionState();
        detectionState.getExtraData().putInt("device_correction_code", correctionCode);
        detectionState.setStatus(DeviceDetectionState.DetectionStateEnum.STATE_BLOOD_SPARKLING);
        SnDeviceReceiver.sendDetectionState(MulticriteriaSDKManager.getApplication(), device, detectionState);
        break;
      case 10:
        int correctionCode2 = ((reqSenddata[4] & 0xff) << 8) + (reqSenddata[5] & 0xff);
        detectionState = new DeviceDetectionState();
        detectionState.getExtraData().putInt("device_correction_code", correctionCode2);
        detectionState.setStatus(DeviceDetectionState.DetectionStateEnum.STATE_START_TEST);
        SnDeviceReceiver.sendDetectionState(MulticriteriaSDKManager.getApplication(), device, detectionState);
        break;
      case 2:
        // A HI or Lo flag only; the time is taken from now because the frame holds no time.
        if (reqSenddata[4] == 1) {
          if (reqSenddata[5] == 1) {
            eakaData.setHI(true);
          } else if (reqSenddata[5] == 2) {
            eakaData.setLo(true);
          }
          eakaData.setTestTime(TimerHelper.getNowSystemTimeToMinute());
          detectionData.setCreateTime(TimerHelper.getNowSystemTimeToMinute());
          SnDeviceReceiver.sendDeviceData(mContext, device, detectionData);
          return detectionData;
        }
        break;
      case 11:
        // A shutdown state is sent without extra data.
        detectionState = new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_SHUTDOWN);
        SnDeviceReceiver.sendDetectionState(MulticriteriaSDKManager.getApplication(), device, detectionState);
        break;
    }

    return null;
  }


  @Override
  protected void sendCommand(Object command) {
    // command.toString() must be hex text; "0A10" is written as bytes 0x0A 0x10.
    connection.write(ByteUtil.hexToBytes(command.toString()));
    LogUtils.d(TAG, "发送指令：" + command.toString());
  }
}
