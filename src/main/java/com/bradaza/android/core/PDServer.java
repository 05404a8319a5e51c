/*
 * Fetches and posts data over HTTP with OkHttp. GetURLToFile streams a reply body into a file in
 * the app's files directory. GetURLToBuffer copies a reply into a caller's byte array and returns
 * a size or a negative code. PostMessage sends bytes and returns the reply. Two clients are built
 * lazily and kept in fields: a plain one for files and posts, and one whose network interceptor
 * wraps each body so that every read reports newly received bytes to ANDSetDownloaded.
 */
package com.bradaza.android.core;

import android.support.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.GzipSource;
import okio.Okio;
import okio.Source;

public class PDServer {
    private static final String TAG = "#PDSERVER:";
    private PDMainActivity mActivity;
    /**
     * Built on first use by newClient and shared by GetURLToFile and PostMessage; it has no
     * progress interceptor.
     */
    OkHttpClient client = null;
    /**
     * Built on first use by newClientProgress and used only by GetURLToBuffer, so only those
     * downloads report progress.
     */
    OkHttpClient clientProgress = null;

    public PDServer(PDMainActivity activity) {
        mActivity = activity;
    }


    /**
     * Returns the URL unchanged; each request method passes its URL through here before building
     * the request.
     */
    String OkHttpMakeSecure(String url) {
        return url;
    }

    /**
     * Builds the client only while the field is null, so the timeouts given on the first call stay
     * in force for every later caller, whatever they pass.
     */
    private OkHttpClient newClient(int connecttimeout, int timeout) {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(connecttimeout, TimeUnit.SECONDS)
                    .writeTimeout(timeout, TimeUnit.SECONDS)
                    .readTimeout(timeout, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
        }
        return client;
    }

    /**
     * Works like newClient but adds a network interceptor. A listener is made on each call, but
     * only the one made when the client is first built is wired in, so that one listener and its
     * bytesReadLast serve every download through this client.
     */
    private OkHttpClient newClientProgress(int connecttimeout, int timeout) {
        ProgressListener progresslistener = new ProgressListener() {
            private long bytesReadLast = 0L;

            // Turns running totals into deltas for ANDSetDownloaded: totals of 1024 then 3000
            // report 1024 then 1976. bytesReadLast starts again at 0 when a download is done.
            @Override
            public void update(long bytesRead, long contentLength, boolean done) {
                // report only the bytes received since the previous update
                if(bytesRead-bytesReadLast > 0)
                    mActivity.getNativeMethods().ANDSetDownloaded((int)(bytesRead-bytesReadLast));
                bytesReadLast = done ? 0L : bytesRead;
            }
        };

        if (clientProgress == null) {
            clientProgress = new OkHttpClient.Builder()
                    .connectTimeout(connecttimeout, TimeUnit.SECONDS)
                    .writeTimeout(timeout, TimeUnit.SECONDS)
                    .readTimeout(timeout, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .addNetworkInterceptor(new Interceptor() {
                        // Runs for each network response and swaps in a counting body before the
                        // caller reads it; at this level the body is counted as received, so a
                        // gzip reply is counted in compressed bytes.
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Response originalResponse = chain.proceed(chain.request());
                            return originalResponse.newBuilder()
                                    .body(new ProgressResponseBody(originalResponse.body(), progresslistener))
                                    .build();
                        }
                    })
                    .build();
        }
        return clientProgress;
    }

    /**
     * Wraps a response body so that reading it drives a ProgressListener; type and length come
     * from the wrapped body.
     */
    private static class ProgressResponseBody extends ResponseBody {

        private final ResponseBody responseBody;
        private final ProgressListener progressListener;
        private BufferedSource bufferedSource;

