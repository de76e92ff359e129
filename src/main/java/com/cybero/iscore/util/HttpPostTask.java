/*
 * Adapts HttpMultipartClient to an ExportListener. execute copies the params and the file into a
 * client and runs send on a new thread. The upload callbacks arrive on that thread and are
 * re-posted to the main looper through m_handler, where the listener is read at delivery time.
 * Both onUploadDone and onUploadError end in finish, which delivers the result string.
 */
package com.cybero.iscore.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Uploads params (and a file, if filePath is set) as a multipart POST to http://host:port/path
 * (https when port is 443) on its own thread. The listener hears, on the main thread, progress
 * from 0 to 100 and then exactly one exportComplete: the server's reply, or with success/fail
 * messages given, successMsg when the reply contains "SUCCESS" and failMsg otherwise.
 */
public class HttpPostTask implements HttpMultipartClient.UploadProgress
{
	/**
	 * Volatile so that a listener set from another thread is seen by the posted runnables; setting
	 * null drops any later progress and result.
	 */
	private volatile Utility.ExportListener m_listener;
	private String m_name;
	private String m_host;
	private String m_path;
	private int m_port;
	private String m_filePath;
	private HashMap<String, String> m_params;
	private String m_successMsg = null;
	private String m_failMsg = null;
	/**
	 * Bound to the main looper, so callbacks reach the listener on the main thread whichever
	 * thread built the task.
	 */
	private Handler m_handler = new Handler(Looper.getMainLooper());

	public HttpPostTask(Utility.ExportListener listener, String name, String host, String path, int port, String filePath, HashMap<String, String> params)
	{
		m_listener = listener;
		m_name = name;
		m_host = host;
		m_path = path;
		m_port = port;
		m_filePath = filePath;
		m_params = params;
	}

	public HttpPostTask(Utility.ExportListener listener, String name, String host, String path, int port, String filePath, HashMap<String, String> params, String successMsg, String failMsg)
	{
		this(listener, name, host, path, port, filePath, params);
		m_successMsg = successMsg;
		m_failMsg = failMsg;
	}

	public void setListener(Utility.ExportListener listener)
	{
		m_listener = listener;
	}

	public void execute()
	{
		final HttpMultipartClient client = new HttpMultipartClient(m_host, m_path, m_port);
		if ( m_params != null )
			for ( Map.Entry<String, String> p : m_params.entrySet() )
				client.addField(p.getKey(), p.getValue());
		if ( m_filePath != null )
		{
			// The UploadParamName param, if present, names the file part, otherwise "file" is
			// used; it is also sent as an ordinary field by the loop above.
			String fieldName = m_params == null ? null : m_params.get("UploadParamName");
			client.addFile(fieldName == null ? "file" : fieldName, m_filePath);
		}
		new Thread(new Runnable() {
			public void run() {
				client.send(HttpPostTask.this);
			}
		}).start();
	}

	public void onUploadProgress(Object caller, final int percent)
	{
		m_handler.post(new Runnable() {
			public void run() {
				// Read once so that the null check and the call see the same listener.
				Utility.ExportListener l = m_listener;
				if ( l != null )
					l.setProgressPercent(percent);
			}
		});
	}

	public void onUploadDone(Object caller)
	{
		String reply = ((HttpMultipartClient)caller).getResponse();
		Log.d("HttpPostTask", m_name + " reply: " + reply);
		if ( m_successMsg != null || m_failMsg != null )
			finish(reply.indexOf("SUCCESS") >= 0 ? m_successMsg : m_failMsg);
		else
			finish(reply);
	}

	public void onUploadError(Object caller)
	{
		Exception e = ((HttpMultipartClient)caller).getError();
		Log.d("HttpPostTask", m_name + " failed: " + e);
		// For an HTTP error status the message reads, e.g., "FAILED: HTTP 500".
		finish(m_failMsg != null ? m_failMsg : "FAILED: " + e.getMessage());
	}

	private void finish(final String result)
	{
		m_handler.post(new Runnable() {
			public void run() {
				Utility.ExportListener l = m_listener;
				if ( l != null )
					l.exportComplete(result);
			}
		});
	}
}
