/*
 * Draws a live lap-timing overlay on the camera preview. On each new camera frame,
 * onFrameAvailable reads the recording state held in RecordingActivity and derives speed,
 * g-forces, lap times and held peak values. UpdateHUD then paints these, plus OBD and GPS
 * readings, onto a fresh bitmap that replaces a renderer texture before the superclass handles the
 * frame. The three Values trackers carry peak state from frame to frame, and the static obdCount
 * keeps per-column row counters that are cleared after every draw. onSetupComplete loads the
 * typeface and registers the textures that the drawing methods rely on.
 */
package com.jaldator.betterlaplogger.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;

import com.privazo.shadercam.gl.CameraRenderer;
import com.jaldator.betterlaplogger.JSONArray;
import com.jaldator.betterlaplogger.R;
import com.jaldator.betterlaplogger.RecordingActivity;
import com.jaldator.betterlaplogger.Utilities;
import com.jaldator.betterlaplogger.obd;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Locale;

public class JaldatorRenderer extends CameraRenderer
{
    /**
     * Next free row for each stacked column, indexed by the counter argument of AddOBDTOCanvas: 0
     * is the left OBD column, 1 the bottom-centre engine block, 2 the bottom-right GPS block and 3
     * the right OBD column. Because it is static, every instance shares it.
     */
    private static int[] obdCount = new int[]{0,0,0,0};

    /**
     * Peak-hold state for one measurement, updated once per frame by getMaxString.
     */
    private class Values
    {
        double maxValue = 0;
        int maxValueCount = 0;
        double prevValue = 0;
        double currentValue = 0;
    }
    private Values speeds = new Values();
    private Values gfx = new Values();
    private Values gfy = new Values();
    private DecimalFormat df2 = new DecimalFormat("0.0");
    private DecimalFormat df0 = new DecimalFormat("#");

    private Typeface digitalTF;

    private Context myContext;
    public JaldatorRenderer(Context context, SurfaceTexture previewSurface, int surfaceWidth, int surfaceHeight)
    {
        super(context, previewSurface, surfaceWidth, surfaceHeight, "overlays.frag.glsl", "overlays.vert.glsl");
        myContext = context;
    }

    @Override
    protected void onSetupComplete()
    {
        // A blank bitmap the size of the surface is registered first as the overlay texture;
        // UpdateHUD later replaces the texture at index 1 with each frame's drawing.
        Bitmap tmpBitmap = Bitmap.createBitmap(mSurfaceWidth, mSurfaceHeight, Bitmap.Config.ARGB_8888);
        super.addTexture(tmpBitmap, "MyTexture1");
        super.addTexture(R.drawable.bl, "MyTexture2");
        // The typeface has to be loaded here, before any frame arrives, because both drawing
        // helpers assign digitalTF to every Paint.
        digitalTF = Typeface.createFromAsset(myContext.getAssets(), "digital.ttf");
        super.onSetupComplete();
    }

    /**
     * These layout values are computed once by the instance initializers, which run after the
     * CameraRenderer constructor returns. For a 1920x1080 surface: size=64, bigsize=320,
     * smallsize=48, middle=960, sh=1075, rightX=1488, base0=192, base1=883, centerX=704,
     * rightX2=1472.
     */
    private final int size =  Math.max(mSurfaceHeight / 30, mSurfaceWidth / 30);
    private final int bigsize =  Math.max(mSurfaceHeight / 10, mSurfaceWidth / 6);
    private final int smallsize =  Math.max(mSurfaceHeight / 40, mSurfaceWidth / 40);
    private final int middle =  mSurfaceWidth/2;
    private final int sh = mSurfaceHeight-5;
    private final int rightX = mSurfaceWidth - 9*smallsize;
    private final int base0 = size*3;
    private final int base1 = sh-size*3;

