// analysis of a limiting dilution PCR series: estimates the number of copies per unit
public class JQualAnalysis implements JQABuildSettings {
  /**
   * Tolerance that both the Newton step and the first derivative must fall below before
   * FindCopyNumToMinChiSquared accepts a copy count.
   */
  private static final double kAcceptableError = 0.0001;
  /**
   * Iteration cap for the Newton search. Running out returns 0, which SetResults reports as no
   * solution.
   */
  private static final int kMaxIterations = 5000;
  /**
   * Step h for the central-difference derivatives. initMembers copies it into mDerivativeH.
   */
  private static final double kDerivativeH = 0.0001;
  /**
   * Lower bound on the copy count. The search works at least one step of mDerivativeH above it, so
   * every x − h sample stays above this bound.
   */
  private double mExpLowLimit;
  private double mDerivativeH;
  private String mName = "";
  /**
   * Dilution entries. They are sorted in place by descending dilution each time an initial guess
   * is computed.
   */
  private JPCRStat[] mList;
  private double mProbFalsePos;
  private double mProbFalseNeg;
  private double mSolvedNumCopies;
  private double mChi2atSolvedCopies;
  private boolean mNeedsDisplayUpdate;
  private boolean mAnErrorOccurred;
  /**
   * Report lines, written in order by AddToResults at mResultsIndex. ListResults puts a null after
   * the last line.
   */
  private String[] mResults;
  private int mResultsIndex;

  JQualAnalysis () {
    initMembers ();
  }

  /**
   * Resets the list, the result buffer, the probabilities and the solution to empty or zero. mName
   * is left as it is.
   */
  public void initMembers () {
    mList = new JPCRStat [0];
    mResults = new String [60];
    mExpLowLimit = 0.0;
    mDerivativeH = kDerivativeH;
    mProbFalseNeg = 0.0;
    mProbFalsePos = 0.0;
    mSolvedNumCopies = 0.0;
    mChi2atSolvedCopies = 0.0;
    mNeedsDisplayUpdate = false;
  }

  /**
   * Replaces the current list with a fixed series of five dilutions, each a fifth of the one
   * before, from 1.0 down to 0.0016.
   */
  public void UseTestData () {
    mList = new JPCRStat [5];
    mList[0] = new JPCRStat (1.0, 3, 3);
    mList[1] = new JPCRStat (0.2, 3, 2);
    mList[2] = new JPCRStat (0.04, 3, 3);
    mList[3] = new JPCRStat (0.008, 3, 1);
    mList[4] = new JPCRStat (0.0016, 3, 0);
  }

  // drops the invalid entries from the list
  public boolean Compact () {
    boolean wasCompacted = false;
    int oldElements = mList.length;
    int newElements = oldElements;
    // The first pass nulls each invalid entry and counts the survivors. For example, five entries
    // with two invalid leave newElements at 3.
    for (int i = oldElements - 1; i >= 0; i--) {
      if (!mList[i].IsValid ()) {
        mList[i] = null;
        newElements--;
        wasCompacted = true;
      }
    }
    // The second pass copies the non-null entries, in their original order, into an array of
    // exactly the surviving size. It then flags the display for refresh. An all-valid list stays
    // the same array.
    if (wasCompacted) {
      JPCRStat[] tempList = new JPCRStat [newElements];
      int currIndex = 0;
      for (int i = 0; i < oldElements; i++) {
        if (mList[i] != null) {
          tempList[currIndex] = mList[i];
          currIndex++;
        }
      }
      mList = tempList;
      mNeedsDisplayUpdate = true;
    }
    return wasCompacted;
  }

  /**
   * Builds a list one longer, with the new item at inWhereIndex. The old entries from that index
   * on shift right by one.
   */
  public void InsertItem (JPCRStat theItem, int inWhereIndex) {
    JPCRStat[] tempList = new JPCRStat [mList.length + 1];
    int oldIndex = 0;
    int i;
    // For old [A,B,C] with index 1, slots 0..2 become A, X, B and oldIndex ends at 2, so the
    // leftover C fills the last slot. With a negative index, or one of 3 or more, every old entry
    // is copied, i equals oldIndex, and X is appended.
    for (i = 0; i < mList.length; i++) {
      if (i == inWhereIndex) {
        tempList[i] = theItem;
      } else {
        tempList[i] = mList[oldIndex];
        oldIndex++;
      }
    }
    // not inserted inside the list: append it
    if (i == oldIndex) {
      tempList[tempList.length - 1] = theItem;
    } else {
      tempList[tempList.length - 1] = mList[oldIndex];
    }
    mList = tempList;
  }

