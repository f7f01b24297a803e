/**
 * Counts remainingTime down on a thread that start2 creates. Each pass subtracts the milliseconds
 * since the previous pass and sleeps 500 ms, but a gap that is negative or 2000 ms or more is
 * passed over without subtracting or sleeping. Once the count is below 0 and the game is not
 * paused, it calls Log.timer.expire(), leaves the loop and clears instance.
 */
public class ElapsedTimer implements Runnable {
   static long remainingTime;
   static long lastTick;
   static ElapsedTimer instance;
   static Thread thread = null;

   public static void start2(long millis) {
      instance = new ElapsedTimer();
      remainingTime = millis;

      if (SmsConfig.useDemoCustomTimerTask) {
         thread = new Thread(instance);
         thread.start();
      } else {
         Thread worker = new Thread(instance);
         worker.start();
      }
   }

   public void run() {
      boolean running = true;

      while (running) {
         long now = System.currentTimeMillis();
         int delta = (int) (now - lastTick);
         lastTick = now;

         if (delta >= 0 && delta < 2000) {
            remainingTime -= delta;

            if (remainingTime < 0L && !GloftZOM2.paused) {
               running = false;
               Log.timer.expire();
               continue;
            }

            try {
               Thread.sleep(500L);
            } catch (Exception e) {
            }
         }
      }

      instance = null;
   }
}
