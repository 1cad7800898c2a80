package de.torlavia.coyonet.gateway.protocol;

import com.sun.net.httpserver.HttpHandler;

/**
 * An HTTP handler that a protocol gateway offers to the server.
 */
public interface ProtocolGatewayHttpHandler extends HttpHandler {
}
