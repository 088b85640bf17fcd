// Stand-in for the commercial report engine's calculated report, which no registry serves:
// it holds the filled cells and writes them as an .xls workbook (Apache POI) or a PDF (OpenPDF).
package com.runqian.report.usermodel;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class Report {
	private final List<String[]> cells;

	Report(List<String[]> cells) {
		this.cells = cells;
	}

	public void exportToExcel(OutputStream out, boolean unused) throws IOException {
		try (HSSFWorkbook workbook = new HSSFWorkbook()) {
			Sheet sheet = workbook.createSheet();
			for (int r = 0; r < cells.size(); r++) {
				Row row = sheet.createRow(r);
				for (int c = 0; c < cells.get(r).length; c++) {
					row.createCell(c).setCellValue(cells.get(r)[c]);
				}
			}
			workbook.write(out);
		}
	}

	public void exportToPDF(OutputStream out) {
		PdfPTable table = new PdfPTable(cells.stream().mapToInt(row -> row.length).max().orElse(1));
		for (String[] row : cells) {
			for (String cell : row) {
				table.addCell(cell);
			}
			table.completeRow();
		}
		Document document = new Document();
		PdfWriter.getInstance(document, out);
		document.open();
		document.add(table);
		document.close();
	}
}