        public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
            this.responseBody = responseBody;
            this.progressListener = progressListener;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // The counting source is made once and cached, because a second one would restart its
            // total at zero.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(responseBody.source()));
            }
            return bufferedSource;
        }

        /**
         * Each read adds its count to a running total and reports that total: reads of 1024, 1024
         * and 952 bytes, then end of data, report 1024, 2048, 3000 and finally 3000 with done set.
         */
        private Source source(Source source) {
            return new ForwardingSource(source) {
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    // contentLength is passed on as the wrapped body gives it, -1 when OkHttp does
                    // not know it; the listener above ignores it.
                    progressListener.update(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            };
        }
    }

    /**
     * Receives one body's running byte total after each read, with done true on the read that
     * finds the end.
     */
    interface ProgressListener {

        void update(long bytesRead, long contentLength, boolean done);
    }

    /**
     * Saves the body under szFilename in the files directory, replacing any file of that name, and
     * returns the bytes written, or -1 if any exception is thrown. The status code is not checked,
     * so any body the server sends is saved.
     */
    public int GetURLToFile(String szURL, String szFilename, int connectTimeOut, int timeOut) {
        InputStream input = null;
        OutputStream output = null;
        byte data[] = new byte[1024];
        int count = 0;
        int totalcount = 0;

        szURL = OkHttpMakeSecure(szURL);

        client = newClient(connectTimeOut, timeOut);
        Request request = new Request.Builder().url(szURL).build();
        try {
            Response response = client.newCall(request).execute();

            input = new BufferedInputStream(response.body().byteStream());
            String filePath =  mActivity.getFilesDir().getAbsolutePath() + "/" + szFilename;
            output = new FileOutputStream(filePath);

            // read may return fewer than 1024 bytes; totalcount adds what each call returns, so a
            // 2500-byte body could arrive as 1024, 1024 and 452 and still total 2500.
            while ((count = input.read(data, 0, 1024)) != -1) {
                totalcount += count;
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();

        } catch (Exception e) {
            new StringBuilder("GetURLToFile Exception ").append(e.toString());
            return -1;
        }
        return totalcount;
    }

    /**
     * Gunzips the body and decodes it as UTF-8. Returns null when reading or decompressing fails,
     * for example on a body that is not valid gzip; GetURLToBuffer then fails on the null and
     * returns -1.
     */
    @Nullable
    private String unzip(ResponseBody in) {
        BufferedSource source;
        String body = null;
        try {
            source = Okio.buffer(new GzipSource(in.source()));
            body = source.readUtf8();
        } catch (IOException e) {
            new StringBuilder("unzip exception: ").append(e.toString());
        }
        return body;
    }

    /**
     * Byte form of unzip: same gzip decoding and no text decoding. A failure gives null, which
     * GetURLToBuffer also turns into -1.
     */
    @Nullable
    private byte[] unzipByte(ResponseBody in) {
        BufferedSource source;
        byte[] bytes = null;
        try {
            source = Okio.buffer(new GzipSource(in.source()));
            bytes = source.readByteArray();
        } catch (IOException e) {
            new StringBuilder("unzipByte Exception ").append(e.toString());
        }
        return bytes;
    }

    /**
     * True only for a Content-Encoding of gzip in any letter case; a missing header gives null,
     * which compares as false.
     */
    private boolean isZipped(final Response response) {
        return "gzip".equalsIgnoreCase(response.header("Content-Encoding"));
    }

    /**
     * Returns the number of bytes copied into responseBuffer, capped at maxsize. Otherwise it
     * returns -7 on 404, -6 for an unknown host or malformed URL, and -12 for timeout, socket, TLS
     * handshake or security errors. Any other status, an unrecognized media type or any other
     * exception gives -1.
     */
    public int GetURLToBuffer(String url, byte[] responseBuffer, int maxsize, int retry, int conntimeoutsec, int timeoutsec) {

        // Starting value; the switch overwrites it only for a 200 with a known type and for a 404.
        int retval = -1;
        url = OkHttpMakeSecure(url);

        new StringBuilder("GetURLToBuffer: ").append(url).append(" maxsize:").append(maxsize);
        try {
            long startTime, endTime;
            // The progress client reports bytes for this request to ANDSetDownloaded as the body
            // is read.
            clientProgress = newClientProgress(conntimeoutsec, timeoutsec);
            Request request;
            Response response;

            // Because gzip is requested here explicitly, OkHttp does not decompress the reply
            // itself, which is why the 200 branch checks Content-Encoding and unzips by hand.
            request = new Request.Builder()
                    .url(url)
                    .addHeader("Accept-Encoding", "gzip")
                    .build();
            startTime = System.currentTimeMillis();
            response = clientProgress.newCall(request).execute();
            endTime = System.currentTimeMillis();
            new StringBuilder("#OKHTTP URLToBuffer - ").append((endTime-startTime)/1000.0).append(" seconds");

            switch (response.code()) {
                case 200:
                    MediaType mediatype = response.body().contentType();
                    // The type is matched in one spelling: lower case, with no parameter but its
                    // charset, named "utf-8" for UTF-8 however it was spelled. A response without
                    // Content-Type makes mediatype null and ends in the catch-all with -1.
                    mediatype = MediaType.parse(mediatype.type() + "/" + mediatype.subtype() + (mediatype.charset() == null
                            ? "" : "; charset=" + mediatype.charset().name().toLowerCase(Locale.ROOT)));
                    // For text types the body is read as a string and then turned back into bytes,
                    // so the returned size counts the re-encoded bytes rather than the bytes
                    // received.
                    if(mediatype.equals(MediaType.parse("text/xml; charset=utf-8")) ||
                            mediatype.equals(MediaType.parse("text/xml")) ||
                            mediatype.equals(MediaType.parse("text/plain; charset=utf-8")) ||
                            mediatype.equals(MediaType.parse("text/plain")) ||
                            mediatype.equals(MediaType.parse("application/xml")) ||
                            mediatype.equals(MediaType.parse("application/xml; charset=utf-8"))) {
                        String body;
                        if (isZipped(response)) {
                            body = unzip(response.body());
                        } else {
                            // string() decodes with the charset from Content-Type, or with UTF-8
                            // when none is given.
                            body = response.body().string();
                        }

                        // getBytes() with no argument uses the platform default charset, which is
                        // UTF-8 on Android.
                        byte[] bodyBytes = body.getBytes();
                        retval = bodyBytes.length;
                        // A 5000-byte body with maxsize 4096 copies and returns 4096.
                        // responseBuffer must hold at least the returned size, or arraycopy throws
                        // and the catch-all returns -1.
                        if (retval>maxsize) {
                            new StringBuilder("Warning: Cropping response size(").append(retval).append(") to maxsize(").append(maxsize).append(")");
                            retval = maxsize;
                        }

                        new StringBuilder("Success: (TEXT) size:").append(retval).append(" url:").append(url);
                        System.arraycopy( bodyBytes, 0, responseBuffer, 0, retval);
                    }
                    else if(mediatype.equals(MediaType.parse("application/octet-stream; charset=utf-8")) ||
                            mediatype.equals(MediaType.parse("application/octet-stream"))){
                        byte[] bytes;
                        if(isZipped(response)) {
                            bytes = unzipByte(response.body());
                            retval = bytes.length;
                            if (retval>maxsize) {
                                new StringBuilder("Warning: Cropping response size(").append(retval).append(") to maxsize(").append(maxsize).append(")");
                                retval = maxsize;
                            }
                            new StringBuilder("Success: (BINARY) (GZIP) size:").append(retval).append(" url:").append(url);
                            System.arraycopy(bytes, 0, responseBuffer, 0, retval);


                        } else {
                            // The whole body is read into memory, so a reply without Content-Length
                            // is counted too, and only the first retval bytes are copied out.
                            bytes = response.body().bytes();
                            retval = bytes.length;
                            if (retval>maxsize) {
                                new StringBuilder("Warning: Cropping response size(").append(retval).append(") to maxsize(").append(maxsize).append(")");
                                retval = maxsize;
                            }
                            new StringBuilder("Success: (BINARY) size:").append(retval).append(" url:").append(url);
                            System.arraycopy(bytes, 0, responseBuffer, 0, retval);

                        }
                    } else {
                        // Any other media type copies nothing and leaves retval at -1.
                        new StringBuilder("Success: Warning UNKNOWN media type ").append(mediatype.toString());
                    }
                    break;
                case 404:
                    retval=-7;
                    new StringBuilder("Error:").append(response.code()).append(" Retry:").append(retry).append(" url:").append(url);
                    break;
                default:
                    break;
            }
        }
        catch (UnknownHostException uhe) {
            new StringBuilder("JAVA_ServerGetURLToBuffer UnknownHostException ").append(uhe.toString());
            return -6;
        }
        catch (SocketTimeoutException ste){
            new StringBuilder("JAVA_ServerGetURLToBuffer SocketTimeoutException ").append(ste.toString());
            return -12;
        }
        catch (SecurityException se) {
            new StringBuilder("JAVA_ServerGetURLToBuffer SecurityException ").append(se.toString());
            return -12;
        }
        catch (SSLHandshakeException she){
            new StringBuilder("JAVA_ServerGetURLToBuffer SSLHandshakeException ").append(she.toString());
            return -12;
        }
        catch (IllegalArgumentException ie) {
            new StringBuilder("JAVA_ServerGetURLToBuffer IllegalArgumentException ").append(ie.toString()).append("  Bad url? :").append(url);
            return -6;
        }
        catch (SocketException se) {
            new StringBuilder("JAVA_ServerGetURLToBuffer IllegalArgumentException ").append(se.toString()).append("  Bad url? :").append(url);
            return -12;
        }
        catch(Exception e) {
            new StringBuilder("JAVA_ServerGetURLToBuffer exception ").append(e.toString());
            retval=-1;

        }
        return retval;
    }

    /**
     * Sends data as a text/plain UTF-8 body. Returns the whole reply body on 200, with or without
     * Content-Length, and null on any other status. maxsize does not limit the result, and network
     * errors reach the caller as IOException.
     */
    public byte[] PostMessage(String url, byte[] data, int maxsize, int conntimeoutsec, int timeoutsec) throws IOException{
        int retval;
        Response response;
        byte[] bytes;
        url = OkHttpMakeSecure(url);

        new StringBuilder("PostMessage: ").append(url).append(" maxsize:").append(maxsize);
        // The plain client reports no download progress and keeps the timeouts of whichever call
        // built it.
        client = newClient(conntimeoutsec, timeoutsec);
        // The bytes are sent as given; the charset only labels them in Content-Type.
        RequestBody body = RequestBody.create( MediaType.parse("text/plain; charset=utf-8"), data);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        long startTime = System.currentTimeMillis();

        response = client.newCall(request).execute();
        int responseCode = response.code();
        long endTime = System.currentTimeMillis();
        new StringBuilder("#OKHTTP Post - ").append((endTime-startTime)/1000.0).append(" seconds");

        switch (responseCode) {
            case 200:
                // No Accept-Encoding is set here, so OkHttp asks for gzip itself and decompresses
                // transparently, and bytes() returns the decoded body.
                bytes = response.body().bytes();
                retval = bytes.length;

                new StringBuilder("Success:").append(responseCode).append(" size:").append(retval).append(" url:").append(url);

                return bytes;
            case 404:
                new StringBuilder("Error:").append(responseCode).append(" url:").append(url);
                break;
        }

        return null;
    }


}
