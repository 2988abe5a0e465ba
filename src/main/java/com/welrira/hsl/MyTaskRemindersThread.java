package com.welrira.hsl;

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
    while (keepRunning)
    {
      Params.myTaskReminders.refresh(false);

      if ((Params.myTaskReminders.getNumberOfTasks() > 0) &&
          (! Params.myTaskReminders.isVisible()))
      {
        Params.myTaskReminders.show();
        Params.myTaskReminders.requestFocus();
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
