/*
 * Stand-in for the missing part of the OBD library (eu.briratra.obd), written from its callers.
 */
package eu.briratra.obd.commands.pressure;

import eu.briratra.obd.commands.ObdCommand;

/**
 * A pressure of A kPa.
 */
public abstract class PressureObdCommand extends ObdCommand {

    protected int pressure = 0;

    public PressureObdCommand(String cmd) {
        super(cmd);
    }

    @Override
    protected void performCalculations() {
        pressure = buffer.get(2);
    }

    @Override
    public String getFormattedResult() {
        if ("NODATA".equals(getResult())) {
            return getResult();
        }
        return String.format("%d%s", pressure, "kPa");
    }
}
