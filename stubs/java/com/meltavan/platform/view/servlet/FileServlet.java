/* Stand-in for the web ERP platform (not its code): the web root, from the setting u3.webroot (default target/webroot/). */
package com.meltavan.platform.view.servlet;

import java.io.File;

public class FileServlet {
	public static String getWebRootAbsolutePath() {
		return new File(System.getProperty("u3.webroot", "target/webroot/")).getAbsolutePath() + File.separator;
	}
}
