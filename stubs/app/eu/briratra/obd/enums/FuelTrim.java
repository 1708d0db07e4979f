/*
 * Stand-in for the missing part of the OBD library (eu.briratra.obd), written from its callers.
 */
package eu.briratra.obd.enums;

/**
 * The four fuel trims with their mode 01 PIDs and names.
 */
public enum FuelTrim {

    SHORT_TERM_BANK_1(0x06, "Short Term Fuel Trim Bank 1"),
    LONG_TERM_BANK_1(0x07, "Long Term Fuel Trim Bank 1"),
    SHORT_TERM_BANK_2(0x08, "Short Term Fuel Trim Bank 2"),
    LONG_TERM_BANK_2(0x09, "Long Term Fuel Trim Bank 2");

    private final int value;
    private final String bank;

    FuelTrim(int value, String bank) {
        this.value = value;
        this.bank = bank;
    }

    public int getValue() {
        return value;
    }

    public String getBank() {
        return bank;
    }
}
