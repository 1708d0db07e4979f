package eu.briratra.obd.commands;

/**
 * <p>Abstract PercentageObdCommand class.</p>
 */
public abstract class PercentageObdCommand extends ObdCommand {

    /**
     * <p>Constructor for PercentageObdCommand.</p>
     *
     * @param command a {@link java.lang.String} object.
     */
    public PercentageObdCommand(String command) {
        super(command);
    }

    /**
     * <p>Constructor for PercentageObdCommand.</p>
     *
     * @param other a {@link eu.briratra.obd.commands.PercentageObdCommand} object.
     */
    public PercentageObdCommand(PercentageObdCommand other) {
        super(other);
    }

    /** {@inheritDoc} */
    @Override
    public String getFormattedResult() {
    	String res = getResult();
    	// A NODATA result is passed through unchanged, before the buffer is read.
    	if("NODATA".equals(res)){
    		return res;
    	}
        // Needs at least three buffered bytes; 0xFF gives "100.0%" and 0x80 gives "50.2%".
        return String.format("%.1f%s", buffer.get(2) * 100.0f / 255, "%");
    }

}
