/*
 * Sends a heartbeat POST to the IM servlet once a minute on behalf of one user, after first
 * getting a task id for that user's cluster. startHeartConnection schedules connectionTask on a
 * daemon timer. On each tick, StartAll either starts SetUpClusterTask to fetch and store a
 * V2Cluster, or sends a HeartMessageTask with the stored taskId. Both paths write taskid,
 * startConnectionTime and sendLocalityServerTask. A new heartbeat starts only when
 * CleanUtil.isAsynctaskFinished accepts the previous one, and a non-200 reply or a failed request
 * broadcasts a "relogin" intent.
 */
package com.ralsarex.mobile72.js.im.app;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.AppClientConfigListDaoImpl;
import com.ralsarex.mobile72.js.data.dao.impl.V2ClusterDaoImpl;
import com.ralsarex.mobile72.js.data.model.AppClientConfigList;
import com.ralsarex.mobile72.js.data.model.V2Cluster;
import com.ralsarex.mobile72.js.util.CleanUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import com.telnenix.school.social.Constant;

/**
 * 心跳连接
 * 
 */
public class HeartConnection {

	/**
	 * Used by the DAOs and as the sender of "relogin" broadcasts.
	 */
	private Context context;

	private long userid;

	private String taskid;

	/**
	 * Built as a daemon timer, so its thread does not keep the process alive on its own.
	 */
	private Timer timeoutTimer = new Timer(true);

	private long startConnectionTime;

	/**
	 * Sent as the type argument to getClusterInfo when a cluster has to be created.
	 */
	private String talkingtype = "0";

	/**
	 * The last heartbeat task started, kept so a new one is started only once
	 * CleanUtil.isAsynctaskFinished accepts it.
	 */
	private AsyncTask<?, ?, ?> sendLocalityServerTask;

	private String TAG = "HeartConnection";

	/**
	 * The default URL already carries act=sendChat in its query, but the constructor's override
	 * does not. The request body repeats act=sendChat, so the servlet gets it either way.
	 */
	private String openfireurl = "http://" + Constant.IM_SERVER + "/singleSendServlet?act=sendChat";
	
	public boolean isrunning = false;

	public HeartConnection(Context _context, long _userid) {
		context = _context;
		userid = _userid;

		AppClientConfigListDaoImpl daoImpl = new AppClientConfigListDaoImpl(context);
		// The config row with server code 10003, if present, replaces the default host with its
		// own ipaddress and serverport.
		AppClientConfigList appClientConfigList = daoImpl.getAppByServerCode(10003L);
		if (appClientConfigList != null) {
			openfireurl = "http://" + appClientConfigList.ipaddress + ":" + appClientConfigList.serverport
					+ "/singleSendServlet";
		}
	}

	// 心跳消息
	public void startHeartConnection() {
		Log.d(TAG, "12312312");
		isrunning = true;
		// The first run comes after 1000 ms, then one every 600 * 100 = 60000 ms. A
		// java.util.Timer throws IllegalStateException if the same TimerTask is scheduled twice,
		// so this method may be called only once per instance.
		connectionTimer.schedule(connectionTask, 1000, 600 * 100);
	}

	public void stopHeartConnection() {
	}

	// 监听
	public void startTimeoutLisenter() {
		// Runs timeoutTask once after one second. After stopTimeoutLisenter has cancelled
		// timeoutTimer, calling this again throws IllegalStateException.
		timeoutTimer.schedule(timeoutTask, 1000);
	}

	public void stopTimeoutLisenter() {
		timeoutTimer.cancel();
	}

	private TimerTask timeoutTask = new TimerTask() {

		@Override
		public void run() {
			System.currentTimeMillis();
		}
	};

	private Timer connectionTimer = new Timer(true);

	private TimerTask connectionTask = new TimerTask() {
		@Override
		public void run() {
			StartAll();
		}
	};

	/**
	 * Runs on the timer thread. When no cluster is stored, this tick's heartbeat is sent later
	 * from SetUpClusterTask.onPostExecute, not here.
	 */
	private void StartAll() {
		V2ClusterDaoImpl daoImpl = new V2ClusterDaoImpl(context);
		V2Cluster v2Cluster = daoImpl.getV2ClusterByContackerid(userid);
		if (v2Cluster == null) {
			new SetUpClusterTask(context, String.valueOf(userid), talkingtype).execute();
		} else {
			taskid = v2Cluster.taskId;
			// Both this path and the cluster-setup path stamp the time just before starting a
			// heartbeat.
			startConnectionTime = System.currentTimeMillis();
			if (CleanUtil.isAsynctaskFinished(sendLocalityServerTask))
				sendLocalityServerTask = new HeartMessageTask(taskid, String.valueOf(userid)).execute();

		}
	}

	/**
	 * A one-shot background POST of a single heartbeat message for the given task and sender.
	 */
	private class HeartMessageTask extends AsyncTask<Void, Void, Void> {

		private String taskid = "";

		private String fromUserid = "";

		private String USER_AGENT = "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)";

		public HeartMessageTask(String _taskid, String _fromUserid) {
			taskid = _taskid;
			fromUserid = _fromUserid;
		}

