/*
 * Runs one device sync at a time through a single shared instance, from the first scan result that
 * matches to the hand-off of the readings. A matching scan result stops the scan, empties the
 * packet buffer and connects; the connection callback reports to the main screen and discovers
 * services; discovery turns on notifications; each notification adds a packet until one ends with
 * ETX, which disconnects and passes the packets on. mContext must be set to a mainActivity before
 * a device connects, because the callbacks cast it to one. The scan and GATT callbacks share the
 * packet buffer and lock on it.
 */
package com.renrevan.meddailytracker.Bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.util.Log;

import com.renrevan.meddailytracker.Managers.PatientManager;
import com.renrevan.meddailytracker.mainActivity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Syncs with the knee-measuring device over Bluetooth LE. It scans for the device, connects to it,
 * subscribes to its readings and collects them, one packet a notification, until the packet that
 * ends with ETX. Then it hands the packets to PatientManager.createEventRecords and disconnects.
 */
public class BTService {
    /**
     * Tag used in this class's log lines.
     */
    public static final String TAG = BTService.class.getSimpleName();
    /**
     * The device advertises a name that starts with this.
     */
    public static final String DEVICE_NAME_PREFIX = "MED";
    public static final UUID READINGS_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID READINGS_CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * The standard Client Characteristic Configuration descriptor, written to turn notifications on.
     */
    public static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * A packet whose last character is this ends the sync.
     */
    private static final char ETX = 3;
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static BTService mInstance;

    /**
     * The main screen that registered last. The sync reports to it, even when an earlier main
     * screen started the scan.
     */
    public Context mContext;
    /**
     * Taken from the adapter at each start; stopScanning stops the scan on this same scanner.
     */
    private BluetoothLeScanner mScanner;
    /**
     * Set only once startScan has been called; it guards stopScanning and makes onScanResult
     * ignore results that arrive after the scan stopped.
     */
    private boolean mScanning = false;
    /**
     * Packets of the sync in progress; also the lock, since scan and GATT callbacks may run on
     * other threads.
     */
    private final ArrayList<String> mPackets = new ArrayList<>();

    public static BTService getInstance() {
        if (mInstance == null) mInstance = new BTService();

        return mInstance;
    }

    public boolean isScanningBLE() {
        return mScanning;
    }

    /**
     * The adapter gives no scanner while Bluetooth is off, so the method returns without scanning
     * and isScanningBLE stays false.
     */
    public void startScanningBLE(mainActivity activity, BluetoothAdapter adapter) {
        mScanner = adapter.getBluetoothLeScanner();
        if (mScanner == null) return;

        mScanning = true;
        mScanner.startScan(mScanCallback);
    }

    /**
     * Stops at most once: a second call finds mScanning false and does nothing.
     */
    public void stopScanning() {
        if (mScanning) {
            mScanner.stopScan(mScanCallback);
            mScanning = false;
        }
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            String name = result.getDevice().getName();
            // Checking mScanning means only the first matching result opens a connection, even
            // when more results were already queued.
            if (mScanning && name != null && name.startsWith(DEVICE_NAME_PREFIX)) {
                stopScanning();
                // Leftover packets from an earlier sync that never got its ETX would otherwise sit
                // in front of this sync's packets.
                synchronized (mPackets) {
                    mPackets.clear();
                }
                // autoConnect false asks for a direct connection now, not a background one.
                result.getDevice().connectGatt(mContext, false, mGattCallback);
            }
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Fails with a ClassCastException unless mContext is a mainActivity.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                ((mainActivity) mContext).syncingWithDevice();
                // getService in onServicesDiscovered finds nothing until discovery has run.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The GATT client is released here, so every sync connects anew from a scan.
                gatt.close();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(READINGS_SERVICE);
            BluetoothGattCharacteristic readings = service == null ? null : service.getCharacteristic(READINGS_CHARACTERISTIC);
            // A missing service or characteristic ends the connection, and the disconnect callback
            // then closes the client.
            if (readings == null) {
                Log.e(TAG, "The device offers no readings");
                gatt.disconnect();
                return;
            }
            // This only lets the phone deliver notifications; the descriptor write is what asks
            // the device to send them.
            gatt.setCharacteristicNotification(readings, true);
            BluetoothGattDescriptor configuration = readings.getDescriptor(CLIENT_CONFIGURATION);
            // Without the descriptor only the local flag is set.
            if (configuration != null) {
                configuration.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(configuration);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            String packet = new String(characteristic.getValue(), StandardCharsets.US_ASCII);
            String[] packets;
            synchronized (mPackets) {
                mPackets.add(packet);
                // Returning inside the lock keeps the packet in the buffer; an empty packet is
                // stored but never ends the sync. For example "P:1" waits, and "E:07" followed by
                // ETX ends it.
                if (packet.isEmpty() || packet.charAt(packet.length() - 1) != ETX) return;

                // The snapshot is taken and the buffer cleared under the lock, so the hand-off
                // works on its own array.
                packets = mPackets.toArray(new String[0]);
                mPackets.clear();
            }
            // The connection is dropped before the records are built; the state callback then
            // closes the client.
            gatt.disconnect();
            PatientManager.getInstance().createEventRecords(packets, (mainActivity) mContext);
        }
    };
}
