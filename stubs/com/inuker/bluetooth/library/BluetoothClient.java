/*
 * Small working replacement of the BluetoothKit library (com.inuker.bluetooth.library, not served
 * by any registry) over android.bluetooth: the client. It runs the phases of a search one after
 * another, keeps one GATT connection per address with its notifications, writes and reads, and
 * tells the adapter-state, bond and connection-status listeners. Everything runs on the main thread.
 */
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.receiver.listener.BluetoothBondListener;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Bridges requests from callers to the platform Bluetooth stack. A search walks its list of tasks:
 * each phase starts an LE scan or a classic discovery and posts a delayed end that stops the phase
 * and starts the next, until the list is done. A connect reuses or creates the Connection for that
 * address and opens GATT with a timeout that reopens up to the retry count. Once the link is up,
 * services are discovered, with their own timeout and retries. When discovery succeeds, the
 * Connection builds the profile, tells the status listeners and answers the caller. Each
 * Connection keeps at most one pending descriptor, write and read response. System callbacks are
 * posted to the main looper and dropped when they come from a GATT that has since been replaced.
 * Notify, write and read calls on an address with no connection in the map use a new Connection
 * that has no profile, so they answer REQUEST_FAILED, except read when its response is null.
 */
public class BluetoothClient {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Connection> connections = new HashMap<>();
    private final Map<String, List<BleConnectStatusListener>> statusListeners = new HashMap<>();
    private final List<BluetoothStateListener> stateListeners = new ArrayList<>();
    private final List<BluetoothBondListener> bondListeners = new ArrayList<>();
    private Search search;