		@Override
		protected Void doInBackground(Void... params) {
			SendHeartMessage();
			return null;
		}

		private void SendHeartMessage() {
			// The body is a form-style string, e.g. taskId "42" and user 7 give
			// act=sendChat&taskId=42&sendTime=<time>&fromUserId=7&sendContents=1&type=1, with the
			// time in yyyy-MM-dd HH:mm:ss local format.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new java.util.Date();
			String sendTime = dateFormat.format(date);
			StringBuilder messageContent = new StringBuilder();
			messageContent.append("act=sendChat&");
			messageContent.append("taskId=").append(taskid).append("&");
			messageContent.append("sendTime=").append(sendTime).append("&");
			messageContent.append("fromUserId=").append(fromUserid).append("&");
			messageContent.append("sendContents=").append("1").append("&");
			messageContent.append("type=").append("1");
			// postRequest rethrows after it broadcasts "relogin". The catch here prints that
			// exception so doInBackground still returns normally.
			try {
				HttpParams params = new BasicHttpParams();

				DefaultHttpClient httpClient = new DefaultHttpClient(params);
				postRequest(openfireurl, httpClient, messageContent.toString());

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Only the status code is used; the response body is never read and resultString stays
		 * null, so the return value is always null.
		 */
		protected String postRequest(String url, DefaultHttpClient httpclient, String body) throws Exception {
			String resultString = null;
			HttpPost post = new HttpPost(url);
			Log.d(TAG, "do the getRequest,url=" + url);
			try {

				post.setHeader("User-Agent", USER_AGENT);
				StringEntity se = new StringEntity(body);
				post.setEntity(se);

				post.setHeader("Accept", "application/json");

				post.setHeader("Content-type", "application/json");
				post.setHeader("connection", "Keep-Alive");
				HttpResponse httpResponse = httpclient.execute(post);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				Log.d(TAG, "statuscode = " + statusCode);
				// Any status but 200 is treated as a lost session and broadcasts "relogin".
				switch (statusCode) {
				case HttpStatus.SC_OK: // 200
					break;
				default:
					Intent mIntent = new Intent("relogin");
					context.sendBroadcast(mIntent);
					break;
				}
			} catch (Exception e) {
				Log.e(TAG, "request failed", e);
				// A transport failure also broadcasts "relogin" and is then rethrown wrapped, for
				// SendHeartMessage to catch.
				Intent mIntent = new Intent("relogin");
				context.sendBroadcast(mIntent);
				throw new Exception(e);
			} finally {
				// Aborting in finally releases the connection on every path, because the entity is
				// never consumed.
				post.abort();
			}
			return resultString;
		}

		/**
		 * Reads the entity as UTF-8 into one string. A negative (unknown) content length falls
		 * back to a 10000-char buffer. Each read takes at most length - 1 chars; with length 3,
		 * that is 2 per call. I/O errors are logged and the text read so far is returned.
		 */
		protected String retrieveInputStream(HttpEntity httpEntity) {
			int length = (int) httpEntity.getContentLength();
			if (length < 0) {
				length = 10000;
			}
			StringBuffer stringBuffer = new StringBuffer(length);
			try {
				InputStreamReader inputStreamReader = new InputStreamReader(httpEntity.getContent(), HTTP.UTF_8);
				char[] buffer = new char[length];
				int count;
				while ((count = inputStreamReader.read(buffer, 0, length - 1)) > 0) {
					stringBuffer.append(buffer, 0, count);
				}
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, e.getMessage());
			} catch (IllegalStateException e) {
				Log.e(TAG, e.getMessage());
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
			}
			return stringBuffer.toString();
		}
	}

	private class SetUpClusterTask extends AsyncTask<String, Void, V2Cluster> {

		private Context context;

		private String toUserId = "";

		private String type = "";

		public SetUpClusterTask(Context con, String _toUserId, String _type) {
			context = con;
			toUserId = _toUserId;
			type = _type;
		}

		@Override
		protected V2Cluster doInBackground(String... params) {
			V2Cluster cluster = null;
			try {
				cluster = ChmobileApplication.client.getClusterInfo(context, toUserId, type);
			} catch (Exception e) {
			}
			return cluster;
		}

		@Override
		protected void onPostExecute(V2Cluster result) {
			super.onPostExecute(result);
			if (result != null) {
				V2ClusterDaoImpl daoImpl = new V2ClusterDaoImpl(context);
				// The new row stores toUserId as its contacker id, the key StartAll looks up with
				// userid on later ticks.
				V2Cluster v2Cluster = new V2Cluster();
				v2Cluster.setContackerId(toUserId);
				v2Cluster.setUserId(toUserId);
				v2Cluster.setTaskId(result.taskId);
				daoImpl.insert(v2Cluster);
				taskid = result.taskId;
				startConnectionTime = System.currentTimeMillis();
				if (CleanUtil.isAsynctaskFinished(sendLocalityServerTask))
					sendLocalityServerTask = new HeartMessageTask(taskid, toUserId).execute();
			} else {
				// No row is inserted on failure, so a later tick's StartAll will go through the
				// setup path again.
				taskid = "0";
			}
		}
	}

}
