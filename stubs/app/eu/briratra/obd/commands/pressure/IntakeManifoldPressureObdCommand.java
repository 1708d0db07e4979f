/*
 * Stand-in for the missing part of the OBD library (eu.briratra.obd), written from its callers.
 */
package eu.briratra.obd.commands.pressure;

/**
 * Intake manifold absolute pressure, PID 0B: A kPa.
 */
public class IntakeManifoldPressureObdCommand extends PressureObdCommand {

    public IntakeManifoldPressureObdCommand() {
        super("01 0B");
    }

    @Override
    public String getName() {
        return "Intake Manifold Pressure";
    }
}
