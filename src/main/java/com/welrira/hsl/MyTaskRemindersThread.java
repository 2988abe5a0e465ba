package com.welrira.hsl;

import java.awt.EventQueue;

class MyTaskRemindersThread extends Thread
{
  private boolean keepRunning = true;

  /**
   * Creates the shared reminder list once. Later threads reuse it.
   */
  MyTaskRemindersThread()
  {
    if (Params.myTaskReminders == null)
      Params.myTaskReminders = new MyTasks((byte)1);
  }

  public void cancel()
  {
    keepRunning = false;
  }

  public void run()
  {
    // Polls every 100 ms and shows the reminders only when tasks exist and the window is hidden.
    // The database is checked on this thread; the window and its table are updated on the event
    // thread, and this thread waits for it.
    while (keepRunning)
    {
      try
      {
        final boolean reload = Params.myTaskReminders.changed();
        EventQueue.invokeAndWait(new Runnable()
        {
          public void run()
          {
            if (reload)
              Params.myTaskReminders.refresh(true);

            if ((Params.myTaskReminders.getNumberOfTasks() > 0) &&
                (! Params.myTaskReminders.isVisible()))
            {
              Params.myTaskReminders.show();
              Params.myTaskReminders.requestFocus();
            }
          }
        });
      }
      catch (Exception e)
      {
        // An interrupt while waiting ends the thread.
        break;
      }

      if (! keepRunning)
        break;

      try
      {
        sleep(100);
      }
      catch (Exception e)
      {
        // An interrupt during the sleep ends the thread.
        break;
      }
    }
  }
}
