package de.torlavia.coyonet.gateway.protocol;

import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * A protocol engine. getID is the internal key and getName the label shown to the user, so the two
 * may differ. start receives the parameter list and the sender for outgoing alarm lists.
 */
public interface ProtocolGateway {
	/**
	 * Start the gateway.
	 * 
	 * @param parameterList XML parameter list.
	 * @param messageSender Sends the XML alarm list.
	 */
	public void start(Element parameterList, MessageSender messageSender);

	/**
	 * @return A string describing the connection state.
	 */
	public String getConnectionState();

	/**
	 * Used as an internal ID for this gateway.
	 * 
	 * @return The engine name.
	 */
	public String getID();

	/**
	 * Used as an external name for this gateway.
	 * 
	 * @return The 'display name'.
	 */
	public String getName();

	/**
	 * @return A short description for the user.
	 */
	public String getDescription();

	/**
	 * Use the returned list to generate a table which can be
	 * added to this gateway config pane.
	 * 
	 * @return XML base configuration data
	 */
	public List<Element> getConfig();

	/**
	 * @return Optional HTTP handlers which must implement
	 *         {@link ProtocolGatewayHttpHandler}.
	 */
	public Set<ProtocolGatewayHttpHandler> getHttpHandlers();
}
