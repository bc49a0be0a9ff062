/*
 * Serves an HTML list of the stored entries on GET and adds a new entry from form parameters on
 * POST. Both handlers fetch one EntryManager shared through the servlet context, creating and
 * storing it on first use, so every request works on the same list and file.
 */
import entry.Entry;
import entry.EntryManager;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EntriesServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException,
			IOException {
		
		EntryManager entries;
		// Locking the context makes the check-and-create one step, so concurrent first requests
		// here build only one manager and read the file once.
		synchronized(getServletContext()){
			entries = (EntryManager)getServletContext().getAttribute("EntryManager");
			
			
			if(entries == null){
				entries = new EntryManager();
				getServletContext().setAttribute("EntryManager", entries);
			}
		}
		
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		out.println("<h3>Registred users:</h3>");
		out.println("<ul class='entry'>");
		// Copying to an array takes a snapshot, so an addEntry running meanwhile cannot disturb
		// this loop.
		for(Entry e : entries.getEntries().toArray(new Entry[0])){
			// Text fields are escaped, while plz is an int and printed as is. Newest entries
			// appear first because addEntry inserts at index 0.
			out.println("<li class='entry'><b>" + escapeHtml(e.getName()) + "</b>, " + escapeHtml(e.getEmail())+ ", " + e.getPlz() + " " + escapeHtml(e.getOrt()) +"</li>");
		}
		out.println("</ul>");
		
	}

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException,
			IOException {
		EntryManager entries;
		synchronized(getServletContext()){
			entries = (EntryManager)getServletContext().getAttribute("EntryManager");
			
			if(entries == null){
				entries = new EntryManager();
				getServletContext().setAttribute("EntryManager", entries);
			}
		}
		
		String name = request.getParameter("name");
		String email = request.getParameter("email");
		// A missing or non-numeric plz makes parseInt throw NumberFormatException, so no entry is
		// added.
		int plz = Integer.parseInt(request.getParameter("plz"));
		String ort = request.getParameter("ort");
		// No response body is written, and addEntry also rewrites the whole file.
		entries.addEntry(name, email, plz, ort);
		
	}

	// Escapes user supplied text before it is written into the HTML output
	private static String escapeHtml(String value){
		// Null passes through unchanged.
		if(value == null){
			return null;
		}
		// Sized to the input length; each escaped character grows the result, e.g. "<b>" becomes
		// "&lt;b&gt;".
		StringBuilder sb = new StringBuilder(value.length());
		for(int i = 0; i < value.length(); i++){
			char c = value.charAt(i);
			// Only these five characters are replaced, e.g. Tom & "Jo" becomes Tom &amp;
			// &quot;Jo&quot;.
			switch(c){
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
