/*
 * Fetches a URL over HTTP, either as a raw stream or as text whose lines are joined with their
 * line breaks removed.
 */
package lorsaria;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

public class FormWorker {
	public static String httpGet(String url) throws IOException
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(httpGetInputStream(url)));
		StringBuffer sb = new StringBuffer();
		String line;
		// readLine strips each terminator, so a body of "1.0.2\n" comes back as "1.0.2".
		while((line = in.readLine()) != null)
		{
			sb.append(line);
		}
		in.close();
		return sb.toString();
	}
	
	public static InputStream httpGetInputStream(String url) throws IOException
	{
		// a missing file (HTTP 404) throws FileNotFoundException
		return new URL(url).openStream();
	}
}
