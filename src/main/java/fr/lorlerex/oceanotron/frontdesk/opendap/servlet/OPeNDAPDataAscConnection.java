package fr.lorlerex.oceanotron.frontdesk.opendap.servlet;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.Cookie;

import opendap.dap.BaseTypeFactory;
import opendap.dap.DAP2Exception;
import opendap.dap.DConnect2;
import opendap.dap.DataDDS;
import opendap.dap.HeaderInputStream;
import opendap.dap.ServerVersion;
import opendap.dap.StatusUI;
import opendap.dap.parser.ParseException;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.util.URIUtil;

/**
 * A DConnect2 that fetches the binary answer of this same server within the client's HTTP
 * session: the request carries the client's session cookie, and the session cookie of the answer
 * is kept. DConnect2 shares one HTTP client (and so its cookies) between all connections, so each
 * fetch here has its own client. Nothing is opened before getData.
 */
public class OPeNDAPDataAscConnection extends DConnect2 {

	private static final String SESSION_COOKIE = "JSESSIONID";

	private Cookie cookie;

	/**
	 * @param url the data set URL, without suffix nor constraint expression
	 * @param cookies the client's cookies, of which the session cookie is kept (may be null)
	 */
	public OPeNDAPDataAscConnection(String url, boolean acceptDeflate, Cookie[] cookies)
			throws FileNotFoundException {
		super(url, acceptDeflate);
		if (cookies != null) {
			for (Cookie c : cookies) {
				// If several session cookies are passed, the last one is kept.
				if (SESSION_COOKIE.equals(c.getName()))
					cookie = c;
			}
		}
	}

	/**
	 * Fetches and reads "url.dods" followed by ce ("" or "?" and the constraint expression, escaped
	 * or not).
	 */
	public DataDDS getData(String ce, StatusUI statusUI, BaseTypeFactory factory)
			throws IOException, ParseException, DAP2Exception {
		// A client of its own, so no cookie leaks to another connection.
		HttpClient client = new HttpClient();
		GetMethod method = new GetMethod();
		// Decoding first, then escaping once through the URI, gives the same request whether ce
		// arrived escaped or not.
		method.setURI(new URI(URL() + ".dods" + URIUtil.decode(ce), false));
		method.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
		if (cookie != null) {
			// Bound to the request host and path "/", not secure, so it is sent with this request.
			client.getState().addCookie(new org.apache.commons.httpclient.Cookie(
					method.getURI().getHost(), cookie.getName(), cookie.getValue(), "/", null, false));
		}
		try {
			int status = client.executeMethod(method);
			// Any status other than 200 fails, before the body is read.
			if (status != 200)
				throw new DAP2Exception("Method failed: " + method.getStatusLine());
			InputStream is = method.getResponseBodyAsStream();
			Header description = method.getResponseHeader("Content-Description");
			// A DAP error comes with status 200 and is told apart only by this header.
			if (description != null && "dods-error".equals(description.getValue())) {
				DAP2Exception error = new DAP2Exception();
				error.parse(is);
				throw error;
			}
			// The header must be parsed before the data, from the same stream.
			DataDDS dds = new DataDDS(new ServerVersion(method), factory);
			dds.parse(new HeaderInputStream(is));
			dds.readData(is, statusUI);

			// Only on success: the session cookie of the answer replaces the held one, so the next
			// fetch continues the session.
			for (org.apache.commons.httpclient.Cookie c : client.getState().getCookies()) {
				if (SESSION_COOKIE.equals(c.getName())) {
					cookie = new Cookie(c.getName(), c.getValue());
					cookie.setPath(c.getPath());
				}
			}
			return dds;
		} finally {
			// Runs whether the fetch succeeds or throws.
			method.releaseConnection();
		}
	}

	public Cookie getCookie() {
		return cookie;
	}

	public void setCookie(Cookie cookie) {
		this.cookie = cookie;
	}

}
