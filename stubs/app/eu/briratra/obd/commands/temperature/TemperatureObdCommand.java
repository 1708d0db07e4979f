/*
 * Stand-in for the missing part of the OBD library (eu.briratra.obd), written from its callers.
 */
package eu.briratra.obd.commands.temperature;

import eu.briratra.obd.commands.ObdCommand;

/**
 * A temperature of A - 40 degrees Celsius.
 */
public abstract class TemperatureObdCommand extends ObdCommand {

    private float temperature = 0.0f;

    public TemperatureObdCommand(String cmd) {
        super(cmd);
    }

    @Override
    protected void performCalculations() {
        temperature = buffer.get(2) - 40;
    }

    @Override
    public String getFormattedResult() {
        if ("NODATA".equals(getResult())) {
            return getResult();
        }
        return String.format("%.1f%s", temperature, "C");
    }
}
