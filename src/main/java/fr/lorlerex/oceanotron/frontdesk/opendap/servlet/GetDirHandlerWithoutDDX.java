/*
 * Writes an HTML page that lists the files of the DDS cache directory, one table row per regular
 * file, with links to its DDS, DAS, information and HTML form pages under the request URL. The
 * page goes straight to the response's output stream. A missing or unreadable cache directory
 * yields a notice instead of the table.
 */
package fr.lorlerex.oceanotron.frontdesk.opendap.servlet;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import opendap.servlet.ReqState;

import ucar.unidata.util.StringUtil;

/**
 * HTML directory of the data sets of a front desk, as opendap.servlet.GetDirHandler prints it but
 * without the DDX links: one row a data set of the DDS cache.
 */
public class GetDirHandlerWithoutDDX {

	public void sendDIR(HttpServletRequest request, HttpServletResponse response, ReqState rs)
			throws IOException {
		// The writer is flushed at the end but not closed, which leaves the response stream to the
		// container.
		PrintWriter pw = new PrintWriter(response.getOutputStream());
		String thisServer = StringUtil.quoteXmlAttribute(request.getRequestURL().toString());
		// The links are relative to the front desk, "/OPeNDAP" as well as "/OPeNDAP/".
		if (!thisServer.endsWith("/"))
			thisServer += "/";

		pw.println("<html>");
		pw.println("<head>");
		pw.println("<title>OPeNDAP Directory</title>");
		pw.println("<meta http-equiv=\"Content-Type\" content=\"text/html\">");
		pw.println("</head>");
		pw.println("<body bgcolor=\"#FFFFFF\">");
		pw.println("<h1>OPeNDAP Directory for:</h1>");
		pw.println("<h2>" + thisServer + "</h2>");
		pw.println("<hr>");

		File dir = new File(rs.getDDSCache());
		File[] files = dir.listFiles();
		// listFiles returns null when the cache path is not a readable directory.
		if (files == null) {
			pw.println("<h4>Cannot Find DDS Directory:<br>");
			pw.println("<i>" + rs.getDDSCache() + "</i><br>");
			pw.println("</h4>");
		} else {
			// Rows come out in the order File.compareTo gives their paths.
			Arrays.sort(files);
			pw.println("<table border=\"0\">");
			for (File file : files) {
				// Subdirectories and other non-files get no row.
				if (!file.isFile())
					continue;
				// For request URL ".../OPeNDAP" and file "argo", the links are
				// ".../OPeNDAP/argo.dds", ".das", ".info" and ".html".
				String link = thisServer + file.getName();
				pw.println("<tr>");
				pw.println("    <td><div align='right'><b>" + file.getName() + ":</b></div></td>");
				pw.println("    <td><div align='center'><a href='" + link + ".dds'> DDS </a></div></td>");
				pw.println("    <td><div align='center'><a href='" + link + ".das'> DAS </a></div></td>");
				pw.println("    <td><div align='center'><a href='" + link + ".info'> Information </a></div></td>");
				pw.println("    <td><div align='center'><a href='" + link + ".html'> HTML Data Request Form </a></div></td>");
				pw.println("</tr>");
			}
			pw.println("</table>");
		}
		pw.println("<hr>");
		pw.println("</html>");
		pw.flush();
	}

}
