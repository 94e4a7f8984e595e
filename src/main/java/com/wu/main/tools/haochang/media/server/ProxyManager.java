package com.wu.main.tools.haochang.media.server;

import android.text.TextUtils;

import com.dravoza.haochang.tools.log.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;

public class ProxyManager
{
	
	private static final boolean DEBUG      = true;
	private static final String  TAG        = ProxyManager.class.getSimpleName();
	private String               mHost;
	private int                  mPort;
	private Proxy                mProxyServer;
	private static ProxyManager  proxyServerManager;
	
	private static ProxyManager instance()
	{
		if (proxyServerManager == null)
		{
			synchronized (ProxyManager.class)
			{
				if (proxyServerManager == null)
				{
					proxyServerManager = new ProxyManager();
				}
			}
		}
		
		return proxyServerManager;
	}
	
	private ProxyManager()
	{
		super();
	}
	
	public static void startServer()
	{
		instance().start();
	}
	
	public static void stopServer()
	{
		instance().stop();
	}
	
	public static String generateUrl(final String urlOrFilePath)
	{
		return instance().generateMediaPlayerDataSource(urlOrFilePath);
	}
	
	/**
	 * The break exits only the inner loop, so a later interface overwrites the address found on an
	 * earlier one.
	 */
	private String getLocalIp()
	{
		String returnValue = null;
		
		try
		{
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
			{
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
				        .hasMoreElements();)
				{
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress())
					{
						returnValue = inetAddress.getHostAddress();
						break;
					}
				}
			}
		}
		catch (SocketException ex)
		{
			Logger.e(TAG, "获取本地 IP 异常", ex);
			returnValue = null;
		}
		return returnValue;
	}
	
	private int getLocalPort() throws IOException
	{
		int returnValue = -1;
		int tempPort = 10240;
		
		while (returnValue == -1)
		{
			Socket tempSocket = new Socket();
			
			try
			{
				tempSocket.bind(new InetSocketAddress("127.0.0.1", tempPort));
				tempSocket.close();
				
				returnValue = tempPort;
				break;
			}
			catch (IOException e)
			{
				;
			}
			finally
			{
				if (returnValue == -1)
				{
					if (DEBUG)
					{
						Logger.d(TAG, "检测到端口被占用:" + tempPort);
					}
					tempPort++;
					
					if (tempPort > 65535)
					{
						throw new IOException("检测端口范围超限");
					}
				}
			}
		}
		
		return returnValue;
	}
	
	private void start()
	{
		if (mProxyServer == null)
		{
			boolean isDebug = true;
			try
			{
				if (TextUtils.isEmpty(mHost))
				{
					mHost = "127.0.0.1";
				}
				
				mPort = getLocalPort();
				
				mProxyServer = new Proxy(mHost, mPort, isDebug);
				mProxyServer.start(1000 * 30, false);
				if (DEBUG)
				{
					Logger.i(TAG, "代理服务器启动 @ " + mHost + ":" + mPort);
				}
			}
			catch (IOException ioe)
			{
				if (DEBUG)
				{
					Logger.i(TAG, "Couldn't start server:\n" + ioe);
				}
				// stop() acts only if mProxyServer was set, so a failure in getLocalPort keeps the
				// singleton and a later startServer tries again.
				stop();
			}
		}
	}
	
	private void stop()
	{
		if (mProxyServer != null)
		{
			// Clearing the field before proxy.stop() makes generateMediaPlayerDataSource return
			// null from that point on.
			final Proxy proxy = mProxyServer;
			mProxyServer = null;
			
			proxy.stop();
			proxyServerManager = null;
		}
	}
	
	private String generateMediaPlayerDataSource(final String urlOrFileAbsolutePath)
	{
		String returnValue = null;
		
		if (mProxyServer != null && mProxyServer.isAlive())
		{
			returnValue = mProxyServer.getGenerateUrl(urlOrFileAbsolutePath);
		}
		
		return returnValue;
	}
	
}
