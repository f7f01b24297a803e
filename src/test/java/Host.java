import java.io.File;
import java.io.FileWriter;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts GloftZOM2 in MicroEmulator's Headless host inside this JVM, with the descriptor's SMS-*
 * lines given, so a test shares the MIDlet's statics.
 */
final class Host {
   static void start(String smsLines) throws Exception {
      File jad = File.createTempFile("program", ".jad");
      jad.deleteOnExit();
      FileWriter out = new FileWriter(jad);
      // The least descriptor the host accepts, followed by the given SMS-* lines.
      out.write("MIDlet-1: Program, , GloftZOM2\nMIDlet-Name: Program\nMIDlet-Vendor: Program\n"
            + "MIDlet-Version: 1.0.0\nMicroEdition-Profile: MIDP-2.0\nMicroEdition-Configuration: CLDC-1.1\n" + smsLines);
      out.close();
      // The system class loader makes the MIDlet share statics with the test. The record store is
      // kept in memory, so settings start empty.
      Headless.main(new String[]{"--resizableDevice", "240", "320", "--rms", "memory", "--appclassloader", "system", "--quiet",
            "--propertiesjad", jad.getPath(), "GloftZOM2"});
      // Waits until the wrapper screen shows.
      waitFor(new Condition() { public boolean holds() { return Log.timer != null && current() == Log.timer; } }, 10000);
   }

   interface Condition {
      boolean holds();
   }

   static boolean waitFor(Condition condition, long millis) throws InterruptedException {
      long end = System.currentTimeMillis() + millis;
      while (!condition.holds()) {
         // Returns false rather than throwing; callers assert on the result.
         if (System.currentTimeMillis() > end) {
            return false;
         }
         Thread.sleep(20);
      }
      return true;
   }

   static Displayable current() {
      return javax.microedition.lcdui.Display.getDisplay(GloftZOM2.instance2).getCurrent();
   }

   /** A white 240x320 image and its Graphics, for painting and reading back pixels. */
   static Image canvas() {
      Image image = Image.createImage(240, 320);
      Graphics g = image.getGraphics();
      g.setColor(0xFFFFFF);
      g.fillRect(0, 0, 240, 320);
      return image;
   }

   /** The pixel's RGB. This host's drawRGB stores pixels without blending, so alpha-0 ones read back black. */
   static int pixel(Image image, int x, int y) {
      int[] argb = new int[1];
      image.getRGB(argb, 0, 1, x, y, 1, 1);
      // The alpha byte is dropped.
      return argb[0] & 0xFFFFFF;
   }
}
