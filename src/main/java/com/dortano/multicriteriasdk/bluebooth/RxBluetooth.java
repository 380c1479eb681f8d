/*
 * Wraps the default Bluetooth adapter so that classic discovery and RFCOMM connections can be used
 * as RxJava streams. observeDiscoveredDevices registers a receiver for found-device broadcasts
 * when it is subscribed and unregisters it when disposed, so each subscriber has its own receiver.
 * Discovery itself must be started separately with startDiscovery. connectSocket opens the socket
 * only when its Single is subscribed. The adapter is fetched once in the constructor and can be
 * null on hardware without Bluetooth; only isBluetoothEnabled checks for that.
 */
package com.dortano.multicriteriasdk.bluebooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.dortano.multicriteriasdk.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.MainThreadDisposable;

import java.io.IOException;
import java.util.UUID;

public final class RxBluetooth {

    public BluetoothAdapter bluetoothAdapter;
    public  static final String TAG = "RxBluetooth";

    Context context;

    public RxBluetooth(Context context) {
        // getDefaultAdapter returns null when the device has no Bluetooth. The discovery methods
        // below then throw NullPointerException.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.context = context;
    }



    /**
     * Returns false both when the adapter is absent and when it is switched off.
     */
    public boolean isBluetoothEnabled(){
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public boolean startDiscovery(){
        // Returns false if discovery could not start. Found devices arrive as ACTION_FOUND
        // broadcasts, which observeDiscoveredDevices turns into items.
        return bluetoothAdapter.startDiscovery();
    }

    public boolean isDiscovering(){
        return bluetoothAdapter.isDiscovering();
    }

    public boolean cancelDiscovery(){
        return  bluetoothAdapter.cancelDiscovery();
    }

    public Observable<BluetoothDevice> observeDiscoveredDevices(){
        final IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // The stream never completes or errors on its own; it keeps emitting each found device
        // until it is disposed.
        return Observable.create( new ObservableOnSubscribe<BluetoothDevice>() {
            @Override
            public void subscribe(final ObservableEmitter<BluetoothDevice> emitter) throws Exception {
                final BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if(intent.getAction().equals(BluetoothDevice.ACTION_FOUND)) {
                            // 从intent中获取设备
                            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            emitter.onNext(device);
                        }
                    }
                };
                // Registration uses the context from the constructor, not the one passed to
                // onReceive. It happens again for every subscription.
                context.registerReceiver(receiver,intentFilter);

                LogUtils.d("registerReceiver reg");
                // Unregister the BroadcastReceiver when the observable is unsubscribed
                emitter.setDisposable(new MainThreadDisposable() {
                    @Override
                    protected void onDispose() {
                        // 防止未执行广播解绑而导致报错
                        try {
                            // Unregistering a receiver that is not registered throws
                            // IllegalArgumentException. The exception is caught and logged, so a
                            // second dispose does not crash.
                            context.unregisterReceiver(receiver);
                        }catch (IllegalArgumentException e){
                            e.printStackTrace();
                            LogUtils.d(TAG,"广播解除注册不合法，广播未注册或已经被解除过注册");
                        }
                        LogUtils.d("registerReceiver unreg");

                    }
                });
            }
        });
    }

    /**
     * socket.connect blocks until it succeeds or fails, so this Single should be subscribed on a
     * background scheduler. On success the subscriber owns the open socket and must close it.
     */
    public Single<BluetoothSocket> connectSocket(final BluetoothDevice device, final UUID uuid){
        return Single.create( new SingleOnSubscribe<BluetoothSocket>() {
            @Override
            public void subscribe(SingleEmitter<BluetoothSocket> emitter) {
                BluetoothSocket socket = null;
                try {
                    // Makes a secure RFCOMM socket that finds the channel through an SDP lookup of
                    // uuid on the remote device.
                    socket = device.createRfcommSocketToServiceRecord(uuid);
                    socket.connect();
                    emitter.onSuccess(socket);
                } catch (IOException e) {
                    if(socket != null){
                        try {
                            socket.close();
                        } catch (IOException e1) {
                            // addSuppressed exists only from API 19. On older versions the close
                            // failure is dropped, and only the connect error is emitted.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                e.addSuppressed(e1);
                            }
                        }
                    }
                    emitter.onError(e);
                }
            }
        });

    }

}
