package com.alsabex.finance.report.reportservice;

import com.runqian.report.usermodel.Report;
import com.runqian.report.usermodel.ReportDefine;

public class ReportService {
	// Calculates the definition with the arguments and macros already set on it.
	public static Report calcReportDefine(ReportDefine rd) {
		return rd.calculate();
	}
}
