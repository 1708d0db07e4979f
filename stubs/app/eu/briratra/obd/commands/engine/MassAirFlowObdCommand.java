/*
 * Stand-in for the missing part of the OBD library (eu.briratra.obd), written from its callers.
 */
package eu.briratra.obd.commands.engine;

import eu.briratra.obd.commands.ObdCommand;

/**
 * Mass air flow rate, PID 10: (256 * A + B) / 100 g/s.
 */
public class MassAirFlowObdCommand extends ObdCommand {

    private float maf = -1.0f;

    public MassAirFlowObdCommand() {
        super("01 10");
    }

    @Override
    protected void performCalculations() {
        maf = (buffer.get(2) * 256 + buffer.get(3)) / 100.0f;
    }

    @Override
    public String getFormattedResult() {
        if ("NODATA".equals(getResult())) {
            return getResult();
        }
        return String.format("%.2f%s", maf, "g/s");
    }

    @Override
    public String getName() {
        return "Mass Air Flow";
    }
}
