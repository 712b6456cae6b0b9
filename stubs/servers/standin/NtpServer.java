/*
 * Stand-in NTP server: answers SNTP requests on a localhost UDP port with its own clock shifted
 * by an offset given at its start, so a run can tell network time from the device clock.
 *
 * Start: java stubs/servers/standin/NtpServer.java [port] [offset in milliseconds]
 * (defaults 12300 and 3600000)
 */
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;

public class NtpServer {
    /** Seconds from 1900, where NTP time starts, to 1970. */
    private static final long SECONDS_1900_TO_1970 = 2208988800L;

    private final DatagramSocket socket;
    private final long offsetMillis;

    public NtpServer(int port, long offsetMillis) throws SocketException {
        this.offsetMillis = offsetMillis;
        socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "ntp-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void stop() {
        socket.close();
    }

    private void serve() {
        byte[] request = new byte[48];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(request, request.length);
                socket.receive(packet);
                long received = System.currentTimeMillis() + offsetMillis;
                ByteBuffer reply = ByteBuffer.allocate(48);
                // Leap indicator 0, the client's version, mode 4 (server); stratum 1.
                reply.put((byte) ((request[0] & 0x38) | 4)).put((byte) 1).put(request[2]).put((byte) -20);
                reply.putInt(0).putInt(0).put("LOCL".getBytes());
                putTimestamp(reply, received);
                // The originate timestamp is the client's transmit timestamp, given back as sent.
                reply.put(request, 40, 8);
                putTimestamp(reply, received);
                putTimestamp(reply, System.currentTimeMillis() + offsetMillis);
                socket.send(new DatagramPacket(reply.array(), 48, packet.getSocketAddress()));
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void putTimestamp(ByteBuffer buffer, long millis) {
        buffer.putInt((int) (millis / 1000 + SECONDS_1900_TO_1970));
        buffer.putInt((int) ((millis % 1000) * 0x100000000L / 1000));
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 12300;
        long offset = args.length > 1 ? Long.parseLong(args[1]) : 3600000L;
        NtpServer server = new NtpServer(port, offset);
        System.out.println("NTP stand-in on localhost:" + server.getPort() + ", offset " + offset + " ms");
        Thread.currentThread().join();
    }
}
