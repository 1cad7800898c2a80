package com.belrevia.lib.io;

import java.io.IOException;

/**
 * Thrown when a file is larger than the caller allows.
 */
public class FileTooLargeException extends IOException {

	private static final long serialVersionUID = 1L;

	public FileTooLargeException() {
		super("file too large");
	}
}
