package no.qualaza.commons.util;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Test connectivity against the specified host.
 */
@SuppressWarnings("WeakerAccess")
public class Host {

    /**
     * Only the name is kept. It is resolved again on each check, so a changed address is picked
     * up.
     */
    private final String hostname;

    /**
     * New Host instance.
     *
     * @param name the name of the host
     * @throws NullPointerException     if the name argument is {@code null}
     * @throws IllegalArgumentException if the name argument is a blank String
     */
    public Host(final String name) {

        hostname = Require.hasLength(name);
    }

    /**
     * Checks if the host is pingable.
     *
     * @return {@code true} if the host answered the ping
     * @throws IOException if an I/O error occurs during the test operation
     * @see #isPingable(int)
     */
    public boolean isPingable() throws IOException {

        // Default timeout of 1500 ms.
        return isPingable(1500);
    }

    /**
     * Checks if the host is pingable. Returns {@code false} if the host name cannot be resolved.
     * <p>
     * If the specified number of milliseconds is 0 then the operation will block indefinitely.
     *
     * @param timeoutInMilis the time, in milliseconds, before the call times out
     * @return {@code true} if the host answered the ping
     * @throws IllegalArgumentException if the specified timeout is negative
     * @throws IOException              if an I/O error occurs during the test operation
     * @see InetAddress#isReachable(int)
     */
    public boolean isPingable(final int timeoutInMilis) throws IOException {

        final InetAddress inAddr;
        try {
            inAddr = InetAddress.getByName(hostname);

        } catch (final UnknownHostException e) {
            // An unresolvable name counts as not pingable instead of throwing.
            return false;
        }

        // isReachable may try a TCP echo connection when ICMP is not permitted. A negative timeout
        // throws IllegalArgumentException.
        return inAddr.isReachable(timeoutInMilis);
    }

    /**
     * Checks if the specified port is port is answering.
     * <p>
     * If the specified number of milliseconds is 0 then the operation will block indefinitely.
     *
     * @param port           the port of listen to
     * @param timeoutInMilis the time, in milliseconds, before the call times out
     * @return {@code true} if the host answered on the specified port
     * @throws IllegalArgumentException if the specified timeout is negative
     * @throws IOException              if an I/O error occurs during the test operation
     */
    public boolean answersAt(final int port, final int timeoutInMilis) throws IOException {

        // try-with-resources closes the socket whether or not the connection succeeds.
        try (final Socket s = new Socket()) {

            // InetSocketAddress resolves the name here, and a port outside 0..65535 throws
            // IllegalArgumentException. An unresolved name makes connect throw
            // UnknownHostException, which is not caught below.
            s.connect(new InetSocketAddress(hostname, port), timeoutInMilis);

        } catch (final SocketTimeoutException | ConnectException e) {
            // Only a timeout or a refused connection gives false. Every other IOException
            // propagates to the caller.
            return false;
        }

        return true;
    }
}
