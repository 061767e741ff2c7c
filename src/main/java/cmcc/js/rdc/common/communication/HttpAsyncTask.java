/*
 * Performs one blocking HTTP GET or POST described by an InputParam and packs the body, the
 * Set-Cookie header or an error text into an OutputParam. getHTTPData can be called directly, or
 * run from doInBackground on a worker thread through execute. When a task is passed, it publishes
 * (bytes read, Content-Length) after each read, and onProgressUpdate forwards these to the
 * progress listener. onPostExecute hands the OutputParam to the completion listener; either
 * listener may be left null and is then skipped. Failures are never thrown: str_error is set to
 * "URL error" or "Network error" and the result fields stay unset.
 */
package cmcc.js.rdc.common.communication;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpAsyncTask extends
        AsyncTask<InputParam, Integer, OutputParam> {
    public static final int BUFFER_SIZE = 512;
    /**
     * 30000 ms, applied separately to connecting and to each read.
     */
    public static final int TIMEOUT = 1000 * 30;
    /**
     * When true, the URL, the POST body and the whole response body are written to the log.
     */
    public static final boolean DEBUG = true;
    private ICompleteListener LoadedListener;
    private IProgressListener ProgressListener;

    public OutputParam result;

    /**
     * 执行HTTP访问并获取数据。
     *
     * @param input 传入相关参数。
     * @param task  传入该HTTP辅助异步线程对象，用于更新进度的时候使用；<br/>
     *              如果不需要了解进度情况，也可不传入。
     * @return 返回HTTP访问结果。
     */
    public static OutputParam getHTTPData(final InputParam input, HttpAsyncTask task) {

        OutputParam output = new OutputParam();

        URL url;
        try {
            // A malformed URL returns early with "URL error" before any connection is opened.
            url = new URL(input.url);
        } catch (MalformedURLException e) {
            output.str_error = new String("URL error");
            if (DEBUG)
                Log.e("CommonLib", "[HTTP] URL parse error");
            return output;
        }

        HttpURLConnection conn = null;
        try {
            if (DEBUG)
                Log.d("CommonLib", "[HTTP] Accessing: " + url.toString());

            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Only POST enables a request body; InputParam has already reduced method to exactly
            // "POST" or "GET".
            conn.setDoOutput(input.method.equals("POST"));
            conn.setUseCaches(false);
            conn.setRequestMethod(input.method);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            // Requests an uncompressed body, so the bytes counted while reading correspond to the
            // Content-Length used as the progress total.
            conn.setRequestProperty("Accept-Encoding", "identity");

            if (input.method.equals("POST")) {
                if (DEBUG)
                    Log.v("CommonLib", "[HTTP][POST] "
                            + new String(input.postdata));

                // postdata must be non-null for POST; a null array throws here and is reported by
                // the catch below as "Network error".
                conn.setRequestProperty("Content-Length",
                        String.valueOf(input.postdata.length));
                conn.setRequestProperty("Content-Type", input.contenttype);
                if (DEBUG)
                    Log.v("CommonLib", "[HTTP][Content-Type] "
                            + input.contenttype);
                // Cookies are attached only on the POST path.
                if (input.cookies != null)
                    conn.setRequestProperty("Cookie", input.cookies);

                // getOutputStream opens the connection and sends the body, so connect() below has
                // nothing left to do for POST.
                DataOutputStream outStream = new DataOutputStream(
                        conn.getOutputStream());
                outStream.write(input.postdata);
                outStream.flush();
                outStream.close();
            }

            conn.connect();

            // Any status other than 200 throws into the catch below and is reported as "Network
            // error", with no body kept.
            if (conn.getResponseCode() != 200) {
                throw new RuntimeException("Get URL failed, response code:"
                        + conn.getResponseCode() + "!");
            }

            InputStream inputStream = conn.getInputStream();
            Integer readedBytes = 0;
            // getContentLength returns -1 when the server sends no length, so listeners can
            // receive -1 as the total.
            Integer totalBytes = conn.getContentLength();

            /*
             * TODO 这里直接使用ByteArrayOutputStream而不做任何验证，可能存在风险。
             */
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] data = new byte[BUFFER_SIZE];
            int length = -1;

            while ((length = inputStream.read(data, 0, BUFFER_SIZE)) != -1) {

                // A running total, published after each chunk as (readedBytes, totalBytes).
                readedBytes += length;

                // 更新当前下载进度。
                if (task != null)
                    task.publishProgress(readedBytes, totalBytes);

                outStream.write(data, 0, length);

            }

            if (DEBUG)
                Log.d("CommonLib", "[HTTP] Finished loading");

            if (DEBUG)
                Log.v("CommonLib",
                        "[HTTP][GET] "
                                + new String(outStream.toByteArray(), "UTF-8"));

            // Keeps the Set-Cookie header so a caller can send it back through InputParam.cookies.
            if (conn.getHeaderField("Set-Cookie") != null)
                output.cookies = new String(conn.getHeaderField("Set-Cookie"));

            // "Array" keeps the raw bytes; any other resulttype decodes the body as UTF-8 text.
            if (input.resulttype.equals("Array"))
                output.result_bytes = (byte[]) outStream.toByteArray().clone();
            else
                output.result_string = new String(outStream.toByteArray(),
                        "UTF-8");

        } catch (Exception e) {
            // Any failure during connecting, the status check or reading ends here, and any partly
            // read body is discarded.
            output.str_error = new String("Network error");
            Log.e("CommonLib", "[HTTP] Network error (" + e.getMessage() + ")");
            e.printStackTrace();
            return output;
        } finally {
            // Runs after both the normal path and the early return in the catch, so the connection
            // is always released.
            if (conn != null)
                conn.disconnect();
        }

        return output;
    }

    @Override
    protected OutputParam doInBackground(InputParam... input) {

        OutputParam output;

        // Only the first InputParam is used; any further arguments are ignored.
        output = getHTTPData(input[0], this);

        return output;
    }

    @Override
    protected void onPostExecute(OutputParam output) {
        if (LoadedListener != null)
            LoadedListener.LoadComplete(output);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // The two values arrive in the order publishProgress sent them: current bytes, then total.
        if (ProgressListener != null)
            ProgressListener.UpdateProgress(progress[0], progress[1]);
    }

    public void setLoadComplete(ICompleteListener handler) {
        LoadedListener = handler;
    }

    public void setUpdateProgress(IProgressListener handler) {
        ProgressListener = handler;
    }

    public interface ICompleteListener {
        void LoadComplete(OutputParam output);
    }

    public interface IProgressListener {
        void UpdateProgress(Integer current, Integer total);
    }
}