    private final int centerX = middle-size*4;
    private final int rightX2 = mSurfaceWidth - size*7;
    private void UpdateHUD(String session, String lap, String lapTime, String speed, String gForceLat, String gForceAcc, String maxSpeed, String maxLat, String maxAcc, String LatestLap, int accColor, int maxAccColor, String LapType, int LapColor, double alt, float dir)
    {
        // A new bitmap is drawn from scratch every frame, so nothing from the previous frame
        // carries over into the texture.
        Bitmap bmp = CreateBitmap();
        Canvas canvas = new Canvas(bmp);

        //Main info
        AddTextToCanvas(canvas, "Session", 5, size, size, Color.WHITE);
        AddTextToCanvas(canvas, lap, middle, size, size, Color.WHITE);

        //Time
        AddTextToCanvas(canvas, session, 5, 2*size, size, Color.WHITE);
        AddTextToCanvas(canvas, lapTime, middle, 2*size, size, Color.WHITE);

        //g-force
        if (maxSpeed.isEmpty())
            AddTextToCanvas(canvas, speed, 5, sh-3*size, size, Color.WHITE);
        else
            AddTextToCanvas(canvas, maxSpeed, 5, sh-3*size, size, Color.YELLOW);

        // An empty peak string means no peak is being held, so the live value is shown in white;
        // otherwise the held peak is shown in yellow.
        if (maxLat.isEmpty())
            AddTextToCanvas(canvas, gForceLat, 5, sh-2*size, size, Color.WHITE);
        else
            AddTextToCanvas(canvas, maxLat, 5, sh-2*size, size, Color.YELLOW);

        if (maxAcc.isEmpty())
            AddTextToCanvas(canvas, gForceAcc, 5, sh-size, size, accColor);
        else
            AddTextToCanvas(canvas, maxAcc, 5, sh-size, size, maxAccColor);

        //check whether OBD logging is active
        String obdstate = Utilities.LoadValue(myContext,"OBD");

        // A recent lap time takes the top area, drawn in bigsize text: with middle 960 and bigsize
        // 320, xpos is 960-800=160. While it is shown, the two side OBD columns are skipped.
        if (!LatestLap.isEmpty())
        {
            int xpos = middle - (int)(bigsize*2.5);
            AddTextToCanvas(canvas, LapType, xpos, 3*size, size, LapColor);
            AddTextToCanvas(canvas, LatestLap, xpos, 7*size, bigsize, LapColor);
        }
        else if(obdstate != null && obdstate.equals("Active"))
        {
            int obddrawsize = smallsize;
            AddOBDTOCanvas(canvas, obd.intakeAirTemp, 5, "Intake Air", "\u00baF", base0, 0 ,obddrawsize);
            AddOBDTOCanvas(canvas, obd.airTemp, 5, "Air Temp  ", "\u00baF", base0, 0, obddrawsize);
            AddOBDTOCanvas(canvas, obd.engineCoolantTemp, 5, "Coolant   ", "\u00baF", base0, 0, obddrawsize);
            AddOBDTOCanvas(canvas, obd.barometricPressure, 5, "Air Press ", " kPa", base0, 0, obddrawsize);
            AddOBDTOCanvas(canvas, obd.fuelPressure, 5, "Fuel Press", " psi", base0,0, obddrawsize);
            AddOBDTOCanvas(canvas, obd.intakeManifoldPressure, 5, "Mani Press", " psi", base0, 0, obddrawsize);
            AddOBDTOCanvas(canvas, obd.speed, 5, "Calc Speed", " MPH", base0, 0, obddrawsize);

            AddOBDTOCanvas(canvas, obd.fuelConsumption, rightX, "Fuel Usage", " l/h", base0, 3,obddrawsize);
            AddOBDTOCanvas(canvas, obd.fuelLevel, rightX, "Fuel Level", "%", base0, 3,obddrawsize);
            AddOBDTOCanvas(canvas, obd.ltft1, rightX, "LTFT Bank1", "%", base0, 3,obddrawsize);
            AddOBDTOCanvas(canvas, obd.ltft2, rightX, "LTFT Bank2", "%", base0, 3,obddrawsize);
            AddOBDTOCanvas(canvas, obd.stft1, rightX, "STFT Bank1", "%", base0, 3,obddrawsize);
            AddOBDTOCanvas(canvas, obd.stft2, rightX, "STFT Bank2", "%", base0, 3,obddrawsize);
            AddOBDTOCanvas(canvas, obd.engineLoad, rightX, "Eng Load  ", "%", base0, 3,obddrawsize);
        }

        // The centre engine readings stack upward from base1 in size steps and are drawn whenever
        // OBD is active, even while a lap time is displayed.
        if(obdstate != null && obdstate.equals("Active"))
        {
            AddOBDTOCanvas(canvas, obd.rpm, centerX, "RPM", "", base1, 1, size);
            AddOBDTOCanvas(canvas, obd.throttlePosition, centerX, "Gas","%", base1, 1, size);
            AddOBDTOCanvas(canvas, obd.maf, centerX, "MAF", " g/s", base1,1,  size);
        }


        //GPS items
        AddOBDTOCanvas(canvas, alt, rightX2, "Alt", " ft", base1, 2, size);
        AddOBDTOCanvas(canvas, dir, rightX2, "\u21EA", "\u00ba", base1, 2, size);
        // Clearing the counters here ensures the next frame's columns start again from their base
        // rows.
        Arrays.fill(obdCount,0);
        super.updateTexture(1, bmp);
    }

