/*
 * Stand-in for the missing part of the OBD library (eu.briratra.obd), written from its callers.
 */
package eu.briratra.obd.commands.temperature;

/**
 * Ambient air temperature, PID 46: A - 40 degrees Celsius.
 */
public class AmbientAirTemperatureObdCommand extends TemperatureObdCommand {

    public AmbientAirTemperatureObdCommand() {
        super("01 46");
    }

    @Override
    public String getName() {
        return "Ambient Air Temperature";
    }
}
