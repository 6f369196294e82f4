/*
 * Runs a minimal HTTP responder for tests on one background thread. The thread accepts loopback
 * connections one at a time, reads request lines up to the blank line that ends the headers, and
 * counts the request. It then writes a fixed reply with the chosen status and a two-byte body.
 * Closing the socket makes accept throw, which ends the thread.
 */
package cn.jpush.android;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/** A loopback HTTP server that, unlike the JDK's, takes a header with a blank name; it answers each request with its status and "ok". */
public final class LenientServer implements AutoCloseable {
  /**
   * Counts requests whose headers were read in full; tests read it to check how many requests
   * reached the server.
   */
  public final AtomicInteger hits = new AtomicInteger();
  private final ServerSocket socket;

  public LenientServer(int status) throws IOException {
    // Port 0 lets the system choose a free port. The backlog is 50, and binding to loopback keeps
    // the server off other interfaces.
    socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    new Thread(() -> {
      while (true) {
        try (Socket s = socket.accept()) {
          BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
          // Reading stops at the first empty line, which ends the headers; any request body is
          // left unread.
          while (!in.readLine().isEmpty()) {}
          hits.incrementAndGet();
          // Content-Length 2 matches the body "ok". Connection: close tells the client not to
          // reuse the socket, which try-with-resources closes after the write.
          s.getOutputStream().write(("HTTP/1.1 " + status + " X\r\nContent-Type: text/plain; charset=UTF-8\r\n"
              + "Content-Length: 2\r\nConnection: close\r\n\r\nok").getBytes(StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
          // Any IOException ends the thread, including the one accept throws after close, so no
          // further requests are served.
          return;
        }
      }
    }).start();
  }

  public String url(String path) {
    // Uses the host name localhost while the socket is bound to the loopback address.
    return "http://localhost:" + socket.getLocalPort() + path;
  }

  @Override
  public void close() throws IOException {
    socket.close();
  }
}