    private Bitmap CreateBitmap()
    {
        return Bitmap.createBitmap(mSurfaceWidth, mSurfaceHeight, Bitmap.Config.ARGB_8888);
    }
    /**
     * The text is drawn twice: first a 3-pixel dark-grey stroke as an outline, then the fill
     * colour on top. Reversing the order would let the stroke cover part of the fill.
     */
    private void AddTextToCanvas(Canvas canvas, String text, int x, int y, int size, int color)
    {
        Paint paint = new Paint();
        paint.setTypeface(digitalTF);
        paint.setTextSize(size);

        //draw border
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        paint.setColor(Color.DKGRAY);
        canvas.drawText(text, x, y, paint);

        //draw text
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawText(text, x, y, paint);
    }

    private void AddOBDTOCanvas(Canvas canvas, Number val, int x, String name, String unit, int initialy, int counter, int size)
    {
        // A NaN reading, or one whose int value is Integer.MIN_VALUE, is skipped without drawing
        // and without using a row, so the rows below move up.
        if(Double.isNaN(val.doubleValue()) || val.intValue() == Integer.MIN_VALUE)
            return;

        //format the output text
        String output = name + " " + df0.format(val) + unit;

        //draw the string a fixed distance below the previous one
        int y = initialy + obdCount[counter]*size;
        obdCount[counter]++;

        Paint paint = new Paint();
        paint.setTypeface(digitalTF);
        paint.setTextSize(size);

        //draw border
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        paint.setColor(Color.DKGRAY);
        canvas.drawText(output, x, y, paint);

        //draw text
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawText(output, x, y, paint);
    }

    /**
     * Latches a peak once the magnitude starts to fall, then holds it. For example, with prev 0.5,
     * current 0.4 and max 0.2, max becomes 0.5 and "0.5" is returned for this frame and the next
     * 90 frames. After that, max resets to 0 and "" is returned. Peaks with magnitude 0.3 or less
     * are never returned, but they are still held.
     */
    private String getMaxString(Values values, DecimalFormat df)
    {
        String output = "";
        // A new peak is accepted only if it is larger in magnitude than the held one. A bigger
        // swing during the hold period therefore restarts the 90-frame count.
        if (Math.abs(values.currentValue) < Math.abs(values.prevValue) && Math.abs(values.prevValue) > Math.abs(values.maxValue))
        {
            values.maxValue = values.prevValue;
            values.maxValueCount = 90; //show this value for the next 90 frames
            if (Math.abs(values.maxValue) > 0.3)
                output = df.format(values.maxValue);
        }
        else if (values.maxValueCount > 0)
        {
            values.maxValueCount--;
            if (Math.abs(values.maxValue) > 0.3)
                output = df.format(values.maxValue);
        }
        else
        {
            values.maxValue = 0;
        }

        // prevValue must be updated on every call, on every path, so that the next frame can
        // detect a falling value.
        values.prevValue = values.currentValue;
        return output;
    }

    /**
     * A string that cannot be parsed, such as the empty result of getMaxString when no peak is
     * held, yields "". UpdateHUD then falls back to the live reading.
     */
    private String formatAcc(String a, int[] color)
    {
        try
        {
            return formatAcc(Double.parseDouble(a), color);
        }catch (NumberFormatException e)
        {
            return "";
        }
    }
    /**
     * color is an out-parameter: element 0 receives the text colour. Example: -0.37 floors to
     * -0.4, so the result is a down arrow, magnitude 0.4 and red. Since 0.4 > 0.3, a positive 0.4
     * would be green.
     */
    private String formatAcc(double a, int[] color)
    {
        String unit = "g";

        color[0] = Color.WHITE;
        String dir = "";
        // Math.floor rounds toward negative infinity, so negative readings are rounded away from
        // zero (-0.31 becomes -0.4), while positive readings are truncated.
        double gfx = Math.floor(a*10)/10;
        if (gfx > 0)
        {
            dir = "\u25B2";
            if (gfx > 0.3)
                color[0] = Color.GREEN;
        }
        else if (gfx < 0)
        {
            dir = "\u25BC";
            gfx = Math.abs(gfx);
            if (gfx > 0.3)
                color[0] = Color.RED;
        }
        else
        {
            color[0] = Color.WHITE;
        }
        return df2.format(gfx) + unit+dir;
    }

