/*
 * Stand-in for the missing part of the OBD library (eu.briratra.obd), written from its callers.
 */
package eu.briratra.obd.commands.engine;

import eu.briratra.obd.commands.PercentageObdCommand;

/**
 * Throttle position, PID 11: A * 100 / 255 %.
 */
public class ThrottlePositionObdCommand extends PercentageObdCommand {

    public ThrottlePositionObdCommand() {
        super("01 11");
    }

    @Override
    public String getName() {
        return "Throttle Position";
    }
}
