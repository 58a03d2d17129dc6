/*
 * Checks a remote text file for a newer dotted version number and, on request, replaces three jar
 * files in the working directory with downloaded copies. update fetches each expected MD5 as hex
 * text, downloads each jar to a .tmp name and checks its digest. Only after all three pass does it
 * rename the temporary files over the live names. Verification reads each whole file into memory
 * and compares its digest byte by byte with the parsed hex checksum.
 */
package lorsaria.updater;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;

import lorsaria.FormWorker;

import util.StringUtils;

public class Updater {
	public static final String updateURL = "http://updates.example/files/LorsaRiaX/LorsaRiaXUpdate.txt";
	public static final String lorsaRiaXJarURL = "http://updates.example/files/LorsaRiaX/lorsaRiaX.jar";
	public static final String lorsaRiaXJarMD5URL = lorsaRiaXJarURL + ".md5";
	public static final String groovyJarURL = "http://updates.example/files/LorsaRiaX/groovy-all.jar";
	public static final String groovyJarMD5URL = groovyJarURL + ".md5";
	public static final String resourcesJarURL = "http://updates.example/files/LorsaRiaX/resources.jar";
	public static final String resourcesJarMD5URL = resourcesJarURL + ".md5";
	
	public static boolean checkForUpdate() throws Exception
	{
		String currentVersionStr = "1.0.1";
		String remoteVersionStr = null;
	
		String [] currentVersionParts = currentVersionStr.split("\\.");
		try
		{
			remoteVersionStr = FormWorker.httpGet(updateURL);
		}
		catch(FileNotFoundException e)
		{
			throw new Exception("Couldn't Find Updater File: " + e.getMessage());
		}
		String [] remoteVersionParts = remoteVersionStr.split("\\.");
		
		boolean updateAvailable = false;
		// The loop runs up to the longer part count, and the first differing numeric part decides:
		// remote 1.0.2 against 1.0.1 returns true, while remote 1.0 against 1.0.1 breaks at index
		// 2 with false.
		int maxLen = (currentVersionParts.length >= remoteVersionParts.length) ? currentVersionParts.length : remoteVersionParts.length;
		for(int i=0; i<maxLen; i++)
		{
			// remote version has more parts than the current one
			if(i >= currentVersionParts.length)
			{
				updateAvailable = true;
				break;
			}
			
			if(i >= remoteVersionParts.length)
			{
				break;
			}
			
			// Parts are compared as integers, so 1.10 counts as newer than 1.9, and a part that is
			// not a number throws NumberFormatException.
			if(Integer.parseInt(remoteVersionParts[i]) != Integer.parseInt(currentVersionParts[i]))
			{
				updateAvailable = Integer.parseInt(remoteVersionParts[i]) > Integer.parseInt(currentVersionParts[i]);
				break;
			}
		}
		
		return updateAvailable;
	}
	
	public static void update() throws Exception
	{
		// All three checksums are fetched before any download, so a failure here creates no
		// temporary files.
		String lorsaRiaXJarMD5Str = FormWorker.httpGet(lorsaRiaXJarMD5URL);
		String groovyJarMD5Str = FormWorker.httpGet(groovyJarMD5URL);
		String resourcesJarMD5Str = FormWorker.httpGet(resourcesJarMD5URL);
		
		downloadFile(lorsaRiaXJarURL, "lorsaRiaX.jar.tmp", lorsaRiaXJarMD5Str);
		downloadFile(groovyJarURL, "groovy-all.jar.tmp", groovyJarMD5Str);
		downloadFile(resourcesJarURL, "resources.jar.tmp", resourcesJarMD5Str);
		
		// These renames run only once every download has been verified; if one rename throws, the
		// jars renamed before it stay replaced.
		moveFile("lorsaRiaX.jar.tmp", "lorsaRiaX.jar");
		moveFile("groovy-all.jar.tmp", "groovy-all.jar");
		moveFile("resources.jar.tmp", "resources.jar");
	}
	
	private static void moveFile(String src, String dst) throws Exception
	{
		File f = new File(src);
		// renameTo signals failure by returning false instead of throwing, so the failure is
		// turned into an exception here.
		if(!f.renameTo(new File(dst)))
		{
			throw new Exception("File Rename failed for: " + src);
		}
	}
	
	private static void downloadFile(String fileURL, String fileName, String correctMD5) throws Exception
	{
		// Try-with-resources flushes and closes the output before verifyFile reads the file back,
		// so the digest covers every written byte.
		try(InputStream in = FormWorker.httpGetInputStream(fileURL);
			BufferedOutputStream bout = new BufferedOutputStream(new FileOutputStream(fileName)))
		{
			byte[] buf = new byte [1024];
			int len = 0;
			long written = 0;
			while ((len = in.read(buf)) != -1)
			{
				bout.write(buf, 0, len);
				written += len;
			}
		}
		
		verifyFile(fileName, correctMD5);
	}
	
	private static void verifyFile(String fileName, String correctMD5str) throws Exception
	{
		MessageDigest md = MessageDigest.getInstance("MD5");
		// The expected hex text is parsed into raw bytes so that it can be compared directly with
		// the digest bytes.
		byte [] correctMD5 = StringUtils.parseHexString(correctMD5str);
		byte [] digest = md.digest(readFile(fileName));
		
		if(!byteArrayEqual(digest, correctMD5))
		{
			throw new Exception("File Verification Mismatch for: " + fileName + "\n" + "Got: " + StringUtils.toHexString(digest) + "\n" + "Should've Got: " + StringUtils.toHexString(correctMD5));
		}
	}
	
	private static byte[] readFile(String fileName) throws IOException
	{
		try(RandomAccessFile f = new RandomAccessFile(fileName, "r"))
		{
			// The array is sized from the file length, so the int cast limits this read to files
			// of at most Integer.MAX_VALUE bytes.
			byte [] buf = new byte[(int) f.length()];
			f.readFully(buf);
		
			return buf;
		}
	}
	
	private static boolean byteArrayEqual(byte []a1, byte []a2)
	{
		// Arrays of different lengths, for example from a checksum string of the wrong size, fail
		// before any byte is compared.
		if(a1.length != a2.length)
		{
			return false;
		}
		
		for(int i=0; i<a1.length; i++)
		{
			if(a1[i] != a2[i])
			{
				return false;
			}
		}
		
		return true;
	}
}