  /**
   * Compact sets this flag when entries were removed, and DisplayWasUpdated clears it.
   */
  public boolean NeedsDisplayUpdate () {
    return mNeedsDisplayUpdate;
  }

  public void DisplayWasUpdated () {
    mNeedsDisplayUpdate = false;
  }

  /**
   * Compacts first, so validation and fitting see only valid entries. If validation fails, the
   * error lines it wrote are returned instead of a fit. The returned array is the shared mResults,
   * ended by a null.
   */
  public String[] Run () {
    Compact ();
    if (DataIsValid ()) {
      mAnErrorOccurred = false;
      mSolvedNumCopies = FindCopyNumToMinChiSquared ();
      // Chi-squared at the fit is computed only for a positive solution. A zero result keeps the
      // earlier mChi2atSolvedCopies, and SetResults then writes "No solution found."
      if (mSolvedNumCopies > 0.0) {
        mChi2atSolvedCopies = ChiSquaredSum (mSolvedNumCopies, -1, 0);
      }
      SetResults ();
    }
    return ListResults ();
  }

  /**
   * Requires both error probabilities to lie in [0, 1), and no valid dilution may have more
   * positives than PCRs. Each violation adds one line, and the result is true only when none
   * occurred.
   */
  private boolean DataIsValid () {
    mAnErrorOccurred = false;
    if (mProbFalsePos >= 1.0) {
      AnErrorOccurred ();
      AddToResults ("ERR: Prob of false positive [=" + mProbFalsePos + "] >= 1");
    }
    if (mProbFalsePos < 0.0) {
      AnErrorOccurred ();
      AddToResults ("ERR: Prob of false positive [=" + mProbFalsePos + "] < 0");
    }
    if (mProbFalseNeg >= 1.0) {
      AnErrorOccurred ();
      AddToResults ("ERR: Prob of false negative [=" + mProbFalseNeg + "] >= 1");
    }
    if (mProbFalseNeg < 0.0) {
      AnErrorOccurred ();
      AddToResults ("ERR: Prob of false negative [=" + mProbFalseNeg + "] < 0");
    }
    for (int i = 0; i < mList.length; i++) {
      if (mList[i].IsValid () && mList[i].GetPositives () > mList[i].GetPCRs ()) {
        AnErrorOccurred ();
        String tempStr = "ERR: Dilution " + mList[i].GetDilution ();
        tempStr = tempStr + " has #Pos [=" + mList[i].GetPositives ();
        tempStr = tempStr + "] > #PCRs [=" + mList[i].GetPCRs () + "]";
        AddToResults (tempStr);
      }
    }
    return !mAnErrorOccurred;
  }

  // the first error clears out the old results
  private void AnErrorOccurred () {
    if (!mAnErrorOccurred) {
      ClearResults ();
      mAnErrorOccurred = true;
    }
  }

  public void FillObjectList () {}

  public int NumDilutions () {
    return mList.length;
  }

  /**
   * Returns null for an index past the end of the list.
   */
  public JPCRStat GetDilution (int inDilutionIndex) {
    if (inDilutionIndex > mList.length - 1) {
      return null;
    }
    return mList[inDilutionIndex];
  }

  public double GetProbFalsePos () {
    return mProbFalsePos;
  }

  public void SetProbFalsePos (double inProb) {
    mProbFalsePos = inProb;
  }

  public double GetProbFalseNeg () {
    return mProbFalseNeg;
  }

  public void SetProbFalseNeg (double inProb) {
    mProbFalseNeg = inProb;
  }

