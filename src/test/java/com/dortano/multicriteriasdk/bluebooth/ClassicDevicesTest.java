/*
 * Drives the classic Bluetooth side of the SDK through Robolectric's shadow adapter and socket:
 * BlueboothManager connections, the tools from BoothMsgToolFactory, OtherBoothManager with the
 * HDOS card reader, and IdCardTask's date helpers. setUp enables the adapter, registers a local
 * receiver on SnAction's filter that collects every broadcast, and initialises the manager
 * singleton; tearDown releases it. Tests play the device by writing bytes with send and reading
 * back what the SDK wrote with written. They wait for state and data broadcasts through await,
 * which pumps the main looper. frame builds 534E reading frames, and packet builds FE01 protobuf
 * packets.
 */
package com.dortano.multicriteriasdk.bluebooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static java.time.format.DateTimeFormatter.BASIC_ISO_DATE;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dortano.multicriteriasdk.MulticriteriaSDKManager;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataAnalyzer;
import com.dortano.multicriteriasdk.bean.SnDataIdCard;
import com.dortano.multicriteriasdk.blebooth.ScanningForConnectManager;
import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.entity.SnAction;
import com.dortano.multicriteriasdk.msg.SN_ReportProtoBufLib;
import com.dortano.multicriteriasdk.otherbooth.IdCardTask;
import com.dortano.multicriteriasdk.otherbooth.OtherBoothManager;
import com.dortano.multicriteriasdk.protobuf.SNProtobuf;
import com.dortano.multicriteriasdk.utils.ByteUtil;
import com.google.protobuf.ByteString;
import com.selvotia.hdos.HdosBluetoothReadCard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.text.ParseException;
import java.time.LocalDate;
import java.time.Period;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Classic devices and the ID card reader over Robolectric's RFCOMM socket: the socket's streams play
 * the device. Readings are checked as SnDeviceReceiver's broadcasts, ahead of its auth gate.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassicDevicesTest {
    /**
     * Every device in these tests has this address, so send and written open a new socket of the
     * same remote device each time and rely on it reaching the same streams as the SDK's
     * connection.
     */
    static final String MAC = "00:11:22:33:44:55";

    /**
     * The receiver adds on the main looper while await iterates and removes; a copy-on-write list
     * allows the removal during the for-each without a ConcurrentModificationException.
     */
    private final List<Intent> broadcasts = new CopyOnWriteArrayList<>();
    /**
     * The manager is a singleton, so the release in tearDown is what keeps one test's connection
     * out of the next.
     */
    private final BlueboothManager manager = BlueboothManager.getInstance();
    private Application app;
    private BluetoothDevice btDevice;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        btDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        // The receiver is registered before the manager starts, so no state or data broadcast can
        // come before there is a listener.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, SnAction.getIntentFilter());
        manager.init(app);
    }

    @After
    public void tearDown() {
        manager.release();
    }

    @Test
    public void pairsConnectsWritesCommandsReadsFramesAndDisconnects() throws Exception {
        // With bonding set to succeed, the test then checks that the SDK paired with PIN 0000 and
        // that the device ended bonded.
        shadowOf(btDevice).setCreatedBond(true);
        SNDevice temp = connect(SNDevice.DEVICE_TEMP);
        assertArrayEquals("0000".getBytes(), shadowOf(btDevice).getPin());
        assertEquals(BluetoothDevice.BOND_BONDED, btDevice.getBondState());

        manager.exeCmd(temp, "534E0600120500001D");
        // The command's hex string must reach the socket as its 9 raw bytes.
        assertArrayEquals(new byte[]{0x53, 0x4E, 6, 0, 0x12, 5, 0, 0, 0x1D}, written(9));

        // Type-4 frame with data 01 6D: 0x016D = 365, read as a temperature of "36.5".
        send(frame(4, 0x01, 0x6D));
        assertEquals("36.5", awaitData().getSnDataEaka().getTemperature());

        manager.disconnect(Collections.singletonList(temp));
        // The state broadcast after disconnect carries 0, and the socket must be closed.
        assertEquals(0, awaitState());
        assertFalse(socket().isConnected());
    }

    @Test
    public void eachToolTurnsItsResultFrameIntoItsReading() {
        // read feeds a type-4 frame straight into a tool, with no socket. 120/80/72 become
        // systolic, diastolic and heart rate, 98/72 become SpO2 and pulse, and PCH-100's 00 41 =
        // 65 becomes 6.5 with unit % and the device's MAC.
        assertEquals(120, read(SNDevice.DEVICE_BLOOD_PRESSURE_MBB_NO_BLE, 120, 80, 72).getSnDataBp().getBloodMeasureHigh());
        DeviceDetectionData bp = read(SNDevice.DEVICE_BLOOD_PRESSURE_MBB_NO_BLE_RBP_9804, 120, 80, 72);
        assertEquals(80, bp.getSnDataBp().getBloodMeasureLow());
        assertEquals(72, bp.getSnDataBp().getCheckHeartRate());
        DeviceDetectionData spo = read(SNDevice.DEVICE_SPO, 98, 72);
        assertEquals("98", spo.getSnDataSpo().getSpo2Result());
        assertEquals("72", spo.getSnDataSpo().getPulseRate());
        SnDataAnalyzer result = read(SNDevice.DEVICE_PCH_100, 0x00, 0x41).getSnDataAnalyzer();
        assertEquals(6.5f, result.getResult(), 0.001f);
        assertEquals("%", result.getUnit());
        assertEquals(MAC, result.getMac());
        // the printer only writes; other frame types are no readings
        BoothMsgToolFactory.createTool(app, new SNDevice(SNDevice.DEVICE_GPRINT, MAC)).onDataReceived(frame(4, 0x00, 0x41));
        BoothMsgToolFactory.createTool(app, new SNDevice(SNDevice.DEVICE_SPO, MAC)).onDataReceived(frame(3, 98, 72));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(broadcasts.isEmpty());
    }

    @Test
    public void wxWlOneAnswersAuthAndInitAndReadsWrappedGlucose() throws Exception {
        connect(SNDevice.DEVICE_WEIXIN_WL_ONE);
        // An auth request (command 10001, piece 1, empty message) must be answered with exactly
        // AuthResponse(1).
        send(packet(10001, 1, new byte[0]));
        byte[] auth = SN_ReportProtoBufLib.AuthResponse(1);
        assertArrayEquals(auth, written(auth.length));

        byte[] challenge = {1, 2, 3, 4};
        // An init request (10003) carrying a challenge must be answered with the InitResponse for
        // that challenge and the same piece 2.
        send(packet(10003, 2, SNProtobuf.InitRequest.newBuilder().setChallenge(ByteString.copyFrom(challenge)).build().toByteArray()));
        byte[] init = SN_ReportProtoBufLib.InitResponse(challenge, 2);
        assertArrayEquals(init, written(init.length));

        // Type-4 glucose frame: 0x18, 3, 5, 8, 30, 0 read as 2024-03-05 08:30:00, and 00 38 = 56
        // read as 5.6. A SendDataRequest (10002) carries it to the SDK.
        byte[] glucose = frame(4, 0x18, 3, 5, 8, 30, 0, 0x00, 0x38, 0, 0, 0, 0);
        send(packet(10002, 3, SNProtobuf.SendDataRequest.newBuilder().setData(ByteString.copyFrom(glucose)).build().toByteArray()));
        DeviceDetectionData data = awaitData();
        assertEquals(5.6f, data.getSnDataEaka().getGlucose(), 0.001f);
        assertEquals("2024-03-05 08:30:00", data.getSnDataEaka().getTestTime());
    }

    @Test
    public void idCardReaderConnectsAndReadsTheSampleCard() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(btDevice));
        // The SDK is initialised before scanning, and the reader is already bonded, so the scan
        // can match it.
        MulticriteriaSDKManager.init(app);
        ScanningForConnectManager.getInstance().startScan();
        // a classic reader: found by classic discovery alone, no LE advertisement
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, btDevice));
        shadowOf(Looper.getMainLooper()).idle();
        SNDevice reader = new SNDevice(SNDevice.DEVICE_ID_CARD, MAC);
        OtherBoothManager.getInstance().connect(Collections.singletonList(reader));
        try {
            assertEquals(2, awaitState());
            byte[] card = ByteUtil.hexToBytes(com.selvotia.hdos.Test.sampleHex.replace(" ", ""));
            // The card bytes go through a piped stream, and a write can block until the reader
            // drains the pipe, so send runs on its own thread while awaitData pumps the looper.
            new Thread(() -> {
                try {
                    send(card);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }).start();
            SnDataIdCard idCard = awaitData().getSnDataIdCard();
            assertEquals("汤靖", idCard.getName().trim());
            assertEquals(1, idCard.getSex());
            assertEquals("430821198911062619", idCard.getIdCard());
            assertEquals("湖南省慈利县许家坊乡岩口村九组", idCard.getAddress().trim());
            assertEquals("1989-11-06", idCard.getBirthday());
            // Age is computed against today, so the expectation counts whole years from the card's
            // birthday up to now.
            assertEquals(Period.between(LocalDate.of(1989, 11, 6), LocalDate.now()).getYears(), idCard.getAge());
        } finally {
            // Both singletons are released even when an assertion fails, so later tests do not
            // inherit a scan or a connection.
            OtherBoothManager.getInstance().release();
            ScanningForConnectManager.getInstance().release();
        }
    }

    @Test
    public void cardFrameWithBadStatusOrLengthReadsAsNothing() throws Exception {
        HdosBluetoothReadCard readCard = new HdosBluetoothReadCard(socket());
        // Before setConnected, readCard answers 1 without reading; it gives the same 1 for each
        // malformed frame below.
        assertEquals(1, readCard.readCard());
        readCard.setConnected(true);
        // status byte 1
        send(ByteUtil.hexToBytes("FAFBFCFD050001000000"));
        assertEquals(1, readCard.readCard());
        // length below 4, and longer than the reader's buffer
        send(ByteUtil.hexToBytes("FAFBFCFD0300000000"));
        assertEquals(1, readCard.readCard());
        send(ByteUtil.hexToBytes("FAFBFCFDFFFF000000"));
        assertEquals(1, readCard.readCard());
    }

    @Test
    public void ageCountsWholeYearsAndBirthdayIsFormatted() {
        IdCardTask task = new IdCardTask(app, new SNDevice(SNDevice.DEVICE_ID_CARD, MAC));
        // Born exactly 30 years ago gives 30; a birthday one day or one month later has not yet
        // come this year, so it gives 29.
        LocalDate born = LocalDate.now().minusYears(30);
        assertEquals(30, task.calculateAge(task.parseBirthDate(born.format(BASIC_ISO_DATE))));
        assertEquals(29, task.calculateAge(task.parseBirthDate(born.plusDays(1).format(BASIC_ISO_DATE))));
        assertEquals(29, task.calculateAge(task.parseBirthDate(born.plusMonths(1).format(BASIC_ISO_DATE))));
        // A birth date after today makes calculateAge throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> task.calculateAge(task.parseBirthDate(LocalDate.now().plusDays(1).format(BASIC_ISO_DATE))));
        // formatBirthday turns yyyyMMdd into yyyy-MM-dd and throws ParseException on text it
        // cannot parse.
        assertEquals("2018-06-11", task.formatBirthday("20180611"));
        assertThrows(ParseException.class, () -> task.formatBirthday("unknown"));
    }

    /** 534E frame: header, length, 00, device code 00, frame type, data, checksum */
    static byte[] frame(int type, int... data) {
        // 7 bytes of framing around the data; the two zero bytes at indexes 3 and 4 stay as Java's
        // default 0.
        byte[] frame = new byte[data.length + 7];
        frame[0] = 0x53;
        frame[1] = 0x4E;
        // The length byte counts the data plus 4, for the two zero bytes, the type byte and the
        // checksum.
        frame[2] = (byte) (data.length + 4);
        frame[5] = (byte) type;
        for (int i = 0; i < data.length; i++) {
            frame[6 + i] = (byte) data[i];
        }
        int sum = 0;
        // The checksum is the low byte of the sum from the length byte to just before the
        // checksum. For frame(4, 0x01, 0x6D): 6+0+0+4+1+109 = 120 = 0x78.
        for (int i = 2; i < frame.length - 1; i++) {
            sum += frame[i] & 0xFF;
        }
        frame[frame.length - 1] = (byte) sum;
        return frame;
    }

    /** FE 01 packet: length, command id and piece as 16 bits, then the message */
    private static byte[] packet(int cmd, int piece, byte[] body) {
        // The length counts the 8 header bytes; indexes 2 and 6 stay 0, so the length and the
        // piece are written only in their low byte. For example, packet(10001, 1, {}) gives FE 01
        // 00 08 27 11 00 01.
        byte[] packet = new byte[body.length + 8];
        packet[0] = (byte) 0xFE;
        packet[1] = 0x01;
        packet[3] = (byte) packet.length;
        packet[4] = (byte) (cmd >> 8);
        packet[5] = (byte) cmd;
        packet[7] = (byte) piece;
        System.arraycopy(body, 0, packet, 8, body.length);
        return packet;
    }

    private SNDevice connect(int type) {
        SNDevice device = new SNDevice(type, MAC);
        manager.connect(Collections.singletonList(device));
        // Returns only once the connect-state broadcast with 2 has come.
        assertEquals(2, awaitState());
        return device;
    }

    private DeviceDetectionData read(int type, int... data) {
        BoothMsgToolFactory.createTool(app, new SNDevice(type, MAC)).onDataReceived(frame(4, data));
        return awaitData();
    }

    private BluetoothSocket socket() throws Exception {
        return btDevice.createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    private void send(byte[] bytes) throws Exception {
        // The flush wakes the piped reader, so the SDK sees the bytes without waiting.
        shadowOf(socket()).getInputStreamFeeder().write(bytes);
        shadowOf(socket()).getInputStreamFeeder().flush();
    }

    private byte[] written(int length) throws Exception {
        byte[] bytes = new byte[length];
        // readFully blocks until the SDK has written that many bytes to the socket.
        new DataInputStream(shadowOf(socket()).getOutputStreamSink()).readFully(bytes);
        return bytes;
    }

    private int awaitState() {
        Intent intent = await(SnAction.SN_ACTION_DEVICE_CONNECT_STATE);
        return ((BoothDeviceConnectState) intent.getParcelableExtra("device_status")).getmState();
    }

    private DeviceDetectionData awaitData() {
        Intent intent = await(SnAction.SN_ACTION_DEVICE_DATA);
        // Null means no data broadcast came within await's 6 seconds.
        return intent == null ? null : (DeviceDetectionData) intent.getParcelableExtra("device_data");
    }

    /** Runs the main looper until a broadcast with this action comes (at most 6 s), and takes it. */
    private Intent await(String action) {
        // Each pass idles the main looper, scans the collected broadcasts, and then sleeps 10 ms,
        // so a broadcast posted from another thread gets its turn. After 6 seconds it gives up and
        // returns null.
        for (long end = System.currentTimeMillis() + 6000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent : broadcasts) {
                if (action.equals(intent.getAction())) {
                    // The broadcast is removed so that a later await for the same action waits for
                    // a new one.
                    broadcasts.remove(intent);
                    return intent;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return null;
    }
}
