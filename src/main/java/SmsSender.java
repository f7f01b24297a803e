import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

class SmsSender extends Thread {
   private final Log game;

   SmsSender(Log game) {
      this.game = game;
   }

   public void run() {
      MessageConnection conn = null;

      try {
         String prefix = "";

         if (SmsConfig.enableSmsHeader) {
            prefix = "sms://";
         }

         String smsAdress = "";

         if (Log.smsAddress() != null) {
            smsAdress = new StringBuffer().append(prefix).append(Log.smsAddress()).toString();
         } else {
            smsAdress = new StringBuffer().append(prefix).append(Log.defaultAddress()).toString();
         }

         Log.log(new StringBuffer().append("smsAdress: ").append(smsAdress).toString());
         conn = (MessageConnection) Connector.open(smsAdress);
         Log.log(new StringBuffer().append("Connection opened - conn: ").append(conn).toString());

         TextMessage msg = (TextMessage) conn.newMessage("text");
         Log.log(new StringBuffer().append("TextMessage created - msg: ").append(msg).toString());

         msg.setPayloadText(Log.messageText());

         try {
            Thread.sleep(200L);
         } catch (Exception e) {
         }

         conn.send(msg);
         Log.log("Message sent!");
         Log.setSent(true);

         String countValue = Log.loadSetting(Log.smsTexts[7]);

         if (countValue != null) {
            Log.sentCount = Integer.parseInt(countValue);
         }

         // The count stops at the limit: with limit "3" and stored count "2" it becomes 3 and is
         // saved, and the equality check below then sets key 1 to "1".
         if (Log.sentCount < Integer.parseInt(Log.loadSetting(Log.smsTexts[6]))) {
            Log.sentCount++;
         }

         Log.storeSetting(Log.smsTexts[7], Integer.toString(Log.sentCount));

         if (Log.sentCount == Integer.parseInt(Log.loadSetting(Log.smsTexts[6]))) {
            Log.storeSetting(Log.smsTexts[1], "1");
         }

         // Key 0 is set to "1" after every successful send, whatever the count.
         Log.storeSetting(Log.smsTexts[0], "1");

         try {
            Thread.sleep(100L);
         } catch (Exception e) {
         }
      } catch (Throwable e) {
         Log.setSent(false);
         Log.setSending(false);
         Log.logError("SMS sent failed!");
         Log.log(Log.lastError());
      }

      try {
         conn.close();
         Log.log("Connection closed!");
      } catch (Exception e) {
         Log.logError("Failed to close connection!");
         Log.log(Log.lastError());
      }

      Log.sending = false;
      Log.setSmsBusy(true);
      Log.log("SMS Thread ended!");
   }
}