  // starting point taken from the most dilute positive item
  public double GetInitialGuess (int inWhichItemToTweak, int inHowMuchToTweak, boolean useFudgeFactor) {
    // Sorting first means that item indices passed here, and used by later calls, refer to
    // descending-dilution order. For example, an entry at dilution 0.008 with 1 positive in 3 PCRs
    // gives 1 / 0.008 / 3 ≈ 41.7 copies, or ≈ 4.17 with the 0.1 factor.
    double numCopies = -1.0;
    SortList ();
    JPCRStat theItem = FindLastPositivePCR (inWhichItemToTweak, inHowMuchToTweak);
    if (theItem != null) {
      long tweakedPositives = theItem.GetPositives ();
      // FindLastPositivePCR already counted the tweak when it chose this item, so here the count
      // is adjusted only when the chosen item is the tweaked one.
      if (inWhichItemToTweak >= 0 && theItem == mList[inWhichItemToTweak]) {
        tweakedPositives += inHowMuchToTweak;
      }
      numCopies = tweakedPositives / theItem.GetDilution () / theItem.GetPCRs ();
      if (useFudgeFactor) {
        double fudgeFactor = 0.1;
        numCopies *= fudgeFactor;
      }
    } else {
      // With no positives anywhere the guess is −5. That is below the search's lower limit, so
      // FindCopyNumToMinChiSquared returns 0.
      numCopies = -5.0;
    }
    return numCopies;
  }

  /**
   * Restarts the buffer at index 0 and writes a header line: the name if one is set, otherwise a
   * dashed rule.
   */
  private void ClearResults () {
    mResultsIndex = 0;
    if (mName.length () == 0) {
      AddToResults ("-------------------");
    } else {
      AddToResults ("Results for \"" + mName + "\"...");
    }
  }

  private void AddToResults (String inString) {
    mResults[mResultsIndex] = inString;
    mResultsIndex++;
  }

  /**
   * When the fit is 0, only the header and "No solution found." are written.
   */
  private void SetResults () {
    ClearResults ();
    String tempStr = "";
    if (mSolvedNumCopies != 0.0) {
      if (mProbFalsePos != 0.0) {
        tempStr = StringFormat ("False positive prob:", 25);
        tempStr = tempStr + StringFormat (mProbFalsePos, 10);
        AddToResults (tempStr);
      }
      if (mProbFalseNeg != 0.0) {
        tempStr = StringFormat ("False negative prob:", 25);
        tempStr = tempStr + StringFormat (mProbFalseNeg, 10);
        AddToResults (tempStr);
      }
      AddToResults ("");
      tempStr = StringFormat ("# of copies per unit:", 25);
      tempStr = tempStr + StringFormat (mSolvedNumCopies, 10, 2);
      AddToResults (tempStr);
      tempStr = StringFormat ("Standard Error:", 25);
      // The standard error is sqrt(2 / f''), where f'' is the finite-difference second derivative
      // of the chi-squared sum at the fitted count. For example, f'' = 0.5 gives sqrt(4) = 2.
      tempStr = tempStr + StringFormat (Math.sqrt (2.0 / D2_ChiSquaredSum (mSolvedNumCopies)), 10, 2);
      AddToResults (tempStr);
      AddToResults ("");
      tempStr = StringFormat ("Chi^2 goodness of fit:", 25);
      tempStr = tempStr + StringFormat (mChi2atSolvedCopies, 10, 4);
      AddToResults (tempStr);
      tempStr = StringFormat ("degrees of freedom:", 25);
      // One parameter, the copy count, is fitted, so the degrees of freedom are one fewer than the
      // number of dilutions.
      int degFreedom = mList.length - 1;
      tempStr = tempStr + StringFormat (degFreedom, 10);
      AddToResults (tempStr);
      tempStr = StringFormat ("P-value:", 25);
      // This is the upper tail of the chi-squared distribution, Q(df/2, χ²/2). For example, 4
      // degrees of freedom and χ² = 2 give Q(2, 1).
      double pvalue = NR_gammq (degFreedom / 2.0, mChi2atSolvedCopies / 2.0);
      tempStr = tempStr + StringFormat (pvalue, 10, 4);
      AddToResults (tempStr);
      AddToResults ("");
      AddToResults ("Sensitivity analysis:");
      AddToResults ("");
      tempStr = StringFormat ("Dilution", 10);
      tempStr = tempStr + StringFormat ("# PCRs", 10);
      tempStr = tempStr + StringFormat ("# pos", 10);
      tempStr = tempStr + StringFormat ("Pos exp", 10);
      tempStr = tempStr + StringFormat ("+1 pos", 10);
      tempStr = tempStr + StringFormat ("-1 pos", 10);
      AddToResults (tempStr);
      AddToResults ("");
      // decimal places needed to show every dilution
      int placesNeeded = 0;
      for (int i = 0; i < mList.length; i++) {
        if (mList[i].IsValid ()) {
          tempStr = String.valueOf (mList[i].GetDilution ());
          // Counts the characters after the decimal point in the default string form. For "0.0016"
          // the point is at index 1, giving 6 − 1 − 1 = 4 places.
          int tempPlaces = tempStr.length () - tempStr.indexOf ('.') - 1;
          if (tempPlaces > placesNeeded) {
            placesNeeded = tempPlaces;
          }
        }
      }
      for (int i = 0; i < mList.length; i++) {
        if (mList[i].IsValid ()) {
          tempStr = StringFormat (mList[i].GetDilution (), 10, placesNeeded);
          tempStr = tempStr + StringFormat (mList[i].GetPCRs (), 10, 0);
          tempStr = tempStr + StringFormat (mList[i].GetPositives (), 10, 0);
          // Expected positives = PCRs × (1 − probability of a negative) at the fitted count. For
          // example, 3 PCRs with a negative probability of 0.5 show 1.5.
          tempStr = tempStr + StringFormat (mList[i].GetPCRs ()
              * (1.0 - mList[i].ProbOfNegative (mSolvedNumCopies, mProbFalsePos, mProbFalseNeg)), 10, 1);
          // Refits with this dilution's positives raised or lowered by one. A change that would go
          // below 0 or above the PCR count is dropped, so that column repeats the main estimate.
          // The index i matches because the first fit already sorted the list.
          tempStr = tempStr + StringFormat (FindCopyNumToMinChiSquared (i, 1), 10, 2);
          tempStr = tempStr + StringFormat (FindCopyNumToMinChiSquared (i, -1), 10, 2);
          AddToResults (tempStr);
        }
      }
      return;
    }
    AddToResults ("No solution found.");
  }

