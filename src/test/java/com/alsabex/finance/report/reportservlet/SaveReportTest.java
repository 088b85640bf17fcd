/*
 * Runs the webapp in an embedded Jetty server and checks over HTTP that a report filled from
 * pooled parameters comes back as an Excel workbook or a PDF. Each test first POSTs its parameters
 * to paramsPool, which answers with an id. The save servlets are then called with a report name
 * and that id. One server is shared by all tests: it starts once before them and stops after them.
 */
package com.alsabex.finance.report.reportservlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SaveReportTest {
	private static Server server;
	private static String base;

	@BeforeClass
	public static void startWebapp() throws Exception {
		// Port 0 lets the server choose a free port, and the real address is read back from getURI
		// once it has started.
		server = new Server(0);
		server.setHandler(new WebAppContext("src/main/webapp", "/"));
		server.start();
		// Request paths are appended directly to base, so they carry no leading slash.
		base = server.getURI().toString();
	}

	@AfterClass
	public static void stopWebapp() throws Exception {
		server.stop();
	}

	private static HttpURLConnection open(String path) throws Exception {
		return (HttpURLConnection) new URL(base + path).openConnection();
	}

	/**
	 * Writing a body turns the request into a POST of form-style parameters, and the reply body is
	 * the pool id.
	 */
	private static String pool(String params) throws Exception {
		HttpURLConnection connection = open("paramsPool");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(params.getBytes(StandardCharsets.UTF_8));
		}
		return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void savesPooledReportAsExcel() throws Exception {
		String id = pool("year=2026&dept=Sales&title=Budget");
		HttpURLConnection connection = open("DaveSaveAsExcelServlet?reportName=budget.rpt&reportParamsId=" + id);
		assertEquals("application/vnd.ms-excel", connection.getContentType());
		try (HSSFWorkbook workbook = new HSSFWorkbook(connection.getInputStream())) {
			Sheet sheet = workbook.getSheetAt(0);
			// The test expects the title in the first cell, with the year and department in the
			// second column of the next two rows.
			assertEquals("Budget", sheet.getRow(0).getCell(0).getStringCellValue());
			assertEquals("2026", sheet.getRow(1).getCell(1).getStringCellValue());
			assertEquals("Sales", sheet.getRow(2).getCell(1).getStringCellValue());
		}
	}

	@Test
	public void savesPooledReportAsPdf() throws Exception {
		String id = pool("year=2027&dept=Audit&title=Forecast");
		HttpURLConnection connection = open("DaveSaveAsPDFServlet?reportName=budget.rpt&reportParamsId=" + id);
		assertEquals("attachment; filename=\"file.pdf\"", connection.getHeaderField("Content-Disposition"));
		PdfReader reader = new PdfReader(connection.getInputStream().readAllBytes());
		String text = new PdfTextExtractor(reader).getTextFromPage(1);
		assertTrue(text, text.contains("Forecast") && text.contains("2027") && text.contains("Audit"));
		// When dept is left out of the pooled parameters, the PDF request is expected to fail with
		// status 500.
		String missingDept = pool("year=2027&title=Forecast");
		assertEquals(500, open("DaveSaveAsPDFServlet?reportName=budget.rpt&reportParamsId=" + missingDept).getResponseCode());
	}

	@Test
	public void refusesReportOutsideReportfiles() throws Exception {
		String id = pool("year=2026&dept=Sales&title=Budget");
		// A reportName that climbs out of the report folder must give status 500 instead of the
		// file.
		HttpURLConnection connection = open("DaveSaveAsExcelServlet?reportName=../WEB-INF/web.xml&reportParamsId=" + id);
		assertEquals(500, connection.getResponseCode());
	}
}
