/*
 * Stand-in for the missing part of the OBD library (eu.briratra.obd), written from its callers.
 */
package eu.briratra.obd.commands.pressure;

/**
 * Absolute barometric pressure, PID 33: A kPa.
 */
public class BarometricPressureObdCommand extends PressureObdCommand {

    public BarometricPressureObdCommand() {
        super("01 33");
    }

    @Override
    public String getName() {
        return "Barometric Pressure";
    }
}
