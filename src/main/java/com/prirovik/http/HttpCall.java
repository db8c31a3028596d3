/*
 * Builds an HttpURLConnection from the request's URL and headers, lets the optional preprocessor
 * adjust it, reads the status, message, headers and whole body, and passes the response through
 * each processor in list order. Any exception along the way, including one thrown by a processor,
 * replaces the response with code -1 and a LoadError holding the exception text. The volatile
 * cancelled flag and connection field are shared between the worker thread and cancel(), which may
 * run on another thread.
 */
package com.prirovik.http;

import android.os.Handler;
import android.os.Looper;

import com.prirovik.http.processor.Processor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs one HttpRequest over HttpURLConnection on a background thread and hands the processed
 * response to the request's listener on the thread that called execute() (its looper, else the
 * main one). After cancel() nothing is delivered.
 */
public class HttpCall {
    /**
     * One cached pool serves every HttpCall; idle threads are reused, and as daemon threads they
     * do not keep the JVM from exiting.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "HttpCall");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final HttpRequest request;
    /**
     * The looper is picked when the HttpCall is constructed, so responses go to the constructing
     * thread's looper, or to the main one if that thread has none.
     */
    private final Handler handler = new Handler(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    public HttpCall(HttpRequest request) {
        this.request = request;
    }

    public void execute() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final HttpResponse response = perform();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the delivery thread, so a cancel() that lands after the
                        // network work but before this runs still drops the response.
                        if (!cancelled && request.listener != null) {
                            request.listener.onResponse(request, response);
                        }
                    }
                });
            }
        });
    }

    public void cancel() {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            // Disconnecting here may make a read blocked in perform() fail; the error response
            // that follows is then dropped by the cancelled check.
            c.disconnect();
        }
    }

    private HttpResponse perform() {
        HttpResponse response;
        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request.preprocessor != null) {
                request.preprocessor.prepare(request, connection);
            }
            int code = connection.getResponseCode();
            // Status 400 and above is read from the error stream, which may be null; read() turns
            // that into a null raw body.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            response = new HttpResponse(code, connection.getResponseMessage(), connection.getHeaderFields(), read(in));
            for (Processor processor : request.processors) {
                processor.process(request, response);
            }
        } catch (Exception e) {
            response = new HttpResponse(-1, e.toString(), null, null);
            response.setError(new LoadError(-1, e.toString()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }

    private static byte[] read(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
