package com.pelmevel.tools.util;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * A ToolStream that collects the text in memory and writes the file on close, and only when the
 * text differs from what the file holds already, so unchanged generated files keep their time.
 */
public class DeferredToolStream extends ToolStream {

	private final File file;
	private final StringWriter buffer;

	public DeferredToolStream(File file) {
		this(file, new StringWriter());
	}

	private DeferredToolStream(File file, StringWriter buffer) {
		super(new PrintWriter(buffer));
		this.file = file;
		this.buffer = buffer;
	}

	@Override
	public void close() {
		super.close();
		byte[] text = buffer.toString().getBytes(StandardCharsets.UTF_8);
		try {
			if (file.exists() && Arrays.equals(text, Files.readAllBytes(file.toPath())))
				return;
			Files.write(file.toPath(), text);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
