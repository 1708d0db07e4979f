/*
 * Stand-in for the missing part of the OBD library (eu.briratra.obd), written from its callers:
 * the base of every OBD command.
 */
package eu.briratra.obd.commands;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Sends one request to the adapter and keeps its reply. Used as is for the adapter's AT commands.
 */
public class ObdBaseCommand {

    /** The request text without "\r", e.g. "01 0C". */
    protected String cmd;
    protected ArrayList<Integer> buffer = new ArrayList<>();
    /** The reply up to the '>' prompt, spaces and line breaks taken out, e.g. "410C1AF8". */
    protected String rawData = null;

    public ObdBaseCommand(String command) {
        this.cmd = command;
    }

    /**
     * Sends the request, reads the reply up to the '>' prompt and works out the value.
     */
    public void run(InputStream in, OutputStream out) throws IOException, InterruptedException {
        out.write((cmd + "\r").getBytes());
        out.flush();

        StringBuilder res = new StringBuilder();
        int b;
        while ((b = in.read()) > -1 && b != '>') {
            res.append((char) b);
        }
        rawData = res.toString().replaceAll("\\s", "");

        fillBuffer();
        if (!"NODATA".equals(getResult())) {
            performCalculations();
        }
    }

    protected void fillBuffer() {
    }

    /** Works out the value from buffer; buffer.get(2) is the first data byte (A). */
    protected void performCalculations() {
    }

    /** The reply, or "NODATA" when the adapter had no data for the request. */
    public String getResult() {
        return rawData.contains("NODATA") ? "NODATA" : rawData;
    }

    public String getFormattedResult() {
        return getResult();
    }

    public String getName() {
        return cmd;
    }

    public String getCommand() {
        return cmd;
    }
}
