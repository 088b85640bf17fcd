// Stand-in for the commercial report engine's report definition, which no registry serves.
// Its own plain format: rows of tab-separated cells; a row "#arguments<TAB>name..." declares the
// argument names in order, "#macros<TAB>name..." the macro names; ${name} in a cell takes its value.
package com.runqian.report.usermodel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReportDefine {
	private static final Pattern NAME = Pattern.compile("\\$\\{(\\w+)\\}");

	private final List<String[]> rows = new ArrayList<>();
	private final Arguments arguments = new Arguments();
	private String[] macroNames = new String[0];
	private final Map<String, String> macros = new HashMap<>();

	public ReportDefine(File file) throws IOException {
		for (String line : Files.readAllLines(file.toPath())) {
			String[] cells = line.split("\t", -1);
			if (cells[0].equals("#arguments")) {
				for (int i = 1; i < cells.length; i++) {
					arguments.add(new Argument(cells[i]));
				}
			} else if (cells[0].equals("#macros")) {
				macroNames = Arrays.copyOfRange(cells, 1, cells.length);
			} else {
				rows.add(cells);
			}
		}
	}

	public Arguments getArguments() {
		return arguments;
	}

	public String[] getMacroNames() {
		return macroNames;
	}

	public void setMacro(String name, String expression, String value) {
		macros.put(name, value);
	}

	/** Calculates the report: every ${name} in a cell is filled from the arguments and macros. */
	public Report calculate() {
		Map<String, String> values = new HashMap<>(macros);
		for (Argument argument : arguments) {
			values.put(argument.name, argument.value);
		}
		List<String[]> cells = new ArrayList<>();
		for (String[] row : rows) {
			String[] filled = new String[row.length];
			for (int i = 0; i < row.length; i++) {
				filled[i] = NAME.matcher(row[i])
						.replaceAll(m -> Matcher.quoteReplacement(values.getOrDefault(m.group(1), m.group())));
			}
			cells.add(filled);
		}
		return new Report(cells);
	}

	public static class Arguments extends ArrayList<Argument> {
		public String[] getArgumentNames() {
			return stream().map(argument -> argument.name).toArray(String[]::new);
		}
	}

	public static class Argument {
		public final String name;
		public String value;

		Argument(String name) {
			this.name = name;
		}
	}
}
