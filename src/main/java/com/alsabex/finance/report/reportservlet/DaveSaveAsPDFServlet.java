/*
 * Produces a calculated report as a PDF download by the same steps as the Excel servlet. The
 * report name is checked against the /reportfiles/ folder, and the definition is filled from the
 * pooled parameter table. The definition is calculated through ReportService and written to the
 * response with exportToPDF, and POST requests reuse doGet.
 */
package com.alsabex.finance.report.reportservlet;

import com.runqian.report.usermodel.Report;
import com.runqian.report.usermodel.ReportDefine;
import com.runqian.report.view.ParamsPool;
import com.alsabex.finance.report.reportservice.ReportService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DaveSaveAsPDFServlet extends HttpServlet {
	 public void doGet(HttpServletRequest request,HttpServletResponse response)  throws ServletException, IOException {
		    try {
		      // The request encoding only affects parameters read after it is set, so it comes
		      // first.
		      request.setCharacterEncoding("GBK");
		      response.setContentType("text/html;charset=GBK");
		      String reportName = request.getParameter("reportName");
		      
		      String reportParamsId = request.getParameter("reportParamsId");
		      File reportFile = new File(request.getRealPath(new StringBuffer("/reportfiles/").append(reportName).toString()));//设定读入报表文件的路径
		      File reportDir = new File(request.getRealPath("/reportfiles/"));
		      // A name that escapes the folder is reported as FileNotFoundException, which the
		      // catch wraps like any other failure.
		      if (!isInside(reportDir, reportFile)) {
		    	  throw new FileNotFoundException(reportName);
		      }
		      ReportDefine rd = new ReportDefine(reportFile);
		      Hashtable paramsTable = ParamsPool.get(reportParamsId);
		      String []argumentNames=rd.getArguments().getArgumentNames();
		      if(argumentNames!=null){
		    	  for(int i=0;i<argumentNames.length;i++){
		    		  // The value at position i goes to the argument named argumentNames[i]; a
		    		  // missing parameter throws NullPointerException, which the catch answers
		    		  // with an error status.
		    		  rd.getArguments().get(i).value = paramsTable.get(argumentNames[i]).toString();
		    	  }  
		      }
		      String []macroNames=rd.getMacroNames();
		      if(macroNames!=null) {
		    	  for(int i=0;i<macroNames.length;i++){ 
		    		  // Macros are looked up by their own names in the same table; a missing entry
		    		  // throws NullPointerException.
		    		  rd.setMacro(macroNames[i], "", paramsTable.get(macroNames[i]).toString());
		    	  }  
			  }
		      Report rp = ReportService.calcReportDefine(rd);
		      response.reset();
		      response.setContentType("application/pdf");
		      // Attachment makes the browser save the file under the fixed name file.pdf rather
		      // than the report name.
		      response.setHeader("Content-Disposition", "attachment; filename=\"file.pdf\"");
		      rp.exportToPDF(response.getOutputStream());
		    }
		    catch (Exception e) {
		      e.printStackTrace();
		      throw new ServletException(e);
		    }
		  }
		  public void doPost(HttpServletRequest request,HttpServletResponse response)  throws ServletException, IOException {
		    doGet(request,response);
		  }
		  public void destroy(){
		
		  }

		  private static boolean isInside(File base, File file) throws IOException {
		    String basePath = base.getCanonicalPath();
		    if (!basePath.endsWith(File.separator)) {
		      basePath = basePath + File.separator;
		    }
		    // Both paths are canonical, so .. segments and links are resolved before the prefix
		    // test.
		    return file.getCanonicalPath().startsWith(basePath);
		  }
  
}
