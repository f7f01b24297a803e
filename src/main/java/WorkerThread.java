/**
 * Thread that, when run, calls Log.startJob with the job from Log.nextSmsJob().
 */
class WorkerThread extends Thread {
   private final Log game;

   WorkerThread(Log game) {
      this.game = game;
   }

   public void run() {
      Log.startJob(Log.nextSmsJob());
   }
}
