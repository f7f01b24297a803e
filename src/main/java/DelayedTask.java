import java.util.Timer;
import java.util.TimerTask;

/**
 * One-shot task that calls Log.timer.expire() after a delay.
 */
public class DelayedTask extends TimerTask {
   private Timer timer;

   public static void schedule2(long delay) {
      // Each call creates its own Timer thread, which ends once the task has run.
      Timer timer = new Timer();
      DelayedTask task = new DelayedTask();
      task.timer = timer;

      timer.schedule(task, delay);
   }

   public void run() {
      // Expiry waits until the pause flag clears, checking every 500 ms.
      while (GloftZOM2.paused) {
         try {
            Thread.sleep(500L);
         } catch (Exception e) {
         }
      }

      timer.cancel();
      Log.timer.expire();
   }
}
