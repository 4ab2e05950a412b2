/*
 * Implements the metrics report reader contract with bodies that read nothing. fileIn leaves the
 * report unchanged, getElementsCount returns 0, and getScriptor returns null.
 */
package scriptor.generic.io.internal;

import com.mia.gen.metrics.ManageableMetricsReport;

import java.io.IOException;
import java.io.InputStream;

import scriptor.generic.Scriptor;
import scriptor.generic.io.MetricsReportReader;

public class XMLMetricsReportReader extends XMLReader implements MetricsReportReader {
	
  private String text;
	
  public XMLMetricsReportReader(Scriptor scriptor) {
  }
	
  private String getText (){
    return this.text ;
  }
	
  private void setText (String string){
    this.text = string;
  }
	
  /**
   * The stream is not consumed and the report is not modified.
   */
  public void fileIn(ManageableMetricsReport report,
                     InputStream inputStream) throws IOException{
  }
	
	
  protected Scriptor getScriptor() {
    return null;
  }
	
  /**
   * The result is 0 whatever the stream contains.
   */
  public int getElementsCount(InputStream anInputStream) throws IOException {
    return 0;
  }
}
