// Stand-in for the commercial report engine's parameter pool, which its report viewer fills: a POST
// to this servlet pools the request's parameters under a new id and answers that id as plain text.
package com.runqian.report.view;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ParamsPool extends HttpServlet {
	private static final Map<String, Hashtable> POOL = new ConcurrentHashMap<>();

	public static Hashtable get(String reportParamsId) {
		return POOL.get(reportParamsId);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Hashtable params = new Hashtable();
		request.getParameterMap().forEach((name, values) -> params.put(name, values[0]));
		String id = UUID.randomUUID().toString();
		POOL.put(id, params);
		response.setContentType("text/plain");
		response.getWriter().print(id);
	}
}
