/*
 * Stand-in for the missing part of the OBD library (eu.briratra.obd), written from its callers.
 */
package eu.briratra.obd.reader;

import eu.briratra.obd.reader.io.ObdCommandJob;

/**
 * Receives each finished job on the main thread.
 */
public interface IPostListener {

    void stateUpdate(ObdCommandJob job);
}
