// Stand-in for the host's Bluetooth socket close: as on a device, closing the socket ends a read
// that waits on it. Robolectric's shadow only marks the socket closed, so the read waits forever.
package stubs.host;

import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;

@Implements(BluetoothSocket.class)
public class ShadowClosingBluetoothSocket extends ShadowBluetoothSocket {
    @Implementation
    @Override
    protected void close() throws IOException {
        super.close();
        getInputStreamFeeder().close();
    }
}
