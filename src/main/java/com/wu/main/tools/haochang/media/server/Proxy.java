/*
 * Runs a local NanoHTTPD server that a media player reads songs and videos through. getGenerateUrl
 * packs a remote URL or a local file path, Base64-encoded, into a local URL; serve decodes it with
 * getProxyRequestEx, refuses paths containing "../" and any method other than GET, and sends the
 * request down an online or offline path. An online request is served from a finished cache file,
 * from a cache file still being written (reads wait for bytes to arrive), or by relaying a fresh
 * connection to the origin. An offline request is served only for a path that getGenerateUrl
 * registered in mOfflinePaths. start and stop add and remove the listener for player data source
 * changes, and each change tells the cache manager to stop caching that file name.
 */
package com.wu.main.tools.haochang.media.server;

import android.text.TextUtils;
import android.util.Base64;

import com.dravoza.haochang.tools.log.Logger;
import com.wu.main.app.utils.NetworkUtils;
import com.wu.main.tools.haochang.event.EventObserver;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response.IStatus;
import fi.iki.elonen.NanoHTTPD.Response.Status;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Proxy extends NanoHTTPD implements EventObserver {

    private static final String TAG = Proxy.class.getSimpleName();

    /**
     * Static, and each constructor call overwrites it, so the most recently built proxy sets
     * logging for every instance and for the static log helpers.
     */
    static boolean isDebug;
    private final MediaCacheManager mMediaCacheManager;
    /**
     * Local paths registered by getGenerateUrl. It is synchronized because it is filled by the
     * caller of getGenerateUrl and read by serveOffline on NanoHTTPD's request threads.
     */
    private final Set<String> mOfflinePaths = Collections.synchronizedSet(new HashSet<String>());

    /**
     * 服务器信息
     * 主机地址 和 HTTP 端口号
     */
    protected Proxy(String host, int port, boolean isDebug) {
        super(host, port);
        Proxy.isDebug = isDebug;
        mMediaCacheManager = new MediaCacheManager(isDebug);
    }

    /**
     * Logs only in debug mode, and the throwable goes to the log with the message.
     */
    static void logout(String info, Throwable e) {
        if(isDebug) {
            Logger.d(TAG, info, e);
        }
    }

    static void logout(String info) {
        if(isDebug) {
            Logger.d(TAG, info);
        }
    }

    /**
     * In debug mode it logs info with the exception at debug level. Otherwise it logs only info2
     * at info level, without the exception.
     */
    static void logout(String info, String info2, Exception e){
        if(isDebug)
            Logger.d(TAG, info, e);
        else
            Logger.i(TAG, info2);
    }

    @Override
    public void start(int timeout, boolean daemon) throws IOException {
        // The listener is registered before the socket starts accepting, so no data source change
        // can be missed while requests are already being served.
        EventProxy.addEventListener(this, IEventConstant.EVENT_PLAYER_DATASOURCE_CHANGE);
        super.start(timeout, daemon);
    }

    @Override
    public void stop() {
        // Unregisters first, so no stop event reaches the cache manager while the server is
        // shutting down.
        EventProxy.removeEventListener(this);
        super.stop();
    }

    /**
     * Used for error replies: an empty text/plain body, with keep-alive off so the connection
     * closes after the status is sent.
     */
    private Response newResponse(IStatus status) {
        Response response = newResponseInFixedLength(status, "text/plain", null);
        response.setKeepAlive(false);
        return response;
    }

    private Response newResponseInFixedLength(IStatus status, String mimeType, String message) {
        Response response = newFixedLengthResponse(status, mimeType, message);
        response.addHeader("Accept-Ranges", "bytes");
        return response;
    }

    /**
     * Serves a whole file or part of one. With a Range header it uses the pair from ProxyUtils as
     * start and end, where a negative end means "to the end of the file". Without a Range header
     * it asks the cache manager to cache the request. Example: for a 1000-byte file, start 200 and
     * end -1 give endAt 999, newLen 800 and Content-Range "bytes 200-999/1000". The method returns
     * null if the file can't be opened, and serve turns that null into 404.
     */
    private Response newResponse(Map<String, String> requestHeader, ProxyRequestEx info, File file) {
        Response returnValue = null;
        long startFrom = 0;
        long endAt = -1;
        long fileLen = file.length();
        String range = requestHeader.get("range");
        if (!TextUtils.isEmpty(range)) {
            long[] ranges = ProxyUtils.getResolveRangeInfoFromRequestHeader(range);
            startFrom = ranges[0];
            endAt = ranges[1];
        } else {
            mMediaCacheManager.onCache(info);
        }
        if (endAt < 0) {
            endAt = fileLen - 1;
        }
        long newLen = endAt - startFrom + 1;
        // A start past the end would give a negative length, so the body length is clamped to 0.
        if (newLen < 0) {
            newLen = 0;
        }

        FileInputStream fis = null;
        boolean isIoError = false;
        try {
            fis = new FileInputStream(file);
            // Moves the stream to the range start, so the body begins at startFrom.
            fis.skip(startFrom);
        } catch (FileNotFoundException e) {
            isIoError = true;
            logout("FileNotFoundException ...", e);
        } catch (IOException e) {
            isIoError = true;
            logout("IOException ...", e);
        } finally {
            // On any open or skip failure the stream is closed and set to null, which makes the
            // method return null.
            if (isIoError) {
                if (fis != null) {
                    try {
                        fis.close();
                        fis = null;
                    } catch (IOException e) {
                        fis = null;
                    }
                }
            }
        }

        if (fis != null) {
            // 200 OK for a plain request, 206 Partial Content when a Range header was sent;
            // Content-Range is added only in the 206 case.
            returnValue = newFixedLengthResponse(
                    TextUtils.isEmpty(range) ? Status.OK : Status.PARTIAL_CONTENT,
                    info.getMimeType(), fis, newLen);
            returnValue.addHeader("Accept-Ranges", "bytes");
            returnValue.addHeader("Content-Length", "" + newLen);
            if(!TextUtils.isEmpty(range)) {
                returnValue.addHeader("Content-Range", "bytes " + startFrom + "-" + endAt + "/" + fileLen);
            }
        }
        return returnValue;
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri().trim();
        Response returnValue = null;
        logout(session.getMethod() + " '" + uri + "' ");
        // Turns platform separators into '/' and drops the query string before the "../" check, so
        // a query can't cause or hide a match.
        uri = uri.replace(File.separatorChar, '/').trim();
        if(uri.indexOf('?') >= 0){
            uri = uri.substring(0, uri.indexOf('?'));
        }
        if(uri.contains("../")) {
            logout("非法路径请求\t被拒绝");
            returnValue = newResponse(Status.FORBIDDEN);
        } else if(session.getMethod() != Method.GET) {
            logout("非法请求方式\t被拒绝");
            returnValue = newResponse(Status.METHOD_NOT_ALLOWED);
        } else {
            // Online or offline is decided by whether the decoded URL begins with "http".
            if(getProxyRequestEx(session).isOnline()) {
                returnValue = serveOnline(session);
            } else {
                //处理本地资源
                logout("串本地资源");
                returnValue = serveOffline(session);
            }
            // Both serve paths return null for anything they can't serve, and it becomes 404.
            if(returnValue == null) {
                logout("非法请求\t被拒绝");
                returnValue = newResponse(Status.NOT_FOUND);
            }
        }
        return returnValue;
    }

    /**
     * Tries three sources in order. A cache file that already exists is served whole. With no
     * network, nothing is served (404). Otherwise the cache manager starts or joins caching and
     * returns a shared ProxyResponseEx. The request is served from that growing cache file if its
     * start has already arrived, and from a new origin connection if not. A
     * MediaCacheManagerException also yields null.
     */
    private Response serveOnline(IHTTPSession session) {
        Response returnValue = null;
        Map<String, String> headers = session.getHeaders();
        try {
            if(headers != null) {
                File cacheFile = mMediaCacheManager.getCacheFile(getProxyRequestEx(session));
                if (cacheFile.exists()) {
                    logout("发现缓存资源存在...直接串文件流");
                    logout(cacheFile.getAbsolutePath());
                    returnValue = newResponse(session.getHeaders(), getProxyRequestEx(session), cacheFile);
                } else {
                    logout("未发现缓存资源存在...");

                    // With no network, returnValue stays null, and serve answers 404.
                    if (NetworkUtils.getNetWorkState() == NetworkUtils.NetWorkEnum.NETWORK_UNAVAILABLE) {
                        logout("\t发现网络不可用....在线资源请求停止");
                    } else {
                        ProxyResponseEx responseInfo = mMediaCacheManager.onCache(getProxyRequestEx(session), session.getHeaders());
                        if(null != responseInfo && !responseInfo.isCancel()){
                            // The request that started caching blocks on the shared info object
                            // until another thread calls notify on it. An interrupt only ends the
                            // wait early.
                            if(responseInfo.isFirstProcess()){
                                synchronized (responseInfo) {
                                    logout("已经锁.... Response");
                                    try {
                                        responseInfo.wait();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    logout("已经解锁....获取到在线  Response");
                                }
                            }
                            logout("已经锁.... 特殊 range");
                            long[] ranges = ProxyUtils.getResolveRangeInfoFromRequestHeader(session.getHeaders().get("range"));
                            // Compares the requested start with the bytes received so far.
                            // Example: with 500000 bytes received, a range starting at 300000 is
                            // served from the cache file, and one starting at 2000000 goes to the
                            // origin.
                            if(ranges[0] <= responseInfo.getResponseLength()){
                                logout("映射正在缓存文件流...开始");
                                Map<String, List<String> > onlineHeaders = responseInfo.getOnlineHeaderFields();
                                InputStream is = responseInfo.getCacheFileInputStream();
                                if(is != null && onlineHeaders != null) {
                                    long startFrom = ranges[0];
                                    long endAt = ranges[1];
                                    // The total in Content-Range, and the end of an open-ended
                                    // range, come from the cache file length, not from the bytes
                                    // received so far.
                                    long totalLen = responseInfo.getCacheFileLength();
                                    if (endAt < 0) {
                                        endAt = totalLen - 1;
                                    }
                                    long newLen = endAt - startFrom + 1;
                                    if (newLen < 0) {
                                        newLen = 0;
                                    }
                                    boolean isIoError = false;
                                    try {
                                        logout("startFrom >>>" + startFrom);
                                        // Moves the cache file stream to the requested start; if
                                        // it fails, the stream is closed and the request gets 404.
                                        long skipCount = is.skip(startFrom);
                                        logout("skipCount >>>" + skipCount);
                                    } catch (FileNotFoundException e) {
                                        isIoError = true;
                                        logout("FileNotFoundException ...", e);
                                    } catch (IOException e) {
                                        isIoError = true;
                                        logout("IOException ...", e);
                                    } finally {
                                        if (isIoError) {
                                            if (is != null) {
                                                try {
                                                    is.close();
                                                    is = null;
                                                } catch (IOException e) {
                                                    is = null;
                                                }
                                            }
                                        }
                                    }
                                    if (is != null) {
                                        returnValue = newFixedLengthResponse(
                                                Status.PARTIAL_CONTENT,
                                                getProxyRequestEx(session).getMimeType(), is, newLen);
                                        // The start offset and info object let Response.send wrap
                                        // the stream so reads never pass the bytes already
                                        // received.
                                        returnValue.setRangeStartPos(startFrom);
                                        returnValue.setProxyResponseInfo(responseInfo);
                                        // Copies the first value of each origin header except
                                        // Host. The range headers added below come after the
                                        // copied ones, so they replace same-named origin values.
                                        for (String hkey : onlineHeaders.keySet()) {
                                            if (hkey != null && onlineHeaders.get(hkey) != null) {
                                                logout("映射正在缓存文件流...云端反馈 >>>\t\t\t" + hkey + ":" + onlineHeaders.get(hkey).get(0));
                                                if (!hkey.equalsIgnoreCase("host"))
                                                    returnValue.addHeader(hkey, onlineHeaders.get(hkey).get(0));
                                            }
                                        }
                                        returnValue.addHeader("Accept-Ranges", "bytes");
                                        returnValue.addHeader("Content-Length", "" + newLen);
                                        returnValue.addHeader("Content-Range", "bytes " + startFrom + "-" + endAt + "/" + totalLen);
                                        // Only an origin header of that name that was copied over
                                        // is rewritten, with the value "NETWORK 206".
                                        if (!TextUtils.isEmpty(returnValue.getHeader("X-Android-Response-Source"))) {
                                            returnValue.addHeader("X-Android-Response-Source", "NETWORK 206");
                                        }
                                        if(isDebug) {
                                            Map<String, String> newheaders = returnValue.getHeader();
                                            for (String hkey : newheaders.keySet()) {
                                                logout("映射正在缓存文件流...实际反馈   >>>\t\t\t" + (hkey == null ? "*" : hkey + ":") + newheaders.get(hkey));
                                            }
                                        }
                                    }
                                }
                            } else {
                                logout("内存映射在线流...开始...not in range");
                                HttpURLConnection connection = null;
                                boolean isNeedBandwidthSupport = false;
                                // The special case fires when the start is exactly 262144 bytes
                                // (256 KiB) before the cache file length. Example: a length of
                                // 5000000 and a start of 4737856. The flag is saved on the shared
                                // info object, and the matching listener is attached to the
                                // response in the finally block.
                                if(responseInfo.getCacheFileLength()>0 &&
                                        ranges[0] == responseInfo.getCacheFileLength()-262144L){
                                    //android 5.0下音频请求第二个包错误
                                    logout("发现 android 5.0 音频 第二个请求.事件通知");
                                    isNeedBandwidthSupport = true;
                                    responseInfo.setNeedBandwidthSupport(isNeedBandwidthSupport);
                                }
                                try {
                                    // The connection is registered with the shared info object,
                                    // and the finally block unregisters it if no response gets
                                    // built.
                                    connection = (HttpURLConnection) new URL(getProxyRequestEx(session).getUrl()).openConnection();
                                    responseInfo.addOnlineHttpURLConnection(connection);
                                    if (session.getHeaders() != null) {
                                        for (String hkey : session.getHeaders().keySet()) {
                                            // Every client header except Host is forwarded, so the
                                            // client's Range reaches the origin unchanged.
                                            if(!hkey.equalsIgnoreCase("host")){
                                                connection.setRequestProperty(hkey, session.getHeaders().get(hkey));
                                                logout("内存映射在线流.转发头信息   >>>\t\t\t" + hkey + ":" + session.getHeaders().get(hkey));
                                            }
                                        }
                                    }
                                    // Connect and read each time out after 30 seconds, which ends
                                    // in an IOException and a null result.
                                    connection.setConnectTimeout(30000);
                                    connection.setReadTimeout(30000);
                                    connection.connect();
                                    int code = connection.getResponseCode();
                                    logout("内存映射在线流...ResponseCode:" + code);
                                    // Status.lookup gives null for codes NanoHTTPD doesn't define.
                                    // Only a known 2xx code on a request that isn't cancelled
                                    // produces a response; anything else falls through to 404.
                                    IStatus status = Status.lookup(code);
                                    if (code >= 200 && code < 300 && (status != null) && !responseInfo.isCancel()) {
                                        Map<String, List<String>> httpResponseHeader = connection.getHeaderFields();
                                        InputStream inputStreamOfCacheHttpConnection = connection.getInputStream();
                                        // Chunked, with the origin stream passed straight through
                                        // and its length not set, so the body is relayed as it
                                        // arrives.
                                        returnValue = newChunkedResponse(status, getProxyRequestEx(session).getMimeType(), inputStreamOfCacheHttpConnection);
                                        // The null key stands for the origin's status line. It is
                                        // logged as "*" but never copied as a header.
                                        for (String hkey : httpResponseHeader.keySet()) {
                                            logout("内存映射在线流...云端反馈   >>>\t\t\t" + (hkey == null ? "*" : hkey + ":") + httpResponseHeader.get(hkey).get(0));
                                            if (hkey != null) {
                                                returnValue.addHeader(hkey, httpResponseHeader.get(hkey).get(0));
                                            }
                                        }
                                    }
                                } catch (MalformedURLException e) {
                                    logout("内存映射在线流...", e);
                                    isNeedBandwidthSupport = false;
                                } catch (IOException e) {
                                    logout("内存映射在线流...", e);
                                    isNeedBandwidthSupport = false;
                                } finally {
                                    // When no response was built, the connection is closed here.
                                    // Each exception from disconnect is logged and swallowed so
                                    // the unregister step still runs.
                                    if(null == returnValue) {
                                        if(null!= connection){
                                            try {
                                                connection.disconnect();
                                            } catch (IllegalStateException ex) {
                                                logout("IllegalStateException", "Connection Disconnect IllegalStateException", ex);
                                            } catch (ArrayIndexOutOfBoundsException ex) {
                                                logout("ArrayIndexOutOfBoundsException", "Connection Disconnect ArrayIndexOutOfBoundsException", ex);
                                            } catch (NullPointerException ex) {
                                                logout("NullPointerException", "Connection Disconnect NullPointerException", ex);
                                            } catch (Exception ex) {
                                                logout("Exception", "Connection Disconnect Exception", ex);
                                            }
                                            responseInfo.removeOnlineHttpURLConnection(connection);
                                        }
                                    } else {
                                        // The online listener is attached only when bandwidth
                                        // support is needed, and Response.close then calls
                                        // onResponseOnlineClose.
                                        returnValue.setResponseExOnlineListenter(isNeedBandwidthSupport?responseInfo.getResponseExOnlineListenter():null);
                                    }
                                    // Written back on every path. An exception while connecting
                                    // resets it to false, which overrides the true stored above.
                                    responseInfo.setNeedBandwidthSupport(isNeedBandwidthSupport);
                                }
                            }
                        }
                    }
                }
            }

        } catch (MediaCacheManagerException e) {
            logout("MediaCacheManagerException", e);
            returnValue = null;
        }
        return returnValue;
    }

    /**
     * A local file is served only if getGenerateUrl registered its exact path and the file exists.
     * Any exception is logged, and the null result becomes 404.
     */
    private Response serveOffline(IHTTPSession session) {
        Response returnValue = null;
        if (session.getHeaders() != null) {
            try {
                String path = getProxyRequestEx(session).getUrl();
                File file = new File(path);
                if (mOfflinePaths.contains(path) && file.exists()) {
                    logout("资源存在:" + file.getAbsolutePath());
                    returnValue = newResponse(session.getHeaders(), getProxyRequestEx(session), file);
                } else {
                    logout("资源不存在:" + file.getAbsolutePath());
                }
            } catch (Exception e) {
                logout("serveOffline", e);
            }
        }

        return returnValue;
    }

    /**
     * The request a generated url stands for: /audio|video/<Base64 of the url or file path>/<time>.
     * The file name, under which the song is cached, is the url's last segment.
     */
    private static ProxyRequestEx getProxyRequestEx(IHTTPSession session) {
        // Example: "/audio/<b64>/<millis>" splits into "", "audio", "<b64>" and "<millis>". Only
        // the second and third parts are used, and the timestamp is ignored. With fewer than three
        // parts the info object keeps its defaults.
        ProxyRequestEx info = new ProxyRequestEx();
        String[] parts = session.getUri().split("/");
        if (parts.length > 2) {
            // The decode flags match the ones getGenerateUrl uses to encode. The bytes are turned
            // into a String with the platform default charset, the same charset used by getBytes
            // when encoding.
            String url = new String(Base64.decode(parts[2], Base64.NO_PADDING | Base64.URL_SAFE | Base64.NO_WRAP));
            info.setUrl(url);
            info.setOriginalUrl(url);
            // Everything after the last '/', or the whole string if it has none.
            info.setFileName(url.substring(url.lastIndexOf('/') + 1));
            info.setOnline(url.toLowerCase(Locale.ENGLISH).startsWith("http"));
            info.setMv("video".equals(parts[1]));
        }
        return info;
    }

    /**
     * A new song (event 22) stops the caching of every other one.
     */
    private void onStopConnection(String fileName, String url) {
        // Only the file name is passed to the cache manager.
        mMediaCacheManager.stop(fileName);
    }

    /**
     * A null message gives an empty body with a declared length of 0.
     */
    public static Response newFixedLengthResponse(IStatus status, String mimeType, String message) {
        byte[] bytes = message == null ? new byte[0] : message.getBytes();
        return new Response(status, mimeType, new ByteArrayInputStream(bytes), bytes.length);
    }

    public static Response newFixedLengthResponse(IStatus status, String mimeType, InputStream data, long totalBytes) {
        return new Response(status, mimeType, data, totalBytes);
    }

    /**
     * A total length of -1 makes NanoHTTPD send the body with chunked transfer encoding.
     */
    public static Response newChunkedResponse(IStatus status, String mimeType, InputStream data) {
        return new Response(status, mimeType, data, -1);
    }

    /**
     * A response over a cache file still being written reads only what is cached, waiting for
     * the rest; closing a response tells its online listener.
     */
    static class Response extends NanoHTTPD.Response {
        /**
         * Copies every header added through addHeader, so serveOnline can list the final header
         * set in debug logging.
         */
        private final Map<String, String> header = new HashMap<String, String>();
        /**
         * Absolute file offset of the first byte the stream will give. The read wrapper in send
         * counts from it to compare with the bytes received.
         */
        private long rangeStartPos;
        private ProxyResponseEx proxyResponseInfo;
        private ProxyResponseEx.IResponseExOnlineListenter onlineListenter;

        Response(IStatus status, String mimeType, InputStream data, long totalBytes) {
            super(status, mimeType, data, totalBytes);
        }

        @Override
        public void addHeader(String name, String value) {
            super.addHeader(name, value);
            header.put(name, value);
        }

        Map<String, String> getHeader() {
            return header;
        }

        void setRangeStartPos(long rangeStartPos) {
            this.rangeStartPos = rangeStartPos;
        }

        void setProxyResponseInfo(ProxyResponseEx proxyResponseInfo) {
            this.proxyResponseInfo = proxyResponseInfo;
        }

        void setResponseExOnlineListenter(ProxyResponseEx.IResponseExOnlineListenter listenter) {
            this.onlineListenter = listenter;
        }

        @Override
        protected void send(OutputStream outputStream) {
            // The wrapper is installed only for responses given a ProxyResponseEx, which means
            // those streaming a cache file still being written.
            final ProxyResponseEx info = proxyResponseInfo;
            if (info != null) {
                setData(new FilterInputStream(getData()) {
                    private long pos = rangeStartPos;

                    @Override
                    public int read(byte[] b, int off, int len) throws IOException {
                        synchronized (info) {
                            // Waits on the shared info object in steps of at most one second,
                            // rechecking each time. It stops waiting once bytes past pos have
                            // arrived, caching is complete, or it is cancelled. An interrupt ends
                            // the body with -1.
                            while (pos >= info.getResponseLength() && !info.isResponseComplete() && !info.isCancel()) {
                                try {
                                    info.wait(1000);
                                } catch (InterruptedException e) {
                                    return -1;
                                }
                            }
                        }
                        // Caps each read at the bytes available past pos. Example: pos 1000, 1500
                        // received, len 4096 reads at most 500. When nothing is left, Math.max
                        // still allows 1, so a finished file reaches its end normally.
                        int read = super.read(b, off, (int) Math.min(len, Math.max(1, info.getResponseLength() - pos)));
                        // An end-of-stream -1 leaves pos unchanged.
                        pos += Math.max(read, 0);
                        return read;
                    }
                });
            }
            super.send(outputStream);
        }

        @Override
        public void close() throws IOException {
            // The stream is closed first, then the online listener, if one was attached in
            // serveOnline, is told.
            super.close();
            if (onlineListenter != null) {
                onlineListenter.onResponseOnlineClose();
            }
        }
    }

    /*************************************** 业务*******************************************/

    protected String getGenerateUrl(String url_or_filepath) {
        String returnValue = null;
        if (!TextUtils.isEmpty(url_or_filepath)) {
            boolean isVideo = false;
            String separator = "/";
            String scheme = "http";

            // The lowercased copy is used only for the prefix and suffix checks. The original
            // string is what gets registered and encoded.
            String  tempUrl = url_or_filepath.toLowerCase(Locale.getDefault());
            if(tempUrl.startsWith("http://") || tempUrl.startsWith("https://")) {
                if(tempUrl.endsWith(".mp4"))
                    isVideo = true;
            } else {
                mOfflinePaths.add(url_or_filepath);
                if(tempUrl.endsWith(".mp4_video")) {
                    isVideo = true;
                }
            }

            String encodeUrl = Base64.encodeToString(url_or_filepath.getBytes(), Base64.NO_PADDING | Base64.URL_SAFE | Base64.NO_WRAP);
            returnValue = String.format(Locale.ENGLISH, "%1$s://%2$s:%3$d" + separator + "%4$s" + separator + "%5$s"+ separator + "%6$d"
                    , scheme, getHostname(), getListeningPort(), (isVideo ? "video" : "audio"), encodeUrl, System.currentTimeMillis());
        }
        logout("构建URL:\n" + returnValue);
        return returnValue;
    }

    @Override
    public void onNotify(Object sender, int eventId, Object... args) {
        if (eventId == IEventConstant.EVENT_PLAYER_DATASOURCE_CHANGE) {
            if (args != null) {
                // The first argument is taken as the file name to stop caching. A second argument,
                // if present, is passed along as the URL.
                String fileName = args[0].toString();
                String url = null;
                if (args.length > 1)
                    url = args[1].toString();
                onStopConnection(fileName, url);
            }
        }
    }
}
