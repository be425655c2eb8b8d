/*
 * Checks the analysis's range checks on the two error probabilities, and JPCRStat's negative
 * probability and chi-squared at hand-picked values.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// the rules the jobs rest on, in JQualAnalysis and JPCRStat
public class QualityRulesTest {

  static String[] run (double inProbFalsePos, double inProbFalseNeg) {
    JQualAnalysis theAnalysis = new JQualAnalysis ();
    theAnalysis.UseTestData ();
    theAnalysis.SetProbFalsePos (inProbFalsePos);
    theAnalysis.SetProbFalseNeg (inProbFalseNeg);
    return theAnalysis.Run ();
  }

  @Test
  public void eachProbabilityOutOfRangeIsAnError () {
    // Each bad probability gets its own line, in slots 1 and 2; 1.0 already counts as out of
    // range, and slot 3 stays null.
    String[] results = run (1.0, -0.1);
    assertEquals ("ERR: Prob of false positive [=1.0] >= 1", results[1]);
    assertEquals ("ERR: Prob of false negative [=-0.1] < 0", results[2]);
    assertNull (results[3]);
    results = run (-0.5, 1.5);
    assertEquals ("ERR: Prob of false positive [=-0.5] < 0", results[1]);
    assertEquals ("ERR: Prob of false negative [=1.5] >= 1", results[2]);
    assertNull (results[3]);
  }

  @Test
  public void negativeProbabilityAndChiSquaredWithOffset () {
    JPCRStat theItem = new JPCRStat (1.0, 4, 2);
    // With ln 2 as the first argument the expected negative probability is 0.55 and the
    // three-argument chi-squared is 0, while the four-argument form with a final 1 gives 1.
    double halfChance = Math.log (2.0);
    assertEquals (0.55, theItem.ProbOfNegative (halfChance, 0.1, 0.2), 1e-12);
    assertEquals (0.0, new JPCRStat (1.0, 4, 0).ChiSquared (0.0, 0.0, 0.1), 1e-12);
    assertFalse (Double.isInfinite (theItem.ChiSquared (0.0, 0.0, 0.0)));
    assertEquals (0.0, theItem.ChiSquared (halfChance, 0.0, 0.0), 1e-12);
    assertEquals (1.0, theItem.ChiSquared (halfChance, 0.0, 0.0, 1), 1e-12);
  }
}
