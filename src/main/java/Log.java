import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The SMS wrapper: its log, its settings in one record store, the SMS in flight, the gate to the
 * game, and its screen, which offers to buy the game by SMS, a demo play and exit.
 */
public class Log extends Canvas implements CommandListener, Runnable {
   /**
    * Setting keys at 0 (an SMS was sent), 1 (the game is unlocked), 6 (how many SMS unlock the
    * game), 7 (how many were sent) and 8 (demo plays used). 2 to 5 name the descriptor properties
    * read here: the address, the default address, the message text and the unlock count.
    */
   static String[] smsTexts = {"SmsSent", "Unlocked", "SMS-Address", "SMS-DefaultAddress", "SMS-Message",
         "SMS-UnlockCount", "SmsLimit", "SmsCount", "DemoPlays"};
   /**
    * Set by the constructor; the static methods below use it, so a Log must exist first.
    */
   static Log timer;
   static Thread demoTimerThread;
   static int sentCount = 0;
   static boolean sending = false;
   private static boolean sent = false;
   private static boolean demoOn = false;
   private static String lastErrorText;
   private static SmsSender smsJob;
   private long startTime;
   final Command buyCommand = new Command("Buy", Command.OK, 1);
   final Command demoCommand = new Command("Demo", Command.SCREEN, 2);
   final Command exitCommand = new Command("Exit", Command.EXIT, 3);

   public Log() {
      timer = this;
      addCommand(buyCommand);
      addCommand(exitCommand);
      setCommandListener(this);
   }

   static void log(String message) {
      System.out.println(message);
   }

   static void debug(String message) {
      if (SmsConfig.enableDebugLog) {
         log(message);
      }
   }

   static void logError(String message) {
      lastErrorText = message;
   }

   static String lastError() {
      return lastErrorText;
   }

   static synchronized String loadSetting(String key) {
      try {
         // Passing true creates the store on first use.
         RecordStore store = RecordStore.openRecordStore("wrapper", true);

         try {
            int id = findSetting(store, key);
            // Records are key=value, so this drops the key and '=', e.g. "SmsCount=2" gives "2". A
            // missing key or a failure gives null.
            return id < 0 ? null : new String(store.getRecord(id), "UTF-8").substring(key.length() + 1);
         } finally {
            // Closed in finally, so each call opens and closes the store once.
            store.closeRecordStore();
         }
      } catch (Exception e) {
         log(e.toString());
         return null;
      }
   }

   static synchronized void storeSetting(String key, String value) {
      try {
         RecordStore store = RecordStore.openRecordStore("wrapper", true);

         try {
            byte[] data = (key + "=" + value).getBytes("UTF-8");
            int id = findSetting(store, key);

            // Updates the key's record when there is one, else adds it, so each key keeps one
            // record.
            if (id < 0) {
               store.addRecord(data, 0, data.length);
            } else {
               store.setRecord(id, data, 0, data.length);
            }
         } finally {
            store.closeRecordStore();
         }
      } catch (Exception e) {
         log(e.toString());
      }
   }

   /**
    * Each record holds one setting as key=value.
    */
   private static int findSetting(RecordStore store, String key) throws Exception {
      RecordEnumeration records = store.enumerateRecords(null, null, false);

      try {
         while (records.hasNextElement()) {
            int id = records.nextRecordId();

            // Matching on key plus '=' keeps a key from matching a longer one, e.g. "Sms" does not
            // match "SmsSent=1".
            if (new String(store.getRecord(id), "UTF-8").startsWith(key + "=")) {
               return id;
            }
         }
      } finally {
         // Freed in finally, also when a match returns early.
         records.destroy();
      }

      return -1;
   }

   private static int readCount(String value, int fallback) {
      try {
         // A null or non-numeric value gives the fallback. Surrounding spaces are trimmed first.
         return Integer.parseInt(value.trim());
      } catch (Exception e) {
         return fallback;
      }
   }

   static String smsAddress() {
      return GloftZOM2.instance2.getAppProperty(smsTexts[2]);
   }

   static String defaultAddress() {
      return GloftZOM2.instance2.getAppProperty(smsTexts[3]);
   }

   static String messageText() {
      return GloftZOM2.instance2.getAppProperty(smsTexts[4]);
   }

   private static int unlockCount() {
      // A missing or unreadable SMS-UnlockCount means one SMS unlocks.
      return readCount(GloftZOM2.instance2.getAppProperty(smsTexts[5]), 1);
   }

