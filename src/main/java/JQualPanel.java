/*
 * Builds the input and result panel for a quality analysis. It holds a list of JQualAnalysis
 * objects that starts with one test-data entry. The grid has three rows of text fields (dilution,
 * PCR count, positives) with one column per dilution, plus fields for false-positive and
 * false-negative probability. It also has +/- buttons that change the column count and a read-only
 * text area for results. Pressing Go reads every field into a new analysis that replaces the
 * current one. Run writes each analysis's result lines to the text area, and UpdateDataFields
 * copies values back when the analysis asks for it. FinishSetup must follow display, since it
 * measures fonts and produces the first output.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;

public class JQualPanel extends Panel
	implements JQABuildSettings {

	// --------------------------------
	//	Data Members
	// --------------------------------
	JQualAnalysis[] mAnalysisList;
	/**
	 * Index used by CurrentAnalysis; nothing here changes it, so it stays 0.
	 */
	int mCurrentAnalysisIndex = 0;



	/**
	 * Parallel arrays rebuilt by ResizeSpreadSheet: entry i of each array forms column i, which
	 * becomes one JPCRStat.
	 */
	TextField[] mDilutionFldList,
				mPCRFldList,
				mPositivesFldList;	
				
	Panel mSpreadSheetPanelMain;

	TextField mFalseNegField,
			  mFalsePosField;
	
	Label mDilutionCountLabel;
	
	/**
	 * mRows is the grid's row count, matching the three row labels; mCols is the current column
	 * count and bounds the loops in UpdateSpreadSheet and FillDataFromFields.
	 */
	int	mRows, mCols;
	
	Button goButton, 
		   newWinButton, 
		   bDilutionIncrease,
		   bDilutionDecrease;

	TextArea outputText = new TextArea();
	
	// --------------------------------
	//	Member Functions
	// --------------------------------

	JQualPanel()
	{
		Init(400,400,false);
	}

	JQualPanel(int inWidth, int inHeight)
	{
		Init(inWidth,inHeight,false);
	}

	JQualPanel(int inWidth, int inHeight, boolean inOwnFrame)
	{
		Init(inWidth,inHeight,inOwnFrame);
	}
	
	public void Init(int inWidth, int inHeight, boolean inOwnFrame)
	{
		// Must come first, because the builders below read CurrentAnalysis() for their initial
		// values.
		InitMembers();
		// Set before the spreadsheet is built, since both grid layouts take their row count from
		// it.
		mRows = 3;
		
		Panel		p = new Panel();
		// In a panel made for its own frame, newWinButton stays null.
		if(!inOwnFrame)
			p.add(newWinButton = new Button("New Window"));
		
		p.add(goButton = new Button("Go"));

		Panel	buttonPanel = new Panel();
		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.add("East",p);
		
		Panel t = new Panel();
		t.setLayout(new BorderLayout());
		t.add("West",CreateProbFalsePanel());
		t.add("East", CreateDilutionAdjusterPanel());

		Panel topPanel = new Panel();
		topPanel.setLayout(new BorderLayout());

		topPanel.add("North",t);
		topPanel.add("South",buttonPanel);
		topPanel.add("Center",CreateSpreadsheetWithLabels());
		
		setLayout(new BorderLayout());
		add("North",topPanel);
		
		add("Center",outputText);

		// Replaces the placeholder "10" with the analysis's dilution count, which is also the
		// column count just built; IncrementSpreadSheetSize later reads the size back from this
		// label.
		mDilutionCountLabel.setText(String.valueOf(CurrentAnalysis().NumDilutions()));

		outputText.setEditable(false);
		resize(inWidth,inHeight);
	}


	public void FinishSetup()
	{
		// Locate a fixed-width font for column alignment
		// If it can't find one, it just uses the defaults
		Font appFont = getFont();
		Font outputFont = new Font("Courier", appFont.getStyle(), appFont.getSize());
		outputText.setFont(outputFont);

		Graphics g = outputText.getGraphics();
		FontMetrics fontMetrics = g.getFontMetrics();
		// In a fixed-width font 'M' and 'I' have equal widths. If Courier fails this test, each
		// toolkit font is tried in turn, and the app font is restored after each miss. So if no
		// font matches, the app font remains.
		if (fontMetrics.charWidth('M')!=fontMetrics.charWidth('I')) {
			Toolkit theToolkit = outputText.getToolkit();
			String[] fontList = theToolkit.getFontList();
			for (int i=0;i<fontList.length;i++) {
				outputText.setFont(new Font(fontList[i], appFont.getStyle(), appFont.getSize()));
				fontMetrics = outputText.getGraphics().getFontMetrics();
				if (fontMetrics.charWidth('M')==fontMetrics.charWidth('I'))
					break;
				else
					outputText.setFont(appFont);
			}
		}
		// Fills the output area with results for the initial analysis.
		Run();

	}

	public Panel CreateSpreadsheetWithLabels()
	{
		Panel	thePanel = new Panel();

		Panel  labelPanel = new Panel();
		labelPanel.setLayout(new GridLayout(mRows,1,3,3));
			labelPanel.add(new Label(" Dilution:"));
			labelPanel.add(new Label(" # of PCRs:"));
			labelPanel.add(new Label(" # of positives:"));

		mSpreadSheetPanelMain = new Panel();
		thePanel.setLayout(new BorderLayout());
		thePanel.add("West",labelPanel);
		thePanel.add("Center",mSpreadSheetPanelMain);

		CreateSpreadSheet();
		
		return	thePanel;
	}
	
	public void CreateSpreadSheet()
	{
		ResizeSpreadSheet(CurrentAnalysis().NumDilutions());
		UpdateSpreadSheet();
	}

	public void ResizeSpreadSheet(int inNumColumns)
	{
		int i = 0;

		mSpreadSheetPanelMain.hide();
		mSpreadSheetPanelMain.removeAll();

		// GridLayout fills row by row, so adding every dilution field, then every PCR field, then
		// every positives field puts column i's three fields one above another. With 4 columns,
		// fields 0–3 form row one, 4–7 row two and 8–11 row three.
		mSpreadSheetPanelMain.setLayout(new GridLayout(mRows,inNumColumns,3,3));
		
		mDilutionFldList	= new TextField[inNumColumns];
		mPCRFldList			= new TextField[inNumColumns];
		mPositivesFldList	= new TextField[inNumColumns];
		
		for(i = 0;i<inNumColumns;i++)
		{
				mSpreadSheetPanelMain.add(mDilutionFldList[i] = new TextField(""));
		}
		
		for(i = 0;i<inNumColumns;i++)
		{
				mSpreadSheetPanelMain.add(mPCRFldList[i] = new TextField(""));
		}
		
		for(i = 0;i<inNumColumns;i++)
		{
				mSpreadSheetPanelMain.add(mPositivesFldList[i] = new TextField(""));
		}
		
		// Set before UpdateSpreadSheet, whose loop runs over mCols.
		mCols = inNumColumns;

		UpdateSpreadSheet();

		mSpreadSheetPanelMain.show();
		mSpreadSheetPanelMain.paintAll(mSpreadSheetPanelMain.getGraphics());

	}

	public void IncrementSpreadSheetSize(int inIncrement)
	{
		// The size comes from the label, e.g. "10" with an increment of -1 gives 9.
		int newSize = Integer.valueOf(mDilutionCountLabel.getText()).intValue() + inIncrement;
		// The old arrays are kept because ResizeSpreadSheet replaces them with new fields filled
		// only from the analysis.
		TextField[] oldDilutions = mDilutionFldList, oldPCRs = mPCRFldList, oldPositives = mPositivesFldList;

		mDilutionCountLabel.setText(String.valueOf(newSize));
		ResizeSpreadSheet(newSize);

		// keep what the user typed in the columns that stay
		for(int i = 0;i<newSize && i<oldDilutions.length;i++)
		{
			mDilutionFldList[i].setText(oldDilutions[i].getText());
			mPCRFldList[i].setText(oldPCRs[i].getText());
			mPositivesFldList[i].setText(oldPositives[i].getText());
		}

		// Reaching 2 columns disables "-", and any other size turns it back on.
		if (newSize == 2)
			bDilutionDecrease.disable();
		else if (!bDilutionDecrease.isEnabled())
			bDilutionDecrease.enable();
	}
	
	public Panel CreateDilutionAdjusterPanel()
	{
		// this makes the +/- spinners
		Panel spinner = new Panel();
		spinner.setLayout(new GridLayout(2,1));
		spinner.add(bDilutionIncrease = new Button("+"));
		spinner.add(bDilutionDecrease = new Button("-"));

		Panel thePanel = new Panel();
		thePanel.add(new Label("# Dilutions:",Label.RIGHT));
		mDilutionCountLabel = new Label("10",Label.RIGHT);
		thePanel.add(mDilutionCountLabel);
		thePanel.add(spinner);
		
		return thePanel;

	}
	
	public Panel CreateProbFalsePanel()
	{
		// Create the two textFields for probability of false positives
		// and negatives.  p1 is a panel for the two of them
		Panel p1 = new Panel();
		p1.setLayout(new GridLayout(2,1,3,3));
		
		// Both probability fields start from the current analysis and are four columns wide.
		mFalsePosField = new TextField(String.valueOf(CurrentAnalysis().GetProbFalsePos()),4);
		p1.add(mFalsePosField);

		mFalseNegField = new TextField(String.valueOf(CurrentAnalysis().GetProbFalseNeg()),4);
		p1.add(mFalseNegField);

		// create a panel that has labels for the two
		// text fields...
		Panel p2 = new Panel();
		p2.setLayout(new GridLayout(2,1,3,3));
		p2.add(new Label("Prob. of false Positive:"));
		p2.add(new Label("Prob. of false Negative:"));

		// and finally a final panel to return
		Panel p3 = new Panel();
		p3.setLayout(new BorderLayout());
		p3.add("West",p2);
		p3.add("Center",p1);

		Panel thePanel = new Panel();
		thePanel.add(p3);
		return	thePanel;
	}



	public void InitMembers()
	{
		JQualAnalysis	theAnalysis = new JQualAnalysis();
		
		theAnalysis.UseTestData();
		InitMembers(theAnalysis);
	}

	public void InitMembers(JQualAnalysis theAnalysis)
	{
		mAnalysisList = new JQualAnalysis[1];
		mAnalysisList[0] = theAnalysis;
	}

	public JQualAnalysis CurrentAnalysis()
	{
		return mAnalysisList[mCurrentAnalysisIndex];
	}


	public void UpdateSpreadSheet()
	{
		int	i = 0;

		for(i = 0;i<mCols;i++)
		{
			// A column whose dilution is null or not valid is shown blank.
			if(CurrentAnalysis().GetDilution(i) != null &&
				CurrentAnalysis().GetDilution(i).IsValid())
			{
				mDilutionFldList[i].setText(String.valueOf(CurrentAnalysis().GetDilution(i).GetDilution()));
				mPCRFldList[i].setText(String.valueOf(CurrentAnalysis().GetDilution(i).GetPCRs()));
				mPositivesFldList[i].setText(String.valueOf(CurrentAnalysis().GetDilution(i).GetPositives()));
			}
			else
			{
				mDilutionFldList[i].setText("");
				mPCRFldList[i].setText("");
				mPositivesFldList[i].setText("");
			}

		}
	}

	public void UpdateDataFields()
	{
		// Fields are rewritten only when the analysis reports a pending update, and
		// DisplayWasUpdated then clears that report.
		if(CurrentAnalysis().NeedsDisplayUpdate())
		{
			UpdateSpreadSheet();

			mFalseNegField.setText(String.valueOf(CurrentAnalysis().GetProbFalseNeg()));
		mFalsePosField.setText(String.valueOf(CurrentAnalysis().GetProbFalsePos()));
			CurrentAnalysis().DisplayWasUpdated();
		}
		return;
	}
			
	public void FillDataFromFields()
	{
		JQualAnalysis theNewAnalysis = new JQualAnalysis();
		int i = 0;
		double prob = 0;

		// An empty field is shown as "0". Unparseable text also yields 0, but the field keeps its
		// text.
		if ("".equals(mFalsePosField.getText())) mFalsePosField.setText("0");
		try {
			prob = Double.valueOf(
								mFalsePosField.getText()
								).doubleValue();
		} catch (NumberFormatException e) { prob = 0;}
			theNewAnalysis.SetProbFalsePos(prob);

		if ("".equals(mFalseNegField.getText())) mFalseNegField.setText("0");
		try {
			prob = Double.valueOf(
								mFalseNegField.getText()
								).doubleValue();
		} catch (NumberFormatException e) { prob = 0;}
		theNewAnalysis.SetProbFalseNeg(prob);

		// Each column becomes a JPCRStat at index i, with empty or unparseable cells taken as 0.
		// For example, dilution "abc", PCRs "12" and positives "" give (0, 12, 0).
		for(i = 0;i<mCols;i++)
		{
			double dilution;
			try {
				dilution = Double.valueOf(mDilutionFldList[i].getText()).doubleValue();
			} catch (NumberFormatException e) {dilution = 0;}

			int pcrs;
			try {
				pcrs = Integer.valueOf(mPCRFldList[i].getText()).intValue();
			} catch (NumberFormatException e) {pcrs = 0;}
			
			int positives;	
			try {
				positives = Integer.valueOf(mPositivesFldList[i].getText()).intValue();
			} catch (NumberFormatException e) {positives = 0;}

			theNewAnalysis.InsertItem(
						new JPCRStat(dilution,
								pcrs,
								positives),
						i);
		}

		// The current analysis is replaced rather than edited.
		mAnalysisList[mCurrentAnalysisIndex] = theNewAnalysis;

		return;
	}	

	
	public boolean action(Event e, Object arg)
	{

		if( e.target instanceof Button)
		{
			// Go reads the fields, runs the analysis, then writes back any values the analysis
			// changed.
			if( e.target == goButton)
			{
				FillDataFromFields();

				Run();
				
				UpdateDataFields();
				
				return true;
			}
			if( e.target == bDilutionIncrease)
			{
				IncrementSpreadSheetSize(1);
											
				return true;
			}
			if( e.target == bDilutionDecrease)
			{
				IncrementSpreadSheetSize(-1);
											
				return true;
			}
		}
		// False lets unhandled events propagate.
		return false;
	}
	
	public void Run() {

		String[] stringArray;
		String bigString = "";
		int i, j;

		// Each analysis's lines are appended with newlines up to its first null, which ends that
		// analysis's output. For example, ["a","b",null,"c"] adds "a\nb\n".
		for (i =0; i < mAnalysisList.length; i++) {
			stringArray = mAnalysisList[i].Run();
			for (j=0; j< stringArray.length;j++) {
				if (stringArray[j] !=null) {
					bigString = bigString + stringArray[j] + "\n";
				}
			else break;
			}
			
		}
		outputText.setText(bigString);
		outputText.selectAll();
	}

	public void DisplayResults() {
	}

}
