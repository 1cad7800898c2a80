package de.torlavia.coyonet.gateway.protocol;

import org.w3c.dom.Element;

/**
 * Implementations are handed to ProtocolGateway.start and receive the XML messages that gateway
 * produces.
 */
public interface MessageSender {
	/**
	 * Starts the sender.
	 */
	public void start();

	/**
	 * @param message The XML message element
	 */
	public void send(Element message);

}