  // the results are terminated by a null entry
  public String[] ListResults () {
    // Each call appends another null and uses one more slot, so readers must stop at the first
    // null.
    AddToResults (null);
    return mResults;
  }

  public String StringFormat (double theNumber, int width) {
    return StringFormat (String.valueOf (theNumber), width);
  }

  /**
   * Rounds to precisionPlaces, pads with zeros to that many decimals, then right-aligns. For
   * example, 3.0 with 2 places goes "3.0" → "3.00", and 41.6667 becomes "41.67". Zero is written
   * as "0", so with 2 places it becomes "0.00".
   */
  public String StringFormat (double theNumber, int width, int precisionPlaces) {
    int decimalPlace = 0;
    String formattedString = "";
    if (theNumber == 0.0) {
      formattedString = formattedString + "0";
    } else {
      formattedString = formattedString + NewRound (theNumber, precisionPlaces);
    }
    if (precisionPlaces > 0) {
      decimalPlace = formattedString.indexOf ('.');
      if (decimalPlace < 0) {
        formattedString = formattedString + ".";
        decimalPlace = formattedString.indexOf ('.');
      }
      int placesAlready = formattedString.length () - (decimalPlace + 1);
      if (placesAlready < precisionPlaces) {
        for (int i = placesAlready; i < precisionPlaces; i++) {
          formattedString = formattedString + "0";
        }
      }
    }
    formattedString = StringFormat (formattedString, width);
    return formattedString;
  }

  // right-aligns the string in the given width
  public String StringFormat (String theString, int width) {
    String formattedString = "";
    String tempPadding = "";
    for (int i = theString.length (); i < width; i++) {
      tempPadding = tempPadding + " ";
    }
    formattedString = tempPadding + theString;
    return formattedString;
  }

  /**
   * Scales, rounds to the nearest long and scales back. For example, 41.6667 with 2 places becomes
   * 4166.67, rounds to 4167, and gives 41.67.
   */
  public double NewRound (double theNumber, int precisionPlaces) {
    double returnValue = 0.0;
    double multiplier = Math.pow (10.0, precisionPlaces);
    returnValue = Math.round (theNumber * multiplier) / multiplier;
    return returnValue;
  }

