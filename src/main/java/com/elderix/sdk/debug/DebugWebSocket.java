package com.elderix.sdk.debug;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * A WebSocket to the debug server, on OkHttp. Creating one starts the connection; the connect
 * listener hears once whether it opened. Text frames go to the message listener; OkHttp answers
 * the server's pings itself, so the pong listener hears nothing.
 */
public class DebugWebSocket {
	public interface ConnectListener {
		void onConnectResult(Exception exception, DebugWebSocket socket);
	}

	public interface MessageListener {
		void onMessage(String message);
	}

	public interface PongListener {
		void onPong(String message);
	}

	private static final OkHttpClient client = new OkHttpClient();
	private WebSocket socket;
	private volatile MessageListener messageListener;
	private volatile PongListener pongListener;

	public DebugWebSocket(String url, String protocol, final ConnectListener connectListener) {
		Request request = new Request.Builder().url(url).header("Sec-WebSocket-Protocol", protocol).build();
		this.socket = client.newWebSocket(request, new WebSocketListener() {
			@Override
			public void onOpen(WebSocket webSocket, Response response) {
				connectListener.onConnectResult(null, DebugWebSocket.this);
			}

			@Override
			public void onMessage(WebSocket webSocket, String text) {
				MessageListener listener = messageListener;
				if (listener != null) listener.onMessage(text);
			}

			@Override
			public void onFailure(WebSocket webSocket, Throwable t, Response response) {
				connectListener.onConnectResult(t instanceof Exception ? (Exception) t : new Exception(t), null);
			}
		});
	}

	public void setMessageListener(MessageListener listener) { this.messageListener = listener; }
	public void setPongListener(PongListener listener) { this.pongListener = listener; }

	public boolean send(String text) {
		return socket.send(text);
	}

	public void close() {
		socket.close(1000, null);
	}
}
