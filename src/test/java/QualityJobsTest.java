import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// the jobs of QUALITY, with the applet hosted as the host (stubs/AppletViewer.java) hosts it
public class QualityJobsTest {
  Frame host;
  JQualApp app;

  /**
   * Runs on the event thread so the components exist and init and start have returned before any
   * test begins.
   */
  @Before
  public void hostApplet () throws Exception {
    EventQueue.invokeAndWait (() -> {
      host = new Frame ();
      app = new JQualApp ();
      host.add ("Center", app);
      host.setSize (450, 450);
      host.setVisible (true);
      app.init ();
      app.start ();
    });
  }

  @After
  public void closeHost () throws Exception {
    EventQueue.invokeAndWait (() -> {
      app.stop ();
      app.destroy ();
      host.dispose ();
    });
  }

  /**
   * Sends the action straight to the button, with its label as the command, and waits, so the
   * panel's handler has written its output by the time this returns.
   */
  static void press (Button b) throws Exception {
    EventQueue.invokeAndWait (() -> b.dispatchEvent (new ActionEvent (b, ActionEvent.ACTION_PERFORMED, b.getLabel ())));
  }

  static void type (TextField f, String text) throws Exception {
    EventQueue.invokeAndWait (() -> f.setText (text));
  }

  String output () {
    return app.thePanel.outputText.getText ();
  }

  @Test
  public void startShowsSampleSeriesAndResults () {
    JQualPanel p = app.thePanel;
    assertEquals ("0.0016", p.mDilutionFldList[4].getText ());
    assertEquals ("5", p.mDilutionCountLabel.getText ());
    String out = output ();
    assertTrue (out, out.matches ("(?s).*# of copies per unit: +12\\.27\n.*Standard Error: +2\\.63\n.*"));
    assertTrue (out, out.matches ("(?s).*Chi\\^2 goodness of fit: +9\\.1672\n.*degrees of freedom: +4\\.0\n.*P-value: +0\\.0571\n.*"));
    // Cuts the output at the sensitivity heading and splits on runs of newlines: the heading plus
    // one row per dilution makes six lines, the last for 0.0016.
    String[] sensitivity = out.substring (out.indexOf ("-1 pos")).split ("\n+");
    assertEquals (6, sensitivity.length);
    assertTrue (sensitivity[5], sensitivity[5].matches (" +0\\.0016 +3\\.0 +0 +0\\.1 +15\\.21 +12\\.27"));
  }

  @Test
  public void goSolvesEditedSeriesAndDropsBlankColumns () throws Exception {
    JQualPanel p = app.thePanel;
    // A sixth column with a dilution but no counts leaves the degrees of freedom at 4 after Go, so
    // the solve skips it, and its field comes back empty.
    press (p.bDilutionIncrease);
    type (p.mDilutionFldList[5], "0.5");
    press (p.goButton);
    assertTrue (output (), output ().matches ("(?s).*degrees of freedom: +4\\.0\n.*P-value: +0\\.0571\n.*"));
    assertEquals ("", p.mDilutionFldList[5].getText ());

    // A false negative chance of 0.05 with one positive in the last column moves the estimate to
    // 108.97, and the report then leads with that probability.
    type (p.mFalseNegField, "0.05");
    type (p.mPositivesFldList[4], "1");
    press (p.goButton);
    String out = output ();
    assertTrue (out, out.matches ("(?s)-------------------\n +False negative prob: +0\\.05\n\n +# of copies per unit: +108\\.97\n.*"));
  }

  @Test
  public void inputMistakesAreReported () throws Exception {
    JQualPanel p = app.thePanel;
    type (p.mPositivesFldList[1], "4");
    // Only the count error is reported even though the false negative field holds x, and the blank
    // false positive field reads 0 afterwards.
    type (p.mFalsePosField, "");
    type (p.mFalseNegField, "x");
    press (p.goButton);
    assertEquals ("-------------------\nERR: Dilution 0.2 has #Pos [=4] > #PCRs [=3]\n", output ());
    assertEquals ("0", p.mFalsePosField.getText ());

    for (TextField f : p.mPositivesFldList) type (f, "0");
    press (p.goButton);
    assertEquals ("-------------------\nNo solution found.\n", output ());
  }

  @Test
  public void plusAndMinusResizeTheSpreadsheet () throws Exception {
    JQualPanel p = app.thePanel;
    type (p.mDilutionFldList[0], "2.5");
    // Growing keeps typed values; from six columns four presses of minus reach two, where minus is
    // disabled, and growing again refills the third with 0.04.
    press (p.bDilutionIncrease);
    assertEquals ("2.5", p.mDilutionFldList[0].getText ());
    for (int i = 0; i < 4; i++) press (p.bDilutionDecrease);
    assertEquals ("2", p.mDilutionCountLabel.getText ());
    assertEquals (2, p.mDilutionFldList.length);
    assertFalse (p.bDilutionDecrease.isEnabled ());
    press (p.bDilutionIncrease);
    assertEquals ("3", p.mDilutionCountLabel.getText ());
    assertEquals ("0.04", p.mDilutionFldList[2].getText ());
    assertTrue (p.bDilutionDecrease.isEnabled ());
  }

  @Test
  public void newWindowTakesThePanelAndClosingHandsItBack () throws Exception {
    JQualPanel p = app.thePanel;
    // The panel moves into a window titled QUALITY, leaving the applet empty and the new-window
    // button hidden.
    press (p.newWinButton);
    JQualFrame frame = app.theFrame;
    assertTrue (frame.isShowing ());
    assertEquals ("QUALITY", frame.getTitle ());
    assertSame (frame, p.getParent ());
    assertFalse (p.newWinButton.isVisible ());
    assertEquals (0, app.getComponentCount ());

    type (p.mFalsePosField, "0.01");
    press (p.goButton);
    assertTrue (output (), output ().contains ("False positive prob:"));

    EventQueue.invokeAndWait (() -> p.mDilutionFldList[0].requestFocus ());
    // The close needs a window listener on the frame, which appears once a field of the window has
    // focus; this polls up to 50 times at 100 ms, five seconds at most.
    for (int i = 0; i < 50 && frame.getWindowListeners ().length == 0; i++) Thread.sleep (100);
    assertTrue ("a field of the window has focus", frame.getWindowListeners ().length > 0);
    EventQueue.invokeAndWait (() -> frame.dispatchEvent (new WindowEvent (frame, WindowEvent.WINDOW_CLOSING)));
    assertNull (app.theFrame);
    assertFalse (frame.isDisplayable ());
    assertSame (app, p.getParent ());
    assertTrue (p.newWinButton.isVisible ());
    assertTrue (app.isVisible ());
  }

  @Test
  public void hostStopStartDestroyDriveTheWindow () throws Exception {
    press (app.thePanel.newWinButton);
    JQualFrame frame = app.theFrame;
    EventQueue.invokeAndWait (() -> app.stop ());
    assertFalse (frame.isVisible ());
    EventQueue.invokeAndWait (() -> app.start ());
    assertTrue (frame.isVisible ());
    EventQueue.invokeAndWait (() -> app.destroy ());
    assertFalse (frame.isDisplayable ());
  }

  @Test
  public void appletInfoNamesQualityAndCopyright () {
    String info = app.getAppletInfo ();
    assertTrue (info, info.startsWith ("Quantitation Using A LImiting diluTion assaY\n"));
    assertTrue (info, info.contains ("copyright (c) 1996-7"));
  }
}