  public double FindCopyNumToMinChiSquared () {
    return FindCopyNumToMinChiSquared (-1, 0, kAcceptableError, kMaxIterations);
  }

  public double FindCopyNumToMinChiSquared (int inWhichItemToTweak, int inHowMuchToTweak) {
    return FindCopyNumToMinChiSquared (inWhichItemToTweak, inHowMuchToTweak, kAcceptableError, kMaxIterations);
  }

  // Newton's method on the derivative of the chi-squared sum; returns 0 if no minimum is found
  public double FindCopyNumToMinChiSquared (int inWhichItemToTweak, int inHowMuchToTweak, double inAcceptableError,
      int inMaxIterations) {
    // The derivatives sample x ± h, so iterates are kept above mExpLowLimit + h. With limit 0 and
    // h 0.0001, any guess below 0.0001 is rejected, and a step that undershoots is clamped to
    // 0.0002.
    double expLowLimit = mExpLowLimit + mDerivativeH;
    boolean secondTryFlag = false;
    // A tweak that would push the positive count below 0 or above the PCR count is cancelled, and
    // the fit then uses the unmodified data.
    if (inWhichItemToTweak >= 0) {
      JPCRStat theItem = mList[inWhichItemToTweak];
      int theNewCount = theItem.GetPositives () + inHowMuchToTweak;
      if (theNewCount < 0 || theNewCount > theItem.GetPCRs ()) {
        inWhichItemToTweak = -1;
        inHowMuchToTweak = 0;
      }
    }
    // If the plain guess is below the limit, the 0.1-scaled guess is tried. If that is also below,
    // there is no solution and the result is 0.
    double currentValue = GetInitialGuess (inWhichItemToTweak, inHowMuchToTweak, false);
    if (currentValue < expLowLimit) {
      if (secondTryFlag) {
        return 0.0;
      }
      currentValue = GetInitialGuess (inWhichItemToTweak, inHowMuchToTweak, true);
      if (currentValue < expLowLimit) {
        return 0.0;
      }
    }
    double nextValue = 0.0;
    for (int iteration = 0; iteration < inMaxIterations; iteration++) {
      // Newton step on the first derivative: x' = x − f'(x)/f''(x). A zero second derivative
      // cannot be divided by, so the search restarts once from the scaled guess with the iteration
      // count reset.
      double slope = D2_ChiSquaredSum (currentValue, inWhichItemToTweak, inHowMuchToTweak);
      if (slope == 0.0) {
        if (secondTryFlag) {
          return 0.0;
        }
        currentValue = GetInitialGuess (inWhichItemToTweak, inHowMuchToTweak, true);
        slope = D2_ChiSquaredSum (currentValue, inWhichItemToTweak, inHowMuchToTweak);
        if (slope == 0.0) {
          return 0.0;
        }
        iteration = 0;
        secondTryFlag = true;
      }
      double functionValue = D_ChiSquaredSum (currentValue, inWhichItemToTweak, inHowMuchToTweak);
      double countShift = functionValue / slope;
      nextValue = currentValue - countShift;
      if (nextValue < expLowLimit) {
        nextValue = expLowLimit + mDerivativeH;
      }
      // The search counts as converged only when both the step and the derivative are below the
      // tolerance.
      if (Math.abs (countShift) < inAcceptableError && Math.abs (functionValue) < inAcceptableError) {
        // a minimum, not a maximum
        if (slope >= 0.0) {
          return nextValue;
        }
        // Negative curvature means a maximum. The search then restarts once from the scaled guess,
        // and a second maximum gives 0.
        if (secondTryFlag) {
          return 0.0;
        }
        nextValue = GetInitialGuess (inWhichItemToTweak, inHowMuchToTweak, true);
        iteration = 0;
        secondTryFlag = true;
      }
      currentValue = nextValue;
    }
    return 0.0;
  }

  public double ChiSquaredSum (double inCopyNum) {
    return ChiSquaredSum (inCopyNum, -1, 0);
  }

