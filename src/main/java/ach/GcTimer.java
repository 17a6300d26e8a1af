/*
 * Background thread that, after each delay in milliseconds, requests garbage collection twice,
 * looping until shutDown clears the running flag.
 */
package ach;

public class GcTimer extends Thread
{
    private int delay = 5000;
    private volatile boolean running = false;

    public GcTimer(int _delay)
    {
        super();
        delay = _delay;
    }

    public void start()
    {
        if (!running)
        {
            super.start();
        }
    }

    public void run()
    {
        running = true;
        while (this.running)
        {
            try
            {
                Thread.sleep(delay);
                System.gc();
                System.gc();
            } catch (InterruptedException e)
            {
                // An interrupt only cuts the current sleep short; the loop goes on until shutDown
                // is called.
                Thread.yield();
            }
        }
    }

    public void shutDown()
    {
        running = false;
    }
}
