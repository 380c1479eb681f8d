package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import io.dcloud.weex.AppHookProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import server.DortanoServer;

/**
 * The uni-app host's part, and no more: reads the plug-ins' declaration files, calls each hook class,
 * registers the modules, creates each module (when JS first calls it) with an Activity as its instance's
 * context, then performs
 * the JS calls of the calls file named by -Dcalls, printing every callback payload as one JSON line.
 * Calls file, one JSON object a line (# lines are comments):
 *   {"call":"Module.method","args":[...]}  a JS call; an argument "cb:NAME" is a callback that prints
 *                                          each payload as {"cb":NAME,"data":...}
 *   {"permissions":"grant"} or "deny"       answers the pending permission request, forwarded to the modules
 *   {"wait":MS}                             runs the main looper MS on while other threads run
 *   {"activity":"pause"}, "resume", "destroy"   the activity events forwarded to the modules
 *   {"device":ACTION,...}                   what the device does, told to Robolectric's Bluetooth shadows:
 *                                          adapter, ble, le, gatt, notify, written, bonded, found, discovered,
 *                                          rfcomm, rfcomm-send, rfcomm-received, rfcomm-close, link-lost
 *                                          (the cases of device())
 * Run: mvn -q test -Dtest=ExampleHost -Dcalls=examples/blemeasure.calls
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    private final Map<String, WXModule> modules = new LinkedHashMap<>();
    private final Map<String, JSONObject> gattServices = new LinkedHashMap<>();
    private ActivityController<Activity> controller;
    private BluetoothSocket rfcomm;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(Activity.class).setup();
        File[] plugins = new File("src/main/nativeplugins").listFiles();
        for (File plugin : plugins) {
            String text = new String(Files.readAllBytes(new File(plugin, "package.json").toPath()), StandardCharsets.UTF_8);
            JSONObject android = JSON.parseObject(text).getJSONObject("_dp_nativeplugin").getJSONObject("android");
            String hooksClass = android.getString("hooksClass");
            if ("Dortano".equals(plugin.getName())) {
                // the licence and data servers the Dortano plug-in and SDK call: the stand-in on loopback
                DortanoServer.start();
            }
            if (hooksClass != null) {
                ((AppHookProxy) Class.forName(hooksClass).newInstance()).onCreate(app);
            }
            JSONArray declared = android.getJSONArray("plugins");
            for (int i = 0; declared != null && i < declared.size(); i++) {
                JSONObject module = declared.getJSONObject(i);
                if ("module".equals(module.getString("type"))) {
                    WXSDKEngine.registerModule(module.getString("name"), Class.forName(module.getString("class")).asSubclass(WXModule.class));
                }
            }
        }
        for (String line : Files.readAllLines(new File(System.getProperty("calls")).toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            perform(JSON.parseObject(line));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void perform(JSONObject line) throws Exception {
        if (line.containsKey("call")) {
            call(line.getString("call"), line.getJSONArray("args"));
        } else if (line.containsKey("permissions")) {
            ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
            boolean grant = "grant".equals(line.getString("permissions"));
            int[] results = new int[request.requestedPermissions.length];
            if (grant) {
                shadowOf(controller.get().getApplication()).grantPermissions(request.requestedPermissions);
            } else {
                java.util.Arrays.fill(results, -1);
            }
            for (WXModule module : modules.values()) {
                module.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
        } else if (line.containsKey("wait")) {
            long end = System.currentTimeMillis() + line.getLongValue("wait");
            for (long step = line.getLongValue("wait"); step > 0; step -= 50) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, step)));
                Thread.sleep(Math.max(0, Math.min(50, end - System.currentTimeMillis())));
            }
        } else if (line.containsKey("activity")) {
            for (WXModule module : modules.values()) {
                switch (line.getString("activity")) {
                    case "pause": module.onActivityPause(); break;
                    case "resume": module.onActivityResume(); break;
                    default: module.onActivityDestroy(); break;
                }
            }
        } else if (line.containsKey("device")) {
            device(line);
        }
    }

    private void call(String target, JSONArray args) throws Exception {
        int dot = target.lastIndexOf('.');
        // as Weex does, a module is created for the page when JS first calls it
        WXModule module = modules.get(target.substring(0, dot));
        if (module == null) {
            module = WXSDKEngine.getModules().get(target.substring(0, dot)).newInstance();
            module.mWXSDKInstance = new WXSDKInstance(controller.get());
            modules.put(target.substring(0, dot), module);
        }
        int count = args == null ? 0 : args.size();
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(target.substring(dot + 1)) && method.isAnnotationPresent(JSMethod.class)
                    && method.getParameterCount() == count) {
                Object[] values = new Object[count];
                for (int i = 0; i < count; i++) {
                    Object arg = args.get(i);
                    if (arg instanceof String && ((String) arg).startsWith("cb:")) {
                        values[i] = printer(((String) arg).substring(3));
                    } else {
                        values[i] = TypeUtils.cast(arg, method.getGenericParameterTypes()[i], ParserConfig.getGlobalInstance());
                    }
                }
                method.invoke(module, values);
                return;
            }
        }
        throw new IllegalArgumentException("no JS method " + target + " with " + count + " arguments");
    }

    private static JSCallback printer(String name) {
        return new JSCallback() {
            private boolean done;

            @Override
            public void invoke(Object data) {
                // as in Weex, a callback invoked without keep-alive is gone afterwards
                if (!done) {
                    print(data);
                }
                done = true;
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                print(data);
            }

            private void print(Object data) {
                JSONObject out = new JSONObject(true);
                out.put("cb", name);
                out.put("data", data);
                System.out.println(JSON.toJSONString(out));
            }
        };
    }

    /** What the device does, told to Robolectric's Bluetooth shadows. */
    private void device(JSONObject line) throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        String address = line.getString("address");
        BluetoothDevice device = address == null ? null : adapter.getRemoteDevice(address);
        switch (line.getString("device")) {
            case "adapter":
                shadowOf(adapter).setEnabled(line.getBooleanValue("enabled"));
                break;
            case "ble":
                // whether the phone declares Bluetooth LE
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                        .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, line.getBooleanValue("supported"));
                break;
            case "le":
                // an advertisement seen by the running LE scans
                shadowOf(device).setName(line.getString("name"));
                byte[] record = hex(line.getString("record") == null ? "" : line.getString("record"));
                shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                        new ScanResult(device, ScanRecord.parseFromBytes(record), line.getIntValue("rssi"), 0));
                break;
            case "gatt":
                // the services {service: [characteristic, ...]} a connection to this device discovers
                gattServices.put(address, line.getJSONObject("services"));
                shadowOf(device).setGattConnectionInterceptor(gatt -> new Handler(Looper.getMainLooper()).post(() -> {
                    ShadowBluetoothGatt shadow = shadowOf(gatt);
                    for (Map.Entry<String, Object> service : gattServices.get(address).entrySet()) {
                        BluetoothGattService gattService = new BluetoothGattService(UUID.fromString(service.getKey()), 0);
                        for (Object uuid : (JSONArray) service.getValue()) {
                            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString((String) uuid), 0x3E, 0x11);
                            characteristic.addDescriptor(new android.bluetooth.BluetoothGattDescriptor(
                                    UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0x11));
                            gattService.addCharacteristic(characteristic);
                            shadow.allowCharacteristicNotification(characteristic);
                        }
                        shadow.addDiscoverableService(gattService);
                    }
                    shadow.notifyConnection(address);
                }));
                break;
            case "notify":
                // the device changes a characteristic's value: a notification or an indication
                for (BluetoothGatt gatt : shadowOf(device).getBluetoothGatts()) {
                    BluetoothGattService service = gatt.getService(UUID.fromString(line.getString("service")));
                    if (service != null) {
                        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(line.getString("characteristic")));
                        byte[] value = hex(line.getString("hex"));
                        characteristic.setValue(value);
                        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, value);
                    }
                }
                break;
            case "written":
                // prints the bytes last written to this device
                for (BluetoothGatt gatt : shadowOf(device).getBluetoothGatts()) {
                    byte[] written = shadowOf(gatt).getLatestWrittenBytes();
                    if (written != null) {
                        System.out.println("{\"written\":\"" + address + "\",\"hex\":\"" + hexText(written) + "\"}");
                    }
                }
                break;
            case "bonded":
                // the phone's paired devices [{address, name}, ...]
                Set<BluetoothDevice> bonded = new LinkedHashSet<>();
                for (Object paired : line.getJSONArray("devices")) {
                    BluetoothDevice pairedDevice = adapter.getRemoteDevice(((JSONObject) paired).getString("address"));
                    shadowOf(pairedDevice).setName(((JSONObject) paired).getString("name"));
                    bonded.add(pairedDevice);
                }
                shadowOf(adapter).setBondedDevices(bonded);
                break;
            case "found":
                // a classic device answers the running discovery
                shadowOf(device).setName(line.getString("name"));
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
                break;
            case "discovered":
                // the discovery ends
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
                break;
            case "rfcomm":
                // the device accepts the next RFCOMM connection (Robolectric hands out one socket)
                rfcomm = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                ReflectionHelpers.setField(rfcomm, "mDevice", device);
                break;
            case "rfcomm-send":
                // bytes the device sends over the RFCOMM link
                shadowOf(rfcomm).getInputStreamFeeder().write(hex(line.getString("hex")));
                shadowOf(rfcomm).getInputStreamFeeder().flush();
                break;
            case "rfcomm-received":
                // prints the bytes the device received over the RFCOMM link since the last time
                byte[] received = new byte[shadowOf(rfcomm).getOutputStreamSink().available()];
                shadowOf(rfcomm).getOutputStreamSink().read(received);
                System.out.println("{\"received\":\"" + rfcomm.getRemoteDevice().getAddress() + "\",\"hex\":\"" + hexText(received) + "\"}");
                break;
            case "rfcomm-close":
                // the device closes its end of the RFCOMM link
                shadowOf(rfcomm).getInputStreamFeeder().close();
                break;
            case "link-lost":
                // the phone reports the device's link down
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
                break;
            default:
                throw new IllegalArgumentException("unknown device action " + line);
        }
    }

    private static String hexText(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02X", b));
        }
        return text.toString();
    }

    private static byte[] hex(String text) {
        String digits = text.replace(" ", "");
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
