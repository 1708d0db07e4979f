/*
 * Stand-in for the missing part of the OBD library (eu.briratra.obd), written from its callers.
 */
package eu.briratra.obd.commands.engine;

import eu.briratra.obd.commands.ObdCommand;

/**
 * Engine speed, PID 0C: (256 * A + B) / 4 rpm.
 */
public class EngineRPMObdCommand extends ObdCommand {

    private int rpm = -1;

    public EngineRPMObdCommand() {
        super("01 0C");
    }

    @Override
    protected void performCalculations() {
        rpm = (buffer.get(2) * 256 + buffer.get(3)) / 4;
    }

    @Override
    public String getFormattedResult() {
        if ("NODATA".equals(getResult())) {
            return getResult();
        }
        return String.format("%d%s", rpm, " RPM");
    }

    @Override
    public String getName() {
        return "Engine RPM";
    }
}