    private String formatLat(String a)
    {
        try
        {
            return formatLat(Double.parseDouble(a));
        }catch (NumberFormatException e)
        {
            return "";
        }

    }
    /**
     * Like formatAcc, this floors to tenths, takes the magnitude and adds a right arrow for
     * positive values and a left arrow for negative ones, but it does not change any colour.
     */
    private String formatLat(double a)
    {
        String unit = "g";

        String dir = "";
        double gfy = Math.floor(a*10)/10;
        if (gfy > 0)
        {
            dir = "\u25B6";
        }
        else if (gfy < 0)
        {
            dir = "\u25C0";
            gfy = Math.abs(gfy);
        }
        return df2.format(gfy) + unit+dir;
    }

    private String formatSpeed(String a)
    {
        String output = a + " MPH";
        // An empty value stays empty, so UpdateHUD can tell that no peak is held.
        if (a.equals(""))
            output = "";
        return output;
    }

    /**
     * Example: 83456 ms gives 83 s, so the result is 00:01:23:45. Hundredths come from 456/10=45,
     * and hours wrap after 24.
     */
    private String msToTime(long ms)
    {
        long timeInSeconds = ms / 1000;
        long seconds = timeInSeconds % 60;
        long minutes = timeInSeconds / 60 % 60;
        long hours = timeInSeconds / 3600 % 24;
        long hundredths = ms % 1000 / 10;
        return String.format(Locale.US, "%02d:%02d:%02d:%02d", hours, minutes, seconds, hundredths);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture)
    {
        int[] color = new int[]{0};
        int[] maxColor = new int[]{0};

        // The HUD shows real data only after logInfo holds a recordTime; until then, the else
        // branch draws the placeholder screen.
        if(RecordingActivity.logInfo != null && RecordingActivity.logInfo.has("recordTime"))
        {
            //calculate lap time
            JSONArray laps = RecordingActivity.logInfo.optJSONArray("laps");
            long prevTime = 0;
            if(laps != null)
            {
                // The current lap starts at the last timestamp in laps. If there are no laps, or
                // that timestamp is 0, it starts at recordTime.
                prevTime = laps.optLong(laps.length() - 1);
            }
            if(prevTime == 0)
                prevTime = RecordingActivity.logInfo.optLong("recordTime");

            //get the time values since last lap
            long milliseconds = System.currentTimeMillis();
            long msSinceLap = milliseconds - prevTime;


            if(RecordingActivity.currentLocation != null)
            {
                //m/s to MPH, truncated to whole units
                speeds.currentValue = (int)(2.23694 * RecordingActivity.currentLocation.getSpeed());
            }
            else
            {
                speeds.currentValue = 0;
            }
            String sp = getMaxString(speeds, df0);


            // The sensor values are divided by standard gravity to give g and rounded to 2 places.
            // The X axis is passed to formatLat and the Y axis to formatAcc.
            gfx.currentValue = Utilities.Round(RecordingActivity.gForce.getGForceX()/9.80665,2);

            String maxStringX = getMaxString(gfx, df2);

            gfy.currentValue = Utilities.Round(RecordingActivity.gForce.getGForceY()/9.80665,2);
            String maxStringY = getMaxString(gfy, df2);

            String lapname = "Warmup";

            if(RecordingActivity.logInfo.optInt("numLaps") > 0)
                lapname = "Lap " + RecordingActivity.logInfo.optInt("numLaps");

            // Without a location fix, the peak trackers still advance but the HUD is not redrawn,
            // so the last overlay texture stays in place.
            if(RecordingActivity.currentLocation != null)
            {
                UpdateHUD(Utilities.formatTimeSpan(milliseconds - RecordingActivity.logInfo.optLong("recordTime")),
                        lapname,
                        Utilities.formatTimeSpan(msSinceLap),
                        formatSpeed(df0.format(speeds.currentValue)),
                        formatLat(gfx.currentValue),
                        formatAcc(gfy.currentValue, color),
                        formatSpeed(sp),
                        formatLat(maxStringX),
                        formatAcc(maxStringY, maxColor),
                        RecordingActivity.displayLap > 0 ? msToTime(RecordingActivity.prevLap) : "",
                        color[0],
                        maxColor[0],
                        RecordingActivity.displayLap > 0 ? RecordingActivity.lapType : "",
                        RecordingActivity.lapColor,
                        RecordingActivity.currentLocation.getAltitude() * 3.28084,
                        RecordingActivity.currentLocation.getBearing());
            }
        }
        else
        {
            // The placeholder values pass "" for every peak and lap field, so only the live text
            // appears. Altitude and bearing are drawn as 0.
            UpdateHUD("Searching...","Warmup", "Searching...",
                    "0 MPH", "", "", "", "", "",
                        "", 0, 0,
                        "", 0,
                        0,
                        0);
        }
        // The superclass is called on every path, including when no HUD redraw happened.
        super.onFrameAvailable(surfaceTexture);
    }

}
