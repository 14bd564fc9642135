// Stand-in for the host's part of a paired Bluetooth device: as on a device, each RFCOMM socket
// asked for is a new one. Robolectric's shadow hands out one socket for all, which stays closed
// once closed, so a link that closes its socket before connecting could never connect.
package stubs.host;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.UUID;

@Implements(BluetoothDevice.class)
public class ShadowRfcommDevice extends ShadowBluetoothDevice {
    /** The socket handed out last: the device's end of the link, to send its bytes through. */
    public static volatile BluetoothSocket lastSocket;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        lastSocket = socket;
        return socket;
    }
}
