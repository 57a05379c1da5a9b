/*
 * Asks one NTP server for the current time and returns the server's transmit timestamp in
 * milliseconds since the epoch. The server comes from a system property that is read again on
 * every call.
 */
package com.syrolor.util.ntpdate;

import java.net.InetAddress;
import java.time.Duration;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

/**
 * NTP 网络时间客户端，协议由 commons-net 完成
 */
public class NtpClient {

	/**
	 * NTP 服务器地址的设置（系统属性），默认为公共 NTP 池
	 */
	public static final String HOST_PROPERTY = "com.syrolor.ntp.host";
	public static final String DEFAULT_HOST = "pool.ntp.org";
	private static final Duration TIMEOUT = Duration.ofSeconds(3); // 等待应答的时间

	/**
	 * 向 NTP 服务器（UDP 123 端口）取时间，单位毫秒；超时无应答则抛出异常
	 */
	public static long getNetDateTime() throws Exception {
		NTPUDPClient client = new NTPUDPClient();
		// The timeout is applied when the socket is opened, so it must be set before open.
		client.setDefaultTimeout(TIMEOUT);
		try {
			client.open();
			TimeInfo info = client.getTime(InetAddress.getByName(System.getProperty(HOST_PROPERTY, DEFAULT_HOST)));
			// The result is the server's send time as received; the local clock is not used.
			return info.getMessage().getTransmitTimeStamp().getTime();
		} finally {
			// Also closes the UDP socket when getTime times out or throws.
			client.close();
		}
	}
}
