package eu.briratra.obd.commands;

import com.jaldator.betterlaplogger.RecordingActivity;

/**
 * Base OBD command.
 */
public abstract class ObdCommand extends ObdBaseCommand {

    /**
     * <p>Constructor for ObdCommand.</p>
     *
     * @param command a {@link java.lang.String} object.
     */
    public ObdCommand(String command) {
        super(command);
    }

    /**
     * <p>Constructor for ObdCommand.</p>
     *
     * @param other a {@link eu.briratra.obd.commands.ObdCommand} object.
     */
    public ObdCommand(ObdCommand other) {
        this(other.cmd);
    }

    /** {@inheritDoc} */
    @Override
    protected void fillBuffer() {
        buffer.clear();

        // read string each two chars
        int begin = 0;
        int end = 2;
        // Each pass reads one two-character hex pair, so "410C1AF8" fills [0x41, 0x0C, 0x1A,
        // 0xF8]; an odd trailing character is never read.
        while (end <= this.rawData.length()) {
            if (this.rawData.contains("NODATA")) {
                String value = cmd.replace("\r", "");
                // The command is recorded with carriage returns removed, and only once.
                if(RecordingActivity.disabledCommands != null && !RecordingActivity.disabledCommands.contains(value)){
                    RecordingActivity.disabledCommands.add(value);
                }

                // Once a NODATA reply is seen, this command's text becomes "DISABLED".
                this.cmd = "DISABLED";
                return;
            }else if(this.rawData.contains("SEARCHING")) {
                return;
            }
            // A pair that is not valid hex makes decode throw NumberFormatException.
            buffer.add(Integer.decode("0x" + this.rawData.substring(
                    begin, end)));
            begin = end;
            end += 2;
        }
    }
}
