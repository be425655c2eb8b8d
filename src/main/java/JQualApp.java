/*
 * Applet that shows a JQualPanel in its center. On a "New Window" button press it moves that panel
 * into a separate JQualFrame and hides itself. init marks it as running in a page and builds a
 * default-sized panel through setPanel. start and stop show and hide that frame with the page, and
 * destroy disposes it. setPanel also accepts an existing panel, which it installs with its New
 * Window button shown.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Event;

public class JQualApp extends Applet implements JQABuildSettings {
  /**
   * Only init sets this flag, and start and stop act on the frame only when it is true.
   */
  boolean runningAsApplet = false;
  static int FrameWidth = 450;
  static int FrameHeight = 450;
  JQualFrame theFrame;
  JQualPanel thePanel;

  public void init () {
    runningAsApplet = true;
    resize (bounds ().width, bounds ().height);
    setLayout (new BorderLayout ());
    setPanel ();
  }

  public void setPanel () {
    setPanel (null);
  }

  public void setPanel (JQualPanel inPanel) {
    if (thePanel != null) {
      remove (thePanel);
    }
    if (inPanel == null) {
      thePanel = new JQualPanel (FrameWidth,FrameHeight);
    } else {
      thePanel = inPanel;
      thePanel.newWinButton.show ();
    }
    add ("Center", thePanel);
    thePanel.FinishSetup ();
    validate ();
  }

  public void start () {
    if (runningAsApplet && theFrame != null) {
      theFrame.show ();
    }
  }

  public void stop () {
    if (runningAsApplet && theFrame != null) {
      theFrame.hide ();
    }
  }

  public void destroy () {
    if (theFrame != null) {
      theFrame.dispose ();
    }
  }

  // "New Window" moves the panel into its own frame
  public boolean action (Event e, Object arg) {
    if (e.target instanceof Button) {
      String theLabel = ((Button) e.target).getLabel ();
      if (theLabel.equals ("New Window")) {
        if (theFrame == null) {
          // The first press builds the frame around the current panel and removes the panel from
          // the applet. Later presses only show and raise the existing frame.
          theFrame = new JQualFrame (this, bounds ().width, bounds ().height, thePanel);
          hide ();
          remove (thePanel);
          validate ();
        } else {
          theFrame.show ();
          theFrame.toFront ();
        }
        return true;
      }
    }
    return false;
  }

  public String getAppletInfo () {
    return "Quantitation Using A LImiting diluTion assaY\n  copyright (c) 1996-7, Alex Sample.\n  portions copyright (c) 1987-1992 Numerical Recipes Software\n";
  }

}
