/*
 * Polls a Bluetooth ID-card reader from its own thread. Every two seconds it skips the pass while
 * Bluetooth is off, and closes the link while stopped. When the reader is connected it tries a
 * card read; otherwise it opens an SPP socket if the device is bonded, or now and then starts
 * bonding. Socket callbacks set readCard, which the loop then reads. Card data and connection
 * states are broadcast through SnDeviceReceiver, and disconnect ends the loop.
 */
package com.dortano.multicriteriasdk.otherbooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.support.design.widget.Snackbar;

import com.selvotia.hdos.HdosBluetoothReadCard;
import com.dortano.multicriteriasdk.ScanManager;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataIdCard;
import com.dortano.multicriteriasdk.blebooth.ScanningForConnectManager;
import com.dortano.multicriteriasdk.bluebooth.RxBluetooth;
import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.SnDeviceReceiver;
import com.dortano.multicriteriasdk.utils.ClsUtils;
import com.dortano.multicriteriasdk.utils.LogUtils;
import com.dortano.multicriteriasdk.utils.TimerHelper;

import io.reactivex.disposables.CompositeDisposable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

/**
 * <pre>
 *     desc   :  Id Card Reader Task
 * </pre>
 */

public class IdCardTask extends BaseOtherDeviceTask {

    private static final String logTag = IdCardTask.class.getSimpleName();
    private String deviceMac;
    private HdosBluetoothReadCard readCard = null;
    private RxBluetooth bluetooth;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Volatile, so a disconnect called from another thread ends the loop at its next check.
     */
    private volatile boolean running = true;
    /**
     * Incremented before use on each pass, so bonding, when needed, runs only when the count
     * reaches 5, 9, 13 and so on. That is every fourth pass, about every eight seconds.
     */
    private int loopCount = 1;

    public IdCardTask(Context context, SNDevice device) {
        super(context, device);
        deviceMac = device.getMac();
        bluetooth = new RxBluetooth(context);
    }


    @Override
    public void disconnect() {
        // Clearing the flag first makes the loop exit at the while check or at the check after a
        // card read.
        running = false;
        LogUtils.d(logTag, "disConnect: ");
        closeDevice();
    }

    /**
     * <pre>close Bluetooth device connection。</pre>
     */
    public void closeDevice() {
        // Marking the reader as not connected makes the next pass try to connect again instead of
        // reading.
        if (readCard != null) {
            readCard.disconnect();
            readCard.setConnected(false);
        }
        // Disposes any pending socket-connect subscription.
        disposables.clear();
        // The disconnected state is reported on every close. While stopped, that happens on every pass.
        SnDeviceReceiver.sendConnectState(context, device, new BoothDeviceConnectState(BoothDeviceConnectState.DEVICE_STATE_DISCONNECTED));
    }

    @Override
    public void onMessage(Object target) {
        System.out.printf("ok---" + (target instanceof Snackbar.Callback));
    }

