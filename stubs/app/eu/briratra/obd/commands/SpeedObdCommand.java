/*
 * Stand-in for the missing part of the OBD library (eu.briratra.obd), written from its callers.
 */
package eu.briratra.obd.commands;

/**
 * Vehicle speed, PID 0D: A km/h.
 */
public class SpeedObdCommand extends ObdCommand {

    private int metricSpeed = 0;

    public SpeedObdCommand() {
        super("01 0D");
    }

    @Override
    protected void performCalculations() {
        metricSpeed = buffer.get(2);
    }

    @Override
    public String getFormattedResult() {
        if ("NODATA".equals(getResult())) {
            return getResult();
        }
        return String.format("%d%s", metricSpeed, "km/h");
    }

    @Override
    public String getName() {
        return "Vehicle Speed";
    }
}