    public BluetoothClient(Context context) {
        this.context = context.getApplicationContext();
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                    for (BluetoothBondListener listener : new ArrayList<>(bondListeners)) {
                        listener.onBondStateChanged(device.getAddress(), bondState);
                    }
                    return;
                }
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                    for (BluetoothStateListener listener : new ArrayList<>(stateListeners)) {
                        listener.onBluetoothStateChanged(state == BluetoothAdapter.STATE_ON);
                    }
                }
            }
        }, filter);
    }

    private static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isBleSupported() {
        return adapter() != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBluetoothOpened() {
        return adapter() != null && adapter().isEnabled();
    }

    public boolean openBluetooth() {
        return adapter() != null && adapter().enable();
    }

    public boolean closeBluetooth() {
        return adapter() != null && adapter().disable();
    }

    /**
     * A new search cancels the running one. With the adapter off the search is canceled at once.
     */
    public void search(SearchRequest request, SearchResponse response) {
        stopSearch();
        if (!isBluetoothOpened()) {
            response.onSearchCanceled();
            return;
        }
        search = new Search(request.getTasks(), response);
        response.onSearchStarted();
        search.next();
    }

    public void stopSearch() {
        if (search != null) {
            Search canceled = search;
            search = null;
            canceled.stopPhase();
            canceled.response.onSearchCanceled();
        }
    }

    public void connect(String mac, BleConnectOptions options, BleConnectResponse response) {
        Connection connection = connection(mac);
        connections.put(mac, connection);
        connection.connect(options, response);
    }

    public void disconnect(String mac) {
        Connection connection = connections.remove(mac);
        if (connection != null) {
            connection.disconnect();
        }
    }

    public void notify(String mac, UUID service, UUID character, BleNotifyResponse response) {
        connection(mac).setNotify(service, character, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, response, response);
    }

    public void unnotify(String mac, UUID service, UUID character, BleUnnotifyResponse response) {
        connection(mac).setNotify(service, character, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, response, null);
    }

    public void indicate(String mac, UUID service, UUID character, BleNotifyResponse response) {
        connection(mac).setNotify(service, character, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, response, response);
    }

    public void unindicate(String mac, UUID service, UUID character, BleUnnotifyResponse response) {
        unnotify(mac, service, character, response);
    }

    public void write(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        connection(mac).write(service, character, value, response);
    }

    public void read(String mac, UUID service, UUID character, BleReadResponse response) {
        connection(mac).read(service, character, response);
    }

    /**
     * One of BluetoothProfile's STATE_CONNECTED (services discovered), STATE_CONNECTING and
     * STATE_DISCONNECTED.
     */
    public int getConnectStatus(String mac) {
        Connection connection = connections.get(mac);
        if (connection != null && connection.profile != null) {
            return BluetoothProfile.STATE_CONNECTED;
        }
        return connection != null && connection.connectResponse != null
                ? BluetoothProfile.STATE_CONNECTING : BluetoothProfile.STATE_DISCONNECTED;
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> listeners = statusListeners.get(mac);
        if (listeners == null) {
            listeners = new ArrayList<>();
            statusListeners.put(mac, listeners);
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> listeners = statusListeners.get(mac);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void registerBluetoothStateListener(BluetoothStateListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void unregisterBluetoothStateListener(BluetoothStateListener listener) {
        stateListeners.remove(listener);
    }

    public void registerBluetoothBondListener(BluetoothBondListener listener) {
        if (!bondListeners.contains(listener)) {
            bondListeners.add(listener);
        }
    }

    public void unregisterBluetoothBondListener(BluetoothBondListener listener) {
        bondListeners.remove(listener);
    }

    private Connection connection(String mac) {
        Connection connection = connections.get(mac);
        return connection != null ? connection : new Connection(mac);
    }

    private static void respond(BleResponse response, int code) {
        if (response != null) {
            response.onResponse(code);
        }
    }

    private static int code(int gattStatus) {
        return gattStatus == BluetoothGatt.GATT_SUCCESS ? Constants.REQUEST_SUCCESS : Constants.REQUEST_FAILED;
    }

    /** The phases of one search: each LE scan or classic discovery runs for its duration. */
    private class Search {
        private final List<int[]> tasks;
        private final SearchResponse response;
        private int index;
        private int type;

        private final Runnable phaseEnd = () -> {
            stopPhase();
            next();
        };

        private final ScanCallback leCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                ScanRecord record = result.getScanRecord();
                found(result.getDevice(), record != null ? record.getDeviceName() : null);
            }
        };

        private final BroadcastReceiver classicReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                    found(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE), intent.getStringExtra(BluetoothDevice.EXTRA_NAME));
                } else if (search == Search.this) {
                    phaseEnd.run();
                }
            }
        };

        Search(List<int[]> tasks, SearchResponse response) {
            this.tasks = tasks;
            this.response = response;
        }

        void next() {
            if (index == tasks.size()) {
                search = null;
                response.onSearchStopped();
                return;
            }
            int[] task = tasks.get(index++);
            type = task[0];
            if (type == SearchRequest.SEARCH_TYPE_BLE) {
                BluetoothLeScanner scanner = adapter().getBluetoothLeScanner();
                if (scanner != null) {
                    scanner.startScan(leCallback);
                }
            } else {
                IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                context.registerReceiver(classicReceiver, filter);
                adapter().startDiscovery();
            }
            handler.postDelayed(phaseEnd, task[1]);
        }

        void stopPhase() {
            handler.removeCallbacks(phaseEnd);
            if (type == SearchRequest.SEARCH_TYPE_BLE) {
                BluetoothLeScanner scanner = adapter().getBluetoothLeScanner();
                if (scanner != null) {
                    scanner.stopScan(leCallback);
                }
            } else if (type == SearchRequest.SEARCH_TYPE_CLASSIC) {
                context.unregisterReceiver(classicReceiver);
                adapter().cancelDiscovery();
            }
            type = 0;
        }

        private void found(BluetoothDevice device, String name) {
            if (search == this) {
                response.onDeviceFounded(new SearchResult(device, name));
            }
        }
    }

    /** The GATT connection to one address. The system's callbacks are handed to the main thread. */
    private class Connection extends BluetoothGattCallback {
        private final String mac;
        private final Map<List<UUID>, BleNotifyResponse> notifyResponses = new HashMap<>();
        private BluetoothGatt gatt;
        private BleGattProfile profile;
        private BleConnectOptions options;
        private BleConnectResponse connectResponse;
        private int connectTries;
        private int discoverTries;
        private BleResponse descriptorResponse;
        private BleWriteResponse writeResponse;
        private BleReadResponse readResponse;

        private final Runnable connectTimeout = this::retryConnect;
        private final Runnable discoverTimeout = this::retryDiscover;

        Connection(String mac) {
            this.mac = mac;
        }

        void connect(BleConnectOptions options, BleConnectResponse response) {
            if (profile != null) {
                response.onResponse(Constants.REQUEST_SUCCESS, profile);
                return;
            }
            this.options = options;
            connectResponse = response;
            connectTries = 0;
            open();
        }

        private void open() {
            close();
            gatt = adapter().getRemoteDevice(mac).connectGatt(context, false, this);
            handler.postDelayed(connectTimeout, options.getConnectTimeout());
        }

        private void retryConnect() {
            if (connectTries++ < options.getConnectRetry()) {
                open();
            } else {
                fail();
            }
        }

        private void discover() {
            if (gatt.discoverServices()) {
                handler.postDelayed(discoverTimeout, options.getServiceDiscoverTimeout());
            } else {
                retryDiscover();
            }
        }

        private void retryDiscover() {
            if (discoverTries++ < options.getServiceDiscoverRetry()) {
                discover();
            } else {
                fail();
            }
        }

        /** Closes the link and answers a pending connect with a failure. */
        private void fail() {
            close();
            BleConnectResponse response = connectResponse;
            connectResponse = null;
            if (response != null) {
                response.onResponse(Constants.REQUEST_FAILED, null);
            }
        }

        private void close() {
            handler.removeCallbacks(connectTimeout);
            handler.removeCallbacks(discoverTimeout);
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
                gatt = null;
            }
            profile = null;
        }

        void disconnect() {
            boolean ready = profile != null;
            fail();
            if (ready) {
                announce(Constants.STATUS_DISCONNECTED);
            }
        }

        private void announce(int status) {
            List<BleConnectStatusListener> listeners = statusListeners.get(mac);
            if (listeners != null) {
                for (BleConnectStatusListener listener : new ArrayList<>(listeners)) {
                    listener.onConnectStatusChanged(mac, status);
                }
            }
        }

        private BluetoothGattCharacteristic characteristic(UUID service, UUID character) {
            BluetoothGattService gattService = profile != null ? gatt.getService(service) : null;
            return gattService != null ? gattService.getCharacteristic(character) : null;
        }

        /** Sets the characteristic's notification and writes its client configuration descriptor. */
        void setNotify(UUID service, UUID character, byte[] value, BleResponse response, BleNotifyResponse listener) {
            BluetoothGattCharacteristic characteristic = characteristic(service, character);
            BluetoothGattDescriptor descriptor = characteristic != null ? characteristic.getDescriptor(CLIENT_CONFIG) : null;
            notifyResponses.remove(Arrays.asList(service, character));
            if (descriptor == null || !gatt.setCharacteristicNotification(characteristic, listener != null)) {
                respond(response, Constants.REQUEST_FAILED);
                return;
            }
            if (listener != null) {
                notifyResponses.put(Arrays.asList(service, character), listener);
            }
            descriptor.setValue(value);
            descriptorResponse = response;
            if (!gatt.writeDescriptor(descriptor)) {
                descriptorResponse = null;
                respond(response, Constants.REQUEST_FAILED);
            }
        }

        void write(UUID service, UUID character, byte[] value, BleWriteResponse response) {
            BluetoothGattCharacteristic characteristic = characteristic(service, character);
            if (characteristic == null) {
                respond(response, Constants.REQUEST_FAILED);
                return;
            }
            characteristic.setValue(value);
            writeResponse = response;
            if (!gatt.writeCharacteristic(characteristic)) {
                writeResponse = null;
                respond(response, Constants.REQUEST_FAILED);
            }
        }

        void read(UUID service, UUID character, BleReadResponse response) {
            BluetoothGattCharacteristic characteristic = characteristic(service, character);
            readResponse = response;
            if (characteristic == null || !gatt.readCharacteristic(characteristic)) {
                readResponse = null;
                response.onResponse(Constants.REQUEST_FAILED, null);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> {
                if (g != gatt) {
                    return;
                }
                if (newState == BluetoothProfile.STATE_CONNECTED && connectResponse != null) {
                    handler.removeCallbacks(connectTimeout);
                    discoverTries = 0;
                    discover();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (connectResponse != null) {
                        retryConnect();
                    } else {
                        close();
                        announce(Constants.STATUS_DISCONNECTED);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> {
                if (g != gatt || connectResponse == null) {
                    return;
                }
                handler.removeCallbacks(discoverTimeout);
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    retryDiscover();
                    return;
                }
                profile = new BleGattProfile(g.getServices());
                BleConnectResponse response = connectResponse;
                connectResponse = null;
                announce(Constants.STATUS_CONNECTED);
                response.onResponse(Constants.REQUEST_SUCCESS, profile);
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            handler.post(() -> {
                if (g == gatt) {
                    BleResponse response = descriptorResponse;
                    descriptorResponse = null;
                    respond(response, code(status));
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            handler.post(() -> {
                if (g == gatt) {
                    BleResponse response = writeResponse;
                    writeResponse = null;
                    respond(response, code(status));
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            handler.post(() -> {
                BleReadResponse response = readResponse;
                if (g == gatt && response != null) {
                    readResponse = null;
                    response.onResponse(code(status), value);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            onCharacteristicChanged(g, characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            UUID service = characteristic.getService().getUuid();
            UUID character = characteristic.getUuid();
            handler.post(() -> {
                BleNotifyResponse response = notifyResponses.get(Arrays.asList(service, character));
                if (g == gatt && response != null) {
                    response.onNotify(service, character, value);
                }
            });
        }
    }
}
