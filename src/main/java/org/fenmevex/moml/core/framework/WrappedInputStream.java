package org.fenmevex.moml.core.framework;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream whose skip goes on until it has skipped all it was asked to or the end is
 * reached, as the bitmap decoder expects.
 */
public class WrappedInputStream extends FilterInputStream {
	public WrappedInputStream(InputStream in) {
		super(in);
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = 0;
		while (skipped < n) {
			long s = in.skip(n - skipped);
			if (s == 0) {
				if (read() < 0) {
					break;
				}
				s = 1;
			}
			skipped += s;
		}
		return skipped;
	}
}
