/*
 * Stand-in for the missing part of the OBD library (eu.briratra.obd), written from its callers.
 */
package eu.briratra.obd.commands.pressure;

/**
 * Fuel pressure (gauge), PID 0A: 3 * A kPa, given in psi.
 */
public class FuelPressureObdCommand extends PressureObdCommand {

    public FuelPressureObdCommand() {
        super("01 0A");
    }

    @Override
    protected void performCalculations() {
        pressure = buffer.get(2) * 3;
    }

    @Override
    public String getFormattedResult() {
        if ("NODATA".equals(getResult())) {
            return getResult();
        }
        return String.format("%.1f%s", pressure * 0.145037738f, "psi");
    }

    @Override
    public String getName() {
        return "Fuel Pressure";
    }
}
