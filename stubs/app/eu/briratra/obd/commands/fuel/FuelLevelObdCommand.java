/*
 * Stand-in for the missing part of the OBD library (eu.briratra.obd), written from its callers.
 */
package eu.briratra.obd.commands.fuel;

import eu.briratra.obd.commands.PercentageObdCommand;

/**
 * Fuel tank level, PID 2F: A * 100 / 255 %.
 */
public class FuelLevelObdCommand extends PercentageObdCommand {

    public FuelLevelObdCommand() {
        super("01 2F");
    }

    @Override
    public String getName() {
        return "Fuel Level";
    }
}
