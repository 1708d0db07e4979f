/*
 * Stand-in for the missing part of the OBD library (eu.briratra.obd), written from its callers.
 */
package eu.briratra.obd.commands.control;

import eu.briratra.obd.commands.ObdCommand;

/**
 * Timing advance, PID 0E: A/2 - 64 degrees before TDC, written with a "%" sign that the caller
 * strips.
 */
public class TimingAdvanceObdCommand extends ObdCommand {

    private float timingAdvance = 0;

    public TimingAdvanceObdCommand() {
        super("01 0E");
    }

    @Override
    protected void performCalculations() {
        timingAdvance = buffer.get(2) / 2f - 64;
    }

    @Override
    public String getFormattedResult() {
        if ("NODATA".equals(getResult())) {
            return getResult();
        }
        return String.format("%.1f%s", timingAdvance, "%");
    }

    @Override
    public String getName() {
        return "Timing Advance";
    }
}
