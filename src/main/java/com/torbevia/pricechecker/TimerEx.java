/*
 * Runs a Runnable on a java.util.Timer thread, either once after delay or every period after
 * delay. Each start cancels any earlier Timer and builds a new one, since a cancelled Timer cannot
 * be rescheduled. setDelay and setPeriod take effect only at the next start.
 */
package com.torbevia.pricechecker;

import java.util.Timer;
import java.util.TimerTask;

public class TimerEx {

    private Timer timer;
    private final Runnable tick;
    private long delay;
    private long period;

    public TimerEx(long delay, long period, Runnable tick)
    {
        this.delay = delay;
        this.period = period;
        this.tick = tick;
    }

    public TimerEx(long delay, Runnable tick)
    {
        this.delay = delay;
        this.period = 0;
        this.tick = tick;
    }

    public void start()
    {
        if (timer!=null)
        {
            timer.cancel();
        }
        Timer current = new Timer();
        timer = current;

        // delay must be positive and a period of 0 means a single run; any other combination, e.g.
        // delay 0 or a negative period, throws.
        if (delay >0 && period > 0) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                tick.run();
                }
            }, delay, period);

        } else if (delay > 0 && period ==0) {
            timer.schedule(new TimerTask() {
               @Override
               public void run() {
                   // Cancelling here lets the timer thread end once the single tick returns.
                   current.cancel();
                   tick.run();
               }
            }, delay);
        }
        else {
            current.cancel();
            throw new IllegalArgumentException("Bad parameters.");
        }
    }

    public void stop()
    {
        if (timer!=null)
        {
            timer.cancel();
            timer=null;
        }
    }

    public void setPeriod(int newPeriod)
    {
        this.period = newPeriod;
    }
    public void setDelay(int newDelay) {
        this.delay = newDelay;
    }

}
