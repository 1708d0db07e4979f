/*
 * Stand-in for the missing part of the OBD library (eu.briratra.obd), written from its callers.
 */
package eu.briratra.obd.reader.io;

import eu.briratra.obd.commands.ObdBaseCommand;

/**
 * One command waiting in, or finished by, the gateway service's queue.
 */
public class ObdCommandJob {

    private final ObdBaseCommand command;

    public ObdCommandJob(ObdBaseCommand command) {
        this.command = command;
    }

    public ObdBaseCommand getCommand() {
        return command;
    }
}
