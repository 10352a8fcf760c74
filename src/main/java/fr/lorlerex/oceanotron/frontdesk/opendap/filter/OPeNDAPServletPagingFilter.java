/*
 * Rewrites incoming OPeNDAP query strings so that paging indexes on location are removed before
 * the rest of the chain sees them, and hands the requested bounds on as request attributes.
 * doFilter decodes the brackets and asks extractCEFromUrl for the query without paging. Only when
 * that result differs from the decoded query does it wrap the request so getQueryString returns
 * the stripped form. extractPagingFromUrl then reads the bounds from the decoded query. The
 * patterns compiled in init are shared by every call, so init must run before doFilter.
 */
package fr.lorlerex.oceanotron.frontdesk.opendap.filter;

import fr.lorlerex.oceanotron.frontdesk.MessagesFrontdesk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OPeNDAPServletPagingFilter implements Filter {

    private static Log logger = LogFactory.getLog(OPeNDAPServletPagingFilter.class);

    /**
     * Matches location[low:stride:high]; group 1 is the low bound and group 2 the high bound, and
     * the stride is not captured.
     */
    private Pattern pagingPattern;
    /**
     * Matches a single index, location[n], which is tried only when no three-part index is found.
     */
    private Pattern pagingPattern2;
    private Pattern cePattern1, cePattern2, cePattern3, cePattern4;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        pagingPattern = Pattern.compile("location\\[([0-9]+):[0-9]+:([0-9]+)\\]");
        pagingPattern2 = Pattern.compile("location\\[([0-9]+)\\]");

        // Pour la request modifiée
        cePattern1 = Pattern.compile("\\[[0-9]+:[0-9]+:[0-9]+\\]\\."); // Supprime les [index1:index2:index3].
        cePattern2 = Pattern.compile("location\\[[0-9]+:[0-9]+:[0-9]+\\]&"); // => &
        cePattern3 = Pattern.compile("location\\[[0-9]+:[0-9]+:[0-9]+\\]$"); // Supprimé en fin de requête
        cePattern4 = Pattern.compile("location\\[[0-9]+\\]"); // => location
    }

    @Override
    public void destroy() {
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException,
            ServletException {

        final HttpServletRequest httpRequest = (HttpServletRequest) req;
        String query = httpRequest.getQueryString();
        final String ce;
        // Full URL with the raw, still-encoded query, used only for the log line.
        String url = httpRequest.getRequestURL().append(query != null ? "?" + query : "").toString();
        if(logger.isInfoEnabled()){
            logger.info(MessagesFrontdesk.getString("OPeNDAPServletPagingFilter.incomingQuery", url));
        }
        // **** URL modification
        if (query != null) {
            // Decodes only percent-encoded square brackets so the bracket patterns can match;
            // other escapes are left as they are.
            query = query.replaceAll("%5B", "[");
            query = query.replaceAll("%5D", "]");
        }
        
        // **** Request modification
        ce = extractCEFromUrl(query);
        // Si on a modifié la requête
        if (ce != null && !ce.equals(query)) {

            if (logger.isDebugEnabled()) {
                logger.debug("Requête modifiée : " + ce);

            }

            // Compared with the decoded query, so a query whose only change was bracket decoding
            // is passed on unwrapped. The wrapper overrides just getQueryString, and everything
            // else, attributes included, goes to the wrapped request.
            HttpServletRequestWrapper httpServletRequest = new HttpServletRequestWrapper(httpRequest) {
                @Override
                public String getQueryString() {
                    return ce;
                }
            };

            // **** Filtrage
            List<String> range = extractPagingFromUrl(query);
            // Set only when a location index was found, and the bounds stay strings:
            // location[10:1:19] gives LOW_RANGE 10 and TOP_RANGE 19. QUERY keeps the decoded query
            // with its paging.
            if (range.size() == 2) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Pagination : [" + range.get(0) + ":" + range.get(1) + "]");
                }
                httpServletRequest.setAttribute("QUERY", query);
                httpServletRequest.setAttribute("LOW_RANGE", range.get(0));
                httpServletRequest.setAttribute("TOP_RANGE", range.get(1));
            }

            chain.doFilter(httpServletRequest, res);

        } else {
            // Original request, used when nothing was stripped or there is no query.
            chain.doFilter(req, res);
        }
    }

    /**
     * Extrait la pagination de la requête et l'indique dans la liste. La liste contiendra zéro ou deux éléments :
     * 1er élément = borne basse, 2ème = borne haute.
     * 
     * @param query
     *            La requête
     * @return La liste.
     */
    private List<String> extractPagingFromUrl(String query) {
        // Only the first match counts, and a three-part index wins over a single one; location[5]
        // gives the list [5, 5].
        List<String> res = new ArrayList<String>();

        if (query != null) {
            Matcher match = pagingPattern.matcher(query);
            Matcher match2 = pagingPattern2.matcher(query);

            if (match.find()) {
                res.add(match.group(1));
                res.add(match.group(2));
            }
            else if (match2.find()) {
                res.add(match2.group(1));
                res.add(match2.group(1));
            }
        }
        return res;
    }

    /**
     * Extrait la constraint-expression de la requête (= la requête sans la pagination).
     * 
     * @param query
     *            La requête
     * @return La constraint-expression.
     */
    private String extractCEFromUrl(String query) {
        // Null passes through unchanged. The four replacements run in order:
        // location[0:1:9].x&location[0:1:9] becomes location.x&location[0:1:9] after the first,
        // and location.x& after the third. The first pattern matches a three-part index before a
        // dot on any name, not only location.
        String res = query;

        if (query != null) {
            Matcher match = cePattern1.matcher(res);
            res = match.replaceAll(".");
            match = cePattern2.matcher(res);
            res = match.replaceAll("&");
            match = cePattern3.matcher(res);
            res = match.replaceAll("");
            match = cePattern4.matcher(res);
            res = match.replaceAll("location");
        }
        return res;
    }

}
