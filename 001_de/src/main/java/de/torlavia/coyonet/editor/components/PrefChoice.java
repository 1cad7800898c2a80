package de.torlavia.coyonet.editor.components;

/**
 * An entry of a choice box: the box shows the label, and the value is what is saved.
 */
public class PrefChoice<T> {

	private final String label;
	private final T value;

	public PrefChoice(String label, T value) {
		this.label = label;
		this.value = value;
	}

	public T getValue() {
		return value;
	}

	@Override
	public String toString() {
		return label;
	}
}
