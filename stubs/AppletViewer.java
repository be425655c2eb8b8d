// Stand-in for the applet host (a browser's Java plug-in or the JDK's appletviewer),
// which no longer runs on JDK 17: it does the host's part and no more.
// Run from source: java -cp target/classes stubs/AppletViewer.java
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class AppletViewer {
  public static void main (String[] args) {
    final Frame theFrame = new Frame ("Applet Viewer: JQualApp");
    final JQualApp theApplet = new JQualApp ();
    theFrame.add ("Center", theApplet);
    theFrame.setSize (450, 450);
    theFrame.setVisible (true);
    theApplet.init ();
    theApplet.start ();
    theFrame.addWindowListener (new WindowAdapter () {
      public void windowClosing (WindowEvent e) {
        theApplet.stop ();
        theApplet.destroy ();
        theFrame.dispose ();
        System.exit (0);
      }
    });
  }
}
