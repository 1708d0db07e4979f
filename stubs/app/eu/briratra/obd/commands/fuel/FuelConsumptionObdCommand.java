/*
 * Stand-in for the missing part of the OBD library (eu.briratra.obd), written from its callers.
 */
package eu.briratra.obd.commands.fuel;

import eu.briratra.obd.commands.ObdCommand;

/**
 * Engine fuel rate, PID 5E: (256 * A + B) / 20 litres per hour, written as a plain number.
 */
public class FuelConsumptionObdCommand extends ObdCommand {

    private float fuelRate = -1.0f;

    public FuelConsumptionObdCommand() {
        super("01 5E");
    }

    @Override
    protected void performCalculations() {
        fuelRate = (buffer.get(2) * 256 + buffer.get(3)) * 0.05f;
    }

    @Override
    public String getFormattedResult() {
        if ("NODATA".equals(getResult())) {
            return getResult();
        }
        return String.format("%.1f", fuelRate);
    }

    @Override
    public String getName() {
        return "Fuel Consumption";
    }
}