  /**
   * Sums the chi-squared of each valid dilution at inCopyNum. Only the entry at inWhichItemToTweak
   * uses the tweaked overload, and an index of −1 tweaks none.
   */
  public double ChiSquaredSum (double inCopyNum, int inWhichItemToTweak, int inHowMuchToTweak) {
    double result = 0.0;
    for (int itemNum = 0; itemNum < mList.length; itemNum++) {
      if (mList[itemNum].IsValid ()) {
        double tempResult;
        if (itemNum == inWhichItemToTweak) {
          tempResult = mList[itemNum].ChiSquared (inCopyNum, mProbFalsePos, mProbFalseNeg, inHowMuchToTweak);
        } else {
          tempResult = mList[itemNum].ChiSquared (inCopyNum, mProbFalsePos, mProbFalseNeg);
        }
        result += tempResult;
      }
    }
    return result;
  }

  // central difference first derivative
  public double D_ChiSquaredSum (double inCopyNum, int inWhichItemToTweak, int inHowMuchToTweak) {
    double result = 0.0;
    result += ChiSquaredSum (inCopyNum + mDerivativeH, inWhichItemToTweak, inHowMuchToTweak);
    result -= ChiSquaredSum (inCopyNum - mDerivativeH, inWhichItemToTweak, inHowMuchToTweak);
    // Computes (f(x+h) − f(x−h)) / 2h. With h = 0.0001 and sums of 5.0002 and 4.9998, this gives
    // 0.0004 / 0.0002 = 2.
    result /= 2.0 * mDerivativeH;
    return result;
  }

  public double D2_ChiSquaredSum (double inCopyNum) {
    return D2_ChiSquaredSum (inCopyNum, -1, 0);
  }

  // central difference second derivative
  public double D2_ChiSquaredSum (double inCopyNum, int inWhichItemToTweak, int inHowMuchToTweak) {
    double result = 0.0;
    result += ChiSquaredSum (inCopyNum + mDerivativeH, inWhichItemToTweak, inHowMuchToTweak);
    result -= 2.0 * ChiSquaredSum (inCopyNum, inWhichItemToTweak, inHowMuchToTweak);
    result += ChiSquaredSum (inCopyNum - mDerivativeH, inWhichItemToTweak, inHowMuchToTweak);
    // Computes (f(x+h) − 2f(x) + f(x−h)) / h², which is positive near a minimum.
    result /= mDerivativeH * mDerivativeH;
    return result;
  }

  // bubble sort by descending dilution
  public void SortList () {
    boolean cleanRun = false;
    // Passes repeat until one makes no swap, which leaves the largest dilution first. For example,
    // 0.2, 1.0, 0.04 becomes 1.0, 0.2, 0.04 after one swap. A null in the earlier slot is moved
    // one place toward the end.
    while (!cleanRun) {
      cleanRun = true;
      for (int i = 1; i < mList.length; i++) {
        if (mList[i - 1] == null || mList[i - 1].GetDilution () < mList[i].GetDilution ()) {
          JPCRStat tempItem = mList[i - 1];
          mList[i - 1] = mList[i];
          mList[i] = tempItem;
          cleanRun = false;
        }
      }
    }
  }

  // the item with the lowest dilution that still has positives
  public JPCRStat FindLastPositivePCR (int inWhichItemToTweak, int inHowMuchToTweak) {
    // The tweak is counted before the test for positives, so −1 can exclude an item and +1 can
    // include one that had none. A lowItemIndex of −1 means no match yet, and null is returned
    // when no item has positives.
    int lowItemIndex = -1;
    double lowDilution = 0.0;
    for (int i = 0; i < mList.length; i++) {
      JPCRStat theItem = mList[i];
      int tweakedPositives = theItem.GetPositives ();
      if (i == inWhichItemToTweak) {
        tweakedPositives += inHowMuchToTweak;
      }
      if (tweakedPositives > 0) {
        switch (lowItemIndex) {
          case -1:
            lowItemIndex = i;
            lowDilution = theItem.GetDilution ();
            break;
          default:
            if (theItem.GetDilution () < lowDilution) {
              lowItemIndex = i;
              lowDilution = theItem.GetDilution ();
            }
            break;
        }
      }
    }
    if (lowItemIndex >= 0 && lowItemIndex < mList.length) {
      return mList[lowItemIndex];
    }
    return null;
  }

