package com.ti.msp430.Gui;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads HTML pages shipped on disk so they can be shown in an editor pane.
 */
public class HtmlLocal {

	// A src or href attribute with a quoted value: group 1 up to the opening quote, group 3 the value.
	private static final Pattern LINK_ATTR =
			Pattern.compile("(?i)(\\b(?:src|href)\\s*=\\s*(['\"]))(.*?)\\2");
	// A value starting with a URL scheme (http:, file:, mailto:, ...) is already absolute.
	private static final Pattern SCHEME = Pattern.compile("^[A-Za-z][A-Za-z0-9+.-]*:");

	private HtmlLocal() {
	}

	/**
	 * Returns the file's content, or a short HTML message when it cannot be read.
	 */
	public static String processFile(File file) {
		try {
			// Read as UTF-8, whatever charset the page itself declares.
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException ex) {
			// Never returns null, so the caller always has something to show.
			return "<html><body><p>Cannot read " + file.getPath() + "</p></body></html>";
		}
	}

	/**
	 * Makes each relative src and href value absolute, as a file: URL under dir (a folder path
	 * with forward slashes). Absolute URLs, rooted paths and anchors are left as they are.
	 */
	public static String updateEmbeddedPaths(String html, String dir) {
		if (html == null) {
			return null;
		}
		String base = dir.endsWith("/") ? dir : dir + "/";
		// A Windows path such as C:/x gets a leading slash: file:/C:/x/.
		base = base.startsWith("/") ? "file:" + base : "file:/" + base;
		// Unquoted values do not match and stay unchanged. The backreference makes each value end
		// at the same kind of quote it starts with.
		Matcher m = LINK_ATTR.matcher(html);
		StringBuilder out = new StringBuilder();
		while (m.find()) {
			String value = m.group(3);
			String replacement = m.group(0);
			if (!value.isEmpty() && !value.startsWith("/") && !value.startsWith("#")
					&& !SCHEME.matcher(value).find()) {
				// Example: dir C:/docs and value img/a.png give file:/C:/docs/img/a.png; dir
				// /opt/docs gives file:/opt/docs/img/a.png.
				replacement = m.group(1) + base + value + m.group(2);
			}
			// quoteReplacement stops a $ or backslash in the value from being read as a group
			// reference.
			m.appendReplacement(out, Matcher.quoteReplacement(replacement));
		}
		m.appendTail(out);
		return out.toString();
	}
}
