/*
 * Stand-in for the missing part of the OBD library (eu.briratra.obd), written from its callers.
 */
package eu.briratra.obd.commands.engine;

import eu.briratra.obd.commands.PercentageObdCommand;

/**
 * Calculated engine load, PID 04: A * 100 / 255 %.
 */
public class EngineLoadObdCommand extends PercentageObdCommand {

    public EngineLoadObdCommand() {
        super("01 04");
    }

    @Override
    public String getName() {
        return "Engine Load";
    }
}