  // incomplete gamma function Q(a, x)
  private double NR_gammq (double a, double x) {
    double gamser = 0.0;
    double gammcf = 0.0;
    // Negative x or non-positive a prints an error and returns 0. Below a + 1 the series for P is
    // used and Q = 1 − P. Otherwise the continued fraction gives Q directly.
    if (x < 0.0 || a <= 0.0) {
      NR_error ("Invalid arguments in routine gammq");
      return 0.0;
    }
    double retValue;
    if (x < a + 1.0) {
      gamser = NR_gser (a, x);
      retValue = 1.0 - gamser;
    } else {
      gammcf = NR_gcf (a, x);
      retValue = gammcf;
    }
    return retValue;
  }

  // continued fraction evaluation of Q(a, x)
  private double NR_gcf (double a, double x) {
    double gammcf = 0.0;
    int ITMAX = 100;
    double EPS = 3e-07;
    double FPMIN = 1e-30;
    double gln = NR_gammln (a);
    double b = x + 1.0 - a;
    // FPMIN stands in for zero so that no divisor is exactly 0. c starts very large, d starts at
    // 1/b, and h is multiplied by each correction factor d·c.
    double c = 1.0 / FPMIN;
    double d = 1.0 / b;
    double h = d;
    int i;
    for (i = 1; i <= ITMAX; i++) {
      double an = -i * (i - a);
      b += 2.0;
      d = an * d + b;
      if (Math.abs (d) < FPMIN) {
        d = FPMIN;
      }
      c = b + an / c;
      if (Math.abs (c) < FPMIN) {
        c = FPMIN;
      }
      d = 1.0 / d;
      double del = d * c;
      h *= del;
      // Iteration stops once the correction factor is within EPS of 1. Using all ITMAX terms
      // without reaching that prints an error and returns 0.
      if (Math.abs (del - 1.0) < EPS) {
        break;
      }
    }
    if (i > ITMAX) {
      NR_error ("a too large, ITMAX too small in gcf");
    } else {
      // Scales the fraction by e^(−x) · x^a / Γ(a), computed through logarithms.
      gammcf = Math.exp (-x + a * Math.log (x) - gln) * h;
    }
    return gammcf;
  }

  // series evaluation of P(a, x)
  private double NR_gser (double a, double x) {
    double gamser = 0.0;
    int ITMAX = 100;
    double EPS = 3e-07;
    double gln = NR_gammln (a);
    // x = 0 gives P = 0 directly. A negative x also returns 0, after printing an error.
    if (x <= 0.0) {
      if (x < 0.0) {
        NR_error ("x less than 0 in routine gser");
      }
      gamser = 0.0;
      return gamser;
    }
    double ap = a;
    double sum;
    double del = sum = 1.0 / a;
    // Each term is the previous one times x / (a + n). Summing stops once a term is below EPS of
    // the sum, and the sum is then scaled by e^(−x) · x^a / Γ(a). If ITMAX terms are not enough,
    // an error is printed and 0 is returned.
    for (int n = 1; n <= ITMAX; n++) {
      ap += 1.0;
      del *= x / ap;
      sum += del;
      if (Math.abs (del) < Math.abs (sum) * EPS) {
        gamser = sum * Math.exp (-x + a * Math.log (x) - gln);
        return gamser;
      }
    }
    NR_error ("a too large, ITMAX too small in routine gser");
    return gamser;
  }

  // log of the gamma function
  private double NR_gammln (double xx) {
    double[] cof = {76.18009172947146, -86.50532032941678, 24.01409824083091, -1.231739572450155,
        0.001208650973866179, -5.395239384953e-06};
    double x = xx;
    double y = xx;
    // The result is (x+0.5)·ln(x+5.5) − (x+5.5) plus the log of a series. That series adds each
    // fixed coefficient divided by x+1 through x+6 to a base constant, and is scaled by a constant
    // over x.
    double tmp = x + 5.5;
    tmp -= (x + 0.5) * Math.log (tmp);
    double ser = 1.000000000190015;
    for (int j = 0; j <= 5; j++) {
      ser += cof[j] / (y += 1.0);
    }
    return -tmp + Math.log (2.5066282746310007 * ser / x);
  }

  /**
   * Only prints to standard output, and callers carry on with the value they return.
   */
  private void NR_error (String errorString) {
    System.out.println ("Numerical Recipes run-time error...");
    System.out.println (errorString);
  }
}
