package eu.briratra.obd.commands;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * <p>ObdMultiCommand class.</p>
 */
public class ObdMultiCommand {

    private ArrayList<ObdBaseCommand> commands;

    /**
     * <p>Constructor for ObdMultiCommand.</p>
     */
    public ObdMultiCommand() {
        commands = new ArrayList<>();
    }

    /**
     * <p>add.</p>
     *
     * @param command a {@link eu.briratra.obd.commands.ObdBaseCommand} object.
     */
    public void add(ObdBaseCommand command) {
        commands.add(command);
    }

    /**
     * <p>remove.</p>
     *
     * @param command a {@link eu.briratra.obd.commands.ObdBaseCommand} object.
     */
    public void remove(ObdBaseCommand command) {
        commands.remove(command);
    }

    /**
     * <p>sendCommands.</p>
     *
     * @param in a {@link java.io.InputStream} object.
     * @param out a {@link java.io.OutputStream} object.
     * @throws java.io.IOException if any.
     * @throws java.lang.InterruptedException if any.
     */
    public void sendCommands(InputStream in, OutputStream out)
            throws IOException, InterruptedException {
        // Commands run one after another in the order they were added, and an exception stops the
        // remaining ones.
        for (ObdBaseCommand command : commands) {
            command.run(in, out);
        }
    }

    /**
     * <p>getFormattedResult.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getFormattedResult() {
        StringBuilder result = new StringBuilder();

        for (ObdBaseCommand command : commands) {
            // Every result gets a trailing comma, so two commands give "a,b," and an empty list
            // gives "".
            result.append(command.getFormattedResult()).append(",");
        }

        return result.toString();
    }

}
