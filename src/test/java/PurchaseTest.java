/*
 * Swaps the host's sms connections for reflection proxies that record or refuse each send, then
 * buys three times against an unlock count of 2: a delivered send, a refused one, and a delivered
 * one that unlocks. After each purchase it checks sentCount and the stored settings, and last that
 * the game screen opens.
 */
import static org.junit.Assert.*;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.Test;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorDelegate;

/**
 * Buying with an sms:// connection of this test's own that delivers, or refuses, each send: the
 * counters SmsSender keeps and the unlock that opens the gate.
 */
public class PurchaseTest {
   static final Vector<String> sent = new Vector<String>();
   static boolean refuse;

   static Object proxy(Class type, InvocationHandler handler) {
      return Proxy.newProxyInstance(PurchaseTest.class.getClassLoader(), new Class[]{type}, handler);
   }

   static Object connection(final String address) {
      // The message proxy keeps the text given to setPayloadText in this cell, and send reads it
      // back, so each entry is the URL and the text.
      final String[] payload = new String[1];
      final Object message = proxy(TextMessage.class, new InvocationHandler() {
         public Object invoke(Object p, Method m, Object[] a) {
            if (m.getName().equals("setPayloadText")) {
               payload[0] = (String) a[0];
            }
            return m.getName().equals("getPayloadText") ? payload[0] : null;
         }
      });
      return proxy(MessageConnection.class, new InvocationHandler() {
         public Object invoke(Object p, Method m, Object[] a) throws IOException {
            if (m.getName().equals("send")) {
               if (refuse) {
                  throw new IOException("refused");
               }
               sent.addElement(address + " " + payload[0]);
            }
            // newMessage hands out the one message proxy and toString gives the URL; every other
            // call returns null.
            return m.getName().equals("newMessage") ? message : m.getName().equals("toString") ? address : null;
         }
      });
   }

   static void buy() throws Exception {
      Log.timer.commandAction(Log.timer.buyCommand, Log.timer);
      // commandAction sets sending before it returns, so this cannot pass before the worker
      // starts; a refused send also waits for the error text that commandAction cleared.
      assertTrue(Host.waitFor(new Host.Condition() {
         public boolean holds() { return !Log.sending && (!refuse || Log.lastError() != null); }
      }, 4000));
   }

   @Test
   public void sendsCountUpToTheStoredLimitAndTheLastOneUnlocks() throws Exception {
      Host.start("SMS-Address: 5550100\nSMS-Message: UNLOCK\nSMS-UnlockCount: 2\n");
      ImplFactory.registerGCF("sms", proxy(ConnectorDelegate.class, new InvocationHandler() {
         public Object invoke(Object p, Method m, Object[] a) {
            return m.getName().equals("open") ? connection((String) a[0]) : null;
         }
      }));

      buy();
      assertEquals("sms://5550100 UNLOCK", sent.elementAt(0));
      assertEquals(1, Log.sentCount);
      assertEquals("2", Log.loadSetting(Log.smsTexts[6]));
      assertEquals("1", Log.loadSetting(Log.smsTexts[7]));
      assertEquals("1", Log.loadSetting(Log.smsTexts[0]));
      assertNull(Log.loadSetting(Log.smsTexts[1]));
      assertFalse(Log.canRun());

      refuse = true;
      // The sent flag is cleared first, so the test can show that the refused send leaves it at 0.
      Log.storeSetting(Log.smsTexts[0], "0");
      buy();
      assertEquals(1, Log.sentCount);
      assertEquals("0", Log.loadSetting(Log.smsTexts[0]));
      assertEquals("SMS sent failed!", Log.lastError());
      assertFalse(Log.canRun());

      refuse = false;
      buy();
      assertEquals(2, Log.sentCount);
      assertEquals("1", Log.loadSetting(Log.smsTexts[1]));
      assertTrue(Log.canRun());
      // Reaching the limit of 2 stores the unlock, and setSmsBusy then starts the game.
      assertTrue(Host.waitFor(new Host.Condition() {
         public boolean holds() { return Host.current() instanceof GameEngine; }
      }, 4000));

      // A further send, run directly on this thread, is delivered, yet the stored count stays at
      // 2.
      new SmsSender(Log.timer).run();
      assertEquals(3, sent.size());
      assertEquals("2", Log.loadSetting(Log.smsTexts[7]));
   }
}
