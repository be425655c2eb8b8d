/**
 * Holds the PCR counts for one dilution and scores how well an estimated copy number fits them.
 * The count setters and the constructors all recompute the negative count, but SetDilution does
 * not change it. ChiSquared gets the expected chance of a negative reaction from ProbOfNegative.
 * It then compares the expected number of negatives with the observed number, and returns a
 * chi-squared style term.
 */
public class JPCRStat implements JQABuildSettings {
  private double mDilution;
  private int    mNumPCRs,
                 mNumPositives,
                 mNumNegatives;

  private static final double kTinyValue = 1.0e-50;

  JPCRStat () { SetValues (0, 0, 0); }

  JPCRStat (double inDilution, int inNumPCRs, int inNumPositives) {
    SetValues (inDilution, inNumPCRs, inNumPositives);
  }

  public void SetValues (double inDilution, int inNumPCRs, int inNumPositives) {
    mDilution     = inDilution;
    mNumPCRs      = inNumPCRs;
    mNumPositives = inNumPositives;
    CalcNumNegatives ();
  }

  public double GetDilution   () { return(mDilution);     }
  public void   SetDilution   (double inDilution) { mDilution = inDilution; }

  public int    GetPCRs       () { return(mNumPCRs);      }
  public void   SetPCRs       (int inNumPCRs) {
    mNumPCRs  = inNumPCRs;
    CalcNumNegatives ();
  }

  public int    GetPositives  () { return(mNumPositives); }
  public void   SetPositives  (int inNumPositives) {
    mNumPositives = inNumPositives;
    CalcNumNegatives ();
  }

  public int    GetNegatives  () { return(mNumNegatives); }

  /**
   * Derived value: for example, 10 PCRs with 3 positives gives 7 negatives.
   */
  public void CalcNumNegatives () { mNumNegatives = mNumPCRs - mNumPositives; }

  public boolean IsValid () {
    if ((mDilution != 0) && (mNumPCRs > 0)) {
      return(true);
    }
    return(false);
  }

  public double ChiSquared (double inNumCopies,
                                  double inProbFalsePos,
                                  double inProbFalseNeg) {
    return(ChiSquared (inNumCopies, inProbFalsePos, inProbFalseNeg, 0));
  }

  public double ChiSquared (double inNumCopies,
                                  double inProbFalsePos,
                                  double inProbFalseNeg,
                                  int    inNumPositivesOffset) {

    double probNeg  = ProbOfNegative (inNumCopies, inProbFalsePos, inProbFalseNeg);
    // The offset is subtracted from the observed negatives. Example with offset 0, 10 PCRs,
    // probNeg 0.5 and 7 negatives: (5 - 7)^2 = 4, then 4 / 0.5 = 8, then 8 / 5 = 1.6.
    double result   = (mNumPCRs * probNeg) - (mNumNegatives - inNumPositivesOffset);
    result *= result;
    // Together with the next line this divides by n·p·(1-p), the binomial variance.
    result /= 1 - probNeg;
    result /= mNumPCRs * probNeg;
    return(result);
  }

  public double ProbOfNegative (double inNumCopies,
                                      double inProbFalsePos,
                                      double inProbFalseNeg) {

  // the chance of no true copy (Poisson term) is scaled by the chance that the
  // reaction is read correctly, and the false negative rate is added on top.

    double prob = Math.exp(-(mDilution * inNumCopies));
    prob *= (1 - (inProbFalsePos + inProbFalseNeg));
    // Example: dilution 0.5 and 2 copies give exp(-1) ≈ 0.368. With false positive 0.01 and false
    // negative 0.02, that is 0.368 × 0.97 + 0.02 ≈ 0.377.
    prob += inProbFalseNeg;

    // guard against (-)Infinity errors later
	  if (prob <= 0) { prob = kTinyValue; }
    // Keeps 1 - prob above zero, so the divisor in ChiSquared is never zero.
    if (prob >= 1) { prob = Math.nextDown(1.0); }

    return(prob);
  }

}
