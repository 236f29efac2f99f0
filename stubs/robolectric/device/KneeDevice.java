// Stand-in for the knee-measuring device, for tests under Robolectric; not the real device. It plays
// the device's side of a sync through Robolectric's Bluetooth shadows: it advertises under its name,
// accepts the app's GATT connection, offers its readings service and, once the app has subscribed,
// sends its packets as notifications.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import com.renrevan.meddailytracker.Bluetooth.BTService;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class KneeDevice {
    private final BluetoothDevice device;
    private final BluetoothGattCharacteristic readings;
    private BluetoothGatt gatt;

    public KneeDevice(String name, String address) {
        device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        readings = new BluetoothGattCharacteristic(BTService.READINGS_CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        readings.addDescriptor(new BluetoothGattDescriptor(BTService.CLIENT_CONFIGURATION,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
    }

    /**
     * Sends one advertisement, which the scans that are running receive.
     */
    public void advertise() {
        ScanResult result = new ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos());
        for (ScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /**
     * Takes the connection that the app opened, offers the readings service and reports the link
     * up. False when the app opened no connection.
     */
    public boolean acceptConnection() {
        List<BluetoothGatt> connections = shadowOf(device).getBluetoothGatts();
        if (connections.isEmpty()) return false;

        gatt = connections.get(connections.size() - 1);
        BluetoothGattService service = new BluetoothGattService(BTService.READINGS_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(readings);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(device.getAddress());
        return true;
    }

    /**
     * Sends each packet as one notification, from a thread of its own as the radio does. Only a
     * subscriber gets notifications.
     */
    public void send(String... packets) throws InterruptedException {
        byte[] subscription = readings.getDescriptor(BTService.CLIENT_CONFIGURATION).getValue();
        if (!Arrays.equals(subscription, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            throw new IllegalStateException("The app has not subscribed to the readings");
        }
        Thread radio = new Thread(() -> {
            for (String packet : packets) {
                byte[] value = packet.getBytes(StandardCharsets.US_ASCII);
                readings.setValue(value);
                shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, readings, value);
            }
        });
        radio.start();
        radio.join();
    }
}
