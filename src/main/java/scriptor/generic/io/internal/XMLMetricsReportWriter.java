/*
 * Serializes a metrics report as XML. fileOut writes the XML declaration with the writer's
 * encoding and then calls writeReport. writeReport wraps a versioned header and a generatedFiles
 * list inside a metrics element. Each report entry becomes either a total element or a file
 * element. Only totals whose step has no parent are written, and update is called on each before
 * it is written. WRITER_VERSION is a mutable static shared by every instance and goes into the
 * header.
 */
package scriptor.generic.io.internal;

import com.mia.gen.metrics.ManageableMetricsReport;
import com.mia.gen.metrics.MetricsData;
import com.mia.gen.metrics.MetricsTotalData;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Iterator;

import scriptor.generic.Scriptor;
import scriptor.generic.io.MetricsReportWriter;

public class XMLMetricsReportWriter extends XMLWriter implements MetricsReportWriter{
	
  /**
   * The field is static and not final, so setWRITER_VERSION changes the version that every
   * instance writes from then on.
   */
  public static int WRITER_VERSION = 1 ;

  public XMLMetricsReportWriter(Scriptor scriptor) {
    super(scriptor);
  }
	
  public static int getWRITER_VERSION (){
    return WRITER_VERSION ;
  }
	
  public static void setWRITER_VERSION(int i){
    WRITER_VERSION = i;
  }
	
	
  public void fileOut (ManageableMetricsReport manageableMetricsReport,OutputStream anOutputStream){
    OutputStreamWriter outstreamWriter = null;  
    try {
      // The same encoding is used for the writer and for the declared encoding on the next line,
      // so the bytes match what the declaration says.
      outstreamWriter =
        new OutputStreamWriter(anOutputStream,getEncodeFormat()); 
			
      StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"");
      sb.append(getEncodeFormat()).append("\"?>").append(LF);
			
			
      outstreamWriter.write(sb.toString());
			
      writeReport(manageableMetricsReport,outstreamWriter);
			
      // Both the writer and the caller's stream are closed here, so the caller cannot append
      // anything after the report.
      outstreamWriter.close();
      anOutputStream.close();
			
    } catch (IOException io) {
      // I/O failures become an unchecked RuntimeException holding only the message, matching
      // fileOut's lack of a throws clause.
      throw new RuntimeException(io.getMessage());
    }
		
	
	}
	
  protected void writeReport(ManageableMetricsReport report,OutputStreamWriter out) throws IOException{
    // start metrics XML writing
    out.write(new StringBuilder("<metrics>").append(LF).toString()); 
    // The header is written with a tab as its indent argument.
    writeHeader(WRITER_VERSION, out, "\t");
		
    out.write(new StringBuilder("\t\t<generatedFiles>").append(LF).toString());
		
    MetricsData metricsData = null;
    // The iterator is raw, so every entry is cast to MetricsData; any other type would raise
    // ClassCastException.
    Iterator It = report.getMetricsData().iterator() ;
    while (It.hasNext()){
      metricsData = (MetricsData) It.next();
      // Totals are sent to writeMetricsTotalData, and every other entry is written as a file
      // element.
      if (metricsData instanceof MetricsTotalData){
        // only the totals of root steps are written
        if (!metricsData.getStep().hasParent()){
          // update runs before the totals are read, so the written attributes reflect its result.
          metricsData.update();
          writeMetricsTotalData(metricsData, out);
        }
      } else {
        writeMetricsItemData(metricsData, out);
      }
    }
		
    out.write(new StringBuilder("\t\t</generatedFiles>").append(LF).toString());
		
		
    // end metrics XML writing
    out.write(new StringBuilder("</metrics>").append(LF).toString()); 
		
  }
  /**
   * Writes one file element with name and path attributes and three empty children: size, area and
   * generation. Percentages and times are turned into text with String.valueOf.
   */
  protected void writeMetricsItemData (MetricsData MetricsItemData,OutputStreamWriter out) throws IOException{
    out.write("<file");
		
    writeAttribute("name",MetricsItemData.getName(),out);
    writeAttribute("path",MetricsItemData.getPath(),out);
    out.write(new StringBuilder(">").append(LF).toString());
    out.write("\t<size");
    writeAttribute("total",MetricsItemData.getTotalSize(),out);
    writeAttribute("handCoded",MetricsItemData.getHandCodedSize(),out);
		
    out.write(new StringBuilder("/>").append(LF).toString());
    out.write("\t<area");
		
    writeAttribute("markedOut",MetricsItemData.getMarkedOutAreas(),out);
    writeAttribute("modified",MetricsItemData.getModifiedAreas(),out);
		
    out.write(new StringBuilder("/>").append(LF).toString());
    out.write("\t<generation");
		
    writeAttribute("percent",String.valueOf(MetricsItemData.getGeneratedPercent()),out);
    writeAttribute("time",String.valueOf(MetricsItemData.getGenerationTime()),out);
    writeAttribute("timePercent",String.valueOf(MetricsItemData.getTimePercentage()),out);
    writeAttribute("descriptionName",MetricsItemData.getRootStepName(),out);
		
    out.write(new StringBuilder("/>").append(LF).toString());
    out.write(new StringBuilder("</file>").append(LF).toString());
		
		
		
  }
  /**
   * This cast relies on the caller, since writeReport passes only entries that passed the
   * MetricsTotalData check.
   */
  protected void writeMetricsTotalData (MetricsData MetricsData,OutputStreamWriter out) throws IOException{
    MetricsTotalData MetricsTotalData = (MetricsTotalData) MetricsData;
    // The total element has no attributes, so its opening tag is closed at once.
    out.write("<total");
    out.write(new StringBuilder(">").append(LF).toString());
    out.write("\t<files");
		
    writeAttribute("totalNumber",MetricsTotalData.getTotalFiles(),out);
    writeAttribute("totalSize",MetricsTotalData.getTotalSize(),out);
    writeAttribute("handCodedSize",MetricsTotalData.getHandCodedSize(),out);
		
    out.write(new StringBuilder("/>").append(LF).toString());
    out.write("\t<areas");
    writeAttribute("markedOut",MetricsTotalData.getMarkedOutAreas(),out);
    writeAttribute("modified",MetricsTotalData.getModifiedAreas(),out);
		
    out.write(new StringBuilder("/>").append(LF).toString());
    out.write("\t<generationTotal");
    writeAttribute("percent",String.valueOf(MetricsTotalData.getGeneratedPercent()),out);
    writeAttribute("sumTime",String.valueOf(MetricsTotalData.getSumGenerationTime()),out);
    writeAttribute("totalTime",String.valueOf(MetricsTotalData.getGenerationTime()),out);
    writeAttribute("netTimePercent",String.valueOf(MetricsTotalData.getNetGenerationTime()),out);
    writeAttribute("grossTimePercent",String.valueOf(MetricsTotalData.getTimePercentage()),out);
		
    out.write(new StringBuilder("/>").append(LF).toString());
		
    out.write(new StringBuilder("</total>").append(LF).toString());
  }
}
