/*
 * Hosts a JQualPanel in its own titled window, either building a fresh panel or adopting one
 * passed in by the applet. Init adds the panel, then packs, sizes and shows the window. Only after
 * that does it call FinishSetup, which reads the panel's output Graphics. When the window is
 * closed, handleEvent gives the panel back to the applet through setPanel, clears the applet's
 * theFrame, shows the applet and disposes the window. processWindowEvent routes the newer
 * WINDOW_CLOSING event into that same path.
 */
import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.Frame;
import java.awt.event.WindowEvent;

public class JQualFrame extends Frame 
	implements JQABuildSettings {

	// --------------------------------
	//	Data Members
	// --------------------------------
	
	JQualApp theParentApplet;
	JQualPanel thePanel;
	
	// --------------------------------
	//	Member Functions
	// --------------------------------

	JQualFrame(	JQualApp inParentApplet)
	{
		theParentApplet = inParentApplet;
		Init(400,400);
	}

	JQualFrame(	JQualApp inParentApplet,
				int inWidth, int inHeight)
	{
		theParentApplet = inParentApplet;
		Init(inWidth,inHeight);
	}

	JQualFrame(	JQualApp inParentApplet,
				int inWidth, int inHeight,
				JQualPanel inPanel)
	{
		theParentApplet = inParentApplet;
		Init(inWidth,inHeight, inPanel);
	}

	public void Init(int inWidth, int inHeight)
	{
		Init(inWidth,inHeight,null);
	}
	
	public void Init(int inWidth, int inHeight, JQualPanel inPanel)
	{
		setTitle("QUALITY");
		
		setLayout(new BorderLayout());
		
		if(inPanel == null)
		{
			// A panel built here gets true for its own-frame flag, so it creates no New Window
			// button.
			thePanel = new JQualPanel(inWidth, inHeight,true);
		}
		else
		{
			thePanel = inPanel;
			// An adopted panel already sits in this window, so its New Window button is hidden.
			thePanel.newWinButton.hide();
		}

		add("Center",thePanel);
		
		pack();
		resize(inWidth,inHeight);
		show();

		// Runs after show() because FinishSetup measures fonts through the output area's Graphics,
		// which AWT supplies only for a displayed component.
		thePanel.FinishSetup();
	}

	public boolean handleEvent(Event e)
	{
		// Closing the window hands the panel back to the applet
		if(e.id == e.WINDOW_DESTROY)
		{
			hide();
			// The panel is detached from this frame before the applet takes it back.
			remove(thePanel);
			theParentApplet.setPanel(thePanel);
			theParentApplet.theFrame = null;
			theParentApplet.show();
			dispose();
			return true;
		}

		// False leaves every other event to default handling.
		return false;
	}

	// once a listener is added (the input method's), closing comes only here
	protected void processWindowEvent(WindowEvent e)
	{
		super.processWindowEvent(e);
		// A closing request is turned into the older WINDOW_DESTROY event, so both event models
		// hand the panel back the same way.
		if(e.getID() == WindowEvent.WINDOW_CLOSING)
			handleEvent(new Event(this, Event.WINDOW_DESTROY, null));
	}

}
