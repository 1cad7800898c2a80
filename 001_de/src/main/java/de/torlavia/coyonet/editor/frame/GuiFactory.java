/*
 * Builds a DataFrame from an XML form definition. The definition is parsed and transformed with a
 * script document and parameters. The result is saved to the temporary folder and turned into
 * ComponentData bound to the AbstractData. Its root attributes then give the caption, icon and
 * button labels.
 */
package de.torlavia.coyonet.editor.frame;

import com.belrevia.tools.DOM;

import de.torlavia.coyonet.editor.data.AbstractData;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class GuiFactory
{
	/**
	 * param supplies the transform parameters and the "engineID" used in the saved file name.
	 */
	public static DataFrame createFrame(AbstractData mib, URL defURL, URL scriptURL, DOM.TransformParameters param) throws IllegalArgumentException, URISyntaxException, IOException, SAXException, TransformerException
	{
		Element guiInput = DOM.parse(defURL).getDocumentElement();
		
		Document script = DOM.parse(scriptURL);
		Document guiOutputDoc = DOM.transform(guiInput, script, param);
		
		Element guiOutput = guiOutputDoc.getDocumentElement();
		
		// Every call writes the transformed result to "<engineID>test.xml" in the temporary
		// folder.
		DOM.save(guiOutput, new File(System.getProperty("java.io.tmpdir"), param.get("engineID") + "test.xml"));
		
		// Any exception from ComponentDataFactory.parse is turned into error data built from its
		// message, so a faulty definition still yields a frame.
		ComponentData data;
		try
		{
			data = ComponentDataFactory.parse(mib, guiOutput);
		}
		catch(Exception x)
		{
			data = ComponentDataFactory.error(x.getMessage());
		}

		// Default values are passed for missing attributes: caption "form" and icon "coyonet.gif",
		// which DataFrame looks up under "/images/".
		String caption = DOM.getAttribute(guiOutput, "caption", "form");
		String iconName = DOM.getAttribute(guiOutput, "icon", "coyonet.gif");
		
		// The keys OK, CANCEL, APPLY and REVERT match what DataFrame looks up. Each value comes
		// from an attribute such as "ok.label", with a default passed for when it is absent.
		Map<String, String> labels = new HashMap<String, String>();
		labels.put("OK", DOM.getAttribute(guiOutput, "ok.label", "OK"));
		labels.put("CANCEL", DOM.getAttribute(guiOutput, "cancel.label", "Cancel"));
		labels.put("APPLY", DOM.getAttribute(guiOutput, "apply.label", "Apply"));
		labels.put("REVERT", DOM.getAttribute(guiOutput, "revert.label", "Revert"));
		
		return new DataFrame(mib, data, caption, iconName, labels);
	}
}
