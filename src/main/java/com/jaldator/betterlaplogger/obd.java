/*
 * Holds the latest vehicle readings in static fields shared across the app, each starting at a
 * sentinel that means no reading yet: NaN for floating fields and Integer.MIN_VALUE for int
 * fields. toJSON reads them all at call time and builds a JSONObject holding only the fields that
 * have left their sentinel, passing floating values through Utilities.Round with two places.
 */
package com.jaldator.betterlaplogger;

public class obd {
    public static float airTemp = Float.NaN;
    public static float barometricPressure = Float.NaN;
    public static float timingAdvance = Float.NaN;
    /**
     * Int fields cannot hold NaN, so Integer.MIN_VALUE marks them unset, and toJSON compares
     * against it directly.
     */
    public static int speed = Integer.MIN_VALUE;
    public static int engineRuntime = Integer.MIN_VALUE;
    public static float engineCoolantTemp = Float.NaN;
    public static float intakeAirTemp = Float.NaN;
    public static float intakeManifoldPressure = Float.NaN;
    public static int rpm = Integer.MIN_VALUE;
    /**
     * This is the one double field, so toJSON tests it with Double.isNaN rather than Float.isNaN.
     */
    public static double maf = Double.NaN;
    public static float fuelConsumption = Float.NaN;
    public static float fuelEcon = Float.NaN;
    public static float fuelPressure = Float.NaN;
    public static float fuelLevel = Float.NaN;
    public static float ltft1 = Float.NaN;
    public static float ltft2 = Float.NaN;
    public static float stft1 = Float.NaN;
    public static float stft2 = Float.NaN;
    public static float engineLoad = Float.NaN;
    public static float throttlePosition = Float.NaN;


    /**
     * With every field at its sentinel the result is an empty object; setting only rpm to 3000
     * yields a single key rpm with value 3000.
     */
    public static JSONObject toJSON(){
        JSONObject obj = new JSONObject();
        // NaN never equals itself, so the unset test must use isNaN instead of a comparison.
        if (!Float.isNaN(intakeAirTemp)) obj.put("intakeAirTemp", Utilities.Round(intakeAirTemp,2));
        if (!Float.isNaN(airTemp)) obj.put("airTemp", Utilities.Round(airTemp,2));
        if (!Float.isNaN(engineCoolantTemp)) obj.put("engineCoolantTemp",Utilities.Round(engineCoolantTemp,2));
        if (!Float.isNaN(barometricPressure)) obj.put("barometricPressure",Utilities.Round(barometricPressure,2));
        if (!Float.isNaN(fuelPressure)) obj.put("fuelPressure",Utilities.Round(fuelPressure,2));
        if (!Float.isNaN(intakeManifoldPressure)) obj.put("intakeManifoldPressure",Utilities.Round(intakeManifoldPressure,2));
        // Int readings are written as they are, without rounding.
        if (rpm != Integer.MIN_VALUE) obj.put("rpm",rpm);
        if (engineRuntime != Integer.MIN_VALUE) obj.put("engineRuntime",engineRuntime);
        if (!Double.isNaN(maf)) obj.put("maf",Utilities.Round(maf,2));
        if (speed != Integer.MIN_VALUE) obj.put("speed",speed);
        if (!Float.isNaN(fuelConsumption)) obj.put("fuelConsumption",Utilities.Round(fuelConsumption,2));
        if (!Float.isNaN(fuelEcon)) obj.put("fuelEcon",Utilities.Round(fuelEcon,2));
        if (!Float.isNaN(fuelLevel)) obj.put("fuelLevel",Utilities.Round(fuelLevel,2));
        if (!Float.isNaN(ltft1)) obj.put("ltft1",Utilities.Round(ltft1,2));
        if (!Float.isNaN(ltft2)) obj.put("ltft2",Utilities.Round(ltft2,2));
        if (!Float.isNaN(stft1)) obj.put("stft1",Utilities.Round(stft1,2));
        if (!Float.isNaN(stft2)) obj.put("stft2",Utilities.Round(stft2,2));
        if (!Float.isNaN(engineLoad)) obj.put("engineLoad",Utilities.Round(engineLoad,2));
        if (!Float.isNaN(throttlePosition)) obj.put("throttlePosition",Utilities.Round(throttlePosition,2));
        if (!Float.isNaN(timingAdvance)) obj.put("timingAdvance",Utilities.Round(timingAdvance,2));
        return obj;

    }
}
