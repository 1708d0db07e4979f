/*
 * Stand-in for the missing part of the OBD library (eu.briratra.obd), written from its callers.
 */
package eu.briratra.obd.commands.fuel;

import eu.briratra.obd.commands.ObdCommand;
import eu.briratra.obd.enums.FuelTrim;

/**
 * Short or long term fuel trim of one bank, PIDs 06 to 09: (A - 128) * 100 / 128 %.
 */
public class FuelTrimObdCommand extends ObdCommand {

    private final FuelTrim bank;
    private float fuelTrimValue = 0.0f;

    public FuelTrimObdCommand(FuelTrim bank) {
        super(String.format("01 %02X", bank.getValue()));
        this.bank = bank;
    }

    @Override
    protected void performCalculations() {
        fuelTrimValue = (buffer.get(2) - 128) * (100.0f / 128);
    }

    @Override
    public String getFormattedResult() {
        if ("NODATA".equals(getResult())) {
            return getResult();
        }
        return String.format("%.2f%s", fuelTrimValue, "%");
    }

    @Override
    public String getName() {
        return bank.getBank();
    }
}
