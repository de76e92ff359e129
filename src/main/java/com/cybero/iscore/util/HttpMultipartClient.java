/*
 * Builds a multipart/form-data body from text fields and an optional file, and streams it over
 * HttpURLConnection with a fixed content length. Fields and the file path are collected first,
 * then send measures the whole body, writes the head, the file bytes and the closing boundary in
 * that order, and reads the reply. The reply text and any exception are kept in fields that the
 * callbacks read back through getResponse and getError, which is why this client is passed as
 * caller.
 */
package com.cybero.iscore.util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends one multipart/form-data POST: text fields plus at most one file, reporting progress while
 * the body is written and then either onUploadDone or onUploadError.
 */
public class HttpMultipartClient
{
	public interface UploadProgress
	{
		public void onUploadProgress(Object caller, int percent);
		public void onUploadDone(Object caller);
		public void onUploadError(Object caller);
	}

	private static final String BOUNDARY = "----iScoreFormBoundary7MA4YWxkTrZu0gW";

	private String m_url;
	/**
	 * Fields go out in HashMap iteration order; adding a name twice keeps only the last value.
	 */
	private HashMap<String, String> m_fields = new HashMap<String, String>();
	private String m_fileField = null;
	private String m_filePath = null;
	private String m_response = "";
	private Exception m_error = null;

	public HttpMultipartClient(String host, String path, int port)
	{
		m_url = (port == 443 ? "https://" : "http://") + host + ":" + port + (path.startsWith("/") ? "" : "/") + path;
	}

	public void addField(String name, String value)
	{
		m_fields.put(name, value);
	}

	public void addFile(String fieldName, String filePath)
	{
		// Only one file is kept; a second call replaces the first.
		m_fileField = fieldName;
		m_filePath = filePath;
	}

	public String getResponse()
	{
		return m_response;
	}

	public Exception getError()
	{
		return m_error;
	}

	/**
	 * Blocks until the server has replied.
	 */
	public void send(UploadProgress progress)
	{
		HttpURLConnection conn = null;
		try
		{
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			for ( Map.Entry<String, String> field : m_fields.entrySet() )
			{
				head.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
						+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
				head.write((field.getValue() == null ? "" : field.getValue()).getBytes("UTF-8"));
				head.write("\r\n".getBytes("UTF-8"));
			}
			File file = m_filePath == null ? null : new File(m_filePath);
			if ( file != null )
				head.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + m_fileField
						+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			// With a file, the leading CRLF ends the file data before the closing boundary.
			byte[] tail = ((file != null ? "\r\n" : "") + "--" + BOUNDARY + "--\r\n").getBytes("UTF-8");
			// Fixed-length streaming needs this total to match the bytes written exactly, so the
			// head, the file length and the tail are all measured before connecting.
			long total = head.size() + (file != null ? file.length() : 0) + tail.length;

			conn = (HttpURLConnection) new URL(m_url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			conn.setFixedLengthStreamingMode(total);

			progress.onUploadProgress(this, 0);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.write(head.toByteArray());
			long sent = head.size();
			int lastPercent = 0;
			if ( file != null )
			{
				InputStream in = new FileInputStream(file);
				try
				{
					byte[] buffer = new byte[8 * 1024];
					int n;
					while ( (n = in.read(buffer)) > 0 )
					{
						out.write(buffer, 0, n);
						sent += n;
						// Scaled to 99 so that 100 is reported only after a successful reply; e.g.
						// total 10050 and sent 9192 gives 910008 / 10050 = 90.
						int percent = (int)(sent * 99 / total);
						if ( percent != lastPercent )
						{
							lastPercent = percent;
							progress.onUploadProgress(this, percent);
						}
					}
				}
				finally
				{
					in.close();
				}
			}
			out.write(tail);
			out.flush();
			out.close();

			int status = conn.getResponseCode();
			// A status of 400 or above reads the error stream, which may be null, leaving the
			// reply empty.
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			if ( in != null )
			{
				byte[] buffer = new byte[8 * 1024];
				int n;
				while ( (n = in.read(buffer)) > 0 )
					reply.write(buffer, 0, n);
				in.close();
			}
			m_response = reply.toString("UTF-8");
			if ( status >= 400 )
			{
				// The reply body is still kept in m_response for an error status.
				m_error = new IOException("HTTP " + status);
				progress.onUploadError(this);
				return;
			}
			progress.onUploadProgress(this, 100);
			progress.onUploadDone(this);
		}
		catch (Exception e)
		{
			m_error = e;
			progress.onUploadError(this);
		}
		finally
		{
			if ( conn != null )
				conn.disconnect();
		}
	}
}