    @Override
    public void run() {

        try {
            while (running) {
                // The sleep comes first, so nothing happens for two seconds after start; an
                // interrupt here ends the task through the catch below.
                Thread.sleep(2000);
                loopCount++;

                // While Bluetooth is off, no other branch runs, including the close for stopped.
                if (!isBluetoothEnabled()) {
                    LogUtils.d(logTag, "run:  bluetooth is close");
                    continue;
                }
                //close Bluetooth device connection。
                if (stopped) {
                    closeDevice();
                    continue;
                }

                //device is connected。
                if (readCard != null && readCard.isConnected()) {

                    // Returns null when no card was read; on a read error it has already closed
                    // the device, so the next pass reconnects.
                    SnDataIdCard snDataIdCard = readIdCard();

                    if (snDataIdCard != null) {
                        DeviceDetectionData deviceDetectionData = new DeviceDetectionData();
                        snDataIdCard.setTestTime(TimerHelper.getNowSystemTimeToMinute());
                        deviceDetectionData.setSnDataIdCard(snDataIdCard);
                        deviceDetectionData.setCreateTime(TimerHelper.getNowSystemTimeToMinute());

                        SnDeviceReceiver.sendDeviceData(context, device, deviceDetectionData);
                    }
                    continue;
                }
                // disconnect may have been called while the card read was in progress.
                if (!running) return;

                // Any connection subscription still pending from an earlier pass is disposed
                // before a new attempt, so at most one is outstanding.
                disposables.clear();
                //device can be connect？
                if (!ScanningForConnectManager.getInstance().canConnect(device.getMac())) {
                    continue;
                }
                //stop the ScanManager

                if (ScanManager.getInstance().isScanning()) {
                    // Scanning is stopped before the socket connect is attempted.
                    ScanManager.getInstance().stopScan();
                }
                LogUtils.d(logTag, "run: connect-----（" + device.getDesc() + " ：" + device.getMac() + "）");

                BluetoothDevice btDevice = bluetooth.bluetoothAdapter.getRemoteDevice(deviceMac);
                // Only a bonded device gets a socket; otherwise the pass only tries to start
                // bonding.
                if (isPaired()) {
                    disposables.add(bluetooth.connectSocket(btDevice, sppUuid).subscribe(
                            this::onSocketConnected, this::onConnectError));
                } else {
                    // Bonding starts only from the unbonded state, not while bonding is in
                    // progress, and only on every fourth pass.
                    if (btDevice.getBondState() == BluetoothDevice.BOND_NONE && loopCount % 4 == 1) {
                        //"0000"是设备连接的pin码
                        try {
                            ClsUtils.setPin(btDevice.getClass(), btDevice, "0000");
                            ClsUtils.createBond(btDevice.getClass(), btDevice);
                        } catch (Exception e) {
                            // Errors are only printed, and the loop tries again on a later
                            // eligible pass.
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            // An interrupt during the sleep leaves the loop and runs disconnect, which also
            // reports the disconnected state.
            e.printStackTrace();
            LogUtils.i(logTag, "run: ----error=" + e.toString());
            disconnect();
        }
    }

    private void onSocketConnected(BluetoothSocket bluetoothSocket) {
        // The loop sees the new reader as connected on its next pass and starts reading cards.
        readCard = new HdosBluetoothReadCard(bluetoothSocket);
        readCard.setConnected(true);
        LogUtils.d(logTag, "openIDDevices （" + device.getDesc() + " ：" + device.getMac() + "）----success：true");
        // The connected state is reported only after the socket opens.
        SnDeviceReceiver.sendConnectState(context, device, new BoothDeviceConnectState(BoothDeviceConnectState.DEVICE_STATE_CONNECTED));
    }

    private void onConnectError(Throwable throwable) {
        // Resets the reader and reports disconnected; the next pass retries.
        closeDevice();
        LogUtils.d(logTag, "设备连接失败---" + throwable.toString());
    }

    public boolean isPaired() {
        Set<BluetoothDevice> pairedDevices = bluetooth.bluetoothAdapter.getBondedDevices();
        // if there are paired devices
        if (pairedDevices.size() > 0) {
            // Loop through paired devices
            for (BluetoothDevice device : pairedDevices) {
                // An exact, case-sensitive string match against the stored MAC.
                if (deviceMac.equals(device.getAddress())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * <pre>get Id Card Data</pre>
     *
     * @return SnDataIdCard
     */
    public SnDataIdCard readIdCard() {
        SnDataIdCard snDataIdCard = null;
        // Callers must ensure readCard is not null; run checks this before calling.
        if (readCard.isConnected()) {
            try {
                int ret = readCard.readCard();
                // A result of 0 means a card was read; any other value returns null with no error.
                if (ret == 0) {
                    LogUtils.i(logTag, "（" + device.getDesc() + " ：" + device.getMac() + "）" + "读取成功");
                    snDataIdCard = new SnDataIdCard();

                    // decoding with "Unicode" avoids garbled Chinese characters

                    snDataIdCard.setName(new String(readCard.getName(), "Unicode"));
                    // A gender text containing 男 maps to 1, and anything else to 2.
                    snDataIdCard.setSex((new String(readCard.getGender(), "Unicode")).contains("男") ? 1 : 2);
                    snDataIdCard.setIdCard(new String(readCard.getIdNumber(), "Unicode"));
                    snDataIdCard.setAddress(new String(readCard.getAddress(), "Unicode"));
                    // A malformed or future birth date throws here, which is caught below and
                    // closes the device.
                    snDataIdCard.setAge(calculateAge(parseBirthDate(new String(readCard.getBirthDate(), "Unicode"))));
                    snDataIdCard.setBirthday(formatBirthday(new String(readCard.getBirthDate(), "Unicode")));

                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.i(logTag, "（" + device.getDesc() + " ：" + device.getMac() + "）" + "readInfo: error=" + e.toString());
                closeDevice();
            }
        }
        return snDataIdCard;
    }

    //计算年龄

    public int calculateAge(Date birthDay) {
        Calendar cal = Calendar.getInstance();

        // A birth date after the current time is rejected, so the age is never negative.
        if (cal.getTime().before(birthDay)) {
            throw new IllegalArgumentException(
                    "The birthDay is before Now.It's unbelievable!");
        }

        int yearNow = cal.get(Calendar.YEAR); // 当前年份

        int monthNow = cal.get(Calendar.MONTH); // 当前月份

        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH); // 当前日期

        cal.setTime(birthDay);
        int yearBirth = cal.get(Calendar.YEAR);

        int monthBirth = cal.get(Calendar.MONTH);

        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

        int age = yearNow - yearBirth; // 计算整岁数

        // The year difference drops by one until the birthday month and day are reached. For
        // example, a birthday on day 11 of the current month, with today being day 10, turns a
        // difference of 6 into 5.
        if (monthNow <= monthBirth) {

            if (monthNow == monthBirth) {

                if (dayOfMonthNow < dayOfMonthBirth) age--; // 当前日期在生日之前，年龄减一
            } else {
                age--;
            }
        }
        return age;
    }

    //  birthDate 格式类似 :20180611
    public Date parseBirthDate(String birthDate) {
        try {
            // A string the pattern cannot parse raises ParseException, which is rethrown
            // unchecked.
            return new SimpleDateFormat("yyyyMMdd").parse(birthDate);
        } catch (Throwable e) {
            // rethrow the parse error unchecked
            throw sneakyThrow(e);
        }
    }

    //转为 yyyy-MM-dd 格式的字符串

    public String formatBirthday(String birthDate) {

        // Parses the eight-digit form, then rewrites the same date with dashes between year, month
        // and day.
        Date parseBirthDate = parseBirthDate(birthDate);
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
        return s.format(parseBirthDate);

    }

    /**
     * @return whether the card reader is connected
     */

    public boolean isCardPresent() {
        // Checks only whether the reader link is marked connected; it does not detect a card.
        return readCard != null && readCard.isConnected();
    }

    @Override
    public boolean isActive() {
        // True while the task runs, is not stopped, and still has no connected reader.
        return running && !stopped && !isCardPresent();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes the cast unchecked at runtime, so a checked exception escapes
        // undeclared; the return type lets callers write throw.
        throw (T) thrown;
    }
}
