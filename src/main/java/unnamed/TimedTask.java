/*
 * Abstract base for a connection task. Subclasses implement the transport methods, while this
 * class holds the server, session, delay, paused and speed-test settings, plus a state value whose
 * changes are reported to an optional ConnectionContext listener. startTask schedules one PollTask
 * on a single Timer shared by all instances. onError reports failures to RetryManager only in
 * speed-test mode.
 */
package unnamed;

import app.RetryManager;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.ConnectionNotFoundException;

public abstract class TimedTask implements Runnable
{
  public TimedTask(ConnectionContext listener)
  {
    initState(listener, 0);
    
  }

  public TimedTask()
  {
    initState((ConnectionContext) null, 0);
  }

  private void initState(ConnectionContext listener, int state)
  {
    // Starts in state 0 without notifying the listener; only setState notifies.
    this.state = 0;
    this.listener = listener;
  }

  public final ItemInfo getServer()
  {
    return server;
  }

  public final void setServer(ItemInfo server)
  {
    this.server = server;
  }

  public final int getState()
  {
    return state;
  }

  public final void setState(int state)
  {
    this.state = state;
    // The listener runs on the caller's thread after the field is written; state is volatile so
    // other threads read the latest value.
    if (listener != null) listener.onStateChanged(this, state);
  }

  public final void setListener(ConnectionContext listener)
  {
    this.listener = listener;
  }

  public final int getSession()
  {
    return session;
  }

  public final void setSession(int session)
  {
    this.session = session;
  }

  public final int getDelay()
  {
    return delay;
  }

  public final void setDelay(int delay)
  {
    this.delay = delay;
  }

  public abstract boolean send(byte data[], int length);

  public abstract void connect();

  public abstract void close();

  public abstract void restart();

  public abstract void startThread();

  public abstract boolean tryConnect();

  public abstract void cancel();

  public abstract int getQueueSize();

  private static Timer getSharedTimer()
  {
    // Lazily creates the one Timer shared by every TimedTask; the static field initialiser calls
    // this at class load.
    if (sharedTimer == null) sharedTimer = new Timer();
    return sharedTimer;
  }

  protected final void startTask()
  {
    // A task already held blocks rescheduling, so stopTask must run before scheduling again; the
    // delay is read at the time of this call.
    if (task != null) return;
    task = new PollTask(this);
    getSharedTimer().schedule(task, delay);
  }

  public void stop()
  {
  }

  protected final void stopTask()
  {
    if (task != null)
    {
      // Clearing the reference after cancelling lets startTask schedule a new PollTask.
      task.cancel();
      task = null;
    }
  }

  public final boolean isSpeedTest()
  {
    return speedTest;
  }

  public final void setSpeedTest(boolean speedTest)
  {
    this.speedTest = speedTest;
  }

  public final void onError(Exception exception)
  {
    if (speedTest)
    {
      // Reports only while the RetryManager state is below 13. The instanceof tests run in order,
      // the first match picks the status code, and unmatched types use 2.
      if (RetryManager.getInstance().getState() < 13)
      {
        exception.printStackTrace();
        if (exception instanceof IOException)
        {
          RetryManager.getInstance().setStatus(false, 2);
        }
        else if (exception instanceof SecurityException)
        {
          RetryManager.getInstance().setStatus(false, 4);
        }
        else if (exception instanceof IllegalArgumentException)
        {
          RetryManager.getInstance().setStatus(false, 2);
        }
        else if (exception instanceof ConnectionNotFoundException)
        {
          RetryManager.getInstance().setStatus(false, 3);
        }
        else
        {
          RetryManager.getInstance().setStatus(false, 2);
        }
      }
    }
  }

  protected static String getDefaultName()
  {
    String result = "";
    return result;
  }

  public final boolean isPaused()
  {
    return paused;
  }

  public final void setPaused(boolean paused)
  {
    this.paused = paused;
  }
  private volatile int state;
  protected ConnectionContext listener;
  private ItemInfo server;
  protected int session;
  private int delay;
  private boolean speedTest;
  private boolean paused;
  private static Timer sharedTimer = getSharedTimer();
  private TimerTask task;
}
