/*
 * Stand-in for the missing part of the OBD library (eu.briratra.obd), written from its callers.
 */
package eu.briratra.obd.commands.temperature;

/**
 * Intake air temperature, PID 0F: A - 40 degrees Celsius.
 */
public class AirIntakeTemperatureObdCommand extends TemperatureObdCommand {

    public AirIntakeTemperatureObdCommand() {
        super("01 0F");
    }

    @Override
    public String getName() {
        return "Air Intake Temperature";
    }
}
