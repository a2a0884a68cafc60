/*
 * Threads come from a factory built through Builder, which fixes the name format; an atomic
 * counter numbers each new thread, so names stay distinct under concurrent calls, e.g. "thread-0",
 * then "thread-1".
 */
package com.galdarix.library.common.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names each thread from a format with one %d, filled with a count starting at 0.
 */
public class NamedThreadFactory implements ThreadFactory {

	private final String nameFormat;
	private final AtomicInteger count = new AtomicInteger();

	private NamedThreadFactory(String nameFormat) {
		this.nameFormat = nameFormat;
	}

	@Override
	public Thread newThread(Runnable runnable) {
		// A format without %d gives every thread the same name, since String.format ignores
		// surplus arguments.
		return new Thread(runnable, String.format(nameFormat, count.getAndIncrement()));
	}

	public static class Builder {
		private String nameFormat = "thread-%d";

		public Builder setNameFormat(String nameFormat) {
			this.nameFormat = nameFormat;
			return this;
		}

		public NamedThreadFactory build() {
			return new NamedThreadFactory(nameFormat);
		}
	}
}
