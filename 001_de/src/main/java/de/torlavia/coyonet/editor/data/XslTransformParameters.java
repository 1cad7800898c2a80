package de.torlavia.coyonet.editor.data;

import com.belrevia.tools.DOM;

import java.util.HashMap;

/**
 * The XSLT parameters of a form: each key is a parameter name of the form's script.
 */
public class XslTransformParameters extends HashMap<String, Object> implements DOM.TransformParameters {

	private static final long serialVersionUID = 1L;
}
