/*
 * Stand-in for the missing part of the OBD library (eu.briratra.obd), written from its callers.
 */
package eu.briratra.obd.commands.temperature;

/**
 * Engine coolant temperature, PID 05: A - 40 degrees Celsius.
 */
public class EngineCoolantTemperatureObdCommand extends TemperatureObdCommand {

    public EngineCoolantTemperatureObdCommand() {
        super("01 05");
    }

    @Override
    public String getName() {
        return "Engine Coolant Temperature";
    }
}
