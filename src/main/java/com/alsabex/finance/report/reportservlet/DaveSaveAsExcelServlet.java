/*
 * Serves a calculated report as an Excel workbook. doGet resolves the requested report file under
 * /reportfiles/ and refuses any path whose canonical form leaves that folder. It then loads the
 * definition and fills its arguments and macros from the table pooled under reportParamsId.
 * ReportService calculates the report, and the result is streamed to the response; doPost follows
 * the same path.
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

public class DaveSaveAsExcelServlet extends HttpServlet{
	 
	  public void doGet(HttpServletRequest request,HttpServletResponse response)  throws ServletException, IOException {
	    try {
	      // Set before the first getParameter call, since that call fixes how parameter bytes are
	      // decoded.
	      request.setCharacterEncoding("GBK");
	      response.setContentType("text/html;charset=GBK");
	      String reportName = request.getParameter("reportName");
	      
	      String reportParamsId = request.getParameter("reportParamsId");
	      // reportName is appended as given, so a value like ../WEB-INF/web.xml would resolve
	      // outside the report folder; isInside below compares canonical paths.
	      File reportFile = new File(request.getRealPath(new StringBuffer("/reportfiles/").append(reportName).toString()));//设定读入报表文件的路径
	      File reportDir = new File(request.getRealPath("/reportfiles/"));
	      if (!isInside(reportDir, reportFile)) {
	    	  throw new FileNotFoundException(reportName);
	      }
	      ReportDefine rd = new ReportDefine(reportFile);
	      Hashtable paramsTable = ParamsPool.get(reportParamsId);
	      String []argumentNames=rd.getArguments().getArgumentNames();
	      if(argumentNames!=null){
	    	  for(int i=0;i<argumentNames.length;i++){
	    		  // Argument i takes the value for the i-th name, so both lists must share one
	    		  // order; a name missing from the pooled table throws, and the catch below
	    		  // answers it with an error status.
	    		  rd.getArguments().get(i).value = paramsTable.get(argumentNames[i]).toString();
	    	  }  
	      }
	      String []macroNames=rd.getMacroNames();
	      if(macroNames!=null) {
	    	  for(int i=0;i<macroNames.length;i++){ 
	    		  // A macro with no pooled value throws here.
	    		  rd.setMacro(macroNames[i], "", paramsTable.get(macroNames[i]).toString());
	    	  }  
		  }
	      Report rp = ReportService.calcReportDefine(rd);
	      // Drops the text/html type and any buffered output so that only the Excel type and
	      // header go out.
	      response.reset();
	      response.setContentType("application/vnd.ms-excel");
	      response.setHeader("Content-Disposition", "inline; filename=\"file.xls\"");
	      rp.exportToExcel(response.getOutputStream(),false);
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
	    // Without the trailing separator, base /app/reportfiles would also accept
	    // /app/reportfiles2/a.raq; with it, the folder itself fails too.
	    if (!basePath.endsWith(File.separator)) {
	      basePath = basePath + File.separator;
	    }
	    return file.getCanonicalPath().startsWith(basePath);
	  }
    
}
