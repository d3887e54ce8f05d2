/*
 * Vibrates the device through the system Vibrator, using VibrationEffect from Android O onward and
 * the older vibrate overloads below it. A zero duration plays a short double pulse, and any other
 * value gives one pulse of that length.
 */
package com.zalmetec.pixelart.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.zalmetec.pixelart.interfaces.VibrationInterface;

public class VibrationManager implements VibrationInterface
{
    Activity activity;

    public VibrationManager(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public void vibrate(float milliseconds)
    {
        // The cast truncates toward zero, so 0.9 becomes 0 and plays the pattern.
        Long ms = (long) milliseconds;
        // Alternating off/on times in ms: wait 0, buzz 50, pause 250, buzz 50. Repeat index -1
        // plays it once.
        long[] pattern = {0, 50, 250, 50};

        Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            if( ms == 0)
            {
                v.vibrate(VibrationEffect.createWaveform(pattern, -1));
            }else{
                v.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE));
            }
        }
        else
        {
            if( ms == 0)
            {
                v.vibrate(pattern, -1);
            }else{
                v.vibrate(ms);
            }
        }
    }
}