   private static int demoPlays() {
      // No stored count means no demo plays used.
      return readCount(loadSetting(smsTexts[8]), 0);
   }

   /**
    * The game may run once the stored unlock flag is set, or while a demo play is on.
    */
   static boolean canRun() {
      return demoOn || "1".equals(loadSetting(smsTexts[1]));
   }

   static void setSending(boolean value) {
      sending = value;
      timer.repaint();
   }

   static void setSent(boolean value) {
      sent = value;
   }

   /**
    * SmsSender calls this with true once its thread is done: the game starts if that send
    * unlocked it, else the screen shows the outcome.
    */
   static void setSmsBusy(boolean done) {
      if (done && canRun()) {
         runGame();
      } else {
         timer.repaint();
      }
   }

   static SmsSender nextSmsJob() {
      SmsSender job = smsJob;
      // The job is handed out once; the next call gets null until a new buy.
      smsJob = null;
      return job;
   }

   static void startJob(SmsSender job) {
      job.run();
   }

   private static void runGame() {
      GloftZOM2.resumed = true;
      GloftZOM2.instance2.startApp();
   }

   void setStartTime(long time) {
      startTime = time;
   }

   /**
    * Shows the wrapper screen, with the demo play only while plays are left.
    */
   void start() {
      // Removed first so the command is gone once demo plays run out.
      removeCommand(demoCommand);

      if (demoPlays() < SmsConfig.demoTrials) {
         addCommand(demoCommand);
      }

      Display.getDisplay(GloftZOM2.instance2).setCurrent(this);

      // Only during the splash does a thread wait to repaint when it ends.
      if (inSplash()) {
         new Thread(this).start();
      }

      repaint();
   }

   private boolean inSplash() {
      return System.currentTimeMillis() - startTime < SmsConfig.splashTime;
   }

   /**
    * Repaints once the splash time is over.
    */
   public void run() {
      try {
         // If the splash is already over the sleep time is negative and sleep throws. The repaint
         // still happens.
         Thread.sleep(startTime + SmsConfig.splashTime - System.currentTimeMillis());
      } catch (Exception e) {
      }

      repaint();
   }

   /**
    * The demo time is over: the game is released and the wrapper screen comes back.
    */
   void expire() {
      // Cleared before start so canRun is false again unless the game is unlocked.
      demoOn = false;
      GameEngine.releaseScreen();
      start();
   }

   public void commandAction(Command c, Displayable d) {
      // While sending, Buy does nothing, so only one SMS job runs at a time.
      if (c == buyCommand && !sending) {
         // The limit is stored from the descriptor at each buy.
         storeSetting(smsTexts[6], Integer.toString(unlockCount()));
         lastErrorText = null;
         setSending(true);
         smsJob = new SmsSender(this);
         new WorkerThread(this).start();
      } else if (c == demoCommand && demoPlays() < SmsConfig.demoTrials) {
         // The play is counted before the game starts, so a play cut short still counts.
         storeSetting(smsTexts[8], Integer.toString(demoPlays() + 1));
         demoOn = true;

         if (SmsConfig.useDemoCustomTimerTask) {
            ElapsedTimer.start2(SmsConfig.demoTimeoutMs);
            demoTimerThread = ElapsedTimer.thread;
         } else {
            DelayedTask.schedule2(SmsConfig.demoTimeoutMs);
         }

         runGame();
      } else if (c == exitCommand) {
         GloftZOM2.instance2.notifyDestroyed();
      }
   }

   protected void paint(Graphics g) {
      if (inSplash()) {
         g.setColor(SmsConfig.splashBackgroundColor);
         g.fillRect(0, 0, getWidth(), getHeight());
         return;
      }

      g.setColor(0);
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setColor(0xFFFFFF);
      // Sending wins over sent, and sent over the last error. A null state draws no line.
      String state = sending ? "Sending" : sent ? "Sent" : lastErrorText;
      String address = smsAddress();
      String[] lines = {address != null ? address : defaultAddress(), messageText(),
            sentCount + "/" + unlockCount(), state};

      for (int i = 0; i < lines.length; i++) {
         // Null lines are skipped, as drawString throws on null.
         if (lines[i] != null) {
            g.drawString(lines[i], 4, 4 + i * 20, Graphics.LEFT | Graphics.TOP);
         }
      }
   }
}
