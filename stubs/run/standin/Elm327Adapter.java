// Stand-in for an ELM327 Bluetooth OBD-II adapter, for the start example and the tests. It serves
// the streams of Robolectric's BluetoothSocket shadow (the socket the app opens) or plain streams.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads requests ending in "\r" and answers each, ending in the '>' prompt: an AT command with
 * "OK", a mode 01 PID it holds a value for with "41 PP AA BB", any other with "NO DATA". Requests
 * are kept, spaces taken out (e.g. "010C"). The thread ends when the requests' stream ends.
 */
public class Elm327Adapter implements Runnable {

    private final InputStream requests;
    private final OutputStream replies;
    private final Map<Integer, int[]> values = new ConcurrentHashMap<>();
    public final List<String> asked = new CopyOnWriteArrayList<>();

    public Elm327Adapter(InputStream requests, OutputStream replies) {
        this.requests = requests;
        this.replies = replies;
    }

    /** Serves the socket the app gets from BluetoothDevice.createRfcommSocketToServiceRecord. */
    public Elm327Adapter(BluetoothSocket socket) {
        this(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
    }

    public Elm327Adapter start() {
        Thread t = new Thread(this, "Elm327Adapter");
        t.setDaemon(true);
        t.start();
        return this;
    }

    /** The data bytes of a mode 01 PID. */
    public Elm327Adapter set(int pid, int... data) {
        values.put(pid, data);
        return this;
    }

    public Elm327Adapter rpm(int rpm) {
        return set(0x0C, rpm * 4 / 256, rpm * 4 % 256);
    }

    public Elm327Adapter coolant(int celsius) {
        return set(0x05, celsius + 40);
    }

    public Elm327Adapter speed(int kmh) {
        return set(0x0D, kmh);
    }

    public int count(String request) {
        return Collections.frequency(asked, request);
    }

    @Override
    public void run() {
        try {
            StringBuilder line = new StringBuilder();
            int b;
            while ((b = requests.read()) > -1) {
                if (b != '\r') {
                    line.append((char) b);
                    continue;
                }
                String request = line.toString().replace(" ", "").toUpperCase();
                line.setLength(0);
                asked.add(request);
                replies.write((answer(request) + "\r\r>").getBytes());
                replies.flush();
            }
        } catch (IOException e) {
            // the app closed its end
        }
    }

    private String answer(String request) {
        if (request.startsWith("AT")) {
            return "OK";
        }
        int[] data = request.length() == 4 && request.startsWith("01")
                ? values.get(Integer.parseInt(request.substring(2), 16)) : null;
        if (data == null) {
            return "NO DATA";
        }
        StringBuilder reply = new StringBuilder("41 " + request.substring(2));
        for (int d : data) {
            reply.append(String.format(" %02X", d));
        }
        return reply.toString();
    }
}
